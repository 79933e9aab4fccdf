/*
 * Encrypts and decrypts byte arrays with Triple-DES (DESede), using a 24-byte key built by
 * wrapping an 8-character string between two fixed strings; any other key length falls back to a
 * built-in string. Ciphertext is turned into colon-separated hex with byte2hex so it can be stored
 * as text, and hexStringToBytes turns it back before decryption, which is how DatetimeUtils stores
 * its dates. Further helpers produce MD5 hex digests and convert digit strings to and from a code
 * of two letters per character.
 */
package com.fenroto.baotou.ipassbox.dataCrypto;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {
    /**
     * This default text has exactly 8 characters, so build3Deskey accepts it.
     */
    private static final String PASSWORD_CRYPT_KEY = "nd970130";
    private final static String Algorithm = "DESede"; //加密算法
    // src为待加密的数据，uKey为8位时参与生成密钥，否则使用默认密钥
    public static byte[] encryptMode(byte[] src,String uKey) {
        try {
            // uKey is used only when it has exactly 8 characters. Any other length, including
            // empty, selects PASSWORD_CRYPT_KEY, and a null uKey throws and ends in the null
            // return.
            SecretKey deskey;
            // 生成密钥
            if(uKey.length()==8){
                deskey = new SecretKeySpec(build3Deskey(uKey), Algorithm);
            }else{
                deskey = new SecretKeySpec(build3Deskey(PASSWORD_CRYPT_KEY), Algorithm);
            }

            //加密
            Cipher cipher = Cipher.getInstance(Algorithm);
            // Only the algorithm name is given, so the provider's default mode and padding apply.
            // decryptMode relies on the same defaults to reverse the result.
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return cipher.doFinal(src);
        }
        catch (java.security.NoSuchAlgorithmException e1){ e1.printStackTrace();}
        catch (javax.crypto.NoSuchPaddingException e2){e2.printStackTrace();}
        catch (java.lang.Exception e3){e3.printStackTrace();}
        // Every failure is printed and reported to the caller as null.
        return null;
    }

    // src为加密后的数据，密钥生成方式与加密相同
    public static byte[] decryptMode(byte[] src, String uKey) {
        try {
            SecretKey deskey;
            // 生成密钥
            if(uKey.length()==8){
                deskey = new SecretKeySpec(build3Deskey(uKey), Algorithm);
            }else{
                deskey = new SecretKeySpec(build3Deskey(PASSWORD_CRYPT_KEY), Algorithm);
            }

            // 解密
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(src);
        }
        catch (java.security.NoSuchAlgorithmException e1){e1.printStackTrace();}
        catch(javax.crypto.NoSuchPaddingException e2){e2.printStackTrace();}
        catch(java.lang.Exception e3){e3.printStackTrace();}
        // A null result makes callers that wrap it in new String(...) throw a
        // NullPointerException; DatetimeUtils catches that case.
        return null;
    }
    //根据字符串生成密钥字节数组
    public static byte[] build3Deskey(String keyStr2) throws Exception {
        String keyStr1 = "FenroTo";
        String keyStr3 = "iPaxxBox";
        // Strings of any other length give null, which would make new SecretKeySpec throw in the
        // callers.
        if(keyStr2.length()!=8){
            return null;
        }
        String keyStr = keyStr1+keyStr2+keyStr3;
        // With ASCII input the joined text is 7 + 8 + 8 = 23 bytes, so the last key byte stays
        // zero. Non-ASCII characters take several UTF-8 bytes each, and the text is then cut at
        // 24.
        byte[] key = new byte[24]; //声明一个24字节的数组，默认里面都是0

        byte[] temp = keyStr.getBytes("UTF-8"); //将字符串转成字节数组
        /*
         * 执行数组拷贝
         * System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
         */
        if(key.length>temp.length){
            //如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, temp.length);
        }else{
            //如果temp大于24位，则拷贝temp数组24个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }
    /**
     * 将byte数组转换为以冒号分隔的大写16进制字符串， 如：byte[]{8,18}转换为：08:12，
     * 与hexStringToBytes互为可逆的转换过程
     *
     * @param b 需要转换的byte数组
     * @return 转换后的字符串
     */
    public static String byte2hex(byte[] b){
        String hs = "";
        String stmp = "";
        // Each byte is masked to 0..255 and padded to two digits: {-1, 10} gives ff and a, padded
        // to 0a, and is joined as FF:0A. An empty array gives an empty string.
        for (int n = 0; n < b.length; n++){
            // 整数转成十六进制表示
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1)
            {
                hs = hs + "0" + stmp;
            }
            else
            {
                hs = hs + stmp;
            }

            if (n < b.length - 1)
            {
                hs = hs + ":";
            }
        }
        return hs.toUpperCase();
    }
    //将十六进制密码串转换成字节流
    public static byte[] hexStringToBytes(String string) {
        // Colons are dropped and letters uppercased, so both FF:0A and ff0a give {-1, 10}.
        String hexString = string.replaceAll(":","").toUpperCase();
        byte[] d=null;
        // An empty string, or one made only of colons, gives null rather than an empty array.
        if (hexString.length() <= 0){
            return null;
        }else{
            // With an odd number of digits the last one is dropped: ABC yields the single byte
            // 0xAB.
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // No exception is raised for a non-hex character. charToByte gives -1 for it,
                // which fills the upper four bits with ones, and all eight bits when it is the
                // second character of the pair.
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
        }
        return d;
    }

    /**
     * Returns the index of c in the uppercase digit list, so lowercase letters only work because
     * hexStringToBytes uppercases its input first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    //对一个字符串进行MD5编码
    public static String md5(String string) {
        // null or empty input returns an empty string, not the digest of empty data.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            // Each byte becomes two lowercase hex digits, giving 32 characters with no separators,
            // unlike byte2hex.
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    //将内部编码转换成存储到N面的编码
    public static String DtoA(String mStr){
        // Each digit becomes a fixed two-letter code and a colon becomes mh. Any other character
        // is dropped, so "1:2" gives NGmhHR.
        String rString="";
        for(int i=0;i<mStr.length();i++){
            String ss = mStr.substring(i,i+1);
            switch(ss){
                case "0": rString=rString+"TG";break;
                case "1": rString=rString+"NG";break;
                case "2": rString=rString+"HR";break;
                case "3": rString=rString+"GB";break;
                case "4": rString=rString+"DB";break;
                case "5": rString=rString+"TB";break;
                case "6": rString=rString+"JG";break;
                case "7": rString=rString+"DL";break;
                case "8": rString=rString+"NM";break;
                case "9": rString=rString+"YS";break;
                case ":": rString=rString+"mh";break;
            }
        }
        return rString;
    }
    //将存储到N面的编码转换成内部编码
    public static String AtoD(String mStr){
        int lgh = mStr.length();
        String rString="";
        // Odd-length input is rejected as a whole and returns an empty string.
        if(lgh%2 !=0){
            return "";
        }else{
            for(int i=0;i<lgh;i+=2){
                // Pairs that are not listed are skipped, mh among them, so colons are not
                // restored: AtoD("NGmhHR") gives "12".
                String ss = mStr.substring(i,i+2);
                switch(ss){
                    case "TG": rString=rString+"0";break;
                    case "NG": rString=rString+"1";break;
                    case "HR": rString=rString+"2";break;
                    case "GB": rString=rString+"3";break;
                    case "DB": rString=rString+"4";break;
                    case "TB": rString=rString+"5";break;
                    case "JG": rString=rString+"6";break;
                    case "DL": rString=rString+"7";break;
                    case "NM": rString=rString+"8";break;
                    case "YS": rString=rString+"9";break;
                }
            }
        }
        return rString;
    }
    //加密Key
    public static byte[] encryptKey(byte[] src) {
        // The key is always PASSWORD_CRYPT_KEY, the same as encryptMode called with a key that
        // does not have 8 characters. The result is null on failure.
        byte[] xkey =null;
        try {
            SecretKey deskey = new SecretKeySpec(build3Deskey(PASSWORD_CRYPT_KEY), Algorithm);
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            xkey= cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xkey;
    }
}
