package bpower.mobile.client.locTest;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The application. It holds the app's own location client (PublicTools.startBaiduLbs and
 * closeBaiduLbs start and stop it, PublicTools.getBaiduGps reads it), built on Android's
 * LocationManager with the network and GPS providers.
 */
public class BaiduLocation extends Application implements LocationListener {
	/** Time between location requests (ms). */
	private static final long SCAN_SPAN_MS = 5000;

	private static BaiduLocation m_cInstance = null;

	private LocationManager m_cLM = null;
	private Location m_cLocation = null;
	private boolean m_bStarted = false;

	public static BaiduLocation getInstance() {
		return m_cInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_cInstance = this;
		m_cLM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	public synchronized void start() {
		if (m_bStarted || m_cLM == null) {
			return;
		}
		for (String sProvider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (m_cLM.isProviderEnabled(sProvider)) {
					m_cLM.requestLocationUpdates(sProvider, SCAN_SPAN_MS, 0, this, Looper.getMainLooper());
					m_bStarted = true;
				}
			}
			catch (Exception e) {
			}
		}
	}

	public synchronized void stop() {
		if (m_bStarted) {
			m_bStarted = false;
			try {
				m_cLM.removeUpdates(this);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * The newest of the fixes received and the providers' last-known ones; null when there is none.
	 */
	public synchronized Location getLocation() {
		if (m_cLM != null) {
			for (String sProvider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				try {
					Location cLoc = m_cLM.getLastKnownLocation(sProvider);
					if (cLoc != null && (m_cLocation == null || cLoc.getTime() > m_cLocation.getTime())) {
						m_cLocation = cLoc;
					}
				}
				catch (Exception e) {
				}
			}
		}
		return m_cLocation;
	}

	public synchronized void onLocationChanged(Location location) {
		if (location != null) {
			m_cLocation = location;
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
