/*
 * Defines the common shape of a named packet item and the static helpers that encode its header.
 * Each item record starts with a header from storeType: the type code, one byte giving how many
 * bytes the length takes, then the length itself. Subclasses write their value bytes in
 * saveToStream after calling the base version. Names are encoded separately by storeName as their
 * own record with type code 0x100, using the communication charset. getSize(true) adds the name
 * record and the value header to m_nSize, so callers can size output before writing it.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 
 * Base class for a packet item; named properties/parameters
 *
 */
public abstract class BPowerPacketItemBase extends BPowerObject
{
	private String m_sName;
	private int m_eType;
	/**
	 * Value length in bytes, not counting headers; most subclasses with fixed-width values restore
	 * it after clear(), because the base clear sets it to zero.
	 */
	protected int m_nSize;

	// ////////////////////////////////////////////////////////////////////
	// methods that are using in subclasses

	/**
	 * 
	 * Returns bytes array length to store value of the size defined
	 */
	public static byte getSizeLen(int nLen)
	{
		// Picks 0, 1, 2 or 4 bytes for the length field: a length of 0 or less needs none, 200
		// needs 1, 300 needs 2, and 70000 needs 4.
		return (nLen <= 0x00) ? 0 : (nLen <= 0xff) ? (byte) 1 : (nLen <= 0xffff) ? (byte) 2 : 4;
	}

	/**
	 * 
	 * Converts string value to byte array for storing
	 */
	static public byte[] getStrStoreBytes(String sValue)
	{
		byte[] baBuf;
		try
		{
			baBuf = (sValue == null) ? null : sValue.getBytes(BPowerSystemParameters.CommStrCharset);
		}
		catch (UnsupportedEncodingException e)
		{
			// Only reached for a non-null value, since the null branch never encodes; it falls
			// back to the platform default charset, so the byte count can differ from the
			// configured one.
			baBuf = sValue.getBytes();
		}
		return baBuf;
	}

	/**
	 * 
	 * Get number of bytes required to store current value in communication charset
	 */
	static public int getNameStoreLen(String sName)
	{
		if (sName == null)
			return 0;
		byte[] baBuf = getStrStoreBytes(sName);
		return baBuf.length;
	}

	/**
	 * 
	 * Get maximum number of bytes required to store item name with a length even if it
	 * is <code>null</code>
	 */
	static public int getNameStoreSize(String sName)
	{
		int nLen = getNameStoreLen(sName);
		int nSizeLen = getSizeLen(nLen);

		// For a name that encodes to 2 bytes this gives 3 + 1 + 2 = 6 bytes; a null name gives 3.
		return 3 + nSizeLen + nLen; // type + length of value size definition + value
	}

	/**
	 * 
	 * Stores string to output stream in packet format
	 */
	static public int storeStr(String sValue, OutputStream cOutStm) throws IOException
	{
		byte[] baBuf = getStrStoreBytes(sValue);
		// A null string writes nothing and reports 0 bytes, the same as an empty one.
		if (baBuf == null)
			return 0;
		if (baBuf.length > 0)
			cOutStm.write(baBuf);
		return baBuf.length;
	}

	/**
	 * 
	 * Stores item type without actual data to packet
	 * @param nLen Possible length of value part of item
	 * @return Number of bytes required to store item type + length info
	 */
	static public int storeType(short nType, int nLen, OutputStream cOutStm) throws IOException
	{
		int nSizeLen;
		short nShortLen;
		byte[] baBuf;

		// determine size of the size field
		nSizeLen = getSizeLen(nLen);
		// write value type
		baBuf = ByteOrder.getBytes(nType, false);
		cOutStm.write(baBuf);
		// write length of value size
		cOutStm.write(nSizeLen);
		// The width of the length field matches the count byte written just above, so that byte
		// always tells how many length bytes follow; for a length of 0 no length field is written
		// at all.
		switch (nSizeLen)
		{
			case 0: // empty item
				;
				break;
			case 1: // byte length
				cOutStm.write(nLen);
				break;
			case 2: // short length
				// getSizeLen chooses 2 bytes only for lengths up to 0xffff, so the cast keeps
				// every significant bit; lengths above 0x7fff become negative shorts with the same
				// 16-bit pattern.
				nShortLen = (short) nLen;
				baBuf = ByteOrder.getBytes(nShortLen, false);
				cOutStm.write(baBuf);
				break;
			default: // int length
				baBuf = ByteOrder.getBytes(nLen, false);
				cOutStm.write(baBuf);
				break;
		}
		// The 3 counts the type bytes plus the single byte holding nSizeLen; for nLen 300 the
		// header is 3 + 2 = 5 bytes.
		return 3 + nSizeLen;
	}

	/**
	 * 
	 * Stores item name to output stream
	 */
	static public int storeName(String sName, OutputStream cOutStm) throws IOException
	{
		int nLen = getNameStoreLen(sName);
		// 0x100 equals 256, the type code BPowerPacketItemString passes up, so a name record is
		// laid out like a string item; a null name is written as a header with no length field and
		// no bytes.
		int nTypeLen = storeType((short) 0x100, nLen, cOutStm);
		storeStr(sName, cOutStm);
		return nTypeLen + nLen;
	}

	/**
	 * 
	 * Stores item name to output stream
	 */
	public int storeName(OutputStream cOutStm) throws IOException
	{
		return storeName(m_sName, cOutStm);
	}

	/**
	 * 
	 * Returns item name
	 */
	public String getName()
	{
		return m_sName;
	}

	/**
	 * 
	 * Sets item name
	 */
	public void setName(String sName)
	{
		m_sName = sName;
	}

	/**
	 * 
	 * Returns item type code
	 */
	public int getType()
	{
		return m_eType;
	}

	/**
	 * 
	 * Default constructor; for use as item factory
	 */
	public BPowerPacketItemBase()
	{
		// Leaves the name null and the size 0; only the type code is set.
		m_eType = 13;
	}

	/**
	 * 
	 * Constructor to create any item defined by type
	 */
	public BPowerPacketItemBase(int eType, String sName, int nSize)
	{
		m_sName = sName;
		m_nSize = nSize;
		m_eType = eType;
	}

	/**
	 * 
	 * Returns true if the item is binary (and contains an array of bytes)
	 */
	public boolean isBinary()
	{
		return false;
	}

	/**
	 * 
	 * Returns item as a string (for debugging and logging)
	 */
	abstract public String asString();

	/**
	 * 
	 * Returns number of bytes that item takes
	 * @param bOutput If <code>true</code> then count bytes for storing scenario (i.e.
	 *          add 3 bytes for type + storage data for length of value). Otherwise,
	 *          return just value storage size
	 */
	public int getSize(boolean bOutput)
	{
		// get length of completed item
		if (bOutput)
		{
			int nSizeLen = getSizeLen(m_nSize);
			// Example: an Int item whose name encodes to 2 bytes gives 6 (name) + 3 + 1 (header) +
			// 4 (value) = 14.
			return getNameStoreSize(m_sName) + 3 + nSizeLen + m_nSize; // value with
																																 // item size
		}
		else
		{
			return m_nSize;
		}
	}

	public String toString()
	{
		return String.format("%s=%s", getName(), asString());
	}

	public void clear()
	{
		// The type code is kept; most subclasses also reset their value and restore their fixed
		// m_nSize after calling this.
		m_sName = null;
		m_nSize = 0;
	}

	// ////////////////////////////////////////////////////////////////////
	// methods for object instantiation

	/**
	 * 
	 * Load item value from stream, depending on method type
	 */
	public abstract boolean loadFromStream(InputStream cInStm, int nSize)
			throws IOException;

	/**
	 * 
	 * Saves item value to stream
	 * @param bNoType if true then type should NOT be stored to stream
	 */
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		// Writes only the header, using m_nSize as the length, and never the name, which goes
		// through storeName. Returns 0 when bNoType is set, so subclasses can add their value
		// length in the same way either way.
		return (bNoType) ? 0 : storeType((short) m_eType, m_nSize, cOutStm);
	}
}
