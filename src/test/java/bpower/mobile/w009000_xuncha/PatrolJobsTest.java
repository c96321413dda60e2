/*
 * Drives the patrol menu items end to end under Robolectric, against a fresh stub server for each
 * test, and checks the results on both sides: the Android state (views, started intents, alarms,
 * dialogs, toasts) and the server's tables through db queries. open records the server so tearDown
 * can stop it. plan builds on open to start a patrol, and leave, tick and alarm let a test go on
 * with the tracking service after the screen is gone. No page script runs, so each test calls the
 * bridge objects that js fetches in the order a page would. It then asserts on the javascript: URL
 * the screen loads in reply, which is the only trace of native-to-page calls.
 */
package bpower.mobile.w009000_xuncha;

import static bpower.start.StartApp.WANG_FANG;
import static bpower.start.StartApp.ZHANG_MING;
import static bpower.start.StartApp.answer;
import static bpower.start.StartApp.db;
import static bpower.start.StartApp.idle;
import static bpower.start.StartApp.move;
import static bpower.start.StartApp.next;
import static bpower.start.StartApp.result;
import static bpower.start.StartApp.url;
import static bpower.start.StartApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.WebViewObject;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Patrol jobs E1-E9 from the app's start (StartApp): the seed user's main screen, the menu item's
 * runTheWork, then the screens' own bridge calls as their pages make them (no JavaScript runs
 * here) and clicks on native views.
 */
@RunWith(RobolectricTestRunner.class)
public class PatrolJobsTest {

	/**
	 * Set by open; tearDown stops it after each test.
	 */
	private StubServer m_cServer;

	@After
	public void tearDown() throws Exception {
		// Runs after every test, passing or failing, so each test's server is stopped before the
		// next test starts its own.
		StartApp.stop(m_cServer);
	}

	/** The app started as the seed user sIMSI; the screen the menu item sCode opens. */
	private Activity open(String sIMSI, String sCode) throws Exception {
		// Kept in the field before the app starts, so tearDown can still stop it if start or open
		// throws.
		m_cServer = StubServer.start(0);
		return StartApp.open(StartApp.start(m_cServer, sIMSI), sCode);
	}

	/** The bridge object sName of a screen's page. */
	@SuppressWarnings("unchecked")
	static <T> T js(Activity a, int nWebView, String sName) {
		// Reads, through the shadow, the object the screen registered on that WebView under sName,
		// so bridge methods can be called directly. The cast to T is unchecked, so a wrong target
		// type fails only at the caller's assignment, with a ClassCastException.
		return (T) shadowOf((WebView) a.findViewById(nWebView)).getJavascriptInterface(sName);
	}

	/**
	 * E1 up to a running plan: the plan screen from the menu (w009000), its page loaded; the page's
	 * plan pick (onItemSelect, the list dialog, then planChanged's webViewSelect) of the user's plan
	 * sPlan (the first after 新默认计划), which starts it.
	 */
	private C020_XunChaActivity plan(String sIMSI, String sPlan) throws Exception {
		// The cast holds only while w009000 opens C020_XunChaActivity.
		C020_XunChaActivity a = (C020_XunChaActivity) open(sIMSI, "w009000");
		// String.valueOf turns a not-yet-set null URL into "null", so the poll returns false
		// instead of throwing.
		assertTrue(waitFor(() -> String.valueOf(url(a, R.id.xunchaWebView)).endsWith("html/zonghexuncha2.html"), 200));
		// Reports the page as loaded, as the WebView would after loading the HTML, before any
		// bridge call is made.
		StartApp.pageLoaded((WebView) a.findViewById(R.id.xunchaWebView));
		C020_XunChaActivity.XunChaObject page = js(a, R.id.xunchaWebView, "webViewObject");
		// The dialog's items are the 计划 array from the page's own detail data, and planChanged is
		// the callback name the screen calls back.
		page.onItemSelect("#cmb_addPlan", new JSONObject(page.webViewSetDetailData()).getJSONArray("计划").toString(),
				"", "", "", "planChanged", "");
		idle();
		// Item 1 is the entry after 新默认计划, the user's plan.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The pick comes back to the page only as this URL. The test then makes the page's reply
		// itself, webViewSelect("1").
		assertEquals("javascript:planChanged('')", url(a, R.id.xunchaWebView));
		page.webViewSelect("1");
		// Starting the plan starts the tracking service, and the server's 巡查计划 row gets its 开始时间.
		assertTrue(waitFor(() -> shadowOf(a.getApplication()).peekNextStartedService() != null, 200));
		assertNotNull(db(m_cServer, "select 开始时间 from 巡查计划 where 计划编号='" + sPlan + "'"));
		return a;
	}

	/** The form's 信息 box after its submit (not the call's progress box) is shown; its 确定 pressed. */
	static void submitted() throws Exception {
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && "信息".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 200));
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** The user leaves the plan screen: back key, javascript:backBtnEvent(), the page's constant.back(). */
	static void leave(C020_XunChaActivity a) {
		a.onBackPressed();
		assertEquals("javascript:backBtnEvent()", url(a, R.id.xunchaWebView));
		((Constant) js(a, R.id.xunchaWebView, "constant")).back();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void e1PlanStartAndEnd() throws Exception {
		C020_XunChaActivity a = plan(WANG_FANG, "XC001");
		C020_XunChaActivity.XunChaObject page = js(a, R.id.xunchaWebView, "webViewObject");
		// The plan list is the default entry followed by the user's single plan.
		assertEquals("{\"计划\":[\"新默认计划\",\"XC001_福田片区日常巡查\"]}", page.webViewSetDetailData());
		assertEquals(2, ((GridView) a.findViewById(R.id.c020_gvqiandaodian)).getCount());
		// the running plan's tracking service, and the alarm that re-fires it with the plan's extras
		Intent service = StartApp.startedService();
		assertEquals(C020_XunChaService.class.getName(), service.getComponent().getClassName());
		assertEquals("XC001", service.getStringExtra("计划编号"));
		assertEquals("XC001", alarm(a, C020_XunChaService.class).getStringExtra("计划编号"));

		// 结束巡查: a check-in point is left, so the plan ends 异常 (2) and the screen closes
		page.webViewStopClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(a::isFinishing, 200));
		assertEquals("2", db(m_cServer, "select 计划状态 from 巡查计划 where 计划编号='XC001'"));
		assertNull(alarm(a, C020_XunChaService.class)); // tracking stopped
	}

	/** The intent of the alarm set for the service c (the main screen sets one for C5 too). */
	static Intent alarm(Context a, Class<?> c) {
		// Matches each scheduled alarm by the component class of its PendingIntent's saved intent
		// and returns the first match. It returns null when there is none, so assertNull means
		// that service no longer has an alarm.
		for (ShadowAlarmManager.ScheduledAlarm r : shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (c.getName().equals(shadowOf(r.operation).getSavedIntent().getComponent().getClassName()))
				return shadowOf(r.operation).getSavedIntent();
		return null;
	}

	/** One tick of the tracking service's timer (its TimerTask runs prc_task). */
	static void tick(C020_XunChaService s) throws Exception {
		// prc_task is private, hence the reflection. Calling it runs one tick at once, on this
		// thread, instead of waiting for the timer.
		Method m = C020_XunChaService.class.getDeclaredMethod("prc_task");
		m.setAccessible(true);
		m.invoke(s);
		// Lets work the tick posted to the main looper run before the caller checks.
		idle();
	}

	@Test
	public void e2TrackingAddsDistanceAndQueuesPositions() throws Exception {
		C020_XunChaActivity a = plan(WANG_FANG, "XC001");
		// Taken while the screen is open, to replay the alarm's start on the service later.
		Intent again = alarm(a, C020_XunChaService.class);
		leave(a); // the patrol runs on in the service
		// Two fixes 0.001° of latitude apart, about 111 m, which is why the saved distance must
		// fall between 110 and 112.
		move(22.5400, 114.0500);
		C020_XunChaService s = (C020_XunChaService) StartApp.service(StartApp.startedService());
		tick(s);
		move(22.5410, 114.0500);
		tick(s);
		// the alarm's start sends the queued positions and the distance so far (移动设备管理器.批量上报GPS)
		s.onStartCommand(again, 0, 2);
		assertTrue(waitFor(() -> db(m_cServer, "select 1 from 巡查计划 where 计划编号='XC001' and 巡查距离 between 110 and 112") != null, 200));
		assertNotNull(db(m_cServer, "select 1 from 巡查轨迹 where 计划编号='XC001' and 纬度=22.541 and 巡查距离>110"));
		// its end re-arms the position reporting (C5)
		assertNull(alarm(a, bpower.mobile.bpgmsg.SavePositionService.class));
		s.onDestroy();
		assertNotNull(alarm(a, bpower.mobile.bpgmsg.SavePositionService.class));
	}

	/** The distance sum: steps inside the box above 有效距离 and below 最大有效距离 count, from the last counted point. */
	@Test
	public void distanceCountsOnlyValidStepsInsideTheArea() throws Exception {
		C020_XunChaActivity a = plan(WANG_FANG, "XC001");
		leave(a); // the patrol runs on in the service
		C020_XunChaService s = (C020_XunChaService) StartApp.service(StartApp.startedService());
		// The service's running distance total, read after every tick.
		Field dist = C020_XunChaService.class.getDeclaredField("m_dxunchajuli");
		dist.setAccessible(true);
		// Trace: fix 2 is 0.001° north of fix 1, about 111 m. Fix 3 moves 0.000005° of longitude,
		// about 0.5 m. Fix 4 is 0.059° north of fix 2, about 6.5 km. Fix 5 lies far outside the
		// area. Fix 6 is 0.001° from fix 2, the last counted point, so the sum goes from about
		// 110.6 to about 221.3.
		double[][] fixes = { { 22.5400, 114.0500 }, { 22.5410, 114.0500 }, { 22.5410000, 114.0500050 },
				{ 22.6000, 114.0500 }, { 23.5000, 114.0500 }, { 22.5420, 114.0500 } };
		double[] sums = new double[fixes.length];
		for (int i = 0; i < fixes.length; i++) {
			move(fixes[i][0], fixes[i][1]);
			tick(s);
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

	/**
	 * 巡查结束时间 5 minutes ahead warns; once passed, the service brings the plan screen up, which
	 * ends the patrol.
	 */
	@Test
	public void endTimeWarnsThenReopensThePlan() throws Exception {
		// The end time is stored as HH:mm only, so it means today's date.
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm"), day = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		// The times used below run from 2 minutes back to 3 minutes ahead. The check uses a
		// slightly wider window so that both fall on the same day.
		if (!day.format(new Date(now.getTime() + 240000)).equals(day.format(new Date(now.getTime() - 120000))))
			return; // the end time is a time of day: not testable in the minutes around midnight
		C020_XunChaActivity a = plan(WANG_FANG, "XC001");
		leave(a); // the patrol runs on in the service
		Intent i = StartApp.startedService();
		// Three minutes ahead is inside the 5-minute warning window but not yet past.
		ClientKernel.getKernel().setUserPropertyStr("全局参数.巡查结束时间", hm.format(new Date(now.getTime() + 180000)));
		C020_XunChaService s = (C020_XunChaService) StartApp.service(i);
		tick(s);
		assertEquals("巡查结束提醒", StartApp.startedActivity().getStringExtra("Title"));
		tick(s); // the reminder comes once
		assertNull(StartApp.startedActivity());
		s.onDestroy();

		ClientKernel.getKernel().setUserPropertyStr("全局参数.巡查结束时间", hm.format(new Date(now.getTime() - 120000)));
		// A fresh service instance from the same start intent, after the first was destroyed, for
		// the end time already passed.
		s = (C020_XunChaService) StartApp.service(i);
		tick(s);
		// The plan screen started by the service carries the plan id. It needs
		// FLAG_ACTIVITY_NEW_TASK because it is started from a non-activity context.
		Activity b = next();
		assertEquals("XC001", b.getIntent().getStringExtra("PlanId"));
		assertTrue((b.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(waitFor(() -> url(b, R.id.xunchaWebView) != null, 200));
		// Once its page reports loaded, the reopened screen ends the patrol by itself: it finishes
		// and the plan's status becomes 2.
		StartApp.pageLoaded((WebView) b.findViewById(R.id.xunchaWebView));
		assertTrue(waitFor(b::isFinishing, 200));
		assertEquals("2", db(m_cServer, "select 计划状态 from 巡查计划 where 计划编号='XC001'"));
		s.onDestroy();
	}

	/** The camera answers the last photo request with a picture. */
	static void photo(Activity a) {
		// Lets the screen's pending camera request start before it is read.
		idle();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		// A Bitmap in the "data" extra is how ACTION_IMAGE_CAPTURE returns a thumbnail when no
		// output file is given. 64×48 is just a small picture.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
	}

	/** A list page's row tap: callFunction("itemClick", index), answered by getMessage('list', index). */
	static void tap(Activity a, String sIndex) {
		// The tap takes two steps: the screen asks the page for the row via getMessage, and the
		// test answers with setMessage as the page would.
		WebViewObject list = js(a, R.id.baozhangWebView, "webViewObject");
		list.callFunction("itemClick", sIndex);
		idle();
		assertEquals("javascript:getMessage('list','" + sIndex + "')", url(a, R.id.baozhangWebView));
		list.setMessage("list", sIndex);
		idle();
	}

	@Test
	public void e3e4QueryPlansThenTheirEventsThenOneEvent() throws Exception {
		Activity q = open(WANG_FANG, "w009021");
		assertTrue(url(q, R.id.baozhangWebView).endsWith("html/jihuachaxun.html"));
		WebViewObject page = js(q, R.id.baozhangWebView, "webViewObject");
		assertTrue(page.setData().contains("全部"));
		// No zero padding, e.g. 2024-3-5, to match the dates the page builds.
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-M-d"); // the page's ymd()
		// From seven days back to tomorrow, so plans of the past week fall inside the range. 类别 全部
		// and an empty 计划名称 do not narrow the list.
		page.onButtonClick("[{\"name\":\"开始日期\",\"value\":\"" + ymd.format(new Date(System.currentTimeMillis() - 7 * 86400000L))
				+ "\"},{\"name\":\"结束日期\",\"value\":\"" + ymd.format(new Date(System.currentTimeMillis() + 86400000L))
				+ "\"},{\"name\":\"类别\",\"value\":\"全部\"},{\"name\":\"计划名称\",\"value\":\"\"}]");
		idle();

		Activity plans = next();
		assertTrue(waitFor(() -> url(plans, R.id.baozhangWebView).endsWith("html/btnList.html"), 200));
		WebViewObject list = js(plans, R.id.baozhangWebView, "webViewObject");
		assertTrue(list.setData().contains("XC001") && list.setData().contains("XC002"));
		// The plan list's event button passes the row's id in the form "id:<plan number>".
		list.shijianClick("id:XC001");
		idle();

		Activity events = next();
		WebViewObject evList = js(events, R.id.baozhangWebView, "webViewObject");
		assertTrue(waitFor(() -> evList.getElementList().contains("福华三路"), 200));
		tap(events, "0");
		Activity view = next();
		assertTrue(((WebViewObject) js(view, R.id.baozhangWebView, "webViewObject")).setDetailData().contains("路面坑洼"));
	}

	/** E5 from the plan screen's 违法上报 (E1): the report with its photo reaches the server under the plan. */
	@Test
	public void e5ReportWithPhotoReachesTheServer() throws Exception {
		// A second seed user's patrol of XC003, so the report can be tied to a running plan.
		C020_XunChaActivity p = plan(ZHANG_MING, "XC003");
		((C020_XunChaActivity.XunChaObject) js(p, R.id.xunchaWebView, "webViewObject")).webViewClick("违法上报");
		idle();
		Activity a = next();
		assertTrue(waitFor(() -> String.valueOf(url(a, R.id.baozhangWebView)).endsWith("html/weiFaShangBao.html"), 200));
		WebViewObject page = js(a, R.id.baozhangWebView, "webViewObject");
		JSONObject d = new JSONObject(page.setData());
		// The first 一级区域 and the first of its own 二级区域 entries, so the form sends values that
		// exist in its data.
		String s1 = d.getJSONArray("一级区域").getString(0);
		// the page's result(): each data-tag field in turn
		String sForm = "<一级区域>" + s1 + "</一级区域><二级区域>" + d.getJSONObject("二级区域").getJSONArray(s1).getString(0)
				+ "</二级区域><案件地点>福华路口</案件地点><违法行为>" + d.getJSONArray("违法行为").getString(0)
				+ "</违法行为><当事人>钱某</当事人><当事人电话></当事人电话><处理意见></处理意见><违法日期></违法日期><预计完成时间></预计完成时间>"
				+ "<上报人>" + d.getString("上报人") + "</上报人><上报部门>" + d.getString("上报部门") + "</上报部门><上报时间>"
				+ d.getString("上报时间") + "</上报时间>";
		// The first submit has no photo and is refused with a toast; nothing reaches the server.
		page.submitEventActivity(sForm);
		idle();
		assertEquals("违法上报上报必须有照片！", ShadowToast.getTextOfLatestToast());

		page.takePhoto();
		photo(a);
		// 标注 (H2's tag mode): the map hands the tapped point back; the form looks up its address
		page.tagMap();
		idle();
		Activity g = next();
		((WebViewObject) js(g, R.id.baozhangWebView, "webViewObject")).setGPS("114.042000,22.552000");
		idle();
		result(a, g);
		assertTrue(waitFor(() -> "javascript:setAddress('深圳市福田区深南大道与彩田路交汇处')".equals(url(a, R.id.baozhangWebView)), 200));
		page.submitEventActivity(sForm);
		idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The report's 计划编号 is the running plan's number, which shows the report was filed under
		// it.
		assertTrue(waitFor(() -> "XC003".equals(db(m_cServer, "select 计划编号 from 违法案件 where 道路名称='福华路口'")), 200));
		String sEvent = db(m_cServer, "select 事件id from 违法案件 where 道路名称='福华路口'");
		// Reports start at the 上报 stage; the feedback in e4e5 records 修复 instead.
		assertEquals("处理中", db(m_cServer, "select 状态 from 事件台帐 where 业务类型='违法案件' and 事件编号=" + sEvent));
		assertEquals("上报", db(m_cServer, "select 环节 from 事件附件台帐 where 事件id=" + sEvent));
		// the report closes; the plan screen counts one event more
		submitted();
		// Handing the closed report's result back is what makes the plan screen raise its event
		// count to 1.
		result(p, a);
		assertEquals("javascript:setShijiangeshu('1')", url(p, R.id.xunchaWebView));
		// Closes the plan screen the way the user would.
		leave(p);
	}

	@Test
	public void e4e5FeedbackListThenSubmit() throws Exception {
		Activity l = open(ZHANG_MING, "w009047");
		WebViewObject list = js(l, R.id.baozhangWebView, "webViewObject");
		assertTrue(waitFor(() -> list.getElementList().contains("WF202"), 200));
		tap(l, "0");

		Activity a = next();
		// the case's attachments (事件附件台帐) reach the page
		assertTrue(waitFor(() -> String.valueOf(url(a, R.id.baozhangWebView)).startsWith("javascript:setWebAttList("), 200));
		WebViewObject page = js(a, R.id.baozhangWebView, "webViewObject");
		assertTrue(page.setDetailData().contains("华强北路"));
		// the 处理意见模板 selector is in the list; the 取消 button stays a button
		JSONObject detail = new JSONObject(page.setDetailData());
		assertTrue(detail.getJSONArray("list").toString().contains("\"key\":\"处理意见模板\""));
		// items[0] is the 取消 button: it has no key, unlike the selector rows in list.
		assertFalse(detail.getJSONArray("items").getJSONObject(0).has("key"));
		page.takePhoto();
		photo(a);
		// The feedback text is sent as is, and the server stores it as the case's 处理意见.
		page.submitEventActivity("已清理占道摊点");
		idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> "已清理占道摊点".equals(db(m_cServer, "select 处理意见 from 违法案件 where 事件id=202")), 200));
		assertEquals("修复", db(m_cServer, "select 环节 from 事件附件台帐 where 事件id=202"));

		// the form closes, the list reloads without the case; it now shows under 已处理
		submitted();
		result(l, a);
		// The result makes the list reload; the handled case drops out of the default filter.
		assertTrue(waitFor(() -> !list.getElementList().contains("WF202"), 200));
		// Switches the list's filter to 已处理, where the case shows again.
		list.listSelect("已处理");
		assertTrue(waitFor(() -> list.getElementList().contains("\"default\":\"已处理\"") && list.getElementList().contains("WF202"), 200));
	}

	@Test
	public void e7PermitMenuThenQueryListAndDetail() throws Exception {
		Activity m = open(ZHANG_MING, "w009279");
		LinearLayout lyt = (LinearLayout) m.findViewById(R.id.lyt_notification);
		assertEquals(3, lyt.getChildCount()); // the hidden text, then one button per [路政许可] entry
		assertEquals("占用挖掘道路查询", ((Button) lyt.getChildAt(1)).getText().toString());
		lyt.getChildAt(1).performClick();
		Activity q = next();
		WebViewObject page = js(q, R.id.baozhangWebView, "webViewObject");
		assertTrue(url(q, R.id.baozhangWebView).endsWith("html/daoLuWaJueChuXun.html"));
		// The query first asks the page for 申请人. The test answers all four fields, and only 申请单位
		// gets a value (燃气), which limits the list to matching permits.
		page.callFunction("查询", "");
		idle();
		assertEquals("javascript:getMessage('申请人','')", url(q, R.id.baozhangWebView));
		for (String k : new String[] { "申请单位", "证照编号", "许可正文", "申请人" })
			page.setMessage(k, "申请单位".equals(k) ? "燃气" : "");
		idle();

		Activity l = next();
		WebViewObject list = js(l, R.id.baozhangWebView, "webViewObject");
		assertTrue(waitFor(() -> list.getElementList().contains("深交占2024001"), 200));
		// The other permit does not match the 燃气 filter.
		assertFalse(list.getElementList().contains("深交占2024002"));
		tap(l, "0");
		Activity d = next();
		assertTrue(url(d, R.id.baozhangWebView).endsWith("html/daoLuWaJueChuXunDetail.html"));
		// getElementObject("") gives the detail page's key field, the permit number.
		assertEquals("{\"key\":\"证照编号\",\"value\":\"深交占2024001\"}",
				((WebViewObject) js(d, R.id.baozhangWebView, "webViewObject")).getElementObject(""));
	}

	@Test
	public void e8OldPlanCheckIn() throws Exception {
		// w009001 opens the older native plan screen rather than the web one.
		Activity a = open(WANG_FANG, "w009001");
		assertEquals(C020_XunChaActivityOld.class, a.getClass());
		Spinner plans = (Spinner) a.findViewById(R.id.c020_spjihua);
		assertTrue(waitFor(() -> plans.getCount() == 2, 200));
		// A condition that never holds, so this is only a 20 ms pause, and its false result is
		// ignored.
		waitFor(() -> false, 20); // the first plan's (empty) check-in points come in first
		// Picking the second entry starts plan XC001, as the 开始时间 check below confirms.
		plans.setSelection(1);
		idle();
		GridView points = (GridView) a.findViewById(R.id.c020_gvqiandaodian);
		assertTrue(waitFor(() -> points.getAdapter() != null && points.getCount() == 2
				&& db(m_cServer, "select 开始时间 from 巡查计划 where 计划编号='XC001'") != null, 200));
		// Tapping the first check-in point asks the camera for a photo; photo answers that
		// request.
		points.performItemClick(null, 0, 0);
		photo(a);
		// With the photo, the point's status becomes 1 and its picture is stored.
		assertTrue(waitFor(() -> "1".equals(db(m_cServer, "select 签到点状态 from 签到点 where 签到点电脑编号=1")), 200));
		assertNotNull(db(m_cServer, "select 签到点图片 from 签到点 where 签到点电脑编号=1"));
		// leaving the screen stops its end-time timer, which would otherwise tick on in later tests
		a.onBackPressed();
	}

	@Test
	public void e9e6ShopSearchThenPointCollection() throws Exception {
		Activity q = open(ZHANG_MING, "w009080");
		assertEquals(C020_QueryMainOld.class, q.getClass()); // the home page appends "Old" for w009080
		((EditText) q.findViewById(R.id.c020_etduixiangmingcheng)).setText("福田");
		q.findViewById(R.id.c001_bchaxun).performClick();
		Activity l = next();
		ListView shops = (ListView) l.findViewById(R.id.c001_lvquerylist_dispatch);
		assertTrue(waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2, 200)); // the pull header and one shop
		// Position 1 skips the pull header at position 0.
		shops.performItemClick(shops.getAdapter().getView(1, null, shops), 1, 1);
		Activity a = next();
		// Set before collecting, so both points carry this position; the parking point's latitude
		// is checked as 22.53.
		move(22.5300, 114.0300);
		// Each press of 必须采集点 opens a list of point types. Items 0 and 1 give two different
		// points, hence the count of 2.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.c001_bbixucaijidian).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			idle();
		}
		a.findViewById(R.id.c001_bsubmit).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> "2".equals(db(m_cServer, "select count(*) from 对象采集记录表 where 外系统对象编号='1' and 对象类型='维修厂'")), 200));
		assertEquals("22.53", db(m_cServer, "select 纬度 from 对象采集记录表 where 外系统对象编号='1' and 采集点类型='停车场'"));
	}
}
