package bpower.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import bpower.mobile.client.locTest.BaiduLocation;
import bpower.mobile.client.ClientLoginActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.stub.server.StubServer;
import bpower.stub.update.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: what a phone does, with Robolectric as the host. It starts the stand-in
 * server, puts the device's files in place (bpower.xml, and html.zip where the updater leaves it),
 * launches ClientLoginActivity from the launcher, makes the login page's webviewLogin() call, opens
 * ClientMainActivity with the intent the login started and prints the menu as index.html gets it
 * (webViewObject.init() → setContactInfo). With -Dwork=&lt;number, code or name&gt; the home page's
 * runTheWork opens that work; the started activity or service is built as the manifest resolves
 * it, and what it shows is printed. The app's own console output goes to target/start-app.log.
 * <p>
 * {@code mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dwork=..] [-Dimsi=..]}
 * <p>
 * Tests use its static steps: the host's part only (files of the device, starting what the app
 * started, pages finishing their load).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Seed users by IMSI (stubs/bpower/stub/server/server.sql). */
	public static final String ZHANG_MING = "460001234567890", LI_QIANG = "460001234567891",
			WANG_FANG = "460001234567892";

	private static PrintStream g_cOut = System.out;

	@Test
	public void start() throws Exception {
		StubServer cServer = StubServer.start(0);
		PrintStream cLog = new PrintStream(new FileOutputStream("target/start-app.log"), true, "UTF-8");
		System.setOut(cLog);
		System.setErr(cLog);
		try {
			device(cServer.getPort(), System.getProperty("imsi", ZHANG_MING), "");
			ClientLoginActivity cLogin = launch();
			say("登录页: " + url(cLogin, R.id.homeWebView));
			ClientMainActivity cMain = login(cLogin);
			say("主界面: " + url(cMain, R.id.homeWebView));
			pageLoaded(cMain.webView);
			waitFor(() -> false, 20);
			startedServices();
			say("标题: " + cMain.getTitle());
			say("菜单 (" + ClientKernel.getKernel().getUserFullName() + ", " + ClientKernel.getKernel().getUserType() + "):");
			JSONArray yMenu = menu(cMain);
			String[] yCodes = new JSONObject(call(cMain, "getElementObject", "getMenuCode")).getString("value").split(",");
			for (int i = 0; i < yMenu.length(); i++)
				say(String.format("  %2d  %-8s %s", i + 1, yCodes[i], yMenu.getJSONObject(i).getString("title")));
			say("  (页面另有: message 消息, autoUpdate 检查更新, about 关于, exit 退出)");
			String sWork = System.getProperty("work");
			if (sWork != null && sWork.length() > 0)
				work(cMain, pick(sWork, yMenu, yCodes));
		} finally {
			System.setOut(g_cOut);
			if (ClientKernel.getKernel() != null)
				ClientKernel.getKernel().stop();
			cServer.stop();
		}
	}

	/** A menu item by number (1..), work code or title; any other name goes to runTheWork as it is. */
	private static String pick(String sWork, JSONArray yMenu, String[] yCodes) throws Exception {
		for (int i = 0; i < yMenu.length(); i++)
			if (sWork.equals(String.valueOf(i + 1)) || sWork.equals(yCodes[i])
					|| sWork.equals(yMenu.getJSONObject(i).getString("title")))
				return yCodes[i];
		return sWork;
	}

	/** Runs the home page's runTheWork(sCode) and shows what opens. */
	private static void work(ClientMainActivity cMain, String sCode) throws Exception {
		say("runTheWork(" + sCode + "):");
		android.widget.Toast cToast = ShadowToast.getLatestToast();
		call(cMain, "runTheWork", sCode);
		for (int nRound = 0; nRound < 3; nRound++) {
			waitFor(() -> false, 20);
			Intent i;
			while ((i = startedService()) != null)
				say("  服务 " + describe(i) + " ← " + name(service(i)));
			while ((i = startedActivity()) != null) {
				Activity a = activity(i);
				say("  界面 " + describe(i) + " ← " + name(a));
				waitFor(() -> false, 20);
				say("    标题: " + a.getTitle());
				for (WebView w : webViews(a.getWindow().getDecorView())) {
					say("    页面: " + shadowOf(w).getLastLoadedUrl());
					if (shadowOf(w).getWebViewClient() == null || shadowOf(w).getLastLoadedUrl() == null)
						continue;
					pageLoaded(w);
					String s = shadowOf(w).getLastLoadedUrl();
					if (s.startsWith("javascript:"))
						say("    页面得到: " + (s.length() > 300 ? s.substring(0, 300) + "…" : s));
				}
			}
		}
		Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			say("  对话框: " + texts(d.getWindow().getDecorView()));
		if (ShadowToast.getLatestToast() != cToast)
			say("  提示: " + ShadowToast.getTextOfLatestToast());
	}

	private static String name(Object o) {
		return o == null ? "(无)" : o.getClass().getName();
	}

	private static String describe(Intent i) {
		return (i.getAction() != null ? i.getAction() : "") + (i.getData() != null ? " " + i.getData() : "")
				+ (i.getComponent() != null ? " " + i.getComponent().getShortClassName() : "");
	}

	private static void say(String s) {
		g_cOut.println(s);
	}

	// ---- the host's part, also used by the tests ----

	/**
	 * The device: storage mounted, and in &lt;storage&gt;/bpower/ the settings bpower.xml (this
	 * machine's stand-in server, the IMSI, sXml added inside &lt;bpower&gt;), the INI files the app
	 * ships, and html.zip as the updater leaves it (built by the update stand-in from
	 * src/main/assets/html/).
	 */
	public static File device(int nPort, String sIMSI, String sXml) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cDir = new File(PublicTools.PATH_BPOWER);
		cDir.mkdirs();
		Files.write(new File(cDir, "bpower.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><bpower>"
				+ "<server ip=\"127.0.0.1\" port=\"" + nPort + "\"/><imsi>" + sIMSI + "</imsi>"
				+ "<autoupdate mode=\"never\"/><tuichufangshi>0</tuichufangshi>" + sXml + "</bpower>")
				.getBytes(StandardCharsets.UTF_8));
		for (File f : new File("src/main/assets/bpower").listFiles())
			Files.copy(f.toPath(), new File(cDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File cUpd = Files.createTempDirectory("upd").toFile();
		UpdateServer cUpdate = UpdateServer.start(0, cUpd);
		cUpdate.stop();
		Files.copy(new File(cUpdate.getFolder(), "html.zip").toPath(), new File(cDir, "html.zip").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return cDir;
	}

	/** Starts the app from the launcher and waits until the login screen has its page (and kernel). */
	public static ClientLoginActivity launch() throws Exception {
		Application cApp = RuntimeEnvironment.getApplication();
		Intent cIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(cApp.getPackageName());
		ClientLoginActivity a = (ClientLoginActivity) activity(cIntent);
		waitFor(() -> !new File(PublicTools.PATH_BPOWER + "html.zip").exists(), 200);
		startedServices();
		return a;
	}

	/**
	 * The login page's loginObject.webviewLogin(); then the screen the login opened (its page not
	 * yet loaded), and the services started so far.
	 */
	public static ClientMainActivity login(ClientLoginActivity a) throws Exception {
		Object cLogin = shadowOf(a.webView).getJavascriptInterface("loginObject");
		cLogin.getClass().getMethod("webviewLogin").invoke(cLogin);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200);
		ClientMainActivity m = (ClientMainActivity) next();
		startedServices();
		return m;
	}

	/** The app from the launcher to the main screen as the seed user sIMSI, its home page loaded. */
	public static ClientMainActivity start(StubServer cServer, String sIMSI) throws Exception {
		device(cServer.getPort(), sIMSI, "");
		ClientMainActivity m = login(launch());
		pageLoaded(m.webView);
		return m;
	}

	/** The home page's runTheWork(sCode): the screen the app started, built with its intent. */
	public static Activity open(ClientMainActivity m, String sCode) throws Exception {
		call(m, "runTheWork", sCode);
		idle();
		return next();
	}

	/** The next screen the app started, built with the intent it was started with. */
	public static Activity next() throws Exception {
		Intent i = startedActivity();
		Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (i == null)
			throw new AssertionError("no screen started" + (d != null && d.isShowing() ? ": " + texts(d.getWindow().getDecorView()) : ""));
		return activity(i);
	}

	/** Screen b finished: the host hands its result to a, which started it for a result. */
	public static void result(Activity a, Activity b) {
		shadowOf(a).receiveResult(g_yStarted.get(b), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		idle();
	}

	/** After a test: the app's kernel stopped and forgotten, the stand-in server stopped. */
	public static void stop(StubServer cServer) throws Exception {
		reset();
		if (cServer != null)
			cServer.stop();
	}

	/** The menu as index.html gets it: init() answers with javascript:setContactInfo('[...]'). */
	public static JSONArray menu(ClientMainActivity m) throws Exception {
		call(m, "init");
		idle();
		String s = shadowOf(m.webView).getLastLoadedUrl();
		return new JSONArray(s.substring(s.indexOf("('") + 2, s.lastIndexOf("')")));
	}

	/** A call of the home page on its bridge object webViewObject (MyObject). */
	public static String call(ClientMainActivity m, String sMethod, String... yArgs) throws Exception {
		Object o = shadowOf(m.webView).getJavascriptInterface("webViewObject");
		Class<?>[] yTypes = new Class<?>[yArgs.length];
		java.util.Arrays.fill(yTypes, String.class);
		Object r = o.getClass().getMethod(sMethod, yTypes).invoke(o, (Object[]) yArgs);
		return r == null ? null : r.toString();
	}

	/** The WebView finished loading its page: the engine's call of the app's WebViewClient. */
	public static void pageLoaded(WebView w) {
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
		idle();
	}

	/** The intent each screen that activity() built was started with. */
	private static final java.util.Map<Activity, Intent> g_yStarted = new java.util.WeakHashMap<Activity, Intent>();

	/** The activity the manifest resolves for cIntent, built with it and brought up. */
	public static Activity activity(Intent cIntent) throws Exception {
		Application cApp = RuntimeEnvironment.getApplication();
		ResolveInfo r = cApp.getPackageManager().resolveActivity(cIntent, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cIntent.getComponent() != null
				? cIntent.getComponent().getClassName() : r.activityInfo.name);
		// the host hands the screen a parceled copy, as a phone does, so the app's own intent and extras stay as it started them
		android.os.Parcel p = android.os.Parcel.obtain();
		cIntent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Activity a = (Activity) Robolectric.buildActivity(c, Intent.CREATOR.createFromParcel(p)).setup().get();
		p.recycle();
		g_yStarted.put(a, cIntent);
		idle();
		return a;
	}

	/** The service the manifest resolves for cIntent, created and given the command; null if none. */
	public static Service service(Intent cIntent) throws Exception {
		Application cApp = RuntimeEnvironment.getApplication();
		ComponentName c = cIntent.getComponent();
		if (c == null) {
			ResolveInfo r = cApp.getPackageManager().resolveService(cIntent, 0);
			if (r == null)
				return null;
			c = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(c.getClassName());
		Service s = Robolectric.buildService(cls, cIntent).create().startCommand(0, 1).get();
		// a later bindService to it gets this service's binder
		shadowOf(cApp).setComponentNameAndServiceForBindService(c, s.onBind(cIntent));
		idle();
		return s;
	}

	/** Creates and starts each service the app has started so far. */
	public static void startedServices() throws Exception {
		Intent i;
		while ((i = startedService()) != null)
			service(i);
	}

	public static Intent startedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	public static Intent startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first value of a statement on the stand-in's database; null for an update. */
	public static String db(StubServer cServer, String sSQL) throws Exception {
		try (Connection c = cServer.getDatabase().connect()) {
			Statement cStm = c.createStatement();
			if (!cStm.execute(sSQL))
				return null;
			ResultSet rs = cStm.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The device's camera answers the capture screen a started: the seed photo (照片/13800000005.jpg) where it asked. */
	public static File camera(StubServer cServer, Activity a) throws Exception {
		Intent i = startedActivity();
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()))
			throw new AssertionError("no camera started: " + i);
		try (Connection c = cServer.getDatabase().connect()) {
			ResultSet rs = c.createStatement().executeQuery("select 内容 from 移动设备文件 where 路径='照片/13800000005.jpg'");
			rs.next();
			File f = new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Files.write(f.toPath(), rs.getBytes(1));
			shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
			idle();
			return f;
		}
	}

	/** Presses button nButton of the dialog shown last. */
	public static void answer(int nButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
		idle();
	}

	/** The phone's position (the app's location client, BaiduLocation). */
	public static void move(double fLat, double fLng) {
		Location l = new Location("gps");
		l.setLatitude(fLat);
		l.setLongitude(fLng);
		l.setTime(System.currentTimeMillis());
		BaiduLocation.getInstance().onLocationChanged(l);
	}

	/** Runs the main looper until cDone holds, at most n times 50 ms; returns cDone. */
	public static boolean waitFor(Callable<Boolean> cDone, int n) throws Exception {
		for (int i = 0; i < n && !cDone.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		idle();
		return cDone.call();
	}

	/** Stops the app's kernel and forgets it (the app keeps it in a static field). */
	public static void reset() throws Exception {
		if (ClientKernel.getKernel() != null)
			ClientKernel.getKernel().stop();
		for (String s : new String[] { "m_Kernel", "m_MainActivity" }) {
			Field f = ClientKernel.class.getDeclaredField(s);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static String url(Activity a, int nWebView) {
		return shadowOf((WebView) a.findViewById(nWebView)).getLastLoadedUrl();
	}

	static java.util.List<WebView> webViews(View v) {
		java.util.List<WebView> y = new java.util.ArrayList<WebView>();
		if (v instanceof WebView)
			y.add((WebView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				y.addAll(webViews(((ViewGroup) v).getChildAt(i)));
		return y;
	}

	/** The texts shown in a view tree. */
	public static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
