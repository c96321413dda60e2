/*
 * Keeps one growable byte array with a size and a single shared position, and exposes it through
 * InputStream and OutputStream views made on demand. Both views read and move the same m_nPos, so
 * writing and then reading back needs setPosition or seek in between. Bytes between the size and
 * the capacity are never visible to readers.
 */
package bpower.common;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Growable memory buffer with one position, like a Delphi TMemoryStream: the
 * input stream view reads from the position, the output stream view writes at the
 * position (growing the size); both move it.
 *
 */
public class InputOutputMemoryStream
{
	/**
	 * The capacity may exceed m_nSize, and only indexes below m_nSize hold data. setPosition and
	 * setSize keep 0 <= m_nPos <= m_nSize.
	 */
	private byte[] m_yBuf;
	private int m_nSize;
	private int m_nPos;

	/**
	 * 
	 * Creates an empty stream with the given capacity
	 */
	public InputOutputMemoryStream(int nCapacity)
	{
		m_yBuf = new byte[Math.max(nCapacity, 0)];
	}

	/**
	 * 
	 * Wraps a buffer (not copied); its whole length is the size, reading starts at
	 * nPosition. A <code>null</code> buffer gives an empty stream.
	 */
	public InputOutputMemoryStream(byte[] yBuf, int nPosition)
	{
		m_yBuf = (yBuf == null) ? new byte[0] : yBuf;
		m_nSize = m_yBuf.length;
		// Goes through setPosition so an out-of-range start is clamped; a position of 10 on a
		// 4-byte buffer starts at the end.
		setPosition(nPosition);
	}

	public int size()
	{
		return m_nSize;
	}

	public int position()
	{
		return m_nPos;
	}

	/**
	 * 
	 * Number of bytes from the position to the end
	 */
	public int available()
	{
		return m_nSize - m_nPos;
	}

	/**
	 * 
	 * Makes sure the buffer holds at least nCapacity bytes without growing again
	 */
	public void assumeCapacity(int nCapacity)
	{
		if (nCapacity > m_yBuf.length)
		{
			byte[] yBuf = new byte[nCapacity];
			// Only the first m_nSize bytes are copied, because bytes past the size are not data.
			System.arraycopy(m_yBuf, 0, yBuf, 0, m_nSize);
			m_yBuf = yBuf;
		}
	}

	/**
	 * 
	 * Sets the size; new bytes are zero, the position is kept within the size
	 */
	public void setSize(int nSize)
	{
		if (nSize < 0)
			nSize = 0;
		assumeCapacity(nSize);
		// Bytes between the old and the new size may still hold data from before a shrink or
		// clear(), so they are zeroed. For example, setSize(2) then setSize(4) reads zeros at
		// indexes 2 and 3.
		if (nSize > m_nSize)
			java.util.Arrays.fill(m_yBuf, m_nSize, nSize, (byte) 0);
		m_nSize = nSize;
		if (m_nPos > m_nSize)
			m_nPos = m_nSize;
	}

	/**
	 * 
	 * Sets the position, kept within 0..size
	 */
	public void setPosition(int nPos)
	{
		m_nPos = Math.max(0, Math.min(nPos, m_nSize));
	}

	/**
	 * 
	 * Moves the position
	 * @param nOrigin 0 from the beginning, 1 from the current position, 2 from the end
	 * @return the new position (kept within 0..size)
	 */
	public int seek(int nOffset, int nOrigin)
	{
		// Any origin other than 0 or 1 counts from the end, so seek(-2, 2) on a 10-byte stream
		// gives 8.
		int nBase = (nOrigin == 0) ? 0 : (nOrigin == 1) ? m_nPos : m_nSize;
		setPosition(nBase + nOffset);
		return m_nPos;
	}

	/**
	 * 
	 * Empties the stream
	 */
	public void clear()
	{
		// The array and its old bytes are kept for reuse; setSize zeroes them if the stream grows
		// again, and writes overwrite them.
		m_nSize = 0;
		m_nPos = 0;
	}

	/**
	 * 
	 * Returns a view that reads from the position
	 */
	public InputStream getInputStream()
	{
		return new InputStream()
		{
			@Override
			public int read()
			{
				return (m_nPos < m_nSize) ? (m_yBuf[m_nPos++] & 0xff) : -1;
			}

			@Override
			public int read(byte[] b, int off, int len)
			{
				if (len == 0)
					return 0;
				// Returns -1 only when nothing is left, as InputStream requires, while a request
				// for 0 bytes returns 0 even at the end.
				int n = Math.min(len, m_nSize - m_nPos);
				if (n <= 0)
					return -1;
				System.arraycopy(m_yBuf, m_nPos, b, off, n);
				m_nPos += n;
				return n;
			}

			@Override
			public long skip(long n)
			{
				int nOld = m_nPos;
				// A negative count skips nothing, and the move stops at the size, so the value
				// returned is the count actually skipped.
				setPosition((int) Math.min(m_nPos + Math.max(n, 0), m_nSize));
				return m_nPos - nOld;
			}

			@Override
			public int available()
			{
				return InputOutputMemoryStream.this.available();
			}
		};
	}

	/**
	 * 
	 * Returns a view that writes at the position, growing the size as needed
	 */
	public OutputStream getOutputStream()
	{
		return new OutputStream()
		{
			@Override
			public void write(int b)
			{
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				// The capacity at least doubles whenever it must grow, so many small writes copy
				// the array only a few times. A write in the middle overwrites bytes and raises
				// the size only past the old end.
				int nEnd = m_nPos + len;
				if (nEnd > m_yBuf.length)
					assumeCapacity(Math.max(nEnd, m_yBuf.length * 2));
				System.arraycopy(b, off, m_yBuf, m_nPos, len);
				m_nPos = nEnd;
				if (nEnd > m_nSize)
					m_nSize = nEnd;
			}
		};
	}
}
