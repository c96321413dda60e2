/*
 * Holds one entry of an update version list: file name, version, version code, size, time, flags,
 * CRC, download path, package name, icon name and title, all kept as strings, plus an int of local
 * state bits. The strings start empty and are filled through the setters; the list handler appends
 * parsed text through get/set pairs. writeToXML writes them back out as one item element in a
 * fixed order. The numeric getters parse the strings on demand and fall back to a default on bad
 * text. The local bits track install and shortcut state and are neither written by writeToXML nor
 * shown by toString.
 */
package bpower.mobile.bpupdate;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class BPUpdateFileVer
{
	/**
	 * Bits of m_nLocalFlags. The setters keep installed and installing mutually exclusive, while
	 * the shortcut bit is independent, so installed plus shortcut gives 8|16=24.
	 */
	private static final int FLAG_INSTALLED = 8;
	private static final int FLAG_INSTALLING = 4;
	private static final int FLAG_SHORTCUT_ADDED = 16;
	private String m_sFileName;
	private String m_sVersion;
	private String m_sVersionCode;
	private String m_sSize;
	private String m_sTime;
	private String m_sFlags;
	private String m_sDownloadPath;
	private String m_sCRC;
	private String m_sPackageName;
	private String m_sIconName;
	private String m_sTitle;
	/**
	 * Local state bits built from the FLAG_ constants. They change only through the set...()
	 * methods and are copied by clone, but they are not part of the XML item.
	 */
	private int m_nLocalFlags;
	/**
	 * Element names shared with BPUpdateFileVerListHandler, which matches incoming local names
	 * against them, so changing one changes both the written and the parsed format.
	 */
	public static final String S_VER_LIST_TAG="版本清单";
	public static final String S_VER_ITEM_TAG="文件";
	public static final String S_FILENAME_TAG="文件名";
	public static final String S_VERSION_TAG="版本";
	public static final String S_VERSION_CODE_TAG="版本代码";
	public static final String S_SIZE_TAG="大小";
	public static final String S_TIME_TAG="时间";
	public static final String S_FLAGS_TAG="标记";
	public static final String S_CRC_TAG="校验码";
	public static final String S_DOWNLOAD_PATH_TAG="下载位置";
	public static final String S_PACKAGE_NAME_TAG="包名";
	public static final String S_ICON_NAME_TAG="图标";
	public static final String S_TITLE_TAG="标题";
	private static final int XML_TAGS_SIZE;

	// Characters taken by the opening and closing tags of one item
	static
	{
		// Each of the twelve tag names appears twice, and each element adds the five characters of
		// the angle brackets and slash. For a two-character tag, one element's tags cost 2*2+5=9
		// characters.
		XML_TAGS_SIZE=(S_VER_ITEM_TAG.length()+
						S_FILENAME_TAG.length()+
						S_VERSION_TAG.length()+
						S_VERSION_CODE_TAG.length()+
						S_SIZE_TAG.length()+
						S_TIME_TAG.length()+
						S_CRC_TAG.length()+
						S_FLAGS_TAG.length()+
						S_DOWNLOAD_PATH_TAG.length()+
						S_PACKAGE_NAME_TAG.length()+
						S_ICON_NAME_TAG.length()+
						S_TITLE_TAG.length())*2+("<></>".length()*12);
	}

	/**
	 * Every string starts empty rather than null, so the length-based methods and hasShortcut work
	 * on a fresh item, and the parser can append text to a field's current value.
	 */
	public BPUpdateFileVer()
	{
		this.m_sFileName="";
		this.m_sVersion="";
		this.m_sVersionCode="";
		this.m_sSize="";
		this.m_sTime="";
		this.m_sFlags="";
		this.m_sDownloadPath="";
		this.m_sCRC="";
		this.m_sPackageName="";
		this.m_sIconName="";
		this.m_sTitle="";
		this.m_nLocalFlags=0;
	}

	public BPUpdateFileVer(BPUpdateFileVer srcFileVer)
	{
		clone(srcFileVer);
	}

	/**
	 * Copies every field, including the local bits. The copy shares the same String objects as the
	 * source.
	 */
	public void clone(BPUpdateFileVer srcFileVer)
	{
		this.m_sFileName=srcFileVer.m_sFileName;
		this.m_sVersion=srcFileVer.m_sVersion;
		this.m_sVersionCode=srcFileVer.m_sVersionCode;
		this.m_sSize=srcFileVer.m_sSize;
		this.m_sTime=srcFileVer.m_sTime;
		this.m_sFlags=srcFileVer.m_sFlags;
		this.m_sDownloadPath=srcFileVer.m_sDownloadPath;
		this.m_sCRC=srcFileVer.m_sCRC;
		this.m_sPackageName=srcFileVer.m_sPackageName;
		this.m_sIconName=srcFileVer.m_sIconName;
		this.m_sTitle=srcFileVer.m_sTitle;
		this.m_nLocalFlags=srcFileVer.m_nLocalFlags;
	}

	public String getFileName()
	{
		String ret;
		ret=this.m_sFileName;
		return ret;
	}

	public void setFileName(String val)
	{
		this.m_sFileName=val;
	}

	public void setVersion(String val)
	{
		this.m_sVersion=val;
	}

	public String getVersion()
	{
		String ret;
		ret=this.m_sVersion;
		return ret;
	}

	public void setVersionCode(String val)
	{
		this.m_sVersionCode=val;
	}

	public String getVersionCode()
	{
		String ret;
		ret=this.m_sVersionCode;
		return ret;
	}

	/**
	 * Parses the version code as a decimal int. Empty text (the default of a new item) or text
	 * such as "12a" throws NumberFormatException and yields nDefaultVal instead.
	 */
	public int getVersionCodeInt(int nDefaultVal)
	{
		int ret;
		try
		{
			ret=Integer.parseInt(this.m_sVersionCode);
		}
		catch(NumberFormatException e)
		{
			ret=nDefaultVal;
		}
		return ret;
	}

	public void setSize(String val)
	{
		this.m_sSize=val;
	}

	public String getSize()
	{
		String ret;
		ret=this.m_sSize;
		return ret;
	}

	/**
	 * Same rule as getVersionCodeInt, but parsed as a long, so sizes above Integer.MAX_VALUE still
	 * parse.
	 */
	public long getSizeLong(long lDefaultVal)
	{
		long ret;
		try
		{
			ret=Long.parseLong(this.m_sSize);
		}
		catch(NumberFormatException e)
		{
			ret=lDefaultVal;
		}
		return ret;
	}

	public void setTime(String val)
	{
		this.m_sTime=val;
	}

	public String getTime()
	{
		String ret;
		ret=this.m_sTime;
		return ret;
	}

	public void setFlags(String val)
	{
		this.m_sFlags=val;
	}

	public String getFlags()
	{
		String ret;
		ret=this.m_sFlags;
		return ret;
	}

	public void setDownloadPath(String val)
	{
		this.m_sDownloadPath=val;
	}

	public String getDownloadPath()
	{
		String ret;
		ret=this.m_sDownloadPath;
		return ret;
	}

	public void setCRC(String val)
	{
		this.m_sCRC=val;
	}

	public String getCRC()
	{
		String ret;
		ret=this.m_sCRC;
		return ret;
	}

	/**
	 * Signed decimal int parse, and any failure returns 0. A missing or unparsable CRC therefore
	 * reads the same as a CRC of 0, and so does a value such as 3000000000 that exceeds
	 * Integer.MAX_VALUE.
	 */
	public int getCRCInt()
	{
		int ret;
		try
		{
			ret=Integer.parseInt(this.m_sCRC);
		}
		catch(NumberFormatException e)
		{
			ret=0;
		}
		return ret;
	}
	
	public void setPackageName(String val)
	{
		this.m_sPackageName=val;
	}

	public String getPackageName()
	{
		String ret;
		ret=this.m_sPackageName;
		return ret;
	}

	public void setIconName(String val)
	{
		this.m_sIconName=val;
	}

	public String getIconName()
	{
		String ret;
		ret=this.m_sIconName;
		return ret;
	}

	public void setTitle(String val)
	{
		this.m_sTitle=val;
	}

	public String getTitle()
	{
		String ret;
		ret=this.m_sTitle;
		return ret;
	}

	/**
	 * 0xFFFFFFFF^FLAG is the bitwise complement of the flag, so the AND clears just that bit. For
	 * example, flags 4 (installing) become 4&~4=0, then 0|8=8, leaving installed as the only
	 * install bit set.
	 */
	public void setInstalled(boolean bSet)
	{
		if(bSet)
		{
			this.m_nLocalFlags&=0xFFFFFFFF^FLAG_INSTALLING;
			this.m_nLocalFlags|=FLAG_INSTALLED;
		}
		else
			this.m_nLocalFlags&=0xFFFFFFFF^FLAG_INSTALLED;
	}

	public boolean isInstalled()
	{
		boolean ret;
		ret=(this.m_nLocalFlags&FLAG_INSTALLED)!=0;
		return ret;
	}

	/**
	 * Mirror of setInstalled. Setting installing first clears installed, so flags 8 become 4;
	 * clearing drops only the installing bit.
	 */
	public void setInstalling(boolean bSet)
	{
		if(bSet)
		{
			this.m_nLocalFlags&=0xFFFFFFFF^FLAG_INSTALLED;
			this.m_nLocalFlags|=FLAG_INSTALLING;
		}
		else
			this.m_nLocalFlags&=0xFFFFFFFF^FLAG_INSTALLING;
	}
	public boolean isInstalling()
	{
		boolean ret;
		ret=(this.m_nLocalFlags&FLAG_INSTALLING)!=0;
		return ret;
	}

	/**
	 * Touches only bit 16 and leaves the install bits as they are.
	 */
	public void setShortcutInstalled(boolean bSet)
	{
		if(bSet)
			this.m_nLocalFlags|=FLAG_SHORTCUT_ADDED;
		else
			this.m_nLocalFlags&=0xFFFFFFFF^FLAG_SHORTCUT_ADDED;
	}

	public boolean isShortcutInstalled()
	{
		boolean ret;
		ret=(this.m_nLocalFlags&FLAG_SHORTCUT_ADDED)!=0;
		return ret;
	}

	/**
	 * True only when both package name and icon name are non-empty. A null stored through either
	 * setter would throw NullPointerException here.
	 */
	public boolean hasShortcut()
	{
		boolean ret;
		if(m_sPackageName.length()>0&&m_sIconName.length()>0)
			ret=true;
		else
			ret=false;
		return ret;
	}

	/**
	 * Character count of the item as writeToXML emits it: the fixed tag overhead plus the raw
	 * lengths of the field texts. It ignores any escaping, indentation or declaration the
	 * serializer adds.
	 */
	public int getXmlLength()
	{
		int ret;
		ret=XML_TAGS_SIZE+this.m_sFileName.length()+this.m_sVersion.length()+this.m_sVersionCode.length()+this.m_sSize.length()+this.m_sTime.length()+this.m_sTime.length()+this.m_sCRC.length()+this.m_sFlags.length()+
			this.m_sDownloadPath.length()+this.m_sPackageName.length()+this.m_sIconName.length()+this.m_sTitle.length();
		return ret;
	}

	/**
	 * Emits one item element, with each field as a child in a fixed order, using the empty
	 * namespace; empty fields still produce empty child elements. The caller must already have
	 * started the document and the enclosing list element, because the handler ignores items seen
	 * before the list tag.
	 */
	public void writeToXML(XmlSerializer serializer) throws IllegalArgumentException,IllegalStateException,IOException
	{
		serializer.startTag("",S_VER_ITEM_TAG);
		serializer.startTag("",S_FILENAME_TAG);
		serializer.text(m_sFileName);
		serializer.endTag("",S_FILENAME_TAG);
		serializer.startTag("",S_VERSION_TAG);
		serializer.text(m_sVersion);
		serializer.endTag("",S_VERSION_TAG);
		serializer.startTag("",S_VERSION_CODE_TAG);
		serializer.text(m_sVersionCode);
		serializer.endTag("",S_VERSION_CODE_TAG);
		serializer.startTag("",S_SIZE_TAG);
		serializer.text(m_sSize);
		serializer.endTag("",S_SIZE_TAG);
		serializer.startTag("",S_TIME_TAG);
		serializer.text(m_sTime);
		serializer.endTag("",S_TIME_TAG);
		serializer.startTag("",S_CRC_TAG);
		serializer.text(m_sCRC);
		serializer.endTag("",S_CRC_TAG);
		serializer.startTag("",S_FLAGS_TAG);
		serializer.text(m_sFlags);
		serializer.endTag("",S_FLAGS_TAG);
		serializer.startTag("",S_DOWNLOAD_PATH_TAG);
		serializer.text(m_sDownloadPath);
		serializer.endTag("",S_DOWNLOAD_PATH_TAG);
		serializer.startTag("",S_PACKAGE_NAME_TAG);
		serializer.text(m_sPackageName);
		serializer.endTag("",S_PACKAGE_NAME_TAG);
		serializer.startTag("",S_ICON_NAME_TAG);
		serializer.text(m_sIconName);
		serializer.endTag("",S_ICON_NAME_TAG);
		serializer.startTag("",S_TITLE_TAG);
		serializer.text(m_sTitle);
		serializer.endTag("",S_TITLE_TAG);
		serializer.endTag("",S_VER_ITEM_TAG);
	}

	/**
	 * Single-line debug form of the string fields, in the same order as the XML; the local bits
	 * are omitted.
	 */
	public String toString()
	{
		StringBuilder ret=new StringBuilder();
		ret.append("filename=").append(this.m_sFileName).append(" ");
		ret.append("version=").append(this.m_sVersion).append(" ");
		ret.append("versioncode=").append(this.m_sVersionCode).append(" ");
		ret.append("size=").append(this.m_sSize).append(" ");
		ret.append("time=").append(this.m_sTime).append(" ");
		ret.append("crc=").append(this.m_sCRC).append(" ");
		ret.append("flags=").append(this.m_sFlags).append(" ");
		ret.append("downloadpath=").append(this.m_sDownloadPath).append(" ");
		ret.append("packagename=").append(this.m_sPackageName).append(" ");
		ret.append("iconname=").append(this.m_sIconName).append(" ");
		ret.append("title=").append(this.m_sTitle);
		return ret.toString();
	}
}
