/*
 * Base for the client's activities. onCreate fetches the kernel from ClientKernel, each later
 * lifecycle step is passed to the matching onSys method, and ActivityLevel counts the resumed
 * screens. The page-bridge methods give empty answers, so a page works on a screen that does not
 * override them.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.os.Bundle;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;

/**
 * Base activity. It forwards lifecycle events to the kernel only when one was returned at
 * creation, and gives the page bridge (WebViewObject, Constant) methods that do nothing until a
 * screen overrides them.
 */
public class BPowerBaseActivity extends Activity {
	/** Number of resumed base activities (tab activities included). */
	public static int ActivityLevel = 0;
	/** Default for the RPC activities' m_bHideProgressDialog. */
	public static boolean g_bDefaultHideProgress = false;

	/**
	 * Fetched once in onCreate. When it is null, no lifecycle step reaches a kernel.
	 */
	protected BPowerKernel m_cKernel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_cKernel = ClientKernel.getKernel();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (m_cKernel != null) m_cKernel.onSysStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (m_cKernel != null) m_cKernel.onSysRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// ActivityLevel rises in onResume and falls in onPause, so it counts the base activities
		// currently between the two. It is 0 once every one has paused.
		ActivityLevel++;
		
		if (m_cKernel != null) m_cKernel.onSysResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ActivityLevel--;
		
		if (m_cKernel != null) m_cKernel.onSysPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (m_cKernel != null) m_cKernel.onSysStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (m_cKernel != null) m_cKernel.onSysDestroy();
	}

	// Page bridge: the page asks through WebViewObject/Constant, the screen answers.

	/** JSON list for the page; "" when the screen has none. */
	public String getElementList() {
		return "";
	}

	/** JSON object named sID for the page; "" when the screen has none. */
	public String getElementObject(String sID) {
		return "";
	}

	/**
	 * The action methods below do nothing here; GpsMapImage, for example, overrides callFunction
	 * and back.
	 */
	public void callFunction(String name, String webMessage) {
	}

	public void setMessage(String col, String message) {
	}

	public void getMessage(String name, String webMessage) {
	}

	public void listSelect(String id) {
	}

	public void back() {
	}
}
