/*
 * Base tab-host activity that gets the shared kernel in onCreate and forwards each lifecycle step
 * to it, skipping the call when the kernel is null. It also updates
 * BPowerBaseActivity.ActivityLevel, adding one in onResume and removing one in onPause, so tab
 * screens are counted the same way as activities derived from that class.
 */
package bpower.mobile.android;

import android.app.TabActivity;
import android.os.Bundle;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;

public class BPowerBaseTabActivity extends TabActivity {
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
		
		// Paired with the decrement in onPause, so a paused tab screen adds nothing to the count.
		BPowerBaseActivity.ActivityLevel++;
		
		if (m_cKernel != null) m_cKernel.onSysResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		BPowerBaseActivity.ActivityLevel--;
		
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
}
