/*
 * Stores a 32-bit int as a four-byte item with type code 3, read through ByteOrder.getInt and
 * written through ByteOrder.getBytes.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemInt extends BPowerPacketItemIntBase
{
	private int m_nValue;

	public BPowerPacketItemInt(String sName, int nValue)
	{
		super(3, sName, Integer.SIZE / Byte.SIZE);

		setValue(nValue);
	}

	public BPowerPacketItemInt(String sName)
	{
		super(3, sName, Integer.SIZE / Byte.SIZE);
	}

	@Override
	public int getIntValue()
	{
		return getValue();
	}

	@Override
	public String asString()
	{
		return Integer.toString(m_nValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		m_nSize = Integer.SIZE / Byte.SIZE;
		m_nValue = 0;
	}

	public int getValue()
	{
		return m_nValue;
	}

	public void setValue(int nValue)
	{
		m_nValue = nValue;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;
		byte[] baBuf = new byte[nSize];

		// A single read must return exactly nSize bytes; on a short read false is returned and the
		// old value kept, though the bytes read are still consumed from the stream.
		if (cInStm.read(baBuf) == nSize)
		{
			bRet = true;
			m_nValue = ByteOrder.getInt(baBuf, true);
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
