/*
 * Adds the SQLite column type derived from the field's type code. SQLiteDatasetExport creates
 * these through newFieldDefine and uses getSQLType when it builds CREATE TABLE.
 */
package bpower.mobile.packet;

/**
 * 
 * Field definition of a dataset stored in an SQLite table
 *
 */
public class SQLiteDBFieldDefine extends PacketDBFieldDefine
{
	public SQLiteDBFieldDefine(int nFldNum, String sFldName, String sFldLabel, int nFldType)
	{
		super(nFldNum, sFldName, sFldLabel, nFldType);
	}

	/**
	 * 
	 * Column type of the field in SQLite; dates are stored as text in
	 * BPowerSystemParameters.DisplayDateTimeFormat
	 */
	public String getSQLType()
	{
		// For example, 3 integer, 20 int64 and 11 boolean map to INTEGER, 5 double maps to REAL
		// and 819 binary maps to BLOB. Any code not listed, including 7 date and 256 string,
		// becomes TEXT.
		switch (getFldType())
		{
			case 2:
			case 3:
			case 11:
			case 16:
			case 19:
			case 20:
				return "INTEGER";
			case 4:
			case 5:
				return "REAL";
			case 819:
				return "BLOB";
			default:
				return "TEXT";
		}
	}
}
