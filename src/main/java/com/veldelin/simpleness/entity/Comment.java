/*
 * One row of a flattened list of questions and replies, with type giving the kind of row as the
 * codes in the class comment show. A row carries a first-layer comment, a second-layer comment or
 * both, as set by the caller. groupPosition and position place the row within its question and its
 * replies, and showSize with hasMore record how many replies are shown and whether more exist.
 */
package com.veldelin.simpleness.entity;

/**
 * 评论列表中的一行: 提问, 回复(101) 或 "更多"(102)
 */
public class Comment {
	private int type;
	private FirstLayerComment firstLayerComment;
	private SecondLayerComment secondLayerComment;
	private int groupPosition; // 所属提问的位置
	private int position; // 在回复中的位置
	private int showSize; // 该提问显示的回复数
	private boolean hasMore;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FirstLayerComment getFirstLayerComment() {
		return firstLayerComment;
	}

	public void setFirstLayerComment(FirstLayerComment firstLayerComment) {
		this.firstLayerComment = firstLayerComment;
	}

	public SecondLayerComment getSecondLayerComment() {
		return secondLayerComment;
	}

	public void setSecondLayerComment(SecondLayerComment secondLayerComment) {
		this.secondLayerComment = secondLayerComment;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getShowSize() {
		return showSize;
	}

	public void setShowSize(int showSize) {
		this.showSize = showSize;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
