/*
 * Serializable record of a domain, an IP address and a port, exposed as public fields.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class DocServer implements Serializable{
	private static final long serialVersionUID = 1L;
	public String domain;
	/**
	 *  地址
	 */
	public String ip;
	/**
	 *  端口
	 */
	public int port;

}
