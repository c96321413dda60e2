/*
 * SAX handler that loads a saved score document into a LocalScoreInfo. The head element's
 * attributes fill the top-level fields. Each item element becomes a ScoreInfo with up to five
 * attachments taken from numbered attribute sets, and it is added to scoreInfos when the item
 * closes. Read the result with getLocalScoreInfo after parsing.
 */
package bpower.mobile.w009100_qualityinspect;

import bpower.mobile.w006140_objreg.ObjectAttach;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlToLocalScore extends DefaultHandler {
	private StringBuffer buffer = new StringBuffer();
	private LocalScoreInfo localscoreinfo;
	public static final String TAG = "XmlToLocalScore";
	public static final String BPOWER_LOCALSCORE_HEAD = "head";
	public static final String BPOWER_LOCALSCORE_Item = "item";
	public static final String BPOWER_LOCALSCORE_ID = "id";
	public static final String BPOWER_LOCALSCORE_CONTENT = "content";
	public static final String BPOWER_LOCALSCORE_ITEMID = "itemid";
	public static final String BPOWER_LOCALSCORE_SCORE = "socre";
	public static final String BPOWER_LOCALSCORE_NUM = "num"; //动态表格 id-num
	public static final String BPOWER_LOCALSCORE_VALUE = "value";
	public static final String BPOWER_LOCALSCORE_MKEY = "m_skey";
	public static final String BPOWER_LOCALSCORE_MTOTALEVA = "m_totaleva"; //总体评价项
	public static final String BPOWER_LOCALSCORE_MSCORE = "m_score";
	public static final String BPOWER_LOCALSCORE_MTYPE = "mtype";
	public static final String BPOWER_LOCALSCORE_COMPANYID = "companyId";
	public static final String BPOWER_LOCALSCORE_COMPANYNAME = "companyName";
	public static final String BPOWER_LOCALSCORE_INSPECTER = "inspectEr";
	public static final String BPOWER_LOCALSCORE_PLANNAME = "planname";
	/**
	 * Attribute-name prefixes for an attachment set. Index 0 to 4 is appended, as in m_sFullName0
	 * or m_sKey3.
	 */
	public static String BPOWER_LOCALSCORE_FullName = "m_sFullName";
	public static String BPOWER_LOCALSCORE_FileName = "m_sFileName";
	public static String BPOWER_LOCALSCORE_URL = "m_sURL";
	public static String BPOWER_LOCALSCORE_Type = "m_sType";
	public static String BPOWER_LOCALSCORE_Time = "m_sTime";
	public static String BPOWER_LOCALSCORE_User = "m_sUser";
	public static String BPOWER_LOCALSCORE_Status = "m_sStatus";
	public static String BPOWER_LOCALSCORE_Memo = "m_sMemo";
	public static String BPOWER_LOCALSCORE_OldStatus = "m_sOldStatus";
	public static String BPOWER_LOCALSCORE_OldMemo = "m_sOldMemo";
	public static String BPOWER_LOCALSCORE_Key = "m_sKey";
	/**
	 * The item currently open. It is replaced at each item start tag and added to the list at the
	 * matching end tag.
	 */
	ScoreInfo scoreInfo;

	/**
	 * Returns null until startDocument has run, and a new object after each parse.
	 */
	public LocalScoreInfo getLocalScoreInfo() {
		return localscoreinfo;
	}

	@Override
	public void startDocument() throws SAXException {
		// Created at document start, so head and item elements may appear in either order and
		// still fill the same object.
		localscoreinfo = new LocalScoreInfo();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Any head attribute that is missing leaves its field null.
		if (localName.equalsIgnoreCase(BPOWER_LOCALSCORE_HEAD)) {
			localscoreinfo.companyId = attributes
					.getValue(BPOWER_LOCALSCORE_COMPANYID);
			localscoreinfo.mtype = attributes
					.getValue(BPOWER_LOCALSCORE_MTYPE);
			localscoreinfo.companyName = attributes
					.getValue(BPOWER_LOCALSCORE_COMPANYNAME);
			localscoreinfo.key = attributes
					.getValue(BPOWER_LOCALSCORE_MKEY);
			localscoreinfo.score = attributes
					.getValue(BPOWER_LOCALSCORE_MSCORE);
			localscoreinfo.totaleva = attributes
					.getValue(BPOWER_LOCALSCORE_MTOTALEVA);
			System.out.println("total is "+localscoreinfo.totaleva);
			localscoreinfo.inspectEr = attributes
					.getValue(BPOWER_LOCALSCORE_INSPECTER);
			localscoreinfo.planname = attributes
					.getValue(BPOWER_LOCALSCORE_PLANNAME);
		} else if (localName.equalsIgnoreCase(BPOWER_LOCALSCORE_Item)) {
			// type is not read from the attributes, so parsed entries keep a null type.
			scoreInfo = new ScoreInfo();
			scoreInfo.id = attributes.getValue(BPOWER_LOCALSCORE_ID);
			scoreInfo.itemid = attributes.getValue(BPOWER_LOCALSCORE_ITEMID);
			// The entry's score comes from the "value" attribute.
			scoreInfo.score = attributes.getValue(BPOWER_LOCALSCORE_VALUE);
			scoreInfo.num = attributes.getValue(BPOWER_LOCALSCORE_NUM);
			ArrayList<ObjectAttach> attAL = new ArrayList<ObjectAttach>();
			// Only indices 0 to 4 are checked, and a set is taken only when its m_sFullName<i>
			// attribute exists. With sets at 0 and 2 the list holds two attachments in index
			// order; a set at 5 is ignored. The other attributes of an accepted set may each be
			// null.
			for (int i = 0; i < 5; i++) {
				if (attributes
						.getValue(BPOWER_LOCALSCORE_FullName + i) != null) {
					ObjectAttach att = new ObjectAttach();
					att.m_sFullName = attributes
							.getValue(BPOWER_LOCALSCORE_FullName + i);
					att.m_sFileName = attributes
							.getValue(BPOWER_LOCALSCORE_FileName + i);
					att.m_sURL = attributes
							.getValue(BPOWER_LOCALSCORE_URL + i);
					att.m_sType = attributes
							.getValue(BPOWER_LOCALSCORE_Type + i);
					att.m_sTime = attributes
							.getValue(BPOWER_LOCALSCORE_Time + i);
					att.m_sUser = attributes
							.getValue(BPOWER_LOCALSCORE_User + i);
					att.m_sStatus = attributes
							.getValue(BPOWER_LOCALSCORE_Status + i);
					att.m_sMemo = attributes
							.getValue(BPOWER_LOCALSCORE_Memo + i);
					att.m_sOldStatus = attributes
							.getValue(BPOWER_LOCALSCORE_OldStatus + i);
					att.m_sOldMemo = attributes
							.getValue(BPOWER_LOCALSCORE_OldMemo + i);
					att.m_sKey = attributes
							.getValue(BPOWER_LOCALSCORE_Key + i);
					attAL.add(att);
				}
			}
			// Shallow copy: the list is new, but it holds the same ObjectAttach objects as attAL.
			// It replaces the empty list the ScoreInfo started with.
			scoreInfo.attach = (ArrayList<ObjectAttach>) attAL.clone();
		}
		// Clears collected text at each opening tag, so the buffer holds only text after the most
		// recent start tag.
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase(BPOWER_LOCALSCORE_Item)) {
			// An item end tag with no item start before it would add null, or re-add the previous
			// entry.
			localscoreinfo.scoreInfos.add(scoreInfo);
		}
		super.endElement(uri, localName, qName);
	}

}
