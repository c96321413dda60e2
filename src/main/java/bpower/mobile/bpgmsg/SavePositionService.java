/*
 * Saves the user's position through the client kernel each time the service is started; it refuses
 * binding because onBind returns null. m_nSubmitType is passed as a boolean telling the kernel
 * whether to submit directly (1) or store locally (0). getSavePositionInterval reads an interval
 * from a user property and falls back to the field default.
 */
package bpower.mobile.bpgmsg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import java.util.Timer;

public class SavePositionService extends Service {

	private Timer timer;
	public static final String ACTION = "bpower.mobile.bpgmsg.SavePositionService";
	public static final String TAG = "savepos";
	// 自定义服务的整体变量
	boolean m_bAborted=false;      // 中止保存
	/**
	 * Fallback interval returned when the user property is missing, invalid or not positive.
	 */
	private int m_nSavePositionInterval=0;  // 默认的保存间隔
	
	//gps提交方式0本地存库1直接提交
	int m_nSubmitType = 1;
	
	private static final String PROP_SAVE_POSITION_INTERVAL = "GPS数据发送间隔";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		System.out.println("----------------oncreate+++++++++++++++");
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		// A null intent skips both the superclass call and the position save.
		if (intent != null) {
			super.onStart(intent, startId);		
			System.out
					.println("-------------onstart service....+++++++++++++++==");
			doSavePos();
		}
	}
	
	/**
	 * Returns 0 once the save is requested, or a nonzero code when no kernel is available; onStart
	 * ignores the result.
	 */
	private int doSavePos() {
		if (BPowerObject._DEBUG)
			ClientConst.logMsg("savepos: saving position ...");
	
		int nRet = 0;
		BPowerKernel cKernel = ClientKernel.getKernel();// 获取一个内核对象
		if (cKernel != null) {
			// Nonzero submit type means submit directly, per the field's comment.
			cKernel.saveUserPosition(m_nSubmitType!=0);
		} else
			nRet = 59393;
	
		return nRet;
	}

	private boolean isLogin() {
		BPowerKernel cKernel = ClientKernel.getKernel();
		// True only when a kernel exists and reports a logged-in user.
		return cKernel != null && cKernel.isLogined();
	}

	/**
	 * For example, a property value of "30" gives 30, while "0" or "abc" keep
	 * m_nSavePositionInterval; a parse failure is logged.
	 */
	private int getSavePositionInterval() {
		int nRet = m_nSavePositionInterval;
	
		BPowerKernel cKernel = ClientKernel.getKernel();
		if (cKernel != null) {
			String sValue = cKernel.getUserPropertyStr(PROP_SAVE_POSITION_INTERVAL);
			if (sValue != null && sValue.length() > 0) {
				try {
					int nNewInterval = Integer.parseInt(sValue);
					if (nNewInterval > 0)
						nRet = nNewInterval;
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		}
	
		return nRet;
	}
	
	@Override
    public void onDestroy() {
    	System.out.println("savePositionService is destroy");
    	super.onDestroy();
    }

}
