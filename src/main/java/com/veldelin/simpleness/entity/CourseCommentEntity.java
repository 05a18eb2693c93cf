/*
 * Holds the course question list as firstLayerComments plus a separate totalCount. The two are set
 * independently, so totalCount need not equal the list size, and the list stays null until it is
 * set.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 课程问答(评论)列表
 */
public class CourseCommentEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int totalCount;
	private List<FirstLayerComment> firstLayerComments;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<FirstLayerComment> getFirstLayerComments() {
		return firstLayerComments;
	}

	public void setFirstLayerComments(List<FirstLayerComment> firstLayerComments) {
		this.firstLayerComments = firstLayerComments;
	}
}
