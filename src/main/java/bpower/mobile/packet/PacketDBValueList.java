/*
 * Row of field values that PacketDatasetExport refills for every row, with lookup by field name or
 * label.
 */
package bpower.mobile.packet;

import java.util.ArrayList;

/**
 * 
 * Field values of the current row of a dataset, in field order
 *
 */
public class PacketDBValueList extends ArrayList<PacketDBFieldValue>
{
	private static final long serialVersionUID = 4023671548394265106L;

	/**
	 * 
	 * Returns the value of the field with this name or label (case ignored), or
	 * <code>null</code>
	 */
	public PacketDBFieldValue findFieldByName(String sFldName)
	{
		if (sFldName != null)
		{
			// Linear scan in field order where the first field whose name or label matches wins.
			// With two fields of the same name, the earlier one is always returned.
			for (int i = 0, nSize = size(); i < nSize; ++i)
			{
				PacketDBFieldDefine cDef = get(i).getFldDefine();
				if (sFldName.equalsIgnoreCase(cDef.getFldName())
						|| sFldName.equalsIgnoreCase(cDef.getFldLabel()))
					return get(i);
			}
		}
		return null;
	}
}
