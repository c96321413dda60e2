/*
 * Caches one helper per database name, so every caller of createHelper shares a single
 * SQLiteOpenHelper and so a single connection to each file. The method is synchronized so two
 * threads cannot create two helpers for one name.
 */
package bpower.mobile.android;

import android.content.Context;

import java.util.HashMap;

/**
 * Makes the local databases of the dataset exports: one BPowerAndroidDBHelper per database name
 * (the empty connection string is bpower.db) and application context, shared by all exports.
 */
public class BPowerAndroidDBFactory {
	private final HashMap<String, BPowerAndroidDBHelper> m_cHelpers = new HashMap<String, BPowerAndroidDBHelper>();

	public synchronized BPowerAndroidDBHelper createHelper(Context ctx, String sConnStr) {
		String sName = BPowerAndroidDBHelper.getDBName(sConnStr);
		// The application context is preferred because the helper outlives any single screen; a
		// context that has none is used as given.
		Context cApp = (ctx.getApplicationContext() != null) ? ctx.getApplicationContext() : ctx;
		BPowerAndroidDBHelper cHelper = m_cHelpers.get(sName);
		// A cached helper made with a different application context is replaced, not reused.
		if (cHelper == null || cHelper.getAppContext() != cApp) {
			cHelper = new BPowerAndroidDBHelper(cApp, sName);
			m_cHelpers.put(sName, cHelper);
		}
		return cHelper;
	}
}
