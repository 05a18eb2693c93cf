/*
 * Serializable settings for the scrolling marquee and the in-player logo: the marquee colour as a
 * string, the font size, the logo location, the show-logo flag, the logo path and the show-marquee
 * flag. Logo location, show flag and path can be set here but have no getters.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 跑马灯和校标设置
 */
public class VideoMarqueeAnalysis implements Serializable {
	/**
	 * Fixed so that Java serialization does not compute a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String marqueeColor;
	private int marqueeFontSize;
	private int playLogoLocation;
	private boolean showPlayLogo;
	private String playLogoPath;
	private boolean showMarquee;

	public String getMarqueeColor() {
		return marqueeColor;
	}

	public void setMarqueeColor(String marqueeColor) {
		this.marqueeColor = marqueeColor;
	}

	public int getMarqueeFontSize() {
		return marqueeFontSize;
	}

	public void setMarqueeFontSize(int marqueeFontSize) {
		this.marqueeFontSize = marqueeFontSize;
	}

	public void setPlayLogoLocation(int playLogoLocation) {
		this.playLogoLocation = playLogoLocation;
	}

	public void setShowPlayLogo(boolean showPlayLogo) {
		this.showPlayLogo = showPlayLogo;
	}

	public void setPlayLogoPath(String playLogoPath) {
		this.playLogoPath = playLogoPath;
	}

	public boolean isShowMarquee() {
		return showMarquee;
	}

	public void setShowMarquee(boolean showMarquee) {
		this.showMarquee = showMarquee;
	}
}
