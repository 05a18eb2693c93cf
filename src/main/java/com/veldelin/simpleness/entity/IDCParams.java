/*
 * Holds the result of a regional node lookup: a success flag, a recommended URL and a list of
 * IDCBean nodes, each with a full name, a URL and a code. The AS_ constants give each kind of node
 * a distinct int from 1 to 6, and nothing in this class ties them to idcBeanList.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 地区节点参数
 */
public class IDCParams {
	// 测速时各类地域节点的编号
	public static final int AS_BGP_IDC = 1;
	public static final int AS_CNC_IDC = 2;
	public static final int AS_TEL_IDC = 3;
	public static final int AS_CMCC_IDC = 4;
	public static final int AS_EDU_IDC = 5;
	public static final int AS_OTHER_IDC = 6;

	private String recIdcUrl;
	private boolean success;
	private int id;
	/**
	 * Null until setIdcBeanList is called, and getIdcBeanList returns the stored reference rather
	 * than a copy.
	 */
	private List<IDCBean> idcBeanList;

	public void setRecIdcUrl(String recIdcUrl) {
		this.recIdcUrl = recIdcUrl;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<IDCBean> getIdcBeanList() {
		return idcBeanList;
	}

	public void setIdcBeanList(List<IDCBean> idcBeanList) {
		this.idcBeanList = idcBeanList;
	}

	/**
	 * Static nested entry, so nodes can be built without an IDCParams. Its three fields are plain
	 * strings with no validation.
	 */
	public static class IDCBean {
		private String idcFullname;
		private String idcUrl;
		private String idc;

		public String getIdcFullname() {
			return idcFullname;
		}

		public void setIdcFullname(String idcFullname) {
			this.idcFullname = idcFullname;
		}

		public String getIdcUrl() {
			return idcUrl;
		}

		public void setIdcUrl(String idcUrl) {
			this.idcUrl = idcUrl;
		}

		public String getIdc() {
			return idc;
		}

		public void setIdc(String idc) {
			this.idc = idc;
		}
	}
}
