/*
 * Turns an inspection XML document into one SecuritInfo through SAX callbacks. startDocument
 * creates a fresh info, attributes of a "head" element fill its header fields, and each "item"
 * element builds an attachment that is appended when the element closes.
 */
package bpower.mobile.w009103_security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class C031_Xml2Element extends DefaultHandler {

	/**
	 * Null until parsing starts; getInfo returns whatever the last parse built.
	 */
	SecuritInfo info;
	/**
	 * The item currently being read, shared between startElement and endElement.
	 */
	C031_SecurityAttach attach;
	
	public SecuritInfo getInfo(){
		return this.info;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("item")) {
			// The attachment is added on the closing tag, after startElement has filled it from
			// the opening tag's attributes.
			this.info.attach.add(attach);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.info = new SecuritInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equalsIgnoreCase("head")){
			// Missing attributes leave the matching field null, since Attributes.getValue returns
			// null for them.
			info.addr = attributes.getValue("addr");
			info.content = attributes.getValue("content");
			info.datein = attributes.getValue("datein");
			info.host = attributes.getValue("host");
			info.manager = attributes.getValue("manager");
			info.notdatein = attributes.getValue("notdatein");
			info.people = attributes.getValue("people");
			info.prepeople = attributes.getValue("prepeople");
			info.time = attributes.getValue("time");
			info.timesize = attributes.getValue("timesize");
			info.title = attributes.getValue("title");
			info.dagang = attributes.getValue("dagang");
		}else if(localName.equalsIgnoreCase("item")){
			attach = new C031_SecurityAttach();
			attach.m_sFileName = attributes.getValue("m_sFileName");
			attach.m_sFullName = attributes.getValue("m_sFullName");
			attach.m_sKey = attributes.getValue("m_sKey");
			attach.m_sMemo = attributes.getValue("m_sMemo");
			attach.m_sOldMemo = attributes.getValue("m_sOldMemo");
			attach.m_sOldStatus = attributes.getValue("m_sOldStatus");
			attach.m_sStatus = attributes.getValue("m_sStatus");
			attach.m_sTime = attributes.getValue("m_sTime");
			attach.m_sType = attributes.getValue("m_sType");
			attach.m_sURL = attributes.getValue("m_sURL");
			attach.m_sUser = attributes.getValue("m_sUser");	
			// Size is parsed only when present and non-empty. Non-numeric text makes
			// Double.parseDouble throw and ends the parse.
			if (attributes.getValue("m_size")!=null&&!"".equals(attributes.getValue("m_size"))) {
				attach.m_size = Double.parseDouble(attributes.getValue("m_size"));
				System.out.println("the size is "+attach.m_size);
			}
		}
	}

}
