/*
 * Stores a signed byte as a one-byte item with type code 16, also readable as an int through
 * BPowerPacketItemIntBase.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemByte extends BPowerPacketItemIntBase
{
	private byte m_nValue;

	public BPowerPacketItemByte(String sName, byte nValue)
	{
		super(16, sName, 1);

		setValue(nValue);
	}

	public BPowerPacketItemByte(String sName)
	{
		super(16, sName, 1);
	}

	@Override
	public int getIntValue()
	{
		// Sign-extends, so a stored 0xff yields -1.
		return (int) getValue();
	}

	@Override
	public String asString()
	{
		return Byte.toString(m_nValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		m_nSize = 1;
		m_nValue = 0;
	}

	public byte getValue()
	{
		return m_nValue;
	}

	public void setValue(byte nValue)
	{
		m_nValue = nValue;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;
		// nSize is ignored; one byte is read and its low 8 bits kept, and at end of stream the
		// value is unchanged and false is returned.
		int n = cInStm.read();
		if (n >= 0)
		{
			m_nValue = (byte) n;
			bRet = true;
		}
		return bRet;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		// OutputStream.write(int) writes the low 8 bits, so negative values are written as their
		// byte pattern.
		cOutStm.write(m_nValue);

		return m_nSize + nTypeLen;
	}
}
