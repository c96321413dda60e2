/*
 * Answers the dialer's connectivity questions from the active NetworkInfo and reaches the
 * mobile-data switches by reflection. Every query goes through getActiveInfo, so a missing service
 * or a failing call reads as no network rather than an exception.
 */
package bpower.mobile.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.rpc.BPowerDialer;

import java.lang.reflect.Method;

/**
 * Dialer on Android's ConnectivityManager: reports the active network and switches mobile data
 * through the (hidden, pre-Lollipop) ConnectivityManager.get/setMobileDataEnabled where the device
 * still has them.
 */
public class BPowerAndroidDialer extends BPowerDialer {
	private ConnectivityManager m_cCM;

	public BPowerAndroidDialer(Context cCtx, BPowerSystemParameters cParams) {
		super(cParams);
		// Null when the service is unavailable; getActiveInfo checks for that.
		m_cCM = (ConnectivityManager) cCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private NetworkInfo getActiveInfo() {
		try {
			return (m_cCM != null) ? m_cCM.getActiveNetworkInfo() : null;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when a network (Wi-Fi or mobile) is connected.
	 */
	@Override
	public boolean getActiveConnection() {
		NetworkInfo cInfo = getActiveInfo();
		// Only a connected network counts, so a network still connecting reports false.
		return cInfo != null && cInfo.isConnected();
	}

	/**
	 * Type name of the active network, e.g. "WIFI" or "MOBILE"; "" when none.
	 */
	@Override
	public String getConnectionName() {
		NetworkInfo cInfo = getActiveInfo();
		return (cInfo != null) ? cInfo.getTypeName() : "";
	}

	/**
	 * ConnectivityManager.TYPE_* of the active network, -1 when none.
	 */
	public int getConnectionType() {
		NetworkInfo cInfo = getActiveInfo();
		return (cInfo != null) ? cInfo.getType() : -1;
	}

	/**
	 * Whether mobile data is switched on; bDefault when the device does not tell.
	 */
	public boolean getMobileDataEnabled(boolean bDefault) {
		try {
			Method m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			// Any failure, such as a missing method or a refused call, falls back to bDefault. A
			// null result does too, because unboxing it throws inside the try.
			return (Boolean) m.invoke(m_cCM);
		}
		catch (Throwable e) {
			return bDefault;
		}
	}

	public void setMobileDataEnabled(boolean bEnabled) {
		try {
			Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			m.setAccessible(true);
			m.invoke(m_cCM, bEnabled);
		}
		catch (Throwable e) {
			// Failures are logged rather than thrown, so the caller cannot tell whether the switch
			// took effect.
			log("setMobileDataEnabled: " + e, -1);
		}
	}
}
