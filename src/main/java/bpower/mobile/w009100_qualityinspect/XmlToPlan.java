/*
 * Gathers the text of a fixed set of Chinese-named XML elements into one PlanNode while a SAX
 * parser walks a plan document. startDocument creates the node. startElement clears the shared
 * text buffer and opens a parameter map when a 参数 element begins. characters adds text to the
 * buffer, and endElement copies the trimmed buffer into the PlanNode field chosen by the element's
 * local name. Children of 参数 that match no named field go into the map, which is attached to the
 * node when 参数 closes, and callers read the result with getPlanNode after parsing.
 */
package bpower.mobile.w009100_qualityinspect;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlToPlan extends DefaultHandler{
	 public static final String TAG = "XmlToPlan";
	
	/**
	 * A new node is made at the start of each document, so this is null until a parse begins and
	 * holds only the most recently parsed document.
	 */
	private PlanNode plan;
	/**
	 * Holds the text gathered since the latest element start. It is cleared on start but not on
	 * end, so a parent's end sees its last child's text plus any trailing text, and only leaf
	 * elements give clean values.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	/**
	 * A fresh map is made at each 参数 start and handed by reference to the plan when that element
	 * ends, so a later 参数 block replaces the earlier map on the plan.
	 */
	HashMap<String, String> hashmap;
	/**
	 * Returns null if called before any document has started.
	 */
	public PlanNode getPlanNode(){
		return plan;
	}
	
	/**
	 * Set between the start and end of a 参数 element; while it is true, element names that match no
	 * field become map keys.
	 */
	boolean isParam = false;
	
	@Override
	public void startDocument() throws SAXException {
		plan = new PlanNode();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here drops whitespace and any text between elements, so the next leaf element
		// collects only its own content.
		buffer.setLength(0);
		// Matching uses localName, which SAX may leave empty when the parser does no namespace
		// processing; in that case no name here or in endElement would match.
		if (BPOWER_PLAN_PARAM.equals(localName)) {
			 hashmap = new HashMap<String, String>();
			 isParam = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Named fields are checked before the parameter branch, so a child of 参数 whose name
		// matches one of them sets the plan field and never reaches the map.
		if (localName.equalsIgnoreCase(BPOWER_PLAN_STARTTIME)) {
			plan.startTime = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_ENDTIME)) {
			plan.endTime = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_OBJTYPE)) {
			plan.objtype = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_INSPECTTYPE)) {
			plan.inspectType = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_INSPECTPATH)) {
			plan.inspectPath = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_USERTYPE)) {
			plan.userType = buffer.toString().trim();
		}
		else if (localName.equalsIgnoreCase(BPOWER_PLAN_POSITION)) {
			plan.userPosition = buffer.toString().trim();
		}else if(localName.equalsIgnoreCase(BPOWER_PLAN_SHOWPS)){
			plan.userShowPs = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_BASIC)) {
			plan.userBasic = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_HINT)) {
			if (buffer.toString().trim()!=null) {
				plan.userHint = buffer.toString().trim();
			}else{
				plan.userHint = "";
			}
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_SCORE)) {
			if (buffer.toString().trim() != null) {
				plan.userScore = buffer.toString().trim();
			}else {
				plan.userScore = "";
			}
		}
		else if (localName.equalsIgnoreCase(BPOWER_PLAN_REPLACE)) {
			if (buffer.toString().trim() != null) {
				plan.replaceString = buffer.toString().trim();
			}else {
				plan.replaceString = "";
			}
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_ORG)) {
			if (buffer.toString().trim() != null) {
				plan.getUserOrg = buffer.toString().trim();
			}else {
				plan.getUserOrg = "";
			}
		}
		else if (localName.equalsIgnoreCase(BPOWER_PLAN_TOTALEVA)) {
			plan.totaleva = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_TROUBLE)){
			plan.trouble = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_ATTACH)) {
			plan.attach = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_KPAMA)) {
			plan.kpama = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_TABLE)) {
			plan.table = buffer.toString().trim();
		}else if(localName.equalsIgnoreCase(BPOWER_PLAN_ATTACHTABLE)){
			plan.table = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_QUERYVERSION)) {
			plan.queryVersion = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_QUERYSQL)) {
			plan.querysql = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_QUERYSQL1)) {
			plan.querysql1 = buffer.toString().trim();
		}
		  else if (localName.equalsIgnoreCase(BPOWER_PLAN_QUERYID)) {
			  plan.queryID = buffer.toString().trim();
		}
		  else if(localName.equalsIgnoreCase(BPOWER_PLAN_QUERYID1)){
			  plan.queryID1 = buffer.toString().trim();
		  }
		  else if(localName.equalsIgnoreCase(BPOWER_PLAN_SAVECODE)){
				 plan.savecode = buffer.toString().trim();
		  }
		  else if(localName.equalsIgnoreCase(BPOWER_PLAN_PROCNAME)){
				 plan.procName = buffer.toString().trim();
		  }
		  else if (localName.equalsIgnoreCase(BPOWER_PLAN_ISNEEDGET)) {
			plan.isNeedGet = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_ISSIGN)) {
			plan .isSign = buffer.toString().trim();
		}else if (localName.equalsIgnoreCase(BPOWER_PLAN_GETSQL)) {
			plan.getKey = buffer.toString().trim();
		}
		else if (localName.equalsIgnoreCase(BPOWER_PLAN_CHECKMETHOD)) {
			plan.checkmethod = buffer.toString().trim();
		}else if(localName.equalsIgnoreCase(BPOWER_PLAN_CHECKSQL)){
			plan.checksql = buffer.toString().trim();
		}else if(localName.equalsIgnoreCase(BPOWER_PLAN_CHECKTABLE)){
			plan.checktable = buffer.toString().trim();
		}
		
		//参数节点结束，其子节点已按节点名收集到hashmap中
		else if (localName.equalsIgnoreCase(BPOWER_PLAN_PARAM)) {
			// Clearing the flag first means elements after this block fall through to the other
			// branches again.
			isParam = false;
			plan.paramMap = hashmap;
		}
		else if (isParam) {
			// Any other element ending inside 参数 is stored under its own name. For example, a
			// child <编号> 12 </编号> gives key 编号 with value 12, and a repeated name overwrites the
			// earlier value.
			hashmap.put(localName, buffer.toString().trim());
		}else if (localName.equalsIgnoreCase(BPOWER_GET_XML)) {
			System.out.println("this is getxml");
			plan.getproc = buffer.toString().trim();
			System.out.println("the proc is " + plan.getproc );
		}
		
		
		super.endElement(uri, localName, qName);
		
	}

	/**
	 * Element names compared with localName in endElement. The comparison ignores case, which
	 * makes a difference only for the Latin letters in 取XML.
	 */
	public static final String BPOWER_PLAN_STARTTIME = "开始时间"; 
	public static final String BPOWER_PLAN_ENDTIME = "结束时间"; 
	public static final String BPOWER_PLAN_OBJTYPE = "对象类型"; 
	public static final String BPOWER_PLAN_INSPECTTYPE = "考核类型"; 
	public static final String BPOWER_PLAN_INSPECTPATH = "考核方式"; 
	public static final String BPOWER_PLAN_USERTYPE = "用户类型"; 
	public static final String BPOWER_PLAN_POSITION = "用户职称"; 
	/**
	 * Besides its endElement branch, this name is also matched case-sensitively in startElement,
	 * where it resets the map and sets the parameter flag.
	 */
	public static final String BPOWER_PLAN_PARAM = "参数"; 
	
	//参数
	public static final String BPOWER_PLAN_ATTACH = "附件"; 
	public static final String BPOWER_PLAN_TABLE = "台帐"; 
	public static final String BPOWER_PLAN_KPAMA = "扩展参数"; 
	
	//附件参数
	public static final String BPOWER_PLAN_ATTACHTABLE = "附件台帐"; 
	
	//问题定性分析参数
	public static final String BPOWER_PLAN_HINT = "提示"; 
	public static final String BPOWER_PLAN_BASIC = "基本信息"; 
	public static final String BPOWER_PLAN_SCORE = "得分"; 
	
	//执行扩展参数
	public static final String BPOWER_PLAN_TROUBLE = "发起隐患"; 
	public static final String BPOWER_PLAN_TOTALEVA = "总体评价"; 
	public static final String BPOWER_PLAN_QUERYVERSION = "版本"; 
	public static final String BPOWER_PLAN_QUERYSQL = "查询对象"; 
	public static final String BPOWER_PLAN_QUERYSQL1 = "暂存功能查询对象"; 
	public static final String BPOWER_PLAN_QUERYID = "查询编号"; 
	public static final String BPOWER_PLAN_QUERYID1 = "暂存功能查询编号";
	public static final String BPOWER_PLAN_SAVECODE = "暂存编号"; 
	public static final String BPOWER_PLAN_PROCNAME = "存储过程名"; 
	
	public static final String BPOWER_PLAN_ISNEEDGET = "是否需要取"; 
	public static final String BPOWER_PLAN_ISSIGN = "是否签名"; 
	public static final String BPOWER_PLAN_GETSQL = "取对象"; 
	
	//前台校验
	public static final String BPOWER_PLAN_CHECKMETHOD = "检测方式"; 
	public static final String BPOWER_PLAN_CHECKSQL = "检测重复"; 
	public static final String BPOWER_PLAN_CHECKTABLE = "检测台帐"; 
	
	//是否取企业名称
	public static final String BPOWER_PLAN_ORG = "是否取企业名"; 
	//显示职称
	public static final String BPOWER_PLAN_SHOWPS = "显示职称"; 
	
	//欲取的XML
	public static final String BPOWER_GET_XML = "取XML"; 
	//替换字符
	public static final String BPOWER_PLAN_REPLACE = "替换字符"; 
}
