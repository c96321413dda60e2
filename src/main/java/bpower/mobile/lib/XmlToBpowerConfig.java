/*
 * SAX handler that collects a configuration XML into one Properties object. characters appends
 * text to a shared buffer. endElement stores the trimmed buffer under a fixed key when the closing
 * tag matches a known name, while startElement copies the ip and port attributes of server and the
 * mode attribute of autoupdate. Tag matching ignores case, but values are stored under the
 * constant spellings, so <TEL> ends up under "tel". getBpowerConfig hands back the result once
 * parsing is done.
 */
package bpower.mobile.lib;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlToBpowerConfig extends DefaultHandler
{
	/**
	 * Keys are the IDENT_* constant strings; nothing clears this map, so reusing one handler for a
	 * second document keeps keys the second document lacks.
	 */
	private Properties bpower = new Properties();
	/**
	 * Holds the text seen since the last closing tag, which may arrive over several characters
	 * calls for a single element.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	public static final String IDENT_IMSI = "imsi";
	
	public static final String IDENT_TEL = "tel";
	
	public static final String IDENT_POWERBITS = "powerbits";
	
	public static final String IDENT_FULL_POWER_MINUTE = "fullpowerminute";
	
	public static final String IDENT_TTS = "tts";
	
	public static final String IDENT_DEBUG = "debug";
	public static final String IDENT_SHOW = "show";
	
	public static final String IDENT_SERVER = "server";
	public static final String IDENT_HOST = "ip";
	public static final String IDENT_PORT = "port";
	
	public static final String IDENT_AUTO_UPDATE = "autoupdate";
	public static final String IDENT_MODE = "mode";
	public static final String IDENT_VERLIST_URL = "VerListUrl";
	public static final String IDENT_APP_VER = "ApplicationVersion";
	public static final String IDENT_KERNELSTARTMODE = "KernelStartMode";
	public static final String IDENT_GETADDRESSTYPE = "getaddresstype";
	public static final String IDENT_GETSHOWMAPTYPE = "getshowmaptype";
	public static final String IDENT_GETADDRESSMAPTYPE = "getaddressmaptype";
	public static final String IDENT_TUICHUFANGSHI = "tuichufangshi";
	
	/**
	 * Returns the handler's own Properties instance, so any later parsing with this handler
	 * changes what callers already hold.
	 */
	public Properties getBpowerConfig()
	{
		return bpower;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// Appending rather than replacing is needed because a parser may split one text node
		// across several calls.
		buffer.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Matching uses localName, which SAX leaves empty when the parser isn't namespace-aware,
		// and then no value is recorded. The buffer is cleared whenever an element closes. trim
		// removes only surrounding whitespace. A repeated element overwrites the earlier value.
		if(localName.equalsIgnoreCase(IDENT_IMSI))
		{
			bpower.setProperty(IDENT_IMSI, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_TEL))
		{
			bpower.setProperty(IDENT_TEL, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_POWERBITS))
		{
			bpower.setProperty(IDENT_POWERBITS, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_FULL_POWER_MINUTE))
		{
			bpower.setProperty(IDENT_FULL_POWER_MINUTE, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_TTS))
		{
			bpower.setProperty(IDENT_TTS, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_DEBUG))
		{
			bpower.setProperty(IDENT_DEBUG, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_SHOW))
		{
			bpower.setProperty(IDENT_SHOW, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_KERNELSTARTMODE))
		{
			bpower.setProperty(IDENT_KERNELSTARTMODE, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_GETADDRESSTYPE))
		{
			bpower.setProperty(IDENT_GETADDRESSTYPE, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_GETSHOWMAPTYPE))
		{
			bpower.setProperty(IDENT_GETSHOWMAPTYPE, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_GETADDRESSMAPTYPE))
		{
			bpower.setProperty(IDENT_GETADDRESSMAPTYPE, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_TUICHUFANGSHI))
		{
			bpower.setProperty(IDENT_TUICHUFANGSHI, buffer.toString().trim());
			buffer.setLength(0);
		}
		else if(localName.equalsIgnoreCase(IDENT_VERLIST_URL))
		{
			// VerListUrl and ApplicationVersion rely on the unconditional clear below instead of
			// clearing here.
			bpower.setProperty(IDENT_VERLIST_URL, buffer.toString().trim());
		}
		else if(localName.equalsIgnoreCase(IDENT_APP_VER))
		{
			bpower.setProperty(IDENT_APP_VER, buffer.toString().trim());
		}
		// Clearing on every closing tag means a leaf's value is only the text since the previous
		// closing tag; for example, in <tel>123</tel> <tts> on</tts>, tts gets "on" because the
		// whitespace before and inside is trimmed.
		buffer.setLength(0);
		super.endElement(uri, localName, qName);
	}

	/**
	 * Left empty, so starting a new document does not reset bpower.
	 */
	@Override
	public void startDocument() throws SAXException
	{
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// A missing ip or port attribute is stored as an empty string, so both keys exist after
		// any server element.
		if(localName.equalsIgnoreCase(IDENT_SERVER))
		{
			String sValue = attributes.getValue(IDENT_HOST);
			sValue = sValue==null ? "" : sValue;
			bpower.setProperty(IDENT_HOST, sValue);

			sValue = attributes.getValue(IDENT_PORT);
			sValue = sValue==null ? "" : sValue;
			bpower.setProperty(IDENT_PORT, sValue);

		}
		else if(localName.equalsIgnoreCase(IDENT_AUTO_UPDATE))
		{
			// Only the mode attribute of autoupdate is kept, under the key mode; text inside
			// autoupdate matches no endElement branch and is dropped.
			String sValue = attributes.getValue(IDENT_MODE);
			sValue = sValue==null ? "" : sValue;
			bpower.setProperty(IDENT_MODE, sValue);

		}
		super.startElement(uri, localName, qName, attributes);
	}

}
