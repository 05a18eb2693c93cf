/*
 * An EditText where each constructor appends an input filter that strips characters counted as
 * emoji from typed or pasted text, keeping any filters already set, such as a length limit.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入表情符号的EditText：输入或粘贴的内容中的表情字符被去掉。
 */
public class NoEmojiEditText extends EditText {

	public NoEmojiEditText(Context context) {
		super(context);
		addEmojiFilter();
	}

	public NoEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addEmojiFilter();
	}

	public NoEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addEmojiFilter();
	}

	/**
	 * 保留布局里已有的过滤器(如maxLength)，再加上表情过滤
	 */
	private void addEmojiFilter() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = null;
				// The builder is created only at the first removed character and seeded with the
				// accepted prefix; if nothing is removed it stays null and the input passes
				// unchanged, so "a", a surrogate pair, "b" comes back as "ab".
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (isEmojiCharacter(c)) {
						if (sb == null) {
							sb = new StringBuilder(source.subSequence(start, i));
						}
					} else if (sb != null) {
						sb.append(c);
					}
				}
				// null表示原样接受
				return sb == null ? null : sb.toString();
			}
		};
		setFilters(filters);
	}

	/**
	 * 代理对(表情大多在辅助平面)、杂项符号/装饰符号区和变体选择符都算表情
	 */
	private static boolean isEmojiCharacter(char c) {
		// Any surrogate half matches, so every character outside the Basic Multilingual Plane is
		// removed, not just emoji.
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
	}

}
