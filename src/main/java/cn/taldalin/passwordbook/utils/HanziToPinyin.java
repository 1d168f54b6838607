package cn.taldalin.passwordbook.utils;

import android.icu.text.Transliterator;

/**
 * Builds the sort key stored in COL_SORT_KEY: each character as its latin form then itself,
 * joined by spaces, e.g. "微信" gives "WEI 微 XIN 信" and "Wifi" gives "W W i i f f i i".
 */
public final class HanziToPinyin {

	private static Transliterator transliterator;

	public static synchronized String getPinYin(String content) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < content.length(); ) {
			int codePoint = content.codePointAt(i);
			String c = new String(Character.toChars(codePoint));
			// Latin characters keep their case; only other scripts are transliterated.
			String latin = codePoint < 128 ? c : transliterator.transliterate(c).trim();
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(latin).append(' ').append(c);
			i += Character.charCount(codePoint);
		}
		return result.toString();
	}
}
