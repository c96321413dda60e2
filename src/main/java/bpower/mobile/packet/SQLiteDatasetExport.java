/*
 * onMeta builds the table, onRow inserts one row per call, and afterWalk closes the insert batch.
 * m_bInserting pairs one beforeInsert with exactly one afterInsert. CREATE and INSERT both filter
 * fields through isStored, so their column lists match.
 */
package bpower.mobile.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 
 * Dataset export into an SQL table: each walk drops and creates table m_sTblName
 * from the field definitions (fields without a name are left out), then inserts the
 * rows between beforeInsert and afterInsert. The subclass executes the SQL.
 *
 */
public abstract class SQLiteDatasetExport extends PacketDatasetExport
{
	protected String m_sConnStr;
	protected String m_sTblName;
	/**
	 * True from a successful CREATE TABLE until afterWalk, so afterInsert is never called when the
	 * table could not be made.
	 */
	private boolean m_bInserting;

	public SQLiteDatasetExport(String sConnStr, String sTblName, BPowerPacket cPkt)
	{
		super(cPkt);
		m_sConnStr = sConnStr;
		m_sTblName = sTblName;
	}

	/**
	 * 
	 * Executes SQL; returns 0 on success
	 */
	public abstract int execSQL(String sSQL);

	/**
	 * 
	 * Executes SQL with bound arguments; returns 0 on success
	 */
	public abstract int execSQL(String sSQL, Object[] args);

	/**
	 * 
	 * If <code>true</code> rows are inserted with bound arguments (BLOB values
	 * included); otherwise as SQL text without BLOB values
	 */
	protected boolean insertRowWithBLOB()
	{
		return false;
	}

	public void beforeInsert(boolean bBatch)
	{
	}

	public void afterInsert(boolean bBatch, boolean bSucc)
	{
	}

	@Override
	protected PacketDBFieldDefine newFieldDefine(int nFldNum, String sFldName, String sFldLabel,
			int nFldType)
	{
		return new SQLiteDBFieldDefine(nFldNum, sFldName, sFldLabel, nFldType);
	}

	private static String quoteName(String sName)
	{
		// Double quotes inside a name are doubled, e.g. a"b becomes "a""b", so any field or table
		// name can serve as a quoted SQL identifier.
		return "\"" + sName.replace("\"", "\"\"") + "\"";
	}

	private static boolean hasName(PacketDBFieldDefine cDef)
	{
		return cDef.getFldName() != null && cDef.getFldName().length() > 0;
	}

	/** A named field is stored once: a later field of the same name (select a.x, b.x) is skipped. */
	private boolean isStored(PacketDBFieldDefine cDef)
	{
		// Scans the definitions in order. Reaching cDef itself first means no earlier field has
		// the same name, ignoring case. For example, with fields X and x the first is stored and
		// the second is skipped, because SQLite column names are case-insensitive.
		if (!hasName(cDef))
			return false;
		for (PacketDBFieldDefine cPrev : m_cDefList)
		{
			if (cPrev == cDef)
				return true;
			if (hasName(cPrev) && cPrev.getFldName().equalsIgnoreCase(cDef.getFldName()))
				return false;
		}
		return true;
	}

	@Override
	protected boolean onMeta()
	{
		StringBuilder sCols = new StringBuilder();
		for (PacketDBFieldDefine cDef : m_cDefList)
		{
			if (!isStored(cDef))
				continue;
			if (sCols.length() > 0)
				sCols.append(",");
			sCols.append(quoteName(cDef.getFldName())).append(' ').append(
					((SQLiteDBFieldDefine) cDef).getSQLType());
		}
		String sTbl = quoteName(m_sTblName);
		// A non-zero result from either statement stops the walk with -2 before beforeInsert runs,
		// so afterInsert is skipped too.
		if (execSQL("DROP TABLE IF EXISTS " + sTbl) != 0
				|| execSQL("CREATE TABLE " + sTbl + " (" + sCols + ")") != 0)
			return false;
		beforeInsert(true);
		m_bInserting = true;
		return true;
	}

	@Override
	protected boolean onRow()
	{
		boolean bArgs = insertRowWithBLOB();
		StringBuilder sCols = new StringBuilder();
		StringBuilder sVals = new StringBuilder();
		// Sized for every value, then trimmed to nArgs, because skipped fields take no argument
		// slot.
		Object[] args = new Object[m_cValList.size()];
		int nArgs = 0;
		for (PacketDBFieldValue cVal : m_cValList)
		{
			if (!isStored(cVal.getFldDefine()))
				continue;
			// nArgs counts stored values only, so commas appear just between columns that are
			// written.
			if (nArgs > 0)
			{
				sCols.append(",");
				sVals.append(",");
			}
			sCols.append(quoteName(cVal.getFldDefine().getFldName()));
			Object oVal = sqlValue(cVal.getItem());
			// In text mode, strings are quoted with single quotes doubled (O'Hara becomes
			// 'O''Hara'). Integer comes only from booleans as 1 or 0. byte[] and null both become
			// NULL, so binary data is lost unless insertRowWithBLOB returns true.
			if (bArgs)
				sVals.append('?');
			else if (oVal instanceof String)
				sVals.append('\'').append(((String) oVal).replace("'", "''")).append('\'');
			else if (oVal instanceof Integer)
				sVals.append(oVal);
			else
				sVals.append("NULL");
			args[nArgs++] = oVal;
		}
		String sSQL = "INSERT INTO " + quoteName(m_sTblName) + " (" + sCols + ") VALUES (" + sVals
				+ ")";
		if (!bArgs)
			return execSQL(sSQL) == 0;
		Object[] yArgs = new Object[nArgs];
		System.arraycopy(args, 0, yArgs, 0, nArgs);
		return execSQL(sSQL, yArgs) == 0;
	}

	/**
	 * 
	 * Value to store: null, byte[] for binary, 1/0 for boolean, otherwise the text
	 * of the item (the column type converts numbers)
	 */
	private static Object sqlValue(BPowerPacketItemBase cItem)
	{
		if (cItem == null)
			return null;
		if (cItem instanceof BPowerPacketItemBool)
			return ((BPowerPacketItemBool) cItem).getValue() ? 1 : 0;
		if (cItem instanceof BPowerPacketItemBinary)
		{
			// The item's size is only the initial capacity. A read failure returns null, so the
			// column gets NULL.
			ByteArrayOutputStream cBuf = new ByteArrayOutputStream(cItem.getSize(false));
			try
			{
				((BPowerPacketItemBinary) cItem).getValue(cBuf);
			}
			catch (IOException e)
			{
				return null;
			}
			return cBuf.toByteArray();
		}
		return cItem.asString();
	}

	@Override
	protected void afterWalk(boolean bSucc)
	{
		// The flag is cleared before the call, so afterInsert runs at most once per walk.
		if (m_bInserting)
		{
			m_bInserting = false;
			afterInsert(true, bSucc);
		}
	}
}
