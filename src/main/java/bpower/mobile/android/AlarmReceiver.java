/*
 * Forwards each alarm broadcast to the running mobile's confirmRegister. The static kernel
 * reference is read once into a local, so a stop() that clears it between the null check and the
 * use cannot cause a null dereference. Ticks that arrive with no kernel, or with a mobile of
 * another type, are ignored.
 */
package bpower.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bpower.mobile.BPowerMobile;
import bpower.mobile.kernel.BPowerKernel;

/**
 * Receives the one-minute alarm that BPowerAndroidMobile.start() sets. The mobile hands the
 * kernel over through m_cKernel while it runs (stop() clears it), and each tick keeps the
 * registrations and locks up through BPowerAndroidMobile.confirmRegister().
 */
public class AlarmReceiver extends BroadcastReceiver {
	public static BPowerKernel m_cKernel = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		BPowerKernel cKernel = m_cKernel;
		if (cKernel == null) {
			return;
		}
		BPowerMobile cMobile = cKernel.getMobile();
		if (cMobile instanceof BPowerAndroidMobile) {
			((BPowerAndroidMobile) cMobile).confirmRegister();
		}
	}
}
