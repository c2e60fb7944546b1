/*
 * A mutable bean with no logic that holds one paper history record: ids, size and focus text,
 * header, remote and local paths, title, a read flag and a log date. Each field is set and read
 * only through its plain getter and setter.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

public class PaperHistory {
	
	private int id;
	private String subId;
	private String termId;
	private String size;
	private String focusInfo;
	private String header;
	private String rurl;
	private String lpath;
	private String title;
	/**
	 * Follows the JavaBean boolean form, so it is read with isRead() and written with setRead().
	 */
	private boolean isRead;
	/**
	 * Kept as a double; nothing here converts it or checks its range.
	 */
	private double logdate;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSubId() {
		return subId;
	}
	public void setSubId(String subId) {
		this.subId = subId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getFocusInfo() {
		return focusInfo;
	}
	public void setFocusInfo(String focusInfo) {
		this.focusInfo = focusInfo;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getRurl() {
		return rurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}
	public String getLpath() {
		return lpath;
	}
	public void setLpath(String lpath) {
		this.lpath = lpath;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public double getLogdate() {
		return logdate;
	}
	public void setLogdate(double logdate) {
		this.logdate = logdate;
	}
	
}
