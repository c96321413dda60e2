package bpower.mobile.client;

import static bpower.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import bpower.common.Var;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DialogPopupMenu;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.ListCursorDialog;
import bpower.mobile.lib.LocalFileContentProvider;
import bpower.mobile.lib.MessageDialog;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity;
import bpower.mobile.w006053_staffmng.C011_StaffMainActivity;
import bpower.stub.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs A1-A16 (start, login, main screen and the shared library) from the launcher on, the
 * stand-in server answering, the pages' bridge calls made as the pages make them; then the rules
 * they rest on. The host's part (device files, started services, page loads) is bpower.start.StartApp's.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	private StubServer m_cServer;

	@Before
	public void setUp() throws Exception {
		m_cServer = StubServer.start(0);
		delete(new File(PublicTools.PATH_BPOWER + "html"));
	}

	@After
	public void tearDown() throws Exception {
		stop(m_cServer);
	}

	private static void delete(File f) {
		File[] y = f.listFiles();
		for (int i = 0; y != null && i < y.length; i++)
			delete(y[i]);
		f.delete();
	}

	/** The login page's loginObject.webviewLogin(). */
	private static void webviewLogin(ClientLoginActivity a) throws Exception {
		Object o = shadowOf(a.webView).getJavascriptInterface("loginObject");
		o.getClass().getMethod("webviewLogin").invoke(o);
	}

	private static String lastJs(ClientMainActivity m) {
		return shadowOf(m.webView).getLastLoadedUrl();
	}

	private static String msgBox() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** The alarm that polls SavePositionService, or null. */
	private static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm positionAlarm(Context c) {
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(
				(AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (a.operation != null && "bpower.mobile.bpgmsg.SavePositionService".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	private static BPowerRPCThreadExecutor exec() {
		return new BPowerRPCThreadExecutor(ClientKernel.getKernel(), null);
	}

	@Test
	public void a01StorageAndPageInstall() throws Exception {
		device(m_cServer.getPort(), ZHANG_MING, "");
		ClientLoginActivity a = launch();
		// html.zip (as the updater leaves it) is unzipped into bpower/html/ and deleted; the page is shown
		assertTrue(new File(PublicTools.PATH_BPOWER + "html/login.html").isFile());
		assertTrue(new File(PublicTools.PATH_BPOWER + "html/index.html").isFile());
		assertFalse(new File(PublicTools.PATH_BPOWER + "html.zip").exists());
		assertEquals("file://" + PublicTools.PATH_BPOWER + "html/login.html", url(a, R.id.homeWebView));
		assertNotNull(shadowOf(a.webView).getJavascriptInterface("loginObject"));
	}

	@Test
	public void a02Login() throws Exception {
		device(m_cServer.getPort(), ZHANG_MING, "");
		// an update-list element ahead of the IMSI leaves the IMSI as it is
		File x = new File(PublicTools.PATH_BPOWER + "bpower.xml");
		Files.write(x.toPath(), new String(Files.readAllBytes(x.toPath()), StandardCharsets.UTF_8)
				.replace("<imsi>", "<VerListUrl>http://127.0.0.1/ver.xml</VerListUrl><imsi>").getBytes(StandardCharsets.UTF_8));
		ClientLoginActivity a = launch();
		// the kernel came from ClientKernelService, started by the login screen (KernelStartMode absent = 1)
		BPowerKernel k = ClientKernel.getKernel();
		assertNotNull(k);
		ClientMainActivity m = login(a);
		assertTrue(k.isLogined());
		assertEquals("张明", k.getUserName());
		assertEquals(0, m.getIntent().getIntExtra("flags", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void a03WhatsNewOnFirstLoginOnly() throws Exception {
		device(m_cServer.getPort(), ZHANG_MING, "");
		File f = new File(FeaturesTipsDialog.getSDPath() + "/bpower/whatsnew.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "新增: 主页地图".getBytes(StandardCharsets.UTF_8));
		try {
			ClientLoginActivity a = launch();
			webviewLogin(a);
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeaturesTipsDialog, 200));
			FeaturesTipsDialog d = (FeaturesTipsDialog) ShadowDialog.getLatestDialog();
			assertTrue(texts(d.getWindow().getDecorView()).contains("新增: 主页地图"));
			assertNull(startedActivity());
			d.findViewById(R.id.client_features_tip_dialog_btn_back).performClick();
			assertEquals(ClientMainActivity.class.getName(), startedActivity().getComponent().getClassName());
			// shown once: the next login goes straight on
			assertFalse(a.IsNewFunTips());
		} finally {
			f.delete();
		}
	}

	@Test
	public void a04MainMenuAndWorkLaunch() throws Exception {
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		JSONArray yMenu = menu(m);
		assertEquals(db(m_cServer, "select count(*) from 移动设备菜单 where 状态='正常'"), String.valueOf(yMenu.length()));
		assertEquals(db(m_cServer, "select top 1 名称 from 移动设备菜单 order by 序号"), yMenu.getJSONObject(0).getString("title"));
		// the page loads again: the same menu, not a second copy of it
		assertEquals(yMenu.toString(), menu(m).toString());
		// an item is opened by its action, as the manifest resolves it
		Activity c = open(m, "w006053");
		assertTrue(c instanceof C009_StaffQryCndActivity);
		assertEquals("人员查询", c.getIntent().getStringExtra("WorkName"));
	}

	@Test
	public void a05AfterLoginStartUp() throws Exception {
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		// the message service (preload list) runs: its first poll brings 张明's messages and their notice
		android.app.NotificationManager nm = (android.app.NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(R.string.service_bpgmsg_notify) != null, 300));
		// position polling every 全局参数.GPS数据发送间隔 s, the version remembered
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm s = positionAlarm(m);
		assertEquals(60000L, s.interval);
		assertEquals("1.0", m.getSharedPreferences("config", 0).getString("THIS_APP_VER", ""));
		assertEquals("交运通 - 本机服务器 - 张明", m.getTitle().toString());
	}

	@Test
	public void a06HomeMapNearbyPeopleAndCases() throws Exception {
		db(m_cServer, "insert into 移动设备位置 (用户序号, 纬度, 经度) values (1, 22.5492, 114.0441), (5, 22.5480, 114.0460)");
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		call(m, "prepareGetData");
		waitFor(() -> "javascript:DataReady('true')".equals(lastJs(m)) && m.personObject.has("list"), 200);
		// an officer sees the other officers near him (QryID 3001), not himself; he is the centre
		JSONObject o = new JSONObject(call(m, "getElementObject", "person")).getJSONObject("value");
		assertEquals(1, o.getJSONArray("list").length());
		assertEquals("陈静", o.getJSONArray("list").getJSONObject(0).getString("姓名"));
		assertEquals("张明", o.getJSONObject("center").getString("姓名"));
		reset();

		// a 基层单元巡查人员 sees the cases near the fallback position (QryID 3003)
		ClientMainActivity w = start(m_cServer, WANG_FANG);
		call(w, "prepareGetData");
		waitFor(() -> w.eventObject.has("list"), 200);
		JSONArray y = new JSONObject(call(w, "getElementObject", "event")).getJSONObject("value").getJSONArray("list");
		assertEquals("护栏被撞变形", y.getJSONObject(0).getString("事件描述"));
		for (int i = 0; i < y.length(); i++)
			assertTrue(y.getJSONObject(i).getDouble("纬度") > 22.5447 && y.getJSONObject(i).getDouble("纬度") < 22.5537);
	}

	@Test
	public void a07HomeMapActions() throws Exception {
		ClientMainActivity w = start(m_cServer, WANG_FANG);
		call(w, "prepareGetData");
		waitFor(() -> w.eventObject.has("list"), 200);
		// 案件详细资料: BPGM.ini names the column the page answers; the case (QryID 9999) opens read-only
		call(w, "callFunction", "案件详细资料", "0");
		idle();
		assertEquals("javascript:getMessage(\"案件编号\",\"0\")", lastJs(w));
		call(w, "setMessage", "案件编号", "101");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200);
		Intent i = startedActivity();
		assertEquals("bpower.mobile.w006200_report", i.getAction());
		assertEquals(Uri.parse("calltype://w006999"), i.getData());
		assertTrue(Arrays.asList(i.getStringArrayExtra("QueryData")).contains("事件描述\":\"护栏被撞变形"));
		assertTrue(i.getBooleanExtra("ReadOnly", false));
		reset();

		db(m_cServer, "insert into 移动设备位置 (用户序号, 纬度, 经度) values (5, 22.5480, 114.0460)");
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		call(m, "prepareGetData");
		waitFor(() -> m.personObject.has("list"), 200);
		// person card
		call(m, "callFunction", "人员详细资料", "0");
		idle();
		call(m, "setMessage", "电话", "13800000005");
		i = startedActivity();
		assertEquals(C011_StaffMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("陈静", i.getStringExtra("姓名"));
		// photo: 移动业务管理器.取附件, handed to the page as a data URL
		call(m, "callFunction", "取照片", "0");
		idle();
		call(m, "setMessage", "取照片", "照片/13800000005.jpg");
		call(m, "setMessage", "电话", "13800000005");
		assertTrue(waitFor(() -> lastJs(m).startsWith("javascript:setClientValue('13800000005','data:image/jpg;base64,/9j/"), 200));
		// call
		call(m, "callFunction", "电话呼叫", "0");
		idle();
		call(m, "setMessage", "电话呼叫", "13800000005");
		i = startedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().startsWith("tel:") && i.getDataString().endsWith("13800000005"));
		// 查询 opens the search for a result
		call(m, "callFunction", "查询");
		assertEquals(C009_StaffQryCndActivity.class.getName(),
				shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void a08BackAndExit() throws Exception {
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		BPowerKernel k = ClientKernel.getKernel();
		// Back with 退出方式 0 asks; OK ends the app: logout, polling and kernel service stopped
		m.onBackPressed();
		assertTrue(msgBox().startsWith("确定退出"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
		assertNull(positionAlarm(m));
		assertEquals("bpower.mobile.client.ClientKernelService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertFalse(k.isLogined());
		// the stopped kernel is dropped: a later start builds a new one
		assertNull(ClientKernel.getKernel());
		// the background tasks get cmd=stop: the message service ends
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 300));
		Intent i = startedService();
		assertEquals("bpower.mobile.bpgmsg.BPGMsgService", i.getAction());
		assertEquals("stop", i.getStringExtra("cmd"));
		assertTrue(shadowOf(service(i)).isStoppedBySelf());
	}

	@Test
	public void a09About() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setSubscriberId("460009999999999");
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		ClientAboutActivity a = (ClientAboutActivity) open(m, "about");
		assertEquals("file://" + PublicTools.PATH_BPOWER + "html/about.html", url(a, R.id.guanyuWebView));
		android.webkit.WebView v = (android.webkit.WebView) a.findViewById(R.id.guanyuWebView);
		pageLoaded(v);
		String s = shadowOf(v).getLastLoadedUrl();
		assertTrue(s, s.startsWith("javascript:SetValueToUi('{") && s.contains("\"用户名\":\"张明\"")
				&& s.contains("\"登录号\":\"" + ZHANG_MING + "\"") && s.contains("127.0.0.1," + m_cServer.getPort()));
		// IMSI is the SIM's own, not the login number
		assertTrue(s, s.contains("\"IMSI\":\"460009999999999\""));
		// tel: links dial
		assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "tel:4000000000"));
		Intent i = startedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("tel:4000000000", i.getDataString());
	}

	@Test
	public void a10WebWorkItem() throws Exception {
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		CWWebBrowser b = (CWWebBrowser) open(m, "w006004");
		android.webkit.WebView v = (android.webkit.WebView) b.findViewById(R.id.webView1);
		assertEquals(db(m_cServer, "select 文件名 from 移动设备菜单 where 编号='w006004'"), shadowOf(v).getLastLoadedUrl());
		assertEquals("网上办公", b.getTitle().toString());
		// the site gets the home page's bridge, working on this screen's WebView
		Object o = shadowOf(v).getJavascriptInterface("webViewObject");
		assertTrue(o instanceof MyObject);
		((MyObject) o).jumpTheWork("about.html");
		assertEquals("file://" + PublicTools.PATH_BPOWER + "html/about.html", shadowOf(v).getLastLoadedUrl());
	}

	@Test
	public void a11LibraryDialogs() throws Exception {
		Activity a = start(m_cServer, ZHANG_MING);
		// modal OK/Cancel: the caller gets the button pressed
		assertEquals(MessageDialog.OK, (int) modal(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(),
				() -> MessageDialog.AskOKCancel(a, "删除?", "询问")));
		// back closes a yes/no question as 否, and the caller learns it
		assertEquals(MessageDialog.NO, (int) modal(() -> ShadowDialog.getLatestDialog().onBackPressed(),
				() -> MessageDialog.AskYesNo(a, "删除?", "询问")));
		// popup list
		int[] yPicked = { -1 };
		DialogPopupMenu p = new DialogPopupMenu(a, new String[] { "拍照", "相册" }, "附件");
		p.setPopupMenuListener(n -> yPicked[0] = n);
		p.show();
		ListView lv = (ListView) p.findViewById(R.id.dialog_longclick_listview);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals(1, yPicked[0]);
		// modal list on CommonDataList.html: the page lists the cursor, a picked row comes back
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "车牌号" });
		c.addRow(new Object[] { 1, "粤B11111" });
		c.addRow(new Object[] { 2, "粤B22222" });
		String[] yList = { null };
		assertEquals(1, (int) modal(() -> {
			ListCursorDialog d = (ListCursorDialog) ShadowDialog.getLatestDialog();
			yList[0] = d.getElementList();
			d.setMessage("list", "1");
		}, () -> ListCursorDialog.selectFromCursorList(a, c, "车辆", "车牌号", null)));
		assertTrue(yList[0], yList[0].contains("粤B22222"));
		assertEquals("file://" + PublicTools.PATH_BPOWER + "html/CommonDataList.html",
				shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_cur_list)).getLastLoadedUrl());
	}

	/**
	 * A modal dialog (its own Looper.loop) shown on a looper thread of its own, as the host's main
	 * looper can't be nested; cUser acts on it from inside that loop.
	 */
	private static Integer modal(Runnable cUser, java.util.concurrent.Callable<Integer> cShow) throws Exception {
		java.util.concurrent.FutureTask<Integer> t = new java.util.concurrent.FutureTask<Integer>(() -> {
			Looper.prepare();
			new Handler().post(cUser);
			return cShow.call();
		});
		new Thread(t).start();
		return t.get(20, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void a12LocalFileProvider() throws Exception {
		start(m_cServer, ZHANG_MING);
		// another app reads the page the app unzipped, by its content:// URL
		File f = new File(PublicTools.PATH_BPOWER + "html/login.html");
		android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		try (java.io.InputStream in = r.openInputStream(Uri.parse(LocalFileContentProvider.constructUri(f.getPath())))) {
			assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
		}
		try {
			r.openInputStream(Uri.parse("content://com.bpower" + PublicTools.PATH_BPOWER + "../x"));
			fail("a file outside bpower/ was served");
		} catch (FileNotFoundException e) {
			// read-only, and only there
		}
	}

	@Test
	public void a13DeviceRpcLibrary() throws Exception {
		start(m_cServer, ZHANG_MING);
		StringBuffer sAddr = new StringBuffer(), sRoad = new StringBuffer(), sErr = new StringBuffer();
		assertEquals(0, MobileManager.GetAddress1(exec(), 22.5371, 114.0561, sAddr, sRoad));
		assertEquals("深圳市福田区福华三路会展中心", sAddr.toString());
		assertEquals("福华三路", sRoad.toString());
		// state and last position
		assertEquals(0, MobileManager.SetUserStatus(exec(), 22.55, 114.05, 0, 9340, 4021, 2, sErr));
		Var<String> sMobile = new Var<String>("13800000001"), sName = new Var<String>(""), sTime = new Var<String>("");
		Var<Double> fLat = new Var<Double>(0.0), fLng = new Var<Double>(0.0);
		Var<Long> nState = new Var<Long>(0L);
		assertEquals(0, MobileManager.GetLastPos(exec(), sMobile, sName, fLat, fLng, nState, sTime));
		assertEquals("张明", sName.getValue());
		assertEquals(2L, (long) nState.getValue());
		assertEquals(22.55, fLat.getValue(), 1e-9);
		// a cell's description and coordinates
		assertEquals(0, MobileManager.SaveBSAddr(exec(), 0, 1, 2, "新基站", 0));
		StringBuffer sCell = new StringBuffer();
		assertEquals(0, MobileManager.GetBSAddr(exec(), 0, 1, 2, sCell));
		assertEquals("新基站", sCell.toString());
		assertEquals(0, MobileManager.SaveBSLatLng(exec(), 0, 1, 2, 22.5, 114.1, 0));
		assertEquals(0, MobileManager.GetBSLatLng(exec(), 0, 1, 2, fLat, fLng));
		assertEquals(114.1, fLng.getValue(), 1e-9);
		StringBuffer[] y = { new StringBuffer(), new StringBuffer(), new StringBuffer(), new StringBuffer(),
				new StringBuffer(), new StringBuffer() };
		assertEquals(0, MobileManager.GetUserInfoByNo(exec(), "5", y[0], y[1], y[2], y[3], y[4], y[5], sErr));
		assertEquals("陈静", y[0].toString());
		// GPS reported now or queued
		assertEquals(0, MobileManager.reportGps(exec(), 22.5, 114.0, 0, 0, 0, "<datas><data name=\"计划编号\">XC003</data></datas>",
				2, 1, false, "巡查", "XC003", new StringBuffer(), sErr));
		assertEquals("1", db(m_cServer, "select count(*) from 巡查轨迹 where 计划编号='XC003'"));
		MobileManager.reportGps(22.5, 114.0, 0, 0, 0, "", 2, 1, "巡查", "XC009", sErr);
		assertNotNull(ClientKernel.getKernel().findTask("巡查_XC009", BPowerBGTask.TASK_STATE_ALL));
	}

	@Test
	public void a14BusinessRpcLibrary() throws Exception {
		start(m_cServer, ZHANG_MING);
		ByteArrayOutputStream cOut = new ByteArrayOutputStream();
		StringBuffer sErr = new StringBuffer();
		assertEquals(0, MobileWorkManager.GetAttach(exec(), "照片/13800000005.jpg", 0, cOut, sErr));
		assertEquals(db(m_cServer, "select length(内容) from 移动设备文件 where 路径='照片/13800000005.jpg'"), String.valueOf(cOut.size()));
		assertNotEquals(0, MobileWorkManager.GetAttach(exec(), "没有/x.jpg", 0, new ByteArrayOutputStream(), sErr));
		assertTrue(sErr.toString().contains("附件不存在"));
	}

	@Test
	public void a15DataQueryLibrary() throws Exception {
		start(m_cServer, LI_QIANG);
		db(m_cServer, "insert into 移动设备位置 (用户序号, 纬度, 经度) values (1, 22.5492, 114.0441)");
		MobileDataProvider p = new MobileDataProvider(RuntimeEnvironment.getApplication());
		StringBuffer sErr = new StringBuffer();
		assertEquals(1, p.queryDb(exec(), "移动数据提供者", "数据查询", "lng=114.044,lat=22.549,org=,usertype=执法人员,range=1", 3001, sErr));
		assertTrue(p.getCursor().moveToFirst());
		assertEquals("张明", p.getCursor().getString(p.getCursor().getColumnIndex("姓名")));
		assertEquals(-1, p.queryDb(exec(), "移动数据提供者", "数据查询", "", 1, sErr));
		assertTrue(sErr.toString().contains("查询不存在"));
	}

	@Test
	public void a16BusinessSubmitPacket() throws Exception {
		start(m_cServer, WANG_FANG);
		File f = new File(PublicTools.PATH_BPOWER + "dir_img/a16.jpg");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		AttachInfor cAtt = new AttachInfor();
		cAtt.sFilePath = f.getPath();
		cAtt.sFileName = "a16.jpg";
		GenRpcDataPacket g = new GenRpcDataPacket("上报事件", "<数据项><事件描述>井盖缺失</事件描述></数据项>", "上报",
				new ArrayList<AttachInfor>(Collections.singletonList(cAtt)), "", "", "G-A16");
		StringBuffer sErr = new StringBuffer();
		assertEquals(sErr.toString(), 0, g.rpcSaveData(exec(), sErr));
		String sKey = db(m_cServer, "select 事件编号 from 事件台帐 where GUID='G-A16' and 事件描述='井盖缺失' and 上报人='王芳'");
		assertNotNull(sKey);
		assertEquals("a16.jpg", db(m_cServer, "select 文件名 from 事件附件台帐 where 事件id=" + sKey));
		// queued instead: a background task
		g.setGuid("G-A16b");
		g.setGongNengXiang("上报事件");
		g.setTaskSubmit(true);
		assertEquals(0, g.rpcSaveData(exec(), sErr));
		assertNotNull(ClientKernel.getKernel().findTask("上报事件_G-A16b", BPowerBGTask.TASK_STATE_ALL));
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void loginChecksImsiServerAndAccount() throws Exception {
		// no IMSI in bpower.xml and none from the device
		device(m_cServer.getPort(), "", "");
		ClientLoginActivity a = launch();
		webviewLogin(a);
		assertTrue(msgBox().startsWith("您可能没有插入SIM卡"));
		reset();
		// no server: the settings are broken, OK starts the updater
		device(m_cServer.getPort(), ZHANG_MING, "");
		File x = new File(PublicTools.PATH_BPOWER + "bpower.xml");
		Files.write(x.toPath(), new String(Files.readAllBytes(x.toPath()), StandardCharsets.UTF_8)
				.replaceAll("<server[^>]*/>", "").getBytes(StandardCharsets.UTF_8));
		a = launch();
		webviewLogin(a);
		assertTrue(msgBox().startsWith("配置文件损坏"));
		assertFalse(ClientKernel.getKernel().isLogined());
		reset();
		// a stopped user (赵刚, 状态 停用) is refused: the error box names the IMSI, no main screen
		device(m_cServer.getPort(), "460001234567893", "");
		a = launch();
		webviewLogin(a);
		assertTrue(waitFor(() -> msgBox().startsWith("登录号: 460001234567893"), 200));
		assertTrue(msgBox(), msgBox().contains("用户不存在"));
		assertNull(startedActivity());
	}

	@Test
	public void loginClockCheckUsesTheAllowedDifference() throws Exception {
		// 全局参数.登录时间差 is the limit in minutes: no difference passes 0 ...
		db(m_cServer, "update 移动设备参数 set 值='0' where 名称='登录时间差'");
		assertNotNull(start(m_cServer, ZHANG_MING));
		reset();
		// ... and fails a negative one: an error instead of the main screen
		db(m_cServer, "update 移动设备参数 set 值='-1' where 名称='登录时间差'");
		device(m_cServer.getPort(), ZHANG_MING, "");
		ClientLoginActivity a = launch();
		webviewLogin(a);
		assertTrue(waitFor(() -> msgBox().startsWith("手机时间错误"), 200));
		assertNull(startedActivity());
	}

	@Test
	public void oldClientStartsTheUpdater() throws Exception {
		device(m_cServer.getPort(), ZHANG_MING, "");
		ClientLoginActivity a = launch();
		a.getSharedPreferences("config", 0).edit().putString("THIS_APP_VER", "0.1").commit();
		webviewLogin(a);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 200);
		assertEquals(36868, ClientKernel.getKernel().getLastResultValue());
		assertEquals("bpower.mobile.bpupdate.BPUPDATE1", startedService().getAction());
	}

	@Test
	public void htmlZipInstallsThePagesWhenTheUpdaterDeliversIt() throws Exception {
		device(m_cServer.getPort(), ZHANG_MING, "");
		File cZip = new File(PublicTools.PATH_BPOWER + "html.zip");
		cZip.delete();
		ClientLoginActivity a = launch();
		assertEquals(android.view.View.GONE, a.webView.getVisibility());
		assertTrue(msgBox().startsWith("配置文件损坏"));
		// a module asking for a missing page leaves no folder in the page's place
		new bpower.mobile.lib.WebViewObject(a, new Handler(), R.id.homeWebView, "", "").webViewloadSDCardData("", "saveList.html");
		// the updater leaves html.zip in bpower/; back on the login screen it is unzipped and shown
		device(m_cServer.getPort(), ZHANG_MING, "");
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		assertTrue(waitFor(() -> !cZip.exists(), 200));
		assertEquals(android.view.View.VISIBLE, a.webView.getVisibility());
		assertEquals("file://" + PublicTools.PATH_BPOWER + "html/login.html", url(a, R.id.homeWebView));
		assertTrue(new File(PublicTools.PATH_BPOWER + "html/saveList.html").isFile());
	}

	@Test
	public void runTheWorkRoutesByNameTypeAndSuffix() throws Exception {
		ClientMainActivity m = start(m_cServer, ZHANG_MING);
		startedServices();
		// w006120 gets "New", w009080/w009087 "Old"; "://" params become the data
		call(m, "runTheWork", "w006120");
		idle();
		Intent i = startedActivity();
		assertEquals("bpower.mobile.w006120_eventreg.C005_EventRegActivityNew", i.getAction());
		assertEquals(Uri.parse("calltype://w006120"), i.getData());
		call(m, "runTheWork", "w009087");
		idle();
		assertEquals("bpower.mobile.w009000_xuncha.C020_QueryListOld", startedActivity().getAction());
		// params without "://" only as WorkParam
		call(m, "runTheWork", "w009100");
		idle();
		i = startedActivity();
		assertNull(i.getData());
		assertEquals("维修", i.getStringExtra("WorkParam"));
		// "...Service": started with cmd = params, in the app's package; "message" likewise
		call(m, "runTheWork", "message");
		idle();
		i = startedService();
		assertEquals("bpower.mobile.bpgmsg.BPGMsgService", i.getAction());
		assertEquals("show", i.getStringExtra("cmd"));
		assertEquals(m.getPackageName(), i.getPackage());
		// 网页 opens the browser; an unknown name is "not built yet"
		call(m, "runTheWork", "w006004");
		idle();
		assertEquals(CWWebBrowser.class.getName(), startedActivity().getComponent().getClassName());
		call(m, "runTheWork", "nothing");
		idle();
		assertTrue(msgBox().contains("此功能还在建设中"));
	}

	@Test
	public void exitWithARunningPatrolEndsThePlan() throws Exception {
		ClientMainActivity m = start(m_cServer, WANG_FANG);
		m.getSharedPreferences("xuncha", 0).edit().putString("计划编号", "XC001").commit();
		ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
		r.service = new ComponentName(m, "bpower.mobile.w009000_xuncha.C020_XunChaService");
		shadowOf((ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(r));
		call(m, "runTheWork", "exit");
		idle();
		assertTrue(msgBox().startsWith("有未完成的巡查计划"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// XC001 has a point not checked in: ended as 2 (异常), then the app ends
		assertTrue(waitFor(m::isFinishing, 200));
		assertEquals("2", db(m_cServer, "select 计划状态 from 巡查计划 where 计划编号='XC001'"));
		assertFalse(m.getSharedPreferences("xuncha", 0).getBoolean(m.getString(R.string.c020_fuwuzhuangtai), true));
	}
}
