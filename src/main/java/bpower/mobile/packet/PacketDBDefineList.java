/*
 * List of field definitions with linear lookups by field number or by name; each lookup returns
 * the first match or null.
 */
package bpower.mobile.packet;

import java.util.ArrayList;

public class PacketDBDefineList extends ArrayList<PacketDBFieldDefine>
{
	private static final long serialVersionUID = 1086144260926979287L;

	public PacketDBFieldDefine findDefByNum(int nFldNum)
	{
		PacketDBFieldDefine cDef;
		int nSize = size();
		for (int i = 0; i < nSize; ++i)
		{
			cDef = get(i);
			if (cDef.getFldNum() == nFldNum)
				return cDef;
		}
		return null;
	}
	public PacketDBFieldDefine findDefByName(String cFldName)
	{
		if (cFldName!=null)
		{
			int nSize = size();
			for (int i = 0; i < nSize; ++i)
			{
				PacketDBFieldDefine cDef = get(i);
				// Case-insensitive match against either the field name or its label, so an earlier
				// field's label can win over a later field's name.
				if (cFldName.equalsIgnoreCase(cDef.getFldName()) || cFldName.equalsIgnoreCase(cDef.getFldLabel()))
					return cDef;
			}
		}
		return null;
	}
}
