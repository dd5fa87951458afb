/*
 * A lazily created singleton that converts text to lowercase, toneless Hanyu Pinyin using one
 * output format configured in the constructor.
 */
package com.garsarel.yunjingnavi.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写，无声调）
 */
public class PinyinUtil {

	private static PinyinUtil instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinUtil() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized PinyinUtil getInstance() {
		if (instance == null) {
			instance = new PinyinUtil();
		}
		return instance;
	}

	/**
	 * Each Chinese character becomes its first reading; other characters are kept as they are.
	 */
	public String toPinyin(String text) {
		// A null text throws NullPointerException at toCharArray.
		StringBuilder sb = new StringBuilder();
		// Readings are joined with no separator, so "北京A" gives "beijingA". Characters with no
		// reading, or a format error, fall back to the character itself.
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
