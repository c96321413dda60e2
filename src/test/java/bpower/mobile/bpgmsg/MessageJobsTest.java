package bpower.mobile.bpgmsg;

import static bpower.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.android.AndroidBGTaskMan;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.ClientOnTopMessageBox;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskNotify;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.NotificationActivity;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs C1-C8 (messages, position reporting, pending work, pushes, background transfer) from the
 * app's start (StartApp: launcher, login, main screen), the menu items w006001 系统消息, w006003
 * 待处理业务 and w006002 后台传输 opened as the home page opens them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private StubServer m_cServer;

	@Before
	public void setUp() throws Exception {
		m_cServer = StubServer.start(0);
		db(m_cServer, "update 移动设备参数 set 值='2' where 名称='通用信息接收间隔'"); // poll every 2 s
	}

	@After
	public void tearDown() throws Exception {
		NotificationActivity.isRun = false; // the notice screen of C6 is not destroyed
		stop(m_cServer);
	}

	/** The main screen as sIMSI, once its message service's first poll has brought nCount messages. */
	private ClientMainActivity polled(String sIMSI, int nCount) throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer, sIMSI);
		assertTrue(waitFor(() -> local(m) != null && local(m).split(",").length == nCount, 300));
		return m;
	}

	/** The menu item w006001 系统消息: its service (cmd show) opens the list screen. */
	private static BPGMsgActivity openList(ClientMainActivity m) throws Exception {
		call(m, "runTheWork", "w006001");
		idle();
		startedServices();
		return (BPGMsgActivity) next();
	}

	/** The detail screen that the list page's row nRow opens (webViewObject.setMessage). */
	private static Activity openRow(BPGMsgActivity a, int nRow) throws Exception {
		bridge(a.webViewObject).setMessage("list", String.valueOf(nRow));
		idle();
		return next();
	}

	/** The page's bridge object of a screen's web view. */
	private static WebViewObject bridge(WebViewObject cScreens) {
		return (WebViewObject) shadowOf(cScreens.webView).getJavascriptInterface("webViewObject");
	}

	/** 信息号 of the list page's rows, in the page's order. */
	private static String ids(BPGMsgActivity a) throws Exception {
		JSONArray v = new JSONObject(a.getElementList()).getJSONArray("value");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length(); i++)
			sb.append(i == 0 ? "" : ",").append(v.getJSONObject(i).getString("信息号"));
		return sb.toString();
	}

	/** 信息号:信息状态 of the app's local table 通用信息; null before it exists. */
	private static String local(Context cCtx) {
		try {
			Cursor c = new AndroidDatasetExport(cCtx, "", "通用信息", null).customQuery(
					"select 信息号,信息状态 from 通用信息 order by 信息号");
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext())
				sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0)).append(':').append(c.getString(1));
			c.close();
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void c1MessagePollingFillsLocalTable() throws Exception {
		// the main screen starts the preload list's message service; its first poll comes 6 s later
		ClientMainActivity m = polled(LI_QIANG, 2);
		assertEquals("101:未读,102:未读", local(m));
		// then it vibrates and posts its notice
		Vibrator v = (Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(waitFor(() -> shadowOf(v).getPattern() != null, 300));
		assertArrayEquals(new long[] { 100, 200, 100, 1000 }, shadowOf(v).getPattern());
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.string.service_bpgmsg_notify));
		// a message sent later comes with the next poll
		db(m_cServer, "insert into 通用信息 (信息号,发件人,收件人ID,信息标题,优先级) values (104,'调度中心','2','路面塌陷',5)");
		assertTrue(waitFor(() -> local(m).endsWith(",104:未读"), 300));
	}

	@Test
	public void c2MessageListShowsUnreadFirst() throws Exception {
		db(m_cServer, "insert into 通用信息 (信息号,发件人,收件人ID,信息标题,优先级) values (104,'调度中心','2','路面塌陷',5)");
		BPGMsgActivity a = openList(polled(LI_QIANG, 3));
		assertTrue(waitFor(() -> "javascript:DataReady('true')".equals(shadowOf(a.webViewObject.webView).getLastLoadedUrl()), 100));
		// unread by priority: the order (9), the new message (5), the broadcast (1)
		assertEquals("102,104,101", ids(a));

		// 全部已读: read here and 已查看 on the server; read rows then by number
		bridge(a.webViewObject).callFunction("setRead", "");
		assertTrue(waitFor(() -> "3".equals(db(m_cServer, "select count(*) from 通用信息标记 where 用户序号=2 and 状态='已查看'")), 300));
		assertTrue(waitFor(() -> "104,102,101".equals(ids(a)), 300));

		// 清除已读 empties the list
		bridge(a.webViewObject).callFunction("clearRead", "");
		assertTrue(waitFor(() -> "".equals(ids(a)), 300));
	}

	@Test
	public void c3MessageDetailMarksReadOnServer() throws Exception {
		BPGMsgActivity a = openList(polled(ZHANG_MING, 2));
		assertEquals("103,101", ids(a));
		BPGMsgDetailsActivity d = (BPGMsgDetailsActivity) openRow(a, 0);
		assertTrue(shadowOf(d.webViewObject.webView).getLastLoadedUrl().endsWith("/html/Message.html"));
		assertEquals("执法检查安排", new JSONObject(bridge(d.webViewObject).setData()).getString("标题"));

		// opening it marks it read on the server; its extra information asks for a reply first
		assertTrue(waitFor(() -> "已查看".equals(db(m_cServer, "select 状态 from 通用信息标记 where 信息号=103 and 用户序号=1")), 300));
		assertTrue(waitFor(() -> d.m_bExtInfoLoaded, 300));
		d.onBackPressed();
		assertFalse(d.isFinishing());
		assertEquals("该信息要求必须回复，是否关闭？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void c4OrderExecuteAndRefuseRunTheirProcedures() throws Exception {
		BPGOrderMsgDetailsActivity o = (BPGOrderMsgDetailsActivity) openRow(openList(polled(LI_QIANG, 2)), 0);

		// the order (queryDb 10001) fills MessageOrder.html
		assertTrue(waitFor(() -> o.webViewObject != null, 300));
		assertTrue(shadowOf(o.webViewObject.webView).getLastLoadedUrl().endsWith("/html/MessageOrder.html"));
		WebViewObject b = bridge(o.webViewObject);
		JSONObject cOrder = new JSONObject(b.setData());
		assertEquals("深南大道科技园段", cOrder.getString("目的地名称"));
		assertEquals("未读", cOrder.getString("状态"));
		b.viewOrderMsgMap();
		idle();
		Intent cMap = startedActivity();
		assertEquals(113.9465, cMap.getDoubleExtra("QueryX", 0), 1e-9);
		assertEquals(22.5405, cMap.getDoubleExtra("QueryY", 0), 1e-9);

		b.excuteOrderMsg();
		assertTrue(waitFor(() -> "未完成".equals(db(m_cServer, "select 状态 from 人员调度 where 信息号=102")), 300));
		b.refuseOrderMessage("车辆故障");
		assertTrue(waitFor(() -> "已拒绝 车辆故障".equals(db(m_cServer, "select 状态||' '||原因 from 人员调度 where 信息号=102")), 300));
		assertTrue(waitFor(() -> o.isFinishing(), 300));
	}

	@Test
	public void c5SavePositionServiceReportsPosition() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer, LI_QIANG);
		// the main screen set an alarm every 全局参数.GPS数据发送间隔 (60) s for the service
		ScheduledAlarm cAlarm = null;
		for (ScheduledAlarm x : shadowOf((AlarmManager) m.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (SavePositionService.class.getName().equals(shadowOf(x.operation).getSavedIntent().getComponent().getClassName()))
				cAlarm = x;
		assertEquals(60000, cAlarm.interval);
		// the alarm goes off: the service reports the phone's position
		move(22.54, 113.95);
		cAlarm.operation.send();
		startedServices();
		assertTrue(waitFor(() -> "22.54,113.95".equals(db(m_cServer, "select 纬度||','||经度 from 移动设备位置 where 用户序号=2")), 300));
	}

	@Test
	public void c6PendingWorkNoticeCounts() throws Exception {
		// a business that has no item in the user's menu comes first in the list
		db(m_cServer, "insert into 待处理业务 (序号, 业务名称, 区域) values (6, '一般事项', '南山区')");
		ClientMainActivity m = StartApp.start(m_cServer, LI_QIANG);
		// the menu item w006003 starts the service by its action
		call(m, "runTheWork", "w006003");
		idle();
		startedServices();
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(0) != null, 300));

		// the notice opens the list of the area's pending work per business, each opening its menu item
		shadowOf(nm).getNotification(0).contentIntent.send();
		NotificationActivity a = (NotificationActivity) next();
		LinearLayout lyt = (LinearLayout) a.findViewById(R.id.lyt_notification);
		assertTrue(waitFor(() -> lyt.getChildCount() == 4, 300));
		assertEquals("你有新的待处理业务，请及时办理", ((TextView) lyt.getChildAt(0)).getText().toString());
		assertEquals("一般事项 1", ((Button) lyt.getChildAt(1)).getText().toString());
		assertEquals("安全检查 1", ((Button) lyt.getChildAt(2)).getText().toString());
		assertEquals("故障接障 2", ((Button) lyt.getChildAt(3)).getText().toString());
		lyt.getChildAt(1).performClick(); // no menu item: nothing opens
		assertNull(startedActivity());
		lyt.getChildAt(3).performClick();
		Intent cWork = startedActivity();
		assertEquals("bpower.mobile.w006201_report", cWork.getAction());
		assertEquals("calltype://w006202", cWork.getDataString());
		assertEquals("w006202", cWork.getStringExtra("WorkID"));
	}

	@Test
	public void c7PushesReachMainScreen() throws Exception {
		StartApp.start(m_cServer, ZHANG_MING);
		// MessageBox: the on-top message box
		assertEquals(1, m_cServer.push("MessageBox", "caption", "通知", "text", "请到大队开会"));
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 300));
		ClientOnTopMessageBox b = (ClientOnTopMessageBox) next();
		assertEquals("通知", ((TextView) b.findViewById(R.id.msgbox_title)).getText().toString());
		assertEquals("请到大队开会", ((TextView) b.findViewById(R.id.msgbox_msg)).getText().toString());
		b.findViewById(R.id.msgbox_btnok).performClick();
		assertTrue(b.isFinishing());
		// RunWork: the menu item of that number opens
		m_cServer.push("RunWork", "WorkID", "w006002");
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 300));
		assertEquals("后台传输", ((AndroidBGTaskMan) next()).getIntent().getStringExtra("WorkName"));
		// NewMessage: its text, and the message service fetches at once
		m_cServer.push("NewMessage", "text", "你有新的消息");
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 300));
		Intent cRefresh = startedService();
		assertEquals("bpower.mobile.bpgmsg.BPGMsgService", cRefresh.getAction());
		assertEquals("refresh", cRefresh.getStringExtra("cmd"));
		assertEquals("你有新的消息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void c8BackgroundTransferListsAndResends() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer, LI_QIANG);
		BPowerKernel k = ClientKernel.getKernel();
		k.setBackgroundTaskPaused(true);
		BPowerPacket cPkt = new BPowerPacket("移动设备管理器", "保存位置");
		cPkt.addParam("Lat", 22.54);
		cPkt.addParam("Lng", 113.95);
		ArrayList<BPowerPacket> cList = new ArrayList<BPowerPacket>();
		cList.add(cPkt);
		BPowerBGTask cTask = k.addTask(BPowerBGTask.generateUniqueID(), "c8", "上报GPS", "", 0, cList, true);
		k.saveUserPosition(false); // queued as a hidden task: not listed

		// the menu item w006002 后台传输 opens the screen
		AndroidBGTaskMan a = (AndroidBGTaskMan) open(m, "w006002");
		ListView lvQueued = (ListView) a.findViewById(R.id.c911_lv_paiduizhong);
		assertEquals(1, lvQueued.getCount());
		assertTrue(((String) lvQueued.getItemAtPosition(0)).startsWith(cTask.getID() + "\n标题: 上报GPS"));

		// transfer is paused: the screen asks, 是 un-pauses and the task is sent
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> "1".equals(db(m_cServer, "select count(*) from 移动设备位置 where 用户序号=2 and 纬度=22.54")), 300));
		ListView lvDone = (ListView) a.findViewById(R.id.c911_lv_yiwancheng);
		assertTrue(waitFor(() -> lvDone.getCount() == 1 && lvQueued.getCount() == 0, 300));

		// resend it from the done tab
		a.getTabHost().setCurrentTab(1);
		lvDone.setItemChecked(0, true);
		a.findViewById(R.id.c911_chongfa2).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> "2".equals(db(m_cServer, "select count(*) from 移动设备位置 where 用户序号=2 and 纬度=22.54")), 300));
	}

	@Test
	public void c8ScreenBuiltAgainHandsBackTheKernel() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer, LI_QIANG);
		BPowerBGTaskOp cOp = ClientKernel.getKernel().getTaskOp();
		BPowerBGTaskNotify iBefore = cOp.getNotifyObject();
		call(m, "runTheWork", "w006002");
		idle();
		// a rotation destroys the screen without finish() and builds it again
		ActivityController<AndroidBGTaskMan> c = Robolectric.buildActivity(AndroidBGTaskMan.class, startedActivity()).setup();
		c.recreate();
		c.get().finish();
		assertSame(iBefore, cOp.getNotifyObject());
	}
}
