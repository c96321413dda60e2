/*
 * Keeps one process-wide client kernel and its Android context, main activity, UI handler and RPC
 * executor in static fields, so every method acts on the same shared state. The expected order is
 * setAppContext and setMainActivity, then init to build the mobile interpreter, start the kernel
 * and create the executor, then connectServer, and at the end finish, which logs out if needed and
 * stops the kernel. Methods other than isLogon, init and finish use m_Kernel without a null check,
 * so they need init to have run first. Status text reaches the UI through the handler set with
 * setHandler.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bpower.mobile.android.AndroidRPCExecutor;
import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.packet.BPowerPacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 说明: 客户端内核
 */
public class ClientKernel
{
	/**
	 * Stays null until setHandler is called; notifyMessage drops messages while it is null.
	 */
	private static Handler m_Handler = null ;			//UI绑定的Handler

	// RPC的常量
	private static final int DEF_MAX_WAIT_SECOND = 300;		//最大的等待时间(秒)

	/**
	 * Created by init and cleared by finish; null means no kernel is running.
	 */
	private static BPowerKernel m_Kernel = null ;		//客户端内核
	private static BPowerAndroidMobile m_cMobile ;					//解释器
	private static Activity m_MainActivity=null ;				//客户的主Activity
	private static Context m_AppContext ;				//APP的Context
	/**
	 * Built together in init; the executor is handed to logout, so the logout RPC reports through
	 * m_cCallBack.
	 */
	private static AndroidRPCExecutor m_cExecutor ;		//执行器
	private static RPCCallback m_cCallBack ;			//回调服务

	public static BPowerAndroidMobile getMobile()
	{
		return m_cMobile;
	}
	
	/**
	 * 说明: RPC执行的回调服务
	 *
	 */
	private static class RPCCallback implements BPowerKernelWaitCallback
	{
		//0.RPC开始
		@Override
		public void onREBegin(BPowerRemoteExecutor cExec, int nID)
		{
			// Every callback in this class has an empty body, so RPC start, wait, result, error,
			// user and progress events are received and ignored.
			;
		}
		//1.等待RPC返回
		@Override
		public void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags)
		{
			;
		}
		//2.RPC返回
		@Override
		public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
		{
			;
		}
		//3.RPC返回错误
		@Override
		public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
		{
			;
		}
		//4.接收用户消息
		@Override
		public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2)
		{
			;
		}
		//5.服务器进度返回
		@Override
		public void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction, int nProgress)
		{
			;
		}
	}
	/**
	 * 设置程序的Context
	 * @param AppContext: 程序Context
	 */
	public static void setAppContext(Context AppContext)
	{
		m_AppContext = AppContext ;
	}
	// 获取程序的Context
	public static Context getAppContext()
	{
		return m_AppContext ;
	}

	/**
	  * 获取客户端内核
	  * @return	客户端内核
	  */
	public static BPowerKernel getKernel()
	{
		return m_Kernel ;
	}

	/**
	 * 说明：客户端是否登陆了
	 * @return	true					登陆了
	 * @return  false					未登陆
	 */
	 public static boolean isLogon()
	{
		//内核不存在,实际也是未登陆
		if(m_Kernel == null)
		{
			return false ;
		}
		return m_Kernel.isLogined() ;
	}
	/**
	 * 说明: 将网络流转化为字符串
	 * @param is: 输入流
	 * @return:   字符串
	 */
	public static String convertStreamToString(InputStream is)
	{
		// Decodes with the platform default charset, because no charset is given to
		// InputStreamReader.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			// readLine strips each line terminator, and one newline is added back per line, so the
			// input "a\r\nb" becomes "a\nb\n".
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			// On a read error the text gathered so far is still returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The stream is closed in every case, so callers must not reuse it.
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 说明：启动自动更新程序
	 */
	public static void autoUpdate()
	{
		//相关的文件名
		String sSettingsFileName = ClientConst.AUTOUPDATE_INI;
		// A missing settings file is replaced by an empty name instead of stopping, so the update
		// is still started.
		File file = new File(sSettingsFileName);
		if(!file.exists()){
			sSettingsFileName = "";
		}
		String sWorkMode = ClientConst.getWorkModeForUpdate();
		if(sSettingsFileName != null)
		{
			try
			{
				PublicTools.displayToast("启动自动更新,正在下载相关配置文件");
			    // Needs init first, because m_Kernel supplies the user org and m_AppContext
			    // supplies the package name; any exception is caught and shown as a toast.
			    BPUpdateInterface.startBPUpdate(m_AppContext, sSettingsFileName, sWorkMode, m_AppContext.getPackageName(), "ClientLoginActivity"
			    										, m_Kernel.getUserOrg(),PublicTools.PATH_BPOWER);
			}
			catch (Exception e)
			{
				PublicTools.displayToast("启动自动更新出错:"+e.toString());
			}
		}
	}
	/**
	 * 说明: 初始化
	 */
	public static void init()
	{
		System.out.println("client kernel init");
		// init does nothing if a kernel already exists or no main activity is set, so
		// setMainActivity must come first and repeated calls are harmless.
		if (m_Kernel != null)
		{
			System.out.println("m_kekrnel is not null");
			ClientConst.logMsg("ClientKernel.init(): m_Kernel != null") ;
		}
		else
		if (m_MainActivity == null)
		{
			System.out.println("mainactivity is null");
			ClientConst.logMsg("ClientKernel.init(): m_MainActivity == null") ;
		}
		else
		{
			//创建并启动内核
			ClientConst.logMsg("正在创建并启动内核") ;
			m_cMobile = new BPowerAndroidMobile(m_MainActivity, R.drawable.icon, ClientConst.getLogger());
			m_cMobile.setActivity(m_MainActivity);
			// The kernel is built around the mobile interpreter and started before the executor is
			// created on top of it.
			m_Kernel = new BPowerKernel(m_cMobile);
			m_Kernel.start();
			//创建执行器
			m_cCallBack = new RPCCallback() ;
			m_cExecutor = new AndroidRPCExecutor(m_Kernel, m_cCallBack, 1) ;
		}
	}
	/**
	 * 说明：连接服务器
	 */
	public static void connectServer()
	{
		// Without a configured host the user is told to call the hotline and no connect is
		// attempted.
		if (ClientConst.getConnectHost() == null)
		{
			PublicTools.displayToast("没有配置连接服务器,请致电:"+ClientConst.getHotLine()+"！");
			return ;
		}
		Log.i("外壳","正在连接服务器:"+ClientConst.getConnectHost()) ;
		// Copies the configured host into the kernel's system parameters on every call, before
		// notifyConnect runs.
		m_Kernel.getSysParams().setConnectHost(ClientConst.getConnectHost());
		int nCode=m_Kernel.notifyConnect(); //连接服务器
		if (nCode!=49153)
		{
		}
	}
	/**
	 * 说明: 退出服务器连接
	 */
	public static void disconnectServer (int nLevel)
	{
		// Requires a running kernel; nLevel is passed through unchanged.
		m_Kernel.notifyDisconnect (nLevel) ;
	}
	/**
	 * 说明: 设置客户端的界面
	 * @param mainActivity: 客户端入口界面
	 */
	public static void setMainActivity(Activity mainActivity)
	{
		m_MainActivity=mainActivity;
		// If the kernel already exists, its mobile is rebound so later UI work uses the new
		// activity; otherwise the activity is only stored for init.
		if (m_Kernel != null)
		{
			((BPowerAndroidMobile)m_Kernel.getMobile()).setActivity(mainActivity) ;
		}
		else
		{
			System.out.println("kernel is null");
		}

    }
	/**
	 * 说明: 获取客户端的界面
	 * @return 界面
	 */
	public static Activity getMainActivity()
	{
		return m_MainActivity;
	}

	/**
	 * 说明：结束
	 */
	public static void finish()
	{
		// Logs out only when logged in, then stops the kernel and clears m_Kernel, so a later
		// init() builds a new one.
		if (m_Kernel != null)
		{
			//未登陆
			if (!isLogon())
			{
			}
			else
			{
				//退出系统!
				logout() ;
			}
			//结束内核
			ClientConst.logMsg("ClientKernel.finish: 正在停止内核") ;
			m_Kernel.stop() ;
			m_Kernel = null ;
		}
	}
	/**
	 * 说明: 退出系统
	 */
	public static void logout()
	{
		//注销
		ClientConst.logMsg("ClientKernel.logout: 正在注销客户端") ;
		// Uses DEF_MAX_WAIT_SECOND (300 s) as the wait limit and reports through m_cExecutor, so
		// it needs init to have created both the kernel and the executor.
		m_Kernel.logout(0, DEF_MAX_WAIT_SECOND, m_cExecutor) ;

	}
	/**
	 * 设置外部的Handler
	 */
	public static void setHandler(Handler handler)
	{
		m_Handler = handler ;
	}
	/**
	 * 获取外部的Handler
	 */
	public static Handler getHandler()
	{
		return m_Handler ;
	}
	/**
	 * 给父窗口返回消息提示
	 * @param sMsg：			返回的消息
	 */
	public static void notifyMessage(String sMsg)
	{
		//显示给外部用户
		Message msg=null;
		if (m_Handler != null)
		{
    		//删除之前未显示完成的消息
    		m_Handler.removeMessages(0) ;
	    	// Sends what=1 with arg1 and arg2 both 1 and the text as obj; the code that owns the
	    	// handler decides how to show it.
	    	msg = m_Handler.obtainMessage(1,1,1,sMsg);
	    	m_Handler.sendMessage(msg);
		}
		msg = null ;
	}
	/**
	 * 说明：获取系统参数
	 * @return	系统参数
	 */
	public static BPowerSystemParameters getSysParams()
	{
		// Throws a NullPointerException if called before init or after finish, since m_Kernel is
		// then null.
		return m_Kernel.getSysParams() ;
	}
}
