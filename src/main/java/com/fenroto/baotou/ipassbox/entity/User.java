/*
 * Plain mutable holder for one user's record: id, name, password, key, registration date, expiry
 * and registration code. Each field is exposed through a getter and a setter with no checks or
 * conversions. Dates are kept as strings in whatever format the caller stores.
 */
package com.fenroto.baotou.ipassbox.entity;

public class User {
	private int uid;
	private String uname;
	private String upass;
	private String ukey;
	private String regdate;
	private String expire;
	private String regcode;
	
	public int getUid() {
		return uid;
	}
	
	public String getUname() {
		return uname;
	}
	
	public String getUpass() {
		return upass;
	}
	
	public String getUkey() {
		return ukey;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUpass(String upass) {
		this.upass = upass;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUkey(String ukey) {
		this.ukey = ukey;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}


	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getRegcode() {
		return regcode;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}
}
