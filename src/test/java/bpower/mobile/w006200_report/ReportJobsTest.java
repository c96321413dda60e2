package bpower.mobile.w006200_report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.start.StartApp;
import static bpower.start.StartApp.answer;
import static bpower.start.StartApp.move;
import bpower.stub.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Report jobs D1-D15 through the app's classes, the kernel logged in to the stand-in server; a page's
 * bridge calls are made as the page makes them (no JavaScript runs here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportJobsTest.PageWebView.class)
public class ReportJobsTest {

	static final String ZHANG_MING = "460001234567890", LI_QIANG = "460001234567891", WANG_FANG = "460001234567892";

	private StubServer m_cServer;

	/** Starts the stand-in server, ships the INI files, logs in as the seed user of sIMSI (the phone's IMSI). */
	private void login(String sIMSI) throws Exception {
		m_cServer = StartApp.loginKernel(sIMSI);
	}

	@After
	public void tearDown() throws Exception {
		StartApp.reset();
		if (m_cServer != null)
			m_cServer.stop();
		g_cRequests.clear();
	}

	/** Runs the main looper until cDone holds (10 s at most). */
	static void waitFor(Callable<Boolean> cDone) throws Exception {
		assertTrue(StartApp.waitFor(cDone, 200));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String db(String sSQL) throws Exception {
		return StartApp.db(m_cServer, sSQL);
	}


	/** Test shadow: remembers what a web view loaded, the last page (file URL) and the script calls. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		String m_sPage;
		final StringBuilder m_sCalls = new StringBuilder();

		@Implementation
		protected void loadUrl(String sURL) {
			if (sURL.startsWith("file:"))
				m_sPage = sURL;
			else
				m_sCalls.append(sURL).append('\n');
			super.loadUrl(sURL);
		}
	}

	static PageWebView web(Activity a) {
		return (PageWebView) Shadow.extract(a.findViewById(R.id.baozhangWebView));
	}

	static String page(Activity a) {
		return web(a).m_sPage;
	}

	/** The page's script calls (javascript: URLs) made so far. */
	static String calls(Activity a) {
		return web(a).m_sCalls.toString();
	}

	/** The bridge object the screen's page talks to. */
	static <T> T bridge(Activity a) {
		return bridge(a, "webViewObject");
	}

	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a, String sName) {
		return (T) shadowOf((WebView) a.findViewById(R.id.baozhangWebView)).getJavascriptInterface(sName);
	}

	/** Answers the camera the screen started: the seed JPEG where it asked for one. */
	private static void takePhoto(Activity a) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Uri cOut = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(cOut.getPath()).toPath(), photo());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** The seed photo (移动设备文件, 照片/13800000005.jpg). */
	static byte[] photo() throws Exception {
		String s = new String(Files.readAllBytes(new File("stubs/bpower/stub/server/server.sql").toPath()), StandardCharsets.UTF_8);
		int n = s.indexOf("X'FFD8");
		String sHex = s.substring(n + 2, s.indexOf('\'', n + 2));
		byte[] y = new byte[sHex.length() / 2];
		for (int i = 0; i < y.length; i++)
			y[i] = (byte) Integer.parseInt(sHex.substring(2 * i, 2 * i + 2), 16);
		return y;
	}

	private static final java.util.Map<Activity, Intent> g_cRequests = new java.util.HashMap<Activity, Intent>();

	/** The screen a started for a result, built and set up with that intent as the manifest resolves it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity a) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(r);
		String sClass = r.intent.getComponent() != null ? r.intent.getComponent().getClassName()
				: a.getPackageManager().resolveActivity(r.intent, 0).activityInfo.name;
		T t = (T) Robolectric.buildActivity(Class.forName(sClass).asSubclass(Activity.class), new Intent(r.intent)).setup().get();
		g_cRequests.put(t, r.intent);
		return t;
	}

	/** Hands the result t finished with back to a, which started it. */
	static void reply(Activity t, Activity a) {
		shadowOf(a).receiveResult(g_cRequests.get(t), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		idle();
	}

	/** The screen a started (not for a result), built and set up with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T started(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		String sClass = i.getComponent() != null ? i.getComponent().getClassName()
				: a.getPackageManager().resolveActivity(i, 0).activityInfo.name;
		return (T) Robolectric.buildActivity(Class.forName(sClass).asSubclass(Activity.class), i).setup().get();
	}

	/** Waits for the message box that ends a submit and answers it. */
	private static void done(String sText) throws Exception {
		waitFor(() -> {
			android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(sText);
		});
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	private static Intent menu(String sAction, String sHost) {
		return new Intent(sAction, Uri.parse("calltype://" + sHost));
	}

	@Test
	public void d1RegisterFault() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = Robolectric.buildActivity(C001_ReportActivity.class,
				menu("bpower.mobile.w006200_report", "w006200")).setup().get();
		waitFor(() -> page(a) != null);
		assertTrue(page(a).endsWith("html/guzhangbaoxiu.html"));
		C001_ReportActivity.ReportObject page = bridge(a);
		String sForm = page.setDetailData();
		assertTrue(sForm, sForm.contains("信号灯"));
		page.takePhoto();
		idle();
		takePhoto(a);
		page.onReportClick("<设施类别>交通管理设施</设施类别><一级区域>东区</一级区域><二级区域>东一片</二级区域>"
				+ "<设施类型>信号灯</设施类型><故障类型>损坏</故障类型><损坏程度>一般</损坏程度><故障路名>深南大道</故障路名>"
				+ "<故障地点>深南大道与彩田路口</故障地点><故障描述>信号灯不亮</故障描述><报障人>李强</报障人>"
				+ "<报障单位>市政设施养护公司</报障单位><报障时间>2024-05-01 10:00:00</报障时间>");
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> db("select 故障流水号 from 安全设施故障 where 故障描述='信号灯不亮' and 报障人='李强'") != null);
		assertEquals("派单", db("select 下一处理环节 from 安全设施故障 where 报障人='李强'"));
		assertEquals("1", db("select count(*) from 事件附件台帐 a join 安全设施故障 f on f.事件id=a.事件id where f.报障人='李强'"));
	}

	@Test
	public void d2NearbyCaseCheck() throws Exception {
		login(LI_QIANG);
		move(22.5431, 114.0596);
		C001_ReportActivity a = Robolectric.buildActivity(C001_ReportActivity.class,
				menu("bpower.mobile.w006200_report", "w006200")).setup().get();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		bpower.mobile.dialog.ActivityDialogNew d = next(a);
		// the open fault of the same kind within ±0.0004496° (event 301, 待接障)
		assertTrue(d.getElementList(), d.getElementList().contains("301"));
		// a row opens the case read-only (a006201)
		d.setMessage("list", "0");
		waitFor(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
		C001_ReportActivity c = next(d);
		assertEquals("a006201", c.getIntent().getData().getHost());
		waitFor(() -> page(c) != null && page(c).endsWith("html/fuJinAnJian.html"));
		// cancel: the form closes too
		d.cancelButtonClick();
		reply(d, a);
		assertTrue(a.isFinishing());
	}

	/** The fault list of a step (the menu's to-do list), as the page reads it. */
	private C001_QueryList_Dispatch list(String sHost, String sFault) throws Exception {
		C001_QueryList_Dispatch l = Robolectric.buildActivity(C001_QueryList_Dispatch.class,
				menu("bpower.mobile.w006201_report", sHost)).setup().get();
		waitFor(() -> l.getElementList().contains(sFault));
		return l;
	}

	/** Opens row nRow of a list as the page's tap does; the step form with its attachments loaded. */
	private C001_ReportActivity open(C001_QueryList_Dispatch l, int nRow, String sPage) throws Exception {
		l.setMessage("list", String.valueOf(nRow));
		C001_ReportActivity a = next(l);
		waitFor(() -> page(a) != null && page(a).endsWith(sPage));
		return a;
	}

	@Test
	public void d3StepFormSubmitMovesTheFault() throws Exception {
		login(LI_QIANG);
		C001_QueryList_Dispatch l = list("w006202", "GZ0302");
		C001_ReportActivity a = open(l, 0, "html/jieZhangChuLi.html");
		bpower.mobile.lib.WebViewObject w = bridge(a);
		assertTrue(w.setDetailData(), w.setDetailData().contains("标志牌倾斜"));
		w.submitEventActivity("<接障处理描述>已接障</接障处理描述>");
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("响应", db("select 下一处理环节 from 安全设施故障 where 故障流水号=2"));
		assertEquals("已接障", db("select 当前处理意见 from 安全设施故障 where 故障流水号=2"));
		assertTrue(a.isFinishing());
		// the list reloads without it
		reply(a, l);
		waitFor(() -> !l.getElementList().contains("GZ0302"));
	}

	@Test
	public void d4ReturnAndClose() throws Exception {
		login(LI_QIANG);
		// 退回: reason and remark, the fault goes back to 派单
		C001_ReportActivity a = open(list("w006202", "GZ0302"), 0, "html/jieZhangChuLi.html");
		bpower.mobile.lib.WebViewObject w = bridge(a);
		w.backEventActivity();
		idle();
		android.view.View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((android.widget.EditText) v.findViewById(R.id.c001_ettuihuishuoming)).setText("不属本标段");
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("派单", db("select 下一处理环节 from 安全设施故障 where 故障流水号=2"));
		assertEquals("不属本标段", db("select 当前处理意见 from 安全设施故障 where 故障流水号=2"));
		assertEquals(21, shadowOf(a).getResultCode());
		// 办结: forced close of the fault at 响应
		C001_ReportActivity b = open(list("w006203", "GZ0303"), 0, "html/guZhangXiangYing.html");
		((bpower.mobile.lib.WebViewObject) bridge(b)).completedEventActivity();
		idle();
		v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((android.widget.EditText) v.findViewById(R.id.c001_ettuihuishuoming)).setText("重复报障");
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("办结", db("select 下一处理环节 from 安全设施故障 where 故障流水号=3"));
		assertEquals("重复报障", db("select 当前处理意见 from 安全设施故障 where 故障流水号=3"));
	}

	/** The fault query's result list (D8) for one condition. */
	private C001_QueryList_Dispatch results(String sWhere, String sFault) throws Exception {
		C001_QueryList_Dispatch l = Robolectric.buildActivity(C001_QueryList_Dispatch.class,
				menu("bpower.mobile.w006201_report", "w006220").putExtra("ReadOnly", true).putExtra("QueryCondition",
						"select " + RuntimeEnvironment.getApplication().getString(R.string.c001_queryfields)
								+ " from 安全设施故障 where " + sWhere)).setup().get();
		waitFor(() -> l.getElementList().contains(sFault));
		return l;
	}

	@Test
	public void d5DetailListsAttachments() throws Exception {
		login(ZHANG_MING);
		// a fault past the steps opens as w006206, read-only
		C001_ReportActivity a = open(results("故障编号='GZ0306'", "GZ0306"), 0, "html/chaKanAnJian.html");
		assertEquals("w006206", a.getIntent().getData().getHost());
		bpower.mobile.lib.WebViewObject w = bridge(a);
		assertTrue(w.setDetailData().contains("\"只读\":\"是\""));
		waitFor(() -> w.setAttList().contains("e5f6a7b8_报障2.jpg"));
	}

	@Test
	public void d7ViewerFetchesAbsentFile() throws Exception {
		login(ZHANG_MING);
		C001_ReportActivity a = open(results("故障编号='GZ0306'", "GZ0306"), 0, "html/chaKanAnJian.html");
		bpower.mobile.lib.WebViewObject w = bridge(a);
		waitFor(() -> w.setAttList().contains("e5f6a7b8_报障2.jpg"));
		File f = new File(PublicTools.PATH_BPOWER + "dir_img/306/e5f6a7b8_报障2.jpg");
		f.delete();
		w.attItemClick("e5f6a7b8_报障2.jpg");
		C001_ViewImages v = started(a);
		// the file is fetched (移动业务管理器.取附件) and shown
		waitFor(() -> f.length() > 0 && ((android.widget.ImageView) v.findViewById(R.id.c001_viewimg)).getDrawable() != null);
		assertArrayEquals(photo(), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void d8QueryListStep() throws Exception {
		login(ZHANG_MING);
		C001_QueryMain q = Robolectric.buildActivity(C001_QueryMain.class, menu("bpower.mobile.w006220_query", "w006220"))
				.setup().get();
		waitFor(() -> page(q) != null && page(q).endsWith("html/guzhangchaxun.html"));
		bpower.mobile.lib.WebViewObject w = bridge(q);
		assertTrue(w.setData(), w.setData().contains("东区"));
		w.onButtonClick("[{\"name\":\"开始日期\",\"value\":\"2024-05-01\"},{\"name\":\"结束日期\",\"value\":\"2024-05-31\"},"
				+ "{\"name\":\"道路名称\",\"value\":\"\"},{\"name\":\"本人报障信息\",\"value\":\"false\"},"
				+ "{\"name\":\"本人辖区故障\",\"value\":\"true\"},{\"name\":\"类别\",\"value\":\"待派单故障\"}]");
		idle();
		C001_QueryList_Dispatch l = started(q);
		waitFor(() -> l.getElementList().contains("GZ0301"));
		assertFalse(l.getElementList().contains("GZ0302"));
		// the fault at 派单 opens the dispatch form; the chosen section's company takes it
		C001_ReportActivity a = open(l, 0, "html/guZhangPaiDan.html");
		bpower.mobile.lib.WebViewObject f = bridge(a);
		assertTrue(f.setDetailData(), f.setDetailData().contains("\"指定标段\":[\"\",\"一标段\",\"二标段\"]"));
		f.submitEventActivity("一标段");
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("接障", db("select 下一处理环节 from 安全设施故障 where 故障流水号=1"));
		assertEquals("市政设施养护公司", db("select 接障企业 from 安全设施故障 where 故障流水号=1"));
	}

	/** The registration form of sHost, its page loaded. */
	private C001_ReportActivity form(String sHost, String sPage) throws Exception {
		C001_ReportActivity a = Robolectric.buildActivity(C001_ReportActivity.class,
				menu("bpower.mobile.w006200_report", sHost)).setup().get();
		waitFor(() -> page(a) != null && page(a).endsWith(sPage));
		return a;
	}

	@Test
	public void d6AttachmentsScreenReturnsItsList() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = form("w006200", "html/guzhangbaoxiu.html");
		((C001_ReportActivity.ReportObject) bridge(a)).picClick();
		idle();
		C001_ReportAttachActivity t = next(a);
		waitFor(() -> page(t) != null && page(t).endsWith("html/attach.html"));
		C001_ReportAttachActivity.AttachObject p = bridge(t, "attachObject");
		p.picClick();
		idle();
		takePhoto(t);
		p.picClick();
		idle();
		takePhoto(t);
		p.delClick("0");
		idle();
		p.backPress();
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		reply(t, a);
		assertEquals(1, a.attaList.size());
		assertTrue(new File(a.attaList.get(0).sFilePath).exists());
		assertTrue(calls(a).contains("setPicList("));
	}

	@Test
	public void d10PickersReturnTheRow() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = form("w006200", "html/guzhangbaoxiu.html");
		// 选择道路: search by name, pick the row, the form gets the road
		((C001_ReportActivity.ReportObject) bridge(a)).onShenBaoClick();
		idle();
		C001_QueryMain q = next(a);
		waitFor(() -> page(q) != null && page(q).endsWith("html/daolumingcheng.html"));
		((bpower.mobile.lib.WebViewObject) bridge(q)).onButtonClick("福华");
		idle();
		C001_QueryList_Dispatch l = next(q);
		waitFor(() -> l.getElementList().contains("福华三路"));
		assertFalse(l.getElementList().contains("深南大道"));
		l.setMessage("list", "0");
		assertEquals("福华三路", shadowOf(l).getResultIntent().getStringExtra("biaozhundaolu"));
		reply(l, q);
		reply(q, a);
		assertTrue(calls(a).contains("setRoad(\"福华三路\")"));
		// 泊位: the berth and its road come back to the parking form
		C001_QueryList_Dispatch b = Robolectric.buildActivity(C001_QueryList_Dispatch.class,
				menu("bpower.mobile.w006201_report", "w006500").putExtra("QueryCondition", " where (泊位号 like '%BW01%') ")).setup().get();
		waitFor(() -> b.getElementList().contains("BW0102"));
		b.setMessage("list", "1");
		assertEquals("BW0102", shadowOf(b).getResultIntent().getStringExtra("code"));
		assertEquals("福华三路", shadowOf(b).getResultIntent().getStringExtra("road"));
	}

	@Test
	public void d11FacilityPickerReturnsItsTicks() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = form("w006229", "html/gongjiaobaoxiu.html");
		((C001_ReportActivity.ReportObject) bridge(a)).popupMenu("", "");
		idle();
		((bpower.mobile.lib.DialogPopupMenu) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.onItemClick(null, null, 0, 0);
		idle();
		bpower.mobile.lib.MultiListViewNew m = next(a);
		bpower.mobile.lib.WebViewObject w = bridge(m);
		waitFor(() -> page(m) != null && page(m).endsWith("html/gongJiaoList.html"));
		assertTrue(w.setData(), w.setData().contains("{\"name\":\"站牌\",\"value\":[\"倾斜\",\"破损\"]}"));
		w.multiClickOk("站牌;候车亭", "破损;缺失");
		assertEquals(20, shadowOf(m).getResultCode());
		reply(m, a);
		assertTrue(calls(a), calls(a).contains("setGongJiao(\"站牌;候车亭\",\"破损;缺失\",\"站牌破损;候车亭缺失;\")"));
	}

	@Test
	public void d12DraftsSaveAndRefill() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = form("w006200", "html/guzhangbaoxiu.html");
		C001_ReportActivity.ReportObject p = bridge(a);
		for (File f : new File(PublicTools.PATH_BPOWER + "reference/w006200/").listFiles() == null ? new File[0]
				: new File(PublicTools.PATH_BPOWER + "reference/w006200/").listFiles())
			f.delete();
		p.saveData("设施类别%%%交通管理设施&&&一级区域%%%东区&&&选择标准道路%%%深南大道&&&故障发生地点%%%彩田路口&&&故障描述%%%草稿一&&&");
		idle();
		p.tempList();
		idle();
		bpower.mobile.dialog.SaveListDialog d = next(a);
		bpower.mobile.lib.WebViewObject w = bridge(d);
		assertTrue(w.setData(), w.setData().contains("草稿一") && w.setData().contains("彩田路口"));
		w.editFile("id:0");
		assertEquals(100, shadowOf(d).getResultCode());
		reply(d, a);
		assertTrue(calls(a), calls(a).contains("SetValueToUi(") && calls(a).contains("草稿一"));
		assertTrue(calls(a).contains("setRoad(\"深南大道\")"));
	}

	@Test
	public void d9WorkListsByStepAndArea() throws Exception {
		login(ZHANG_MING);
		// 派单: the faults at 派单 inside the user's 抢修区域 (东区)
		C001_QueryList_Dispatch l = list("w006201", "GZ0301");
		assertFalse(l.getElementList().contains("GZ0302"));
		// 反馈处理: the faults at 辖区处理 of the user's 辖区 without a repair photo
		assertFalse(list("w006207", "GZ0306").getElementList().contains("GZ0301"));
	}

	@Test
	public void d13SafetyAndInspectionRecords() throws Exception {
		login(WANG_FANG);
		// 检查规范计划 of the user's organisation (menu w009110)
		C001_QueryList_Dispatch l = list("w009110", "2024年第二季度安全检查");
		assertFalse(l.getElementList().contains("汛期场站专项检查"));
		// 安全生产日志 as the safety screen's query lists it: a row opens the safety screen with its values
		C001_QueryList_DispatchOld c = Robolectric.buildActivity(C001_QueryList_DispatchOld.class,
				menu("bpower.mobile.w006201_reportold", "w009105").putExtra("m_sOnclickName", "沿途检查").putExtra("QueryCondition",
						"select " + RuntimeEnvironment.getApplication().getString(R.string.c001_securitcheck)
								+ " from 安全生产日志 where (日志类型='YTJC') order by 流水号 desc")).setup().get();
		waitFor(() -> rows(c).contains("客运车辆沿途停靠情况"));
		tap(c, 0);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals("bpower.mobile.w009103_security", i.getAction());
		assertTrue(java.util.Arrays.toString(i.getStringArrayExtra("QueryData")).contains("YTJC"));
		while (shadowOf(c).getNextStartedActivity() != null)
			; // the list also opened its only row by itself
		// 双考核 records of the user's 基层交管部门 (menu w009112): the only one opens its score sheet
		C001_QueryList_DispatchOld k = oldQueryInMay(menu("bpower.mobile.w006220_queryold", "w009112"), 0);
		waitFor(() -> shadowOf(k).peekNextStartedActivity() != null);
		Intent s = shadowOf(k).getNextStartedActivity();
		assertEquals(bpower.mobile.w009100_qualityinspect.C030_QualityInspectUiActivity.class.getName(), s.getComponent().getClassName());
		assertEquals("1", s.getStringExtra(bpower.mobile.w009100_qualityinspect.Constant.BUNDLE_INUI_ID));
	}

	/** Taps row n of an Old list. */
	private static void tap(C001_QueryList_DispatchOld l, int n) {
		android.widget.ListView v = (android.widget.ListView) l.findViewById(R.id.c001_lvquerylist_dispatch);
		n += v.getHeaderViewsCount();
		v.performItemClick(v.getAdapter().getView(n, null, v), n, 0);
	}

	/** The rows of an Old list (C001_QueryListListAdapter), as shown. */
	private static String rows(C001_QueryList_DispatchOld l) {
		android.widget.ListView v = (android.widget.ListView) l.findViewById(R.id.c001_lvquerylist_dispatch);
		StringBuilder s = new StringBuilder();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			android.view.View r = v.getAdapter().getView(i, null, v);
			android.widget.TextView t = r.findViewById(R.id.c001_txtdata);
			if (t != null)
				s.append(t.getText()).append('\n');
		}
		return s.toString();
	}

	/** Runs an old query screen over 2024-05-01..31 (with query type n, if given) and returns the list it opens. */
	private static C001_QueryList_DispatchOld oldQueryInMay(Intent cMenu, int... n) throws Exception {
		C001_QueryMainOld q = Robolectric.buildActivity(C001_QueryMainOld.class, cMenu).setup().get();
		if (n.length > 0)
			((android.widget.Spinner) q.findViewById(R.id.c001_querytype)).setSelection(n[0]);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		int nYear = 2024 - java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 10;
		int[][] yWheels = { { R.id.c001_year_from, nYear }, { R.id.c001_month_from, 4 }, { R.id.c001_day_from, 0 },
				{ R.id.c001_year_end, nYear }, { R.id.c001_month_end, 4 }, { R.id.c001_day_end, 30 } };
		for (int[] w : yWheels)
			((bpower.wheel.widget.WheelView) q.findViewById(w[0])).setCurrentItem(w[1]);
		q.findViewById(R.id.c001_bchaxun).performClick();
		return started(q);
	}

	@Test
	public void d14OldNativeChainLists() throws Exception {
		login(WANG_FANG);
		// 安全生产会议培训 (from the safety screen): wheel dates 2024-05-01..31, the old list
		C001_QueryList_DispatchOld l = oldQueryInMay(menu("bpower.mobile.w006220_queryold", "w009106")
				.putExtra("onclickname", "会议培训").putExtra("titlename", "安全检查"));
		waitFor(() -> rows(l).contains("五月安全例会") || rows(l).contains("通报四月安全检查情况"));
		// the fault query's old list: a row opens the form of the fault's next step
		C001_QueryList_DispatchOld j = Robolectric.buildActivity(C001_QueryList_DispatchOld.class,
				menu("bpower.mobile.w006201_reportold", "w006220").putExtra("QueryCondition", "select "
						+ RuntimeEnvironment.getApplication().getString(R.string.c001_queryfields)
						+ " from 安全设施故障 where 故障编号='GZ0302'")).setup().get();
		waitFor(() -> rows(j).contains("GZ0302"));
		tap(j, 0);
		Intent i = shadowOf(j).getNextStartedActivityForResult().intent;
		assertEquals("calltype://w006202", i.getDataString());
		assertEquals("GZ0302", i.getStringArrayExtra("QueryData")[2]);
	}

	@Test
	public void d15OldNativeForm() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivityOld a = Robolectric.buildActivity(C001_ReportActivityOld.class,
				menu("bpower.mobile.w006200_report.C001_ReportActivityOld", "w006200")).setup().get();
		idle();
		// the lists of the fault parameters; the fields filled in, a photo taken, submitted
		assertEquals("东区", ((android.widget.Spinner) a.findViewById(R.id.c001_spyijiquyu)).getItemAtPosition(0));
		((android.widget.TextView) a.findViewById(R.id.c001_etguzhangmiaoshu)).setText("护栏倒伏");
		((android.widget.TextView) a.findViewById(R.id.c001_etguzhangfashengdi)).setText("红荔路");
		((android.widget.TextView) a.findViewById(R.id.c001_etguzhangluming)).setText("红荔路");
		a.findViewById(R.id.c001_bphoto).performClick();
		idle();
		takePhoto(a);
		a.findViewById(R.id.c001_bsubmit).performClick();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> db("select 故障流水号 from 安全设施故障 where 故障描述='护栏倒伏' and 故障地点='红荔路'") != null);
	}

	/** The photo and position rules of a submit: nothing reaches the server without them. */
	@Test
	public void submitsNeedPhotosAndPosition() throws Exception {
		login(LI_QIANG);
		// 修复 needs a photo
		C001_ReportActivity a = open(list("w006204", "GZ0304"), 0, "html/guZhangXiuFu.html");
		((bpower.mobile.lib.WebViewObject) bridge(a)).submitEventActivity("已修复");
		idle();
		assertEquals("故障修复环节必须有照片！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// a report needs a photo, then a position
		C001_ReportActivity r = form("w006200", "html/guzhangbaoxiu.html");
		C001_ReportActivity.ReportObject p = bridge(r);
		p.onReportClick("<设施类别>交通管理设施</设施类别><报障时间></报障时间>");
		idle();
		assertEquals("故障报修环节必须有照片！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		p.takePhoto();
		idle();
		takePhoto(r);
		p.onReportClick("<设施类别>交通管理设施</设施类别><报障时间></报障时间>");
		idle();
		assertEquals("无法获得经纬度，请标注案件经纬度", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("修复", db("select 下一处理环节 from 安全设施故障 where 故障流水号=4"));
		assertEquals("6", db("select count(*) from 安全设施故障"));
	}

	/** A dispatcher without an area setting gets no list but the message saying so. */
	@Test
	public void dispatchListNeedsTheArea() throws Exception {
		login(WANG_FANG);
		C001_QueryList_Dispatch l = Robolectric.buildActivity(C001_QueryList_Dispatch.class,
				menu("bpower.mobile.w006201_report", "w006201")).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("区域没有配置"));
		assertEquals("", l.getElementList());
	}

	/** The road form lists the sections of 道路标段; the parking form opens its own page. */
	@Test
	public void otherRegistrationForms() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = form("w006219", "html/daolubaoxiu.html");
		String sForm = ((C001_ReportActivity.ReportObject) bridge(a)).setDetailData();
		assertTrue(sForm, sForm.contains("\"标段\":[\"一标段.福田片区\",\"二标段.南山片区\"]"));
		form("w009141", "html/LuNeiTingCheGuanYang.html");
	}
}
