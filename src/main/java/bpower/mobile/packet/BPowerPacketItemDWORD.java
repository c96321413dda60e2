/*
 * Stores a 32-bit value, held in a long, as a four-byte item with type code 19. Reading goes
 * through ByteOrder.getLong on the bytes read, and writing goes through ByteOrder.getBytes on the
 * value cast to int.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemDWORD extends BPowerPacketItemIntBase
{
	private long m_nValue;

	public BPowerPacketItemDWORD(String sName, long nValue)
	{
		super(19, sName, Integer.SIZE / Byte.SIZE);

		setValue(nValue);
	}

	public BPowerPacketItemDWORD(String sName)
	{
		super(19, sName, Integer.SIZE / Byte.SIZE);
	}

	@Override
	public int getIntValue()
	{
		// Keeps only the low 32 bits of the long.
		return (int) getValue();
	}

	@Override
	public String asString()
	{
		return Long.toString(m_nValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		m_nSize = Integer.SIZE / Byte.SIZE;

		m_nValue = 0;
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

		// A single read must return exactly nSize bytes; a short read returns false and keeps the
		// old value.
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

		// Only the low 32 bits are written, so 0x100000005 is stored as 5, matching the four-byte
		// m_nSize.
		byte[] baBuf = ByteOrder.getBytes((int) m_nValue, false);
		cOutStm.write(baBuf);

		return m_nSize + nTypeLen;
	}
}
