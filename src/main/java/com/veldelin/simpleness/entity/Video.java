/*
 * Describes one courseware to play: the title, courseware id, the URI to open, a PDF flag, the
 * account and uuid, a message, and where the organisation logo goes and whether it shows.
 * VideoResult wraps one of these together with a playback status. Most fields have plain getters
 * and setters; accountid can only be set here.
 */
package com.veldelin.simpleness.entity;

/**
 * 课件播放信息
 */
public class Video {
	private String video_title;
	private int coursewareId;
	private String uri;
	private boolean pdf;
	private int accountid;
	private String uuid;
	private String message;
	private String orgLogoUri;
	private int orgLogoLocation;
	private boolean showOrgLogo;
	/**
	 * Created with the object and never replaced, because it has no setter, so
	 * getVideoMarqueeAnalysis never returns null. Callers change marquee settings by calling
	 * setters on the returned instance.
	 */
	private VideoMarqueeAnalysis videoMarqueeAnalysis = new VideoMarqueeAnalysis();

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isPdf() {
		return pdf;
	}

	public void setPdf(boolean pdf) {
		this.pdf = pdf;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrgLogoUri() {
		return orgLogoUri;
	}

	public void setOrgLogoUri(String orgLogoUri) {
		this.orgLogoUri = orgLogoUri;
	}

	public int getOrgLogoLocation() {
		return orgLogoLocation;
	}

	public void setOrgLogoLocation(int orgLogoLocation) {
		this.orgLogoLocation = orgLogoLocation;
	}

	public boolean isShowOrgLogo() {
		return showOrgLogo;
	}

	public void setShowOrgLogo(boolean showOrgLogo) {
		this.showOrgLogo = showOrgLogo;
	}

	public VideoMarqueeAnalysis getVideoMarqueeAnalysis() {
		return videoMarqueeAnalysis;
	}
}
