/*
 * Stores a boolean as a one-byte item with type code 11, written as 1 or 0 and read back with any
 * nonzero byte meaning true.
 */
package bpower.mobile.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemBool extends BPowerPacketItemBase
{
	private boolean m_bValue;

	public BPowerPacketItemBool(String sName, boolean bValue)
	{
		super(11, sName, 1);

		setValue(bValue);
	}

	/**
	 * 
	 * Allows to construct empty boolean value and fill it later after packet creation
	 */
	public BPowerPacketItemBool(String sName)
	{
		super(11, sName, 1);
	}

	@Override
	public String asString()
	{
		return Boolean.toString(m_bValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		// Restores the one-byte size that the base clear sets to zero.
		m_nSize = 1;
		m_bValue = false;
	}

	public boolean getValue()
	{
		return m_bValue;
	}

	public void setValue(boolean bValue)
	{
		m_bValue = bValue;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;

		// nSize is ignored and exactly one byte is read; at end of stream the value is left
		// unchanged and false is returned.
		int n = cInStm.read();
		if (n >= 0)
		{
			if (n != 0)
				m_bValue = true;
			else
				m_bValue = false;

			bRet = true;
		}
		return bRet;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		cOutStm.write((m_bValue) ? 1 : 0);

		return m_nSize + nTypeLen;
	}
}
