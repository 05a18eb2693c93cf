/*
 * Describes one piece of homework content, and inputType decides which of the other fields apply.
 * Text and local paths use inputContent, and uploads track submitState and a server URL. A voice
 * item adds its length, an exam paper uses its id, type and name, and a course uses its id and
 * photo. The constructor sets only the type and content, so everything else starts at 0 or null
 * and a new item reports submitState 0, not uploaded.
 */
package com.im.bean;

/**
 * 作业内容中的一项：0-文本 1-图片 2-语音 3-试卷 4-课程
 */
public class HomeworkContentItem {

	/**
	 * 作业内容的输入类型(0-文本 1-图片 2-语音 3-试卷 4-课程)
	 */
	public interface InputType {
	}

	private int inputType;// 类型
	private String inputContent;// 文本内容，图片/语音为本地路径
	/**
	 * Stored as a plain int with no checks, so setSubmitState accepts any value and callers must
	 * keep to 0 through 3.
	 */
	private int submitState;// 上传状态 0-未上传 1-上传中 2-已上传 3-上传失败
	private String picUrlForServer;// 图片在服务器上的地址
	private String voiceUrlForServer;// 语音在服务器上的地址
	/**
	 * Whole seconds, so a 12-second recording stores 12.
	 */
	private int voiceTime;// 语音时长(秒)
	private int examPagerId;// 试卷ID
	private int examPaperType;// 试卷类型 1-练习 2-考试
	private String examPaperName;// 试卷名称
	private String courseId;// 课程ID
	private String coursePhotoUrl;// 课程图片

	/**
	 * Text items pass the text and image or voice items pass a local path. The server URLs stay
	 * null until their setters are called.
	 */
	public HomeworkContentItem(int inputType, String inputContent) {
		this.inputType = inputType;
		this.inputContent = inputContent;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public String getInputContent() {
		return inputContent;
	}

	public void setInputContent(String inputContent) {
		this.inputContent = inputContent;
	}

	public int getSubmitState() {
		return submitState;
	}

	public void setSubmitState(int submitState) {
		this.submitState = submitState;
	}

	public String getPicUrlForServer() {
		return picUrlForServer;
	}

	public void setPicUrlForServer(String picUrlForServer) {
		this.picUrlForServer = picUrlForServer;
	}

	public String getVoiceUrlForServer() {
		return voiceUrlForServer;
	}

	public void setVoiceUrlForServer(String voiceUrlForServer) {
		this.voiceUrlForServer = voiceUrlForServer;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public int getExamPagerId() {
		return examPagerId;
	}

	public void setExamPagerId(int examPagerId) {
		this.examPagerId = examPagerId;
	}

	public int getExamPaperType() {
		return examPaperType;
	}

	public void setExamPaperType(int examPaperType) {
		this.examPaperType = examPaperType;
	}

	public String getExamPaperName() {
		return examPaperName;
	}

	public void setExamPaperName(String examPaperName) {
		this.examPaperName = examPaperName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCoursePhotoUrl() {
		return coursePhotoUrl;
	}

	public void setCoursePhotoUrl(String coursePhotoUrl) {
		this.coursePhotoUrl = coursePhotoUrl;
	}
}
