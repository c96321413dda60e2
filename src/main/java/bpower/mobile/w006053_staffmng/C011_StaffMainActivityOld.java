/*
 * Shows one staff member's details taken from the launching Intent and offers calling, texting, a
 * position lookup, SMS template picking and a photo download. onCreate copies the extras into
 * fields and labels, routes every button to onClick, and prepares an empty picture.jpg under
 * dir_img with an output stream already open on it. getPhoto starts a GetPhotoExecutor, which
 * writes the remote attachment into that shared stream. onREDone then restores the button and
 * decodes the file into the image view, while onREError restores it and reports the failure. The
 * template picker returns its text through onActivityResult.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class C011_StaffMainActivityOld extends BPowerRPCActivity implements View.OnClickListener{

	private Handler 		handler = new Handler();
	public  WebViewObject	webViewObject;
	public 	ArrayList<String>	ElementObjectList = new ArrayList<String>();
	public	int		listNum = 0;
	
	/**
	 * Set on the executor in getPhoto and matched in onREDone and onREError to route the outcome
	 * of the photo request.
	 */
	private final static int ID_GETPHOTO		=	1101;	//人员图片取得交易ID
	
	private String 			m_sName;	//姓名
	private String 			m_sID;		//序号
	private String 			m_sPhone;	//号码
	private String 			m_sPhoto;	//照片名
	private ImageView  		m_cPictureView;
	private Button			m_btnGetPhoto;//获取图片按钮
	private INIFile 		m_cIniFile;
	private String[]		m_ySMSList;
	
	private File			m_cTempFile;	//获取人员照片前,临时图片文件名
	/**
	 * Opened once in onCreate and handed to GetPhotoExecutor, which writes the downloaded photo
	 * into it; showPhoto later decodes m_sLocalFile, the same file.
	 */
	private OutputStream	m_cPhotoStream;	//获取人员照片前,临时图片文件流
	private String			m_sLocalFile;	//本地文件路径
	
	private Intent 			m_intent;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this,R.layout.c011_staff_main,getString(R.string.c009_app_name));
        
        // Kept as a field because setTextViewByExtra reads its extras again for each label.
        m_intent = getIntent();
        m_sName = m_intent.getStringExtra("姓名");
        m_sID = m_intent.getStringExtra("序号");
        m_sPhone = m_intent.getStringExtra("电话");
        // Each label shows the Intent extra with the same key.
        setTextViewByExtra(R.id.c011_name, "姓名");
        setTextViewByExtra(R.id.c011_org, "单位");
        setTextViewByExtra(R.id.c011_phone, "电话");
        setTextViewByExtra(R.id.c011_duty, "职务");
        setTextViewByExtra(R.id.c011_area, "辖区");
        
        m_sPhoto = m_intent.getStringExtra("照片");
        
        m_cPictureView = (ImageView)findViewById( R.id.c011_picture ) ;
        
        Button btnCall = (Button)findViewById( R.id.c011_call ) ;
        btnCall.setOnClickListener( this ) ;
        Button btnSendSms = (Button)findViewById( R.id.c011_sendsms ) ;
        btnSendSms.setOnClickListener( this ) ;
        Button btnGetPosition = (Button)findViewById( R.id.c011_get_position ) ;
        btnGetPosition.setOnClickListener( this ) ;
        Button btnGetPhoto = (Button)findViewById( R.id.c011_get_photo ) ;
        btnGetPhoto.setOnClickListener( this ) ;
        m_btnGetPhoto = btnGetPhoto;
        Button btnDxmb = (Button)findViewById( R.id.c011_dxmb ) ;
        btnDxmb.setOnClickListener( this ) ;
                
        // mkdir creates only the last folder, so PATH_BPOWER itself must already exist for dir_img
        // to be created.
        String sLocalPath = PublicTools.PATH_BPOWER + "dir_img/";
        File cPath = new File(sLocalPath);
        if( !cPath.exists() )
            cPath.mkdir();
        m_sLocalFile = sLocalPath + "picture.jpg";
        
        m_cTempFile = new File( m_sLocalFile );
        				
		// The file is deleted and recreated so the image view never shows a photo left by an
		// earlier person; if creation fails only a toast is shown and onCreate carries on.
		try {
			if( m_cTempFile.exists() )
				m_cTempFile.delete();
			
			m_cTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			PublicTools.displayToast("不能创建临时图片文件:"+e.getMessage());	
		}
		
		try {
				// FileOutputStream truncates the file; the stream stays open so the background
				// download can write into it later.
				m_cPhotoStream	=	new FileOutputStream(m_cTempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			PublicTools.displayToast("不能创建图片流:"+e.getMessage());
		}

    }
    
    @Override
    public void onDestroy() {
    	    	
    	//删除掉本地离线图片文件
    	m_cTempFile.delete();
    	
    	super.onDestroy();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data ) ;
		
		// The request code is the template button id that getDXMB passes to
		// startActivityForResult; the result code is ignored because the list returns the row
		// position there. data is null when the list closes without a choice.
		if( requestCode == R.id.c011_dxmb ) {
			if( data != null) {
				String sSMS = data.getStringExtra( "sms" ) ;
				EditText edSMS = (EditText)findViewById( R.id.c011_sms ) ;
				edSMS.setText( sSMS ) ;		
			}
		}
    }
    
    private void getPhoto(){
    	
    	// Without a photo name no request is sent, only a toast.
    	if( m_sPhoto == null || m_sPhoto.equals("")) {
	    	PublicTools.displayToast("没有'"+m_sName+"'的照片!");
	    	return;
    	}
    	    	
    	// The button stays relabelled and unclickable until showNormalButton runs from onREDone or
    	// onREError.
    	m_btnGetPhoto.setText( "正在获取照片" ) ;
    	m_btnGetPhoto.setClickable( false ) ;

    	//创建远程交易
		GetPhotoExecutor cExecutor  =   new GetPhotoExecutor(this,0);
		cExecutor.setID( ID_GETPHOTO );
		cExecutor.start();
		
    }
    
    private void setTextViewByExtra( int nID, String sExtra) {
    	TextView cView = (TextView) findViewById(nID);
		cView.setText(m_intent.getStringExtra(sExtra));
    }
    
    private void callPhone() {
    	// Only an empty string counts as no number.
    	if("".equals(m_sPhone)){
    		PublicTools.displayToast("无电话号码!");
        }else{   
        	// The call is placed only when the box returns IDYES; any other answer just closes it.
        	new BPowerAndroidMsgBox( this,"是否确认拔打'"+m_sName+"'的电话?","询问",36,0,
        			new BPowerMsgBoxResult() {
        				public boolean onMsgBoxResult( int nID, int nResult ) {
        					if( BPowerAndroidMsgBox.IDYES == nResult )
        						ClientKernel.getMobile().makeCall(m_sPhone, 0);
        					
        					return true;
        				}
           	}).show();
        }
    	
    }

	/**
	 * Routes each of the five buttons registered in onCreate by its view id.
	 */
	public void onClick(View v) {
		
		if (v.getId()==R.id.c011_call){
			callPhone();
			
		}else if (v.getId()==R.id.c011_sendsms){
			sendSMS();
			
		}else if (v.getId()==R.id.c011_get_position){
			getPosition();
			
		}else if (v.getId()==R.id.c011_get_photo){
			getPhoto();
			
		}else if (v.getId()==R.id.c011_dxmb){
			getDXMB();
		
		}
	}

	
	/**
	 * Passes the same id, name and phone keys that this activity received on to the position
	 * screen.
	 */
	private void getPosition() {
		Intent intent = new Intent().setClass(this, C012_StaffPositionActivity.class);
		
		intent = intent
		.putExtra("序号", m_sID)
		.putExtra("姓名", m_sName)
		.putExtra("电话", m_sPhone);
		startActivity(intent);
	}
	
	private void getDXMB(){
		// When the parameter INI is missing nothing happens; otherwise the values of the template
		// section are read with GBK encoding and sent to the list screen.
		if( PublicTools.fileExist( ClientConst.CEPARAM_INI )){
			m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");		
			m_ySMSList = PublicTools.getValuesFromIni(m_cIniFile, "人员管理短信模板");
			Intent intent = new Intent().setClass(this, C011_StaffSMSList.class).putExtra("SMSList", m_ySMSList);
			// The button id doubles as the request code that onActivityResult checks.
			startActivityForResult(intent, R.id.c011_dxmb);
		}		
	}
		
    private void sendSMS() {
    	if("".equals(m_sPhone)){
    		PublicTools.displayToast("无电话号码!");
    	}else{
            // The message is taken from the text field, which a chosen template may have filled.
            String sMessage = PublicTools.getTextViewText(this,R.id.c011_sms);
            if("".equals(sMessage)){
                PublicTools.displayToast( "短信内容为空,不可发送!" ) ;
            }else{
            	// A return value of 0 means the message was sent; any other value is treated as a
            	// failure.
            	int nRet = ClientKernel.getMobile().sendSMS(m_sPhone,sMessage);
            	if (nRet == 0) {
                    PublicTools.displayToast( "短信发送成功!" ) ;
                } else {
                    PublicTools.displayToast( "短信发送失败,请重试!" ) ;
                }	
            }
    	}
    }

	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		
	}

	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		// The base handler runs first, then only the photo request is handled here.
		super.onREDone(cExec, nID, cResult);
			
		switch( nID) {	
			case ID_GETPHOTO : {
				showNormalButton();	
				// The download has finished by now, so the temporary file holds the photo bytes.
				showPhoto();
				break ;
			}
		}
    }

	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
    	
		super.onREError(cExec, nID, nCode, sError);
    	
    	// The button is restored for every error, including cancellation, so the user can retry.
    	showNormalButton();
    	
        // 3: 交易已取消
        if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
            PublicTools.displayToast("已取消");
            
        	} else {        		
            // When the error code is not ERR_CANCELED, the executor's own cancel flag is still
            // checked before its error message is shown.
            switch (nID) {            	
            	case ID_GETPHOTO:
                    if( cExec.isCanceled() )
                        PublicTools.displayToast("已取消取照片!");
                    else
                    	PublicTools.displayToast(String.format("取照片失败: %s", cExec.getErrorMessage()));
                    break;          
            	}
            }
    }

    private void showNormalButton(){ 
		m_btnGetPhoto.setText("获取照片") ;
		m_btnGetPhoto.setClickable( true ) ;	
    }
    
    private void showPhoto() {
        // decodeFile returns null when the file cannot be decoded, for example when it is empty,
        // and a null bitmap leaves the view without an image.
        Bitmap cBitMap = BitmapFactory.decodeFile(m_sLocalFile);        
        m_cPictureView.setImageBitmap(cBitMap);
    }
    
	/**
	 * Remote request that fetches the person's photo attachment; the constructor also sets the
	 * activity's m_bHideProgressDialog flag.
	 */
	class GetPhotoExecutor extends AndroidRPCThreadExecutor {
		public GetPhotoExecutor(BPowerKernelWaitCallback iCallback, int nFlags) {
			super ( ClientKernel.getKernel(),C011_StaffMainActivityOld.this,iCallback,nFlags);				
			C011_StaffMainActivityOld.this.m_bHideProgressDialog = true;						
		}

		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer("");
			
			//取图片
			m_nTotalResult = MobileWorkManager.GetAttach(this, C011_StaffMainActivityOld.this.m_sPhoto, 0, C011_StaffMainActivityOld.this.m_cPhotoStream, sErrMsg);
			// The error text and total result are stored on the executor, where the callbacks can
			// read them, for example through getErrorMessage.
			m_sError = sErrMsg.toString() ;
			return m_nTotalResult ;
		}
	}
}
