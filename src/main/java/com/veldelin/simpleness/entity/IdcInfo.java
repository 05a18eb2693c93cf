/*
 * Serializable description of a live server: chat host and port, quality and sex codes, a success
 * flag with a message, and a list of document servers.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播服务器信息
 */
public class IdcInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int quality;
	public int sex; // 1 男, 2 女
	public boolean success;
	public String message;
	public int chatPort;
	public String chatserver;
	public ArrayList<DocServer> docServers;
}
