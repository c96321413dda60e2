/*
 * Converts integers to and from fixed-length byte arrays in either byte order. The typed overloads
 * all go through getBytes(long, int, boolean) or getValue, which move one byte per loop step, so
 * one loop serves both orders.
 */
package bpower.common;

/**
 * 
 * Conversion between numbers and byte arrays. The packet layer writes with
 * <code>getBytes(x, false)</code> (little-endian) and reads with
 * <code>getXxx(buf, true)</code> (little-endian).
 *
 */
public class ByteOrder
{
	/**
	 * 
	 * Returns the bytes of a value
	 * @param bBigEndian if <code>true</code> the most significant byte comes first;
	 *          otherwise last (little-endian)
	 */
	public static byte[] getBytes(long nValue, int nLen, boolean bBigEndian)
	{
		byte[] baBuf = new byte[nLen];
		for (int i = 0; i < nLen; ++i)
		{
			// Byte i of the value (bits 8i to 8i+7) goes to slot i for little-endian, or to slot
			// nLen-1-i for big-endian. For example, 0x0102 with nLen 2 and big-endian gives {0x01,
			// 0x02}.
			baBuf[bBigEndian ? nLen - 1 - i : i] = (byte) (nValue >>> (8 * i));
		}
		return baBuf;
	}

	public static byte[] getBytes(short nValue, boolean bBigEndian)
	{
		return getBytes(nValue, 2, bBigEndian);
	}

	public static byte[] getBytes(int nValue, boolean bBigEndian)
	{
		return getBytes(nValue, 4, bBigEndian);
	}

	public static byte[] getBytes(long nValue, boolean bBigEndian)
	{
		return getBytes(nValue, 8, bBigEndian);
	}

	/**
	 * 
	 * Returns the unsigned value of up to 8 bytes of a buffer
	 * @param bLittleEndian if <code>true</code> the least significant byte comes first
	 */
	public static long getValue(byte[] baBuf, int nLen, boolean bLittleEndian)
	{
		long nValue = 0;
		// nLen is clamped to the buffer length and to 8, so a short buffer or a large nLen cannot
		// index past the array or shift past 64 bits. An empty buffer yields 0.
		nLen = Math.min(Math.min(nLen, baBuf.length), 8);
		for (int i = 0; i < nLen; ++i)
		{
			// Masking with 0xff keeps each byte unsigned before the shift, so {0xFF, 0x00} read
			// little-endian gives 255, not -1.
			nValue |= ((long) (baBuf[bLittleEndian ? i : nLen - 1 - i] & 0xff)) << (8 * i);
		}
		return nValue;
	}

	public static short getShort(byte[] baBuf, boolean bLittleEndian)
	{
		// The narrowing cast keeps only the low 16 bits, so bytes FF FF come back as -1 here,
		// while getValue returned 65535.
		return (short) getValue(baBuf, 2, bLittleEndian);
	}

	public static int getInt(byte[] baBuf, boolean bLittleEndian)
	{
		return (int) getValue(baBuf, 4, bLittleEndian);
	}

	/**
	 * 
	 * Reads a long from the buffer; a shorter buffer (e.g. 4 bytes of a DWORD) gives
	 * its unsigned value
	 */
	public static long getLong(byte[] baBuf, boolean bLittleEndian)
	{
		return getValue(baBuf, 8, bLittleEndian);
	}
}
