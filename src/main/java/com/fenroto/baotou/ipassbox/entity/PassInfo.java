/*
 * Represents one stored password entry: its name, the code passed to the constructor, dates, type
 * and status. It sorts by the pinyin spelling of its name. Entries whose name does not start with
 * a letter A–Z are grouped under "#" and sorted after all lettered entries.
 */
package com.fenroto.baotou.ipassbox.entity;

import com.fenroto.baotou.ipassbox.Cn2Spell;

public class PassInfo implements Comparable<PassInfo>{
	private int pid;
	private String pname;
	private String lname;
	private String passCrytoGraph;
	private String passLastDate;
	private String pinyin;
	private String firstLetter;
	private int typeid;
	private long usingDays;
	private String expdate;
	private String passStauts;
	
	/**
	 * Leaves pinyin and firstLetter null; compareTo uses both of them, and only the two-argument
	 * constructor sets them.
	 */
	public PassInfo()
	{	
	}
	
	public PassInfo(String pName, String pCode)
	{	
		this.pname = pName;
		this.passCrytoGraph = pCode;
		
		// The pinyin must be non-empty, because substring(0, 1) throws on an empty string.
		this.pinyin = Cn2Spell.getPinYin(pName);
        this.firstLetter = pinyin.substring(0, 1).toUpperCase();
        // Any first character outside A–Z after upper-casing becomes "#"; for example, a pinyin
        // starting with "1" gives "#".
        if (!firstLetter.matches("[A-Z]")) {
        	firstLetter = "#";
        }
        this.typeid = 0;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getFirstLetter() {
		return firstLetter;
	}
	
	public String getPassCrytoGraph() {
		return passCrytoGraph;
	}

	public void setPassCrytoGraph(String passCrytoGraph) {
		this.passCrytoGraph = passCrytoGraph;
	}

	@Override
	public int compareTo(PassInfo another) {
		// 格式化#，排放在Z字母后
        if (this.firstLetter.equals("#")
                && !another.getFirstLetter().equals("#")) {
            return 1;
        } else if (!this.firstLetter.equals("#")
                && another.getFirstLetter().equals("#")) {
            return -1;
        } else {
        	return this.pinyin.compareToIgnoreCase(another.getPinyin());
        }
	}

	public int getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getLname() {
		return lname;
	}
	
	public int getTypeid() {
		return typeid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getPassLastDate() {
		return passLastDate;
	}

	public void setPassLastDate(String passLastDate) {
		this.passLastDate = passLastDate;
	}

	public String getExpdate() {
		return expdate;
	}

	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}

	public String getPassStauts() {
		return passStauts;
	}

	public void setPassStauts(String passStauts) {
		this.passStauts = passStauts;
	}

	public long getUsingDays() {
		return usingDays;
	}

	public void setUsingDays(long usingDays) {
		this.usingDays = usingDays;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	
}
