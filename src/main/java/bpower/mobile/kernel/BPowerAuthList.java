package bpower.mobile.kernel;

import java.util.ArrayList;

/**
 * Mobile Authentication manage List
 *
 */
public final class BPowerAuthList extends ArrayList<BPowerAuthItem>
{

	private static final long serialVersionUID = -9198745716429172313L;

	//Method
	public int canExecNow(String sNum)
	{
		// Always returns 1, whatever sNum is.
		int nRet = 1;
		return nRet;
	}//end method canExecNow

	/**
	 * Find a Item By Number
	 * @param sNum -- Item Number
	 * @return
	 */
	public BPowerAuthItem findItemByNum(String sNum)
	{
		BPowerAuthItem cItem;
		int nSize = this.size();
		
		for(int i=0; i < nSize; i++)
		{
			cItem = this.get(i);
			// Matches ignoring case and returns the first match for duplicates. A null sNum never
			// matches, so the result is null.
			if(cItem.getItemNum().equalsIgnoreCase(sNum))
			{
				return cItem;
			}//end if	
		}//end for
		return null;
	}//end method findItemByNum
	
	/**
	 * Find a Item By Name
	 * @param sName -- Item Name
	 * @return
	 */
	public BPowerAuthItem findItemByName(String sName)
	{
		BPowerAuthItem cItem;
		
		for(int i=0; i < this.size(); i++)
		{
			cItem = this.get(i);
			 System.out.println("the name is " + cItem.getItemName());
			// Matches ignoring case and returns the first hit, printing each name it scans.
			if (cItem.getItemName().equalsIgnoreCase(sName))
			{
				return cItem;
			}// end if
		}// end for
		return null;
	}// end method findItemByName
	
}//end of Class BPowerAuthList
