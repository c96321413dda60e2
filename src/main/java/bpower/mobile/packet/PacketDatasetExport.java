/*
 * Parses a whole dataset stream and drives a subclass through hooks. walkStream resets state and
 * asks beforeWalk, then reads the definitions into m_cDefList and calls onMeta. Next it refills
 * m_cValList and calls onRow once per row, and afterWalk always ends the walk. Any format error
 * surfaces as an IOException and a result of -1, while a hook returning false gives -2. Subclasses
 * choose the definition class through newFieldDefine.
 */
package bpower.mobile.packet;

import bpower.mobile.common.BPowerObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Base of the dataset visitors: reads a dataset stream (the content of a binary
 * item such as cStream1, see BPowerPacketItemBinary.getAsDataset) and hands the
 * field definitions and each row to the subclass.
 * <p>
 * Dataset stream: a sequence of value items in the BPowerPacketItemBase encoding
 * (int16 type, size length, size, value; no name items):
 * <pre>
 * Int                      field count N
 * N times: Int             field number (1-based)
 *          String          field name
 *          String          field label
 *          Int             field type (item type code of its values: 3 integer,
 *                          20 int64, 5 double, 7 date, 11 boolean, 256 string, 819 binary)
 * Int                      row count R
 * R times N value items    one per field, in field order; a NULL value is an item of
 *                          type 1 (BPowerPacket.TYPE_NULL) with no value bytes
 * </pre>
 * Nothing follows the last row. Strings are in BPowerSystemParameters.CommStrCharset.
 *
 */
public abstract class PacketDatasetExport extends BPowerObject
{
	/**
	 * One definition per field in stream order. Row values use the same index, so
	 * m_cValList.get(i) belongs to m_cDefList.get(i).
	 */
	protected PacketDBDefineList m_cDefList = new PacketDBDefineList();
	protected PacketDBValueList m_cValList = new PacketDBValueList();
	protected BPowerPacket m_cPacket;
	/**
	 * Counts only rows that onRow accepted; a row on which onRow returned false is not counted.
	 */
	protected int m_nRowCount;

	public PacketDatasetExport(BPowerPacket cPkt)
	{
		m_cPacket = cPkt;
	}

	public BPowerPacket getPacket()
	{
		return m_cPacket;
	}

	/**
	 * 
	 * Returns number of rows read by the last walk
	 */
	public int getRowCount()
	{
		return m_nRowCount;
	}

	public PacketDBDefineList getDefList()
	{
		return m_cDefList;
	}

	/**
	 * 
	 * Returns values of the current row
	 */
	public PacketDBValueList getValList()
	{
		return m_cValList;
	}

	/**
	 * 
	 * Reads a dataset stream to its end
	 * @param bClear if <code>true</code> field definitions and the last row are
	 *          released after the walk (only the row count stays)
	 * @return number of rows; -1 if the stream is not a valid dataset, -2 if the
	 *         subclass stopped the walk
	 */
	public int walkStream(InputStream cInStm, boolean bClear)
	{
		// State is reset first so that a reused exporter never mixes definitions or rows from an
		// earlier walk.
		m_nRowCount = 0;
		m_cDefList.clear();
		m_cValList.clear();
		// Starts at -2 so that a false from beforeWalk is reported as a stopped walk without
		// touching the stream.
		int nResult = -2;
		if (beforeWalk())
		{
			try
			{
				nResult = readStream(cInStm);
			}
			catch (IOException e)
			{
				log("bad dataset stream: " + e, -1);
				nResult = -1;
			}
		}
		// afterWalk runs on every path, even when beforeWalk refused. bSucc is true only when a
		// row count came back, e.g. 3 for a stream of 3 accepted rows.
		afterWalk(nResult >= 0);
		if (bClear)
		{
			m_cDefList.clear();
			m_cValList.clear();
		}
		return nResult;
	}

	private int readStream(InputStream cInStm) throws IOException
	{
		// The stream is copied whole into memory, so BPowerPacketItemInfo is given its exact
		// length through cBuf.size().
		ByteArrayOutputStream cBuf = new ByteArrayOutputStream();
		byte[] baChunk = new byte[8192];
		int n;
		while ((n = cInStm.read(baChunk)) > 0)
			cBuf.write(baChunk, 0, n);
		BPowerPacketItemInfo cInfo = new BPowerPacketItemInfo(new DataInputStream(
				new ByteArrayInputStream(cBuf.toByteArray())), cBuf.size());

		int nFields = readInt(cInfo);
		for (int i = 0; i < nFields; ++i)
		{
			int nNum = readInt(cInfo);
			String sName = readStr(cInfo);
			String sLabel = readStr(cInfo);
			// The type is read inside the call, after name and label, which keeps the stream order
			// of number, name, label, type.
			m_cDefList.add(newFieldDefine(nNum, sName, sLabel, readInt(cInfo)));
		}
		// Stopping here returns -2 before the row count is read.
		if (!onMeta())
			return -2;

		int nRows = readInt(cInfo);
		for (int r = 0; r < nRows; ++r)
		{
			// Each row replaces the previous contents, so after the walk m_cValList holds the last
			// row unless bClear is set.
			m_cValList.clear();
			for (int i = 0; i < nFields; ++i)
				m_cValList.add(new PacketDBFieldValue(m_cDefList.get(i), BPowerPacket.readItem(
						cInfo, false)));
			if (!onRow())
				return -2;
			m_nRowCount++;
		}
		// Trailing bytes fail the walk. The IOException is caught in walkStream and the result
		// becomes -1, even though every row was already passed to onRow.
		if (cInfo.LeftSize != 0)
			throw new IOException("data after the last row");
		return m_nRowCount;
	}

	private static int readInt(BPowerPacketItemInfo cInfo) throws IOException
	{
		BPowerPacketItemBase cItem = BPowerPacket.readItem(cInfo, false);
		// Counts must be integer items, and a negative value is rejected, so a corrupt count is
		// reported instead of quietly giving zero fields or rows.
		if (!(cItem instanceof BPowerPacketItemIntBase))
			throw new IOException("integer expected");
		int n = ((BPowerPacketItemIntBase) cItem).getIntValue();
		if (n < 0)
			throw new IOException("negative count");
		return n;
	}

	private static String readStr(BPowerPacketItemInfo cInfo) throws IOException
	{
		BPowerPacketItemBase cItem = BPowerPacket.readItem(cInfo, false);
		if (!(cItem instanceof BPowerPacketItemStringBase))
			throw new IOException("string expected");
		return ((BPowerPacketItemStringBase) cItem).getValue();
	}

	/**
	 * 
	 * Creates the definition object of a field
	 */
	protected PacketDBFieldDefine newFieldDefine(int nFldNum, String sFldName, String sFldLabel,
			int nFldType)
	{
		// SQLiteDatasetExport overrides this to create SQLiteDBFieldDefine, and its onMeta casts
		// each definition to that class.
		return new PacketDBFieldDefine(nFldNum, sFldName, sFldLabel, nFldType);
	}

	/**
	 * 
	 * Called before the stream is read; <code>false</code> stops the walk
	 */
	protected boolean beforeWalk()
	{
		return true;
	}

	/**
	 * 
	 * Called when the field definitions are read; <code>false</code> stops the walk
	 */
	protected boolean onMeta()
	{
		return true;
	}

	/**
	 * 
	 * Called for each row; <code>false</code> stops the walk
	 */
	protected boolean onRow()
	{
		return true;
	}

	/**
	 * 
	 * Called at the end of every walk
	 */
	protected void afterWalk(boolean bSucc)
	{
	}
}
