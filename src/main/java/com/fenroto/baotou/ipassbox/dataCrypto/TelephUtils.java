/*
 * Builds a device identifier, an install code hashed from it, and a serial code derived from the
 * install code. GetInsVerCode feeds getIMEI into an MD5 hash, and GetSnVerCode hashes that install
 * code again and formats selected characters as three hyphen-separated groups of four.
 */
package com.fenroto.baotou.ipassbox.dataCrypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephUtils {
		
	// IMEI获取
	public static String getIMEI(Context context) {
		String ANDROID_ID;
		TelephonyManager mTelephony = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the telephony device id when there is one and falls back to the secure ANDROID_ID
		// setting otherwise.
		if (mTelephony.getDeviceId() != null) {
			ANDROID_ID = mTelephony.getDeviceId();
		} 
		else {
			ANDROID_ID = Settings.Secure.getString(context.getApplicationContext().
					getContentResolver(), Settings.Secure.ANDROID_ID);
		}
        return ANDROID_ID;  
	}

	// 获得SIM卡的电话号码
	public static String getLine1Number(Context context) {
		String mLine1Num;
		TelephonyManager telMgr = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr.getLine1Number() != null) {
			mLine1Num = telMgr.getLine1Number();
		}
		else {
			mLine1Num = "";
		}
		
		return mLine1Num;
	}
    
    public static String GetInsVerCode(Context context){
    	String mCode;
    	String mStrPhone;
    	   	
    	mStrPhone = TelephUtils.getIMEI(context);    	
    	Log.i("mytest", "IMEI="+mStrPhone);
    			
    	// An empty identifier gives an empty code rather than a hash of the prefix alone.
    	if (!mStrPhone.isEmpty()) {
    		mStrPhone = "DBPM-"+mStrPhone;
    		mCode = DES3Utils.md5(mStrPhone);
    	}
    	else {
    		mCode = "";
    	}
    	  
    	return mCode;
    }
    
    //获得升级注册码
    public static String GetSnVerCode(String pInsCode){
    	String mSN;
    	String vcode;
    	String mCode;
    	String mPart1;
    	String mPart2;
    	String mPart3;
    	
    	// The install code is wrapped in a fixed prefix and suffix before hashing.
    	mCode = "DBiPassBox-"+pInsCode+"Wjm63";
    	vcode = DES3Utils.md5(mCode);
    	
    	// Takes the characters at indices 1,3,5,7 / 9,11,13,15 / 17,25,27,31, so the hash must be
    	// at least 32 characters long or substring throws; the result looks like "abcd-efgh-ijkl".
    	mPart1 = vcode.substring(1, 2)+vcode.substring(3, 4)+
    			vcode.substring(5, 6)+vcode.substring(7, 8);
    	mPart2 = vcode.substring(9, 10)+vcode.substring(11, 12)+
    			vcode.substring(13, 14)+vcode.substring(15, 16);
    	mPart3 = vcode.substring(17, 18)+vcode.substring(25, 26)+
    			vcode.substring(27, 28)+vcode.substring(31, 32);
    	
    	mSN = mPart1+"-"+mPart2+"-"+mPart3;
    	
    	return mSN;
    }    
    
}
