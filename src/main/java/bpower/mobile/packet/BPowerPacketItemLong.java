/*
 * Stores a 64-bit long as an eight-byte item with type code 20, using ByteOrder for both reading
 * and writing.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemLong extends BPowerPacketItemIntBase
{
	private long m_nValue;

	public BPowerPacketItemLong(String sName, long nValue)
	{
		super(20, sName, Long.SIZE / Byte.SIZE);

		setValue(nValue);
	}

	public BPowerPacketItemLong(String sName)
	{
		super(20, sName, Long.SIZE / Byte.SIZE);
	}

	@Override
	public int getIntValue()
	{
		// Keeps only the low 32 bits, so 0x100000002 reads as 2.
		return (int) getValue();
	}

	@Override
	public String asString()
	{
		return Long.toString(m_nValue);
	}

	public long getValue()
	{
		return m_nValue;
	}

	public void setValue(long nValue)
	{
		m_nValue = nValue;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;
		byte[] baBuf = new byte[nSize];

		// A single read must return exactly nSize bytes; otherwise false is returned and the old
		// value kept.
		if (cInStm.read(baBuf) == nSize)
		{
			bRet = true;
			m_nValue = ByteOrder.getLong(baBuf, true);
		}
		return bRet;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		byte[] buf = ByteOrder.getBytes(m_nValue, false);
		cOutStm.write(buf);

		return m_nSize + nTypeLen;
	}
}
