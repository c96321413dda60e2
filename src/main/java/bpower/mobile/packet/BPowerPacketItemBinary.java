/*
 * Holds an arbitrary byte array as a packet item with type code 819, whose length field is the
 * array length. It can be filled from a stream, an array or a slice of one, and written back with
 * or without the header. It can also be reparsed as a nested item stream through a
 * PacketDatasetExport.
 */
package bpower.mobile.packet;

import bpower.common.InputOutputMemoryStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Item for storing raw binary data
 *
 */
public class BPowerPacketItemBinary extends BPowerPacketItemBase
{
	/**
	 * Null for an item created empty or cleared; saveToStream reads it only when m_nSize is above
	 * zero.
	 */
	private byte[] m_yBuf;

	/**
	 * 
	 * Creates item for storing binary data
	 */
	public BPowerPacketItemBinary(String sName, InputStream cInStm, int nSize)
			throws IOException
	{
		super(819, sName, nSize);

		// The m_nSize set by super is overwritten by loadFromStream with the number of bytes
		// actually read.
		setValue(cInStm, nSize);
	}

	/**
	 * 
	 * Creates item for storing binary data
	 */
	public BPowerPacketItemBinary(String sName, byte[] yData)
	{
		super(819, sName, yData.length);

		// Keeps the caller's array instead of copying it, so later changes to yData show up in the
		// item.
		m_yBuf = yData;
	}

	/**
	 * 
	 * Creates item for storing binary data
	 */
	public BPowerPacketItemBinary(String sName, byte[] yData, int nOfs, int nLen)
	{
		super(819, sName, nLen);

		m_yBuf = new byte[nLen];
		// Copies the slice, so the item does not share storage with yData.
		System.arraycopy(yData, nOfs, m_yBuf, 0, nLen);
	}

	/**
	 * 
	 * Creates empty binary item
	 */
	public BPowerPacketItemBinary(String sName)
	{
		super(819, sName, 0);
	}

	@Override
	public String asString()
	{
		return "binary (" + Integer.toString(m_nSize) + ")";
	}

	@Override
	public boolean isBinary()
	{
		return true;
	}

	@Override
	public void clear()
	{
		super.clear();

		m_yBuf = null;
	}

	/**
	 * 
	 * Interprets current binary item as stream portion and imports items from it using
	 * walk visitor
	 */
	public int getAsDataset(PacketDatasetExport cExport, boolean bClear)
	{
		// Wraps the item's own bytes from offset 0 and hands them to the visitor; the result is
		// whatever walkStream returns.
		InputOutputMemoryStream cStm = new InputOutputMemoryStream(m_yBuf, 0);
		return cExport.walkStream(cStm.getInputStream(), bClear);
	}

	/**
	 * 
	 * Loads binary data from current item into output stream
	 */
	public int getValue(OutputStream cOutStm) throws IOException
	{
		// Writes the raw bytes with no header and returns m_nSize.
		return saveToStream(cOutStm, true);
	}

	/**
	 * 
	 * Loads binary data into current item from input stream
	 * @throws IOException
	 */
	public void setValue(InputStream cInStm, int nSize) throws IOException
	{
		loadFromStream(cInStm, nSize);
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;

		if (nSize < 0)
		{
			// A negative size gives an empty item and a false result without reading the stream.
			m_yBuf = new byte[0];
			m_nSize = 0;
			return bRet;
		}

		// read in chunks so that memory grows only with data actually present
		int nChunk = Math.min(nSize, 8192);
		ByteArrayOutputStream cBuf = new ByteArrayOutputStream(nChunk);
		byte[] baChunk = new byte[nChunk];
		int nLeft = nSize;
		while (nLeft > 0)
		{
			// A short read just loops again; only end of stream stops early. Example: nSize 10000
			// with 9000 bytes available reads 8192, then 808, then reaches end of stream, leaving
			// m_nSize 9000 and returning false.
			int nRead = cInStm.read(baChunk, 0, Math.min(nLeft, baChunk.length));
			if (nRead < 0)
				break;
			cBuf.write(baChunk, 0, nRead);
			nLeft -= nRead;
		}

		m_yBuf = cBuf.toByteArray();
		// The size follows the bytes really read, not the requested nSize; nSize 0 gives an empty
		// item and true.
		m_nSize = m_yBuf.length;

		if (nLeft == 0)
			bRet = true;

		return bRet;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		// have real data - write it
		if (m_nSize > 0)
			cOutStm.write(m_yBuf);

		return m_nSize + nTypeLen;
	}
}
