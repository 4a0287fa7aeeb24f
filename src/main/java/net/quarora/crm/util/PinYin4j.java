package net.quarora.crm.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼音首字母与字母索引
 */
public class PinYin4j {

	/**
	 * The upper-case first letter of a pinyin (or Chinese) text, e.g. "zhangsan" and "张三" give
	 * "Z"; empty text or one that starts with anything else gives "#".
	 */
	public static String getPinyinFirstAlpha(String pinyin) {
		if (pinyin == null || pinyin.trim().length() == 0) {
			return "#";
		}
		char c = pinyin.trim().charAt(0);
		if (c > 127) {
			String py = new PinYinUtil().getPinYin(String.valueOf(c));
			c = py.length() > 0 ? py.charAt(0) : '#';
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		return "#";
	}

	/**
	 * Maps each letter to the first position it holds in the list, e.g. [A, A, B] gives A=0, B=2.
	 */
	public Map<String, Integer> initAlphaIndex(List<String> alphas) {
		Map<String, Integer> index = new HashMap<String, Integer>();
		for (int i = 0; i < alphas.size(); i++) {
			String alpha = alphas.get(i);
			if (!index.containsKey(alpha)) {
				index.put(alpha, i);
			}
		}
		return index;
	}
}
