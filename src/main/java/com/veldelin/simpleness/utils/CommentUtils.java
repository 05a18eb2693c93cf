/*
 * Flattens each question and its replies into one flat list of rows for a list adapter. Each
 * question yields a question row, then its shown replies, then a "more" row when replies exceed
 * the limit. Every row carries the question index, its own position, the shown count, the more
 * flag and both comment objects, so the adapter can rebuild the grouping from any single row.
 */
package com.veldelin.simpleness.utils;

import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 把两级评论(提问及其回复)展开成列表的行
 */
public class CommentUtils {

    /** 行类型：提问 */
    private static final int TYPE_FIRST_LAYER = 100;
    /** 行类型：回复 */
    private static final int TYPE_SECOND_LAYER = 101;
    /** 行类型：查看更多回复 */
    private static final int TYPE_MORE = 102;

    /** 未展开时显示的回复数 */
    private static final int SHOW_SIZE = 9;
    /** 展开后显示的回复数，更多的回复到回复列表页查看 */
    private static final int SHOW_SIZE_EXPAND = 18;

    /**
     * 每条提问一行，其后是显示出来的回复，回复没有显示完时再加一行"更多"
     */
    public static List<Comment> convertComments(List<FirstLayerComment> firstLayerComments) {
        List<Comment> comments = new ArrayList<Comment>();
        if (firstLayerComments == null) {
            return comments;
        }
        for (int i = 0; i < firstLayerComments.size(); i++) {
            FirstLayerComment firstLayerComment = firstLayerComments.get(i);
            List<SecondLayerComment> replies = firstLayerComment.getSecondLayerComments();
            // A null reply list counts as zero replies, so only the question row is added.
            int size = replies == null ? 0 : replies.size();
            int limit = firstLayerComment.isExpand() ? SHOW_SIZE_EXPAND : SHOW_SIZE;
            // Example: with 12 replies and the question not expanded, showSize is 9 and hasMore is
            // true, giving 1 + 9 + 1 = 11 rows. Expanded, the limit is 18, so showSize is 12 and
            // hasMore is false, giving 13 rows. Exactly 18 replies when expanded gives no more
            // row, because the test is strictly greater than.
            int showSize = Math.min(size, limit);
            boolean hasMore = size > limit;

            comments.add(newComment(TYPE_FIRST_LAYER, i, 0, showSize, hasMore, firstLayerComment, null));
            for (int j = 0; j < showSize; j++) {
                comments.add(newComment(TYPE_SECOND_LAYER, i, j, showSize, hasMore, firstLayerComment, replies.get(j)));
            }
            if (hasMore) {
                // The more row's position equals showSize, which is the index just after the last
                // shown reply.
                comments.add(newComment(TYPE_MORE, i, showSize, showSize, hasMore, firstLayerComment, null));
            }
        }
        return comments;
    }

    private static Comment newComment(int type, int groupPosition, int position, int showSize, boolean hasMore,
                                      FirstLayerComment firstLayerComment, SecondLayerComment secondLayerComment) {
        Comment comment = new Comment();
        comment.setType(type);
        comment.setGroupPosition(groupPosition);
        comment.setPosition(position);
        comment.setShowSize(showSize);
        comment.setHasMore(hasMore);
        comment.setFirstLayerComment(firstLayerComment);
        comment.setSecondLayerComment(secondLayerComment);
        return comment;
    }
}
