/*
 * Strips emoji-like characters from typed or pasted text. Every surrogate half, the 0x2600–0x27BF
 * block, 0xFE0F and 0x20E3 are dropped, and all other characters are kept in order.
 */
package com.im.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 过滤输入法自带的 emoji 表情(代理对和常见符号区)
 */
public class EmojiFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder builder = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isEmojiCharacter(c)) {
				if (builder == null) {
					// The builder is created lazily at the first dropped character, seeded with
					// the text before it, so "a☀b" becomes "ab".
					builder = new StringBuilder(source.subSequence(start, i));
				}
			} else if (builder != null) {
				builder.append(c);
			}
		}
		// null 表示原样接受
		return builder == null ? null : builder.toString();
	}

	private static boolean isEmojiCharacter(char c) {
		return Character.isHighSurrogate(c) || Character.isLowSurrogate(c)
				|| (c >= 0x2600 && c <= 0x27BF) // 杂项符号、装饰符号
				|| c == 0xFE0F || c == 0x20E3; // 变体选择符、组合按键符
	}
}
