/*
 * Shows an inspection template held in inspectnode (tables of groups of items of elements) as a
 * list, copies earlier scores into it, and turns the user's entries into a local XML draft or a
 * submitted XML document. onCreate reads the launch extras and calls serveScore to copy stored
 * scores into the tree and into the static attachment grid m_cAttaAdapter. It then either builds
 * the rows at once with getShowList or, for plan names starting with "营运客车安全", first runs
 * QuerydbExecutor and builds them in onREDone when the query with ID 3 returns. Tapping a row
 * hands the whole tree to a detail activity that replaces this one. Submitting validates the tree,
 * builds an InspectSubmitInfo in submit and serializes it with saxToXml, and SubmitInspectExecutor
 * uploads pending attachments before sending the XML. getShowList has to run before submit,
 * because it sets the maxItem and totalscore values that submit reads.
 */
package bpower.mobile.w009100_qualityinspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.TableManager;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.w006140_objreg.ObjectAttach;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xidea.el.Expression;
import org.xidea.el.ExpressionFactory;
import org.xidea.el.impl.ExpressionFactoryImpl;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class C030_QualityInspectUiActivity extends BPowerRPCActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Log tag for this screen. It is an instance field, so the inner executors log under the same
	 * tag.
	 */
	public String TAG = "C030_QualityInspectUiActivity";

	/**
	 * Started only on the "营运客车安全" path. Its ID of 3 makes the result come back through onREDone
	 * with nID 3.
	 */
	private QuerydbExecutor cExecutor; 
	/**
	 * Receives the rows from the query that QuerydbExecutor runs. onREDone reads its cursor to
	 * fill the first item's elements.
	 */
	private MobileDataProvider m_dbresult; 
	
	/**
	 * Stored in step once the query thread has been started.
	 */
	public static int GETDATA = 0x01;
	int step;
	private ListView lv;
	private C030_QualityInspectUiAdapter c030_adapter;
	
	/**
	 * Company id from the extras. It is the query text for the record lookup and the submit key
	 * unless m_skey is non-empty.
	 */
	String qyid = "";
	String qyname = "";
	String attachtable = "";
	/**
	 * When non-empty, submit uses this as the submit key instead of qyid. Draft files record it,
	 * and for "企业自查" and "辖区抽查" uploads it is replaced by a score id before each attachment row is
	 * inserted.
	 */
	String m_skey = "";
	/**
	 * Template tree that every traversal in this class walks. Scores are written into its elements
	 * in place, and it is passed as a Parcelable to the detail and plan activities.
	 */
	public InspectNode inspectnode ;
	/**
	 * Filled by PublicTools.getPlan in onCreate. submit reads userType, inspectType and kpama from
	 * it.
	 */
	PlanNode planNode ;
	/**
	 * Rows given to the adapter. Each row is "name:text", and onItemClick matches on the same
	 * strings.
	 */
	private ArrayList<String> alists;
	/**
	 * Sum of group totals, rebuilt each time getShowList runs.
	 */
	float totalscore = 0;
	/**
	 * Current evaluation level taken from the ";"-separated list in m_totaleva. getShowList only
	 * moves it to a later entry of that list and does not reset it between builds. Example: with
	 * m_totaleva "A;B;C", it starts as "A", a selection starting with "B" moves it to "B", and a
	 * later selection starting with "A" leaves it at "B".
	 */
	String totaleva = "";
	/**
	 * Maps each "{...}" placeholder of the total formula to its value for the build in progress.
	 */
	private Map<String, Object> resultMap;
	/**
	 * Set by getGradeSign. When true, submit requires both a grade and a signature.
	 */
	public boolean isHasGrade = false; 
	public String gradeResult = "";
	public String gradeSign ="";
	/**
	 * Built by submit. SubmitInspectExecutor reads its first table's scores to key "企业自查" and
	 * "辖区抽查" attachments.
	 */
	InspectSubmitInfo submitInfo;
	/**
	 * Decides which detail activity a tapped row opens, which attachment table uploads go to, and
	 * the name of the local score file checked in backBox and back.
	 */
	String workParamType = "";
	String input = "";
	String inputname = "";
	String planname = "";
	/**
	 * Path of the draft XML. After a successful submit the draft is deleted. saveLocalScore
	 * creates a timestamped name when this is empty.
	 */
	private String tempfile;
	int sumcount;
	
	/**
	 * Rows line up with saved score entries in the order getSaveLocalScoreInfo produces them, with
	 * up to five attachments per row. Because the field is static it keeps its contents across
	 * instances until back() sets it to null, and serveScore only allocates it when it is null.
	 */
	public static ObjectAttach[][] m_cAttaAdapter = null;			//各评分项的附件
	
	/**
	 * Scores loaded from the server, matched to items by table type and item id in serveScore.
	 */
	ArrayList<ScoreInfo> scoreinfos = null;
	/**
	 * Scores from a local draft. When present they take precedence over scoreinfos in serveScore.
	 */
	ArrayList<ScoreInfo> localscoreinfos = null;
	/**
	 * When true, submit takes the key and company id from localscoreinfo instead of the current
	 * fields.
	 */
	boolean islocalscoreinfo = false;
	LocalScoreInfo localscoreinfo;
	boolean bqlable = false;
	String m_userPosition = "";
	String m_basic = "";
	/**
	 * When false, the header label shows only the +/- marker and the detail lines, without the
	 * user and position lines.
	 */
	boolean bpshow = true;
	/**
	 * When non-empty, replaces the global Constant.TXT_SCORE label as m_score + ":" during
	 * getShowList.
	 */
	String m_score = "";
	/**
	 * ";"-separated list of evaluation levels. Together with m_score it makes the total row show
	 * totaleva instead of a number.
	 */
	String m_totaleva = "";
	/**
	 * Non-empty makes the submitted result end with "=企业自查". Otherwise it ends with "=辖区检查".
	 */
	String m_strorg = "";
	/**
	 * Non-empty makes submit refuse to continue until every scored item has a first attachment.
	 */
	String m_attach = "";
	boolean bdetail = false;							//查看详细的属性
	String txt_lable = "";
	TextView tvlable = null;
	String calltype = "";                               //确认根据入口处显示提交或者保存按钮
	String m_sinspectViewType = "";
	//详细的属性值
	ArrayList<String> colAL = new ArrayList<String>();	
	ArrayList<String> valueAL = new ArrayList<String>();
	int maxItem = 0;
	String m_trouble = "";								//隐患
	
	/**
	 * If the id or the template is missing, shows a toast and sets no layout. Otherwise it builds
	 * the label, copies stored scores, chooses the query path or the direct list, and wires the
	 * four buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras qyid stays "" rather than null, so the missing template check below is
		// what stops the screen.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			qyid = bundle.getString(Constant.BUNDLE_INUI_ID);
			m_skey = bundle.getString("关键值");
			qyname = bundle.getString(Constant.BUNDLE_INUI_NAME);
			inputname = bundle.getString(Constant.BUNDLE_INUI_INPUT_NAME);
			tempfile = bundle.getString(Constant.BUNDLE_TEMP_FILE);
			workParamType = bundle.getString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS);
			inspectnode = (InspectNode) bundle.getParcelable(Constant.BUNDLE_INUI_INSPECTNODE);
			calltype = bundle.getString("calltype");
			m_userPosition = bundle.getString("position");
			bpshow = bundle.getBoolean("bPShow");
			m_score = bundle.getString("score");
			m_totaleva = bundle.getString("totaleva");
			m_trouble = bundle.getString("trouble");
			m_strorg = bundle.getString("m_strorg");
			m_attach = bundle.getString("attach");
			System.out.println(">>>>>>>>>>>>>>m_strorg is " + m_strorg);
			m_basic = bundle.getString("basicinfo");
			attachtable = bundle.getString(Constant.BUNDLE_INUI_ATTACHTABLE);
			
			scoreinfos = bundle.getParcelableArrayList(Constant.BUNDLE_SCORER_INFO);
			input = bundle.getString(Constant.BUNDLE_PLAN_INPUT_QUERY);
			localscoreinfos = bundle.getParcelableArrayList(Constant.BUNDLE_LOCALSCORE_INFO);
			colAL = bundle.getStringArrayList("colAL");
			valueAL = bundle.getStringArrayList("valueAL");
			planname = bundle.getString(Constant.BUNDLE_PLAN_NAME);
			sumcount = bundle.getInt("SUMCOUNT",0);
			m_sinspectViewType = bundle.getString("inspectviewtype");
			
		}
		// Bundle.getString returns null for a missing key, which is the case this first check
		// catches.
		if (qyid == null) {
			PublicTools.displayToast("没有找到ID!");
			Log.i(TAG, "没有找到ID");
		}else if(inspectnode == null){
			PublicTools.displayToast("没有模版！");
			Log.i(TAG, "没有模版！");
		}else{
			
			PublicTools.setActivityLayout(this, R.layout.querylistview,qyname);
			
			lv  = (ListView) findViewById(R.id.querylv_listview);
			((LinearLayout)findViewById(R.id.c030_querylv_lable)).setVisibility(View.VISIBLE);
			LinearLayout lyt_btn = (LinearLayout)findViewById(R.id.querylv_btn_lyt);
			// Any non-empty calltype hides the button bar. The same test is repeated after the
			// list is built, because that code makes the bar visible again.
			if(calltype != null){
				if(!"".equals(calltype))
				lyt_btn.setVisibility(View.GONE);
			}
			
			tvlable = (TextView)findViewById(R.id.c030_querylv_txt_lable);
			tvlable.setTextSize(20);
			// When the text comes out empty, the label is hidden. Example: with bpshow false and
			// no valueAL, showObjectDetail builds "+" and then trims it to "".
			showObjectDetail();
			if("".equals(tvlable.getText().toString())){
				tvlable.setVisibility(View.GONE);
			}
			// Each tap flips bdetail, switching the label between the last column only and every
			// column.
			tvlable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					bdetail = !bdetail;
					showObjectDetail();
				}
			});
			
			// Nothing earlier in onCreate sets planNode, so a fresh node is created here and
			// filled from the current plan.
			if(planNode == null){
				planNode = new PlanNode();  
			}
			PublicTools.getPlan(planNode);
			
			//显示分值信息
			serveScore();
			
			// These plans first look up the record through query 727 with qyid as text. The rows
			// and the button bar are built in onREDone when that answer arrives.
			if(planname.startsWith("营运客车安全")){
				m_dbresult    = new MobileDataProvider(this);
				
				iParamQueryId = 727;
				sParamQueryText = qyid ;                        //id作为查询条件
				
				// Used as both the executor ID and the call id, so the answer is handled by the
				// nID == 3 branch of onREDone.
				int callThreadType = 3;
				
				cExecutor = new QuerydbExecutor(this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
				step = GETDATA;
			}else{

				alists = new ArrayList<String>();
				alists = getShowList();
				c030_adapter = new C030_QualityInspectUiAdapter(this,alists);
				lv.setAdapter(c030_adapter);
				lv.setOnItemClickListener(this);
				
				// The bar is made visible for the list and hidden again when a calltype is set.
				LinearLayout lyt = (LinearLayout)findViewById(R.id.querylv_btn_lyt);
				lyt.setVisibility(View.VISIBLE);
				if(calltype != null){
					if(!"".equals(calltype))
					lyt.setVisibility(View.GONE);
				}
			}
			
			Button btn_good = (Button) findViewById(R.id.querylv_btn_good);
			// The button is hidden, so teseGoodScore is not reachable from the screen while this
			// line stays.
			btn_good.setVisibility(View.GONE);
			btn_good.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					teseGoodScore();
				}
			});
			
			Button btn_save = (Button) findViewById(R.id.querylv_btn_save);
			btn_save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					saveLocalScore();
				}
			});
			
			Button btn_submit = (Button) findViewById(R.id.querylv_btn_submit);
			btn_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Collected before the branch but checked only for plans outside the two named
					// ones below.
					ArrayList<String> itemcases = getElementCase();
					String scase ;
					// "营运客车安全" plans check element 1's value of each scored item. "企业自查" checks
					// element 2's selected text. Any null or empty entry blocks submit.
					if(planname.startsWith("营运客车安全")||planname.equalsIgnoreCase("企业自查")){
						int nIdx = 1;
						if(planname.startsWith("营运客车安全")){
							nIdx = 1;
						}else{
							nIdx = 2;
						}
						boolean bSelect = planname.equalsIgnoreCase("企业自查");
						ArrayList<String> unqualify = getUnQualify(nIdx, bSelect);      //获得评定项的此的结果
						for (int i=0; i<unqualify.size(); i++) {
							String result = unqualify.get(i);
							if(result == null || "".equalsIgnoreCase(result)){
								PublicTools.displayToast("没有完成评定，不能提交！");
								Log.i(TAG, "没有评定，不能提交！");
								return;
							}
						}
						
					}else{
						
						ArrayList<Float> itemscores = getElementScore();         //获得评分项的分数
						for (int i = 0; i < itemscores.size(); i++) {
							// -1 or below means unscored, since getElementScore reports empty
							// scores as -1, whatever the score label.
							if("得分".equals(m_score)){
								Float score = itemscores.get(i);
								if(score <= -1){
									PublicTools.displayToast("没有评完分，不能提交！");
									Log.i(TAG, "没有评完分，不能提交！");
									return;
								}
							}else{
								Float score = itemscores.get(i);
								if(score <= -1){
									PublicTools.displayToast("没有评完分，不能提交！");
									Log.i(TAG, "没有评完分，不能提交！");
									return;
								}
							}
						}
						
						// Every case item must have a value in its first element.
						for (int i=0; i<itemcases.size(); i++) {
							scase = itemcases.get(i);
							if(scase == null || scase.equalsIgnoreCase("")){
								PublicTools.displayToast("没有评完情况，不能提交！");
								Log.i(TAG, "没有情况，不能提交！");
								return;
							}
						}
					}
					// Refreshes isHasGrade, gradeResult and gradeSign from the tree so the checks
					// below see the latest entries.
					getGradeSign();
					
					if(isHasGrade){
						// "请选择" counts as no grade.
						if(gradeResult.equalsIgnoreCase("") || gradeResult.equalsIgnoreCase("请选择")){
							PublicTools.displayToast("没有企业评级，不能提交！");
							Log.i(TAG, "没有企业评级，不能提交！");
							return;							
						}else if(gradeSign.equalsIgnoreCase("")){
							PublicTools.displayToast("没有签名，不能提交！");
							Log.i(TAG, "没有签名，不能提交！");
							return;
						}
					}
					// submit runs only if the user confirms in the dialog.
					submitBox("提交");
				}
			});

			Button btn_back = (Button) findViewById(R.id.querylv_btn_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					backBox();
				}
			});
		}
		
	}
	//填充缺省值
	private void tianchong(){
		// For each scored item, copies the value of its "分值" element into every "评分" element of
		// that item, then rebuilds the list. Example: elements [分值=10, 评分=""] end as [分值=10,
		// 评分=10]. Items without a "分值" value are left unchanged.
		ArrayList<InspectTable> altable = inspectnode.tables;	
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						List<InspectElement> elements = inItem.inspectelements;
						String fenzhi = "";
						for (int l = 0; l < elements.size(); l++) {
							if("分值".equals(elements.get(l).elementname)){
								fenzhi = elements.get(l).value;
							}
							if(!"".equals(fenzhi)){
								for (int p = 0; p < elements.size(); p++) {
									if("评分".equals(elements.get(p).elementname)){
										elements.get(p).value = fenzhi;
									}
								}
							}
						}
					}
				}
			}
		}
		// Rebuilding the rows and the adapter makes the list show the copied values.
		alists = new ArrayList<String>();
		alists = getShowList();
		c030_adapter = new C030_QualityInspectUiAdapter(this,alists);
		lv.setAdapter(c030_adapter);
		lv.setOnItemClickListener(this);
	}
	
	//显示详细的属性
	private void showObjectDetail(){
		// The shown name is the kernel user name unless inputname was passed in.
		String name = ClientKernel.getKernel().getUserName();
		if(inputname != null && !inputname.equalsIgnoreCase("")){
			name = inputname;
		}
		// The first character marks the state: "+" for collapsed and "-" for expanded.
		String txt_lable = bdetail?"-":"+";
		String sPrefix = "";
		if (planname.equalsIgnoreCase("企业自查") || planname.equalsIgnoreCase("辖区抽查")) {
			sPrefix = "用户:";
		} else {
			sPrefix = "专家:";
		}
		txt_lable += sPrefix+name+"\n";
		if(m_userPosition != null && !"".equals(m_userPosition)){
			txt_lable += m_userPosition+name+"\n";
		}
		// Without bpshow the user and position lines are dropped and only the marker is kept.
		if(!bpshow){
			txt_lable = bdetail?"-":"+";
		}
		
		// The collapsed form shows only the last column and value, and only when valueAL holds
		// more than one entry. Example: colAL [a,b,c] and valueAL [x,y,z] add "c:z".
		if(!bdetail){
			if(valueAL != null && valueAL.size()>1){
				// i is fixed at 0, so the two-space indent is added only when bpshow is true.
				int i = 0;
				if(!bpshow && i != 0){
					txt_lable += "  ";
				}else if(bpshow){
					txt_lable += "  ";
				}
				txt_lable += colAL.get(colAL.size()-1) + ":" + valueAL.get(valueAL.size()-1) + "\n";
			}
		}else{
			if(valueAL != null && valueAL.size()>1){
				// The expanded form lists columns 1 onward. When bpshow is false the first listed
				// line is not indented.
				for (int i = 1; i < valueAL.size(); i++) {
					if(!bpshow && i != 1){
						txt_lable += "  ";
					}else if(bpshow){
						txt_lable += "  ";
					}
					txt_lable += colAL.get(i) + ":" + valueAL.get(i) + "\n";
				}
			}
		}
		// Removes the last character, normally the trailing newline. If only the marker was built,
		// this leaves "", which onCreate hides.
		txt_lable = txt_lable.substring(0,txt_lable.length()-1);
		tvlable.setText(txt_lable);
		
	}

	/**
	 * Scans every item of the tree. For grade items and items whose name starts with "签字",
	 * "营运客车安全" plans read element 0 as the signature and clear isHasGrade. Other plans read
	 * element 0 as the grade and element 1 as the signature, and set isHasGrade. A later matching
	 * item overwrites values from an earlier one.
	 */
	public void getGradeSign(){
		ArrayList<InspectTable> altable = inspectnode.tables;	
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isGrade(inItem.name)||inItem.name.startsWith("签字")){
						if(planname.startsWith("营运客车安全")){
							isHasGrade = false;
							InspectElement inresult = inItem.inspectelements.get(0);
							gradeSign = inresult.value;
						}else{
							isHasGrade = true;
							InspectElement inresult = inItem.inspectelements.get(0);
							InspectElement iner      = inItem.inspectelements.get(1);
							gradeResult     = inresult.value;
							gradeSign       = iner.value;
						}
					}
				}
			}
		}
	}
	/**
	 * For scored items with at least three elements, writes four fifths of the integer part of
	 * element 0 into element 2 using integer arithmetic. Example: "10.0" gives 8 and "7.5" gives
	 * 7*4/5 = 5. An empty element 0 gives 0.
	 */
	public void teseGoodScore(){
		ArrayList<InspectTable> altable = inspectnode.tables;	
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						if(inItem.inspectelements.size() >= 3){
							InspectElement ie = inItem.inspectelements.get(0);
							int vv = 0;
							if(ie != null){
								String tmp = ie.value;
								if(tmp == null || tmp.equalsIgnoreCase("")){
									
								}else{
									vv = Integer.valueOf(tmp.substring(0, tmp.indexOf(".")));
								}								
								vv = vv*4/5;
							}
							InspectElement iescore = inItem.inspectelements.get(2);
							iescore.value = vv+"";
						}
					}
				}
			}		
		}
	}
	
	
	//为显示查询的利用原来的得分
	public void serveScore(){
		// Copies stored scores into element 2 of scored items, or element 0 of case items, and
		// fills the attachment grid. A local draft is used when one was passed. Otherwise server
		// scores are used, and only for tables whose mtype matches the score's type.
		System.out.println("servescore");
		int attachsize = 0;
		if(localscoreinfos != null){											//假如存在暂存
			ArrayList<InspectTable> altable = inspectnode.tables;
			for (int k=0;k<altable.size();k++) {
				InspectTable table = altable.get(k);
				ArrayList<InspectGrop> alInsGrop = table.grops;
				for (int i=0; i<alInsGrop.size(); i++) {
					InspectGrop inGrop = alInsGrop.get(i);
					ArrayList<InspectItem> alinItem = inGrop.items;
					// attachsize gains each group's item count and then 1 per item, so the grid
					// gets twice as many rows as there are items. Example: two groups of three
					// items give 3+3+3+3 = 12 rows.
					attachsize += alinItem.size();                              //查看附件表的大小
					for (int j=0; j<alinItem.size(); j++) {
						attachsize += 1;
						InspectItem inItem = alinItem.get(j);
						for (int m = 0; m < localscoreinfos.size(); m++) {
							String sitemid = localscoreinfos.get(m).itemid;
							String sscore = localscoreinfos.get(m).score;
							String num = localscoreinfos.get(m).num;
							String itemid = inItem.id;
							if(sitemid.equalsIgnoreCase(itemid)){
								if(Constant.isItemName(inItem)){
									if(inItem.inspectelements.size() >= 3){
										InspectElement iescore = inItem.inspectelements.get(2);
										iescore.value = sscore;
										// Reverses the "num-selected" joining done in
										// getSaveLocalScoreInfo. Example: "3-B" sets num to "3"
										// and selected to "B", and "3" alone leaves selected
										// unchanged.
										String[] temp = num.split("-");
										iescore.num = temp[0];
										if(temp.length>1){
											iescore.selected = temp[1];
										}
										Log.i(TAG, "inItemName:" + inItem.name + " sitemid:" + sitemid + " sscore:" + sscore);
										
									}
								}else if(Constant.isCase(inItem.name)){
									if(inItem.inspectelements != null && inItem.inspectelements.size() >= 1){
										InspectElement iescore = inItem.inspectelements.get(0);
										iescore.value = sscore;
										// Case items keep the stored value in both value and num.
										iescore.num = sscore;
										Log.i(TAG, "inItemName:" + inItem.name + " sitemid:" + sitemid + " sscore:" + sscore);
									}
								}
							}
						}
					}
				}
			}
			// The grid is kept if it already exists. A new grid takes row m from the m-th draft
			// entry, which matches how getSaveLocalScoreInfo chooses grid rows.
			if(m_cAttaAdapter == null){
				m_cAttaAdapter = new ObjectAttach[attachsize][5];
				for (int m = 0; m < localscoreinfos.size(); m++) {							//获得scoreinfo的条数
					String id = localscoreinfos.get(m).id;
					ArrayList<ObjectAttach> attAL = localscoreinfos.get(m).attach;
					if(attAL!=null){
						for (int n = 0; n < attAL.size(); n++) {							//一条记录里面的试图
							// Only draft attachments with a non-empty full path are placed in the
							// grid.
							if(attAL.get(n).m_sFullName!= null && !"".equals(attAL.get(n).m_sFullName)){
								m_cAttaAdapter[m][n] = attAL.get(n);
								
							}
						}
					}
				}
			}
		}else{
			System.out.println("else");
			if(scoreinfos != null){
				System.out.println("scoreinfos is not null");
				ArrayList<InspectTable> altable = inspectnode.tables;
				for (int k=0;k<altable.size();k++) {
					InspectTable table = altable.get(k);
					ArrayList<InspectGrop> alInsGrop = table.grops;
					String mtype = table.mtype;
					for (int i=0; i<alInsGrop.size(); i++) {
						InspectGrop inGrop = alInsGrop.get(i);
						ArrayList<InspectItem> alinItem = inGrop.items;
						attachsize += alinItem.size();                              //查看附件表的大小
						for (int j=0; j<alinItem.size(); j++) {
							attachsize += 1;
							InspectItem inItem = alinItem.get(j);
							for (int m = 0; m < scoreinfos.size(); m++) {
								String smtype = scoreinfos.get(m).type;
								String sitemid = scoreinfos.get(m).itemid;
								String sscore = scoreinfos.get(m).score;
								String num = scoreinfos.get(m).num;
								// Server scores without a type cannot be matched to a table and
								// are skipped.
								if(smtype == null ){
									continue;
								}
								if(smtype.equalsIgnoreCase(mtype)){
									String itemid = inItem.id;
									if(sitemid.equalsIgnoreCase(itemid)){
										if(Constant.isItemName(inItem)){
											if(inItem.inspectelements.size() >= 3){
												InspectElement iescore = inItem.inspectelements.get(2);
												iescore.value = sscore;
												iescore.num = num;
												Log.i(TAG, "inItemName:" + inItem.name + " smtype:" + smtype + " sitemid:" + sitemid + " sscore:" + sscore);

											}
										}else if(Constant.isCase(inItem.name)){
											if(inItem.inspectelements != null && inItem.inspectelements.size() >= 1){
												InspectElement iescore = inItem.inspectelements.get(0);
												iescore.value = sscore;
												Log.i(TAG, "inItemName:" + inItem.name + " smtype:" + smtype + " sitemid:" + sitemid + " sscore:" + sscore);
											}
										}
									}
								}
							}
						}
					}
				}
				if(m_cAttaAdapter == null){
					m_cAttaAdapter = new ObjectAttach[attachsize][5];
				}
				// Any exception while copying server attachments, such as an entry with more than
				// five attachments or more entries than grid rows, ends the copy with a toast.
				try {
					for (int m = 0; m < scoreinfos.size(); m++) {							//获得scoreinfo的条数
						ArrayList<ObjectAttach> attAL = scoreinfos.get(m).attach;
						if(attAL!=null){
							for (int n = 0; n < attAL.size(); n++) {							//一条记录里面的试图
								// Server attachments are placed only when they have a full name
								// and a non-empty URL.
								if(attAL.get(n).m_sFullName!= null && !"".equals(attAL.get(n).m_sURL)){
									m_cAttaAdapter[m][n] = attAL.get(n);				
								}
							}
						}
					}
				} catch (Exception e) {
					PublicTools.displayLongToast("加载附件失败");
				}
			}
		}
	}
	
	//删除原来输入的结果
	public void delScore(){
		// Clears element 2 of every scored item, and for "营运客车安全例行检查" also element 1, plus element
		// 0 of case items. back() calls it before returning the tree so the plan screen gets a
		// blank template.
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						if(inItem.inspectelements.size() >= 3){
							InspectElement iescore = inItem.inspectelements.get(2);
							iescore.value = "";
							//对于营运客车安全检查，要删除评价的
							if(planname.equalsIgnoreCase("营运客车安全例行检查")){
								InspectElement ie_evaluation = inItem.inspectelements.get(1);
								ie_evaluation.value = "";
							}
						}
					}else if(Constant.isCase(inItem.name)){
						if(inItem.inspectelements != null && inItem.inspectelements.size() >= 1){
							InspectElement iescore = inItem.inspectelements.get(0);
							iescore.value = "";
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the rows in tree order: a "name:showname" header for each group, then "name:text" for
	 * each item. It also resets and recomputes maxItem and totalscore, may move totaleva, may
	 * change Constant.TXT_SCORE, and fills resultMap for total rows.
	 */
	@SuppressLint("ParserError")
	public ArrayList<String> getShowList(){
		ArrayList<String> alists = new ArrayList<String>();
		maxItem = 0;
		totalscore = 0;
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				alists.add(inGrop.name+":"+inGrop.showname);

				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					String itemname;

					InspectItem inItem = alinItem.get(j);
					String standscore = "";
					// -1 marks an item as unscored. It stays -1 when element 2 is empty or its
					// type is not "digit" or "double".
					float score = -1;
					String rvalue = "";
					String selected = null;
					String evaluation = null;
					if(inItem.inspectelements!=null && inItem.inspectelements.size()>0){
						if(Constant.isItemName(inItem.name)){
							//对于营运客车安全要显示评价的结果
							if(planname.equalsIgnoreCase("营运客车安全例行检查")){
								InspectElement ie_evaluation = inItem.inspectelements.get(1);
								evaluation = ie_evaluation.value;
							}else{
								InspectElement ie_standscore = inItem.inspectelements.get(0);
								// The standard score is shown only when element 0's control is
								// "show".
								if("show".equals(ie_standscore.control)){
									standscore = ie_standscore.value;
								}
								InspectElement iescore = inItem.inspectelements.get(2);
								String s = iescore.value;
								selected = iescore.selected;
								if(iescore.type.equalsIgnoreCase("digit") || iescore.type.equalsIgnoreCase("double")){
									if(s == null || s.equalsIgnoreCase("")){
										
									}else{
										score = Float.valueOf(s);
									}
								}
								Log.i(TAG, "score:" + score + " " + inItem.name);
							}
						}else if(Constant.isCase(inItem.name)){
							InspectElement ie_case = inItem.inspectelements.get(0);		
							rvalue = ie_case.value;
						}else if(inItem.name.startsWith("车辆信息")){
							InspectElement element = inItem.inspectelements.get(0);
						}
					}
					if(Constant.isItemName(inItem)){
						// maxItem counts the scored items of the current build.
						// submit uses it as the number of attachment rows to check.
						maxItem++;
						//对于营运客车安全显示评价的结果
						if(planname.equalsIgnoreCase("营运客车安全例行检查")){
							if(evaluation == null){
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_EVALUATION;
							}else{
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_EVALUATION + evaluation;
							}
						}else{
							// Writes into a shared static label, so the change also affects later
							// builds and other rows.
							if(m_score != null && !"".equals(m_score)){
								Constant.TXT_SCORE = m_score + ":";
							}
							// A selected option text takes precedence over the numeric score in
							// the row.
							if(selected != null && !"".equals(selected)){
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + selected;
								if(m_totaleva != null && !"".equals(m_totaleva)){
									String[] split = m_totaleva.split(";");
									int n = 0;
									if(totaleva == null || "".equals(totaleva)){
										totaleva = split[0];
									}
									
									for (int j2 = 0; j2 < split.length; j2++) {
										if(totaleva.equals(split[j2])){
											n = j2;
											break;
										}
									}
									for (int m = 0; m < split.length; m++) {
										System.out.println("m is "+m);
										System.out.println("selected is "+selected);
										System.out.println("split[m] is "+split[m]);
										// Takes the first level after the current one that the
										// selection starts with, so totaleva only moves to later
										// levels in m_totaleva.
										if (selected.startsWith(split[m])) {
											if(n < m){
												totaleva = split[m];
												break;
											}
										}
									}
								}
							}else if(score <= -1){		
								if("1.营运证".equals(inItem.showname) || "2.深圳通".equals(inItem.showname)){
									itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_RESULT;
								}else{
									itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE;
								}
							}else{
								// For these two items a score of 0.0 shows "无" and any other score
								// shows "有".
								if("1.营运证".equals(inItem.showname) || "2.深圳通".equals(inItem.showname)){
									String num = score == 0.0 ? "无" : "有";
									itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_RESULT + num;
								}else{
									itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + score;
								}
							}
						}
					}else  if(inItem.name.equalsIgnoreCase(Constant.TIEM_TYPE_TOTLE)){				//假如是总分的话
						// Each "{key}" in the formula is replaced by a number before evaluation.
						// The first key taken from the map's key set gets totalscore, and every
						// other key gets the matching item's element 2 value via findByName.
						// totalscore holds only the group totals built above this row in the walk.
						if(inItem.formula != null && !"".equals(inItem.formula)){					//假如有计算公式
							String formula = inItem.formula;
							String formula1 = "";
							ExpressionFactory factory = 
									ExpressionFactoryImpl.getInstance();
							resultMap = findKeys(formula);							
							List<String> keyList = new ArrayList<String>();
							Set<String> sets = resultMap.keySet();					//获得key值
							Iterator<String> iter = sets.iterator();
							while (iter.hasNext()) {
								String str = iter.next();
								keyList.add(str);
								resultMap.put(str, findByName(str));
							}
							if(m_totaleva != null && !"".equals(m_totaleva) && m_score!= null && !"".equals(m_score)){
								if (resultMap != null && resultMap.size() > 0) {
									formula1 = formula.replace(keyList.get(0), totalscore+"");//先算当前分值

									for (int j1 = 1; j1 < resultMap.size(); j1++) {
										formula1 = formula1.replace(keyList.get(j1),
												resultMap.get(keyList.get(j1)) + "");
									}
								}
								Expression el = factory.create(formula1);
								// The expression is evaluated with "obj" bound to this activity. A
								// non-empty result is rounded to two decimals and negatives become
								// "0". Example: 87.5 shows "87.50" and -3.456 shows "0".
								Object result1 = el.evaluate("obj", this);
								if(result1 != null && !"".equals(result1)){
									double d = Double.parseDouble(result1.toString());									
									String formatd = String.format("%.2f", d);
									if (Double.parseDouble(formatd) < 0) {
										formatd = "0";
									}
									result1 = formatd;
								}else{
									result1 = "";
								}
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + result1;
							}else{
								
								if (resultMap != null && resultMap.size() > 0) {
									formula1 = formula.replace(keyList.get(0), totalscore+"");//先算当前分值

									for (int j1 = 1; j1 < resultMap.size(); j1++) {
										formula1 = formula1.replace(keyList.get(j1),
												resultMap.get(keyList.get(j1)) + "");
									}
								}
								Expression el = factory.create(formula1);
								Object result1 = el.evaluate("obj", this);
								if(result1 != null && !"".equals(result1)){
									double d = Double.parseDouble(result1.toString());									
									String formatd = String.format("%.2f", d);
									if (Double.parseDouble(formatd) < 0) {
										formatd = "0";
									}
									result1 = formatd;
								}else{
									result1 = "";
								}
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + result1;
							}
						}else{
							// Without a formula, the row shows totaleva when both m_totaleva and
							// m_score are set, and totalscore otherwise.
							if(m_totaleva != null && !"".equals(m_totaleva) && m_score!= null && !"".equals(m_score)){
								Constant.TXT_SCORE = m_score + ":";
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + totaleva;
							}else{
								itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + totalscore;
							}
						}
					}else if(inItem.name.equalsIgnoreCase(Constant.TIEM_TYPE_GROUP_TOTLE)){		//合计
						// Each comma-separated part of ran loses its first character and the rest
						// must parse as an integer. Example: "#1,#10" sums the scores of item
						// numbers 1 to 10 through getElementTotleScore.
						String ran = inItem.ran;
						String[] s = ran.split(",");
						String smin = s[0].substring(1, s[0].length());
						String smax = s[1].substring(1, s[1].length());						
						int imin = Integer.valueOf(smin);
						int imax = Integer.valueOf(smax);
						score = getElementTotleScore(imin, imax);
						
						// The group's maximum comes from the showname text between the last "（"
						// (or "(") and the last "分". Example: "管理（20分）" gives 20, and a score of
						// 15 then shows "比值 75.0%".
						String is = inItem.showname;
						int iss = is.lastIndexOf('（');												//获得最后出现的中文括号
						if(iss == -1){
							iss = is.lastIndexOf('(');
						}
						iss +=1;
						int ise = is.lastIndexOf('分');
						String ss = is.substring(iss, ise);
						double itotal = Double.valueOf(ss);

						score = Float.parseFloat(new Formatter().format("%.2f", score).toString());
						float fscore = Float.valueOf(score);
						float ftotal = (float)(itotal);
						float f = fscore/ftotal*100;
						f = Float.parseFloat(new Formatter().format("%.2f", f).toString());
						itemname = inItem.showname + "\n" + standscore + " " + Constant.TXT_SCORE + score + " 比值 " + f + "%";
						// totalscore is cleared at the start of each build and sums the group totals.
						totalscore += score;
					}
					else if(Constant.isGrade(inItem.name)){
						// Grade items show element 0 as the grade and element 1 as the signature,
						// each as elementname followed by value.
						InspectElement ie_grade = inItem.inspectelements.get(0);
						InspectElement ie_sign  = inItem.inspectelements.get(1);
						
						String s_grade   = ie_grade.elementname + ie_grade.value;
						String s_sign    = ie_sign.elementname + ie_sign.value;
						
						itemname = inItem.showname + "\n" + s_grade + "\n" + s_sign;
					}else if(inItem.name.equalsIgnoreCase("签字")){
						InspectElement ie_sign  = inItem.inspectelements.get(0);
						
						String s_sign    = ie_sign.elementname + ie_sign.value;
						itemname = inItem.showname + "\n" + s_sign;
					}else if(inItem.name.equalsIgnoreCase("车辆信息")){
						// Vehicle information items need seven elements, shown one per line.
						InspectElement ie_num     		= inItem.inspectelements.get(0);
						InspectElement ie_company 		= inItem.inspectelements.get(1);
						InspectElement ie_certificate 	= inItem.inspectelements.get(2);
						InspectElement ie_date    		= inItem.inspectelements.get(3);
						InspectElement ie_id    		= inItem.inspectelements.get(4);
						InspectElement ie_person 		= inItem.inspectelements.get(5);
						InspectElement ie_pCompany    	= inItem.inspectelements.get(6);
						String s_num          		= ie_num.elementname + ie_num.value;
						String s_company      		= ie_company.elementname + ie_company.value;	
						String s_certificate  		= ie_certificate.elementname +ie_certificate.value;
						String s_date    			= ie_date.elementname + ie_date.value;
						String s_id    				= ie_id.elementname+ie_id.value;
						String s_person    			= ie_person.elementname+ie_person.value;
						String s_pCompany    		= ie_pCompany.elementname+ie_pCompany.value;
						itemname = inItem.showname + "\n" + s_num + "\n" + s_company + "\n" + s_certificate + "\n" + s_date+ "\n" + s_id + "\n" + s_person + "\n" + s_pCompany;
					}else if(Constant.isCase(inItem.name)){
						itemname = inItem.showname + "\n" + "有/无" + " " + Constant.TXT_RESULT + rvalue;
					}else{
						itemname = inItem.showname ;
					}

					// The item name prefix lets onItemClick and Constant.isClicked tell row kinds
					// apart.
					String str = inItem.name + ":" + itemname;
					alists.add(str);
				}
			}
		}
		return alists;
	}
	
	
	/**
	 * 找出表达式中的{key}变量，初始值为0
	 * @param formula
	 * @return
	 */
	private Map<String, Object> findKeys(String formula) {
		// Returns every "{...}" match, braces included, mapped to 0. The non-greedy pattern gives
		// "{a}" and "{b}" for "{a}+{b}", and a repeated key appears once.
		Map<String, Object> map = new HashMap<String, Object>();
		Pattern p = Pattern.compile("\\{.*?\\}");
		Matcher m = p.matcher(formula);
		while (m.find()) {
			map.put(m.group(), 0);
		}
		return map;
	}
	
	/**
	 * 根据表达式中的任意变量，获取页面中对变量所表示项的赋值
	 * @param str
	 * @return
	 */
	private float findByName(String str){
		// Returns element 2 of the first item that Constant.isKeyItem matches to str. An empty
		// value or no matching item gives 0.
		float score = 0;	
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					
					if(Constant.isKeyItem(inItem,str)){
						String s = inItem.inspectelements.get(2).value;
						float iscore = 0;
						if(s == null || s.equalsIgnoreCase("")){
						}else{
							iscore = Float.valueOf(s);
						}
						score = iscore;
						return score;
					}
				}
			}		
		}	
		
		return score;
	}
	
	//获得总分项的值
	public float getElementTotleScore(int min,int max){
		// Sums element 2 of the scored items whose item number lies in min..max inclusive. Empty
		// values count as 0.
		float totle = 0;
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						int itemnum = Constant.getItemNum(inItem);
						if(itemnum>=min && itemnum<=max){
							if(inItem.inspectelements.size() >= 3){
								String s = inItem.inspectelements.get(2).value;
								float iscore = 0;
								if(s == null || s.equalsIgnoreCase("")){

								}else{
									iscore = Float.valueOf(s);
								}
								totle = totle + iscore;
							}
						}						
					}
				}
			}		
		}
		return totle;
	}
	
	//获得评定项的值
	public ArrayList<String> getElementEvaluation(){
		// One entry per scored item with at least three elements, taken from element 1, in tree
		// order.
		ArrayList<String> evaluation = new ArrayList<String>();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						if(inItem.inspectelements.size() >= 3){
							String sevaluation = inItem.inspectelements.get(1).value;
							evaluation.add(sevaluation);
						}
					}
				}
			}		
		}

		return evaluation;
	}
	//获得评定项的值
	public ArrayList<String> getUnQualify(int nIdx, boolean bSelect){
		// One entry per scored item with at least three elements, in tree order. bSelect chooses
		// element nIdx's selected text instead of its value.
		ArrayList<String> alunqualify = new ArrayList<String>();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						if(inItem.inspectelements.size() >= 3){
							String unqualify = bSelect ? inItem.inspectelements.get(nIdx).selected : inItem.inspectelements.get(nIdx).value;
							alunqualify.add(unqualify);
						}
					}
				}
			}		
		}

		return alunqualify;
	}
	//获得评分项的值
	public ArrayList<Float> getElementScore(){
		// One entry per scored item with at least three elements, in tree order, which is the list
		// checked before submit.
		ArrayList<Float> scores = new ArrayList<Float>();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						if(inItem.inspectelements.size() >= 3){
							String s = inItem.inspectelements.get(2).value;
							Float iscore = (float)-1;
							if(s == null || s.equalsIgnoreCase("")){

							}else{
								iscore = Float.valueOf(s);
							}
							scores.add(iscore);
						}
					}
				}
			}		
		}

		return scores;
	}

	//获得事实情况
	public ArrayList<String> getElementCase(){
		// One entry per case item, taken from its first element's value.
		ArrayList<String> results = new ArrayList<String>();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isCase(inItem.name)){
						String scase = inItem.inspectelements.get(0).value;
						results.add(scase);
					}
				}
			}
		}
		return results;
	}

	//获得评分项的id
	public ArrayList<String> getItemScoreId(){
		// Every scored item is included regardless of its element count, so positions can differ
		// from getElementScore when an item has fewer than three elements.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isItemName(inItem)){
						ids.add(inItem.id);
					}
				}
			}
		}
		return ids;
	}
	//获得事实情况的id
	public ArrayList<String> getItemCaseId(){
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					InspectItem inItem = alinItem.get(j);
					if(Constant.isCase(inItem.name)){
						ids.add(inItem.id);
					}
				}
			}
		}
		return ids;
	}
	
	/**
	 * 提交框
	 */
	private void submitBox(String submit){
		// Only a "yes" answer starts submit. Returning true lets the dialog close for any answer.
		new BPowerAndroidMsgBox(this, "是否确认'" + submit + "'?","询问", 
				36, 0, new BPowerMsgBoxResult(){

					@Override
					public boolean onMsgBoxResult(int nID, int nResult) {
						if(BPowerAndroidMsgBox.IDYES == nResult){
							submit();
						}
						return true;
					}					
				}).show();
	}
	/**
	 * 返回框
	 */
	private void backBox(){
		// When the local score file for this workParamType exists, the dialog offers to save.
		// "Yes" writes a draft named planname_qyname_timestamp.xml before going back, and a result
		// of 7 goes back without saving. Otherwise the dialog warns that scores will be lost and
		// goes back on "yes".
		String tmp = "请确认是否返回？选择'是'，已评分信息将丢失！";
		String file_localscore = PublicTools.PATH_BPOWER + workParamType + Constant.LOCALSCORE;
		if(isHaveLocalScore(file_localscore)){
			tmp = "是否保存当前分数！";
			new BPowerAndroidMsgBox(this, tmp,"询问", 
					35, 0, new BPowerMsgBoxResult(){

						@Override
						public boolean onMsgBoxResult(int nID, int nResult) {
						
							if(BPowerAndroidMsgBox.IDYES == nResult){
								LocalScoreInfo info = getSaveLocalScoreInfo();
								SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
								String sDate = format1.format(new Date());
								String path = PublicTools.PATH_BPOWER+planname+"_"+qyname+"_"+sDate+".xml";							
								saveLocalScoreXml(info,path);
								back();
								
							}else if(7 == nResult){
								back();
							}
							return true;
						}					
					}).show();
		}else{
			new BPowerAndroidMsgBox(this, tmp,"询问", 
					36, 0, new BPowerMsgBoxResult(){

						@Override
						public boolean onMsgBoxResult(int nID, int nResult) {
							if(BPowerAndroidMsgBox.IDYES == nResult){
								back();
							}
							return true;
						}					
					}).show();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Routes the back key through the same dialog instead of closing at once.
		backBox();

		Log.i(TAG, "onBackPressed");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Rebuilds the rows to read the tapped row's text. Only rows accepted by
		// Constant.isClicked, or starting with "车辆信息" or "签字", open a detail screen.
		Intent intent = new Intent(this, C030_QualityInspectDetailUiActivity.class);
		int count = 0;
		ArrayList<String> alists = getShowList();
		ArrayList<InspectTable> altable = inspectnode.tables;
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			String name = alists.get(position);
			Log.i(TAG, "position:" + position);
			if(Constant.isClicked(name) || name.startsWith("车辆信息")||
					name.startsWith("签字")){
				for (int i=0; i<alInsGrop.size(); i++) {
					// count adds 1 per group header and 1 per item, so it follows list positions.
					// Example: one group whose header is row 0, tapping row 2 checks item 0 at
					// count 1, then matches item 1 at count 2.
					count += 1;
					InspectGrop inGrop = alInsGrop.get(i);
					ArrayList<InspectItem> initems = inGrop.items;
					for (int j=0; j<initems.size(); j++) {
						
						if(count == position){
							InspectItem inItem = initems.get(j);
							int tmpcount = inItem.titlenum;
							// The value sent to the detail screen is the row position minus the
							// item's titlenum.
							tmpcount = position - tmpcount; 
							Log.i(TAG, "count:" + count + " 项名:" + inItem.name);							
							
							// The listed workParamType values open the tab detail screen with the
							// full context. Other types open the plain detail screen. Both paths
							// finish this activity after starting the next one.
							if(!("双考核".equals(workParamType) || "公交".equals(workParamType) || "客运".equals(workParamType)
									|| "辖区考核".equals(workParamType) ||
									workParamType.equalsIgnoreCase("企业自查") || workParamType.equalsIgnoreCase("辖区抽查")||
									workParamType.equalsIgnoreCase("港航") || workParamType.equalsIgnoreCase("场站检查")||
									workParamType.equalsIgnoreCase("辖区场站检查"))){

								
								Bundle bundle = new Bundle();
								bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME,inputname);
								bundle.putInt(Constant.BUNDLE_INUI_POSITION, tmpcount);
								bundle.putString(Constant.BUNDLE_INUI_ID,qyid);
								bundle.putString(Constant.BUNDLE_INUI_NAME, qyname);
								bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);							
								bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
								bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
								bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
								bundle.putString("关键值", m_skey);
								bundle.putInt("SUMCOUNT", sumcount);			
								intent.putExtras(bundle);
								startActivity(intent);
								this.finish();
							}else{

								intent = new Intent(this, C030_QualityInspectTabDetailUiActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME,inputname);
								bundle.putInt(Constant.BUNDLE_INUI_POSITION, tmpcount);
								bundle.putString(Constant.BUNDLE_INUI_ID,qyid);
								bundle.putString(Constant.BUNDLE_INUI_NAME, qyname);
								bundle.putString(Constant.BUNDLE_INUI_ATTACHTABLE, attachtable);
								bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);				
								bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
								bundle.putString("calltype", calltype);
								bundle.putString("position", m_userPosition);
								bundle.putBoolean("bPShow", bpshow);
								bundle.putString("score", m_score);
								bundle.putString("totaleva", m_totaleva);
								bundle.putString("trouble", m_trouble);
								bundle.putString("m_strorg", m_strorg);
								bundle.putString("attach", m_attach);
								bundle.putString("basicinfo", m_basic);
								bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
								bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
								bundle.putString("inspectviewtype", m_sinspectViewType);
								bundle.putString("关键值", m_skey);
								
								bundle.putInt("SUMCOUNT", sumcount);
								// The column and value lists are passed only when valueAL exists.
								if(valueAL != null){
									bundle.putStringArrayList("colAL", colAL);
									bundle.putStringArrayList("valueAL", valueAL);
								}
								intent.putExtras(bundle);
								startActivity(intent);
								this.finish();
							}
							
						}
						count += 1;
					}
				}
			}
		}	
	}

	/**
	 * Builds the submission from the tree and starts the upload. It relies on maxItem and
	 * totalscore from the last getShowList run.
	 */
	public void submit(){
		if(m_attach != null && !"".equals(m_attach)){
			//判断每项是否已拍照
			for (int i = 0; i < maxItem; i++) {
				if(m_cAttaAdapter[i][0] == null){
					PublicTools.displayLongToast("考核附件不允许为空,第" + (i + 1) + "项请拍照");
					return;
				}
			}
		}
		if(islocalscoreinfo){
			m_skey = localscoreinfo.key;
			qyid = localscoreinfo.companyId;	
		}
		submitInfo = new InspectSubmitInfo();
		submitInfo.table = "评分分数表";
		submitInfo.key = qyid;
		if(!"".equals(m_skey)){
			submitInfo.key = m_skey;
		}
		submitInfo.usertype = planNode.userType;
		ArrayList<InspectTable> infotable = inspectnode.tables;
		// One submit table per template table, carrying that table's method and mtype.
		for (int i = 0; i < infotable.size(); i++) {
			InspcetSubmitTable isubtable = new InspcetSubmitTable();
			isubtable.tablemethod = infotable.get(i).method;
			isubtable.tablemtype = infotable.get(i).mtype;
			InspectTable table = inspectnode.tables.get(i);
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int k1=0; k1<alInsGrop.size(); k1++) {
				ArrayList<InspectItem> alinItem = alInsGrop.get(k1).items;
				for (int k2=0; k2<alinItem.size(); k2++) {
					InspectItem inItem = alinItem.get(k2);
					if(Constant.isItemName(inItem.name)){
						if(inItem.inspectelements.size() >= 3){
							InspectScore is = new InspectScore();

							is.id = inItem.id;

							// "营运客车安全" plans send "1" for passed items. A "不合格" item sends "0" and
							// appends ";" plus the text before the first "." of element 2 to the
							// id. Example: element 2 "12.灯光" gives id "…;12".
							if(planname.startsWith("营运客车安全")){
								is.value = inItem.inspectelements.get(1).value;
								if(is.value.equalsIgnoreCase("不合格")){
									String reasonid = "";
									if(inItem.inspectelements.get(2).value != null){
										String temp = inItem.inspectelements.get(2).value;
										String[] array = temp.split("\\.");
										if(array != null){
											reasonid = array[0];
										}
									}
									
									is.value = "0";
									is.id += ";"+reasonid; 
								}else{
									is.value = "1";
								}
							}else{
								// Other plans send element 2's value, with num, plus selected when
								// present, as content. saxToXml joins them as value-content.
								is.value = inItem.inspectelements.get(2).value;
								if(inItem.inspectelements.get(2).selected == null){
									is.content = inItem.inspectelements.get(2).num;
								}else{
									is.content = inItem.inspectelements.get(2).num + inItem.inspectelements.get(2).selected;
								}	
							}
							
														
							// Items of a drivetrain table each carry the current GPS position and
							// cell data.
							if(isubtable.tablemtype != null && isubtable.tablemtype.equalsIgnoreCase(Constant.ASSESS_TYPE_DRIVETRAIN)){
								BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
								ClientKernel.getMobile().getGPSInfo(cGPSInfo);
								BPowerCellItem cCell = new BPowerCellItem();
								ClientKernel.getMobile().getCurrentCell(cCell);
								is.lat = cGPSInfo.Latitude;
								is.lng = cGPSInfo.Longitude;	
								is.mnc = cCell.Mnc;
								is.lac = cCell.Lac;
								is.cellid = cCell.Cid;
							}
							isubtable.inspectscore.add(is);
						}
					}else if(Constant.isCase(inItem.name)){
						InspectScore is = new InspectScore();

						is.id = inItem.id;
						is.value = inItem.inspectelements.get(0).value;
						isubtable.inspectscore.add(is);
					}
				}
			}	

			submitInfo.inspecttable.add(isubtable);
		}
		// The info method comes from the last table only when there is more than one table.
		// Otherwise it is "".
		if(infotable.size() > 1){ 	
			submitInfo.infomethod = infotable.get(infotable.size() - 1).method;
		}else{
			submitInfo.infomethod = "";
		}
		submitInfo.inspectResult = gradeResult;
		submitInfo.inspectType = planNode.inspectType;
		// The inspector is inputname when given, otherwise the signature, otherwise the user's
		// full name.
		if(inputname != null && !inputname.equalsIgnoreCase("")){
			submitInfo.inspecter = inputname;
		}else if((gradeSign != null) && !gradeSign.equalsIgnoreCase("")){
			if(inputname == null || inputname.equalsIgnoreCase("")){
				submitInfo.inspecter = gradeSign;
			}
		}else{
			submitInfo.inspecter = ClientKernel.getKernel().getUserFullName();
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = format.format(new Date());
		submitInfo.inspectTime = nowTime;	
		// The total is truncated to an int. Example: 87.9 is sent as "87".
		submitInfo.inspectTotelScoer = "" + (int)totalscore;
		String Lat = "";
		String Lng = "";
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		// The coordinates use five decimals and stay "" when no GPS fix is returned.
		if(ClientKernel.getMobile().getGPSInfo(cGPSInfo))
		{
			Lat = String.format("%.5f", cGPSInfo.Latitude);
			Lng = String.format("%.5f", cGPSInfo.Longitude);
		}
		submitInfo.inspectGpsLat = Lat; 
		submitInfo.inspectGpsLng = Lng; 	
		submitInfo.kpama = planNode.kpama;
		submitInfo.usernum = ClientKernel.getKernel().getUserNum();
	
		Log.i(TAG, (submitInfo == null)+"");
		
		//保存并提交
		String tmp = setUpdateInfo(submitInfo);
		SubmitInspectExecutor sub = new SubmitInspectExecutor(this, 0);
		sub.setID(0);
		sub.setParam(tmp);
		sub.start();	
		
	}
	/**
	 * A cancel code shows only "已取消". Other errors name the operation by nID (0 or 1, anything
	 * else unknown) and show the executor's message.
	 */
	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		if(BPowerRemoteExecutor.ERR_CANCELED==nCode) {
			PublicTools.displayToast("已取消");
			return;
		}
		String sMethod = "";
		switch(nID) {
			case 0:    sMethod = "取对象数据";  break;
			case 1:    sMethod = "更新对象数据";  break;
			default:   sMethod = "未知操作";    break;
		}
		
		String errorinfo;
		if(cExec.isCanceled()) {
			errorinfo = String.format("已取消'%s'操作!", sMethod);
			Log.i("errordaybook", errorinfo);	
		}else {
			errorinfo = String.format("'%s'失败: %s", sMethod, cExec.getErrorMessage());
			Log.i("errordaybook", errorinfo);
		}
		PublicTools.displayToast(errorinfo);
		Log.i(TAG, errorinfo);
		return;

	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		// nID 0 is the finished submit. nID 3 is the record query started in onCreate.
		super.onREDone(cExec, nID, cResult);
		
		if(nID == 0) {
			Log.i(TAG,"成功!");			
			// A draft that cannot be deleted shows an error and stops before the other drafts are
			// removed and before going back.
			if(!"".equalsIgnoreCase(tempfile) && tempfile != null){
				try {
					SysUtils.DeleteFile(tempfile);
				} catch (Exception e) {
					PublicTools.showMessage(this, "不能删除暂存文件'" + tempfile + "'！"+e.getLocalizedMessage(), "错误");
					e.printStackTrace();
					return;
				}
			}
			deleteTempFiles(); //跟提交文件同名的都删除 
			back();
		}else if(nID == 3){
			ListView lv   = (ListView) findViewById(R.id.querylv_listview);
			
			// Copies the first row's columns into the first item of the first group of the first
			// table. Column i fills element i-1, so with columns [_id, a, b] the values of a and b
			// go to elements 0 and 1.
			Cursor cursor = m_dbresult.getCursor(); 
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();	
				
				cursor.getColumnNames();
				String temp;
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if("_id".equalsIgnoreCase(cursor.getColumnName(i)))
						continue;
					
					temp = cursor.getString(i);
					
					ArrayList<InspectTable> infotable = inspectnode.tables;
					InspcetSubmitTable isubtable = new InspcetSubmitTable();
					isubtable.tablemethod = infotable.get(0).method;
					isubtable.tablemtype = infotable.get(0).mtype;
					InspectTable table = inspectnode.tables.get(0);
					ArrayList<InspectGrop> alInsGrop = table.grops;
					InspectGrop inGrop = alInsGrop.get(0);
					ArrayList<InspectItem> alinItem = inGrop.items;
					InspectItem inItem = alinItem.get(0);
					inItem.inspectelements.get(i-1).value = temp;
				}
				
				// The rows can only be built now, after the record has filled the tree.
				ArrayList<String> alists = new ArrayList<String>();
				alists = getShowList();
				C030_QualityInspectUiAdapter c030_adapter = new C030_QualityInspectUiAdapter(this,alists);
				lv.setAdapter(c030_adapter);
				lv.setOnItemClickListener(this);
				
				LinearLayout lyt = (LinearLayout)findViewById(R.id.querylv_btn_lyt);
				lyt.setVisibility(View.VISIBLE);
				if(calltype != null){
					if(!"".equals(calltype))
					lyt.setVisibility(View.GONE);
				}
				
			}else{
				PublicTools.displayToast("没有查到数据!");
			}
		}
	}


	private  void deleteTempFiles(){
			// Deletes every file in PATH_BPOWER whose name contains "planname_qyname_". This is
			// the prefix used for drafts by saveLocalScore and backBox.
			File listfile = new File(PublicTools.PATH_BPOWER);
			File[] files = listfile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().indexOf(planname+"_"+qyname+"_") != -1) {
					SysUtils.DeleteFile(files[i].toString());
				}
			}
	}
	/**
	 * True exactly when a file exists at path.
	 */
	public boolean isHaveLocalScore(String path){
		boolean is = false;
		File file = new File(path);
		if(file.exists()){
			is = true;
		}
		return is;
	}

	/**
	 * Opens the main screen with the given flags and finishes this one.
	 */
	private void startMainUI(int nFlags) {
		Intent intent = new Intent();	
		intent.setClass(this, ClientMainActivity.class);
		intent.putExtra("flags", nFlags);
		startActivity(intent);
		finish();	
	}
	@Override
	public void back() {
		
		// Clears the static grid so the next screen starts without these attachments.
		m_cAttaAdapter = null;
		String file_localscore = PublicTools.PATH_BPOWER + workParamType + Constant.LOCALSCORE;
		// With a local score file, a file that parses to a company id returns to the main screen
		// with flag 1. Otherwise a toast is shown and the file is deleted.
		if(isHaveLocalScore(file_localscore)){
			LocalScoreInfo info = Constant.getXmlToLocalScore(file_localscore);
			if(info !=null && info.companyId != null && !info.companyId.equalsIgnoreCase("")){
				startMainUI(1);
			}else{
				PublicTools.displayToast("还没有本地暂存分!");
				try {
					SysUtils.DeleteFile(file_localscore);
				} catch (Exception e) {
					PublicTools.showMessage(this, "不能删除暂存文件！", "错误");
					e.printStackTrace();
				}
			}
		}else{
			Intent intent = new Intent(this, C030_QualityInspectPlanActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);		
			bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
			// Scores are cleared before the tree is parceled, so the plan screen receives a blank
			// template.
			delScore();
			bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
			bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
	}
	
	/**
	 * Opens a file stream at path and passes it with info to saxToXml. A FileNotFoundException is
	 * only printed.
	 */
	public void setUpdateInfo(InspectSubmitInfo info,String path){
		try {
			File file = new File(path);
			FileOutputStream fot = new FileOutputStream(file);
			saxToXml(fot, info);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public LocalScoreInfo getSaveLocalScoreInfo(){
		// Builds a draft from the tree: a header from the fields, then one ScoreInfo per scored
		// item that has a value or a selection. len counts every item from 1 and continueCount
		// counts items that produce no entry (plus 1), so pos equals the number of entries added
		// before this item, which is the grid row serveScore gives that entry. Example: items
		// [total, A scored, B empty, C scored] read rows 0, 1, 1, and A and C are saved as entries
		// 0 and 1.
		LocalScoreInfo info = new LocalScoreInfo();
		info.companyId = qyid;
		info.companyName = qyname;	
		info.mtype = workParamType;
		String name = ClientKernel.getKernel().getUserName();
		if(inputname != null && !inputname.equalsIgnoreCase("")){
			name = inputname;
		}
		info.inspectEr = name;
		info.planname = planname;
		int len = 0;			//总条数
		int continueCount = 1;
		ArrayList<InspectTable> altable = inspectnode.tables;	
		for (int k=0;k<altable.size();k++) {
			InspectTable table = altable.get(k);	
			ArrayList<InspectGrop> alInsGrop = table.grops;
			for (int i=0; i<alInsGrop.size(); i++) {
				InspectGrop inGrop = alInsGrop.get(i);
				System.out.println("zhu is "+i);
				ArrayList<InspectItem> alinItem = inGrop.items;
				for (int j=0; j<alinItem.size(); j++) {
					System.out.println("j is "+j);
					InspectItem inItem = alinItem.get(j);
					len++;
					if(Constant.isItemName(inItem)){
						ScoreInfo scoreinfo = new ScoreInfo();
						scoreinfo.itemid = inItem.id;
						scoreinfo.id = len+"";
						int pos = len-continueCount;
						// Attachments are collected before the item's score is checked, so an item
						// that is then skipped still reads the row the next saved item will use.
						if(m_cAttaAdapter[pos][0] !=null){
							for (int m = 0; m < 5; m++) {
								if(m_cAttaAdapter[pos][m] != null){
									System.out.println("len -i is "+pos);
									scoreinfo.attach.add(m_cAttaAdapter[pos][m]);
								}
							}
						}
						if(inItem.inspectelements.size() < 3){
							continueCount ++;
						}
						else{
							InspectElement iescore = inItem.inspectelements.get(2);
							if(!iescore.value.equalsIgnoreCase("")){
								scoreinfo.score = iescore.value;
								scoreinfo.num = iescore.num;
								info.scoreInfos.add(scoreinfo);
							}else if(!(iescore.selected == null || "".equals(iescore.selected))){
								scoreinfo.score = iescore.value;
								scoreinfo.num = iescore.num+"-" + iescore.selected;
								System.out.println("num is " + scoreinfo.num);
								info.scoreInfos.add(scoreinfo);
							}
							else{
								continueCount ++;
							}
						}
					}else{
						continueCount ++;
					}
				}
			}
		}
		return info;
	}
	public void saveLocalScore(){
		//保存时覆盖
		String testRepeat = planname+"_"+qyname+"_";
		File dirs = new File(PublicTools.PATH_BPOWER);
		if(null != dirs && dirs.exists() && dirs.isDirectory()){
			String[] files = dirs.list();//得到文件名数据集 
			for(int i=0;i<files.length;i++){
				if(files[i].contains(testRepeat)){
					File fileTemp = new File(PublicTools.PATH_BPOWER+files[i]);
					if(fileTemp!=null && fileTemp.exists()){
						fileTemp.delete();
					}
				}
			}
		}
		LocalScoreInfo info = getSaveLocalScoreInfo();
		if(tempfile == null || "".equalsIgnoreCase(tempfile)){
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
			String sDate = format1.format(new Date());
			tempfile = PublicTools.PATH_BPOWER+planname+"_"+qyname+"_"+sDate+".xml";		
		}
		saveLocalScoreXml(info,tempfile);
		
	}
	
	/**
	 * A failed open is only printed, and the null stream is still passed to saxToLocalScore.
	 */
	public void saveLocalScoreXml(LocalScoreInfo info,String path) {
		File file = new File(path);
		FileOutputStream fot = null;
		try {
			fot = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		saxToLocalScore(path,fot, info);
	}
	
	/**
	 * Returns the submission XML as a string without writing a file.
	 */
	public String setUpdateInfo(InspectSubmitInfo info){
		return saxToXml(null,info);
	}
	
	/**
	 * Writes UTF-8, indented XML of the form score/head/content/item. Head attributes hold the
	 * draft identity. Each item's attributes hold itemid, value, num and id, plus attachment
	 * fields suffixed with their index, such as m_sFullName0. The result is shown as a toast, and
	 * the returned xmlStr stays null.
	 */
	public String saxToLocalScore(String path,OutputStream output,LocalScoreInfo info){
		System.out.println("saxToLocalScore");
		String xmlStr = null;
		boolean bSaved = false;
		try{
			StreamResult streamresult = new StreamResult(output);
			StringWriter writerStr = new StringWriter();
			Result resultStr = new StreamResult(writerStr);
						   
					
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();  
		    TransformerHandler th = tf.newTransformerHandler();  
		    Transformer transformer = th.getTransformer();  
		    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");  
		    transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
		    th.setResult(streamresult);
		    
			th.startDocument();
			AttributesImpl attr = new AttributesImpl();
			
			// The root is opened before the null check, so a null info returns "" with the
			// document left unfinished.
			th.startElement("", "score", "score", attr);
			
			if(info == null){
				return "";
			}

			attr.clear();

			String inspectEr = info.inspectEr;
			String companyId = info.companyId;
			String companyName = info.companyName;
			String mtype = info.mtype;
			String planname = info.planname;
			attr.addAttribute("", "inspectEr", "inspectEr", "", inspectEr);
			attr.addAttribute("", "companyId", "companyId", "", companyId);
			attr.addAttribute("", "companyName", "companyName", "", companyName);
			attr.addAttribute("", "mtype", "mtype", "", mtype);
			attr.addAttribute("", "m_skey", "m_skey", "", m_skey);
			attr.addAttribute("", "planname", "planname", "", planname);
			attr.addAttribute("", "m_score", "m_score", "", m_score);
			attr.addAttribute("", "m_totaleva", "m_totaleva", "", m_totaleva);
			Log.i(TAG, "inspectEr:"+inspectEr+" companyId:"+companyId+" companyName:"+companyName+" mtype:"+mtype+" planname:"+planname);

			// Missing header values only raise toasts. The file is still written.
			if(inspectEr == null){
				PublicTools.displayToast("inspectEr==null!");
			}
			if(companyId == null){
				PublicTools.displayToast("companyId==null!");
			}
			if(companyName == null){
				PublicTools.displayToast("companyName==null!");
			}
			if(mtype == null){
				PublicTools.displayToast("mtype==null!");
			}
			if(planname == null){
				PublicTools.displayToast("planname==null!");
			}
			th.startElement("", "", "head", attr);
			th.endElement("", "", "head");
			
			attr.clear();
			th.startElement("", "", "content", attr);
			System.out.println("scoreinfos size is "+info.scoreInfos.size());
			
			// Item elements have no children. Each score is stored entirely in attributes.
			for (int j = 0; j < info.scoreInfos.size(); j++) {
				ScoreInfo score = info.scoreInfos.get(j);
				attr.clear();
				String id = score.itemid;
				String value = score.score;
				System.out.println("the value is "+value);
				String num = score.num;
				System.out.println("the value is "+num);
				String idint = score.id;
				ArrayList<ObjectAttach> attach = score.attach;
				attr.addAttribute("", "itemid", "itemid", "", id);
				attr.addAttribute("", "value", "value", "", value);
				attr.addAttribute("", "num", "num", "", num);
				attr.addAttribute("", "id", "id", "", idint);
				if(attach != null){
					for (int m = 0; m < attach.size(); m++) {
						ObjectAttach atem = attach.get(m);
						if(atem!=null){
							String m_sFullName 		=    atem.m_sFullName;
							String m_sFileName 		=    atem.m_sFileName;
							String m_sURL  			=    atem.m_sURL;
							String m_sType  		=	 atem.m_sType;
							String m_sTime 			= 	 atem.m_sTime;
							String m_sUser 			=    atem.m_sUser;
							String m_sStatus 		=    atem.m_sStatus;
							String m_sMemo 			=    atem.m_sMemo;
							String m_sOldStatus 	=    atem.m_sOldStatus;
							String m_sOldMemo 		=    atem.m_sOldMemo;	
							String m_sKey 			=  	 atem.m_sKey;
							attr.addAttribute("", "m_sFullName"+m, "m_sFullName"+m, "", m_sFullName );
							attr.addAttribute("", "m_sFileName"+m, "m_sFileName"+m, "", m_sFileName );
							attr.addAttribute("", "m_sURL"+m, "m_sURL"+m, "", m_sURL );
							attr.addAttribute("", "m_sType"+m, "m_sType"+m, "", m_sType );
							attr.addAttribute("", "m_sTime"+m, "m_sTime"+m, "", m_sTime );
							attr.addAttribute("", "m_sUser"+m, "m_sUser"+m, "", m_sUser );
							attr.addAttribute("", "m_sStatus"+m, "m_sStatus"+m, "", m_sStatus );
							attr.addAttribute("", "m_sMemo"+m, "m_sMemo"+m, "", m_sMemo );
							attr.addAttribute("", "m_sOldStatus"+m, "m_sOldStatus"+m, "", m_sOldStatus );
							attr.addAttribute("", "m_sOldMemo"+m, "m_sOldMemo"+m, "", m_sOldMemo );
							attr.addAttribute("", "m_sKey"+m, "m_sKey"+m, "", m_sKey );
						}
					}
				}
				
				if(id == null){
					PublicTools.displayToast("id==null! scoreInfos j:"+j);
				}
				if(value == null){
					PublicTools.displayToast("value==null! scoreInfos j:"+j);
				}
				Log.i(TAG, "scoreInfos j:"+j+" id："+id+" value:"+value);
				th.startElement("", "", "item", attr);
				th.endElement("", "", "item");
			}
			th.endElement("", "", "content");
			th.endElement("", "score", "score");
			th.endDocument();
			
			output.close();
			bSaved = true;
		}catch (TransformerConfigurationException e) { 
			Log.e(TAG, "saxToLocalScore:" + e.toString());    	
		}catch (SAXException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());   
		} catch (Exception e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());   
		}
		if(bSaved){
			PublicTools.displayLongToast("暂存到"+path+"成功！");
		}else{
			PublicTools.displayLongToast("暂存到"+path+"失败！");
		}
		return xmlStr;
	}
	
	
	
	//获得最终的结果用于发送到服务器
	public String saxToXml(OutputStream output,InspectSubmitInfo info){
		String xmlStr = null;
		
		try{
			StreamResult streamresult = new StreamResult(output);
			StringWriter writerStr = new StringWriter();
			Result resultStr = new StreamResult(writerStr);
						   
					
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();  
		    TransformerHandler th = tf.newTransformerHandler();  
		    Transformer transformer = th.getTransformer();  
		    transformer.setOutputProperty(OutputKeys.ENCODING, "GB2312");  
		    transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
		    th.setResult(resultStr);
		    
			th.startDocument();
			AttributesImpl attr = new AttributesImpl();
			th.startElement("", "机动车维修企业质量信誉考核提交表", "机动车维修企业质量信誉考核提交表", attr);
			if(info == null){
				return "";
			}
			
			attr.clear();

			String table = info.table;					/*InspectSubmitInfo table*/
			String key = info.key;						/*InspectSubmitInfo key*/
			String usertype = info.usertype;
			
			attr.addAttribute("", "table", "table", "", table);	
			attr.addAttribute("", "key", "key", "", key);		
			attr.addAttribute("", "usertype", "usertype", "", usertype);		
			th.startElement("", "", "提交表", attr);
			th.endElement("", "", "提交表");
			
			attr.clear();
			th.startElement("", "", "表组", attr);
			
			for (int i=0; i<info.inspecttable.size(); i++) {
				attr.clear();							
				String tablemethod = info.inspecttable.get(i).tablemethod;	/*InspectSubmitTable tablemethod*/
				String tablemtype = info.inspecttable.get(i).tablemtype;	/*InspectSubmitTable mtype*/
				
				attr.addAttribute("", "method", "method", "", tablemethod);
				attr.addAttribute("", "mtype", "mtype", "", tablemtype);
				th.startElement("", "", "表", attr);															
				
				for (int j=0; j<info.inspecttable.get(i).inspectscore.size(); j++) {
					InspectScore inscore = info.inspecttable.get(i).inspectscore.get(j);
					attr.clear();
					
					String id = inscore.id;						/*InspectSubmitScore id*/
					String value = inscore.value;				/*InspectSubmitScore value*/
					String content = inscore.content;			/*InspectSubmitScore content*/
					// Content is joined to the value with a hyphen. Example: value "8" and content
					// "3B" are sent as "8-3B".
					if(!"".equals(content)){
						value = value + "-" + content;
					}
					attr.addAttribute("", "id", "id", "", id);
					attr.addAttribute("", "value", "value", "", value);				
					if(tablemtype != null && tablemtype.equalsIgnoreCase(Constant.ASSESS_TYPE_DRIVETRAIN)){
						attr.addAttribute("", "lat", "lat", "", inscore.lat  + "");			/*InspectSubmitScore lat*/
						attr.addAttribute("", "lng", "lng", "", inscore.lng + "");				/*InspectSubmitScore lng*/
						attr.addAttribute("", "mnc", "mnc", "", inscore.mnc + "");				/*InspectSubmitScore mnc*/
						attr.addAttribute("", "lac", "lac", "", inscore.lac + "");				/*InspectSubmitScore lac*/
						attr.addAttribute("", "cellid", "cellid", "", inscore.cellid + "");		/*InspectSubmitScore cellid*/
					}
					
					th.startElement("", "", "考核项目", attr);
					th.endElement("", "", "考核项目");
				}
				th.endElement("", "", "表");			
			}
			th.endElement("", "", "表组");
			
			attr.clear();
			String infomethod = info.infomethod;						/*InspectSubmitInfo infomethod*/
			String itype = info.inspectType;
			String ier = info.inspecter;
			String usernum = info.usernum;
			String itime = info.inspectTime;
			String itotle = info.inspectTotelScoer;
			String inspectResult = info.inspectResult;
			String igpsLat = info.inspectGpsLat;
			String igpsLng = info.inspectGpsLng;
			
			// totaleva replaces the grade result when it is set. The source is then appended, for
			// example "A=辖区检查" when m_strorg is empty.
			if(totaleva != null && !"".equals(totaleva)){
				inspectResult = totaleva;
			}
			System.out.println(">>>>>>>>>>>>>the m_strorg is "+m_strorg);
			if(m_strorg != null && !"".equals(m_strorg)){					
				inspectResult = inspectResult + "=" + "企业自查";
			}else{
				inspectResult = inspectResult + "=" + "辖区检查";
			}
			
			attr.addAttribute("", "Method", "Method", "", infomethod);		/*InspectSubmitInfo infomethod*/
			attr.addAttribute("", "考核类型", "考核类型", "", itype);
			attr.addAttribute("", "考核人", "考核人", "", ier);				/*InspectSubmitInfo 考核人*/
			attr.addAttribute("", "用户编号", "用户编号", "", usernum);		/*InspectSubmitInfo usernum*/
			attr.addAttribute("", "考核时间", "考核时间", "", itime);		/*InspectSubmitInfo 考核时间*/
			attr.addAttribute("", "考核总分", "考核总分", "", itotle);		/*InspectSubmitInfo 考核总分*/
			attr.addAttribute("", "考核结果", "考核结果", "", inspectResult);
			attr.addAttribute("", "Lat", "Lat", "", igpsLat);
			attr.addAttribute("", "Lng", "Lng", "", igpsLng);
			th.startElement("", "", "考核信息", attr);
			th.endElement("", "", "考核信息");
			
			attr.clear();
			th.startElement("", "", "扩展参数", attr);
			th.characters(info.kpama.toCharArray(), 0, info.kpama.length());/*InspectSubmitInfo kpama*/
			
			th.endElement("", "", "扩展参数");
			
			th.endElement("", "机动车维修企业质量信誉考核提交表", "机动车维修企业质量信誉考核提交表");
			th.endDocument();
					
			xmlStr = writerStr.getBuffer().toString();
		}catch (TransformerConfigurationException e) { 
			Log.e(TAG, "saxToXml:" + e.toString());    	
		}catch (SAXException e) {
			Log.e(TAG, "saxToXml:" + e.toString());   
		} catch (Exception e) {
			Log.e(TAG, "saxToXml:" + e.toString());   
		}
		
		// Drops everything up to and including the XML declaration's "?>", so the sent text starts
		// right after the declaration.
		xmlStr = xmlStr.substring(xmlStr.indexOf("?>")+2, xmlStr.length());
		Log.i("TEST", "生成的xml\n" + xmlStr);
		return xmlStr;
	}

	public InspectNode getXmlToInspctItem(String xmlpath){
		// Parses a UTF-8 template file into an InspectNode. Any exception returns null.
		XmlToInspecItem handler = new XmlToInspecItem();
		try {
			FileInputStream fioxml = new FileInputStream(xmlpath);
			Xml.parse(fioxml, Xml.Encoding.UTF_8, handler);	
		} 
		catch (Exception e){
			e.printStackTrace();  
			return null;
		}
		 return handler.getInspectNode();
	}
	
	/**
	 * Runs the submission on the executor thread. It uploads every pending attachment in the grid,
	 * records or updates its attachment row, then sends the XML. A nonzero code at any step stops
	 * the run and is returned with m_sError.
	 */
	class SubmitInspectExecutor extends AndroidRPCThreadExecutor {
		public String TAG_QUERY = "提交";  
		private String m_param;				//提交过去的参数
		public SubmitInspectExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C030_QualityInspectUiActivity.this, iProc, nFlags);
		}
		
		public void setParam(String value) {
			m_param = value;
		}

		@Override
		protected int internalRun() {
			if(attachtable == null || "".equals(attachtable)){
				attachtable = "道路企业双考核附件台帐";
			}
			StringBuffer sErrMsg = new StringBuffer("");
			StringBuffer sURL = new StringBuffer("");
			for (int i = 0; i < m_cAttaAdapter.length; i++) {
				ObjectAttach[] attachs = m_cAttaAdapter[i];
				for (int j = 0; j < 5; j++){
					if(m_cAttaAdapter[i][j] != null){
						ObjectAttach aItem = m_cAttaAdapter[i][j];
						// Only attachments with a local file and no URL yet are uploaded.
						if (aItem.m_sURL.equals("") && !aItem.m_sFullName.equals("")){
							// Drops the four-character extension, then appends "_.jpg". Example:
							// "/a/b.jpg" becomes "/a/b_.jpg". The file is renamed to that path before
							// upload.
							String sFileName = aItem.m_sFullName.substring(0, aItem.m_sFullName.length()-4);
							sFileName = sFileName+"_"+".jpg";
							
							File file = new File(aItem.m_sFullName);
							if(file.exists()){
								file.renameTo(new File(sFileName));
							}
							System.out.println("sFileName is "+sFileName);
							if(workParamType.equals("企业自查")||workParamType.equalsIgnoreCase("辖区抽查")){
								// For "企业自查" and "辖区抽查" the server name is passed to SaveAttach,
								// and for other types it is not.
								m_nErrorCode = MobileWorkManager.SaveAttach(this, PublicTools.ServerName,sFileName, sURL, sErrMsg);
							}else{
								m_nErrorCode = MobileWorkManager.SaveAttach(this, sFileName, sURL, sErrMsg);
							}
							
							if (m_nErrorCode != 0){
								m_sError = sErrMsg.toString();
								return m_nErrorCode;
							}
							aItem.m_sURL = sURL.toString();
							// An attachment without a key gets a new row in the table chosen by
							// workParamType. For "企业自查" and "辖区抽查", grid row i is linked to the id
							// of score i in the first submit table. getInsertData receives the key
							// and the 1-based row number.
							if (aItem.m_sKey.equals("") && !aItem.m_sURL.equals("")) {
								String sData = "";
								if(workParamType.equals("双考核")||workParamType.equals("辖区考核")){
									aItem.type    = 1;
									attachtable   = "道路企业双考核附件台帐";
								}else if(workParamType.equals("公交")){
									aItem.type    = 1;
									attachtable   = "客运服务质量考核附件台帐";
								}else if(workParamType.equals("客运")){
									aItem.type    = 1;
									attachtable   = "客运服务质量考核附件台帐";
								}else if(workParamType.equalsIgnoreCase("场站检查")||
										workParamType.equalsIgnoreCase("辖区场站检查")){
									aItem.type    = 4;
									attachtable   = "场站考核附件台帐";
								}else if(workParamType.equals("企业自查")||workParamType.equalsIgnoreCase("辖区抽查")){
									InspectScore inscore = submitInfo.inspecttable.get(0)
											.inspectscore.get(i);	
									System.out.println("the id  is "+inscore.id);
									String id = inscore.id;
									aItem.type    = 2;
									m_skey    	  = id;
									attachtable = "安全附件";
								}else if(workParamType.equals("港航")){
									aItem.type    = 3;
									attachtable   = "水路运输企业考核附件台帐";
								}
								sData = aItem.getInsertData(m_skey,i+1);
								StringBuffer sKey = new StringBuffer("");
								
								m_nErrorCode = TableManager.Insert(this, attachtable, sData, sKey, sErrMsg);
								if (m_nErrorCode == 0) {
									// The stored key makes the next run update this row instead of
									// inserting a new one.
									aItem.m_sKey = sKey.toString();
								}else{
									m_sError = sErrMsg.toString();
									return m_nErrorCode;
								}
							}else{
								// An attachment that already has a key is updated, and only when
								// there is data to change.
								String sData = aItem.getUpdateData();
								if (!"".equals(sData)) {
									m_nErrorCode = TableManager.Update(this, attachtable, aItem.m_sKey, sData, sErrMsg);
								}
							}
							m_sError     = sErrMsg.toString();
						}
					}
				}
			}
			
			
			// The score XML is sent only after every attachment has succeeded.
			m_nErrorCode = MobileWorkManager.TestScore(this, m_param, sErrMsg);
			m_sError     = sErrMsg.toString();
			if(m_nErrorCode != 0) {
				return m_nErrorCode;
			}
			
			return 0;
		}
	}

	
	/**
	 * Set in onCreate before the query thread starts, and read on that thread.
	 */
	private int iParamQueryId;
	private String sParamQueryText;
	/**
	 * Runs the record query into m_dbresult on the executor thread. A result of 0 or more returns
	 * 0 so onREDone runs, and anything else returns 1.
	 */
	class QuerydbExecutor extends AndroidRPCThreadExecutor{
		private int callThreadType = 0; 
		
		public QuerydbExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C030_QualityInspectUiActivity.this, iProc, nFlags);
		}
		
		public void setCallId(int value) {
			callThreadType = value;
		}
		
		@Override
		protected int internalRun() {
			int iResult = -1;
			StringBuffer sErrMsg = new StringBuffer();
			// A query id of -1 skips the query, leaving the result at -1 and the return value at
			// 1.
			if (iParamQueryId!=-1) {
				iResult = m_dbresult.queryDb(this, getString(R.string.law_rpc_sever_querymanager),
						getString(R.string.law_rpc_getdata), sParamQueryText, iParamQueryId, sErrMsg);
				m_sError     = sErrMsg.toString();
			}
         	m_nErrorCode = iResult;
			return iResult>=0 ? 0 : 1; 
		}
		
	}
}
