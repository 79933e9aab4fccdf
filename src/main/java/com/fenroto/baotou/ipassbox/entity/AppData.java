/*
 * Holds process-wide static state: the last key value and the time it was set, the current user's
 * id, key, registration flag and last-use date, plus a fixed sale id and phone. getKeyFlag reads
 * the stored time to enforce a 90-second window on the last key value.
 */
package com.fenroto.baotou.ipassbox.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppData {
	/**
	 * Uses the yyyy-MM-dd HH:mm:ss format that getKeyFlag parses; "" means no key has been set.
	 */
	private static String lastKeyDate = "";
	private static String lastKeyValue = "";
	
	private static String userId = "";
	private static String userKey = "";
	private static int regFlag = 0;
	private static String lastUseDate = "";
	
	/**
	 * Fixed defaults with getters only; no setters exist for these two fields.
	 */
	private static String saleId = "0";
	private static String saleTel = "13000000000";

	public static String getLastKeyDate() {
		return lastKeyDate;
	}

	public static void setLastKeyDate(String pLastKeyDate) {
		lastKeyDate = pLastKeyDate;
	}
	
	/**
	 * Stamps the current local time in the same format that getKeyFlag parses.
	 */
	public static void setLastKeyDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String ld = df.format(new Date());
		lastKeyDate = ld;
	}

	public static String getLastKeyValue() {
		return lastKeyValue;
	}

	public static void setLastKeyValue(String pLastKeyValue) {
		lastKeyValue = pLastKeyValue;
	}
	
	/**
	 * Returns false if the key was set less than 90 s ago; otherwise returns true and clears the
	 * key value. For example, a key set at 10:00:00 gives false at 10:01:29 (89000 ms) and true at
	 * 10:01:30 (90000 ms). With no key date set it returns true and clears nothing.
	 */
	public static boolean getKeyFlag(){
		boolean mFlag = true;
		Date ld = null;
		
		if (!"".equals(lastKeyDate)){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				ld = df.parse(lastKeyDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Date cur = new Date();  
			long diff = cur.getTime() - ld.getTime();
			if (diff<1000*90){
				mFlag = false;
			}
			else {
				lastKeyValue = "";
			}
		}
		
		return mFlag;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String pUserId) {
		userId = pUserId;
	}

	public static String getUserKey() {
		return userKey;
	}

	public static void setUserKey(String pUserKey) {
		userKey = pUserKey;
	}

	public static int getRegFlag() {
		return regFlag;
	}

	public static void setRegFlag(int pRegFlag) {
		regFlag = pRegFlag;
	}

	public static String getLastUseDate() {
		return lastUseDate;
	}

	public static void setLastUseDate(String pLastUseDate) {
		lastUseDate = pLastUseDate;
	}

	public static String getSaleId() {
		return saleId;
	}

	public static String getSaleTel() {
		return saleTel;
	}

}
