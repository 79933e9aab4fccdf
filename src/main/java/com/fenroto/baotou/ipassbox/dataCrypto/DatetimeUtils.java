/*
 * Works out how many days the application has been used, and the day difference between two dates,
 * while keeping the reference day from going backwards when the device clock does. The first-use
 * date and a stored reference day are kept DES3-encrypted as hex both in the usage-log row of the
 * database and in a file handled by FileUtils; when the two copies differ, the file copy is used.
 * The reference day is the later of the device date and either AppData.getLastUseDate() or, while
 * that still holds its initial value, the stored day, and the result is written back to both
 * stores. UsingDays caches the reference day in realToday for diffDays.
 */
package com.fenroto.baotou.ipassbox.dataCrypto;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.entity.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatetimeUtils {
    /**
     * Both patterns are fixed-width and zero-padded, so yyyy-MM-dd strings compare in date order
     * with String.compareTo, which the methods below rely on.
     */
    private static final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by UsingDays. While it is empty, diffDays computes a day through realDate() without
     * reading or writing storage.
     */
    public static String realToday="";
    public static String CurrentDatetime(){
        Date dt = new Date();
        return datetimeFormat.format(dt);
    }

    public static String CurrentDate(){
        Date dt = new Date();
        return dateFormat.format(dt);
    }
    public static long UsingDays(Context context){
        //返回应用程序已经使用过的天数
        String lid = InsDate(context);//首次使用日期
        String rd = realDate(context);//规定日期
        // The first ten characters are the yyyy-MM-dd part. A decrypted value shorter than ten
        // characters throws here.
        String id = lid.substring(0,10);
        Log.i("wjm","id="+id+"  rd="+rd);
        int rr = id.compareTo(rd);
        // A first-use day later than the reference day returns 666666 rather than a negative
        // count. The same value is returned when either date fails to parse.
        if(rr > 0){
            return 666666;
        }else{
            Date start,date;
            try {
                start = dateFormat.parse(id);
                date = dateFormat.parse(rd);
            } catch (ParseException e) {
                e.printStackTrace();
                return 666666;
            }
            long diff = date.getTime() - start.getTime();
            long oneday = 24 * 60 * 60 * 1000;
            realToday=rd;
            // The count is in whole days, truncated: a first-use day 30 days before the reference
            // day gives 30.
            return  diff/oneday;
        }
    }
    //从数据库和文件读取应用程序首次使用日期
    private static String InsDate(Context context){
        //先从数据库中读取应用程序启动日期
        DBHelp helper=DBHelp.newInstance(context);
        // Returns the encrypted hex from the log row, or an empty string.
        String rStart = helper.getInsdate();
        helper.close();
        String fStart = FileUtils.readInsfile();
        Log.i("mytest","rstart="+rStart+"   fstart="+fStart);
        if(rStart.length()!=0){
            if(fStart.length()==0){

            }
        }
        // Equal copies use the database value. Otherwise the file value is taken, even when only
        // the database has one.
        int compareTo = rStart.compareTo(fStart);
        String mStart;
        try{
            if(compareTo==0) mStart = rStart;
            else mStart = fStart;
            if(!mStart.isEmpty()){
                byte[] myMsgArr = DES3Utils.hexStringToBytes(mStart);
                // An empty key selects the built-in key in DES3Utils. A null result from a failed
                // decryption makes new String throw, and the catch then returns the fixed fallback
                // date.
                byte[] iInsDate  = DES3Utils.decryptMode(myMsgArr,"");
                mStart = new String(iInsDate);
                return mStart;
            }else{
                // This fallback is used when neither store holds a value.
                return "2017-08-18";
            }
        }catch (Exception e){
            return "2017-08-18";
        }
    }
    //读取规定日期
    private static String realDate(Context context){
        String dateNet = AppData.getLastUseDate();
        Date dt = new Date();
        String dateLocal = dateFormat.format(dt);
        String dateFile = getLastDateFile(context);
        String retStr = dateNet;
        // Any value other than this initial one means a network date is known.
        if(dateNet.compareTo("1970-01-01")!=0) {//先以网络日期为准校正本地日期
            // The later of the network date and the device date wins. When the two are equal,
            // retStr already holds that same day.
            int rr = dateNet.compareTo(dateLocal);
            if(rr > 0){//网络日期晚于系统日期时取网络日期
                retStr = dateNet;
            }
            if(rr < 0) {
                retStr = dateLocal;
            }
            // In this branch the day is stored on every call, even when it has not changed.
            setLastDateFile(retStr,context);
        }else{//当网络日期为初值的时候（1970-01-01），以系统日期与规定日期校正
            // Without a network date, a stored day later than the device date is kept, so a clock
            // moved backwards does not lower the count. A newer device date is written back; an
            // equal one is not.
            int rr = dateFile.compareTo(dateLocal);
            if (rr > 0) {//规定日期晚于系统日期时取规定日期
                retStr = dateFile;
            }
            if (rr < 0) {
                retStr = dateLocal;
                setLastDateFile(retStr,context);
            }
            if (rr == 0) {
                retStr = dateLocal;
            }
        }
        return retStr;
    }
    //读取规定日期
    private static String realDate(){
        String dateNet = AppData.getLastUseDate();
        Date dt = new Date();
        String dateLocal = dateFormat.format(dt);
        String retStr = dateNet;
        if(dateNet.compareTo("1970-01-01")!=0) {//先以网络日期为准校正本地日期
            int rr = dateNet.compareTo(dateLocal);
            if(rr > 0){//网络日期晚于系统日期时取网络日期
                retStr = dateNet;
            }
            if(rr < 0) {
                retStr = dateLocal;
            }
        }else{
            retStr = dateLocal;
        }
        return retStr;
    }
    //从数据库或文件中读取应用程序规定时间
    private static String getLastDateFile(Context context){
        DBHelp helper=DBHelp.newInstance(context);
        String rStart = helper.getLastdate();
        helper.close();
        String fStart = FileUtils.readLastfile();
        String mLast;
        // As in InsDate, copies that differ resolve to the file value.
        if(rStart.compareTo(fStart) == 0){
            mLast = rStart;
        }else{
            mLast = fStart;
        }
        try{
            if(!mLast.isEmpty()){
                byte[] myMsgArr = DES3Utils.hexStringToBytes(mLast);
                byte[] iInsDate  = DES3Utils.decryptMode(myMsgArr,"");
                mLast = new String(iInsDate);
            }else{
                // Missing or undecryptable values fall back to a fixed date string that compares
                // later than any current yyyy-MM-dd date, so realDate keeps it over the device
                // date.
                mLast = "9999-12-31";
            }
        }catch (Exception e){
            mLast = "9999-12-31";
        }
        Log.i("mytest","rLast="+rStart+"   fLast="+fStart+"  lastdate="+mLast);
        return mLast;
    }
    //加密保存规定日期到数据库和文件
    private static int setLastDateFile(String dt,Context context){
        //首先加密写到数据库
        byte[] idArr = DES3Utils.encryptMode(dt.getBytes(),"");
        String idStr = DES3Utils.byte2hex(idArr);
        DBHelp helper=DBHelp.newInstance(context);
        // The database row is updated before the file is written, and a failed file write does not
        // undo it.
        helper.setLastDate(idStr);
        helper.close();
        //其次写到文件中
        boolean md = FileUtils.makedir();
        int insWrite;
        // Returns -1 when the directory cannot be created, 3 when writeLastFile reports anything
        // but 66, and 66 on success. Each failure also shows a toast.
        if(md==false){
            Toast.makeText(context,"无法设置信息--错误代码004!",Toast.LENGTH_LONG).show();
            insWrite = -1;
        }else{
            insWrite = FileUtils.writeLastFile(idStr);
            if(insWrite != 66){
                Toast.makeText(context,"无法设置信息--错误代码005!",Toast.LENGTH_LONG).show();
                insWrite = 3;
            }
        }
        return insWrite;
    }
    /*
    计算两个日期之间的天数
     */
    public static long diffDays(String pstart,String pend){
        // An empty start means the reference day: realToday if UsingDays has set it, otherwise
        // realDate() without storage.
        if(pstart.isEmpty()){
            if (realToday.isEmpty()){
                realToday = realDate();
            }
            pstart = realToday;
        }
        String end = pend;
        Date start,date;
        try{
            start = dateFormat.parse(pstart);
            date = dateFormat.parse(end);
        }catch (ParseException e){
            e.printStackTrace();
            return 666666;
        }
        // The result is start minus end, so it is positive when pend is earlier: a start 10 days
        // after pend returns 10. Parse errors return 666666.
        long diff = start.getTime() - date.getTime();
        long oneday = 24 * 60 * 60 * 1000;
        return  diff/oneday;
    }
}
