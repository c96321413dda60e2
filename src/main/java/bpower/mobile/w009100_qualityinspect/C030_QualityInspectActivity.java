/*
 * Lets the user pick an inspection plan for the work type passed in the launching intent. It then
 * either opens the plan screen for a fresh inspection or resumes a locally saved score file in the
 * scoring screen. Each step runs a remote call on a background executor, and its result comes back
 * through onREDone keyed by the executor's ID: the plan list (0), then, after a saved file is
 * chosen, the plan definition (1), an optional stored-procedure query (10) and the object record
 * query (2). Steps hand data to each other through shared fields such as sPlanList, sPlanDefine,
 * sItemDefine, planNode, localscoreinfo and the two cursors, so each step relies on fields that
 * earlier steps filled.
 */
package bpower.mobile.w009100_qualityinspect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MessageDialog;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class C030_QualityInspectActivity extends BPowerRPCActivity implements AdapterView.OnItemClickListener
{
    public static String TAG = "C030_QualityInspectActivity";
    /**
     * Executor IDs that onREDone and onREError branch on; the stored-procedure query uses the
     * literal 10 instead of a named constant.
     */
    public  static int ID_GETPLANLIST = 0 ;
    public  static int ID_GETPLANMODE = 1 ;
    public  static int ID_QRY_OBJ_INFO = 2 ;
    
    /**
     * Version of the selected plan, which skip passes to the plan screen; it is set while parsing
     * the plan list and again on item click.
     */
    String version;
    
    private Cursor m_ResultCursor;  //业务表的Cursor
    private Cursor m_qresultCursor;  //计划的Cursor
    /**
     * Query ID and parameter text read by QuerydbExecutor on its worker thread; GetQIObjectInfo
     * sets both before that executor starts.
     */
    private int iParamQueryId;
    private String sParamQueryText;
    
    String[] plannames = null;
    String[] planversions = null;
    /**
     * Filled by GetPlanListExecutor with the comma-separated plan list that onREDone parses.
     */
    private StringBuffer sPlanList = new StringBuffer();
    
    public String workParamType = "";
    public String workName="";
    private MobileDataProvider m_dbresult; //存放客户数据
    
    private QuerydbExecutor cExecutor;
    String selectName;
    /**
     * Plan and item definition XML filled by GetDataExecutor; onREDone for ID_GETPLANMODE parses
     * them into planNode and inspectnode.
     */
    StringBuffer sPlanDefine = new StringBuffer("");
    StringBuffer sItemDefine = new StringBuffer("");
    public  InspectNode inspectnode;
    public  PlanNode planNode;
    public  String planname;
    public  String m_totaleva="";
    public  String m_strorg="";
    /**
     * Contents of the saved score file chosen in existLocalFile; later steps read company, score
     * and file fields from it, so it must be set before getPlanMode runs.
     */
    LocalScoreInfo localscoreinfo;

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    	super.onCreate(savedInstanceState);
	
	        // Without a WorkParam extra only a toast is shown and no layout is set or request
	        // started; otherwise the layout is set and the plan list request begins.
	        Intent intent = this.getIntent();
	        if(intent!=null)
	        {
		        workParamType = intent.getStringExtra("WorkParam");
		        workName = intent.getStringExtra("WorkName");
		        if(workParamType ==null)
		        {
		        		PublicTools.displayToast("没有业务参数！");
			        Log.i(TAG,"没有业务参数！");
		        }else
		        {
		        		String title = workName;
		        		System.out.println("the workParamType is "+workParamType);
		        		PublicTools.setActivityLayout(this, R.layout.c030_qualityinspect, title);
		        		
		        		 getPlanList();
		        }
	        }
   }
   
   public void getPlanList()
   {
	   // Runs MobileWorkManager.ListTestPlan on a worker thread; the result lands in sPlanList and
	   // is handled by onREDone with ID_GETPLANLIST.
	   GetPlanListExecutor getplan = new GetPlanListExecutor(this,0);
	   getplan.setWorkParam(workParamType);
	   getplan.setID(ID_GETPLANLIST);
	   getplan.start();
   }
   
   public void getPlanMode()
   {
	   GetDataExecutor getdata = new GetDataExecutor(this,0);
	   // A null or empty plan name stops here with a toast, so no plan definition request is made.
	   if(planname != null && !planname.equalsIgnoreCase("")){
		   getdata.setPlanname(planname);
		   getdata.setID(ID_GETPLANMODE);
		   getdata.start();
	   }
	   else{
		   PublicTools.displayToast("没有计划名！");
		   Log.i(TAG,"没有计划名！");
	   }
   }

   /**
    * 判断本地暂存文件是否存在
    * @param path 文件路径
    * @return 是否有本地暂存文件
    */
   public boolean isHaveLocalScore(String path){
	   // Only checks that something exists at the path; File.exists is also true for a directory.
	   boolean is = false ;
	   File file = new File(path);
	   if(file.exists()){
		   is = true ;
	   }
	   return is;
   }
   
   public void skipUi(ArrayList<ScoreInfo> localscoreInfos,String inspectEr, String selectId, String selectName, InspectNode inspectnode,
		    String key, String score,String mtype,ArrayList<String> valueAL,ArrayList<String> colAL,Boolean bPShow,String basic,String fileName){
	   System.out.println("skipUI");
	   // Packs the saved scores, the selected object, the inspection tree and the object record's
	   // column names and values for the scoring screen, then finishes this activity so back
	   // navigation does not return here.
	   Intent intent = new Intent(this,C030_QualityInspectUiActivity.class);
	   Bundle bundle = new Bundle();	   
	   bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY,"");
	   bundle.putParcelableArrayList(Constant.BUNDLE_LOCALSCORE_INFO, localscoreInfos);	
	   bundle.putString("关键值",key);
	   bundle.putStringArrayList("colAL",colAL);
	   bundle.putStringArrayList("valueAL",valueAL);
	   bundle.putString("score", score);
	   bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, mtype);
	   bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME, inspectEr);
	   bundle.putString(Constant.BUNDLE_INUI_ID, selectId);
	   bundle.putString(Constant.BUNDLE_INUI_NAME, selectName);
	   bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
	   // Same key as the mtype entry above; Bundle keeps the last value put, so the scoring screen
	   // receives workParamType under this key.
	   bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
	   bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
	   bundle.putString(Constant.BUNDLE_TEMP_FILE,fileName);
	   bundle.putBoolean("bPShow", bPShow);
       bundle.putString("basicinfo",basic);
       bundle.putString("totaleva",m_totaleva);
       bundle.putString("m_strorg",m_strorg);
       System.out.println("m_totaleva is "+ m_totaleva);
	   intent.putExtras(bundle);
	   startActivity(intent);
	   finish();
   }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// plannames and planversions are parallel arrays built in onREDone, so position indexes
		// both; a plan listed without a version gives null here.
		planname = plannames[position];
		version = planversions[position];
		// When saved files exist, the dialog decides the next step, so skip runs here only when
		// there are none.
		if(!existLocalFile(planname)){
			skip(planname);
		}
	}

	/**
	 * 保存计划查询结果的Cursor
	 * @param cursor
	 */
	public void setM_qresultCursor(Cursor cursor){
		m_qresultCursor = cursor;
	}
	/**
	 * 判断本地有无该计划的暂存文件，有则弹出选择框
	 * @param sPlanName
	 */
	public boolean existLocalFile(String sPlanName) {
		// Lists the files in PublicTools.PATH_BPOWER and keeps those whose name contains the plan
		// name followed by an underscore anywhere in it; for plan PlanA, the name PlanA_1.xml
		// matches.
		boolean result = false;
		File listfile = new File(PublicTools.PATH_BPOWER);
		File[] files = listfile.listFiles();
		ArrayList<String> filename = new  ArrayList<String>();
		ArrayList<String> filepath = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().indexOf(sPlanName + "_") != -1) {
				result = true;
				filename.add(files[i].getName());
				filepath.add(files[i].toString());
			}
		}
		// The dialog is asynchronous: this method returns true at once. The user's later choice
		// either loads the picked file into localscoreinfo and fetches the plan definition, or, on
		// cancel, opens the plan screen for a fresh start and closes this one.
		if (result == true) {
			String title = "已有暂存分，是否进行修改？";
			String[] temp = new String[filepath.size()];
			// list holds full paths and tempname the bare names in the same order, so whichItem
			// picks the path matching the name shown.
			final String[] list = filepath.toArray(temp);
			String[] tempname = new String[filename.size()];
			tempname = filename.toArray(tempname);
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
					.setSingleChoiceItems(
					tempname, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichItem) {
							dialog.dismiss();
							localscoreinfo = Constant.getXmlToLocalScore(list[whichItem]);
							getPlanMode();
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									skip(sPlanName);
									finish();
								}
							}).show();
		}
		return result;
	}
	/**
	 * 页面跳转
	 * @param name
	 */
	public void skip(String name){
		// Starts the plan screen with the current version field, the given plan name and the work
		// type; it does not finish this activity itself.
		Intent intent = new Intent(this,C030_QualityInspectPlanActivity.class);
		Bundle bundle = new Bundle();
		 bundle.putString(Constant.BUNDLE_PLAN_VERSION, version);
		 bundle.putString(Constant.BUNDLE_PLAN_NAME, name);
		   bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
		   intent.putExtras(bundle);
		   startActivity(intent);
	}
	
	/**
	 * 保存业务表查询结果的Cursor
	 * @param cursor
	 */
	public void setResultCursor(Cursor cursor)
	{
		m_ResultCursor = cursor;
	}
	/**
	 * 执行失败后的动作
	 */	
	@Override
	public void onREError(BPowerRemoteExecutor cExec,int nID,int nCode,String sError)
	{
		
		// A cancel code shows only a short toast. Other errors are labelled by executor ID: 0 and
		// 1 get their own labels and every other ID gets the generic one. The executor's error
		// message is appended unless the executor reports itself canceled.
		if(BPowerRemoteExecutor.ERR_CANCELED == nCode)
		{
			PublicTools.displayToast("已取消");
		}
		else
		{
			String sMethod;
			switch(nID)
			{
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
			String errorinfo ;					
			if(cExec.isCanceled())
			{
				Log.i("errordaybook", "已取消'"+ sMethod + "'操作!");
				errorinfo ="已取消'"+ sMethod + "'操作!";
			}
			else
			{
				Log.i("errordaybook", String.format("'%s'失败: %s",sMethod, cExec.getErrorMessage()));
				errorinfo = String.format("'%s'失败: %s",sMethod, cExec.getErrorMessage());
			}
			PublicTools.displayToast(errorinfo);
			Log.i(TAG, errorinfo);
		}
	}
	/**
	 * 执行成功以后的动作
	 */	
	@Override
	public void onREDone(BPowerRemoteExecutor cExec,
			int nID, BPowerPacket cResult) 
   {
		// The base class handles the result first; the branch for this executor ID then continues
		// the chain.
		super.onREDone(cExec, nID, cResult);
		if(nID ==ID_GETPLANLIST)
		{
			Log.i(TAG, "成功!");
			//获取计划名称并将计划名称显在界面上
			String tmp = sPlanList.toString();
			System.out.println("the tmp is "+tmp);
			// The plan list is a comma-separated string, and each entry is either "name" or
			// "name=version". Only the name is kept in plannames. version ends up holding the
			// version of the last entry that had one, and planversions keeps each entry's version.
			// An empty list shows the no-plan message.
			plannames = tmp.split(",");
			planversions = new String[plannames.length];
			// An empty list still splits into one empty entry, so it is the length check on tmp
			// that detects no plans.
			if(plannames != null && tmp.length() > 0)
			{
				for(int i =0 ;i<plannames.length;i++)
				{
					// indexOf must be greater than zero, so an entry beginning with '=' is kept
					// whole as a name.
					if(plannames[i].indexOf("=")>0)
					{
						String[] temp = plannames[i].split("=");
						 plannames[i] = temp[0];
						 version = temp[1];
						 planversions[i] = temp[1];
					}
				}
				//只有一个计划时直接进入
				if(plannames.length ==1)
				{
					// With one plan the list is skipped and the plan screen opens directly, unless
					// saved files exist; then the dialog takes over and this screen stays open.
					planname = plannames[0];
					if(!existLocalFile(planname)){
						skip(planname);
						finish();
					}
				}else
				{
					
					// With several plans the names fill the list, and a tap continues through
					// onItemClick.
					ListView lv = (ListView)findViewById(R.id.c030_qint_listview);
					ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,plannames);
					lv.setAdapter(aa);
					lv.setOnItemClickListener(this);
				}
			}else
			{
				PublicTools.displayToast("没有计划！");
				Log.i(TAG, "没有计划！");
			}

		}else if(nID == 10){   //计划的调用
			// Cursor stored by QualityInspectExecutor for call type 10; for the first two work
			// types checked, the first column of its first row is parsed as inspection item XML.
			Cursor cursor = getM_qresultCursor();
			if(cursor !=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String sKey = cursor.getString(0);
				if(workParamType.equalsIgnoreCase("企业自查") ||workParamType.equalsIgnoreCase("辖区抽查")){
					inspectnode = Constant.getXmlToInspctItem(sKey);
				}
				// The listed work types are accepted as they are; any other type shows an error,
				// but the flow still goes on to the object query below.
				if(workParamType.equalsIgnoreCase("维修")||workParamType.equalsIgnoreCase("企业自查")||workParamType.equalsIgnoreCase("辖区抽查")
						|| workParamType.equalsIgnoreCase("辖区考核")||workParamType.equalsIgnoreCase("双考核")||workParamType.equalsIgnoreCase("公交")||
					 workParamType.equalsIgnoreCase("客运")||workParamType.equalsIgnoreCase("港航")||workParamType.equalsIgnoreCase("场站检查")||workParamType.equalsIgnoreCase("辖区场站检查")){
				}else {
					MessageDialog.showErrMsg(this, "业务功能项参数:" + workParamType
							+ ",不正确!");
				}
			}else{
				MessageDialog.showErrMsg(this, "没有查到数据!");
			}
			// Whatever the outcome above, the object record is then queried with the key and name
			// from the saved score file.
			String key = localscoreinfo.companyId;
			String sObject = localscoreinfo.companyName;
			GetQIObjectInfo(planNode.queryID1,key,sObject);
		}else if(nID == ID_GETPLANMODE)  //计划的定义
		{
			// The company ID and name from the saved file become the key for the object queries.
			String key = localscoreinfo.companyId;
			String sObject = localscoreinfo.companyName;
			m_totaleva = localscoreinfo.totaleva;
			System.out.println("m_totaleva is " +m_totaleva);
			// Every later step needs planNode, so a failed parse shows an error and ends the chain
			// here.
			planNode = Constant.getXmlToPlan(sPlanDefine.toString());
			if(planNode != null)
				m_strorg = planNode.getUserOrg;
			System.out.println("m_strorg is "+ m_strorg);
			if(planNode == null)
			{
				MessageDialog.showErrMsg(this, "生成计划定义对象失败！");
			}else
			{
				PublicTools.setPlan(planNode);
				// The item definition XML becomes the inspection tree passed to the scoring
				// screen; for some work types a later stored-procedure result replaces it.
				inspectnode = Constant.getXmlToInspctItem(sItemDefine.toString());
				getPlan(key,sObject);
			}
		}else if(nID == ID_QRY_OBJ_INFO)  //调用对象信息
		{
			// m_dbresult is only created on the QuerydbExecutor path; when it is set, its cursor
			// is used, and otherwise the cursor stored by QualityInspectExecutor remains.
			if (m_dbresult != null)
				m_ResultCursor = m_dbresult.getCursor();
			String inspectEr = localscoreinfo.inspectEr;
			String selectId = localscoreinfo.companyId;
			selectName = localscoreinfo.companyName;
			m_totaleva = localscoreinfo.totaleva;
			String mtype = localscoreinfo.mtype;
			String key = localscoreinfo.key;
			String score = localscoreinfo.score;
			String fileName = localscoreinfo.fileName;
			Boolean bPShow = true;
			// A plan userShowPs value of 否 turns bPShow off; any other value, including null,
			// leaves it true.
			if("否".equals(planNode.userShowPs))
			{
				bPShow = false;
			}
			String basic = planNode.userBasic;
			ArrayList<ScoreInfo> localscoreInfos = localscoreinfo.scoreInfos;
			ArrayList<String> colAL = new ArrayList<String>();
			ArrayList<String> valueAL = new ArrayList<String>();	
			if (m_ResultCursor == null) {
				MessageDialog.showErrMsg(C030_QualityInspectActivity.this, "内部错误：cursor=null");
				return;
			} else if (m_ResultCursor.getCount() == 0) {
				// No record for the saved key means the saved file cannot be resumed, so it is
				// deleted and this screen closes; a failed delete shows an error and keeps the
				// screen open.
				MessageDialog
						.showErrMsg(C030_QualityInspectActivity.this,
								"根据保存的关键字["
										+ key
										+ "]找不到相应的记录,将删除暂存文件："
										+ fileName);
				try {
					SysUtils.DeleteFile(fileName);
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageDialog.showErrMsg(C030_QualityInspectActivity.this,
							"不能删除暂存文件！");
					return;
				}
				finish();
			}else
			{
				// 取第一条记录
				m_ResultCursor.moveToFirst();
				// For every work type except 企业自查, the first row's column names and values are
				// copied into two parallel lists; for that type both lists stay empty.
				if (!workParamType.equalsIgnoreCase("企业自查")){
					for(int i =0 ;i<m_ResultCursor.getColumnCount();i++){
						colAL.add(m_ResultCursor.getColumnName(i));
						valueAL.add(m_ResultCursor.getString(i));
					}
				}
				skipUi(localscoreInfos,inspectEr, selectId, selectName,inspectnode,key,score,mtype,valueAL,colAL,bPShow,basic,fileName);
				//工作完成，关闭
				m_ResultCursor.close();
				m_ResultCursor = null;
			}
		}
   }

	private Cursor getM_qresultCursor()
	{
		return m_qresultCursor;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value stays inside a quoted SQL literal; for example
		// a'b becomes a''b, and null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void getPlan(String sSelectID, String sSelectName) {
		
		// Without a stored procedure, the object query runs at once; otherwise the procedure runs
		// first, and the object query follows when its ID 10 result arrives.
		if(planNode.getproc == null || "".equals(planNode.getproc)){
			String key = localscoreinfo.companyId;
			String sObject = localscoreinfo.companyName;
			GetQIObjectInfo(planNode.queryID1,key,sObject);
		}else
		{
			// For procedure P, ID 12 and name X this builds exec P '12','X'.
			final String sql = "exec " + planNode.getproc +" '"+escapeSql(sSelectID)+"'"+",'"+escapeSql(sSelectName)+"'";
			System.out.println("the sql is "+sql);
			final QualityInspectExecutor qintexe = new QualityInspectExecutor (this,0);
			qintexe.setParam("sql", sql);
			qintexe.setParam("table", planNode.table);
			// Call type 10 makes the executor store its cursor as the plan query result rather
			// than as the object record.
			qintexe.setcalltype(10);
			qintexe.setID(10);
			qintexe.start();
		}
	}
	  //调用对象信息
		private void GetQIObjectInfo(String qryID,String key,String sObject) {
			// Chooses one of three paths from the plan settings. With no query SQL and no save
			// code, it goes straight to the scoring screen with empty column lists. With no query
			// SQL but a save code, it runs the numbered query through QuerydbExecutor; otherwise
			// it fills the plan's SQL template and runs it through QualityInspectExecutor. Both
			// query paths report back with ID_QRY_OBJ_INFO.
			if (key == null) {
				MessageDialog.showMsg(C030_QualityInspectActivity.this,
						"没有保存关键字", "错误");
				return;
			} else{
				System.out.println("querysql1 is "+planNode.querysql1);
				if(planNode.querysql1 ==null || "".equalsIgnoreCase(planNode.querysql1)){
					System.out.println(">>>>>>>>>> save code is "+planNode.savecode);
					if(planNode.savecode == null || "".equals(planNode.savecode))  //检测不需要保存的情况
					{
						String inspectEr = localscoreinfo.inspectEr;
						String selectId = localscoreinfo.companyId;
						selectName = localscoreinfo.companyName;
						m_totaleva = localscoreinfo.totaleva;
						String mtype = localscoreinfo.mtype;
						String score = localscoreinfo.score;
						String fileName = localscoreinfo.fileName;
						Boolean bPShow = true;
						if("否".equals(planNode.userShowPs))
						{
							bPShow = false;
						}
						String basic = planNode.userBasic;
						ArrayList<ScoreInfo> localscoreInfos = localscoreinfo.scoreInfos;
						ArrayList<String> colAL = new ArrayList<String>();
						ArrayList<String> valueAL = new ArrayList<String>();	
						
						skipUi(localscoreInfos,inspectEr, selectId, selectName,inspectnode,key,score,mtype,valueAL,colAL,bPShow,basic,fileName);
						return ;
					}else{
						m_dbresult = new MobileDataProvider(C030_QualityInspectActivity.this);
						String queryid = planNode.queryID;
						// The plan's queryID must be a decimal number, since Integer.parseInt
						// throws on anything else.
						iParamQueryId = Integer.parseInt(queryid);
						// The parameter text is organization= followed by the object name.
						sParamQueryText = "organization="+sObject;
						if("".equalsIgnoreCase(sParamQueryText) || sParamQueryText==null)
							sParamQueryText="";
						int callThreadType = ID_QRY_OBJ_INFO;
							cExecutor = new QuerydbExecutor(C030_QualityInspectActivity.this, 0);
						cExecutor.setID(callThreadType);
						cExecutor.setCallId(callThreadType);
						cExecutor.start();
						return;
					}
				}
					String table = planNode.table;
					String sql = planNode.querysql1 ;
					// The key fills both {_key} and {_objid}, and the object name fills
					// {_objname}, each with its quotes doubled.
					sql = sql.replace("{_key}", escapeSql(key));	
					sql = sql.replace("{_objid}", escapeSql(key));
					sql = sql.replace("{_objname}", escapeSql(sObject));
					System.out.println("the querysql is " + sql);
					// paramMap entries are read back from HashMap.toString, which looks like
					// {org=A1, area=B2}. Spaces are removed and the text is split on commas,
					// giving {org=A1 and area=B2}.
					if (!(planNode.paramMap==null || "{}".equals(planNode.paramMap.toString()))) {
						HashMap<String, String> hm = planNode.paramMap;
						String hmstring = hm.toString();
						hmstring = hmstring.replace(" ", "");
						String[] temp = hmstring.split(",");
						for (int i = 0; i < temp.length; i++) {
							String[] split2 = temp[i].split("=");
							// Each name becomes a placeholder: {org turns into {_org} and area
							// into {_area}. The brace left on the last value, as in B2}, is
							// dropped, so the SQL gets {_org} replaced by A1 and {_area} by B2.
							if(split2[0].indexOf("{")==-1){
							   split2[0]= "{_"+split2[0];
							} else{
							   split2[0] = split2[0].replace("{", "{_");
							}
							if(split2[0].indexOf("}")==-1){
								split2[0]=split2[0]+"}";
							}
							if(split2[1].indexOf("}")!=-1){
								split2[1] = split2[1].replace("}","");
			    			}
							sql = sql.replace(split2[0], split2[1]);
						}
					}
					// No call type is set, so it stays 0 and the executor stores its cursor as the
					// object record.
					QualityInspectExecutor qintexe = new QualityInspectExecutor(C030_QualityInspectActivity.this,0);
					qintexe.setParam("sql", sql);
					qintexe.setParam("table", table);
					qintexe.setID(ID_QRY_OBJ_INFO);
					qintexe.start();
		    }    
		}
   
   /**
    * Worker that asks MobileWorkManager.ListTestPlan for the plans of one work type and writes
    * them into the activity's sPlanList.
    */
   class GetPlanListExecutor extends AndroidRPCThreadExecutor
   {
	   String workParam;
	   public String getWorkParam()
	{
		return workParam;
	}

	public void setWorkParam(String workParam)
	{
		this.workParam = workParam;
	}

	public GetPlanListExecutor(BPowerKernelWaitCallback iProc, int nFlags)
	{
		super(ClientKernel.getKernel(), C030_QualityInspectActivity.this, iProc, nFlags);
	}
	@Override
	protected int internalRun()
	{
		StringBuffer sErrMsg = new StringBuffer();
		// A nonzero code from ListTestPlan becomes the executor's result, and its message is kept
		// in m_sError for onREError.
		m_nErrorCode = MobileWorkManager.ListTestPlan(this, workParam, 
								sPlanList, sErrMsg);
		m_sError = sErrMsg.toString();
		return (m_nErrorCode != 0 ? m_nErrorCode : 0);
	   }
   }
   
   /**
    * Worker that fetches one plan's definition and item definition into the activity's shared
    * buffers.
    */
   class GetDataExecutor extends AndroidRPCThreadExecutor
   {
       public String getPlanname()
	{
		return planname;
	}
	public void setPlanname(String planname)
	{
		this.planname = planname;
	}
	/**
	 * This field shadows the activity's planname; getPlanMode sets it before start.
	 */
	public String planname;
	   
	public StringBuffer getsItemDefine()
	{
		return sItemDefine;
	}
	public GetDataExecutor(BPowerKernelWaitCallback iProc, int nFlags)
	{
		super(ClientKernel.getKernel(), C030_QualityInspectActivity.this, iProc, nFlags);
	}
	@Override
	protected int internalRun()
	{
		
		StringBuffer sErrMsg = new StringBuffer("");
		// Both buffers are cleared before the call so a second request does not append to the
		// first one's XML.
		sPlanDefine.setLength(0);
		sItemDefine.setLength(0);
		m_nErrorCode =  MobileWorkManager.GetTestPlan(this, getPlanname(), 
				sPlanDefine,sItemDefine, sErrMsg);
		m_sError = sErrMsg.toString();
		return (m_nErrorCode != 0 ? m_nErrorCode : 0);
		}
   }
   /**
    * Runs one SQL query remotely and stores the resulting cursor on the activity: as the plan
    * query result when the call type is 10, otherwise as the object record. Progress and results
    * are reported through sendUserMessage with code callThreadType plus 100.
    */
   class QualityInspectExecutor extends AndroidRPCThreadExecutor
   {
	  private String m_sQueryCondition;
	  private String m_stable ;
	  private int callThreadType;
	  public String TAG_QUERY = "维修企业质量信誉查询";
	public QualityInspectExecutor(
				BPowerKernelWaitCallback iProc, int nFlags)
	{
		super(ClientKernel.getKernel(), C030_QualityInspectActivity.this, iProc, nFlags);
	}

	public  void setcalltype(int i){
		this.callThreadType = i;
	}
	public void setParam(String key,String value)
	{
		// Only the sql and table keys store a value; param and any other key change nothing.
		if("sql".equals(key))
		{		
			m_sQueryCondition = value;
		}else if("table".equals(key))
		{
			m_stable = value;
		}else if("param".equals(key))
		{
		}
	}
	public void setParam(String key,int value)
	{
		// The queryid key sets the call type, which selects the same branch as setcalltype.
		if("queryid".equals(key))
			callThreadType = value;
	}
	@Override
	protected int internalRun()
	{
		try
		{
			if(callThreadType == 10){
				if(ClientKernel.getKernel() != null)
				{
					PublicTools.logDebug(TAG_QUERY, 
							String.format("正在查询%s...", m_stable));
					sendUserMessage(callThreadType + 100, 
							String.format("正在查询%s...", m_stable), 1, 0);
					AndroidDatasetExport cExport = new AndroidDatasetExport(C030_QualityInspectActivity.this, "" , 
							m_stable,null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = m_sQueryCondition;
					cQryParam.ReleaseType = 1;
					
					// Cancel is checked before and after the remote query; in either case message
					// 100 is sent and -1 returned without storing a cursor.
					if(m_bCancel)	//如果已取消，则直接返回
					{
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// A count of -1 or below means failure; otherwise the result is read back as a
					// cursor, which is sent with its row count.
					int icount = remoteQuery(cQryParam, 300);
					if(m_bCancel)	//如果已取消，则直接返回
					{
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if(icount > -1)
					{
						PublicTools.logDebug(TAG_QUERY, 
								String.format("查询%s完成", m_stable));
						Cursor cursor = cExport.query(new String[]{"_id"});
						C030_QualityInspectActivity.this.setM_qresultCursor(cursor);
						sendUserMessage(callThreadType + 100, 
									cursor, 0,cExport.getRowCount());
					}else
					{
						PublicTools.logDebug(TAG_QUERY,
								String.format("查询%s失败，原因：%s", m_stable, 
										cQryParam.ErrMsg));
						sendUserMessage(callThreadType + 100, 
								String.format("查询%s失败，原因：%s", m_stable, 
										cQryParam.ErrMsg), -1,0);
					}
				}
			}
			else{
				if(ClientKernel.getKernel() != null)
				{
					PublicTools.logDebug(TAG_QUERY,String.format("正在查询%s...", m_stable));
					sendUserMessage(callThreadType + 100, String.format("正在查询%s...", m_stable), 1, 0);
					AndroidDatasetExport cExport = new AndroidDatasetExport(C030_QualityInspectActivity.this, "" , m_stable,null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					// Only this branch sets SQLType to 0; the plan-query branch leaves it at its
					// default.
					cQryParam.SQLType = 0;
					cQryParam.SQL = m_sQueryCondition;
					cQryParam.ReleaseType = 1;
					
					if(m_bCancel)	//如果已取消，则直接返回
					{
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 300);
					if(m_bCancel)	//如果已取消，则直接返回
					{
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if(icount > -1)
					{
						PublicTools.logDebug(TAG_QUERY, 
								String.format("查询%s完成", m_stable));
						Cursor cursor = cExport.query(new String[]{"_id"});
							C030_QualityInspectActivity.this.setResultCursor(cursor);
						sendUserMessage(callThreadType + 100, 
									cursor, 0,cExport.getRowCount());
					}else
					{
						PublicTools.logDebug(TAG_QUERY,
								String.format("查询%s失败，原因：%s", m_stable, 
										cQryParam.ErrMsg));
						sendUserMessage(callThreadType + 100, 
								String.format("查询%s失败，原因：%s", m_stable, 
										cQryParam.ErrMsg), -1,0);	
						return -1;
					}
				}
			}

		} catch (Exception ex)
		{
			// Any exception during the call is reported as a failure message and a -1 result.
			PublicTools.logDebug("C030_QualityInspectActivity", 
					String.format("远程调用异常，原因：%s", ex.getMessage()));
			sendUserMessage(callThreadType + 100, 
					String.format("远程调用异常，原因：%s", ex.getMessage()), -1,0);
			return -1;
		}
		return 0;
	}
	   
   } 
   
   /**
    * Runs the numbered query in iParamQueryId with sParamQueryText through m_dbresult, using
    * server and method names from string resources; both fields and m_dbresult must be set before
    * start.
    */
   class QuerydbExecutor extends AndroidRPCThreadExecutor
	{
		public QuerydbExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), C030_QualityInspectActivity.this, iProc,
					nFlags);
		}

		/**
		 * Has no body; the executor ID set by setID alone routes the result.
		 */
		public void setCallId(int value)
		{

		}

		@Override
		protected int internalRun()
		{
			int iResult = -1;
			StringBuffer sErrMsg = new StringBuffer();
			// A query ID of -1 skips the call and leaves the result at -1.
			if (iParamQueryId != -1)
			{
				iResult = m_dbresult.queryDb(this, C030_QualityInspectActivity.this.getString(R.string.gps_rpc_sever_querymanager),
						C030_QualityInspectActivity.this.getString(R.string.gps_rpc_getdata),
						sParamQueryText, iParamQueryId, sErrMsg);				
				m_sError = sErrMsg.toString();		
			}
			m_nErrorCode = iResult;			
			// Negative results map to 1 and all others to 0, while m_nErrorCode keeps the raw
			// value.
			return (iResult >= 0 ? 0 : 1);
		}
	}

}
