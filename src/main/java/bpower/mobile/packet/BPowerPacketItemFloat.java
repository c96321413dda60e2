/*
 * Stores a float as a four-byte item with type code 4, written through ByteOrder from its int bit
 * pattern and read back by hand.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemFloat extends BPowerPacketItemBase
{
	private float m_fValue;

	public BPowerPacketItemFloat(String sName, float fValue)
	{
		super(4, sName, Float.SIZE / Byte.SIZE);

		setValue(fValue);
	}

	public BPowerPacketItemFloat(String sName)
	{
		super(4, sName, Float.SIZE / Byte.SIZE);
	}

	@Override
	public String asString()
	{
		return Float.toString(m_fValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		m_nSize = Float.SIZE / Byte.SIZE;
		m_fValue = 0f;
	}

	public float getValue()
	{
		return m_fValue;
	}

	public void setValue(float fValue)
	{
		m_fValue = fValue;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;

		// nSize is ignored and exactly four single-byte reads are made; unlike the other numeric
		// items, a truncated stream throws EOFException instead of returning false.
		int ch1 = cInStm.read();
		int ch2 = cInStm.read();
		int ch3 = cInStm.read();
		int ch4 = cInStm.read();

		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();

		// ch1 is the least significant byte, so 00 00 80 3F gives 0x3F800000, which is 1.0f.
		int n = ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
		m_fValue = Float.intBitsToFloat(n);

		bRet = true;
		return bRet;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		byte[] baBuf = ByteOrder.getBytes(Float.floatToIntBits(m_fValue), false);
		cOutStm.write(baBuf);

		return m_nSize + nTypeLen;
	}
}
