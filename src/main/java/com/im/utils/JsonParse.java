/*
 * Parses homework content JSON into HomeworkContentItem objects, one per element of the "result"
 * array. Each element's "type" decides which setter receives "content" and its companion fields.
 * Parsing is lenient: a missing array gives an empty list, and any exception ends the loop but
 * keeps the items built so far.
 */
package com.im.utils;

import com.im.bean.HomeworkContentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM 的 JSON 解析
 */
public class JsonParse {

	/**
	 * 解析作业内容 {"result":[{"type":0..4,"content":...}]}：
	 * 0-文本 1-图片地址 2-语音地址(voiceTime) 3-试卷ID(examPaperName,examPaperType) 4-课程ID(coursePhotoUrl)
	 */
	public static List<HomeworkContentItem> getHomeworkContentList(String json) {
		List<HomeworkContentItem> list = new ArrayList<HomeworkContentItem>();
		try {
			JSONArray array = new JSONObject(json).optJSONArray("result");
			if (array == null) {
				return list;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject job = array.getJSONObject(i);
				// optInt returns 0 when "type" is missing or not a number, so such an element
				// becomes a text item.
				int type = job.optInt("type");
				HomeworkContentItem item;
				switch (type) {
				case 0:
					item = new HomeworkContentItem(0, job.optString("content"));
					break;
				case 1:
					item = new HomeworkContentItem(1, "");
					item.setPicUrlForServer(job.optString("content"));
					item.setSubmitState(2);
					break;
				case 2:
					item = new HomeworkContentItem(2, "");
					item.setVoiceUrlForServer(job.optString("content"));
					item.setVoiceTime(job.optInt("voiceTime"));
					item.setSubmitState(2);
					break;
				case 3:
					item = new HomeworkContentItem(3, "");
					// Missing or non-numeric content gives an id of 0 through optInt.
					item.setExamPagerId(job.optInt("content"));
					item.setExamPaperName(job.optString("examPaperName"));
					item.setExamPaperType(job.optInt("examPaperType"));
					break;
				case 4:
					item = new HomeworkContentItem(4, "");
					item.setCourseId(job.optString("content"));
					item.setCoursePhotoUrl(job.optString("coursePhotoUrl"));
					break;
				default:
					// Unknown types still yield an item that carries the type with empty text, so
					// the list keeps one item per element up to any failure.
					item = new HomeworkContentItem(type, "");
					break;
				}
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
