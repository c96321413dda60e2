/*
 * Builds a menu of buttons for a security-inspection screen based on the logged-in device's user
 * type. onCreate reads the caller's URI host and extras, then starts a background query for this
 * device's IMSI in the mobile device user list. The executor posts the result with 100 added to
 * its call id. onREUser subtracts 100 and handleGui creates one button per INI entry found under
 * the screen title. A click either reopens this screen one menu level down or, using the button's
 * hint, launches a target screen.
 */
package bpower.mobile.w009103_security;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

public class C031_SecurityDispatcher extends BPowerRPCActivity implements OnClickListener{
	/**
	 * Host of the launching URI, such as "w009103". It is reused when a sub-menu reopens this
	 * screen.
	 */
	private String callformtype ="";
	String titlename = "安全检查";
	LinearLayout lyt;
	/**
	 * Passed on to target screens for hints "1" and "2"; forced true when the host is "w009103".
	 */
	boolean isAreaEnter=false;
	String usertype="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("this is NotificationActivity!!!!");
		Bundle bundle=this.getIntent().getExtras();
        Uri uri = getIntent().getData();
        if( uri != null)
        {
        	callformtype = uri.getHost();	
        }
		if (bundle != null )
		{	
			titlename = bundle.getString("name");
			isAreaEnter=bundle.getBoolean("isAreaEnter");
		}
		// A "w009203" launch without a "name" extra gets its own default title.
		if(("w009203").equals(callformtype)&&titlename==null){
			titlename="企业安全检查";
		}
		if("w009103".equals(callformtype))
			isAreaEnter=true;
		// titlename is null only when extras exist but lack "name". Without extras it keeps the
		// "安全检查" default.
		if (titlename==null){
			PublicTools.setActivityLayout(this,R.layout.notification,"安全检查");
		}else {
			PublicTools.setActivityLayout(this,R.layout.notification,titlename);
		}
		
		TextView notifi=(TextView)findViewById(R.id.txt_notification);
		notifi.setVisibility(View.GONE);
		lyt=(LinearLayout)findViewById(R.id.lyt_notification);
			// Call id 3 selects the user-type query in internalRun. Its result arrives in
			// handleGui as case 3.
			QueryAreaOrTaskExecutor cExecutor = new  QueryAreaOrTaskExecutor(this, 0);	
			int callThreadType=3;
			 cExecutor.setID(callThreadType);
			 cExecutor.setCallId(callThreadType);
			 cExecutor.start();
	}
	/**
	 * Loaded only in handleGui case 3, before any menu button exists, so onClick always finds it
	 * set.
	 */
	private INIFile m_cIniFile;
	@Override
	public void onClick(View v) {
		
		String name = ((Button)v).getText().toString();
		CharSequence hintText=((Button)v).getHint();
		String hint=hintText==null?null:hintText.toString();
		System.out.println("the name is "+name);
		// If the button's text is itself a key with values in the INI, it is a sub-menu; otherwise
		// the hint picks a screen.
		String[] aryValues =PublicTools.getValuesFromIni(m_cIniFile, name);
		if(aryValues.length==0){
			// no sub-menu in the ini: the hint selects the target screen
				if(hint==null||"".equals(hint)){
				Intent intent = new Intent("bpower.mobile.w009103_security",Uri.parse(String.format("calltype://%s", "w009103")));
				Bundle bundle = new Bundle();
				bundle.putString("onclickname",name);
				bundle.putString("titlename", titlename);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if("1".equals(hint)){
				Intent intent = new Intent("bpower.mobile.w009103_security",Uri.parse(String.format("calltype://%s", "w009103")));
				Bundle bundle = new Bundle();
				bundle.putString("onclickname",name);
				bundle.putString("titlename", titlename);
				bundle.putBoolean("isAreaEnter", isAreaEnter);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if("2".equals(hint)){
				System.out.println("callform type is "+ isAreaEnter);
				Intent intent = new Intent("bpower.mobile.w009103_security",Uri.parse(String.format("calltype://%s", "w009104")));
				Bundle bundle = new Bundle();
				bundle.putString("onclickname",name);
				bundle.putBoolean("isAreaEnter", isAreaEnter);
				bundle.putString("titlename", titlename);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if("3".equals(hint)){
				Intent intent = new Intent("bpower.mobile.w006220_queryold",Uri.parse(String.format("calltype://%s", "w009105")));
				Bundle bundle = new Bundle();
				bundle.putString("onclickname", name);
				bundle.putString("titlename", titlename);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if("4".equals(hint)){
				Intent intent = new Intent("bpower.mobile.w006220_queryold",Uri.parse(String.format("calltype://%s", "w009106")));
				Bundle bundle = new Bundle();
				bundle.putString("onclickname", name);
				bundle.putString("titlename", titlename);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				
			
			
		}else{
			// The same dispatcher reopens with the button text as its title. isAreaEnter is not
			// passed, so the new instance has it false unless the host is "w009103".
			Intent i = new Intent("bpower.mobile.w009103_security.C031_SecurityDispatcher",Uri.parse(String.format("calltype://%s", callformtype)));
			Bundle bundle=new Bundle();
			bundle.putString("name",name);
			i.putExtras(bundle);
			startActivity(i);
		}
		
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		// The executor adds 100 to its message codes, so a result of 103 maps to case 3 and a
		// cancel of 100 maps to case 0.
		msgdata.what = nWhat-100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;		
		
		this.handleGui(msgdata);
	}
	private void handleGui(Message message) {
		switch (message.what) {
		case 0:
			PublicTools.displayLongToast("查询已被取消");
			this.finish();
			break;
		case 3:			
			// The executor's exception path sends arg1 -1 with the error text as obj instead of a
			// cursor.
			if (message.arg1 == -1) {
				PublicTools.displayLongToast(String.valueOf(message.obj));
				break;
			}
			Cursor cursor=(Cursor)message.obj;
			cursor.moveToFirst();
			// Column 2 is the user type, following the query's column order: serial number, IMSI,
			// user type.
			usertype=cursor.getString(2);
			// With no title passed in, the menu key becomes "安全检查" plus the user type. This also
			// marks the top-level menu for the background choice below.
			if(titlename==null){
				titlename="安全检查"+usertype;
			}
				m_cIniFile = new INIFile(ClientConst.CEPARAM_INI,"GBK");
			
			String[] aryValues =PublicTools.getValuesFromIni(m_cIniFile, titlename);
			for (int i = 0; i < aryValues.length; i++) {
				Button btn = new Button(this);
				btn.setTextSize(25);
				// Each INI value is "text[,hint]". For example, "Patrol,2" gives a button labelled
				// Patrol with hint 2, which onClick routes to w009104.
				String[] temp =aryValues[i].split(",");
				btn.setText(temp[0]);
				if(temp.length>1)
					btn.setHint(temp[1]);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.client_workitem_lable_bg));
				LinearLayout.LayoutParams btnparam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				btnparam.weight=1; 
				btn.setGravity(Gravity.LEFT);
				btn.setTextColor(Color.DKGRAY);
				Drawable button_back_selector=this.getResources().getDrawable(R.drawable.detail_btn_bg);;
				
				// The top-level menu uses detail_btn_bg and sub-menus use dialog_btn_bg. This
				// replaces the background set a few lines above.
				if (("安全检查"+ usertype).equals( titlename)) {					
					button_back_selector=this.getResources().getDrawable(R.drawable.detail_btn_bg);
				}
				else {
					button_back_selector=this.getResources().getDrawable(R.drawable.dialog_btn_bg);
				}
				
				btn.setBackgroundDrawable(button_back_selector);
				btn.setLayoutParams(btnparam);				
				btn.setOnClickListener(this);	
				lyt.addView(btn);
			}		
			
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the remote query off the UI thread and reports back through sendUserMessage with 100
	 * added to the call id.
	 */
	class QueryAreaOrTaskExecutor extends AndroidRPCThreadExecutor {
		private int callThreadType = 0;

		public QueryAreaOrTaskExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C031_SecurityDispatcher.this,
					iProc, nFlags);
		}
		public void setCallId(int value) {
			this.callThreadType = value;
		}

		@Override
		protected int internalRun() {
			try {
				switch (callThreadType) {
				
					case 3: {
						System.out.println("case 3 "+ClientConst.getLoginIMSI());
						String sIMSI = ClientConst.getLoginIMSI();
						if (sIMSI != null) {
							// Single quotes are doubled so the IMSI can sit inside the quoted SQL
							// literal.
							sIMSI = sIMSI.replace("'", "''");
						}
						String sql = String
								.format("select a.序号,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",
										sIMSI);
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "移动设备用户列表",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sql;
						cQryParam.ReleaseType = 1;
						// Only the first matching user row is needed.
						cQryParam.MaxRows = 1;
						if (m_bCancel == true) {
							this.sendUserMessage(100, "", 0,
									0);
							return -1;
						} else {
							int icount = this.remoteQuery(cQryParam, 30);
							System.out.println("icount is "+icount);
							// With zero rows nothing is sent, so the screen stays without menu
							// buttons and without a message.
							if (icount > 0) {
								this.sendUserMessage(this.callThreadType + 100,
										cExport.query(new String[] { "_id" }), 0,
										icount);
							}
							break;
						}
					}

					default: {

					}
				}

			} catch (Exception e) {
				PublicTools.logDebug("C001_QueryList", String.format(
						"远程调用异常，原因：%s", e.getMessage()));
				// Reports the failure with arg1 -1, which handleGui shows as a toast instead of
				// reading a cursor.
				this.sendUserMessage(this.callThreadType + 100, String.format(
						"远程调用异常，原因：%s", e.getMessage()), -1, 0);
			}
			return 0;
		}

	}
}
