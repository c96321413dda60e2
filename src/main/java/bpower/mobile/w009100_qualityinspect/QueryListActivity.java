/*
 * Lists the candidate targets for a quality-inspection plan and opens the assessment screen for
 * the row the user picks. onCreate builds a query from the plan settings and starts either a SQL
 * query thread (ID GETDATA) or a stored-query lookup thread (ID 3). onREDone dispatches on the
 * executor ID: it fills the ListView, reads a key (ID 10), checks for an earlier assessment (ID
 * 20) or collects scores (GETSCORE). A click either prompts for input, runs a check query, runs a
 * procedure or goes straight to getScore, and every path ends in skip, which packs the gathered
 * fields into an Intent. Query threads hand their rows to onREDone through the shared
 * m_qresultCursor field.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener of its own ListView, and receives executor results through onREDone
 * and onREError.
 */
public class QueryListActivity extends BPowerRPCActivity implements AdapterView.OnItemClickListener {

	public static String TAG = "QueryListActivity";
	PlanNode planNode;
	/**
	 * Assessment category taken from the extras. getScore and the ID 10 callback compare it by
	 * name to choose between skip, a score request and an error toast.
	 */
	String workParamType = "";
	/**
	 * Template copied from planNode.getKey. getScore fills a local copy with the row's values, so
	 * the field always keeps the unfilled template.
	 */
	String execString = "";
	/**
	 * First column of the ID 10 result. It is passed on as "关键值" and is cleared again for the two
	 * types whose value is parsed into inspectnode.
	 */
	String m_skey = "";
	/**
	 * Query text from the extras. It fills querysql and is passed to the next screen.
	 */
	String input = "";
	public InspectNode inspectnode;
	String m_totaleva = "";
	String m_attach = "";
	/**
	 * Rows from the GETSCORE callback are appended here and handed to the next screen by skip.
	 * This class never clears the list.
	 */
	ArrayList<ScoreInfo> scoreinfos = new ArrayList<ScoreInfo>();
	String planname = "";
	String SelectID = "";
	String SelectName = "";
	String tableName = "";
	String param = "";
	/**
	 * GETDATA and GETSCORE serve both as executor IDs and as values of step.
	 */
	public static int  GETDATA = 1;
	public static int  GETSCORE = 2;
	private QuerydbExecutor cExecutor;
	private MobileDataProvider m_dbresult;
	/**
	 * Parsed from planNode.queryID. A value of -1 makes QuerydbExecutor skip the query and report
	 * failure.
	 */
	private int iParamQueryId;
	private String sParamQueryText;
	/**
	 * Set to GETDATA once a query starts. onItemClick acts only in that state, so after a score
	 * request sets GETSCORE, further clicks are ignored until the dialog's cancel button restores
	 * GETDATA.
	 */
	int step;
	DialogInput dlginput;
	/**
	 * Rows shown in the list, set by the GETDATA and ID 3 callbacks. onItemClick and getScore walk
	 * it to find a row by position.
	 */
	Cursor cursor;
	/**
	 * Buffer handed to DialogInput. Its text is read when the ok button is pressed and again after
	 * GETSCORE.
	 */
	StringBuffer sb_input = new StringBuffer();
	/**
	 * Column names and values of the chosen row, in matching order. getScore fills them only when
	 * execString is non-empty. They are only ever appended to, so each such call adds a further
	 * set of pairs.
	 */
	ArrayList<String> colAL = new ArrayList<String>();
	ArrayList<String> valueAL = new ArrayList<String>();
	public Cursor getM_qresultCursor() {
		return m_qresultCursor;
	}

	public void setM_qresultCursor(Cursor cursor) {
		m_qresultCursor = cursor;
	}

	/**
	 * Written by QualityInspectExecutor on its worker thread before it sends its result message,
	 * and read back in onREDone.
	 */
	Cursor m_qresultCursor;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		// PublicTools.getPlan fills this node, and every later step reads the plan's SQL, table
		// and flags from it.
		if (planNode == null) {
			planNode = new PlanNode();
		}
		
		PublicTools.getPlan(planNode);
		
		String table = planNode.table;
		m_inspectPath = planNode.inspectPath;
		// Without extras, no layout is set and no query starts.
		if (bundle != null) {
			workParamType = bundle.getString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS); //考核环节 
			String title = "选择" + workParamType + "考核对象";
	        PublicTools.setActivityLayout(this, R.layout.querylistview, title);
			
			m_userPosition = bundle.getString("position");  
			bpshow = bundle.getBoolean("bPShow");
			m_score = bundle.getString("score");
			m_totaleva = bundle.getString("totaleva");
			m_trouble = bundle.getString("trouble");
			m_strorg = bundle.getString("m_strorg");
			m_attach  = bundle.getString("attach");
			System.out.println("m_strorg is " + m_strorg);
			m_basic = bundle.getString("basicinfo");
			input = bundle.getString(Constant.BUNDLE_PLAN_INPUT_QUERY);
			inspectnode = (InspectNode) bundle.getParcelable(Constant.BUNDLE_INUI_INSPECTNODE);
			execString = planNode.getKey;
			tableName = planNode.table;
			planname = bundle.getString(Constant.BUNDLE_PLAN_NAME);
			System.out.println("the querysql is " + planNode.querysql);
			if(planNode.querysql != null && !"".equalsIgnoreCase(planNode.querysql)) {
				System.out.println("the querysql is not null");
				String querysql = planNode.querysql;
				String sql;
				// With "替换", every %s becomes the input with its quotes doubled, for example
				// O'Hara gives O''Hara. Otherwise String.format fills the first %s with a quoted
				// LIKE pattern, for example ab gives '%ab%'. Any other % in querysql is then also
				// read as a format specifier.
				if("替换".equals(planNode.replaceString)) {
					sql = querysql.replace("%s", escapeLiteral(input));
				} else {
					 sql = String.format(querysql, "'%"+escapeLiteral(input)+"%'");
				}
				// Turns each map entry into a {_key} placeholder by splitting the map's toString.
				// For example, {org=A01} becomes "{org" and "A01}", which gives "{_org}" and
				// "A01", so every {_org} in the SQL becomes A01. Keys and values must not hold
				// commas, '=' or spaces, because these shift the split.
				if(planNode.paramMap != null && !"{}".equals(planNode.paramMap.toString())) {
					HashMap<String, String> hm = planNode.paramMap;
					String hmstring = hm.toString().replace(" ", "");
					String[] temp =  hmstring.split(",");
					for (int i=0;i<temp.length;i++)
					{
						String[] split2 = temp[i].split("=");
						if(split2[0].indexOf("{")==-1) {
							split2[0] = "{_" + split2[0];
						} else {
							split2[0] = split2[0].replace("{","{_");
						}
						if(split2[0].indexOf("}") == -1) {
							split2[0] = split2[0] + "}"; 
						}
						if(split2[1].indexOf("}") != -1) {
							split2[1] = split2[1].replace("}", "");
						}
					    sql = sql.replace(split2[0], split2[1]);
					}
				}
				Log.i(TAG, "table:" + table + "sql:" + sql);
				// The result comes back in onREDone under ID GETDATA, which fills the list.
				QualityInspectExecutor qintexe = new QualityInspectExecutor(this, 0);
				qintexe.setParam("sql", sql);
				qintexe.setParam("table", table);
				qintexe.setcalltype(GETDATA);
				qintexe.setID(GETDATA);
				qintexe.start();
				step = GETDATA;
			} else {
				System.out.println("the sql is null");
				m_dbresult = new MobileDataProvider(this);
				String queryid = planNode.queryID;
				System.out.println("the qureyid is " + queryid);
				// Integer.parseInt throws if queryID is null or not numeric.
				iParamQueryId = Integer.parseInt(queryid);
				sParamQueryText = input;
				// "".equalsIgnoreCase(null) is false, so the null test still applies and turns a
				// null input into "".
				if("".equalsIgnoreCase(input) || input == null) {
					input = "";
				}
				System.out.println("the input is " + input);
				// ID 3 routes the result to the onREDone branch that reads m_dbresult. setCallId
				// has no effect.
				int callThreadType = 3;
				cExecutor = new QuerydbExecutor(this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
				step = GETDATA;
			}
		}
	}

	public QueryListActivity() {}	

	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal, for example O'Hara
	 * becomes O''Hara. A null value is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final int pos = position;
		// Saved so the ID 20 callback can score the same row after its check query returns.
		onitemclickPos = position;
		// Walks from the first row until the cursor position equals the clicked position. If no
		// row matches, SelectID and SelectName keep their earlier values.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			if(cursor.getPosition() == position) {
				SelectID = cursor.getString(0);
				SelectName = cursor.getString(1);
				break;
			} else {
				cursor.moveToNext();
			}
		}
		if(step == GETDATA) {
			String isSign = planNode.isSign;
			// When the plan asks for a sign-off, the dialog collects "name,ID number" into
			// sb_input. The ok button rejects empty text; otherwise it scores the row with that
			// text and closes the dialog.
			if(isSign != null && isSign.equalsIgnoreCase("是")) {
				View.OnClickListener ok = new View.OnClickListener() { 		
					public void onClick(View v) { 		
						String input = sb_input.toString();
						if(input.equalsIgnoreCase("")) {
							PublicTools.displayToast("请输入名字+逗号+身份证号!");
						} else {
							getScore(pos, input);
							dlginput.dismiss(); 
						}
					} 		
				}; 
				
				// Cancelling sets step back to GETDATA so the list accepts clicks again.
				View.OnClickListener cancle = new View.OnClickListener() { 		
					public void onClick(View v) { 		
						dlginput.dismiss(); 		
						step = GETDATA;
					} 		
				}; 		
				   		
				dlginput = new DialogInput(this, R.style.NoTitle_FullScreen,		
						"请输入名字+逗号+身份证号！", 
						sb_input, 
						ok,	
						cancle);
				
				dlginput.show();
			} else {
				//判断该考核项是否已有员工进行考核
				if(planNode.checkmethod != null && planNode.checkmethod.equalsIgnoreCase("提示")) {
					String checkSQL = planNode.checksql;
					String checktable = planNode.checktable;
					cursor.moveToPosition(position);
					for(int i=0;i<cursor.getColumnCount();i++) {
						// For example, with column NAME holding X, every {NAME} becomes 'X'.
						checkSQL = checkSQL.replace("{" + cursor.getColumnName(i) + "}", "'" + cursor.getString(i) + "'");
					}
					if(planNode.paramMap != null && !"{}".equals(planNode.paramMap.toString())) {
						HashMap<String, String> hm = planNode.paramMap;
						String[] temp =  hm.toString().replace(" ", "").split(",");
						for (int i=0;i<temp.length;i++)
						{
							String[] split2 = temp[i].split("=");
							if(split2[0].indexOf("{")==-1) {
								split2[0] = "{_" + split2[0];
							} else {
								split2[0] = split2[0].replace("{","{_");
							}
							if(split2[0].indexOf("}") == -1) {
								split2[0] = split2[0] + "}"; 
							}
							if(split2[1].indexOf("}") != -1) {
								split2[1] = split2[1].replace("}", "");
							}
						    checkSQL = checkSQL.replace(split2[0], split2[1]);
						}
					}
					QualityInspectExecutor qintexe = new QualityInspectExecutor(this, 0);
					qintexe.setParam("sql", checkSQL);
					qintexe.setParam("table", checktable);
					qintexe.setcalltype(20);
					qintexe.setID(20);
					qintexe.start();
				} else if(planNode.getproc != null && !"".equals(planNode.getproc)) {
					cursor.moveToPosition(position);
					System.out.println("the organization is " + ClientKernel.getKernel().getUserOrg());
					String sql = "exec "+planNode.getproc+" '"+cursor.getString(0) + "','" + SelectName + "'";
					System.out.println("the sql is " + sql);
					QualityInspectExecutor qintexe = new QualityInspectExecutor(this, 0);
					qintexe.setParam("sql", sql);
					qintexe.setParam("table", planNode.table);
					qintexe.setcalltype(10);
					qintexe.setID(10);
					qintexe.start();
				} else {
					getScore(pos, "");
				}
			}
		} 

	}
	
	/**
	 * Finds the row at position again, sets SelectID and SelectName, and fills a local copy of
	 * execString. When a template exists, navigation is left to the ID 10 callback; otherwise this
	 * method decides it from workParamType.
	 */
	public void getScore(int position, String input) {
		 String execString = this.execString;
		 cursor.moveToFirst();
		 while(!cursor.isAfterLast()) {
			 if(cursor.getPosition() == position) {
				 SelectID = cursor.getString(0);
				 SelectName = cursor.getString(1);
				 if(!"".equals(execString)) {
					 for(int i=0;i<cursor.getColumnCount();i++) {
						 execString = execString.replace("{" + cursor.getColumnName(i) + "}", "'" + cursor.getString(i) + "'");
					 }
				 }
				 break;
			 } else {
				 cursor.moveToNext();
			 }
		 }
		 // A non-empty template runs as ID 10, after its {_param} placeholders are filled and the
		 // row's columns are copied into colAL and valueAL for skip.
		 if(!"".equals(execString)) {
			 HashMap<String, String> hm = planNode.paramMap;
			 if(planNode.paramMap != null && !"{}".equals(planNode.paramMap.toString())) {
				 String[] temp =  hm.toString().replace(" ", "").split(",");
				 for (int i=0;i<temp.length;i++)
				 {
					String[] split2 = temp[i].split("=");
					if(split2[0].indexOf("{")==-1) {
						split2[0] = "{_" + split2[0];
					} else {
						split2[0] = split2[0].replace("{","{_");
					}
					if(split2[0].indexOf("}") == -1) {
						split2[0] = split2[0] + "}"; 
					}
					if(split2[1].indexOf("}") != -1) {
						split2[1] = split2[1].replace("}", "");
					}
				    execString = execString.replace(split2[0], split2[1]);
				 }
			 }
			 cursor.moveToPosition(position);
			 for(int i=0;i<cursor.getColumnCount();i++) {
				 colAL.add(cursor.getColumnName(i));
				 valueAL.add(cursor.getString(i));
			 }
			 QualityInspectExecutor qintexe = new QualityInspectExecutor(this, 0);
			 qintexe.setParam("sql", execString);
			 qintexe.setParam("table", tableName);
			 qintexe.setcalltype(10);
			 qintexe.setID(10);
			 qintexe.start();
		 }
		 if (SelectID != null && !SelectID.equalsIgnoreCase("")){
			 Log.i(TAG, "SelectID:" + SelectID + " SelectName:" + SelectName + " pos:" + position);
			 // Only with no template is navigation decided here. This repeats the type dispatch of
			 // the ID 10 callback.
			 if("".equals(execString)) {
				 if(workParamType.equalsIgnoreCase("维修") || workParamType.equalsIgnoreCase("双考核") || workParamType.equalsIgnoreCase("辖区考核") || workParamType.equalsIgnoreCase("企业自查") || workParamType.equalsIgnoreCase("辖区抽查") 
						 || workParamType.equalsIgnoreCase("公交") || workParamType.equalsIgnoreCase("客运") || workParamType.equalsIgnoreCase("港航") || workParamType.equalsIgnoreCase("场站检查") || workParamType.equalsIgnoreCase("辖区场站检查")) 
				 {
					 skip("");
				 } else if(workParamType.equalsIgnoreCase("驾培")) {
					 GetScoreExecutor getscore = new GetScoreExecutor(this, 0);
					 String userType = planNode.userType;
					 String tableType = workParamType;
					 // Four quoted arguments. For example, SelectID 7, userType u and empty input
					 // give '7','u','驾培',''.
					 String param = "'" + SelectID + "','" + userType + "','" + tableType + "','" + escapeLiteral(input) + "'";
					 getscore.setParam(param);
					 String sprocname = planNode.procName;
					 Log.i(TAG, "param:" + param + " sprocname:" + sprocname);
					 getscore.setsProcName(sprocname);
					 getscore.setID(GETSCORE);
					 getscore.start();
					 step = GETSCORE;
					 Log.i(TAG, "sprocname:" + sprocname + " param:" + param);
				 } else {
					 PublicTools.displayToast("业务功能项参数:" + workParamType + ",不正确!");
				 }
			 }
		 } else {
			 PublicTools.displayToast("没有获得id!" );
		 }
	}
	
	/**
	 * Shows "已取消" when the error code is the cancel code. Otherwise it shows the operation label
	 * with the executor's error message.
	 */
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
		// 操作被取消
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode)
			PublicTools.displayToast("已取消");
		else {
			String sMethod; 
			// Only nID 0 and 1 have labels. Every other ID, such as 3, 10 or 20, gets the generic
			// label.
			switch (nID) {
   			 case 0:
   				sMethod = "取对象数据";
   				break;
   			 case 1:
   				sMethod = "更新对象数据";
   				break;
   			 default:
   				sMethod = "未知操作";
   				break;
   			}
			String errorinfo;
			if (cExec.isCanceled()) {
   			  Log.i("errordaybook", "已取消'" + sMethod + "'操作!");
   			  errorinfo = "已取消'" + sMethod + "'操作!";
			} else { 				
   			  Log.i("errordaybook",  String.format("'%s'失败: %s", sMethod, cExec.getErrorMessage()));
   			  errorinfo = String.format("'%s'失败: %s", sMethod, cExec.getErrorMessage());
			}	
			PublicTools.displayToast(errorinfo);
			Log.i(TAG, errorinfo);
		}	
	}	
	
	/**
	 * Dispatches on the ID that each executor was given with setID, after the base class has
	 * handled the result.
	 */
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) { 		
   		super.onREDone(cExec, nID, cResult);
   		Cursor cursor;
   		// Shows the shared cursor in the list. An empty or missing result closes the activity.
   		if(nID == GETDATA) {
   			ListView lv = (ListView)findViewById(R.id.querylv_listview);
   			cursor = getM_qresultCursor();
   			this.cursor = getM_qresultCursor();
   			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
   				QueryListAdapter querylistAdapter = new QueryListAdapter(this, cursor, false);
   				lv.setAdapter(querylistAdapter);
   				lv.setOnItemClickListener(this);
   			} else {
   				this.finish();
   				PublicTools.displayToast("没有查到数据!");
   			}
   		} else if(nID == GETSCORE) {
			// Each row of the cursor from MobileWorkManager gives type, id, itemid and score from
			// columns 0 to 3. The dialog text then goes to skip as the input name.
			Cursor cursor2 = MobileWorkManager.getCursor();
			int count = cursor2.getCount();
			Log.i(TAG, "cursor count:" + count);
			cursor2.moveToFirst();
			while(!cursor2.isAfterLast()) {
				ScoreInfo scoreinfo = new ScoreInfo();
				scoreinfo.type = cursor2.getString(0);
				scoreinfo.id = cursor2.getString(1);
				scoreinfo.itemid = cursor2.getString(2);
				scoreinfo.score = cursor2.getString(3);
				scoreinfos.add(scoreinfo);
				cursor2.moveToNext();
			}
			String input = sb_input.toString();
			skip(input);
		} else if (nID == 3) {
			System.out.println("the nid is 3");
			ListView lv = (ListView)findViewById(R.id.querylv_listview);
			cursor = m_dbresult.getCursor();
			if (cursor != null && cursor.getCount() > 0) {
				this.cursor = cursor;
				cursor.moveToFirst();
				QueryListAdapter querylistAdapter = new QueryListAdapter(this, cursor, false);
				lv.setAdapter(querylistAdapter);
				lv.setOnItemClickListener(this);
			} else {
				PublicTools.displayLongToast("没有查到数据!");
			}
		} else if (nID == 10) {
			// The first cell of the first row becomes m_skey. For "企业自查" and "辖区抽查", that cell is
			// parsed by Constant.getXmlToInspctItem into inspectnode and then cleared.
			cursor = getM_qresultCursor();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				m_skey = cursor.getString(0);
				System.out.println("the m_skey is " + m_skey);
				System.out.println("the workParamType is " + workParamType);
				if (workParamType.equalsIgnoreCase("企业自查") || workParamType.equalsIgnoreCase("辖区抽查")) {
					this.inspectnode = Constant.getXmlToInspctItem(m_skey);
					m_skey = "";
				}
				if(workParamType.equalsIgnoreCase("维修") || workParamType.equalsIgnoreCase("企业自查") || workParamType.equalsIgnoreCase("辖区抽查") || workParamType.equalsIgnoreCase("辖区考核") ||
						workParamType.equalsIgnoreCase("双考核") || workParamType.equalsIgnoreCase("公交") || workParamType.equalsIgnoreCase("客运") || workParamType.equalsIgnoreCase("港航") || 
						workParamType.equalsIgnoreCase("场站检查") || workParamType.equalsIgnoreCase("辖区场站检查")) 
				{
					skip("");
				} else if (workParamType.equalsIgnoreCase("驾培")) {
					GetScoreExecutor getscore = new GetScoreExecutor(this, 0);
					String userType = planNode.userType;
					String tableType = workParamType;
					String param = "'" + SelectID + "','" + userType + "','" + tableType + "','" + escapeLiteral(input) + "'";
					getscore.setParam(param);
					String sprocname = planNode.procName;
					Log.i(TAG, "param:" + param + " sprocname:" + sprocname);
					getscore.setsProcName(sprocname);
					getscore.setID(GETSCORE);
					getscore.start();
					step = GETSCORE;
					Log.i(TAG, "sprocname:" + sprocname + " param:" + param);
				} else {
					PublicTools.displayToast("业务功能项参数:" + workParamType + ",不正确!" );
				}
			} else {
				PublicTools.displayToast("没有查到数据!");
			}
		} else if (nID == 20) {
			// an empty result means the item has not been assessed yet
			cursor = getM_qresultCursor();
			// A missing cursor also falls to the "already assessed" toast.
			if (cursor != null && cursor.getCount() < 1) {
				getScore(onitemclickPos, input);
			} else {
				PublicTools.displayToast("该项已考核");
			}
		}
   	}  
	
	public int onitemclickPos = 0;
	String m_userPosition = "";
	boolean bpshow = false;
	String m_basic = "";
	String m_score = "";
	String m_inspectPath = "";
	String m_strorg = "";
	String m_trouble = "";

	
	/**
	 * "表格" opens a table screen through an action string and a calltype URI, passes a short bundle
	 * and keeps this activity open. Any other path opens C030_QualityInspectUiActivity with all
	 * gathered state and then finishes this activity. inputname is used only on the second path.
	 */
	public void skip(String inputname) {
		Intent intent;
		Bundle bundle;
		if("表格".equals(m_inspectPath)) {
			intent = new Intent("bpower.mobile.w009100_qualityinspect.C030_QualityInspectTable", Uri.parse(String
					.format("calltype://%s", "w009114")));
			bundle = new Bundle();
			bundle.putString(Constant.BUNDLE_INUI_ID, SelectID);
			bundle.putString(Constant.BUNDLE_INUI_NAME, SelectName);
			bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
			bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
			bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
			bundle.putString("关键值", m_skey);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			String attachtable = planNode.attachtable;
			intent = new Intent(this, C030_QualityInspectUiActivity.class);
			bundle = new Bundle();
			bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME, inputname);
			bundle.putString(Constant.BUNDLE_INUI_ID, SelectID);
			bundle.putString(Constant.BUNDLE_INUI_NAME, SelectName);
			bundle.putString(Constant.BUNDLE_INUI_ATTACHTABLE, attachtable);
			bundle.putParcelableArrayList(Constant.BUNDLE_SCORER_INFO, scoreinfos);
			bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
			bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
			bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
			bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
			bundle.putString("关键值", m_skey);
			bundle.putString("position", m_userPosition);  
			bundle.putBoolean("bPShow", bpshow);
			bundle.putString("score", m_score);
			bundle.putString("totaleva", m_totaleva);
			bundle.putString("trouble", m_trouble);
			bundle.putString("attach", m_attach);
			bundle.putString("basicinfo", m_basic);
			bundle.putStringArrayList("colAL", colAL);
			bundle.putStringArrayList("valueAL", valueAL);
			bundle.putString("m_strorg", m_strorg);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * Runs one SQL statement remotely into a local dataset named by m_stable. callThreadType picks
	 * the branch, and the three branches differ only in the number they add 100 to for their
	 * progress and result messages.
	 */
	class QualityInspectExecutor extends AndroidRPCThreadExecutor {
		public String TAG_QUERY = "维修企业质量信誉查询";	
		private String m_sQueryCondition;
		private String m_stable;
		private int callThreadType; //1 为获取数据查询
		public QualityInspectExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), QueryListActivity.this, iProc, nFlags);
		}
		
		@Override
		protected int internalRun() {
			// Returns -1 when cancelled and 0 otherwise, including failures and a missing kernel.
			// Failures reach the user only through the messages.
			int iResult = -1, icount;
			try {					 					
   			 if (callThreadType == GETDATA) {			
   				 if (ClientKernel.getKernel() == null) {
   					 return 0;
   				 }
   				 PublicTools.logDebug(TAG_QUERY, String.format("正在查询%s...", m_stable));
   				 sendUserMessage(callThreadType + 100, 
   						 	   String.format("正在查询%s...", m_stable), 
   						 	   1, 0);
   				 
   				 AndroidDatasetExport cExport = new AndroidDatasetExport(QueryListActivity.this, "", m_stable, null);
   				 BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
   				 cQryParam.SQL = m_sQueryCondition;
   				 cQryParam.ReleaseType = 1;
   				 // Cancel is checked both before and after the blocking remoteQuery, so a cancel
   				 // during the query drops its result.
   				 if (m_bCancel) {
   					 sendUserMessage(100, "", 0, 0);
   					 return iResult;
   				 }
   				 icount = remoteQuery(cQryParam, 300);
   				 if (m_bCancel) {
   					 sendUserMessage(100, "", 0, 0);
   					 return iResult;
   				 }
   				 // Any count from 0 up counts as success. The cursor is stored before the message
   				 // is sent, so onREDone finds it, and an empty result is left for onREDone to
   				 // judge.
   				 if (icount > -1) {
   					 PublicTools.logDebug(TAG_QUERY, String.format("查询%s完成", m_stable));
   					 Cursor cursor = cExport.query(new String[] { "_id" });
   					 setM_qresultCursor(cursor);				
   					 sendUserMessage(callThreadType + 100, cursor, 0, cExport.getRowCount());
   				 } else {
   					 PublicTools.logDebug(TAG_QUERY,
   							 		String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg));
   					 sendUserMessage(callThreadType + 100, 
   							 	   String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
   							 	   -1, 0);
   				 }
   			 } else if (callThreadType == 10) {			
   				 if (ClientKernel.getKernel() == null) {
   					 return 0;
   				 }
   				 PublicTools.logDebug(TAG_QUERY, String.format("正在查询%s...", m_stable));
   				 sendUserMessage(callThreadType + 100, 
   						 	   String.format("正在查询%s...", m_stable), 
   						 	   1, 0);
   				 
   				 AndroidDatasetExport cExport = new AndroidDatasetExport(QueryListActivity.this, "", m_stable, null);
   				 BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
   				 cQryParam.SQL = m_sQueryCondition;
   				 cQryParam.ReleaseType = 1;
   				 if (m_bCancel) {
   					 sendUserMessage(100, "", 0, 0);
   					 return iResult;
   				 }
   				 icount = remoteQuery(cQryParam, 300);
   				 if (m_bCancel) {
   					 sendUserMessage(100, "", 0, 0);
   					 return iResult;
   				 }
   				 if (icount > -1) {
   					 PublicTools.logDebug(TAG_QUERY, String.format("查询%s完成", m_stable));
   					 Cursor cursor = cExport.query(new String[] { "_id" });
   					 setM_qresultCursor(cursor);				
   					 sendUserMessage(callThreadType + 100, cursor, 0, cExport.getRowCount());
   				 } else {
   					 PublicTools.logDebug(TAG_QUERY,
   							 		String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg));
   					 sendUserMessage(callThreadType + 100, 
   							 	   String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
   							 	   -1, 0);
   				 }
   			 } else if (callThreadType == 20) {
   				 if (ClientKernel.getKernel() == null) {
   					 return 0;
   				 }
   				 PublicTools.logDebug(TAG_QUERY, String.format("正在查询%s...", m_stable));
   				 sendUserMessage(callThreadType + 100, 
   						 	   String.format("正在查询%s...", m_stable), 
   						 	   1, 0);
   				 
   				 AndroidDatasetExport cExport = new AndroidDatasetExport(QueryListActivity.this, "", m_stable, null);
   				 BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
   				 cQryParam.SQL = m_sQueryCondition; 
   				 cQryParam.ReleaseType = 1;
   				 if (m_bCancel) {
   					 sendUserMessage(100, "", 0, 0);
   					 return iResult;
   				 }
   				 icount = remoteQuery(cQryParam, 300);
   				 if (m_bCancel) {
   					 sendUserMessage(100, "", 0, 0);
   					 return iResult;
   				 }
   				 if (icount > -1) {
   					 PublicTools.logDebug(TAG_QUERY, String.format("查询%s完成", m_stable));
   					 Cursor cursor = cExport.query(new String[] { "_id" });
   					 setM_qresultCursor(cursor);				
   					 sendUserMessage(callThreadType + 100, cursor, 0, cExport.getRowCount());
   				 } else {
   					 PublicTools.logDebug(TAG_QUERY,
   							 		String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg));
   					 sendUserMessage(callThreadType + 100, 
   							 	   String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
   							 	   -1, 0);
   				 }
   			 }
			} catch (Exception e) {
				PublicTools.logDebug("C030_QualityInspectActivity", String.format("远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callThreadType + 100, 
						 	   String.format("远程调用异常，原因：%s", e.getMessage()),
						 	   -1, 0);
			}
			return 0;
		}
		
		
		/**
		 * Only "sql" and "table" are stored. A "param" name is accepted and ignored.
		 */
		public void setParam(String name, String value) {
			if("sql".equals(name)) {
				m_sQueryCondition = value;
				
			} else if("table".equals(name)) {
				m_stable = value;
			} else if("param".equals(name)) {
				
			}
		}
		
		/**
		 * Under the name "queryid", this has the same effect as setcalltype.
		 */
		public void setParam(String name, int value) {
			if("queryid".equals(name)) {
				callThreadType = value;
			}
		}

		public void setcalltype(int callingtype) {
			callThreadType = callingtype;
		}
	}
	
	/**
	 * Requests scores through MobileWorkManager.GetTestScore with a procedure name and a
	 * preformatted argument string. The GETSCORE callback then reads the rows from
	 * MobileWorkManager.getCursor.
	 */
	class GetScoreExecutor extends AndroidRPCThreadExecutor {
		private String sProcName;
		private String m_param;

		public GetScoreExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), QueryListActivity.this, iProc, nFlags);
		}
		
		public void setParam(String param) {
			m_param = param;
		}
		
		public void setsProcName(String procName){
			this.sProcName = procName;
		}
		
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer();
			m_nErrorCode = MobileWorkManager.GetTestScore(this, sProcName, m_param, sErrMsg);
			m_sError = sErrMsg.toString();
			// Both branches return m_nErrorCode unchanged. Its message is stored in m_sError.
			return m_nErrorCode != 0 ? m_nErrorCode : 0;
		}
	}
	
	/**
	 * Runs the stored query iParamQueryId through m_dbresult, using the server and method names
	 * from the string resources and sParamQueryText as the text.
	 */
	class QuerydbExecutor extends AndroidRPCThreadExecutor {

		public QuerydbExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), QueryListActivity.this, iProc, nFlags);
		}

		@Override
		protected int internalRun() {
			int iResult = -1;
			StringBuffer sErrMsg = new StringBuffer();
			if (iParamQueryId != -1) {
				iResult = m_dbresult.queryDb(this,
						QueryListActivity.this.getString(R.string.gps_rpc_sever_querymanager),
						QueryListActivity.this.getString(R.string.gps_rpc_getdata), sParamQueryText,
						iParamQueryId, sErrMsg);
				m_sError = sErrMsg.toString();
			}
			m_nErrorCode = iResult;
			// A negative result, including the skipped case with id -1, returns 1. Any result from
			// 0 up returns 0.
			return iResult >= 0 ? 0 : 1;
		}
		
		/**
		 * Has no effect. The ID that onREDone sees comes from setID.
		 */
		public void setCallId(int callid) {
			
		}
		
	}
	
}
