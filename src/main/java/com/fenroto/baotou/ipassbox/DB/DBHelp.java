/*
 * Wraps one SQLite database that holds three tables: user accounts, saved password entries, and a
 * usage log whose row with lid 1 keeps encrypted first-use and last-use dates. Most business
 * methods open a handle from the helper, run one insert, query, update or delete, and close the
 * handle before they return. Methods that return a Cursor leave the database open, because the
 * cursor still reads from it. User updates target the row whose uid equals AppData.getUserId(), so
 * that id has to be set before they run.
 */
package com.fenroto.baotou.ipassbox.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.PassInfo;
import com.fenroto.baotou.ipassbox.entity.User;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * As a SQLiteOpenHelper subclass, it has onCreate build the tables the first time any
 * get...Database call opens a database file that does not exist yet.
 */
public class DBHelp extends SQLiteOpenHelper {

    /**
     * These names are shared by the queries below and by onCreate. Raising DB_VERSION makes
     * SQLiteOpenHelper call onUpgrade, which only logs and leaves the tables as they are.
     */
    public static final String DB_NAME = "passboxdb";
    public static final String USER_TBL = "user";
    public static final String PASS_TBL = "passinfo";
    public static final String ULOG_TBL = "ulog";
    public static final int DB_VERSION = 1;

    /////////////////////////下面是DBHelp便捷创建实例
    public static DBHelp newInstance(Context context){
        // Every instance points at the same file with the default cursor factory. The file is
        // opened lazily, so creating a helper costs little until a method asks for a database.
        DBHelp mHelp = new DBHelp(context, DB_NAME, null, DB_VERSION);
        return mHelp;
    }

    public DBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    ////////////////////////////////////////////////////////////////Pass 业务处理/////////////////////////////////////////////////////////////////
    public void addPass(String pname,String lname,String passCrytoGraph,int pType){
        SQLiteDatabase pd = this.getWritableDatabase();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Date lDate = new Date();
        String lDateStr = df.format(lDate);
        // Expiry is 90 days after the save time. 90*24*60*60 stays an int (7,776,000), and
        // multiplying by 1000L widens it to long, giving 7,776,000,000 ms; that product would not
        // fit if every factor were an int.
        long tm = lDate.getTime()+90*24*60*60*1000L;
        Date eDate = new Date();
        eDate.setTime(tm);
        String eDateStr = df.format(eDate);
        // Values are bound as ? parameters. Both timestamps use the zero-padded yyyy-MM-dd
        // HH:mm:ss text form, so they sort in time order as plain strings.
        pd.execSQL("insert into " + PASS_TBL + " (pname,lname ,passCrytoGraph,passLastDate,expdate,typeid) values (?,?,?,?,?,?)", new Object[]{pname,lname,passCrytoGraph,lDateStr,eDateStr,pType});
        pd.close();
    }
    public PassInfo findPassById(String Id){
        SQLiteDatabase pd = this.getReadableDatabase();
        // Columns are read by position, which follows the onCreate order: pid 0, pname 1, lname 2,
        // passCrytoGraph 3, typeid 4, passLastDate 5, expdate 6.
        Cursor cursor = pd.query(PASS_TBL,null,"pid=?", new String[]{Id},null,null,null);
        PassInfo pi= null;
        if(cursor.moveToFirst()){
            pi = new PassInfo();
            pi.setPid(cursor.getInt(0));
            pi.setPname(cursor.getString(1));
            pi.setLname(cursor.getString(2));
            pi.setPassCrytoGraph(cursor.getString(3));
            pi.setPassLastDate(cursor.getString(5));
            pi.setExpdate(cursor.getString(6));
            pi.setTypeid(cursor.getInt(4));
            cursor.close();
            pd.close();
        }else{
            cursor.close();
        }
        // The result is null when no row has that pid.
        return pi;
    }
    public Cursor findAllPass(){
        SQLiteDatabase pd = this.getReadableDatabase();
        // Rows come back in ascending pid order.
        Cursor cursor = pd.query(PASS_TBL,null,null,null,null,null,"pid");//id列表递增排列
        // A non-empty result is returned already on its first row, with the database still open,
        // so the caller closes the cursor. An empty table yields null rather than an empty cursor.
        if(cursor.moveToFirst()){
            return cursor;
        }
        cursor.close();
        return null;
    }
    public int updatePass(String pid,String pname,String lname,String passCrytoGraph){
        SQLiteDatabase pd = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pname",pname);
        values.put("lname",lname);
        values.put("passCrytoGraph",passCrytoGraph);
        // Saving an entry restarts its 90-day expiry, computed the same way as in addPass. typeid
        // is not touched here.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Date lDate = new Date();
        String lDateStr = df.format(lDate);
        long tm = lDate.getTime()+90*24*60*60*1000L;
        Date eDate = new Date();
        eDate.setTime(tm);
        String eDateStr = df.format(eDate);
        values.put("passLastDate",lDateStr);
        values.put("expdate",eDateStr);
        // Returns the number of rows changed: 1 when the pid exists, 0 otherwise.
        int rid = pd.update(PASS_TBL,values,"pid=?",new String[]{pid});
        pd.close();
        return rid;
    }
    public int delPass(String pid){
        SQLiteDatabase pd = this.getWritableDatabase();
        // Returns the number of deleted rows, which is 0 for an unknown pid.
        int rid = pd.delete(PASS_TBL,"pid=?",new String[]{pid});
        pd.close();
        return rid;
    }

    ////////////////////////////////////////////////////////////////User 业务处理////////////////////////////////////////////////////////////
    public User userLogin(String pUsername,String pPass){
        SQLiteDatabase pd = this.getReadableDatabase();
        // The name and the stored upass text must both match exactly, so pPass must be in the same
        // form that addUser and ResetPass wrote.
        Cursor cursor = pd.query(USER_TBL,null,"uname=? and upass=?",new String[]{pUsername,pPass},null,null,null);
        User us = null;
        if (cursor.moveToFirst()){
            us = new User();
            // uid and ukey are read by position (0 and 3) and regcode and regdate by name. upass
            // is not copied into the User.
            us.setUid(cursor.getInt(0));
            us.setUname(cursor.getString(1));
            us.setUkey(cursor.getString(3));
            us.setRegcode(cursor.getString(cursor.getColumnIndex("regcode")));
            us.setRegdate(cursor.getString(cursor.getColumnIndex("regdate")));
            cursor.close();
            pd.close();
        }else{
            cursor.close();
        }
        // null means no account matched.
        return us;
    }
    public int getUserCount(){
        SQLiteDatabase pd = this.getReadableDatabase();
        // Counts the rows by loading the whole table into a cursor and reading its size.
        Cursor cursor = pd.query(USER_TBL,null,null,null,null,null,null);
        int cnt = cursor.getCount();
        cursor.close();
        pd.close();
        return cnt;
    }
    public void addUser(String uname,String upass, String ukey,String uinsdate){
        SQLiteDatabase pd = this.getWritableDatabase();
        // regcode and regdate stay null until SetSnVerCode fills them for this user.
        pd.execSQL("insert into " + USER_TBL + " (uname,upass ,ukey,insdate) values (?,?,?,?)", new Object[]{uname,upass,ukey,uinsdate});
        pd.close();
    }
    public int SetSnVerCode(String pRegcode){
        SQLiteDatabase pd = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("regcode",pRegcode);
        // The current time is stored as regdate together with the code, on the row of the current
        // AppData user id.
        values.put("regdate", DatetimeUtils.CurrentDatetime());
        String mId = AppData.getUserId();
        int rid = pd.update(USER_TBL,values,"uid=?",new String[]{mId});
        pd.close();
        return rid;
    }
    public int ResetUsername(String pUsername){
        SQLiteDatabase pd = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uname",pUsername);
        String mId = AppData.getUserId();
        int rid = pd.update(USER_TBL,values,"uid=?",new String[]{mId});
        pd.close();
        return rid;
    }
    public int ResetPass(String pPass){
        SQLiteDatabase pd = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("upass",pPass);
        String mId = AppData.getUserId();
        // With no user id set, the update falls back to the row with uid 1.
        if(mId.isEmpty()) mId="1";
        int rid = pd.update(USER_TBL,values,"uid=?",new String[]{mId});
        pd.close();
        return rid;
    }
    public User FindUserById(String Id){
        SQLiteDatabase pd = this.getReadableDatabase();
        Cursor cursor = pd.query(USER_TBL,null,"uid=?", new String[]{Id},null,null,null);
        User uc = null;
        if(cursor.moveToFirst()){
            uc = new User();
            uc.setUid(cursor.getInt(0));
            uc.setUname(cursor.getString(1));
            uc.setUkey(cursor.getString(3));
            uc.setRegcode(cursor.getString(cursor.getColumnIndex("regcode")));
            uc.setRegdate(cursor.getString(cursor.getColumnIndex("regdate")));
            // The cursor is closed on both paths below, but the database only when a row was
            // found.
            pd.close();
        }
        cursor.close();
        return uc;
    }

    public Cursor findAllUser(){
        SQLiteDatabase pd = this.getReadableDatabase();
        // The loop walks every row once, so the returned cursor sits after the last row and
        // callers must move it, for example with moveToFirst, before reading. An empty table gives
        // null.
        Cursor cursor = pd.query(USER_TBL,null,null,null,null,null,"uid");//id列表递增排列
        if(cursor.moveToFirst()){
            do{
                int id = cursor.getInt(cursor.getColumnIndex("uid"));
                String uNameStr = cursor.getString(cursor.getColumnIndex("uname"));
                String pNameStr = cursor.getString(cursor.getColumnIndex("upass"));
                String ukeyStr = cursor.getString(cursor.getColumnIndex("ukey"));
            }while(cursor.moveToNext());
            return cursor;
        }
        cursor.close();
        return null;
    }
    ///////////////////////////////////////////////////////ULOG 业务处理//////////////////////////////////////////////////////////////////
    public void addUlog(String insdate){
        SQLiteDatabase pd = this.getWritableDatabase();
        // Both date columns start with the same value. Later reads and updates only look at lid 1,
        // the first row inserted.
        pd.execSQL("insert into " + ULOG_TBL + " (insdate,lastdate,usetimes) values (?,?,?)", new Object[]{insdate,insdate,"NG"});
        pd.close();
    }
    public String getInsdate(){
        SQLiteDatabase pd = this.getReadableDatabase();
        // Returns the stored text, which DatetimeUtils writes as encrypted hex, or an empty string
        // when the row with lid 1 does not exist.
        Cursor cursor = pd.query(ULOG_TBL,null,"lid=?", new String[]{"1"},null,null,null);
        String idStr="";
        if(cursor.moveToFirst()){
            idStr = cursor.getString(cursor.getColumnIndex("insdate"));
            pd.close();
        }
        return idStr;
    }
    public int setLastDate(String pLastDate){
        SQLiteDatabase pd = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lastdate",pLastDate);
        String mId = AppData.getUserId();
        // Always targets the fixed row lid 1 and returns 0 if addUlog has not created it yet.
        int rid = pd.update(ULOG_TBL,values,"lid=?",new String[]{"1"});
        pd.close();
        return rid;
    }
    public String getLastdate(){
        SQLiteDatabase pd = this.getReadableDatabase();
        Cursor cursor = pd.query(ULOG_TBL,null,"lid=?", new String[]{"1"},null,null,null);
        String idStr="";
        if(cursor.moveToFirst()){
            idStr = cursor.getString(cursor.getColumnIndex("lastdate"));
            pd.close();
        }
        return idStr;
    }
    /////////////////////////////////////////////////////////////下面是表创建过程
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are stored as text. SQLite does not enforce the varchar lengths, so they do not
        // cut longer values.
        db.execSQL("create table "+ USER_TBL + " (uid integer primary key autoincrement,uname varchar(20),upass varchar(32),ukey varchar(80),regcode varchar(90),regdate varchar(20),insdate varchar(20)) ");
        db.execSQL("create table "+ PASS_TBL + " (pid integer primary key autoincrement,pname varchar(46),lname varchar(20),passCrytoGraph varchar(120),typeid integer,passLastDate varchar(20),expdate varchar(20)) ");
        db.execSQL("create table "+ ULOG_TBL + " (lid integer primary key autoincrement,insdate varchar(90),lastdate varchar(90),usetimes varchar(10)) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration runs here. While DB_VERSION stays 1 this is not called, and a higher
        // version would keep the existing tables unchanged.
        Log.i("mytest","数据库被更新");
    }
}
