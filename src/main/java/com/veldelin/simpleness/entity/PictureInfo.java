/*
 * Single public path field, with no check that the file exists.
 */
package com.veldelin.simpleness.entity;

/**
 * 填空题拍照答案的本地图片
 */
public class PictureInfo {
	public String path;
}
