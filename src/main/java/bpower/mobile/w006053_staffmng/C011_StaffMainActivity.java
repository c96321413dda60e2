/*
 * Shows one staff record in a web page and lets the user call, text, locate or fetch a photo for
 * that person. onCreate reads the record from Intent extras and turns name, phone, unit and the
 * SMS templates from CEPARAM_INI into JSON strings. It queues them in ElementObjectList, and
 * getElementObject hands them out in order. Page actions arrive through callFunction. Template and
 * call actions ask the page for values via getMessage and gather the replies in setMessage until
 * m_msTotal have arrived. A photo request runs GetPhotoExecutor, which writes the attachment into
 * dir_img/picture.jpg, and onREDone then passes the file to the page as a base64 data URL.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.Base64Encoder;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C011_StaffMainActivity extends BPowerRPCActivity implements
		 View.OnClickListener {
	private Intent m_intent;
	private String m_sName;
	private String m_sID;
	private String m_sPhone;
	private String m_sOrg;
	private String m_sPhoto;
	private ImageView m_cPictureView;
	/**
	 * Sink that GetPhotoExecutor writes the downloaded photo into; it is opened over m_cTempFile
	 * by onCreate and again by createPhoto on every getPhoto.
	 */
	private OutputStream m_cPhotoStream;
	private File m_cTempFile;
	private Button m_btnGetPhoto;
	private String m_sLocalFile;
	private INIFile m_cIniFile;
	/**
	 * Values of the "人员管理短信模板" section of CEPARAM_INI; onCreate checks it for null before building
	 * the JSON array.
	 */
	private String[] m_ySMSList;
	// Get photo operation ID
	private static final int ID_GETPHOTO = 1101;
	
	/**
	 * BPGM.ini under PATH_BPOWER; getMessage reads from it the numbered entries to request for
	 * each page action.
	 */
	private static final String GParam = PublicTools.PATH_BPOWER
			+ "BPGM.ini";

	public WebViewObject webViewObject;
	private Handler handler = new Handler();
	private INIFile iniFile;

	/**
	 * JSON {"key","value"} strings in the order name, phone, unit, templates; getElementObject
	 * returns them one at a time.
	 */
	public ArrayList<String> ElementObjectList = new ArrayList<String>();

	/**
	 * Index of the next entry to return; it only grows, so each entry is handed out once.
	 */
	public int listNum = 0;
	
	/**
	 * Replies received for the current action; when this equals m_msTotal (the Count read in
	 * getMessage), setMessage runs the action.
	 */
	public int m_MsCount=0;
	public int m_msTotal=0;
	/**
	 * Action last passed to callFunction; it selects the branch taken in setMessage.
	 */
	public String m_sFunc="";
	/**
	 * Reply values keyed by column, cleared at the start of each getMessage.
	 */
	HashMap<String, String> m_clickHM = new HashMap<String, String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c001_reportactivitynew,
				getString(R.string.c009_app_name));

		// A missing extra leaves its field null; getPhoto treats a null or empty photo id the same
		// way.
		m_intent = getIntent();
		m_sName = m_intent.getStringExtra("姓名");
		m_sID = m_intent.getStringExtra("序号");
		m_sPhone = m_intent.getStringExtra("电话");
		m_sOrg = m_intent.getStringExtra("单位");
		m_sPhoto = m_intent.getStringExtra("照片");
		
		System.out.println("m_sPoto is "+m_sPhoto);
		String sTitle = getString(R.string.c009_app_name);
		webViewObject = new WebViewObject(this, handler,
				R.id.baozhangWebView, "", "renyuandetail");
		webViewObject.m_sTitle = sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "personInfo.html");

		
		// org.json drops a key whose put value is null, so a missing extra yields an object with
		// only "key".
		JSONObject jName = new JSONObject();
		try {
			jName.put("key", "姓名");
			jName.put("value", m_sName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		JSONObject jPhone = new JSONObject();
		try {
			jPhone.put("key", "电话");
			jPhone.put("value", m_sPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		JSONObject jOrg = new JSONObject();
		try {
			jOrg.put("key", "单位");
			jOrg.put("value", m_sOrg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The list is filled, and the photo file prepared, only when CEPARAM_INI exists; otherwise
		// getElementObject returns "" for every name except "取照片".
		if (PublicTools.fileExist(ClientConst.CEPARAM_INI)) {
			m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
			m_ySMSList = PublicTools.getValuesFromIni(m_cIniFile, "人员管理短信模板");
			// An absent template section gives an empty array rather than no entry.
			JSONArray jsonArray = new JSONArray();
			if (m_ySMSList != null) {
				for (int i = 0; i < m_ySMSList.length; i++) {
					jsonArray.put(m_ySMSList[i]);
				}
			}
			JSONObject jSms = new JSONObject();
			try {
				jSms.put("key", "短信模板");
				jSms.put("value", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.println("j is " + jSms.toString());

			// This order fixes the order in which getElementObject returns the entries.
			ElementObjectList.add(jName.toString());
			ElementObjectList.add(jPhone.toString());
			ElementObjectList.add(jOrg.toString());
			ElementObjectList.add(jSms.toString());

			String sLocalPath = PublicTools.PATH_BPOWER + "dir_img/";
			File cPath = new File(sLocalPath);

			if (!cPath.exists())
				cPath.mkdir();

			m_sLocalFile = sLocalPath + "picture.jpg";
			m_cTempFile = new File(m_sLocalFile);

			// The old picture is replaced by an empty file so an earlier record's photo is not
			// left behind.
			try {
				if (m_cTempFile.exists())
					m_cTempFile.delete();
				
				m_cTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				PublicTools.displayToast("不能创建临时图片文件:" + e.getMessage());
			}
			try {
				m_cPhotoStream = new FileOutputStream(m_cTempFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				PublicTools.displayToast("不能创建图片流:" + e.getMessage());
			}
		}
	}

	@Override
	public String getElementObject(String name) {
		String s = "";
		if (!"取照片".equals(name)) {
			if (listNum < ElementObjectList.size())
				s = ElementObjectList.get(listNum++);
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("key", "取照片");
				jsonObject.put("value", m_sLocalFile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			s = jsonObject.toString();

		}

		return s;
	}

	
	@Override
	public void onDestroy() {
		// Removes the downloaded photo when the screen closes.
		if (m_cTempFile != null)
			m_cTempFile.delete();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // The request code is the view id that getDXMB passes, and the template picker returns its
	   // choice in the "sms" extra.
	   if ( requestCode == R.id.c011_dxmb && data != null ) {
		   String sSMS = data.getStringExtra("sms");
		   final EditText edSMS = (EditText)findViewById(R.id.c011_sms);
		   edSMS.setText(sSMS);
	   }
	}
	
	
	/**
	 * Repeats the end of onCreate: ensures dir_img exists, replaces picture.jpg with an empty file
	 * and opens m_cPhotoStream over it, so each fetch starts from a fresh sink.
	 */
	public void createPhoto(){
		String sLocalPath = PublicTools.PATH_BPOWER + "dir_img/";
		File cPath = new File(sLocalPath);

		if (!cPath.exists())
			cPath.mkdir();

		m_sLocalFile = sLocalPath + "picture.jpg";
		m_cTempFile = new File(m_sLocalFile);

		try {
			if (m_cTempFile.exists())
				m_cTempFile.delete();
			
			m_cTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			PublicTools.displayToast("不能创建临时图片文件:" + e.getMessage());
		}
		try {
			m_cPhotoStream = new FileOutputStream(m_cTempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			PublicTools.displayToast("不能创建图片流:" + e.getMessage());
		}
	}
	
	private void getPhoto() {
		System.out.println("m_sPhoto is "+m_sPhoto);
		// With no photo id there is nothing to fetch, so no file is touched.
		if (m_sPhoto == null || m_sPhoto.equals("")) {
			PublicTools.displayToast("没有'" + m_sName + "'的照片!");
			return;
		}
		// The stream must exist before the executor starts, because internalRun writes into it.
		createPhoto();
		GetPhotoExecutor cExecutor = new GetPhotoExecutor(this, 0);
		cExecutor.setID(ID_GETPHOTO);
		cExecutor.start();
	}

	/**
	 * Dials only after the user answers yes in the confirmation box.
	 */
	private void callPhone() {
		if ("".equals(m_sPhone)) {// 无电话号码
			PublicTools.displayToast("无电话号码!");
		} else {// 有电话号码
			(new BPowerAndroidMsgBox(this, "是否确认拔打'"
					+ m_sName + "'的电话?", "询问",
					36, 0,
					new BPowerMsgBoxResult() {
						public boolean onMsgBoxResult(int nID, int nResult) {
							if (BPowerAndroidMsgBox.IDYES == nResult) {
								ClientKernel.getMobile().makeCall(m_sPhone, 0);
							}
							return true;
						}
					})).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by the clicked view's id; other ids are ignored.
		if (v.getId() == R.id.c011_call) {
			callPhone();
		}
		else if (v.getId() == R.id.c011_sendsms) {
			sendSMS();
		}
		else if (v.getId() == R.id.c011_get_position) {
			getPosition();
		}
		else if (v.getId() == R.id.c011_get_photo) {
			getPhoto();
		}
		else if (v.getId() == R.id.c011_dxmb) {
			getDXMB();
		}
	}

	private void getPosition(){
		Intent intent = new Intent().setClass(this, C012_StaffPositionActivity.class)
			.putExtra("序号", m_sID)
			.putExtra("姓名", m_sName)
			.putExtra("电话",m_sPhone)
			;
		startActivity(intent);
	}
	
	/**
	 * Re-reads the templates on each click and opens the picker. If CEPARAM_INI is absent, nothing
	 * happens.
	 */
	private void getDXMB() {
		if (PublicTools.fileExist(ClientConst.CEPARAM_INI)) {
			m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
			m_ySMSList = PublicTools.getValuesFromIni(m_cIniFile, "人员管理短信模板");
			Intent intent = new Intent().setClass(this, C011_StaffSMSList.class)
					.putExtra("SMSList", m_ySMSList);
			startActivityForResult(intent,R.id.c011_dxmb);
		}
	}
	
	/**
	 * Sends the text typed into c011_sms; a return value of 0 from sendSMS counts as success.
	 */
	private void sendSMS(){
		
		if ("".equals(m_sPhone)){
			PublicTools.displayToast("无电话号码!");
		}
		else{
			String sMessage = PublicTools.getTextViewText(this, R.id.c011_sms);
			if ("".equals(sMessage)){
				PublicTools.displayToast("短信内容为空,不可发送!");
			}
			else{
				int nRet = ClientKernel.getMobile().sendSMS(m_sPhone, sMessage);
				if ( 0==nRet ){
					PublicTools.displayToast("短信发送成功!");
				}
				else{
					PublicTools.displayToast("短信发送失败,请重试!");
				}
			}
		}
	}
	/**
	 * Fetches the attachment named by m_sPhoto into the outer activity's m_cPhotoStream.
	 */
	class GetPhotoExecutor extends AndroidRPCThreadExecutor {

		public GetPhotoExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C011_StaffMainActivity.this,
					iProc, nFlags);
			C011_StaffMainActivity.this.m_bHideProgressDialog = true;
		}

		@Override
		protected int internalRun() {
			System.out.println("GetPhotoExecutor");
			StringBuffer sErrMsg = new StringBuffer("");
			// GetAttach's result code is both stored and returned, and its error text is copied to
			// m_sError.
			m_nTotalResult = MobileWorkManager.GetAttach(this,
					m_sPhoto, 0, m_cPhotoStream, sErrMsg);
			m_sError = sErrMsg.toString();
			return m_nTotalResult;
		}

	}

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		createWaitDialog(this, cExec, nID, null, "正在取执法人员照片……",
				false);
	}
	
	/**
	 * Reads picture.jpg byte by byte, base64-encodes it and strips newlines so the value stays on
	 * one line inside the javascript: URL. It then hands the page a data URL under key "取照片".
	 * Example: bytes FF D8 encode to "/9g=", giving "data:image/jpg;base64,/9g=".
	 */
	private void showPhoto(){
		String sLocalPath = PublicTools.PATH_BPOWER + "dir_img/";
		
		File file = new File(sLocalPath + "picture.jpg");
		
		if(!file.exists()){
			PublicTools.displayLongToast("照片不存在");
			return ;
		}
		BufferedInputStream in = null;
		ByteArrayBuffer baf = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			// An empty file leaves baf null, the read loop ends at once and the "获取照片失败" toast is
			// shown.
			if ((in != null) && (in.available() > 0))
				baf = new ByteArrayBuffer(in.available());
			int current = 0;
			while ((current = in.read()) != -1) {
				baf.append((byte) current);
			}
			if (baf != null) {
				String photoStr = Base64Encoder.encode(baf.toByteArray()).replace("\n", "");
				photoStr = "data:image/jpg;base64," + photoStr;
				webViewObject.webView.loadUrl("javascript:setClientValue('取照片'," + "'" + photoStr+ "'" + ")");
			}else{
				PublicTools.displayLongToast("获取照片失败");
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult);
		System.out.println(nID);
		switch(nID){
		case ID_GETPHOTO:
			showPhoto();
			break;
		}
	}

	
	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		super.onREError(cExec, nID, nCode, sError);
		// 3: the call was canceled
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
			PublicTools.displayToast("已取消");
		} else {
			switch (nID) {
			case ID_GETPHOTO:
				if (cExec.isCanceled()) {
					PublicTools.displayToast("已取消取照片!");
				} else
					PublicTools.displayToast(String.format("取照片失败: %s",
							cExec.getErrorMessage()));
				break;
			default:
				break;
			}
		}
	}

	
	@Override
	public void callFunction(String name, String webMessage) {
		System.out.println("name is "+name);
		m_sFunc=name;
		m_MsCount = 0;
		System.out.println("name is "+name);
		if("短信模板".equals(name)){
			getMessage(name,webMessage);
		}else if("打电话".equals(name)){
			getMessage(name,webMessage);
		}else if("取照片".equals(name)){
			getPhoto();
		}else if("showMessage".equals(name)){
			webViewObject.webView.loadUrl("javascript:getMessage('"+"showMessage"+"'," +"'"+ escapeJs(webMessage) +"'"+ ")");
		}
		
	}

	@Override
	public void getMessage(String name,String webMessage) {
		m_clickHM.clear();
		try {
			FileInputStream cFileIn = new FileInputStream(GParam);
			iniFile = new INIFile("BPGM.ini",cFileIn,"GBK");
		} catch (FileNotFoundException err) {
			PublicTools.displayLongToast(String.format("打开文件%s失败",GParam));
			return;
		}
		int iCount = iniFile.getIntegerProperty(""+name+"", "Count",0);
		String[] aryyuanyin = new String[iCount];
		m_msTotal = iCount;
		for(int i=0;i<iCount;i++){
			aryyuanyin[i] = iniFile.getStringProperty(""+name+"", String.valueOf(i+1),"");
			webViewObject.webView.loadUrl("javascript:getMessage('"+escapeJs(aryyuanyin[i])+"','" +""+ escapeJs(webMessage) +""+ "')");
		}
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<'
					|| c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void setMessage(String col,String message) {
		if("短信模板".equals(m_sFunc)){
			m_clickHM.put(col, message);
			m_MsCount++;
			if(m_MsCount==m_msTotal){
				sendSMS(m_clickHM.get("短信模板"),m_clickHM.get("电话"));
			}
		}else if("打电话".equals(m_sFunc)){
			m_clickHM.put(col, message);
			m_MsCount++;
			if(m_MsCount==m_msTotal){
				callPhone(m_clickHM.get("电话"));
			}
		}else if("showMessage".equals(m_sFunc)){
			PublicTools.displayLongToast(message);
		}
		
	}

	/**
	 * The text and number come from the page's replies, while the no-number check uses m_sPhone
	 * from the Intent.
	 */
	private void sendSMS(String sMessage,String phone){
		
		if ("".equals(m_sPhone)){
			PublicTools.displayToast("无电话号码!");
		}
		else{
			if ("".equals(sMessage)){
				PublicTools.displayToast("短信内容为空,不可发送!");
			}
			else{
				System.out.println("phtone is "+phone);
				System.out.println("message is "+sMessage);
				int nRet = ClientKernel.getMobile().sendSMS(phone, sMessage);
				if ( 0==nRet ){
					PublicTools.displayToast("短信发送成功!");
				}
				else{
					PublicTools.displayToast("短信发送失败,请重试!");
				}
			}
		}
	}
	
	/**
	 * Dials at once with no confirmation box, unlike the no-argument callPhone.
	 */
	private void callPhone(String phone) {
		if ("".equals(phone)) {// 无电话号码
			PublicTools.displayToast("无电话号码!");
		} else {
			ClientKernel.getMobile().makeCall(phone, 0);
			
		}
	}
}
