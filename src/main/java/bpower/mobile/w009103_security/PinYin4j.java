package bpower.mobile.w009103_security;

import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials of a text, for the search in DialogAutoComDragList: "张明" gives {"zm"}. A
 * character with several readings gives one string per reading; letters and digits are kept (lower
 * case), anything else is left out.
 */
public class PinYin4j {

	public Set<String> getPinyin(String src) {
		Set<String> set = new HashSet<String>();
		set.add("");
		for (int i = 0; src != null && i < src.length(); i++) {
			char c = src.charAt(i);
			Set<String> initials = new HashSet<String>();
			if (c < 0x80) {
				if (Character.isLetterOrDigit(c))
					initials.add(String.valueOf(Character.toLowerCase(c)));
			} else {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
				for (int k = 0; readings != null && k < readings.length; k++)
					initials.add(readings[k].substring(0, 1));
			}
			if (initials.isEmpty())
				continue;
			Set<String> next = new HashSet<String>();
			for (String s : set)
				for (String p : initials)
					next.add(s + p);
			set = next;
		}
		return set;
	}
}
