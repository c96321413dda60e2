/*
 * Sorts strings using the Chinese-locale collation rules.
 */
package bpower.mobile.lib;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按汉语拼音顺序进行排序
 *
 */
public class ChinaAlphabetComparator implements Comparator<String> {
	private RuleBasedCollator collator;

	public ChinaAlphabetComparator() {
		collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
	}

	@Override
	public int compare(String obj1, String obj2) {
		// 重庆 is keyed as 崇庆 so that it collates as that spelling would; a null argument throws
		// NullPointerException here.
		String s = obj1.replace("重庆","崇庆"); //增加一个 重庆 的排序
		String s1 = obj2.replace("重庆","崇庆");
		CollationKey c1 = collator.getCollationKey(s);
		CollationKey c2 = collator.getCollationKey(s1);
		return c1.compareTo(c2);
	}

}
