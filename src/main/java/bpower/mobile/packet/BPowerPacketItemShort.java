/*
 * Stores a 16-bit short as a two-byte item with type code 2, using ByteOrder for both reading and
 * writing.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemShort extends BPowerPacketItemIntBase
{
	private short m_nValue;

	public BPowerPacketItemShort(String sName, short nValue)
	{
		super(2, sName, Short.SIZE / Byte.SIZE);

		setValue(nValue);
	}

	public BPowerPacketItemShort(String sName)
	{
		super(2, sName, Short.SIZE / Byte.SIZE);
	}

	@Override
	public int getIntValue()
	{
		// Sign-extends, so a stored 0xffff yields -1.
		return (int) getValue();
	}

	@Override
	public String asString()
	{
		return Short.toString(m_nValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		m_nSize = Short.SIZE / Byte.SIZE;

		m_nValue = 0;
	}

	public short getValue()
	{
		return m_nValue;
	}

	public void setValue(short nValue)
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
			m_nValue = ByteOrder.getShort(baBuf, true);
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
