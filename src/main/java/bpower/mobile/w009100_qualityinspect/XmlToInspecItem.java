/*
 * SAX handler that builds an InspectNode tree from the inspection layout XML sketched below.
 * startElement creates a fresh object for 表, 组, 项, 元素, 按钮组 or 按钮 and copies its attributes.
 * endElement attaches the object to whatever object of the enclosing kind is current: table to
 * node, group to table, item to group, element to item, button to button group. Parse a whole
 * document first, then read the result with getInspectNode.
 */
package bpower.mobile.w009100_qualityinspect;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlToInspecItem extends DefaultHandler{

	/**
	 * Created fresh in startDocument, so reusing the handler for a second parse yields a separate
	 * tree.
	 */
	private InspectNode inspectNode;
	/**
	 * One "current" object per level, each overwritten when the next tag of its kind opens. The
	 * XML must therefore nest as 表>组>项>元素 and 按钮组>按钮. A child closing before any parent of its
	 * kind has opened reaches a null field and throws NullPointerException.
	 */
	private InspectTable inspecttable;
	private InspectGrop inspectgroup;
	private InspectItem inspectitem;
	private InspectButtonGrop inspectbtngrop;
	private InspectButton inspectbtn;
	private InspectElement inspectelement;
	public static final String TAG="XmlToInspecItem";
	@Override
	public void startDocument() throws SAXException {
		inspectNode = new InspectNode();
		Log.i(TAG,"startDocument");
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.i(TAG,"startDocument");
	}
	public InspectNode getInspectNode(){
		return inspectNode;
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Tags are matched on localName, which SAX fills only when the parser processes
		// namespaces; otherwise it is empty and nothing matches.
		if(localName.equalsIgnoreCase("表")){
			inspecttable = new InspectTable();
			inspecttable.method=attributes.getValue("method");
			inspecttable.mtype = attributes.getValue("mtype");
			Log.i(TAG,"startElement:"+localName+":"+inspecttable.method+":"+inspecttable.mtype);
		}else if(localName.equalsIgnoreCase("组")){
			inspectgroup = new InspectGrop();
			inspectgroup.name = attributes.getValue("name");
			inspectgroup.showname= attributes.getValue("showname");
			inspectgroup.control = attributes.getValue("control");
			Log.i(TAG,"startElement:"+localName+":name:"+inspectgroup.name+":showname:"+inspectgroup.showname+":control:"+inspectgroup.control);
		}else if(localName.equalsIgnoreCase("项")){
			inspectitem = new InspectItem();
			inspectitem.itemname = attributes.getValue("itemname");
			String titlenum = attributes.getValue("titlenum");
			// titlenum is parsed only when present and non-empty: "2" gives 2, and text such as
			// "2a" throws NumberFormatException, which ends the parse.
			if(titlenum!=null && !titlenum.equals("")){
				inspectitem.titlenum = Integer.valueOf(titlenum);
			}
			inspectitem.name = attributes.getValue("name");
			inspectitem.showname = attributes.getValue("showname");
			inspectitem.formula = attributes.getValue("formula");
			inspectitem.control = attributes.getValue("control");
			inspectitem.id =  attributes.getValue("id");
			inspectitem.type = attributes.getValue("type");
			inspectitem.ran =  attributes.getValue("ran");
			String min = attributes.getValue("min");
			if(min!=null && !min.equals("")){
				// An item's min is read as a Double, but its max as an Integer, so an item max of
				// "5.5" throws NumberFormatException while "5" works.
				inspectitem.min =  Double.valueOf(min);
			}
			String max = attributes.getValue("max");
			if (max!=null &&  !max.equals("")){
				inspectitem.max =  Integer.valueOf(max);
			}
			Log.i(TAG,"startElement:"+localName+":name:"+inspectitem.name+":showname:"+inspectitem.showname+":control:"+inspectitem.control+
					":itemname:"+inspectitem.itemname+":titlenum:"+inspectitem.titlenum+":type:"+inspectitem.type+ ":ran:"+inspectitem.ran+":min:"+inspectitem.min+":max:"+inspectitem.max);
		}else if(localName.equalsIgnoreCase("元素")){
			inspectelement = new InspectElement();
			inspectelement.elementname = attributes.getValue("elementname");
			inspectelement.control = attributes.getValue("control");
			inspectelement.type = attributes.getValue("type");
			inspectelement.ran =  attributes.getValue("ran");
			inspectelement.controlname = attributes.getValue("controlname");
			inspectelement.showcond = attributes.getValue("showcond");
			inspectelement.category = attributes.getValue("category");
			// num and selected are not read from the XML; they start as empty strings for later
			// code to set.
			inspectelement.num = "";	 //动态表格
			inspectelement.selected = "";
			String min = attributes.getValue("min");
			if(min!=null && !min.equals("")){
				inspectelement.min =  Double.valueOf(min);
			}
			String max = attributes.getValue("max");
			if (max!=null &&  !max.equals("")){
				// Unlike an item, an element's max is read as a Double, so "5.5" is accepted here.
				inspectelement.max =  Double.valueOf(max);
			}
			Log.i(TAG,"startElement:"+localName+":elementname:"+inspectelement.elementname+":control:"+inspectelement.control+
					":type:"+inspectelement.type+ ":ran:"+inspectelement.ran+":min:"+inspectelement.min+":max:"+inspectelement.max);
		}else if(localName.equalsIgnoreCase("按钮组")){
			inspectbtngrop = new InspectButtonGrop();
			inspectbtngrop.name = attributes.getValue("name");
			inspectbtngrop.type = attributes.getValue("type");
			Log.i(TAG,"startElement:"+localName+":type:"+inspectbtngrop.type+":name:"+inspectbtngrop.name);
		}else if(localName.equalsIgnoreCase("按钮")){
			inspectbtn = new InspectButton();
			inspectbtn.name = attributes.getValue("name");
			inspectbtn.cmd = attributes.getValue("cmd");
			inspectbtn.url = attributes.getValue("url");
			Log.i(TAG,"startElement:"+localName+":cmd:"+inspectbtn.cmd+":name:"+inspectbtn.name);
		}
		// Clears the text collected so far at every opening tag, so the buffer holds only text
		// that follows the most recent start tag.
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text run in several calls, so the pieces are appended and read whole
		// only at endElement.
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Log.i(TAG,"endElement"+localName);
		if(localName.equalsIgnoreCase("表")){
			// Objects are attached when their closing tag is seen, so a table joins the node after
			// all its groups have been added to it.
			inspectNode.tables.add(inspecttable);
		}else if(localName.equalsIgnoreCase("组")){
			inspecttable.grops.add(inspectgroup);
		}else if(localName.equalsIgnoreCase("项")){
			inspectgroup.items.add(inspectitem);
		}else if(localName.equalsIgnoreCase("元素")){
			// The collected text is trimmed, so "  5 \n" is stored as "5".
			inspectelement.value = buffer.toString().trim();
			Log.i(TAG,"startElement:"+localName+":value:"+inspectelement.value);
			inspectitem.inspectelements.add(inspectelement);
		}else if(localName.equalsIgnoreCase("按钮组")){
			// Assigned, not appended, so if a document has a second 按钮组 it replaces the first.
			inspectNode.btngrops = inspectbtngrop;
		}else if(localName.equalsIgnoreCase("按钮")){
			inspectbtngrop.btns.add(inspectbtn);
		}
		super.endElement(uri, localName, qName);
	}
	
	/*
	<?xml version='1.0' encoding='UTF-8'?>
	<body>
		<表 method="getNodeList" mtype="BPInspectObjItem">
			<组 name="" showname="" control="">
				<项 itemname="" name="" showname="" id="" type="" formula="" control="" titlenum="2">
					<元素 elementname="" control=""  min="" max=""/>
				 </项>		
			</组>
		</表>
		<按钮组 type="">
			 <按钮 name="" cmd="" url=""/>
	    </按钮组>
    </body>
    */
	public static final String BPOWER_INSPEC_TABLE = "表";
	public static final String BPOWER_INSPEC_MTYPE = "mtype";
	public static final String BPOWER_INSPEC_GROUP = "组";
	public static final String BPOWER_INSPEC_NAME = "name";
	public static final String BPOWER_INSPEC_SHOWNAME = "showname";
	public static final String BPOWER_INSPEC_CONTROL = "control";
	public static final String BPOWER_INSPEC_ITEM = "项";
	public static final String BPOWER_INSPEC_METHOD = "method";
	public static final String BPOWER_INSPEC_ITEMNAME = "itemname";
	public static final String BPOWER_INSPEC_TITLENUM = "titlenum";
	public static final String BPOWER_INSPEC_SHOWCOND = "showcond";
	public static final String BPOWER_INSPEC_ID = "id";
	public static final String BPOWER_INSPEC_TYPE = "type";
	public static final String BPOWER_INSPEC_RAN = "ran";
	public static final String BPOWER_INSPEC_MIN= "min";
	public static final String BPOWER_INSPEC_MAX= "max";
	public static final String BPOWER_INSPEC_CATEGORY= "category";
	public static final String BPOWER_INSPEC_ELEMENT = "元素";
	public static final String BPOWER_INSPEC_FORMULA = "formula";
	public static final String BPOWER_INSPEC_ELEMENTNAME = "elementname";
	public static final String BPOWER_INSPEC_CONTROLNAME = "controlname";
	public static final String BPOWER_INSPEC_RANK = "级";
	public static final String BPOWER_INSPEC_BUTTONGROUP = "按钮组";
	public static final String BPOWER_INSPEC_BUTTON = "按钮";
	public static final String BPOWER_INSPEC_CMD = "cmd";
	public static final String BPOWER_INSPEC_URL = "url";
	
	/**
	 * Type and button command values for use in type and cmd attributes. This handler copies those
	 * attributes through unchecked.
	 */
	public static final String TYPE_STRING="string";
	public static final String TYPE_CHECKBOX="checkbox";
	public static final String TYPE_RADIO="radio";
	public static final String TYPE_INPUT="input";
	public static final String TYPE_SELECT="select";
	public static final String TYPE_SHOW="show";
	public static final String TYPE_BUTTON="button";
	public static final String TYPE_SUM="sum";
	public static final String TYPE_CONTROLNAME="controlname";
	public static final String TYPE_SHOWCOND="showcond";
	public static final String TYPE_NAME1="NAME1";
	public static final String TYPE_DIGIT="digit";
	public static final String TYPE_Double="double";
	
	public static final String TYPE_BTN_NEXT="next";
	public static final String TYPE_BTN_BACK="back";
	public static final String TYPE_BTN_REPORT="report";
	public static final String TYPE_BTN_SUBMIT="submit";
	public static final String TYPE_BTN_SCORE="score";
	public static final String TYPE_BTN_PRO="pro";
	public static final String TYPE_BTN_DEFSCORE="defscore";
	
	public static final String TYPE_LISTVIEW="listview";
	
	
	/**
	 * Field initializers run at construction, so the buffer exists before any SAX callback even
	 * though it is declared last.
	 */
	private StringBuffer buffer=new StringBuffer();

}
