/*
 * Loads a quality-inspection plan definition and its scoring template, then lets the user start a
 * query that opens QueryListActivity. onCreate reuses the two files cached under the BPower path
 * when the stored plan/version marker matches; otherwise GetData runs a background RPC, and
 * onREDone with ID 0 writes both files and the marker, then parses them with getPlan and getMode.
 * A second call type (ID 1) looks up the user's district by login IMSI, and onREDone builds a
 * query string from it. The parsed planNode and inspectnode, and the m_ fields copied from the
 * plan, are the state that skipQuery packs into the bundle for the next screen.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MessageDialog;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class C030_QualityInspectPlanActivity extends BPowerRPCActivity{
	public static String TAG = "C030_QualityInspectPlanActivity";
	String VContent, version;
	Button btn_query;
	EditText et_input;
	public InspectNode inspectnode;
	public PlanNode planNode;
	/**
	 * Marker file holding the plan/version pair; ReadLocalInfo returns null when it does not
	 * exist, which sends onCreate to GetData.
	 */
	String xmlpath = PublicTools.PATH_BPOWER + "version.xml";
	String PATH = PublicTools.PATH_BPOWER;
	String sp_txt_type = "",planname = "",workParamType = "",m_xiaqu = "",m_hint = "",m_inspectPath = "",m_replaceString = "",m_strorg = "";
	
	String m_userPosition="";
	String m_userPs="";
	String m_basic="";
	String m_score="";
	String m_totaleva = "";
	String m_trouble = "";
	String m_attach = "";
	String m_SaveFile = "";
	/**
	 * Filled on the worker thread by GetTestPlan and turned into strings in onREDone for ID 0.
	 */
	StringBuffer sPlanDefine = new StringBuffer("");
	StringBuffer sItemDefine = new StringBuffer("");
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Extras may be absent; workParamType then stays null and only the toast below is shown.
		 Bundle bundle = this.getIntent().getExtras();
		 if(bundle!=null){
			 planname = bundle.getString(Constant.BUNDLE_PLAN_NAME);
			 m_SaveFile = bundle.getString(Constant.BUNDLE_SAVE_FILE);
			 workParamType = bundle
						.getString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS);
			 version=bundle
						.getString(Constant.BUNDLE_PLAN_VERSION);
		 }	
		 // The layout is only set in the else branch, so without a work parameter the activity
		 // gets no content view.
		 if(workParamType==null){
			 PublicTools.displayToast("没有业务参数！");
			 Log.i(TAG,"没有业务参数！");
		 }
		 else{
			 String title= planname;
			 PublicTools.setActivityLayout(this,
					 R.layout.c030_qualityinspectplan,
					 title);
			 
			 Log.i(TAG,"planname:"+planname);			 
			 if (planname != null && !planname.equalsIgnoreCase("")) {
				 
				 // Without a version the cache cannot be checked, so the plan is always fetched
				 // from the server.
				 if(version!=null){
					 
					 VContent=ReadLocalInfo(xmlpath);
					 if(VContent!=null){
					// The version file is written as planname + "=" + version. It holds only the
					// plan fetched last, because each write replaces the whole file. Switching
					// plans therefore always refetches.
					if(VContent.equals(planname+"="+version)){// 如果计划和版本是同一个 
							String planPath=PATH+planname+"考核";
							String modePath=PATH + planname+"评分表";
							String plan=ReadLocalInfo(planPath);
							String mode=ReadLocalInfo(modePath);
							// Cached content is parsed at once; fetched content is parsed later in
							// onREDone, so planNode may still be null when the button is pressed.
							getPlan(plan);
							getMode(mode);
						}
						else {GetData(); }// 本地和中心服务器的版本号不一致	
					 }
					else GetData();
				 }
				 else
		        	GetData();
				 // Runs right after GetData starts, before any reply, so on the server path the
				 // hint set here is still empty; getPlan sets it again when the plan arrives.
				 initUi();
				}	
			 else PublicTools.displayToast("没有计划！");
		 }
		
		
	}
	/**
	 * Request ID 0 is what onREDone and onREError receive back, and it selects the plan-handling
	 * branch there.
	 */
	public void GetData() {
	
		GetDataExecutor getdata = new GetDataExecutor(this, 0);// CallTypeID:0表示获取该用户的计划 1获取用户位置
		getdata.setPlanname(planname);
		getdata.setID(0);
		getdata.setCalltypeid(0);
		getdata.start();	
	}
	
	/**
	 * Background call whose calltypeid picks the remote operation; the ID set with setID is what
	 * the result callbacks switch on.
	 */
	class GetDataExecutor extends AndroidRPCThreadExecutor {
		public String planname;
		public int calltypeid = 0;


		public GetDataExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(),
					C030_QualityInspectPlanActivity.this, iProc, nFlags);
		}

		public int getCalltypeid() {
			return calltypeid;
		}

		public void setCalltypeid(int calltypeid) {
			this.calltypeid = calltypeid;
		}

		public String getPlanname() {
			return planname;
		}

		public void setPlanname(String planname) {
			this.planname = planname;
		}
		public StringBuffer getsItemDefine() {
			return C030_QualityInspectPlanActivity.this.sItemDefine;
		}

		@Override
		protected int internalRun() {
			int i = 0;
			if (calltypeid == 0) {
				
				StringBuffer sErrMsg = new StringBuffer("");
				m_nErrorCode = MobileWorkManager.GetTestPlan(this, getPlanname(), sPlanDefine,
						sItemDefine, sErrMsg);
				m_sError = sErrMsg.toString();
				if(m_nErrorCode!=0) i= m_nErrorCode;	
			}
			else if (calltypeid == 1) {				
				AndroidDatasetExport cExport = new AndroidDatasetExport(
						m_cActivity, "", "移动设备用户列表", null);
				
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				String imsi = ClientConst.getLoginIMSI();
				// 转义单引号，避免拼接SQL时被注入
				if (imsi != null) imsi = imsi.replace("'", "''");
				String sql = String.format(
						"select 序号,辖区 from 移动设备用户列表 where IMSI='%s'",
						imsi);
				 
				cQryParam.SQL = sql;
				cQryParam.ReleaseType = 1;
				m_nTotalResult = this.remoteQuery(cQryParam, 30);
				m_sError = m_cKernel.getLastError();
				if (m_nTotalResult >= 0) {				
					Cursor cur = cExport.query(null); // 从AndroidDatasetExport中获取游标
					boolean hasRow = cur.moveToFirst();
					// Index 1 is 辖区 because 序号 is selected first; no matching row leaves the
					// district empty.
					m_xiaqu = hasRow ? cur.getString(1) : "";
				}
				else i= m_nErrorCode;
			}
			else i= m_nErrorCode;
			return i;		
		}	
	}
	/**
	 * FileWriter opens without append, so the file ends up holding only s; IO errors are printed
	 * and swallowed.
	 */
	public void WriteLocalInfo(String s,String path){

		File file = new File(path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		try {
			BufferedWriter output = new BufferedWriter(
					new FileWriter(file));
			output.write(s);
			output.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
	}
	/**
	 * Lines are joined with no separator, so line breaks are dropped; returns null if the file is
	 * missing or a read fails, and an empty string for an empty file.
	 */
	public String ReadLocalInfo(String path){
		String content = null,line;
		try { // 把文本文件的内容读入内存
			File pathFile = new File(path);
			InputStream is = new FileInputStream(pathFile);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufferReader  = new BufferedReader(inputReader);
					
			StringBuffer strBuffer = new StringBuffer(); // 用来将字符串连接起来
			while ((line = bufferReader.readLine()) != null)// 逐行读取文件内容
			{
				strBuffer.append(line); // 将读取的字符串累加存放在缓存中
				
			}
			content = strBuffer.toString();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
	public void initUi() {
		et_input = (EditText) findViewById(R.id.c030_qint_plan_et);
		String shint=m_hint;
		et_input.setHint(shint);

		btn_query = (Button) findViewById(R.id.c030_qint_plan_btn_query);
		// A "替换" plan first runs the district lookup (ID 1) and onREDone builds the query; any
		// other plan queries with the typed text directly.
		btn_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (planNode == null) {
					PublicTools.displayToast("没有获取到计划！");
					return;
				}
				if("替换".equals(planNode.replaceString)){
					
					GetDataExecutor getdata = new GetDataExecutor(
							C030_QualityInspectPlanActivity.this, 0);
					getdata.setID(1);
					getdata.setCalltypeid(1);// CallTypeID:0表示获取该用户的计划
					// 1获取用户位置
					getdata.start();

				}else{
					EditText et_input = (EditText) findViewById(R.id.c030_qint_plan_et);
					String input = et_input.getText().toString();
					skipQuery(input);
				}
				
			}
		});
	}
	/**
	 * Copies the plan's options into the m_ fields read later by skipQuery and onREDone, and
	 * registers the plan with PublicTools.
	 */
	public void getPlan(String xml){// 计划定义
		 planNode = Constant.getXmlToPlan(xml);
		 if (planNode == null) {
			 MessageDialog.showMsg(this, "生成计划定义对象失败！", "错误");
		 } else {
			 PublicTools.setPlan(planNode);
			// 设置模板标签（放在这里是：如果设置了模板，覆盖掉简称的提示语）	
			 m_hint=planNode.userHint;
			 m_userPosition=planNode.userPosition;
			 m_userPs=planNode.userShowPs;
			 m_basic=planNode.userBasic;
			 m_score = planNode.userScore;
			 m_totaleva = planNode.totaleva;
			 m_trouble = planNode.trouble;
			 m_attach = planNode.attach;
			 m_strorg=planNode.getUserOrg;
			 m_inspectPath=planNode.inspectPath;
			 m_replaceString=planNode.replaceString;
			 System.out.println("m_totaleva is "+m_totaleva);
			 et_input = (EditText) findViewById(R.id.c030_qint_plan_et);
				 et_input.setHint(m_hint);	
			 if("是".equals(m_strorg)){
					String orgName=ClientKernel.getKernel().getUserOrg();
					// Keeps the text after the last dot, e.g. "a.b.c" gives "c"; with no dot
					// lastIndexOf is -1 and the whole name is kept.
					orgName=orgName.substring(orgName.lastIndexOf(".")+1,orgName.length());
					et_input.setText(orgName);
					}
			 if(planNode==null)
					PublicTools.displayToast("没有获取到计划！");
			
		 }		
	}
	public void getMode(String xml){// 解析评分表
		// An empty string only shows an error and leaves inspectnode as it was; a parse failure
		// sets it to null, which makes skipQuery refuse to continue.
		if("".equals(xml)) MessageDialog.showErrMsg(this, "取到的模板文件内容为空！");
		else{
			inspectnode = Constant.getXmlToInspctItem(xml);
			if (inspectnode == null) {
				 // 显示错误信息
				 MessageDialog.showErrMsg(this,"模板文件格式错误！"+Constant.getErrMsg());
	
			}
		}
	}
	/**
	 * Passes the query text and plan options to QueryListActivity; without a parsed template it
	 * only shows a toast and starts nothing.
	 */
	public void skipQuery(String input) {
		Intent intent = new Intent(this, QueryListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
		bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
	
		if(inspectnode == null){
			PublicTools.displayToast("没有获取到模版！");
		}else{
		boolean bPShow=true;
		// Ps display stays on for any value other than "否", including null.
		if("否".equals(m_userPs)) bPShow=false;
		System.out.println("the position is "+m_userPosition);
		System.out.println("the basic is "+m_basic);
		System.out.println("the bpshow is "+bPShow);
		bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE,inspectnode);
		bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);// 将计划名传到下一个页面
		bundle.putString("position",m_userPosition);
		bundle.putString("score",m_score);
		bundle.putString("totaleva",m_totaleva);
		bundle.putString("trouble",m_trouble);
		bundle.putString("attach",m_attach);
		bundle.putBoolean("bPShow",bPShow);
		bundle.putString("basicinfo",m_basic);
		System.out.println("m_strorg is "+m_strorg);
		bundle.putString("m_strorg", m_strorg);
		
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		// For these work types the activity closes right after starting the list, so the result
		// for request code 1 does not come back here.
		if( workParamType.equalsIgnoreCase("企业自查")||
				workParamType.equalsIgnoreCase("双考核")||
				workParamType.equalsIgnoreCase("公交")||
				workParamType.equalsIgnoreCase("客运")||
				workParamType.equalsIgnoreCase("场站检查")||
				workParamType.equalsIgnoreCase("辖区场站检查"))//如果是企业自查点完就不进入第二步骤了 直接关闭自己
		 this.finish();
		}
		}
	
	

	/**
	 * A cancel code only shows a toast; other failures get a label chosen from the request ID and
	 * are shown in a dialog.
	 */
	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		if(BPowerRemoteExecutor.ERR_CANCELED==nCode){       		
       		PublicTools.displayToast("已取消");
       		}
       		else{
       			String sMethod;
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
    			if(cExec.isCanceled())
    				{Log.i("errordaybook", "已取消'" + sMethod + "'操作!"); 
    				errorinfo="已取消'" + sMethod + "'操作!";}
    			else
    			{Log.i("errordaybook", String.format("'%s'失败: %s", sMethod, cExec
    					.getErrorMessage())); 
    			errorinfo=String.format("'%s'失败: %s", sMethod, cExec
        				.getErrorMessage());}
    			MessageDialog.showMsg(this,errorinfo,"错误");
    			Log.i(TAG,errorinfo);
       		}
		
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult);
		if (nID == 0) {
			 Log.i(TAG, "成功!");
			
			String plan=sPlanDefine.toString();
			// Both files are written before the version marker, so the marker is only stored after
			// the content it vouches for.
			WriteLocalInfo(plan, PATH + planname+"考核");
			getPlan(plan);
			
			String mode=sItemDefine.toString();			
			WriteLocalInfo(mode, PATH + planname+"评分表");    
		    getMode(mode);
			WriteLocalInfo(planname+"="+version, xmlpath);
			// When the plan asks for the login organization, the typed input is not used: a "替换"
			// plan looks up the district, any other plan queries with the last segment of the
			// organization name.
			if("是".equals(m_strorg)){
				if("替换".equals(planNode.replaceString)){//如果选择替换，就查用户位置获取辖区
					GetDataExecutor getdata = new GetDataExecutor(
							C030_QualityInspectPlanActivity.this, 0);
					getdata.setID(1);
					getdata.setCalltypeid(1);// CallTypeID:0表示获取该用户的计划
					// 1获取用户位置
					getdata.start();

				}else{
					String orgName=ClientKernel.getKernel().getUserOrg();
					orgName=orgName.substring(orgName.lastIndexOf(".")+1,orgName.length());
					skipQuery(orgName);//直接用登录机构来查询
				}}

		} else if (nID == 1) {//获取人员辖区
			EditText et_input = (EditText) findViewById(R.id.c030_qint_plan_et);
			if(m_xiaqu==null) m_xiaqu="";
			// E.g. field text "Acme" and district "0101" give "organization=Acme,orgregcode=0101".
			String input = "organization=" + et_input.getText().toString()
				+ ",orgregcode=" + m_xiaqu;			
			// For "提示" plans the map entries are appended: HashMap.toString gives "{k1=v1,
			// k2=v2}", stripping spaces and braces gives "k1=v1,k2=v2", and each pair is added as
			// ",k1=v1". Spaces inside keys or values are removed too, entries with nothing after
			// "=" are skipped, and the order follows HashMap iteration.
			if(planNode.checkmethod!=null && planNode.checkmethod.equalsIgnoreCase("提示")){
				 if(planNode.paramMap!=null && !"".equals(planNode.paramMap)) {
					HashMap<String,String> hm=planNode.paramMap;
					String hmstring=hm.toString().replace(" ","");
					hmstring=hmstring.toString().replace("{","").toString().replace("}","");
					System.out.println("hmstring is "+hmstring); 
					String[] temp=hmstring.split(","); 
					for (int i =0; i<temp.length; i++){
						String[] split2=temp[i].split("=");
						if(split2.length>1)
							input = input +","+split2[0]+"="+split2[1];

				}}}				
			skipQuery(input);

		}

	}

}
