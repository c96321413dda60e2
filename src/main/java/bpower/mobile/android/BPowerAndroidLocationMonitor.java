/*
 * Tracks the device position and serving cell for the BPowerLocationMonitor base. start seeds a
 * fix from the last known GPS position and registers this object with the GPS and network
 * providers. Their callbacks update the shared fields under lock() and then call notifyGPSChanged.
 * Cell data is pushed through onCellChanged, or pulled from TelephonyManager by getCurrentCell
 * when nothing is known yet. The getters copy the same fields under the same lock, and stop
 * removes the provider registration that start made.
 */
package bpower.mobile.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import bpower.mobile.BPowerLocationMonitor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerSystemParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Location monitor on Android's LocationManager (GPS and network providers) and the phone's
 * serving cell. The text forms are "k=v;..." lists as Delphi.splitConnectionString reads them:
 * getGPSStr gives state (0 no fix, 1 GPS, 2 network), lat, long, update and, in the long form,
 * alt, speed, bearing and accuracy; getCellInfo gives mcc, mnc, lac, cid and update.
 */
public class BPowerAndroidLocationMonitor extends BPowerLocationMonitor implements LocationListener {
	/** Minimum time between updates asked of the providers (ms). */
	private static final long MIN_UPDATE_MS = 10000;

	private LocationManager m_cLM;
	private TelephonyManager m_cTM;
	/**
	 * The last accepted fix, null until the first one. getGPSInfo and getGPSStr use it to tell
	 * whether any fix exists and which provider gave it.
	 */
	private Location m_cLocation = null;
	/**
	 * Set only when at least one provider accepted the request, so powerOffGPS calls removeUpdates
	 * only after a successful powerOnGPS.
	 */
	private boolean m_bRegistered = false;

	public BPowerAndroidLocationMonitor(Context cCtx, BPowerAndroidMobile cMobile, BPowerSystemParameters cParams) {
		super(cParams);
		m_cLM = (LocationManager) cCtx.getSystemService(Context.LOCATION_SERVICE);
		m_cTM = (TelephonyManager) cCtx.getSystemService(Context.TELEPHONY_SERVICE);
		// The coordinates stay INVALID_LOCATION_VALUE until a fix is accepted, and getGPSStr
		// prints that value as it is.
		m_fLat = INVALID_LOCATION_VALUE;
		m_fLong = INVALID_LOCATION_VALUE;
	}

	@Override
	public void start() {
		super.start();
		try {
			// A null last location is ignored by onLocationChanged, and any failure here, such as
			// a missing permission, just leaves no fix before regUpdates runs.
			onLocationChanged(m_cLM.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
		catch (Exception e) {
		}
		regUpdates();
	}

	@Override
	public void stop() {
		unregUpdates();
		super.stop();
	}

	/**
	 * True when the device has GPS but it is switched off, so the user must turn it on.
	 */
	public boolean needBringupGPSDialog() {
		try {
			return m_cLM.getAllProviders().contains(LocationManager.GPS_PROVIDER)
					&& !m_cLM.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e) {
			return false;
		}
	}

	public void regUpdates() {
		powerOnGPS();
	}

	public void unregUpdates() {
		powerOffGPS();
	}

	@Override
	protected boolean powerOnGPS() {
		// Any earlier registration is dropped first, so repeated regUpdates calls start from a
		// single clean registration.
		unregUpdates();
		boolean bResult = false;
		for (String sProvider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (m_cLM.isProviderEnabled(sProvider)) {
					// Updates come at most every MIN_UPDATE_MS, with no minimum distance. They are
					// delivered on the main looper, so the listener callbacks run on the UI
					// thread.
					m_cLM.requestLocationUpdates(sProvider, MIN_UPDATE_MS, 0, this, Looper.getMainLooper());
					bResult = true;
				}
			}
			catch (Exception e) {
				log("requestLocationUpdates " + sProvider + ": " + e, -1);
			}
		}
		m_bRegistered = bResult;
		// The value is 1 when either provider registered, network alone included, and it shows as
		// gpson in the detailed getGPSStr.
		m_nGPSOn = bResult ? 1 : 0;
		return bResult;
	}

	@Override
	protected boolean powerOffGPS() {
		if (m_bRegistered) {
			m_bRegistered = false;
			try {
				// A failed removal is ignored; the method still reports success and marks the GPS
				// as off.
				m_cLM.removeUpdates(this);
			}
			catch (Exception e) {
			}
		}
		m_nGPSOn = 0;
		return true;
	}

	public Location getLocation() {
		return m_cLocation;
	}

	/**
	 * A GPS fix replaces any fix; a network fix replaces only another network fix or one older
	 * than two minutes.
	 */
	public void onLocationChanged(Location cLoc) {
		if (cLoc == null) {
			return;
		}
		lock();
		try {
			Location cOld = m_cLocation;
			// Example: a GPS fix at time 0 followed by a network fix at 60000 ms is ignored,
			// because the gap is under 120000. A network fix at 130000 ms replaces it. A rejected
			// fix returns before notifying anyone.
			if (cOld != null && !LocationManager.GPS_PROVIDER.equals(cLoc.getProvider())
					&& LocationManager.GPS_PROVIDER.equals(cOld.getProvider())
					&& cLoc.getTime() - cOld.getTime() < 120000) {
				return;
			}
			m_cLocation = cLoc;
			m_fLat = cLoc.getLatitude();
			m_fLong = cLoc.getLongitude();
			m_fAltitude = cLoc.getAltitude();
			m_fAccuracy = cLoc.getAccuracy();
			m_fSpeed = cLoc.getSpeed();
			m_fBearing = cLoc.getBearing();
			m_nGPSTime = cLoc.getTime();
		}
		finally {
			unlock();
		}
		// Listeners are notified only after unlock.
		notifyGPSChanged(NOTIFY_LOC_CHANGED);
	}

	public void onProviderDisabled(String provider) {
		notifyGPSChanged(NOTIFY_POWEROFF);
	}

	public void onProviderEnabled(String provider) {
		notifyGPSChanged(NOTIFY_POWERON);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		notifyGPSChanged(NOTIFY_STATUS);
	}

	public void onCellChanged(CellLocation cLoc) {
		lock();
		try {
			if (cLoc instanceof GsmCellLocation) {
				m_nCid = ((GsmCellLocation) cLoc).getCid();
				m_nLac = ((GsmCellLocation) cLoc).getLac();
			}
			else if (cLoc instanceof CdmaCellLocation) {
				// For CDMA, the base station ID stands in for the cell ID and the network ID for
				// the LAC.
				m_nCid = ((CdmaCellLocation) cLoc).getBaseStationId();
				m_nLac = ((CdmaCellLocation) cLoc).getNetworkId();
			}
			else {
				// Other cell types leave the fields untouched. The finally block still unlocks,
				// but no notification is sent.
				return;
			}
			String sOp = m_cTM.getNetworkOperator();
			// The first three characters are taken as MCC and the rest as MNC. For example,
			// "12345" gives 123 and 45, and non-digit text gives 0.
			if (sOp != null && sOp.length() > 3) {
				m_nMcc = parseInt(sOp.substring(0, 3));
				m_nMnc = parseInt(sOp.substring(3));
			}
			m_nNetType = m_cTM.getNetworkType();
			// A nonzero m_nCellUpdate is how getCurrentCell knows a cell is known.
			m_nCellUpdate = System.currentTimeMillis();
		}
		catch (Exception e) {
		}
		finally {
			unlock();
		}
		// This is also reached when an exception above was swallowed, so listeners may be told of
		// a partial update.
		notifyCellChanged(NOTIFY_LOC_CHANGED);
	}

	/**
	 * True when a serving cell is known (asked of the phone if no change was reported yet).
	 */
	@Override
	public boolean getCurrentCell(BPowerCellItem cCell) {
		// The phone is asked on every call while no cell has been recorded. An unsupported cell
		// type keeps m_nCellUpdate at 0, and the result is false.
		if (m_nCellUpdate == 0) {
			try {
				onCellChanged(m_cTM.getCellLocation());
			}
			catch (Exception e) {
			}
		}
		lock();
		// Only Cid, Lac and Mnc are copied; getCellInfo reads MCC straight from the field.
		cCell.Cid = m_nCid;
		cCell.Lac = m_nLac;
		cCell.Mnc = m_nMnc;
		unlock();
		return m_nCellUpdate != 0;
	}

	/**
	 * Fills the last fix; without one the coordinates are INVALID_LOCATION_VALUE and the result is
	 * false.
	 */
	@Override
	public boolean getGPSInfo(BPowerGPSInfo cInfo) {
		lock();
		try {
			cInfo.Latitude = m_fLat;
			cInfo.Longitude = m_fLong;
			cInfo.Accuracy = m_fAccuracy;
			cInfo.GPSTimeStr = formatTime(m_nGPSTime);
			return m_cLocation != null;
		}
		finally {
			unlock();
		}
	}

	public String getGPSStr(boolean bDetail) {
		lock();
		try {
			int nState = 0;
			if (m_cLocation != null) {
				// Example: a fix from the network provider gives state=2, and no fix gives
				// state=0.
				nState = LocationManager.GPS_PROVIDER.equals(m_cLocation.getProvider()) ? 1 : 2;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("state=").append(nState)
				.append(";lat=").append(String.format(Locale.US, "%.6f", m_fLat))
				.append(";long=").append(String.format(Locale.US, "%.6f", m_fLong))
				.append(";update=").append(formatTime(m_nGPSTime));
			if (bDetail) {
				sb.append(";alt=").append(String.format(Locale.US, "%.1f", m_fAltitude))
					.append(";speed=").append(String.format(Locale.US, "%.1f", m_fSpeed))
					.append(";bearing=").append(String.format(Locale.US, "%.1f", m_fBearing))
					.append(";accuracy=").append(String.format(Locale.US, "%.1f", m_fAccuracy))
					.append(";gpson=").append(m_nGPSOn);
			}
			return sb.toString();
		}
		finally {
			unlock();
		}
	}

	public String getCellInfo(boolean bDetail) {
		BPowerCellItem cCell = new BPowerCellItem();
		getCurrentCell(cCell);
		StringBuilder sb = new StringBuilder();
		sb.append("mcc=").append(m_nMcc)
			.append(";mnc=").append(cCell.Mnc)
			.append(";lac=").append(cCell.Lac)
			.append(";cid=").append(cCell.Cid);
		if (bDetail) {
			sb.append(";nettype=").append(m_nNetType)
				.append(";update=").append(formatTime(m_nCellUpdate));
		}
		return sb.toString();
	}

	/**
	 * Any text that is not a number yields 0 instead of an exception.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "" for time 0, else the display format. */
	private static String formatTime(long nTime) {
		if (nTime <= 0) {
			return "";
		}
		// A formatter is built on each call, in the default locale, from the display format.
		return new SimpleDateFormat(BPowerSystemParameters.DisplayDateTimeFormat).format(new Date(nTime));
	}
}
