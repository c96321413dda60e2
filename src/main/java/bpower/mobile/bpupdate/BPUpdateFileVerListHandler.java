/*
 * SAX handler that rebuilds a list of BPUpdateFileVer items from XML in the format written by
 * BPUpdateFileVer.writeToXML. startElement arms parsing at the list tag, opens a new item at each
 * item tag and records which field element is current. characters appends text to that field of
 * the open item, and endElement clears the current field and, at an item's end, moves the item
 * into the list. After parsing, hasVerList tells whether any item was completed and
 * getUpdateFileVerList returns the collected items.
 */
package bpower.mobile.bpupdate;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BPUpdateFileVerListHandler extends DefaultHandler
{
	private ArrayList<BPUpdateFileVer> m_BPUpdateFileVerList;
	private BPUpdateFileVer m_UpdateFileVer;
	/**
	 * Set at the list tag and never cleared, so tags before it are ignored but tags after its end
	 * tag are still parsed.
	 */
	private boolean m_bStartList;
	private boolean m_bDoneList;
	/**
	 * Local name of the field element being read. It is empty between elements, so stray
	 * whitespace is not stored.
	 */
	private String m_sParseElement;

	public BPUpdateFileVerListHandler()
	{
		this.m_BPUpdateFileVerList=new ArrayList<BPUpdateFileVer>();
		this.m_UpdateFileVer=null;
		this.m_bStartList=false;
		this.m_bDoneList=false;
		this.m_sParseElement="";
	}

	/**
	 * True once at least one item element has ended, not when the list tag closes; an empty list
	 * leaves it false.
	 */
	public boolean hasVerList()
	{
		return this.m_bDoneList;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<BPUpdateFileVer> getUpdateFileVerList()
	{
		return this.m_BPUpdateFileVerList;
	}

	/**
	 * Resets the flags but not the list, so parsing a second document with the same handler
	 * appends to the items already collected.
	 */
	public void startDocument() throws SAXException
	{
		super.startDocument();
		this.m_bStartList=false;
		this.m_bDoneList=false;
	}
	
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void endElement(String uri,String localName,String name) throws SAXException
	{
		// Matches on localName, as startElement does, not on the qualified name.
		if(localName.equals(BPUpdateFileVer.S_VER_ITEM_TAG))
		{
			this.m_BPUpdateFileVerList.add(this.m_UpdateFileVer);
			this.m_UpdateFileVer=null;
			this.m_bDoneList=true;
		}
		// Runs for every end tag, so whitespace between a closed field and the next start tag is
		// not appended.
		this.m_sParseElement="";
	}

	@Override
	public void startElement(String uri,String localName,String name,Attributes attributes) throws SAXException
	{
		if(localName.equals(BPUpdateFileVer.S_VER_LIST_TAG))
		{
			this.m_bStartList=true;
		}
		else if(this.m_bStartList)
		{
			if(localName.equals(BPUpdateFileVer.S_VER_ITEM_TAG))
			{
				this.m_UpdateFileVer=new BPUpdateFileVer();
			}
			else
			{
				this.m_sParseElement=localName;
			}
		}
	}
	
	/**
	 * SAX may split one text node across several calls, so each chunk is appended to the field's
	 * current value; chunks "up" and "date.apk" build "update.apk". Text outside an open item, or
	 * for an element name not in the chain below, is dropped.
	 */
	public void characters(char[] ch,int start,int length)
	{
		String strText;
		if(this.m_UpdateFileVer!=null&&this.m_sParseElement.length()!=0)
		{
			strText=new String(ch,start,length);
			if(this.m_sParseElement.equals(BPUpdateFileVer.S_FILENAME_TAG))
			{
				this.m_UpdateFileVer.setFileName(this.m_UpdateFileVer.getFileName()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_VERSION_TAG))
			{
				this.m_UpdateFileVer.setVersion(this.m_UpdateFileVer.getVersion()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_VERSION_CODE_TAG))
			{
				this.m_UpdateFileVer.setVersionCode(this.m_UpdateFileVer.getVersionCode()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_SIZE_TAG))
			{
				this.m_UpdateFileVer.setSize(this.m_UpdateFileVer.getSize()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_TIME_TAG))
			{
				this.m_UpdateFileVer.setTime(this.m_UpdateFileVer.getTime()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_FLAGS_TAG))
			{
				this.m_UpdateFileVer.setFlags(this.m_UpdateFileVer.getFlags()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_CRC_TAG))
			{
				this.m_UpdateFileVer.setCRC(this.m_UpdateFileVer.getCRC()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_DOWNLOAD_PATH_TAG))
			{
				this.m_UpdateFileVer.setDownloadPath(this.m_UpdateFileVer.getDownloadPath()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_PACKAGE_NAME_TAG))
			{
				this.m_UpdateFileVer.setPackageName(this.m_UpdateFileVer.getPackageName()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_ICON_NAME_TAG))
			{
				this.m_UpdateFileVer.setIconName(this.m_UpdateFileVer.getIconName()+strText);
			}
			else if(this.m_sParseElement.equals(BPUpdateFileVer.S_TITLE_TAG))
			{
				this.m_UpdateFileVer.setTitle(this.m_UpdateFileVer.getTitle()+strText);
			}
		}
	}
}
