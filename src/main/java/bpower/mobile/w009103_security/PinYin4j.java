package bpower.mobile.w009103_security;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * Pinyin initials of a text, for the search in DialogAutoComDragList: "张明" gives {"zm"}. The
 * level-1 characters of GB2312 are stored in pinyin order, so a character's initial is found from
 * its GB2312 code; letters and digits are kept (lower case), anything else is left out.
 */
public class PinYin4j {
	private static final Charset GB2312 = Charset.forName("GB2312");
	// 首字母的起始编码（GB2312一级汉字按拼音排序），最后一项为一级汉字的结束
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	public Set<String> getPinyin(String src) {
		Set<String> set = new HashSet<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; src != null && i < src.length(); i++) {
			char c = src.charAt(i);
			if (c < 0x80) {
				if (Character.isLetterOrDigit(c))
					sb.append(Character.toLowerCase(c));
				continue;
			}
			byte[] b = String.valueOf(c).getBytes(GB2312);
			if (b.length != 2)
				continue;
			int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
			for (int k = 0; k < LETTERS.length(); k++) {
				if (code >= CODES[k] && code < CODES[k + 1]) {
					sb.append(LETTERS.charAt(k));
					break;
				}
			}
		}
		set.add(sb.toString());
		return set;
	}
}
