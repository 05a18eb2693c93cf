/*
 * Serializable record of one of the user's online schools: an id, a logo, a company name and a
 * start-screen picture, with getters and setters. It declares no serialVersionUID, so the runtime
 * computes one from the class shape and any change to that shape alters it.
 */
package com.veldelin.simpleness.entity;

/**
 * 我的网校
 */
public class MyNetSchoolInfo implements java.io.Serializable {
	private int id;
	private String logoUrl;
	private String companyName; // "scan" 表示扫一扫入口
	private String startPictureUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getStartPictureUrl() {
		return startPictureUrl;
	}

	public void setStartPictureUrl(String startPictureUrl) {
		this.startPictureUrl = startPictureUrl;
	}
}
