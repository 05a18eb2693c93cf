/*
 * Emoji record that pairs a drawable resource id with the text form used in messages and the
 * resource name. There are no setters, and the no-arg constructor leaves all three fields unset.
 */
package com.im.bean;

/**
 * 表情：资源ID、文字形式([/e_000])和图片名(e_000)
 */
public class ChatEmoji {
	private int id;// 表情资源ID
	private String character;// 表情文字
	private String faceName;// 表情资源名

	public ChatEmoji() {
	}

	public ChatEmoji(int id, String character, String faceName) {
		this.id = id;
		this.character = character;
		this.faceName = faceName;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}

	public String getFaceName() {
		return faceName;
	}
}
