/*
 * Carries five string fields describing a version: id, update address, date, description and flag.
 * It is a serializable bean with an empty constructor, a full constructor, and plain getters and
 * setters that do no parsing or checks.
 */
package com.pelvinix.um.data.model;

import java.io.Serializable;

/**
 * 版本信息实体类
 */
public class VersionInfo implements Serializable {

	//版本编号
	private String verid;
	//版本更新地址
	private String verurl;
	//版本日期
	private String verdate;
	//版本描述
	private String verdesc;
	//版本标志
	private String verFlag;
	
	/**
	 * Leaves all five fields null, for callers that fill them through the setters.
	 */
	public VersionInfo(){
		
	}

	/**
	 * Values are stored as given with no checks. verdate stays a plain string.
	 */
	public VersionInfo(String verid, String verurl, String verdate,
			String verdesc, String verFlag) {
		super();
		this.verid = verid;
		this.verurl = verurl;
		this.verdate = verdate;
		this.verdesc = verdesc;
		this.verFlag = verFlag;
	}
	
	
	
	/**
	 * The flag is kept as an opaque string; nothing in this class reads or interprets it.
	 */
	public String getVerFlag() {
		return verFlag;
	}

	public void setVerFlag(String verFlag) {
		this.verFlag = verFlag;
	}

	public String getVerid() {
		return verid;
	}

	public void setVerid(String verid) {
		this.verid = verid;
	}

	public String getVerurl() {
		return verurl;
	}

	public void setVerurl(String verurl) {
		this.verurl = verurl;
	}

	public String getVerdate() {
		return verdate;
	}

	public void setVerdate(String verdate) {
		this.verdate = verdate;
	}

	public String getVerdesc() {
		return verdesc;
	}

	public void setVerdesc(String verdesc) {
		this.verdesc = verdesc;
	}
	
	
}
