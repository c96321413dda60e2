/*
 * Holds one message between client and server: header fields, three header strings and an ordered
 * list of items, together with its binary form. Callers fill a packet through newFuncCall and the
 * addParam family, or through loadFromStream. They then read values through typed getters, which
 * look items up by name ignoring case and convert between numeric, boolean and string items.
 * getOutputSize caches the item byte count in m_nItemsSize, which addItem, clear and
 * loadFromStream reset. saveToStream always recalculates that count, so the header's body size
 * matches the bytes written. readItem and createItem parse single items and are package-visible.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.mobile.common.BPowerObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * 
 * Packet of named, ordered items with a header (command, RPC id, object and
 * function name, result code, error text, send flags); the unit that the client
 * and the server exchange.
 * <p>
 * Serialised form (all numbers little-endian):
 * <pre>
 *  0  4  marker 'B','P','K','1'
 *  4  4  int32 body size: number of bytes that follow this 28-byte header
 *  8  4  int32 command code (0 for calls and replies; 524288 = a server push)
 * 12  4  int32 RPC id
 * 16  4  int32 result code (0 = ok)
 * 20  4  int32 send flags
 * 24  4  int32 item count N
 * 28     body: object name, function name, error text - each one string value item
 *        (type 256, no name item; empty = null) - then N times: name item (type
 *        0x100) + value item
 * </pre>
 * An item is the encoding of BPowerPacketItemBase: int16 type, 1 byte size length L
 * (0, 1, 2 or 4), L bytes size, value bytes. <code>saveToStream(out, true)</code>
 * writes the N named items only (no header, no strings).
 *
 */
public class BPowerPacket extends BPowerObject
{
	/** Command code of a server push (a function call from the server) */
	public static final int CMD_SERVER_PUSH = 524288;

	/** Size of the fixed header of the serialised form */
	public static final int HEADER_SIZE = 28;

	/**
	 * Compared byte by byte in loadFromStream; any mismatch rejects the stream before the size
	 * fields are used.
	 */
	private static final byte[] MARKER = { 'B', 'P', 'K', '1' };

	private ArrayList<BPowerPacketItemBase> m_cItems = new ArrayList<BPowerPacketItemBase>();
	private int m_nCommand;
	private int m_nRPCID;
	private int m_nResult;
	private int m_nSendFlags;
	private String m_sObjName;
	private String m_sFuncName;
	private String m_sErrMsg;
	// size of the named items when stored; -1 = to be calculated
	private int m_nItemsSize = -1;

	public BPowerPacket()
	{
	}

	/**
	 * 
	 * Creates a call of function sFunc of object sObj
	 */
	public BPowerPacket(String sObj, String sFunc)
	{
		newFuncCall(sObj, sFunc);
	}

	/**
	 * 
	 * Sets object and function to be called; items and other header data are kept
	 */
	public void newFuncCall(String sObj, String sFunc)
	{
		// Only the two names change. A packet reused for a second call still carries the items,
		// RPC id, result and error text of the first unless clear is called.
		m_sObjName = sObj;
		m_sFuncName = sFunc;
	}

	/**
	 * 
	 * Removes all items and resets the header
	 */
	public void clear()
	{
		m_cItems.clear();
		m_nCommand = 0;
		m_nRPCID = 0;
		m_nResult = 0;
		m_nSendFlags = 0;
		m_sObjName = null;
		m_sFuncName = null;
		m_sErrMsg = null;
		m_nItemsSize = -1;
	}

	// ////////////////////////////////////////////////////////////////////
	// header data

	public int getCommand()
	{
		return m_nCommand;
	}

	public void setCommand(int nCommand)
	{
		m_nCommand = nCommand;
	}

	public int getRPCID()
	{
		return m_nRPCID;
	}

	public void setRPCID(int nRPCID)
	{
		m_nRPCID = nRPCID;
	}

	public String getObjName()
	{
		return m_sObjName;
	}

	public String getFuncName()
	{
		return m_sFuncName;
	}

	/**
	 * 
	 * Returns the result code of a reply; 0 means success
	 */
	public int getResultItem()
	{
		return m_nResult;
	}

	public void setResultItem(int nResult)
	{
		m_nResult = nResult;
	}

	/**
	 * 
	 * Returns the error text of a reply, or <code>null</code>
	 */
	public String getBPErrMsg()
	{
		return m_sErrMsg;
	}

	public void setBPErrMsg(String sErrMsg)
	{
		m_sErrMsg = sErrMsg;
	}

	public int getSendFlags()
	{
		return m_nSendFlags;
	}

	public void setSendFlags(int nFlags)
	{
		m_nSendFlags = nFlags;
	}

	// ////////////////////////////////////////////////////////////////////
	// adding items

	/**
	 * 
	 * Appends an item (names may repeat; lookups find the first)
	 */
	public BPowerPacketItemBase addItem(BPowerPacketItemBase cItem)
	{
		m_cItems.add(cItem);
		// Any cached size is now stale, so the next getOutputSize recalculates it even when
		// bRecalc is false.
		m_nItemsSize = -1;
		return cItem;
	}

	public BPowerPacketItemString addParam(String sName, String sValue)
	{
		return (BPowerPacketItemString) addItem(new BPowerPacketItemString(sName, sValue));
	}

	public BPowerPacketItemInt addParam(String sName, int nValue)
	{
		return (BPowerPacketItemInt) addItem(new BPowerPacketItemInt(sName, nValue));
	}

	public BPowerPacketItemLong addParam(String sName, long nValue)
	{
		return (BPowerPacketItemLong) addItem(new BPowerPacketItemLong(sName, nValue));
	}

	public BPowerPacketItemDouble addParam(String sName, double fValue)
	{
		return (BPowerPacketItemDouble) addItem(new BPowerPacketItemDouble(sName, fValue));
	}

	/**
	 * 
	 * Adds a date item from Java time (milliseconds)
	 */
	public BPowerPacketItemDate addDateParam(String sName, long nJavaTime)
	{
		return (BPowerPacketItemDate) addItem(new BPowerPacketItemDate(sName, nJavaTime));
	}

	/**
	 * 
	 * Adds a binary item with nSize bytes read from the stream
	 * @throws EOFException if the stream ends before nSize bytes
	 */
	public BPowerPacketItemBinary addBinParam(String sName, InputStream cInStm, int nSize)
			throws IOException
	{
		BPowerPacketItemBinary cItem = new BPowerPacketItemBinary(sName);
		if (!cItem.loadFromStream(cInStm, nSize))
			throw new EOFException(sName);
		return (BPowerPacketItemBinary) addItem(cItem);
	}

	// ////////////////////////////////////////////////////////////////////
	// reading items

	public int getItemCount()
	{
		return m_cItems.size();
	}

	public BPowerPacketItemBase getItem(int nIdx)
	{
		// Out-of-range indexes, including the -1 from findItemIndex, give null instead of an
		// exception.
		return (nIdx >= 0 && nIdx < m_cItems.size()) ? m_cItems.get(nIdx) : null;
	}

	/**
	 * 
	 * Returns index of the first item named sName (case ignored), or -1
	 */
	public int findItemIndex(String sName)
	{
		for (int i = 0, n = m_cItems.size(); i < n; ++i)
		{
			String s = m_cItems.get(i).getName();
			// Items without a name are skipped. A null sName never matches, because
			// equalsIgnoreCase returns false for null.
			if (s != null && s.equalsIgnoreCase(sName))
				return i;
		}
		return -1;
	}

	public BPowerPacketItemBase getItem(String sName)
	{
		return getItem(findItemIndex(sName));
	}

	public BPowerPacketItemBinary getBinaryItem(String sName)
	{
		BPowerPacketItemBase cItem = getItem(sName);
		// Returns null both when the name is missing and when the item has another type.
		return (cItem instanceof BPowerPacketItemBinary) ? (BPowerPacketItemBinary) cItem : null;
	}

	public BPowerPacketItemStringBase getStringItem(String sName)
	{
		BPowerPacketItemBase cItem = getItem(sName);
		return (cItem instanceof BPowerPacketItemStringBase) ? (BPowerPacketItemStringBase) cItem
				: null;
	}

	/**
	 * 
	 * Returns the item as text, or <code>null</code> if there is no such item
	 */
	public String getItemAsString(String sName)
	{
		BPowerPacketItemBase cItem = getItem(sName);
		return (cItem == null) ? null : cItem.asString();
	}

	public String getItemAsStringDefault(String sName, String sDefault)
	{
		String s = getItemAsString(sName);
		return (s == null) ? sDefault : s;
	}

	/**
	 * 
	 * Returns the item as integer, or <code>null</code> if there is no such item or it
	 * has no number
	 */
	public Integer getItemAsInt(String sName)
	{
		BPowerPacketItemBase cItem = getItem(sName);
		Double d = itemAsNumber(cItem);
		if (d == null)
			return null;
		// Int items return their own value. Every other number passes through double and is
		// truncated toward zero, so a string item " 3.9 " gives 3 and -2.7 gives -2.
		return (cItem instanceof BPowerPacketItemIntBase) ? ((BPowerPacketItemIntBase) cItem)
				.getIntValue() : d.intValue();
	}

	public int getItemAsIntDefault(String sName, int nDefault)
	{
		Integer n = getItemAsInt(sName);
		return (n == null) ? nDefault : n;
	}

	public double getItemAsDoubleDefault(String sName, double fDefault)
	{
		Double d = itemAsNumber(getItem(sName));
		return (d == null) ? fDefault : d;
	}

	/**
	 * 
	 * Returns item nIdx as double; 0 if there is no such item or it has no number
	 */
	public double getItemAsDouble(int nIdx)
	{
		Double d = itemAsNumber(getItem(nIdx));
		return (d == null) ? 0 : d;
	}

	/**
	 * 
	 * Returns item nIdx as long; 0 if there is no such item or it has no number
	 */
	public long getItemAsLong(int nIdx)
	{
		BPowerPacketItemBase cItem = getItem(nIdx);
		// Long and DWORD values are returned directly because a double has only a 53-bit mantissa;
		// 2^53 + 1 passed through double would come back as 2^53.
		if (cItem instanceof BPowerPacketItemLong)
			return ((BPowerPacketItemLong) cItem).getValue();
		if (cItem instanceof BPowerPacketItemDWORD)
			return ((BPowerPacketItemDWORD) cItem).getValue();
		Double d = itemAsNumber(cItem);
		return (d == null) ? 0 : d.longValue();
	}

	/**
	 * 
	 * Numeric value of an item (numbers, booleans, dates as TDateTime, numeric
	 * strings), or <code>null</code>
	 */
	private static Double itemAsNumber(BPowerPacketItemBase cItem)
	{
		// The first matching test wins, so Long and DWORD items are read through their own
		// getValue before the int base class is tried.
		if (cItem instanceof BPowerPacketItemLong)
			return (double) ((BPowerPacketItemLong) cItem).getValue();
		if (cItem instanceof BPowerPacketItemDWORD)
			return (double) ((BPowerPacketItemDWORD) cItem).getValue();
		if (cItem instanceof BPowerPacketItemIntBase)
			return (double) ((BPowerPacketItemIntBase) cItem).getIntValue();
		if (cItem instanceof BPowerPacketItemDoubleBase)
			return ((BPowerPacketItemDoubleBase) cItem).getValue();
		if (cItem instanceof BPowerPacketItemFloat)
			return (double) ((BPowerPacketItemFloat) cItem).getValue();
		if (cItem instanceof BPowerPacketItemBool)
			return ((BPowerPacketItemBool) cItem).getValue() ? 1.0 : 0.0;
		if (cItem instanceof BPowerPacketItemStringBase)
		{
			try
			{
				// The string is trimmed and parsed with Double.valueOf. Any failure, for text such
				// as "abc", makes the item count as having no number.
				return Double.valueOf(((BPowerPacketItemStringBase) cItem).getValue().trim());
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////
	// serialisation

	/**
	 * 
	 * Returns number of bytes that saveToStream(out, bNoHeader) writes
	 * @param bRecalc if <code>true</code> the size of the items is calculated anew
	 *          (needed after an item got a new value); otherwise a size calculated
	 *          before is used
	 */
	public int getOutputSize(boolean bRecalc, boolean bNoHeader)
	{
		// A negative cache means items were added, cleared or loaded since the last count. A value
		// changed inside an existing item is seen only when bRecalc is true.
		if (bRecalc || m_nItemsSize < 0)
		{
			int nSize = 0;
			for (BPowerPacketItemBase cItem : m_cItems)
				nSize += cItem.getSize(true);
			m_nItemsSize = nSize;
		}
		if (bNoHeader)
			return m_nItemsSize;
		// The header strings are sized on every call and not cached, since newFuncCall and
		// setBPErrMsg change them without resetting m_nItemsSize.
		return HEADER_SIZE + BPowerPacketItemBase.getNameStoreSize(m_sObjName)
				+ BPowerPacketItemBase.getNameStoreSize(m_sFuncName)
				+ BPowerPacketItemBase.getNameStoreSize(m_sErrMsg) + m_nItemsSize;
	}

	/**
	 * 
	 * Writes the packet (see the class comment)
	 * @param bNoHeader if <code>true</code> only the named items are written
	 * @return number of bytes written
	 */
	public int saveToStream(OutputStream cOutStm, boolean bNoHeader) throws IOException
	{
		int nSize = 0;
		if (!bNoHeader)
		{
			// Recalculating here makes the body size written in the header agree with the bytes
			// that follow, even if an item changed since the last count.
			int nBody = getOutputSize(true, false) - HEADER_SIZE;
			cOutStm.write(MARKER);
			cOutStm.write(ByteOrder.getBytes(nBody, false));
			cOutStm.write(ByteOrder.getBytes(m_nCommand, false));
			cOutStm.write(ByteOrder.getBytes(m_nRPCID, false));
			cOutStm.write(ByteOrder.getBytes(m_nResult, false));
			cOutStm.write(ByteOrder.getBytes(m_nSendFlags, false));
			cOutStm.write(ByteOrder.getBytes(m_cItems.size(), false));
			// Counting starts with the fixed header, and each storeName adds the bytes of one
			// header string.
			nSize = HEADER_SIZE;
			nSize += BPowerPacketItemBase.storeName(m_sObjName, cOutStm);
			nSize += BPowerPacketItemBase.storeName(m_sFuncName, cOutStm);
			nSize += BPowerPacketItemBase.storeName(m_sErrMsg, cOutStm);
		}
		for (BPowerPacketItemBase cItem : m_cItems)
		{
			// Each item is written as its name item followed by its value item, the pairing that
			// readItem(cInfo, true) expects.
			nSize += cItem.storeName(cOutStm);
			nSize += cItem.saveToStream(cOutStm, false);
		}
		return nSize;
	}

	/**
	 * 
	 * Reads a packet written by saveToStream(out, false); reads exactly the bytes of
	 * the packet. On error the packet is left unchanged.
	 * @throws IOException if the data is not a packet or is cut short
	 */
	public void loadFromStream(InputStream cInStm) throws IOException
	{
		DataInputStream cStm = new DataInputStream(cInStm);
		byte[] baHead = new byte[HEADER_SIZE];
		// readFully throws EOFException if fewer than 28 bytes arrive.
		cStm.readFully(baHead);
		for (int i = 0; i < MARKER.length; ++i)
		{
			if (baHead[i] != MARKER[i])
				throw new IOException("not a packet");
		}
		int nBody = headInt(baHead, 4);
		int nCount = headInt(baHead, 24);
		// Both values are signed on the wire, so a negative size or count is rejected.
		if (nBody < 0 || nCount < 0)
			throw new IOException("bad packet header");

		// The whole body is read first, so parsing works on an in-memory copy and the input stream
		// is left just after this packet. LeftSize starts at nBody, and every readItem lowers it.
		BPowerPacketItemInfo cInfo = new BPowerPacketItemInfo(new DataInputStream(
				new ByteArrayInputStream(readBytes(cStm, nBody))), nBody);
		String sObj = readHeaderStr(cInfo);
		String sFunc = readHeaderStr(cInfo);
		String sErr = readHeaderStr(cInfo);
		ArrayList<BPowerPacketItemBase> cItems = new ArrayList<BPowerPacketItemBase>();
		for (int i = 0; i < nCount; ++i)
		{
			BPowerPacketItemBase cItem = readItem(cInfo, true);
			// readItem returns null for a NULL value, and a NULL value is rejected as a named
			// item.
			if (cItem == null)
				throw new IOException("empty item " + cInfo.DataName);
			cItems.add(cItem);
		}
		// Leftover bytes mean the body size disagrees with the items it holds, so the packet is
		// rejected.
		if (cInfo.LeftSize != 0)
			throw new IOException("bad packet size");

		// Fields are assigned only after every check has passed, so the packet stays unchanged
		// when any earlier step throws.
		m_nCommand = headInt(baHead, 8);
		m_nRPCID = headInt(baHead, 12);
		m_nResult = headInt(baHead, 16);
		m_nSendFlags = headInt(baHead, 20);
		m_sObjName = sObj;
		m_sFuncName = sFunc;
		m_sErrMsg = sErr;
		m_cItems = cItems;
		m_nItemsSize = -1;
	}

	public void saveToFile(String sFileName) throws IOException
	{
		OutputStream cOut = new FileOutputStream(sFileName);
		try
		{
			// The packet is serialised into a buffer presized to its exact output size and then
			// written to the file in one call.
			ByteArrayOutputStream cBuf = new ByteArrayOutputStream(getOutputSize(true, false));
			saveToStream(cBuf, false);
			cBuf.writeTo(cOut);
		}
		finally
		{
			cOut.close();
		}
	}

	public void loadFromFile(String sFileName) throws IOException
	{
		InputStream cIn = new FileInputStream(sFileName);
		try
		{
			loadFromStream(cIn);
		}
		finally
		{
			cIn.close();
		}
	}

	/**
	 * 
	 * CRC32 of the serialised form (saveToStream(out, false))
	 */
	public long calcCRC32()
	{
		// The stream discards every byte, so CheckedOutputStream only feeds the CRC32 and no copy
		// of the packet is kept.
		CheckedOutputStream cOut = new CheckedOutputStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
			}
		}, new CRC32());
		try
		{
			saveToStream(cOut, false);
		}
		catch (IOException e)
		{
			// On an IOException the checksum covers only the bytes written before it.
			logException(e);
		}
		return cOut.getChecksum().getValue();
	}

	// ////////////////////////////////////////////////////////////////////
	// item parser (also used by PacketDatasetExport)

	/**
	 * 
	 * Item type code of a NULL value (Delphi varNull); it has no value bytes and no
	 * item class
	 */
	public static final int TYPE_NULL = 1;

	/**
	 * 
	 * Creates an empty item of the class that stores item type nType, or
	 * <code>null</code> for an unknown type
	 */
	public static BPowerPacketItemBase createItem(int nType)
	{
		// Each type code maps to one item class. Codes not listed give null, which readItem turns
		// into an error.
		switch (nType)
		{
			case 2:
				return new BPowerPacketItemShort(null);
			case 3:
				return new BPowerPacketItemInt(null);
			case 4:
				return new BPowerPacketItemFloat(null);
			case 5:
				return new BPowerPacketItemDouble(null);
			case 7:
				return new BPowerPacketItemDate(null);
			case 11:
				return new BPowerPacketItemBool(null);
			case 16:
				return new BPowerPacketItemByte(null);
			case 19:
				return new BPowerPacketItemDWORD(null);
			case 20:
				return new BPowerPacketItemLong(null);
			case 256:
				return new BPowerPacketItemString();
			case 819:
				return new BPowerPacketItemBinary(null);
			default:
				return null;
		}
	}

	/**
	 * 
	 * Reads one item at the current position of cInfo.Stream, first its name item if
	 * bNamed; fills DataName, DataType, DataSize, Item and lowers LeftSize.
	 * @return the item, or <code>null</code> for a NULL value (TYPE_NULL)
	 * @throws IOException on an unknown type, a bad size or data cut short
	 */
	static BPowerPacketItemBase readItem(BPowerPacketItemInfo cInfo, boolean bNamed)
			throws IOException
	{
		String sName = null;
		if (bNamed)
		{
			// The name is itself an unnamed item read by the recursive call. It must be a string
			// item of type 0x100, or the stream is rejected.
			BPowerPacketItemBase cName = readItem(cInfo, false);
			if (cInfo.DataType != 0x100)
				throw new IOException("item name expected");
			sName = ((BPowerPacketItemStringBase) cName).getValue();
		}
		cInfo.DataName = sName;
		cInfo.Item = null;

		// type, size length, size
		if (cInfo.LeftSize < 3)
			throw new EOFException();
		// Three bytes must remain for the two-byte type and the one-byte size length before these
		// reads.
		byte[] baBuf = new byte[2];
		cInfo.Stream.readFully(baBuf);
		// Masking with 0xffff keeps the type unsigned, so codes above 32767 stay positive.
		cInfo.DataType = ByteOrder.getShort(baBuf, true) & 0xffff;
		int nSizeLen = cInfo.Stream.readUnsignedByte();
		// Only 0, 1, 2 and 4 size bytes are accepted.
		if (nSizeLen != 0 && nSizeLen != 1 && nSizeLen != 2 && nSizeLen != 4)
			throw new IOException("bad item size length");
		cInfo.LeftSize -= 3;
		if (cInfo.LeftSize < nSizeLen)
			throw new EOFException();
		baBuf = new byte[nSizeLen];
		cInfo.Stream.readFully(baBuf);
		cInfo.LeftSize -= nSizeLen;
		long nSize = ByteOrder.getValue(baBuf, nSizeLen, true);
		// Every size is checked against the bytes left before it is used. For example, with 10
		// bytes left and a size length of 2, three plus two bytes are consumed and the size may be
		// at most 5.
		if (nSize > cInfo.LeftSize)
			throw new EOFException();
		cInfo.DataSize = (int) nSize;

		// A NULL value has no bytes and no item class, so null is returned with Item left null.
		if (cInfo.DataType == TYPE_NULL && cInfo.DataSize == 0)
			return null;
		BPowerPacketItemBase cItem = createItem(cInfo.DataType);
		if (cItem == null)
			throw new IOException("unknown item type " + cInfo.DataType);
		int nFixed = cItem.getSize(false);
		// A getSize(false) of 0 skips this check; any other value must equal the size read from
		// the stream.
		if (nFixed != 0 && nFixed != cInfo.DataSize)
			throw new IOException("bad item size");
		if (!cItem.loadFromStream(cInfo.Stream, cInfo.DataSize))
			throw new EOFException();
		cInfo.LeftSize -= cInfo.DataSize;
		cItem.setName(sName);
		cInfo.Item = cItem;
		return cItem;
	}

	/**
	 * 
	 * Reads nSize bytes; grows only with the data actually present
	 */
	static byte[] readBytes(InputStream cInStm, int nSize) throws IOException
	{
		// Capacity and chunk are capped at 8192. A header claiming a huge size therefore allocates
		// memory only as bytes actually arrive, and fails with EOFException when the stream ends
		// early.
		ByteArrayOutputStream cOut = new ByteArrayOutputStream(Math.min(nSize, 8192));
		byte[] baChunk = new byte[Math.min(nSize, 8192)];
		int nLeft = nSize;
		while (nLeft > 0)
		{
			int nRead = cInStm.read(baChunk, 0, Math.min(nLeft, baChunk.length));
			if (nRead < 0)
				throw new EOFException();
			cOut.write(baChunk, 0, nRead);
			nLeft -= nRead;
		}
		return cOut.toByteArray();
	}

	private static String readHeaderStr(BPowerPacketItemInfo cInfo) throws IOException
	{
		BPowerPacketItemBase cItem = readItem(cInfo, false);
		if (!(cItem instanceof BPowerPacketItemStringBase))
			throw new IOException("bad packet header");
		String s = ((BPowerPacketItemStringBase) cItem).getValue();
		// An empty header string is read back as null, the same mapping the class comment gives
		// for writing.
		return (s.length() == 0) ? null : s;
	}

	private static int headInt(byte[] baHead, int nOfs)
	{
		byte[] baBuf = new byte[4];
		System.arraycopy(baHead, nOfs, baBuf, 0, 4);
		// Callers pass the offsets of the header table: 4 for body size, 8 for command, 12 for RPC
		// id, 16 for result, 20 for flags and 24 for count.
		return ByteOrder.getInt(baBuf, true);
	}
}
