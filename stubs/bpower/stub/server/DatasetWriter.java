/*
 * Part of the stand-in server (replaces the app's real server): writes the dataset
 * stream that bpower.mobile.packet.PacketDatasetExport reads (format in its class
 * comment) from an SQL result, with the app's own packet item classes.
 */
package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBase;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.packet.BPowerPacketItemBool;
import bpower.mobile.packet.BPowerPacketItemDate;
import bpower.mobile.packet.BPowerPacketItemDouble;
import bpower.mobile.packet.BPowerPacketItemInt;
import bpower.mobile.packet.BPowerPacketItemLong;
import bpower.mobile.packet.BPowerPacketItemString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class DatasetWriter
{
	/**
	 * Writes the rows of rs (at most nMaxRows; all if nMaxRows <= 0) as a dataset stream.
	 * @return number of rows written
	 */
	public static int write(ResultSet rs, int nMaxRows, OutputStream cOut)
			throws SQLException, IOException
	{
		ResultSetMetaData cMeta = rs.getMetaData();
		int nFields = cMeta.getColumnCount();
		int[] yTypes = new int[nFields];
		new BPowerPacketItemInt(null, nFields).saveToStream(cOut, false);
		for (int i = 0; i < nFields; ++i)
		{
			String sName = cMeta.getColumnLabel(i + 1);
			yTypes[i] = itemType(cMeta, i + 1);
			new BPowerPacketItemInt(null, i + 1).saveToStream(cOut, false);
			new BPowerPacketItemString(null, sName).saveToStream(cOut, false);
			new BPowerPacketItemString(null, sName).saveToStream(cOut, false);
			new BPowerPacketItemInt(null, yTypes[i]).saveToStream(cOut, false);
		}

		// rows go to a buffer first: their count comes before them
		ByteArrayOutputStream cRows = new ByteArrayOutputStream();
		int nRows = 0;
		while ((nMaxRows <= 0 || nRows < nMaxRows) && rs.next())
		{
			for (int i = 0; i < nFields; ++i)
			{
				BPowerPacketItemBase cItem = cellItem(rs, i + 1, yTypes[i]);
				if (cItem == null)
					BPowerPacketItemBase.storeType((short) BPowerPacket.TYPE_NULL, 0, cRows);
				else
					cItem.saveToStream(cRows, false);
			}
			nRows++;
		}
		new BPowerPacketItemInt(null, nRows).saveToStream(cOut, false);
		cRows.writeTo(cOut);
		return nRows;
	}

	/**
	 * Returns the dataset stream of the rows of rs (at most nMaxRows; all if nMaxRows <= 0)
	 */
	public static byte[] write(ResultSet rs, int nMaxRows) throws SQLException, IOException
	{
		ByteArrayOutputStream cOut = new ByteArrayOutputStream();
		write(rs, nMaxRows, cOut);
		return cOut.toByteArray();
	}

	private static int itemType(ResultSetMetaData cMeta, int nCol) throws SQLException
	{
		switch (cMeta.getColumnType(nCol))
		{
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return 3;
			case Types.BIGINT:
				return 20;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return (cMeta.getScale(nCol) == 0) ? 20 : 5;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return 5;
			case Types.BIT:
			case Types.BOOLEAN:
				return 11;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return 7;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return 819;
			default:
				return 256;
		}
	}

	/** Item holding the value of column nCol, or null for NULL */
	private static BPowerPacketItemBase cellItem(ResultSet rs, int nCol, int nType)
			throws SQLException
	{
		BPowerPacketItemBase cItem;
		switch (nType)
		{
			case 3:
				cItem = new BPowerPacketItemInt(null, rs.getInt(nCol));
				break;
			case 20:
				cItem = new BPowerPacketItemLong(null, rs.getLong(nCol));
				break;
			case 5:
				cItem = new BPowerPacketItemDouble(null, rs.getDouble(nCol));
				break;
			case 11:
				cItem = new BPowerPacketItemBool(null, rs.getBoolean(nCol));
				break;
			case 7:
				Timestamp cTime = rs.getTimestamp(nCol);
				cItem = (cTime == null) ? null : new BPowerPacketItemDate(null, cTime.getTime());
				break;
			case 819:
				byte[] yData = rs.getBytes(nCol);
				cItem = (yData == null) ? null : new BPowerPacketItemBinary(null, yData);
				break;
			default:
				String s = rs.getString(nCol);
				cItem = (s == null) ? null : new BPowerPacketItemString(null, s);
				break;
		}
		return rs.wasNull() ? null : cItem;
	}
}
