/*
 * SAX handler that builds one C001_ReportInfo from report XML. startDocument creates the report,
 * and a head element fills its string fields from attributes of the same names. Each item element
 * becomes an AttachInfor, which is added to the report's list when the element closes. getInfo
 * returns the report after parsing and null before any parse.
 */
package bpower.mobile.w006200_report;

import bpower.mobile.lib.AttachInfor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class C001_Xml2Element extends DefaultHandler {
	C001_ReportInfo info;
	AttachInfor attach;
	public C001_Xml2Element() {
		super();
	}
	public C001_ReportInfo getInfo() {
		return info;
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Adds the attachment built by the matching startElement, so attachments keep their
		// document order.
		if (localName.equalsIgnoreCase("item")) {
			info.attach.add(attach);
		}
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh report for each document, so reusing the handler for another parse does not mix
		// results.
		info = new C001_ReportInfo();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("head")) {

			// Attributes.getValue returns null for an absent attribute, so a missing one replaces
			// the empty default with null. baozhangren and baozhangdanwei are not read and keep
			// their initial values.
			info.yiji			= attributes.getValue("yiji");
			info.erji			= attributes.getValue("erji");
			info.biaozhundaolu	= attributes.getValue("biaozhundaolu");
			info.guzhangluming	= attributes.getValue("guzhangluming");
			info.sheshileibie	= attributes.getValue("sheshileibie");
			info.sheshileixing	= attributes.getValue("sheshileixing");
			info.guzhangleixing	= attributes.getValue("guzhangleixing");
			info.miaoshumoban	= attributes.getValue("miaoshumoban");
			info.guzhangmiaoshu = attributes.getValue("guzhangmiaoshu");
			info.fashengdidian	= attributes.getValue("fashengdidian");
			info.sunhuaichengdu	= attributes.getValue("sunhuaichengdu");
			info.baozhangshijian= attributes.getValue("baozhangshijian");
			info.sheshileixing2	= attributes.getValue("sheshileixing2");
			info.sunhuaichengdu3= attributes.getValue("sunhuaichengdu3");
			info.duixiangbianhao= attributes.getValue("duixiangbianhao");
			info.duixiangmingcheng=attributes.getValue("duixiangmingcheng");
			info.duixiangsuoshuquyu=attributes.getValue("duixiangsuoshuquyu");
			info.duixiangfangwei= attributes.getValue("duixiangfangwei");
			info.biaoduan		= attributes.getValue("biaoduan");
			info.cailiaoleixing	= attributes.getValue("cailiaoleixing");
			info.quesunqingkuang= attributes.getValue("quesunqingkuang");
		}
		else if (localName.equalsIgnoreCase("item"))
		{
			// A new object for each item, so list entries are distinct. These attribute names
			// carry an m_s prefix, unlike the head attributes.
			attach = new AttachInfor();
			attach.sFileName = attributes.getValue("m_sFileName");
			attach.sFilePath = attributes.getValue("m_sFullName");
			attach.Time      = attributes.getValue("m_sTime");
			attach.sFileType = attributes.getValue("m_sType");
			attach.URL      = attributes.getValue("m_sURL");
		}
	}
}
