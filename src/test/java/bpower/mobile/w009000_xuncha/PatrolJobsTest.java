package bpower.mobile.w009000_xuncha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.start.StartApp;
import static bpower.start.StartApp.answer;
import static bpower.start.StartApp.move;
import bpower.stub.server.StubServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Patrol jobs E1-E9 through the app's classes, the app's kernel logged in to the stand-in server;
 * a page's bridge calls are made as the page makes them (no JavaScript runs here).
 */
@RunWith(RobolectricTestRunner.class)
public class PatrolJobsTest {

	static final String ZHANG_MING = "460001234567890", WANG_FANG = "460001234567892";
	static final String PKG = "bpower.mobile.w009000_xuncha.";

	private StubServer m_cServer;
	private BPowerKernel m_cKernel;

	/** Starts the stand-in server, ships the INI files to the storage folder, logs in as sIMSI. */
	private void login(String sIMSI) throws Exception {
		m_cServer = StartApp.loginKernel(sIMSI);
		m_cKernel = ClientKernel.getKernel();
	}

	@After
	public void tearDown() throws Exception {
		StartApp.reset();
		if (m_cServer != null)
			m_cServer.stop();
	}

	/** Runs the main looper until cDone holds (10 s at most). */
	static void waitFor(Callable<Boolean> cDone) throws Exception {
		assertTrue(StartApp.waitFor(cDone, 200));
	}

	private String db(String sSQL) throws Exception {
		return StartApp.db(m_cServer, sSQL);
	}

	/** The bridge object a screen's page talks to. */
	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a, int nWebView) {
		return (T) shadowOf((WebView) a.findViewById(nWebView)).getJavascriptInterface("webViewObject");
	}

	static String lastUrl(Activity a, int nWebView) {
		return shadowOf((WebView) a.findViewById(nWebView)).getLastLoadedUrl();
	}

	/** The activity the app started last, built from its intent as the manifest resolves it. */
	static Activity next(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		String sClass = a.getPackageManager().resolveActivity(i, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(sClass).asSubclass(Activity.class), i).setup().get();
	}

	@Test
	public void e1PlanStartAndEnd() throws Exception {
		login(WANG_FANG);
		C020_XunChaActivity a = Robolectric.buildActivity(C020_XunChaActivity.class,
				new Intent(PKG + "C020_XunChaActivity")).setup().get();
		waitFor(() -> lastUrl(a, R.id.xunchaWebView) != null);
		assertTrue(lastUrl(a, R.id.xunchaWebView).endsWith("html/zonghexuncha2.html"));
		C020_XunChaActivity.XunChaObject page = bridge(a, R.id.xunchaWebView);
		assertEquals("{\"计划\":[\"新默认计划\",\"XC001_福田片区日常巡查\"]}", page.webViewSetDetailData());

		// picking the unfinished plan XC001 shows its check-in points and starts it
		page.webViewSelect("1");
		waitFor(() -> "0".equals(db("select count(*) from 巡查计划 where 计划编号='XC001' and 开始时间 is null")));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(C020_XunChaService.class.getName(), service.getComponent().getClassName());
		assertEquals("XC001", service.getStringExtra("计划编号"));
		// the alarm re-fires the service with the plan's extras
		Intent alarm = shadowOf(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("XC001", alarm.getStringExtra("计划编号"));
		assertEquals(2, ((android.widget.GridView) a.findViewById(R.id.c020_gvqiandaodian)).getCount());

		// 结束巡查: a check-in point is left, so the plan ends 异常 (2) and the screen closes
		page.webViewStopClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(a::isFinishing);
		assertEquals("2", db("select 计划状态 from 巡查计划 where 计划编号='XC001'"));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	private static Intent patrol(String sPlan, double fDistance) {
		return new Intent(RuntimeEnvironment.getApplication(), C020_XunChaService.class).putExtra("计划编号", sPlan)
				.putExtra("巡查距离", fDistance);
	}

	@Test
	public void e2TrackingAddsDistanceAndQueuesPositions() throws Exception {
		login(WANG_FANG);
		m_cKernel.setUserPropertyStr("全局参数.计算周期", "1");
		move(22.5400, 114.0500);
		ServiceController<C020_XunChaService> c = Robolectric.buildService(C020_XunChaService.class, patrol("XC001", 100))
				.create().startCommand(0, 1);
		// each start queues the positions and the distance so far (移动设备管理器.批量上报GPS)
		waitFor(() -> "100.0".equals(db("select 巡查距离 from 巡查计划 where 计划编号='XC001'")));
		Thread.sleep(1500);
		move(22.5410, 114.0500);
		Thread.sleep(1500);
		c.startCommand(0, 2);
		waitFor(() -> db("select 1 from 巡查计划 where 计划编号='XC001' and 巡查距离 between 210 and 212") != null);
		assertNotNull(db("select 1 from 巡查轨迹 where 计划编号='XC001' and 纬度=22.541 and 巡查距离>210"));
		// stopping re-arms the position reporting (C5)
		c.destroy();
		Intent alarm = shadowOf(shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("bpower.mobile.bpgmsg.SavePositionService", alarm.getAction());
	}

	/** The distance sum: steps inside the box above 有效距离 and below 最大有效距离 count, from the last counted point. */
	@Test
	public void distanceCountsOnlyValidStepsInsideTheArea() throws Exception {
		login(WANG_FANG);
		C020_XunChaService s = Robolectric.buildService(C020_XunChaService.class, patrol("XC001", 0)).create().get();
		java.lang.reflect.Method tick = C020_XunChaService.class.getDeclaredMethod("prc_task");
		tick.setAccessible(true);
		Field dist = C020_XunChaService.class.getDeclaredField("m_dxunchajuli");
		dist.setAccessible(true);
		double[][] fixes = { { 22.5400, 114.0500 }, { 22.5410, 114.0500 }, { 22.5410000, 114.0500050 },
				{ 22.6000, 114.0500 }, { 23.5000, 114.0500 }, { 22.5420, 114.0500 } };
		double[] sums = new double[fixes.length];
		for (int i = 0; i < fixes.length; i++) {
			move(fixes[i][0], fixes[i][1]);
			tick.invoke(s);
			sums[i] = (Double) dist.get(s);
		}
		assertEquals(0, sums[0], 0.01);      // the first fix is the reference
		assertEquals(110.6, sums[1], 1);     // a 111 m step counts
		assertEquals(sums[1], sums[2], 0.01); // under 有效距离 (1 m): not counted
		assertEquals(sums[1], sums[3], 0.01); // 6.5 km jump over 最大有效距离: not counted
		assertEquals(sums[1], sums[4], 0.01); // outside the area: not counted
		assertEquals(221.3, sums[5], 1);     // measured from the last counted point
		s.onDestroy();
	}

	/** 巡查结束时间 5 minutes ahead warns; once passed, the plan screen is brought up to end the patrol. */
	@Test
	public void endTimeWarnsThenReopensThePlan() throws Exception {
		login(WANG_FANG);
		PublicTools.setAppContext(RuntimeEnvironment.getApplication());
		java.lang.reflect.Method tick = C020_XunChaService.class.getDeclaredMethod("prc_task");
		tick.setAccessible(true);
		Application app = RuntimeEnvironment.getApplication();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		Date now = PublicTools.getServerTime_Date();
		if (!new SimpleDateFormat("yyyy-MM-dd").format(new Date(now.getTime() + 240000)).equals(new SimpleDateFormat("yyyy-MM-dd").format(now)))
			return; // the end time is a time of day: not testable in the last minutes before midnight

		m_cKernel.setUserPropertyStr("全局参数.巡查结束时间", hm.format(new Date(now.getTime() + 180000)));
		C020_XunChaService s = Robolectric.buildService(C020_XunChaService.class, patrol("XC001", 0)).create().startCommand(0, 1).get();
		tick.invoke(s);
		shadowOf(Looper.getMainLooper()).idle();
		Intent warn = shadowOf(app).getNextStartedActivity();
		assertEquals("巡查结束提醒", warn.getStringExtra("Title"));
		s.onDestroy();

		m_cKernel.setUserPropertyStr("全局参数.巡查结束时间", hm.format(new Date(now.getTime() - 120000)));
		s = Robolectric.buildService(C020_XunChaService.class, patrol("XC001", 0)).create().startCommand(0, 1).get();
		tick.invoke(s);
		shadowOf(Looper.getMainLooper()).idle();
		Intent reopen = shadowOf(app).getNextStartedActivity();
		assertEquals(PKG + "C020_XunChaActivity", reopen.getAction());
		assertEquals("XC001", reopen.getStringExtra("PlanId"));
		assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		s.onDestroy();
	}

	static Activity open(Class<? extends Activity> c, String sCallType) {
		Intent i = new Intent(PKG + c.getSimpleName());
		if (sCallType != null)
			i.setData(Uri.parse("calltype://" + sCallType));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The camera answers the last photo request with a picture. */
	static void photo(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void e3e4QueryPlansThenTheirEventsThenOneEvent() throws Exception {
		login(WANG_FANG);
		Activity q = open(C020_QueryMain.class, "w009021");
		assertTrue(lastUrl(q, R.id.baozhangWebView).endsWith("html/jihuachaxun.html"));
		bpower.mobile.lib.WebViewObject page = bridge(q, R.id.baozhangWebView);
		assertTrue(page.setData().contains("全部"));
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		page.onButtonClick("[{\"name\":\"开始日期\",\"value\":\"" + d.format(new Date(System.currentTimeMillis() - 7 * 86400000L))
				+ "\"},{\"name\":\"结束日期\",\"value\":\"" + d.format(new Date(System.currentTimeMillis() + 86400000L))
				+ "\"},{\"name\":\"类别\",\"value\":\"全部\"},{\"name\":\"计划名称\",\"value\":\"\"}]");
		shadowOf(Looper.getMainLooper()).idle();

		Activity plans = next(q);
		waitFor(() -> lastUrl(plans, R.id.baozhangWebView).endsWith("html/btnList.html"));
		bpower.mobile.lib.WebViewObject list = bridge(plans, R.id.baozhangWebView);
		assertTrue(list.setData().contains("XC001") && list.setData().contains("XC002"));
		list.shijianClick("id:XC001");
		shadowOf(Looper.getMainLooper()).idle();

		Activity events = next(plans);
		bpower.mobile.lib.WebViewObject evList = bridge(events, R.id.baozhangWebView);
		waitFor(() -> evList.getElementList().contains("福华三路"));
		evList.setMessage("list", "0");
		shadowOf(Looper.getMainLooper()).idle();
		Activity view = next(events);
		assertTrue(((bpower.mobile.lib.WebViewObject) bridge(view, R.id.baozhangWebView)).setDetailData().contains("路面坑洼"));
	}

	@Test
	public void e5ReportWithPhotoReachesTheServer() throws Exception {
		login(ZHANG_MING);
		Activity a = Robolectric.buildActivity(C020_EventActivityNew.class, new Intent(PKG + "C020_EventActivityNew",
				Uri.parse("calltype://w009040")).putExtra("PlanId", "XC003").putExtra("ReadOnly", false)).setup().get();
		waitFor(() -> lastUrl(a, R.id.baozhangWebView) != null && lastUrl(a, R.id.baozhangWebView).endsWith("html/weiFaShangBao.html"));
		bpower.mobile.lib.WebViewObject page = bridge(a, R.id.baozhangWebView);
		assertTrue(page.setData().contains("擅自挖掘道路"));
		String sForm = "<一级区域>东区</一级区域><二级区域>东一片</二级区域><案件地点>福华路口</案件地点><违法行为>占道经营</违法行为><当事人>钱某</当事人>";
		page.submitEventActivity(sForm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("违法上报上报必须有照片！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		page.takePhoto();
		photo(a);
		page.submitEventActivity(sForm);
		shadowOf(Looper.getMainLooper()).idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> db("select 计划编号 from 违法案件 where 道路名称='福华路口'") != null);
		assertEquals("XC003", db("select 计划编号 from 违法案件 where 道路名称='福华路口'"));
		String sEvent = db("select 事件id from 违法案件 where 道路名称='福华路口'");
		assertEquals("处理中", db("select 状态 from 事件台帐 where 业务类型='违法案件' and 事件编号=" + sEvent));
		assertEquals("上报", db("select 环节 from 事件附件台帐 where 事件id=" + sEvent));
	}

	@Test
	public void e4e5FeedbackListThenSubmit() throws Exception {
		login(ZHANG_MING);
		Activity l = open(C020_QueryList.class, "w009047");
		bpower.mobile.lib.WebViewObject list = bridge(l, R.id.baozhangWebView);
		waitFor(() -> list.getElementList().contains("WF202"));
		list.setMessage("list", "0");
		shadowOf(Looper.getMainLooper()).idle();

		Activity a = next(l);
		// the case's attachments (事件附件台帐) reach the page
		waitFor(() -> lastUrl(a, R.id.baozhangWebView) != null && lastUrl(a, R.id.baozhangWebView).startsWith("javascript:setWebAttList("));
		bpower.mobile.lib.WebViewObject page = bridge(a, R.id.baozhangWebView);
		assertTrue(page.setDetailData().contains("华强北路"));
		page.takePhoto();
		photo(a);
		page.submitEventActivity("已清理占道摊点");
		shadowOf(Looper.getMainLooper()).idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "已清理占道摊点".equals(db("select 处理意见 from 违法案件 where 事件id=202")));
		assertEquals("修复", db("select 环节 from 事件附件台帐 where 事件id=202"));

		// the case now shows under 已处理
		list.listSelect("已处理");
		waitFor(() -> list.getElementList().contains("\"default\":\"已处理\"") && list.getElementList().contains("WF202"));
	}

	@Test
	public void e7PermitMenuThenQueryListAndDetail() throws Exception {
		login(ZHANG_MING);
		Activity m = open(C020_QueryDispatcher.class, null);
		android.widget.LinearLayout lyt = (android.widget.LinearLayout) m.findViewById(R.id.lyt_notification);
		assertEquals(3, lyt.getChildCount()); // the hidden text, then one button per [路政许可] entry
		assertEquals("占用挖掘道路查询", ((android.widget.Button) lyt.getChildAt(1)).getText().toString());
		lyt.getChildAt(1).performClick();
		Activity q = next(m);
		bpower.mobile.lib.WebViewObject page = bridge(q, R.id.baozhangWebView);
		assertTrue(lastUrl(q, R.id.baozhangWebView).endsWith("html/daoLuWaJueChuXun.html"));
		page.callFunction("查询", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:getMessage('申请人','')", lastUrl(q, R.id.baozhangWebView));
		for (String k : new String[] { "申请单位", "证照编号", "许可正文", "申请人" })
			page.setMessage(k, "申请单位".equals(k) ? "燃气" : "");
		shadowOf(Looper.getMainLooper()).idle();

		Activity l = next(q);
		bpower.mobile.lib.WebViewObject list = bridge(l, R.id.baozhangWebView);
		waitFor(() -> list.getElementList().contains("深交占2024001"));
		assertFalse(list.getElementList().contains("深交占2024002"));
		list.setMessage("list", "0");
		shadowOf(Looper.getMainLooper()).idle();
		Activity d = next(l);
		assertTrue(lastUrl(d, R.id.baozhangWebView).endsWith("html/daoLuWaJueChuXunDetail.html"));
		assertEquals("{\"key\":\"证照编号\",\"value\":\"深交占2024001\"}",
				((bpower.mobile.lib.WebViewObject) bridge(d, R.id.baozhangWebView)).getElementObject(""));
	}

	@Test
	public void e8OldPlanCheckIn() throws Exception {
		login(WANG_FANG);
		Activity a = open(C020_XunChaActivityOld.class, null);
		android.widget.Spinner plans = (android.widget.Spinner) a.findViewById(R.id.c020_spjihua);
		waitFor(() -> plans.getCount() == 2);
		for (int i = 0; i < 20; i++) { // the first plan's (empty) check-in points come in first
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		plans.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView points = (android.widget.GridView) a.findViewById(R.id.c020_gvqiandaodian);
		waitFor(() -> points.getAdapter() != null && points.getCount() == 2 && db("select 开始时间 from 巡查计划 where 计划编号='XC001'") != null);
		points.performItemClick(null, 0, 0);
		photo(a);
		waitFor(() -> "1".equals(db("select 签到点状态 from 签到点 where 签到点电脑编号=1")));
		assertNotNull(db("select 签到点图片 from 签到点 where 签到点电脑编号=1"));
		// leaving the screen stops its end-time timer, which would otherwise tick on in later tests
		a.onBackPressed();
	}

	@Test
	public void e9e6ShopSearchThenPointCollection() throws Exception {
		login(ZHANG_MING);
		Activity q = open(C020_QueryMainOld.class, "w009080");
		((android.widget.EditText) q.findViewById(R.id.c020_etduixiangmingcheng)).setText("福田");
		q.findViewById(R.id.c001_bchaxun).performClick();
		Activity l = next(q);
		android.widget.ListView shops = (android.widget.ListView) l.findViewById(R.id.c001_lvquerylist_dispatch);
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2); // the pull header and one shop
		shops.performItemClick(shops.getAdapter().getView(1, null, shops), 1, 1);
		Activity a = next(l);
		move(22.5300, 114.0300);
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.c001_bbixucaijidian).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.findViewById(R.id.c001_bsubmit).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "2".equals(db("select count(*) from 对象采集记录表 where 外系统对象编号='1' and 对象类型='维修厂'")));
		assertEquals("22.53", db("select 纬度 from 对象采集记录表 where 外系统对象编号='1' and 采集点类型='停车场'"));
	}

	/** The menu's patrol items open their screens; the home page appends "Old" for w009080, w009087 and w009090. */
	@Test
	public void menuRoutesToOldAndNewScreens() throws Exception {
		login(ZHANG_MING);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		bpower.mobile.client.MyObject menu = new bpower.mobile.client.MyObject(home, new android.os.Handler(Looper.getMainLooper()), 0);
		String[][] routes = { { "w009080", "C020_QueryMainOld" }, { "w009087", "C020_QueryListOld" },
				{ "w009090", "C020_QueryMainOld" }, { "w009021", "C020_QueryMain" }, { "w009047", "C020_QueryList" },
				{ "w009000", "C020_XunChaActivity" }, { "w009001", "C020_XunChaActivityOld" }, { "w009279", "C020_QueryDispatcher" } };
		for (String[] r : routes) {
			menu.runTheWork(r[0]);
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(home).getNextStartedActivity();
			assertEquals(r[0], PKG + r[1], home.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		}
	}
}
