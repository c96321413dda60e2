/*
 * Keeps a string item's text and its encoded bytes side by side, so the size in m_nSize always
 * matches what saveToStream writes. setValue encodes text through getStrStoreBytes, loadFromStream
 * decodes bytes taken from a stream, and clear resets both.
 */
package bpower.mobile.packet;

import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 
 * Base class for string items; the value is stored as bytes in the communication
 * charset (BPowerSystemParameters.CommStrCharset)
 *
 */
public abstract class BPowerPacketItemStringBase extends BPowerPacketItemBase
{
	private String m_sValue;
	private byte[] m_yBytes;

	public BPowerPacketItemStringBase(int eType, String sName)
	{
		super(eType, sName, 0);
	}

	@Override
	public String asString()
	{
		return m_sValue;
	}

	@Override
	public void clear()
	{
		super.clear();
		m_sValue = null;
		m_yBytes = null;
	}

	public String getValue()
	{
		return m_sValue;
	}

	public void setValue(String sValue)
	{
		m_sValue = sValue;
		m_yBytes = getStrStoreBytes(sValue);
		// A null result from getStrStoreBytes counts as an empty value of size 0, so saveToStream
		// then writes no value bytes.
		m_nSize = (m_yBytes == null) ? 0 : m_yBytes.length;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		// A negative size is read as empty. The loop is needed because one read may return fewer
		// bytes than asked for. A stream that ends early returns false and leaves the old value in
		// place.
		byte[] baBuf = new byte[Math.max(nSize, 0)];
		int nRead = 0;
		while (nRead < baBuf.length)
		{
			int n = cInStm.read(baBuf, nRead, baBuf.length - nRead);
			if (n < 0)
				return false;
			nRead += n;
		}
		String sValue;
		try
		{
			sValue = new String(baBuf, BPowerSystemParameters.CommStrCharset);
		}
		catch (UnsupportedEncodingException e)
		{
			// If the charset is not supported, the bytes are decoded with the platform default
			// charset.
			sValue = new String(baBuf);
		}
		m_sValue = sValue;
		m_yBytes = baBuf;
		m_nSize = baBuf.length;
		return true;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		// m_yBytes is null whenever the size is 0 (after clear or a null value), so the write is
		// skipped then. The result counts the type header plus the value bytes.
		if (m_nSize > 0)
			cOutStm.write(m_yBytes);

		return m_nSize + nTypeLen;
	}
}
