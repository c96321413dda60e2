/*
 * Holds the static helpers every screen calls, plus some process-wide state: the data root, the
 * shared database handle, map offsets, the patrol position and date, and a plan copied by
 * reflection. Toasts and boxes go through runOnMain, so worker threads can call them, and they
 * fall back to logcat when no context exists. The layout helpers wrap each screen in a vertical
 * root with a title TextView, which setActivityTitle finds later by id. Server time comes from an
 * offset to the phone clock, measured once for each distinct login value. Area settings in XML
 * become column/value paths that feed both an SQL condition and a plain name list. Positions are
 * converted between coordinate systems before maps are opened or drawn.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.ClientOnTopMessageBox;
import bpower.mobile.client.R;
import bpower.mobile.client.locTest.BaiduLocation;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.w006000_paraset.C014_Para;
import bpower.mobile.w009100_qualityinspect.PlanNode;
import bpower.stub.map.MarkImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static tools shared by all screens: paths, toasts and boxes, screen layout and title, widget
 * values, files, INI/XML helpers, preferences, server time and positions.
 */
public class PublicTools {
	/** Root data folder (settings, pages, drafts, logs); ClientLoginActivity may move it to the EMMC. */
	public static String PATH_BPOWER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpower/";
	/** EMMC root when the device keeps its storage there, set by ClientLoginActivity. */
	public static String EmmcPath = "";
	/** True when the external storage is the EMMC (the updater then rewrites /sdcard paths). */
	public static boolean SDcarFlag = false;
	/** Server tag for attachments saved to a named server ("" = the default one). */
	public static String ServerName = "";
	/** The shared local database, opened by the main screen. */
	public static DBService_bak dbPower = null;
	/** Offsets added to positions handed to web maps. */
	public static double latOffset = 0;
	public static double lngOffset = 0;
	/** Last position used by the patrol service. */
	public static BPowerGPSInfo xunChaGPS = null;

	/**
	 * Tag for the logcat and business-log lines this class writes itself.
	 */
	private static final String TAG = "PublicTools";
	/** User property with the server's time at login ("yyyy-MM-dd HH:mm:ss"). */
	private static final String PROP_SERVER_TIME = "服务器参数.服务器时间";
	/**
	 * getServerTime_Date parses with this pattern and getServerTime formats with it, so the text
	 * round-trips. A new SimpleDateFormat is made on each call because instances are not
	 * thread-safe.
	 */
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Set by setAppContext. While it is null, getAppContext falls back to the BaiduLocation
	 * instance.
	 */
	private static Context m_cAppContext = null;
	/**
	 * Patrol date read back by getXunCha_Date and cleared by finish.
	 */
	private static Date m_dXunChaDate = null;
	private static Date m_dMsgDate = null;
	/**
	 * Template plan. getPlan copies it into the caller's object rather than handing it out, so a
	 * screen can change its copy without touching this one.
	 */
	private static PlanNode m_cPlan = null;
	/**
	 * Last server-time text seen, and the offset derived from it. The offset is recomputed only
	 * when that text changes, so it stays fixed between logins.
	 */
	private static String m_sServerTime = null;
	private static long m_nServerTimeOffset = 0;

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Global state.

	public static void setAppContext(Context cCtx) {
		m_cAppContext = cCtx;
	}

	/**
	 * The context set by the login screen, else the application itself.
	 */
	public static Context getAppContext() {
		// The location application instance serves as the fallback, so toasts and boxes can work
		// before the login screen calls setAppContext. Callers below still check for null and log
		// instead.
		return (m_cAppContext != null) ? m_cAppContext : BaiduLocation.getInstance();
	}

	public static void setXunCha_Date(Date d) {
		m_dXunChaDate = d;
	}

	public static Date getXunCha_Date() {
		return m_dXunChaDate;
	}

	public static void setM_date(Date d) {
		m_dMsgDate = d;
	}

	public static void setPlan(PlanNode cPlan) {
		m_cPlan = cPlan;
	}

	/**
	 * Copies the plan last set into cDst (its own copy of paramMap); leaves cDst as it is when none
	 * was set.
	 */
	public static void getPlan(PlanNode cDst) {
		// The static field is read once, so a concurrent setPlan cannot swap the source partway
		// through the copy.
		PlanNode cSrc = m_cPlan;
		if (cSrc == null || cDst == null) {
			return;
		}
		// Copies every public field, inherited ones included, by reflection, so new public fields
		// of PlanNode are carried over automatically. Values are copied as references. A field
		// that cannot be set is skipped by the empty catch.
		for (Field f : PlanNode.class.getFields()) {
			try {
				f.set(cDst, f.get(cSrc));
			}
			catch (IllegalAccessException e) {
			}
		}
		// The reflective copy left paramMap shared with the stored plan. A fresh map keeps edits
		// to the destination's parameters out of the template. The stored plan's paramMap must not
		// be null, because the HashMap copy constructor rejects null.
		cDst.paramMap = new HashMap<String, String>(cSrc.paramMap);
	}

	/**
	 * Releases the static state at exit.
	 */
	public static void finish() {
		// Closes the database before dropping the reference so its handle is released. Afterwards
		// dbPower is null until the main screen opens it again.
		if (dbPower != null) {
			dbPower.closeDb();
			dbPower = null;
		}
		xunChaGPS = null;
		m_cPlan = null;
		m_dXunChaDate = null;
	}

	public static String getResString(int nResID) {
		Context cCtx = getAppContext();
		// Gives "" instead of throwing when neither a set context nor the application instance
		// exists.
		return (cCtx != null) ? cCtx.getString(nResID) : "";
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Log, toasts and boxes. Callable from any thread: the UI part runs on the main thread.

	/**
	 * Business log line (ClientConst.logBS) and logcat.
	 */
	public static void logDebug(String sTag, String sMsg) {
		// String.valueOf turns a null message into "null", because Log.d rejects a null message.
		Log.d(sTag, String.valueOf(sMsg));
		ClientConst.logBS(String.format("%s: %s", sTag, sMsg));
	}

	/**
	 * Every UI call in this class goes through here, which is why the toast and box helpers can be
	 * called from any thread.
	 */
	private static void runOnMain(Runnable r) {
		// On the main thread the work runs at once, keeping it in order with the caller's own UI
		// work. From any other thread it is posted to the main looper, because views and toasts
		// must be created on a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		}
		else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static void toast(final Context cCtx, final String sMsg, final int nDuration, final int nGravity,
			final int nTextSize) {
		// Without a context the message only reaches logcat, so callers need no null check of
		// their own.
		if (cCtx == null) {
			Log.i(TAG, String.valueOf(sMsg));
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				Toast t = Toast.makeText(cCtx, sMsg, nDuration);
				// Gravity 0 keeps the system's default position. The x and y offsets are always 0.
				if (nGravity != 0) {
					t.setGravity(nGravity, 0, 0);
				}
				// A positive size replaces the toast's view with a white-on-dark-grey TextView.
				// For example, displayToastCustom(ctx, msg, 24) shows 24sp text. A size of 0 or
				// less keeps the standard look.
				if (nTextSize > 0) {
					TextView tv = new TextView(cCtx);
					tv.setText(sMsg);
					tv.setTextSize(nTextSize);
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundColor(Color.DKGRAY);
					tv.setPadding(20, 10, 20, 10);
					t.setView(tv);
				}
				t.show();
			}
		});
	}

	public static void displayToast(String sMsg) {
		toast(getAppContext(), sMsg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void displayToast(Context cCtx, String sMsg) {
		toast(cCtx, sMsg, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void displayLongToast(String sMsg) {
		toast(getAppContext(), sMsg, Toast.LENGTH_LONG, 0, 0);
	}

	public static void displayLongToast_center(String sMsg) {
		toast(getAppContext(), sMsg, Toast.LENGTH_LONG, Gravity.CENTER, 0);
	}

	public static void displayToastCustom(Context cCtx, String sMsg, int nTextSize) {
		toast(cCtx, sMsg, Toast.LENGTH_LONG, Gravity.CENTER, nTextSize);
	}

	/**
	 * A box with one OK button: a dialog on an activity, the on-top message screen otherwise.
	 */
	public static void showMessage(final Context cCtx, final String sMsg, final String sTitle) {
		// A plain context cannot host an AlertDialog, so services and the application context get
		// the on-top message screen instead.
		if (!(cCtx instanceof Activity)) {
			showMessage(sMsg, sTitle);
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				// Checked on the main thread when the box is about to show, because the activity
				// may start finishing between the call and the posted run. In that case the on-top
				// screen takes over.
				if (((Activity) cCtx).isFinishing()) {
					showMessage(sMsg, sTitle);
					return;
				}
				new AlertDialog.Builder(cCtx).setTitle(sTitle).setMessage(sMsg)
					.setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * Without a screen to show a dialog in (services): the on-top message screen.
	 */
	public static void showMessage(String sMsg, String sTitle) {
		Context cCtx = getAppContext();
		if (cCtx == null) {
			Log.i(TAG, sTitle + ": " + sMsg);
			return;
		}
		Intent i = new Intent(cCtx, ClientOnTopMessageBox.class);
		// NEW_TASK is required to start an activity from a non-activity context. SINGLE_TOP reuses
		// the box screen when it is already on top instead of stacking another one.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("Title", sTitle);
		i.putExtra("Text", sMsg);
		cCtx.startActivity(i);
	}

	/**
	 * Shows cView as a dialog; the caller wires its buttons and dismisses it.
	 */
	public static AlertDialog showWebDialog(Activity a, View cView) {
		// create(), then setView, then show, so the caller's view is the whole dialog content with
		// no builder title or buttons.
		AlertDialog cDlg = new AlertDialog.Builder(a).create();
		cDlg.setView(cView);
		cDlg.show();
		return cDlg;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Screen layout and title. The layout is shown under a title bar, a TextView with id
	// R.id.client_textTitle, so screens can read the title back; the web screens ("New") keep
	// the bar hidden, their page shows the title.

	private static void setLayoutWithTitle(Activity a, int nLayout, String sTitle, boolean bShowTitle) {
		// The full-screen flag is added before setContentView, so the window is laid out without
		// the status bar from the start.
		if (C014_Para.geInstance().isFullScreen(a)) {
			a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		LinearLayout cRoot = new LinearLayout(a);
		cRoot.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(a);
		// setActivityTitle looks up this fixed id later. Each screen built here has exactly one
		// such view.
		tv.setId(R.id.client_textTitle);
		tv.setText(sTitle);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(8, 8, 8, 8);
		// The title is set to GONE rather than left out, so setActivityTitle still finds it on the
		// "New" screens even though it takes no space.
		tv.setVisibility(bShowTitle ? View.VISIBLE : View.GONE);
		cRoot.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Passing cRoot lets the layout's root attributes be resolved, while attachToRoot false
		// leaves adding it to the call below, whose params replace the inflated ones.
		View cContent = a.getLayoutInflater().inflate(nLayout, cRoot, false);
		// Height 0 with weight 1 lets the content fill whatever height the title leaves, whether
		// the title is shown or gone.
		cRoot.addView(cContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		a.setContentView(cRoot);
		a.setTitle(sTitle);
	}

	public static void setActivityLayout(Activity a, int nLayout, String sTitle) {
		setLayoutWithTitle(a, nLayout, sTitle, true);
	}

	public static void setActivityLayout(Activity a, int nLayout, int nTitleRes) {
		setLayoutWithTitle(a, nLayout, a.getString(nTitleRes), true);
	}

	public static void setActivityLayoutNew(Activity a, int nLayout, String sTitle) {
		setLayoutWithTitle(a, nLayout, sTitle, false);
	}

	public static void setActivityTitle(Activity a, String sTitle) {
		// Screens not built by setLayoutWithTitle have no such view. For them only the window
		// title changes.
		TextView tv = (TextView) a.findViewById(R.id.client_textTitle);
		if (tv != null) {
			tv.setText(sTitle);
		}
		a.setTitle(sTitle);
	}

	public static void setActivityTitle(Activity a, int nTitleRes) {
		setActivityTitle(a, a.getString(nTitleRes));
	}

	public static void setActivityTitleNew(Activity a, String sTitle) {
		setActivityTitle(a, sTitle);
	}

	public static void setActivityTitleNew(Activity a, int nTitleRes) {
		setActivityTitle(a, a.getString(nTitleRes));
	}

	/**
	 * Also hands the title to the page's JavaScript setTitle(title).
	 */
	public static void setActivityTitleNew(Activity a, String sTitle, WebView cWebView) {
		setActivityTitle(a, sTitle);
		if (cWebView != null) {
			// Backslashes are doubled before quotes are escaped, so the title stays one JavaScript
			// string literal: It's A\B becomes It\'s A\\B. In the reverse order the backslash
			// added before each quote would be doubled too.
			String s = (sTitle == null) ? "" : sTitle.replace("\\", "\\\\").replace("'", "\\'");
			// Runs the page's setTitle through a javascript: URL. This only takes effect once the
			// page that defines setTitle has loaded.
			cWebView.loadUrl("javascript:setTitle('" + s + "')");
		}
	}

	/**
	 * Shows the common list page (html/CommonDataList.html) in the object's WebView, with sJson as
	 * the page's data and sTitle as its title.
	 */
	public static void iniView(BPowerBaseActivity a, WebViewObject cObj, Handler cHandler, String sJson, String sTitle) {
		iniView(cObj, sJson, sTitle, "CommonDataList.html");
	}

	/** The list of a work type (sCallType) shows in html/shiJianListView.html, as the lists' own iniView loads it. */
	public static void iniView(BPowerBaseActivity a, WebViewObject cObj, Handler cHandler, String sJson, String sTitle,
			String sCallType) {
		// The call type goes on the object before the shared helper loads the page, just as the
		// data and title do.
		cObj.m_callformtype = sCallType;
		iniView(cObj, sJson, sTitle, "shiJianListView.html");
	}

	private static void iniView(WebViewObject cObj, String sJson, String sTitle, String sPage) {
		// Data and title are placed on the object before initWebView and the page load, so both
		// are set by the time the page is loaded.
		cObj.m_json = sJson;
		cObj.m_sTitle = sTitle;
		cObj.initWebView();
		cObj.webViewloadSDCardData("", sPage);
	}

	public static void setTabTextSize(TabActivity a, float fSize) {
		TabWidget tw = a.getTabHost().getTabWidget();
		// Each tab's label is found by the standard android.R.id.title id. The instanceof check
		// skips tabs whose indicator lacks a TextView with that id.
		for (int i = 0; i < tw.getChildCount(); i++) {
			View v = tw.getChildAt(i).findViewById(android.R.id.title);
			if (v instanceof TextView) {
				((TextView) v).setTextSize(fSize);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Touch gestures.

	/** Distance between the first two pointers, 0 with fewer. */
	public static float spacing(MotionEvent event) {
		// One pointer gives 0 instead of letting getX(1) throw.
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Pointers at (0,0) and (3,4) give sqrt(9+16) = 5.
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Area of the polygon through the first n points, in order (shoelace formula). */
	public static float area_of_polygon(int n, Float[] x, Float[] y) {
		double dSum = 0;
		for (int i = 0; i < n; i++) {
			// The modulo closes the polygon by pairing the last point with the first. For the
			// square (0,0),(2,0),(2,2),(0,2) the terms are 0, 4, 4 and 0, summing to 8, so the
			// area is 4.
			int j = (i + 1) % n;
			// The Float elements are unboxed, so a null element throws NullPointerException. n
			// must not exceed either array's length. With n 0 the loop does not run and the area
			// is 0.
			dSum += x[i] * y[j] - x[j] * y[i];
		}
		// abs makes the result the same for clockwise and counter-clockwise point order.
		return (float) Math.abs(dSum / 2);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Server time: the server's clock at login (user property 服务器参数.服务器时间) gives the offset
	// to the phone's clock, taken when the value is first seen; later times add that offset.

	/** Server-corrected time; the phone's own before a login. */
	public static Date getServerTime_Date() {
		// One reading of the phone clock serves both the offset and the result, so the first call
		// after a login returns exactly the server's time.
		long nNow = System.currentTimeMillis();
		BPowerKernel cKernel = ClientKernel.getKernel();
		String sServerTime = (cKernel != null) ? cKernel.getUserPropertyStr(PROP_SERVER_TIME) : null;
		// No kernel, or no property, means no login has happened yet. The phone's time is used and
		// no offset is stored.
		if (sServerTime == null) {
			return new Date(nNow);
		}
		// The offset is measured only when the property's text changes. For example, server
		// 10:00:00 seen at phone time 09:58:30 gives +90000 ms, and a later phone reading of
		// 10:00:00 then becomes 10:01:30.
		if (!sServerTime.equals(m_sServerTime)) {
			try {
				// The parse uses the phone's default time zone, so server and phone readings are
				// compared in the same zone.
				long nServer = new SimpleDateFormat(SERVER_TIME_FORMAT).parse(sServerTime).getTime();
				m_nServerTimeOffset = nServer - nNow;
			}
			catch (Exception e) {
				// Unparsable text falls back to the phone's own time. m_sServerTime still records
				// that text, so the parse is not retried on every call.
				m_nServerTimeOffset = 0;
			}
			m_sServerTime = sServerTime;
		}
		return new Date(nNow + m_nServerTimeOffset);
	}

	/** getServerTime_Date() as "yyyy-MM-dd HH:mm:ss". */
	public static String getServerTime() {
		return new SimpleDateFormat(SERVER_TIME_FORMAT).format(getServerTime_Date());
	}

	public static boolean isNetworkAvailable(Context cCtx) {
		ConnectivityManager cm = (ConnectivityManager) cCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// unavailable.
		NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return ni != null && ni.isConnected();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Files and memory.

	public static boolean fileExist(String sPath) {
		return sPath != null && new File(sPath).exists();
	}

	public static boolean delFile(String sPath) {
		return sPath != null && new File(sPath).delete();
	}

	/** Deletes everything inside the folder (the folder itself stays). */
	public static void delAllFile(String sDir) {
		// A null path, a missing path, a plain file, or an unreadable folder all make listFiles
		// return null, and the method ends quietly.
		File[] files = (sDir == null) ? null : new File(sDir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first because File.delete removes only empty directories.
				// Failed deletes are ignored.
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	/** Copies a file; false when it cannot be read or written. */
	public static boolean Copy(String sSrc, String sDst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(sSrc);
			// FileOutputStream creates or truncates sDst. A copy that fails partway can therefore
			// leave sDst partly written.
			out = new FileOutputStream(sDst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		}
		catch (IOException e) {
			// The error goes to the business log with the source path. The caller sees only false.
			logDebug(TAG, "Copy " + sSrc + ": " + e);
			return false;
		}
		finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			try { if (in != null) in.close(); } catch (IOException e) {}
			try { if (out != null) out.close(); } catch (IOException e) {}
		}
	}

	/** The file's text, null when it cannot be read. */
	public static String file2String(File f, String sCharset) {
		// Directories and missing files give null before any stream is opened.
		if (f == null || !f.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			// The whole file is decoded at once, so a multibyte character split across two buffer
			// reads stays intact. An unknown charset name throws UnsupportedEncodingException, an
			// IOException, so the result is null.
			return bos.toString(sCharset);
		}
		catch (IOException e) {
			return null;
		}
		finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
		}
	}

	/** Time-stamped file name without extension, e.g. "20240131093005123". */
	public static String genFileName() {
		// Names are distinct only for calls at least 1 ms apart. Two calls in the same millisecond
		// get the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	private static long readMemInfo(String sKey) {
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader("/proc/meminfo"));
			String s;
			while ((s = r.readLine()) != null) {
				if (s.startsWith(sKey + ":")) {
					// The key must be followed by a colon, so "MemTotal" does not match a longer
					// key. A line such as "MemTotal:  3891076 kB" keeps only its digits, giving
					// 3891076 (KB).
					return Long.parseLong(s.replaceAll("[^0-9]", ""));
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			try { if (r != null) r.close(); } catch (IOException e) {}
		}
		// Gives 0 when the file cannot be read or the key is absent.
		return 0;
	}

	/** Total memory (KB). */
	public static long getmem_TOLAL() {
		return readMemInfo("MemTotal");
	}

	/** Free memory (KB). */
	public static long getmem_UNUSED(Context cCtx) {
		ActivityManager am = (ActivityManager) cCtx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		if (am != null) {
			am.getMemoryInfo(mi);
		}
		// availMem is in bytes, so dividing by 1024 gives KB to match /proc/meminfo. When it is 0
		// (no ActivityManager), the MemAvailable line is used instead, which is itself 0 when that
		// line is absent.
		return (mi.availMem > 0) ? mi.availMem / 1024 : readMemInfo("MemAvailable");
	}

	public static void freebmp(Bitmap bmp) {
		// Skipping bitmaps that are already recycled makes repeated calls harmless. The bitmap
		// must not be drawn afterwards.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Always JPEG at quality 90, so any transparency is lost. bmp must not be null or
		// recycled.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	private static Intent getFileIntent(String sPath, String sType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets a non-activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The MIME wildcard lets the system offer any app that handles that kind of media.
		intent.setDataAndType(Uri.fromFile(new File(sPath)), sType);
		return intent;
	}

	public static Intent getVideoFileIntent(String sPath) {
		return getFileIntent(sPath, "video/*");
	}

	public static Intent getAudioFileIntent(String sPath) {
		return getFileIntent(sPath, "audio/*");
	}

	public static Intent getImageFileIntent(String sPath) {
		return getFileIntent(sPath, "image/*");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Widget values ("" for a missing view or no selection).

	public static String getTextViewText(Activity a, int nID) {
		TextView tv = (TextView) a.findViewById(nID);
		// A view missing from the layout gives "" rather than a NullPointerException. An id that
		// names a view other than a TextView throws ClassCastException at the cast.
		return (tv != null && tv.getText() != null) ? tv.getText().toString() : "";
	}

	public static void setTextViewText(Activity a, int nID, String sText) {
		TextView tv = (TextView) a.findViewById(nID);
		if (tv != null) {
			tv.setText(sText);
		}
	}

	public static String getEditText(Activity a, int nID) {
		// EditText extends TextView, so the same reader serves both.
		return getTextViewText(a, nID);
	}

	public static void setEditText(Activity a, int nID, String sText) {
		EditText et = (EditText) a.findViewById(nID);
		if (et != null) {
			et.setText(sText);
		}
	}

	public static String getSpText(Activity a, int nID) {
		Spinner sp = (Spinner) a.findViewById(nID);
		Object o = (sp != null) ? sp.getSelectedItem() : null;
		// Gives the selected item's toString, which is its text for the string adapters that
		// initSpinner makes.
		return (o != null) ? o.toString() : "";
	}

	/** Selects the item whose text is sText; no change when there is none. */
	public static void setSpText(Activity a, int nID, String sText) {
		Spinner sp = (Spinner) a.findViewById(nID);
		SpinnerAdapter ad = (sp != null) ? sp.getAdapter() : null;
		if (ad == null || sText == null) {
			return;
		}
		for (int i = 0; i < ad.getCount(); i++) {
			// Items are compared through String.valueOf, so adapters of other types match on their
			// toString. When texts repeat, the first match wins.
			if (sText.equals(String.valueOf(ad.getItem(i)))) {
				sp.setSelection(i);
				return;
			}
		}
	}

	public static boolean isRadioChecked(Activity a, int nID) {
		RadioButton rb = (RadioButton) a.findViewById(nID);
		return rb != null && rb.isChecked();
	}

	public static Spinner initSpinner(Activity a, String[] values, int nID, AdapterView.OnItemSelectedListener iListener) {
		Spinner sp = (Spinner) a.findViewById(nID);
		ArrayAdapter<String> ad = new ArrayAdapter<String>(a, android.R.layout.simple_spinner_item, values);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Unlike the getters, this requires the spinner to exist: a wrong id throws
		// NullPointerException here.
		sp.setAdapter(ad);
		if (iListener != null) {
			sp.setOnItemSelectedListener(iListener);
		}
		return sp;
	}

	/** Fills the spinner from the INI section's Count/1..n entries. */
	public static Spinner initSpinner(Activity a, INIFile cIni, String sSection, int nID,
			AdapterView.OnItemSelectedListener iListener) {
		return initSpinner(a, getValuesFromIni(cIni, sSection), nID, iListener);
	}

	public static Spinner initSpinner(Activity a, INIFile cIni, String sSection, int nID) {
		return initSpinner(a, cIni, sSection, nID, null);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INI, arrays and XML.

	/**
	 * The values 1..Count of an INI section ([s] Count=2, 1=a, 2=b gives {"a","b"}); an empty array
	 * when the section or file is missing.
	 */
	public static String[] getValuesFromIni(INIFile cIni, String sSection) {
		if (cIni == null) {
			return new String[0];
		}
		// A negative Count becomes 0. A missing entry reads as "", so the array length always
		// equals Count.
		int n = Math.max(0, cIni.getIntegerProperty(sSection, "Count", 0));
		String[] ary = new String[n];
		for (int i = 0; i < n; i++) {
			// INI keys are 1-based: array index i reads key i+1.
			ary[i] = cIni.getStringProperty(sSection, String.valueOf(i + 1), "");
		}
		return ary;
	}

	/** Index of the first element equal to s, -1 when none. */
	public static int findArrayString(String[] ary, String s) {
		if (ary != null) {
			for (int i = 0; i < ary.length; i++) {
				// Null elements are skipped, and a null s never matches.
				if (ary[i] != null && ary[i].equals(s)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Index of the first element starting with s, -1 when none. */
	public static int findArrayStartString(String[] ary, String s) {
		if (ary != null && s != null) {
			for (int i = 0; i < ary.length; i++) {
				if (ary[i] != null && ary[i].startsWith(s)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int findArrayInteger(int[] ary, int n) {
		if (ary != null) {
			for (int i = 0; i < ary.length; i++) {
				if (ary[i] == n) {
					return i;
				}
			}
		}
		return -1;
	}

	private static XmlPullParser newParser(String sXml) throws XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(sXml));
		return p;
	}

	/**
	 * Reads a resource-style array from XML text: the texts (bAttr false) or the first attribute
	 * (bAttr true) of the items of &lt;string-array name="sName"&gt;; null when it is absent.
	 */
	private static String[] readStringArray(String sXml, String sName, boolean bAttr) {
		if (sXml == null || sName == null) {
			return null;
		}
		try {
			XmlPullParser p = newParser(sXml);
			ArrayList<String> items = null;
			// Walks the document until the named array closes. If the same name appears twice, the
			// first complete array is returned.
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					// Collecting starts only at the array whose name attribute matches. Items
					// elsewhere are ignored because items is still null.
					if ("string-array".equals(p.getName()) && sName.equals(p.getAttributeValue(null, "name"))) {
						items = new ArrayList<String>();
					}
					else if (items != null && "item".equals(p.getName())) {
						// Takes the first attribute by position, whatever its name. For <item
						// value="3">Three</item> the result is "3" with bAttr true and "Three"
						// otherwise.
						String sAttr = (p.getAttributeCount() > 0) ? p.getAttributeValue(0) : "";
						// nextText moves the parser to the item's end tag, so the loop's next()
						// continues after the item. An item with child elements makes it throw,
						// and the method then returns null.
						String sText = p.nextText();
						items.add(bAttr ? sAttr : sText.trim());
					}
				}
				else if (ev == XmlPullParser.END_TAG && items != null && "string-array".equals(p.getName())) {
					return items.toArray(new String[items.size()]);
				}
			}
		}
		catch (Exception e) {
			// Malformed XML is logged and treated as an absent array.
			logDebug(TAG, "getStringArray " + sName + ": " + e);
		}
		return null;
	}

	public static String[] getStringArray(String sXml, String sName) {
		return readStringArray(sXml, sName, false);
	}

	public static String[] getStringArray_byatta(String sXml, String sName) {
		return readStringArray(sXml, sName, true);
	}

	/**
	 * Value of sKey in an XML setting: the text of the element named sKey, or of the element whose
	 * attribute 名称 (or name) is sKey. "&lt;超时时间设置&gt;&lt;一般&gt;48&lt;/一般&gt;&lt;/超时时间设置&gt;"
	 * gives "48" for "一般". Null when absent.
	 */
	public static String getValue(String sXml, String sKey) throws XmlPullParserException, IOException {
		if (sXml == null || sKey == null) {
			return null;
		}
		XmlPullParser p = newParser(sXml);
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG
					&& (sKey.equals(p.getName()) || sKey.equals(getNameAttr(p)))) {
				return p.nextText().trim();
			}
		}
		return null;
	}

	private static String getNameAttr(XmlPullParser p) {
		// 名称 is checked before name, so an element that carries both is known by 名称.
		String s = p.getAttributeValue(null, "名称");
		return (s != null) ? s : p.getAttributeValue(null, "name");
	}

	/**
	 * Collects the area paths of an area setting (个人参数.抢修区域): each element that names an area
	 * (attribute 名称/name, or text without child elements) is a column = value step, nested
	 * elements narrow their parent, and every innermost one ends a path. For
	 * &lt;区域&gt;&lt;一级区域 名称="A"&gt;&lt;二级区域 名称="B"/&gt;&lt;/一级区域&gt;&lt;一级区域 名称="C"/&gt;&lt;/区域&gt;
	 * the paths are [一级区域=A, 二级区域=B] and [一级区域=C].
	 */
	private static ArrayList<ArrayList<String[]>> readAreaPaths(String sXml) throws XmlPullParserException, IOException {
		ArrayList<ArrayList<String[]>> paths = new ArrayList<ArrayList<String[]>>();
		if (sXml == null || sXml.trim().length() == 0) {
			return paths;
		}
		XmlPullParser p = newParser(sXml);
		ArrayList<String[]> stack = new ArrayList<String[]>();   // one entry per open element
		// Runs parallel to stack and records whether the open element at each depth has had a
		// child element. Only elements still false at their end tag close a path.
		ArrayList<Boolean> hasChild = new ArrayList<Boolean>();
		StringBuilder sText = new StringBuilder();
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				// Marks the parent as having a child, so the parent will not form a path of its
				// own.
				if (!hasChild.isEmpty()) {
					hasChild.set(hasChild.size() - 1, true);
				}
				String sName = getNameAttr(p);
				// Each step is {tag, value}. The value comes from the name attribute here, or from
				// text at the end tag. Steps left without a value, such as the 区域 root, are
				// skipped in paths.
				stack.add((sName != null) ? new String[] { p.getName(), sName } : new String[] { p.getName(), null });
				hasChild.add(false);
				// Text is reset at every tag, so only the text directly inside the innermost
				// element is kept.
				sText.setLength(0);
			}
			else if (ev == XmlPullParser.TEXT) {
				sText.append(p.getText());
			}
			else if (ev == XmlPullParser.END_TAG) {
				int n = stack.size() - 1;
				String[] top = stack.get(n);
				if (!hasChild.get(n)) {
					// Text is used only for a leaf with no name attribute. For example,
					// <一级区域>D</一级区域> gives the step 一级区域=D.
					if (top[1] == null && sText.toString().trim().length() > 0) {
						top[1] = sText.toString().trim();
					}
					ArrayList<String[]> path = new ArrayList<String[]>();
					// The path takes every named step from the root down to this leaf. The step
					// arrays are shared between paths, not copied.
					for (String[] step : stack) {
						if (step[1] != null) {
							path.add(step);
						}
					}
					// A leaf with no named step anywhere above it adds no path, so an empty <区域/>
					// gives no paths.
					if (!path.isEmpty()) {
						paths.add(path);
					}
				}
				stack.remove(n);
				hasChild.remove(n);
				sText.setLength(0);
			}
		}
		return paths;
	}

	/**
	 * SQL condition of an area setting: the paths (see readAreaPaths) joined with or, each step
	 * "column like 'value%'". The example there gives
	 * "(一级区域 like 'A%' and 二级区域 like 'B%') or (一级区域 like 'C%')"; "" for no area.
	 */
	public static String getAreaCondition(String sXml) throws XmlPullParserException, IOException {
		StringBuilder sb = new StringBuilder();
		for (ArrayList<String[]> path : readAreaPaths(sXml)) {
			if (sb.length() > 0) {
				sb.append(" or ");
			}
			sb.append("(");
			for (int i = 0; i < path.size(); i++) {
				if (i > 0) {
					sb.append(" and ");
				}
				// Single quotes in values are doubled, the standard SQL escaping, so O'K becomes
				// 'O''K%'. The trailing % makes each step a prefix match.
				sb.append(path.get(i)[0]).append(" like '").append(path.get(i)[1].replace("'", "''")).append("%'");
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * The innermost area names of an area setting, comma separated ("B,C" for the example of
	 * readAreaPaths), as the procedure 取待处理业务 takes them; "" for no area or bad XML.
	 */
	public static String getAreaConditionNoLike(String sXml) {
		StringBuilder sb = new StringBuilder();
		try {
			for (ArrayList<String[]> path : readAreaPaths(sXml)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				// Only the last step of each path, the innermost area, is kept. Its quotes are
				// doubled as in getAreaCondition.
				sb.append(path.get(path.size() - 1)[1].replace("'", "''"));
			}
		}
		catch (Exception e) {
			logDebug(TAG, "getAreaConditionNoLike: " + e);
			return "";
		}
		return sb.toString();
	}

	/**
	 * The cursor's rows whose column sField equals sValue, as maps column name -> text; with bNo
	 * each map also gets "序号", the row's number in the result (1, 2, ...).
	 */
	public static ArrayList<HashMap<String, Object>> getMapList(Cursor c, String sField, String sValue, boolean bNo) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// moveToFirst returns false when there are no rows. The cursor is left at its last
		// position and is not closed here.
		if (c == null || !c.moveToFirst()) {
			return list;
		}
		int nField = c.getColumnIndex(sField);
		String[] cols = c.getColumnNames();
		do {
			// A filter column missing from the cursor, or a null sValue, keeps every row. Inside a
			// do-while, continue still reaches the moveToNext condition.
			if (nField >= 0 && sValue != null && !sValue.equals(c.getString(nField))) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (bNo) {
				// Rows are numbered by list size, so the numbers count kept rows only. With rows
				// a, b, a filtered on a, the kept rows get 1 and 2.
				map.put("序号", String.valueOf(list.size() + 1));
			}
			for (int i = 0; i < cols.length; i++) {
				// Every column is read as text through getString, including the filter column.
				map.put(cols[i], c.getString(i));
			}
			list.add(map);
		} while (c.moveToNext());
		return list;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Preferences.

	public static boolean getState(Context cCtx, String sPref, String sKey) {
		// Mode 0 is MODE_PRIVATE. A missing key reads as false.
		return cCtx.getSharedPreferences(sPref, 0).getBoolean(sKey, false);
	}

	public static void setState(Context cCtx, String sPref, String sKey, boolean bValue) {
		// commit writes synchronously and blocks until the preferences file is written.
		cCtx.getSharedPreferences(sPref, 0).edit().putBoolean(sKey, bValue).commit();
	}

	public static String getKeyValue(Context cCtx, String sPref, String sKey) {
		return cCtx.getSharedPreferences(sPref, 0).getString(sKey, "");
	}

	public static void setKeyValue(Context cCtx, String sPref, String sKey, String sValue) {
		SharedPreferences.Editor e = cCtx.getSharedPreferences(sPref, 0).edit();
		e.putString(sKey, sValue);
		e.commit();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Misc.

	/** Whether the query type names persons (it is part of R.string.gps_renyuanqingdan). */
	public static boolean isPerson(Context cCtx, String sType) {
		// The test is a substring match, so any part of the resource text matches. An empty sType
		// gives true, because indexOf("") is 0.
		return sType != null && cCtx.getResources().getString(R.string.gps_renyuanqingdan).indexOf(sType) >= 0;
	}

	public static boolean isPerson(String sType) {
		return isPerson(getAppContext(), sType);
	}

	/** Simple class name of the activity on top, "" when unknown. */
	@SuppressWarnings("deprecation")
	public static String getCurRunClassName() {
		try {
			// Any failure, such as a missing service, gives "".
			ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				String s = tasks.get(0).topActivity.getClassName();
				// lastIndexOf gives -1 for a name without a package, so the whole name is kept.
				return s.substring(s.lastIndexOf('.') + 1);
			}
		}
		catch (Exception e) {
		}
		return "";
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Positions. The app's own location client (the application BaiduLocation on Android's
	// LocationManager) stands where the Baidu location SDK was; addresses come from the app's
	// server (移动设备管理器.根据经纬度查位置).

	public static void startBaiduLbs(BaiduLocation cApp) {
		if (cApp != null) {
			cApp.start();
		}
	}

	public static void closeBaiduLbs(BaiduLocation cApp) {
		if (cApp != null) {
			cApp.stop();
		}
	}

	/** Fills cInfo with the latest position; false when there is none. */
	public static boolean getBaiduGps(BPowerGPSInfo cInfo) {
		BaiduLocation cApp = BaiduLocation.getInstance();
		Location cLoc = (cApp != null) ? cApp.getLocation() : null;
		if (cLoc == null) {
			return false;
		}
		// Accuracy is the Location's value in metres. The time shown is the fix's time, not the
		// current time.
		cInfo.Latitude = cLoc.getLatitude();
		cInfo.Longitude = cLoc.getLongitude();
		cInfo.Accuracy = cLoc.getAccuracy();
		cInfo.GPSTimeStr = new SimpleDateFormat(BPowerSystemParameters.DisplayDateTimeFormat).format(new Date(cLoc.getTime()));
		return true;
	}

	/**
	 * Address of a position, asked of the app's server (移动设备管理器.根据经纬度查位置); null
	 * without a kernel or an answer. Blocks: call it from a worker thread.
	 */
	public static String getBaiduAddressByLngLat(String sLng, String sLat) {
		BPowerKernel cKernel = ClientKernel.getKernel();
		if (cKernel == null) {
			return null;
		}
		try {
			StringBuffer sAddress = new StringBuffer();
			// GetAddress takes latitude before longitude, the reverse of this method's parameters.
			// Result code 0 means sAddress was filled.
			int nResult = MobileManager.GetAddress(new BPowerRPCThreadExecutor(cKernel, null),
					Double.parseDouble(sLat), Double.parseDouble(sLng), sAddress);
			return (nResult == 0) ? sAddress.toString() : null;
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The static map image of w x h pixels centred on the position at the zoom, the position marked
	 * with its label (stubs/bpower/stub/map/MarkImage).
	 */
	public static Bitmap getMarkImageBaiduByLngLat(String sLng, String sLat, int nZoom, String sLabel, int w, int h) {
		try {
			double dLng = Double.parseDouble(sLng);
			double dLat = Double.parseDouble(sLat);
			// The same point serves as both the map centre and its only marker.
			return MarkImage.draw(dLng, dLat, nZoom, w, h, new double[][] { { dLng, dLat } }, new String[] { sLabel });
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/** As above with a marker for each point (labelled with its title). */
	public static Bitmap getMarkImageBaiduByLngLat(ArrayList<PoistionInfor> points, String sLng, String sLat, int nZoom,
			int w, int h) throws IOException {
		// pts and labels are parallel arrays: marker i is drawn with the title of point i.
		double[][] pts = new double[points.size()][];
		String[] labels = new String[points.size()];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new double[] { points.get(i).getLng(), points.get(i).getLat() };
			labels[i] = points.get(i).getTitle();
		}
		try {
			return MarkImage.draw(Double.parseDouble(sLng), Double.parseDouble(sLat), nZoom, w, h, pts, labels);
		}
		catch (NumberFormatException e) {
			// A bad centre is reported as an IOException, the only checked exception this method
			// declares.
			throw new IOException("bad centre " + sLng + "," + sLat);
		}
	}

	// Coordinate systems: WGS-84 (GPS), GCJ-02 ("Mars", used by Google/AMap maps in China) and
	// BD-09 (Baidu). Outside China GCJ-02 equals WGS-84. Results are {lng, lat} as text.

	private static final double GCJ_A = 6378245.0;
	private static final double GCJ_EE = 0.00669342162296594323;

	/**
	 * Returns the raw latitude shift for offsets from the reference point. wgsToGcj scales it into
	 * degrees.
	 */
	private static double gcjLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double gcjLng(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}

	/** WGS-84 to GCJ-02, {lng, lat}. */
	private static double[] wgsToGcj(double dLng, double dLat) {
		// Points outside this rectangle are returned unchanged. For example, lng 10, lat 50 stays
		// {10, 50}.
		if (dLng < 72.004 || dLng > 137.8347 || dLat < 0.8293 || dLat > 55.8271) {
			return new double[] { dLng, dLat };
		}
		// The two polynomials give raw shifts that the following lines turn into degrees, scaled
		// by the latitude. Because cos(radLat) is in the divisor, the same raw shift moves
		// longitude further at higher latitudes.
		double dy = gcjLat(dLng - 105.0, dLat - 35.0);
		double dx = gcjLng(dLng - 105.0, dLat - 35.0);
		double radLat = dLat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - GCJ_EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dy = (dy * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * Math.PI);
		dx = (dx * 180.0) / (GCJ_A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLng + dx, dLat + dy };
	}

	private static String[] toText(double[] ll) {
		// Locale.US keeps a dot as the decimal separator whatever the phone's locale, so
		// Double.parseDouble in markToMap can read the text back. Values are rounded to six
		// decimals.
		return new String[] { String.format(Locale.US, "%.6f", ll[0]), String.format(Locale.US, "%.6f", ll[1]) };
	}

	/** WGS-84 to GCJ-02. Throws NumberFormatException for text that is no number. */
	public static String[] Wgs2Mars(String sLng, String sLat) {
		return toText(wgsToGcj(Double.parseDouble(sLng), Double.parseDouble(sLat)));
	}

	/** WGS-84 to the Google map's (GCJ-02) coordinates. */
	public static String[] getGoogleLngLat(String sLng, String sLat) {
		return Wgs2Mars(sLng, sLat);
	}

	/** WGS-84 to BD-09. */
	public static String[] getBaiduLngLat(String sLng, String sLat) {
		// The BD-09 step is applied to the GCJ-02 result, not to the raw WGS-84 input.
		double[] g = wgsToGcj(Double.parseDouble(sLng), Double.parseDouble(sLat));
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(g[0] * g[0] + g[1] * g[1]) + 0.00002 * Math.sin(g[1] * xPi);
		double theta = Math.atan2(g[1], g[0]) + 0.000003 * Math.cos(g[0] * xPi);
		return toText(new double[] { z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 });
	}

	/**
	 * Opens the map module of the type (0 Baidu, 1 Google, 2 Yixing offline map) with one point,
	 * converted to that map's coordinates.
	 */
	public static void markToMap(Context cCtx, int nMapType, String sTitle, String sMsg, String sLng, String sLat) {
		String[] ll;
		String sAction;
		try {
			// The conversion and the action both depend on the map type. An unknown type returns
			// before anything starts, with no message.
			switch (nMapType) {
			case 0:
				ll = getBaiduLngLat(sLng, sLat);
				sAction = "bpower.mobile.baidumap.ShowPointsOnMap";
				break;
			case 1:
				ll = getGoogleLngLat(sLng, sLat);
				sAction = "bpower.mobile.googlemap.ShowPointsOnMap";
				break;
			case 2:
				ll = Wgs2Mars(sLng, sLat);
				sAction = "bpower.mobile.yixingmap.ShowPointsOnMap";
				break;
			default:
				return;
			}
		}
		catch (NumberFormatException e) {
			// Text that is not a number ends with a toast, and no map is opened.
			displayLongToast("坐标信息不正确!");
			return;
		}
		PoistionInfor p = new PoistionInfor();
		p.setTitle(sTitle);
		p.setMsg(sMsg);
		// The six-decimal text is parsed back, so the map receives coordinates rounded to six
		// places.
		p.setLng(Double.parseDouble(ll[0]));
		p.setLat(Double.parseDouble(ll[1]));
		ArrayList<PoistionInfor> points = new ArrayList<PoistionInfor>();
		points.add(p);
		// The action selects the map module's screen, and the calltype data URI is part of the
		// intent the module receives.
		Intent intent = new Intent(sAction, Uri.parse("calltype://w000000"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putParcelableArrayListExtra("points", points);
		intent.putExtra("FormTitle", sTitle);
		try {
			cCtx.startActivity(intent);
		}
		catch (Exception e) {
			// startActivity throws ActivityNotFoundException when no installed module handles the
			// action. That case is reported here as a toast.
			displayLongToast("请安装地图模块！");
		}
	}
}
