/*
 * Converts a byte array to Base64 text through the Android Base64 class, using its default flags.
 */
package bpower.mobile.lib;

import android.util.Base64;

import java.io.OutputStream;

/**
 * Base64编码。结果每76个字符换行（"\n"），调用者按需去掉换行。
 */
public class Base64Encoder {

	/**
	 * @param cOut 输出流，encode(byte[])不使用它，调用者都传null
	 */
	public Base64Encoder(OutputStream cOut) {
	}

	/**
	 * 将字节数组编码为Base64文本
	 */
	public static String encode(byte[] data) {
		// DEFAULT flags add padding and wrap lines, so long inputs give text with embedded
		// newlines.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
