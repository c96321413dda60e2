/*
 * Runs the login screen: it unpacks a bundled HTML archive under the storage path, shows the local
 * login page in a WebView, and starts the client kernel. When the archive exists, a worker thread
 * unzips it and reports progress through mhandler. A message of 100 or more closes the dialog,
 * calls initWebView and deletes the archives. initWebView starts the kernel; a login tap from page
 * script runs local checks and sends a login request whose outcome arrives in onREDone or
 * onREError. After login, startMainUI compares the phone clock with server time before opening
 * ClientMainActivity, while kernel packets are moved onto the UI thread by KernelNotifyHandler.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Zip;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemStringBase;
import bpower.mobile.rpc.BPowerCommNotify;
import bpower.mobile.w006000_paraset.C014_Para;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientLoginActivity extends BPowerRPCActivity
    implements BPowerCommNotify
{
	/**
	 * The what value set by onPacketArrival and matched by KernelNotifyHandler.
	 */
	private static final int    MSG_PACKET                   = 3;
	/**
	 * Caps how many pointers onTouchEvent copies, which also bounds the size of its x and y
	 * arrays.
	 */
	private static final int MAX_TOUCHPOINTS = 10;

	private static final String ERR_NO_NETWORK = "网络不通, 请打开3G数据或WIFI后重试！";

	/**
	 * Created only by autoUpdate, so onDestroy unregisters it only when it is non-null.
	 */
	private BPUpdateReceiver m_cUpdateReceiver;
	private ImageView m_imgLogin;
	private ImageView m_imgExit;
	private boolean     bMultiPoint                           = false;
	//计算两点触点距离
	private float                      oldDist;
	/**
	 * Polygon area of the pointers, recorded at a pointer-down with more than two fingers and
	 * compared against the area during moves.
	 */
	private float                      oldarea;
	/**
	 * Kept so the update prompt in initWebView is shown at most once per instance, because
	 * initWebView can run from onCreate, onResume and mhandler.
	 */
	BPowerAndroidMsgBox autoUpdateMsgBox;
	
	public WebView webView;
	/**
	 * Passed to every LoginObject the page gets.
	 */
	public Handler handler = new Handler() ;
	ProgressDialog progressDialog;
	boolean isZip = true;
	int mCount = 0;

	/**
	 * Both paths are built from PATH_BPOWER when the object is constructed; onCreate recomputes
	 * zipPath after it may change PATH_BPOWER, but autoPath keeps the first value.
	 */
	String zipPath = PublicTools.PATH_BPOWER + "html.zip";
	String autoPath = PublicTools.PATH_BPOWER + "autoUpdate.zip";
	
	final Handler mhandler = new Handler() 
	{
 
	    @Override
		public void handleMessage(Message msg) 
	    {
	    	// Zip posts its progress as a percentage in what, so 100 or more marks the end of
	    	// extraction, whether it succeeded or failed.
	    	if(msg.what >= 100){
				progressDialog.dismiss();
		    	initWebView();
		    	// The archives are removed after extraction, so the next onCreate or onResume
		    	// finds no zip and goes straight to initWebView.
		    	File zipFile = new File(zipPath);
		    	File autoFile = new File(autoPath);
		    	if(zipFile.exists()){
		    		zipFile.delete();
		    	}
		    	if(autoFile.exists()){
		    		autoFile.delete();
		    	}
			}
			// Runs for every message, including the final one after the dismiss.
			progressDialog.setProgress(msg.what);
	 
	        super.handleMessage(msg);
	    }
	 
	};
	
	/**
	 * Extracts the archive at autoPath into PATH_BPOWER, with Zip reporting progress to mhandler.
	 */
	Thread threadAuto = new Thread(){
		public void run() {
			try { 
	            Zip zip = new Zip(mhandler);
	            File autoFile = new File(autoPath);
	            String path = PublicTools.PATH_BPOWER;
	            zip.unZipFiles(autoFile, path); 
	            isZip = false;
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        } 
		   // Sent even after an IOException so the dialog always closes; initWebView then finds no
		   // login page and offers the update prompt.
		   mhandler.sendEmptyMessage(100);
		}
			
	};
	
	/**
	 * Extracts html.zip into PATH_BPOWER; a Thread can be started only once, so onResume starts it
	 * only while progressDialog is still null.
	 */
	Thread thread = new Thread() {
		   public void run() {
		        try { 
		            Zip zip = new Zip(mhandler);
		            File zipFile = new File(zipPath);
		            String path = PublicTools.PATH_BPOWER;
		            zip.unZipFiles(zipFile, path); 
		            isZip = false;
		        } catch (IOException e) { 
		            e.printStackTrace(); 
		        } 
		       mhandler.sendEmptyMessage(100);
		   }
		};

	/**
	 * nFlags is passed on as the "flags" extra: initKernel passes 1 when a user is already logged
	 * in, and onREDone passes 0 after a new login.
	 */
	private void startMainUI(int nFlags)
	{
		if (ClientKernel.getKernel() != null)
		{
			String stime = PublicTools.getServerTime();
			Date sTime = null;
			// Minute precision: the server time string must parse in this form, or sTime stays
			// null and the error box ends the method.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				sTime = sdf.parse(stime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date mobileTime = new Date();
			String sMobileTime = sdf.format(mobileTime);
			if (sTime == null)
			{
				new BPowerAndroidMsgBox(this,
						String.format("系统时间错误，无法获取系统时间\n\n技术支持热线: %s", BPowerSystemParameters.THIS_APP_HOTLINE),
						"登录错误", 16, 0,
						new BPowerMsgBoxResult() {
							@Override
							public boolean onMsgBoxResult(int nID, int nResult)
							{
								return false;
							}
						}).show();
				return;
			}
			// Example: phone 10:20 and server 10:00 give 1,200,000 ms, which is 20 minutes and
			// more than the default 15, so login is refused; integer division means 15 min 59 s
			// still passes.
			long timeLong = mobileTime.getTime() - sTime.getTime();
			// 允许的手机与系统时间差(分钟)，默认15
			String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.登录时间差");
			// Used when the property is missing or not a number, because the parse failure is
			// swallowed.
			int timeBtwSysAndMob = 15;
			if (svalue != null)
			{
				try {
					timeBtwSysAndMob = Integer.valueOf(svalue);
				} catch (Exception e1) {
				}
			}
			if (Math.abs(timeLong) / 60L / 1000L > timeBtwSysAndMob)
			{
				new BPowerAndroidMsgBox(this,
						String.format("手机时间错误，系统时间目前是%s，目前手机时间是%s，请修改手机时间\n\n技术支持热线: %s",
								stime, sMobileTime, BPowerSystemParameters.THIS_APP_HOTLINE),
						"登录错误", 16, 0,
						new BPowerMsgBoxResult() {
							@Override
							public boolean onMsgBoxResult(int nID, int nResult)
							{
								// Closing this box shuts the client down the same way webviewExit
								// does: stop the service, disconnect, finish the kernel and the
								// activity, then halt.
								m_cKernel = ClientKernel.getKernel();
								if (m_cKernel == null)
								{
									finish();
								}
								ClientLoginActivity.this.stopService(new Intent("bpower.mobile.client.ClientKernelService").setPackage(getPackageName()));
								ClientKernel.disconnectServer(3);
								PublicTools.displayToast("退出系统");
								ClientKernel.finish();
								finish();
								ClientKernel.getKernel().getMobile().halt(1);
								return true;
							}
						}).show();
				return;
			}
		}
		// Reached when there is no kernel or the clocks agree within the limit.
		Intent intent = new Intent();
		intent.setClass(this, ClientMainActivity.class);
		intent.putExtra("flags", nFlags);
		startActivity(intent);
		finish();
	}

	/**
	 * Copies an asset into dir under the same name in 1 KB chunks, overwriting any existing file;
	 * the loop ends when read returns -1.
	 */
	private void CopyAssets(String dir, String fileName)
	{
		File mWorkingPath = new File(dir);
		// A failed mkdirs is only logged, so opening the output stream then throws and is caught
		// below.
		if (!mWorkingPath.exists() && !mWorkingPath.mkdirs())
		{
			Log.e("--CopyAssets--", "cannot create directory.");
		}
		try {
			InputStream in = getResources().getAssets().open(fileName);
			System.err.println("");
			File outFile = new File(mWorkingPath, fileName);
			OutputStream out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			while (true)
			{
				int len = in.read(buf);
				if (len <= 0)
				{
					in.close();
					out.close();
					return;
				}
				out.write(buf, 0, len);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addShortcut();
		System.out.println("oncreate");
		setContentView(R.layout.client_login);
		C014_Para.geInstance().setListDisplay(ClientLoginActivity.this,true);


		// Stays empty if the reflective lookups fail, for example on a platform without these
		// hidden members, which leaves PATH_BPOWER at its default.
		String EmmcPath="";
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Class<?> clazz1 = Class.forName("android.os.Environment");
	        Method methodState = clazz.getMethod("getInt", String.class, int.class);
	        Method methodSD = clazz1.getDeclaredMethod("getInternalStorageDirectory");
	        
	        // A property value of 0 selects internal storage and sets SDcarFlag; any other value
	        // selects external storage.
	        int result = (Integer) methodState.invoke(null, "persist.sys.emmcsdcard.enabled",0);
	        if (result==0){
	        	System.out.println("result is 0");
	        	String external = Environment.getExternalStorageDirectory().toString();
	        	EmmcPath = methodSD.invoke(null).toString();
	        	PublicTools.SDcarFlag = true;
	        }else{
	        	System.out.println("result is 1");
				String inner = methodSD.invoke(null).toString();
				EmmcPath = Environment.getExternalStorageDirectory().toString();
	        }
		} catch (Exception e) {
			System.out.println("e is "+e.toString());
			e.printStackTrace();
		}
		
		// PATH_BPOWER is replaced only when a path was found, and this must happen before zipPath
		// and the login page path are built.
		if(!("").equals(EmmcPath)) { 
			PublicTools.EmmcPath = EmmcPath;
			PublicTools.PATH_BPOWER = EmmcPath + "/bpower/";
		}
		// 法规库 (C002_LawDBUtil 打开 <存储>/BPower/law.db)
		CopyAssets(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BPower", "law.db");
		String loginPath = PublicTools.PATH_BPOWER + "html/"+"login.html";
		zipPath = PublicTools.PATH_BPOWER + "html.zip";
    	ClientConst.logMsg("ClientLoginActivity.onCreate");
    	webView = (WebView)findViewById(R.id.homeWebView);
    	// Below API 14 the page is hidden and initWebView is not called, so the kernel is not
    	// started here.
    	if(Build.VERSION.SDK_INT < 14 ){
    		webView.setVisibility(View.GONE);
    		PublicTools.displayLongToast("Android版本过低，无法使用新版交运通");
    	}else{
    		System.out.println("else sdk int");
    		// With the archive present, initWebView is deferred until mhandler receives the final
    		// message from the thread.
    		if(PublicTools.fileExist(zipPath)){
    			System.out.println("zip path is exist");
    			progressDialog = new ProgressDialog(ClientLoginActivity.this);
			      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			      progressDialog.setProgress(0);
			      progressDialog.setMax(100);
    			progressDialog =  ProgressDialog.show(ClientLoginActivity.this, "请稍后...", "正在解压配置文件请稍候", true, false);  
    			thread.start(); 
    			PublicTools.displayLongToast("正在解压配置文件请稍候");
    			PublicTools.displayLongToast("正在启动程序。。。");
    		}else{
    			//如果zip存在则不走这一步，解压缩后自动执行
    			System.out.println("initWebView");
    	    	initWebView();		
    		}
    	}
	}
	
	/**
	 * Also runs right after onCreate; the null check on progressDialog stops the extraction thread
	 * from being started a second time.
	 */
	@Override
	protected void onResume() {
	  super.onResume(); 
	  
		String loginPath = PublicTools.PATH_BPOWER + "html/"+"login.html";
		System.out.println("onresume");
		System.out.println("loginPath is "+loginPath);
		System.out.println("zippath is "+zipPath);
    	if(Build.VERSION.SDK_INT < 14 ){
    		webView.setVisibility(View.GONE);
    		PublicTools.displayLongToast("Android版本过低，无法使用新版交运通");
    	}else{
    		System.out.println("else sdk int");
    		if(PublicTools.fileExist(zipPath)){
    			System.out.println("zip path is exist");
    			if(progressDialog == null){
        			System.out.println("progressDialog is null");
        			// This branch runs only when onCreate skipped the extraction, so ClientConst
        			// is initialized before the thread starts.
        			ClientConst.init();
	        		webView.setVisibility(View.VISIBLE);
	        		progressDialog = new ProgressDialog(ClientLoginActivity.this);
	      			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	      			progressDialog.setProgress(0);
	      			progressDialog.setMax(100);
	      			progressDialog =  ProgressDialog.show(ClientLoginActivity.this, "请稍后...", "正在解压配置文件请稍候", true, false);  
	      			thread.start(); 
	      			PublicTools.displayLongToast("正在解压配置文件请稍候");
	      			PublicTools.displayLongToast("正在启动程序。。。");
        			
        		}else{
        			System.out.println("progressDialog is not null");
        		}
    		}else{
    			// Without an archive this repeats the initWebView call made in onCreate, and
    			// initKernel runs again with it.
    			System.out.println("initWebView");
    	    	initWebView();		
    		}
    	}
	}
	 
	/**
	 * Sets up the page only when login.html exists; it always calls initKernel, and it offers an
	 * update when the page is missing and no prompt exists yet.
	 */
	public void initWebView() {
    	//如果配置文件包不存在
    	if(!PublicTools.fileExist(PublicTools.PATH_BPOWER + "html/"+"login.html")){
    		webView.setVisibility(View.GONE);
    	}else{
    		webView.getSettings().setJavaScriptEnabled(true);
    		webView.getSettings().setDomStorageEnabled(true);
    		// 与JS进行交互.本地通过loginObject与网页进行交互
        	webView.addJavascriptInterface(new LoginObject(ClientLoginActivity.this,handler), "loginObject");
        	//Set a chrome client
        	webView.setWebChromeClient(new WebChromeClient() 
        	{
        		//load javascript callback
        		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
        		{
        			// Falls back to the default alert handling, so page alerts behave as in a
        			// plain WebChromeClient.
        			return super.onJsAlert(view, url, message, result);
        		}
        	});
        	
        	//禁止页面上的长按弹出系统框
        	webView.setOnLongClickListener(new View.OnLongClickListener() 
        	{				
        		@Override
        		public boolean onLongClick(View v) {
        			// Returning true consumes the long press, so the WebView does not go on to its
        			// own handling.
        			return true;
        		}
        	});
        	
        	//加载本地登录页面
    		webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/"+"login.html");
        	
        	//设置页面字符编码
        	webView.getSettings().setDefaultTextEncodingName("gbk");
    	}
    	// Runs even when the page is missing, so the kernel can perform the update the prompt
    	// below triggers.
    	initKernel();
    	if(!PublicTools.fileExist(PublicTools.PATH_BPOWER + "html/"+"login.html") && this.autoUpdateMsgBox == null)
        {
            	this.autoUpdateMsgBox = new BPowerAndroidMsgBox(this,
                        String.format("配置文件损坏，按确定启动更新程序，重新下载安装.\n\n技术支持热线: %s", BPowerSystemParameters.THIS_APP_HOTLINE),
                        "登录错误", 16, 0,
                        new BPowerMsgBoxResult() {  // msg result
                            @Override
                            public boolean onMsgBoxResult(int nID, int nResult)
                            {
                                // Starts the kernel update and registers the receiver that waits
                                // for it.
                                autoUpdate();
                                return true;
                            }
                        }); 
            this.autoUpdateMsgBox.show();
        }
    }

	/**
	 * With an existing kernel and a logged-in user it jumps to the main UI; otherwise it gives the
	 * kernel the app context first. Either way it then starts the kernel, as a service when the
	 * start mode is "1" and in-process otherwise.
	 */
	public void initKernel()
	{
		if (ClientKernel.getKernel() != null)
		{
			ClientConst.logMsg("ClientLoginActivity.onCreate: kernel not null");
			if (Delphi.Length(BPowerSystemParameters.getLoginUser()) > 0)
			{
				ClientConst.logMsg("ClientLoginActivity.onCreate: user already login="
						+ BPowerSystemParameters.getLoginUser());
				startMainUI(1);
			}
		}
		else
		{
			ClientConst.init();
			PublicTools.setAppContext(getApplicationContext());
			ClientKernel.setAppContext(getApplicationContext());
			ClientKernel.setMainActivity(this);
		}
		if ("1".equals(ClientConst.getKernelStartMode()))
		{
			startService(new Intent("bpower.mobile.client.ClientKernelService").setPackage(getPackageName()));
		}
		else
		{
			ClientKernel.init();
		}
	}
	
	/**
	 * Builds a shortcut description and sets it as this activity's result, which only a caller
	 * that started the activity for a result would receive.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent();
		 // 快捷方式的标题名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "发送邮件");
		 // 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.mail_edit);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		//点击快捷方式后要执行的intent
		Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "xxx@xxx.com"));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mailto);
		
		setResult(Activity.RESULT_OK, shortcut);
	}

	@Override
	public void onDestroy()
	{
		ClientConst.logMsg("ClientLoginActivity.onDestroy");
		// Undoes the regNotify done in webviewLogin.
		if (ClientKernel.getKernel() != null)
			ClientKernel.getKernel().unregNotify(this);
		if (m_cUpdateReceiver != null)
			m_cUpdateReceiver.unregister(this);
		super.onDestroy();
	}

	/**
	 * Returns true when the emmc property is 0; otherwise, or when reflection fails, it reports
	 * whether external storage is mounted.
	 */
	public static boolean isSdPresent() {
        try {
        Class<?> clazz = Class.forName("android.os.SystemProperties");
        Class<?> clazz1 = Class.forName("android.os.Environment");
        Method methodState = clazz.getMethod("getInt", String.class, int.class);
        Method methodSD = clazz1.getDeclaredMethod("getInternalStorageDirectory");

        int result = (Integer) methodState.invoke(null, "persist.sys.emmcsdcard.enabled",0);
        if (result==0){
        	String external = Environment.getExternalStorageDirectory().toString();
        	String inner = methodSD.invoke(null).toString();
        	return true;
        }
		String inner = methodSD.invoke(null).toString();
		String external = Environment.getExternalStorageDirectory().toString();
        } catch (Exception e) {
        e.printStackTrace();
        }
        // 检查是否存在SDCard
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}
	
	/**
	 * The receiver is stored so onDestroy can unregister it.
	 */
	private void autoUpdate()
	{
		ClientKernel.autoUpdate();
		m_cUpdateReceiver = new BPUpdateReceiver();
		m_cUpdateReceiver.register(this);
	}
	
	/**
	 * Checks, in order, IMSI, storage, connect host and network, stopping at the first failure
	 * with a message. It always returns false, because the login result arrives later through
	 * onREDone or onREError.
	 */
	private boolean login()
	{
		String sIMSI = ClientConst.getLoginIMSI();
		if (sIMSI == null || sIMSI.equals(""))
		{
			BPowerAndroidMsgBox cMsg = new BPowerAndroidMsgBox(this,
					String.format("您可能没有插入SIM卡，请正确插入，再重试.\n\n技术支持热线: %s", BPowerSystemParameters.THIS_APP_HOTLINE),
					"登录错误", 16, 0,null);
			cMsg.show();
			return false;
		}

		if (!isSdPresent()) {
			BPowerAndroidMsgBox cMsg = new BPowerAndroidMsgBox(this,
					String.format("您可能没有插入SD卡，请正确插入，再重试.\n\n技术支持热线: %s", BPowerSystemParameters.THIS_APP_HOTLINE),
					"登录错误", 16, 0,null);
			cMsg.show();
			return false;
		}

		String sHost = ClientConst.getConnectHost();
		if (sHost == null || sHost.equals(""))
		{
			// A missing host is treated like a broken install, and confirming starts the update.
			BPowerAndroidMsgBox cMsg = new BPowerAndroidMsgBox(this,
					String.format("配置文件损坏，按确定启动更新程序，重新下载安装.\n\n技术支持热线: %s", BPowerSystemParameters.THIS_APP_HOTLINE),
					"登录错误", 16, 0,
					new BPowerMsgBoxResult() {  // msg result
						@Override
						public boolean onMsgBoxResult(int nID, int nResult)
						{
							autoUpdate();
							return true;
						}
					});
			cMsg.show();
			return false;
		}
		if (!PublicTools.isNetworkAvailable(this)) {
			PublicTools.displayLongToast(ERR_NO_NETWORK);
			return false;
		}
		
		try {
			ClientKernel.connectServer();
			// Relies on m_cExec, which webviewLogin makes sure exists by calling onPostCreate
			// before login.
			ClientKernel.getKernel().login(1, 0, "", "", genLoginExt(), 10, m_cExec);
		} catch (Exception e) {
			PublicTools.showMessage(this, e.toString(), "出错了");
		}
		
		return false;
	}
	
	/**
	 * Produces text such as "IMSI=<imsi>;ClientVer=<ver>;OS=Android", using the version stored in
	 * the "config" preferences and the server's version property when none is stored.
	 */
	private String genLoginExt()
	{
		String sRemoteVer = ClientKernel.getKernel().getUserPropertyStr("全局参数.安卓版客户端版本");
		String app_version = getSharedPreferences("config", MODE_PRIVATE).getString("THIS_APP_VER", sRemoteVer);
		return String.format("IMSI=%s;ClientVer=%s;OS=Android", ClientConst.getLoginIMSI(), app_version);
	}
	
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		createWaitDialog(this, cExec, nID, null, "连接服务器登录中……", false);
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		// The first successful login shows the feature tips and returns without opening the main
		// UI or calling super; otherwise the main UI opens and super still runs.
		switch (nID) {
			case 1:
				if (!IsNewFunTips()) {  // 首次登陆显示功能提示，退出提示框后，开始进入到主菜单
					startMainUI(0);
					break;
				}
				return;
		}

		super.onREDone(cExec, nID, cResult);
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
	{
		// super runs first, before the login-specific handling.
		super.onREError(cExec, nID, nCode, sError);
		switch (nID) {
			case 1:
				String sIMSI = ClientConst.getLoginIMSI();

				// Code 3 is the one error that shows no dialog; the server is disconnected in
				// every case.
				if (nCode != 3)
				{
					new BPowerAndroidMsgBox(this,
							String.format("登录号: %s\n服务器: %s\n信息: %s\n\n如为超时或网络信号问题, 建议稍后再试.\n\n技术支持热线: %s",
									sIMSI, ClientKernel.getKernel().getSysParams().getConnectHost(),
									sError, BPowerSystemParameters.THIS_APP_HOTLINE),
							"登录错误", 16, 0, null).show();
				}

				ClientKernel.disconnectServer(3);

				// Only this particular last result value starts a kernel update after the failed
				// login.
				if (ClientKernel.getKernel().getLastResultValue() == 36868) {
					ClientKernel.autoUpdate();
				}

				break;
		}
	}
	//是新函数提示显示,如果是直接false,否则true
	public boolean IsNewFunTips(){
		  // The flag is committed before the dialog is tried, so the tips are attempted only once,
		  // even if the tips file is missing or reading it throws.
		  SharedPreferences settings = getSharedPreferences("bpower.mobile.client", MODE_PRIVATE);
		  if(settings != null && false == settings.getBoolean("FeaturesTipsDialog", false))
		  {
				SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean("FeaturesTipsDialog", true);
				ed.commit();
					FeaturesTipsDialog ftd = new FeaturesTipsDialog(this);	
					if(ftd != null)
					{
						try {
								if(ftd.isExistFile())
								{
									ftd.show();
									return true;
								}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
		  }
		return false;
	}
	

	/**
	 * Created on the thread that builds the activity, so packets posted to it are handled on the
	 * UI thread.
	 */
	private KernelNotifyHandler m_cOnNotify=new KernelNotifyHandler();
	@Override
	public void onMessage(int nCode, String sMsg, int nMsgLevel)
	{
		
	}
    /** 连接状态已经改变 */
	@Override
	public void onConnectChanged(int nConnectLevel)
	{
		
	}
    /** 收到报文 */
	@Override
	public int  onPacketArrival(BPowerPacket cPkt, int nFlags)
	{
	  // The packet and flags travel in the message, so the kernel's calling thread never touches
	  // the UI.
	  Message cMsg=Message.obtain();
	  cMsg.what=MSG_PACKET;
	  cMsg.arg1=nFlags;
	  cMsg.obj=cPkt;
	  m_cOnNotify.sendMessage(cMsg);
		return 2;
	}
    /** 需要的事件标志位(具体实现类必须实现此方法, 指出自己需要的异步事件) */
	@Override
	public int  getNotifyBits()
	{
		return 4;
	}
	/**
	 * Shows a server "MessageBox" packet as a top-level box and keeps its caption and text for
	 * ClientMainActivity; other packets are ignored.
	 */
	private class KernelNotifyHandler extends Handler
	{
        public KernelNotifyHandler()
        {
        }
        @Override
        public void handleMessage(Message msg)
        {
          switch (msg.what)
          {
          case MSG_PACKET:
            {
          	  BPowerPacket cPkt=(BPowerPacket)msg.obj;
          	  // Only packets with this command are examined.
          	  if(524288==cPkt.getCommand())
          	  {
          		  String sFunc= cPkt.getFuncName();
          		  
          		  if ("MessageBox".equalsIgnoreCase(sFunc))//系统消息
          		  {
          			  // A missing caption or text item leaves the matching string empty instead of
          			  // null.
          			  String sTitle="";
          			  String sMsg="";
          			  BPowerPacketItemStringBase cItem;
          			  cItem=cPkt.getStringItem("caption");
          			  if (cItem!=null)
          				  sTitle= cItem.getValue();
          			  cItem=cPkt.getStringItem("text");
          			  if (cItem!=null)
          				  sMsg= cItem.getValue();
          			  ClientOnTopMessageBox.show(ClientLoginActivity.this, sTitle, sMsg);
          			  // Stored in static fields of ClientMainActivity, so the message is still
          			  // available after the switch to the main UI.
          			  ClientMainActivity.MsgToShow =sMsg;
          			  ClientMainActivity.TitleToShow =sTitle;
          		  }
          	  }
          	 
            }
        	  break;
          }
          super.handleMessage(msg);
        }
	 }
	//轻触与手势
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A pinch of three or more fingers that shrinks their polygon by more than 800 square
		// pixels acts like Back; for example, an area of 20000 at pointer-down and 19000 during a
		// move gives 1000, which triggers it.
		int count=event.getPointerCount();

		if (count > MAX_TOUCHPOINTS)
			count = MAX_TOUCHPOINTS;
		Float x[] = new Float[count];
		Float y[] = new Float[count];
		for (int i = 0; i < count; i++)
		{
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}
		// ACTION_MASK strips the pointer index bits, so pointer-down and pointer-up from any
		// finger reach the cases below.
		int upState= event.getAction() & MotionEvent.ACTION_MASK;
		switch (upState)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				//两点间距离
				oldDist = PublicTools.spacing(event);
				// With exactly two fingers oldarea is not updated, but the move check also needs
				// more than two, so the stale value is not used.
				if (count>2)
				{
					oldarea = PublicTools.area_of_polygon(count, x, y);
				}
				bMultiPoint = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				bMultiPoint = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (bMultiPoint && count > 2)
				{
					PublicTools.spacing(event);
					float newarea = PublicTools.area_of_polygon(count, x, y);
					if (800.0F < (oldarea - newarea))
					{
						onBackPressed();
					}
				}
				break;
		}

		return true;
	}
	
    /**
     * Bridge exposed to the page as "loginObject"; script calls its public methods, which act on
     * the enclosing activity's kernel and executor.
     */
    public class LoginObject
    {
        private Handler handler = null;
        private WebView webView = null;
        Activity hostActivity;
    	public LoginObject(Activity htmlActivity, Handler handler)
        {
    		hostActivity = htmlActivity;
        	webView = (WebView) hostActivity.findViewById(R.id.homeWebView);
            this.handler = handler;
        }
    	
    	/**
    	 * Chosen by overload resolution when the static argument type is ClientMainActivity; it
    	 * does the same as the Activity constructor.
    	 */
    	public LoginObject(ClientMainActivity htmlActivity, Handler handler)
        {
    		hostActivity = htmlActivity;
        	webView = (WebView) hostActivity.findViewById(R.id.homeWebView);
            this.handler = handler;
        }
        
     // 与HTML中的JS函数交互，在JS中以window.fun()形式调用java类中的fun()函数
    	public void webviewLogin()
		{
			// With no kernel yet it only shows a toast. Otherwise it registers the activity for
			// kernel notifications, creates m_cExec through onPostCreate if needed, and starts
			// login.
			m_cKernel = ClientKernel.getKernel();
			if (m_cKernel == null)
			{
	    		PublicTools.displayToast("正在初始化，请稍后再试！");
			}
			else
			{
				m_cKernel.regNotify(ClientLoginActivity.this);
				if (m_cExec == null)
					onPostCreate(null);
				login();
			}
		}
    	
    	/**
    	 * Finishes at once when there is no kernel; otherwise it stops the service, disconnects,
    	 * finishes the kernel and the activity, and halts the process through the kernel's mobile
    	 * object.
    	 */
    	public void webviewExit(){
			m_cKernel = ClientKernel.getKernel();
			if (m_cKernel == null)
			{
	    		finish();
			}
			else
			{
				ClientLoginActivity.this.stopService(new Intent("bpower.mobile.client.ClientKernelService").setPackage(getPackageName()));
				ClientKernel.disconnectServer(3);
				PublicTools.displayToast("退出系统");
	    		ClientKernel.finish();
				finish();
	    		ClientKernel.getKernel().getMobile().halt(1);
			}
		}
        
    }

}
