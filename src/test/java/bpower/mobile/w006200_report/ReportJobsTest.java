package bpower.mobile.w006200_report;

import static bpower.start.StartApp.LI_QIANG;
import static bpower.start.StartApp.WANG_FANG;
import static bpower.start.StartApp.ZHANG_MING;
import static bpower.start.StartApp.answer;
import static bpower.start.StartApp.idle;
import static bpower.start.StartApp.move;
import static bpower.start.StartApp.next;
import static bpower.start.StartApp.result;
import static bpower.start.StartApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Report jobs D1-D15 from the app's start (StartApp: launcher, login, main menu's runTheWork), then
 * the screens' own actions; a page's bridge calls are made as the page makes them (no JavaScript runs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportJobsTest.PageWebView.class)
public class ReportJobsTest {

	private StubServer m_cServer;
	private ClientMainActivity m_cMain;

	/** The app started as the seed user sIMSI (the phone at yFix lat, lng, if given); menu item sCode opened, if given. */
	private Activity start(String sIMSI, String sCode, double... yFix) throws Exception {
		m_cServer = StubServer.start(0);
		m_cMain = StartApp.start(m_cServer, sIMSI);
		if (yFix.length > 0)
			move(yFix[0], yFix[1]);
		return sCode == null ? null : StartApp.open(m_cMain, sCode);
	}

	@After
	public void tearDown() throws Exception {
		StartApp.stop(m_cServer);
	}

	private String db(String sSQL) throws Exception {
		return StartApp.db(m_cServer, sSQL);
	}

	/** Test shadow: remembers the pages (file URLs) a web view loaded, how many, and the script calls. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		String m_sPage;
		int m_nPages;
		final StringBuilder m_sCalls = new StringBuilder();

		@Implementation
		protected void loadUrl(String sURL) {
			if (sURL.startsWith("file:")) {
				m_sPage = sURL;
				m_nPages++;
			} else
				m_sCalls.append(sURL).append('\n');
			super.loadUrl(sURL);
		}
	}

	static PageWebView web(Activity a) {
		return (PageWebView) Shadow.extract(a.findViewById(R.id.baozhangWebView));
	}

	/** Waits until screen a has loaded its page sPage. */
	static <T extends Activity> T page(T a, String sPage) throws Exception {
		assertTrue(sPage, waitFor(() -> web(a).m_sPage != null && web(a).m_sPage.endsWith(sPage), 200));
		return a;
	}

	/** The page's script calls (javascript: URLs) made so far. */
	static String calls(Activity a) {
		return web(a).m_sCalls.toString();
	}

	/** The bridge object the screen's page talks to. */
	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a, String... yName) {
		return (T) shadowOf((WebView) a.findViewById(R.id.baozhangWebView))
				.getJavascriptInterface(yName.length > 0 ? yName[0] : "webViewObject");
	}

	/** The rows a list's page reads. */
	static String rows(Activity l) {
		return ((WebViewObject) bridge(l)).getElementList();
	}

	/** The screen the app opened, once it has opened one (some open after a query). */
	static Activity opened() throws Exception {
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200));
		return next();
	}

	/** Waits for the message box that ends a submit and answers it. */
	private static void done(String sText) throws Exception {
		assertTrue(waitFor(() -> {
			android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(sText);
		}, 200));
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** D1 on form a: a photo taken, the form's fields reported; waits for the fault on the server. */
	private void report(C001_ReportActivity a, String sText) throws Exception {
		C001_ReportActivity.ReportObject p = bridge(page(a, "html/guzhangbaoxiu.html"));
		assertTrue(p.setDetailData(), p.setDetailData().contains("信号灯"));
		p.takePhoto();
		idle();
		StartApp.camera(m_cServer, a);
		p.onReportClick("<设施类别>交通管理设施</设施类别><一级区域>东区</一级区域><二级区域>东一片</二级区域>"
				+ "<设施类型>信号灯</设施类型><故障类型>损坏</故障类型><损坏程度>一般</损坏程度><故障路名>深南大道</故障路名>"
				+ "<故障地点>深南大道与彩田路口</故障地点><故障描述>" + sText + "</故障描述><报障人>李强</报障人>"
				+ "<报障单位>市政设施养护公司</报障单位><报障时间>2024-05-01 10:00:00</报障时间>");
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> db("select 故障流水号 from 安全设施故障 where 报障人='李强' and 故障描述='" + sText + "'") != null, 200));
	}

	@Test
	public void d1RegisterFault() throws Exception {
		report((C001_ReportActivity) start(LI_QIANG, "w006200", 22.5500, 114.1000), "信号灯全灭");
		assertEquals("派单", db("select 下一处理环节 from 安全设施故障 where 报障人='李强'"));
		// the photo is stored under the name the app gave it
		assertTrue(db("select a.存放位置 from 事件附件台帐 a join 安全设施故障 f on f.事件id=a.事件id where f.报障人='李强'")
				.endsWith(".jpg"));
	}

	@Test
	public void d2NearbyCaseCheck() throws Exception {
		Activity a = start(LI_QIANG, "w006200", 22.5431, 114.0596);
		bpower.mobile.dialog.ActivityDialogNew d = (bpower.mobile.dialog.ActivityDialogNew) opened();
		WebViewObject w = bridge(d);
		// the open fault of the same kind within ±0.0004496° (event 301, 待接障)
		assertTrue(w.getElementList(), w.getElementList().contains("301"));
		// a row opens the case read-only (a006201)
		w.setMessage("list", "0");
		idle();
		C001_ReportActivity c = page((C001_ReportActivity) opened(), "html/fuJinAnJian.html");
		assertEquals("a006201", c.getIntent().getData().getHost());
		// cancel: the form closes too
		w.cancelClick();
		result(a, d);
		assertTrue(a.isFinishing());
	}

	/** The fault list of a step (menu item sCode of the app started as sIMSI) once it shows sFault. */
	private C001_QueryList_Dispatch list(String sIMSI, String sCode, String sFault) throws Exception {
		C001_QueryList_Dispatch l = (C001_QueryList_Dispatch) (m_cMain == null ? start(sIMSI, sCode) : StartApp.open(m_cMain, sCode));
		assertTrue(waitFor(() -> rows(l).contains(sFault), 200));
		return l;
	}

	/** Taps row nRow of a list as its page does; the form it opens, with its page sPage. */
	private static C001_ReportActivity tap(Activity l, int nRow, String sPage) throws Exception {
		((WebViewObject) bridge(l)).setMessage("list", String.valueOf(nRow));
		idle();
		return page((C001_ReportActivity) opened(), sPage);
	}

	@Test
	public void d3StepFormSubmitMovesTheFault() throws Exception {
		C001_QueryList_Dispatch l = list(LI_QIANG, "w006202", "GZ0302");
		C001_ReportActivity a = tap(l, 0, "html/jieZhangChuLi.html");
		WebViewObject w = bridge(a);
		assertTrue(w.setDetailData(), w.setDetailData().contains("标志牌倾斜"));
		w.submitEventActivity("<接障处理描述>已接障</接障处理描述>");
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("响应", db("select 下一处理环节 from 安全设施故障 where 故障流水号=2"));
		assertEquals("已接障", db("select 当前处理意见 from 安全设施故障 where 故障流水号=2"));
		assertTrue(a.isFinishing());
		// the list reloads without it
		result(l, a);
		assertTrue(waitFor(() -> !rows(l).contains("GZ0302"), 200));
		// 响应 with a fix at GZ0303 and two rows: the nearest fault is shown above the list
		move(22.5492, 114.0441);
		C001_QueryList_Dispatch r = list(LI_QIANG, "w006203", "GZ0302");
		assertTrue(rows(r).contains("GZ0303"));
		assertTrue(waitFor(() -> ((WebViewObject) bridge(r)).getElementSingle().contains("GZ0303"), 200));
		assertFalse(((WebViewObject) bridge(r)).getElementSingle().contains("GZ0302"));
		// a fix on GZ0302's longitude and GZ0303's latitude is near neither of them
		move(22.5492, 114.0560);
		C001_QueryList_Dispatch f = list(LI_QIANG, "w006203", "GZ0303");
		idle();
		assertFalse(((WebViewObject) bridge(f)).getElementSingle().contains("GZ030"));
	}

	@Test
	public void d4ReturnAndClose() throws Exception {
		// 退回: reason and remark, the fault goes back to 派单
		C001_ReportActivity a = tap(list(LI_QIANG, "w006202", "GZ0302"), 0, "html/jieZhangChuLi.html");
		((WebViewObject) bridge(a)).backEventActivity();
		idle();
		View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((android.widget.EditText) v.findViewById(R.id.c001_ettuihuishuoming)).setText("不属本标段");
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("派单", db("select 下一处理环节 from 安全设施故障 where 故障流水号=2"));
		assertEquals("不属本标段", db("select 当前处理意见 from 安全设施故障 where 故障流水号=2"));
		assertEquals(21, shadowOf(a).getResultCode());
		// 办结: forced close of the fault at 响应
		C001_ReportActivity b = tap(list(LI_QIANG, "w006203", "GZ0303"), 0, "html/guZhangXiangYing.html");
		((WebViewObject) bridge(b)).completedEventActivity();
		idle();
		v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((android.widget.EditText) v.findViewById(R.id.c001_ettuihuishuoming)).setText("重复报障");
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("办结", db("select 下一处理环节 from 安全设施故障 where 故障流水号=3"));
		assertEquals("重复报障", db("select 当前处理意见 from 安全设施故障 where 故障流水号=3"));
	}

	/** A fault 李强 reported with a photo (D1); a new form at its place finds it nearby (D2), its row opens it (D5). */
	private WebViewObject ownFault() throws Exception {
		report((C001_ReportActivity) start(LI_QIANG, "w006200", 22.5500, 114.1000), "护栏松动");
		StartApp.open(m_cMain, "w006200");
		WebViewObject d = bridge(opened());
		assertTrue(waitFor(() -> d.getElementList().contains("护栏松动"), 200));
		d.setMessage("list", "0");
		idle();
		return bridge(page((C001_ReportActivity) opened(), "html/fuJinAnJian.html"));
	}

	/** The fault's own photo: its name as the detail lists it (the stored file's name). */
	private String photoName() throws Exception {
		String s = db("select a.存放位置 from 事件附件台帐 a join 安全设施故障 f on f.事件id=a.事件id where f.故障描述='护栏松动'");
		return s.substring(s.lastIndexOf('/') + 1);
	}

	@Test
	public void d5d7DetailListsItsPhotoAndTheViewerFetchesIt() throws Exception {
		WebViewObject w = ownFault();
		assertTrue(w.setDetailData().contains("\"只读\":\"是\""));
		String sName = photoName();
		assertTrue(waitFor(() -> w.setAttList().contains(sName), 200));
		w.attItemClick(sName);
		idle();
		C001_ViewImages v = (C001_ViewImages) next();
		// the file is fetched (移动业务管理器.取附件) into dir_img/<event>/ and shown
		File f = new File(PublicTools.PATH_BPOWER + "dir_img/" + db("select 事件id from 安全设施故障 where 故障描述='护栏松动'") + "/" + sName);
		assertTrue(waitFor(() -> f.length() > 0 && ((android.widget.ImageView) v.findViewById(R.id.c001_viewimg)).getDrawable() != null, 200));
		assertEquals(db("select length(内容) from 移动设备文件 where 路径 like '%" + sName + "'"), String.valueOf(f.length()));
	}

	@Test
	public void d8QueryListStep() throws Exception {
		WebViewObject w = bridge(page(start(ZHANG_MING, "w006220"), "html/guzhangchaxun.html"));
		assertTrue(w.setData(), w.setData().contains("东区"));
		w.onButtonClick("[{\"name\":\"开始日期\",\"value\":\"2024-05-01\"},{\"name\":\"结束日期\",\"value\":\"2024-05-31\"},"
				+ "{\"name\":\"道路名称\",\"value\":\"\"},{\"name\":\"本人报障信息\",\"value\":\"false\"},"
				+ "{\"name\":\"本人辖区故障\",\"value\":\"true\"},{\"name\":\"类别\",\"value\":\"待派单故障\"}]");
		idle();
		C001_QueryList_Dispatch l = (C001_QueryList_Dispatch) next();
		assertTrue(waitFor(() -> rows(l).contains("GZ0301"), 200));
		assertFalse(rows(l).contains("GZ0302"));
	}

	@Test
	public void d8QueryFormWithoutFaultParameters() throws Exception {
		start(ZHANG_MING, null);
		assertTrue(new File(PublicTools.PATH_BPOWER + "BPFaultParam.ini").delete());
		// the form opens all the same, and back goes to its page
		C001_QueryMain q = page((C001_QueryMain) StartApp.open(m_cMain, "w006220"), "html/guzhangchaxun.html");
		q.onBackPressed();
		assertTrue(calls(q).contains("javascript:backBtnEvent()"));
	}

	@Test
	public void d9WorkListsByStepAndArea() throws Exception {
		// 派单: the faults at 派单 inside the user's 抢修区域 (东区)
		C001_QueryList_Dispatch l = list(ZHANG_MING, "w006201", "GZ0301");
		assertFalse(rows(l).contains("GZ0302"));
		// a row opens the dispatch form; the chosen section's company takes it
		WebViewObject f = bridge(tap(l, 0, "html/guZhangPaiDan.html"));
		assertTrue(f.setDetailData(), f.setDetailData().contains("\"指定标段\":[\"\",\"一标段\",\"二标段\"]"));
		f.submitEventActivity("二标段");
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		done("成功");
		assertEquals("接障", db("select 下一处理环节 from 安全设施故障 where 故障流水号=1"));
		assertEquals("路桥养护工程公司", db("select 接障企业 from 安全设施故障 where 故障流水号=1"));
		// 反馈处理: the faults at 辖区处理 of the user's 辖区 without a repair photo
		assertFalse(rows(list(ZHANG_MING, "w006207", "GZ0306")).contains("GZ0301"));
	}

	@Test
	public void d6AttachmentsScreenReturnsItsList() throws Exception {
		C001_ReportActivity a = page((C001_ReportActivity) start(LI_QIANG, "w006200", 22.5500, 114.1000), "html/guzhangbaoxiu.html");
		((C001_ReportActivity.ReportObject) bridge(a)).picClick();
		idle();
		C001_ReportAttachActivity t = page((C001_ReportAttachActivity) next(), "html/attach.html");
		C001_ReportAttachActivity.AttachObject p = bridge(t, "attachObject");
		p.picClick();
		idle();
		StartApp.camera(m_cServer, t);
		p.picClick();
		idle();
		StartApp.camera(m_cServer, t);
		p.delClick("0");
		idle();
		p.backPress();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		result(a, t);
		assertEquals(1, a.attaList.size());
		assertTrue(new File(a.attaList.get(0).sFilePath).exists());
		// the second photo lies in the form's folder too, not in a folder nested inside it
		assertEquals(new File(PublicTools.PATH_BPOWER, "dir_img/w006200_故障报修"), new File(a.attaList.get(0).sFilePath).getParentFile());
		assertTrue(calls(a).contains("setPicList("));
	}

	@Test
	public void d10PickersReturnTheRow() throws Exception {
		C001_ReportActivity a = page((C001_ReportActivity) start(LI_QIANG, "w006200", 22.5500, 114.1000), "html/guzhangbaoxiu.html");
		// 选择道路: search by name, pick the row, the form gets the road
		((C001_ReportActivity.ReportObject) bridge(a)).onShenBaoClick();
		idle();
		C001_QueryMain q = page((C001_QueryMain) next(), "html/daolumingcheng.html");
		((WebViewObject) bridge(q)).onButtonClick("福华");
		idle();
		C001_QueryList_Dispatch l = (C001_QueryList_Dispatch) next();
		assertTrue(waitFor(() -> rows(l).contains("福华三路"), 200));
		assertFalse(rows(l).contains("深南大道"));
		((WebViewObject) bridge(l)).setMessage("list", "0");
		idle();
		assertEquals("福华三路", shadowOf(l).getResultIntent().getStringExtra("biaozhundaolu"));
		result(q, l);
		result(a, q);
		assertTrue(calls(a).contains("setRoad(\"福华三路\")"));
		// 选择泊位 on the parking form: the berth and its road come back
		C001_ReportActivity b = page((C001_ReportActivity) StartApp.open(m_cMain, "w009141"), "html/LuNeiTingCheGuanYang.html");
		((C001_ReportActivity.ReportObject) bridge(b)).onStopClick();
		idle();
		C001_QueryMain s = page((C001_QueryMain) next(), "html/tingcheweixinxi.html");
		((WebViewObject) bridge(s)).onButtonClick("BW01");
		idle();
		C001_QueryList_Dispatch k = (C001_QueryList_Dispatch) next();
		assertTrue(waitFor(() -> rows(k).contains("BW0102"), 200));
		((WebViewObject) bridge(k)).setMessage("list", "1");
		idle();
		assertEquals("BW0102", shadowOf(k).getResultIntent().getStringExtra("code"));
		assertEquals("福华三路", shadowOf(k).getResultIntent().getStringExtra("road"));
	}

	@Test
	public void d11FacilityPickerReturnsItsTicks() throws Exception {
		C001_ReportActivity a = page((C001_ReportActivity) start(LI_QIANG, "w006229", 22.5500, 114.1000), "html/gongjiaobaoxiu.html");
		((C001_ReportActivity.ReportObject) bridge(a)).popupMenu("", "");
		idle();
		((bpower.mobile.lib.DialogPopupMenu) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.onItemClick(null, null, 0, 0);
		idle();
		bpower.mobile.lib.MultiListViewNew m = page((bpower.mobile.lib.MultiListViewNew) next(), "html/gongJiaoList.html");
		WebViewObject w = bridge(m);
		assertTrue(w.setData(), w.setData().contains("{\"name\":\"站牌\",\"value\":[\"倾斜\",\"破损\"]}"));
		w.multiClickOk("站牌;候车亭", "破损;缺失");
		assertEquals(20, shadowOf(m).getResultCode());
		result(a, m);
		assertTrue(calls(a), calls(a).contains("setGongJiao(\"站牌;候车亭\",\"破损;缺失\",\"站牌破损;候车亭缺失;\")"));
	}

	@Test
	public void d12DraftsSaveDeleteAndRefill() throws Exception {
		start(LI_QIANG, null, 22.5500, 114.1000);
		for (File f : new File(PublicTools.PATH_BPOWER + "reference/w006200/").listFiles() == null ? new File[0]
				: new File(PublicTools.PATH_BPOWER + "reference/w006200/").listFiles())
			f.delete();
		C001_ReportActivity a = null;
		for (String sText : new String[] { "草稿一", "草稿二", "草稿三" }) {
			Thread.sleep(1000); // a draft's file is named by the second its form opened
			a = page((C001_ReportActivity) StartApp.open(m_cMain, "w006200"), "html/guzhangbaoxiu.html");
			((C001_ReportActivity.ReportObject) bridge(a)).saveData("设施类别%%%交通管理设施&&&一级区域%%%东区&&&选择标准道路%%%深南大道&&&故障发生地点%%%彩田路口&&&故障描述%%%" + sText + "&&&");
			idle();
		}
		((C001_ReportActivity.ReportObject) bridge(a)).tempList();
		idle();
		bpower.mobile.dialog.SaveListDialog d = (bpower.mobile.dialog.SaveListDialog) next();
		WebViewObject w = bridge(d);
		JSONArray yRows = new JSONObject(w.setData()).getJSONArray("data");
		assertEquals(3, yRows.length());
		// delete the first row, then 编辑 the last of the two left: the form gets the first list's third draft
		w.delFile("id:0");
		idle();
		w.editFile("id:1");
		assertEquals(100, shadowOf(d).getResultCode());
		result(a, d);
		assertTrue(calls(a), calls(a).contains("SetValueToUi(") && calls(a).contains(yRows.getJSONObject(2).getString("描述")));
		assertFalse(calls(a).contains(yRows.getJSONObject(1).getString("描述")));
		assertTrue(calls(a).contains("setRoad(\"深南大道\")"));
	}

	@Test
	public void d13SafetyAndInspectionRecords() throws Exception {
		// 检查规范计划 of the user's organisation (menu w009110)
		C001_QueryList_Dispatch l = list(WANG_FANG, "w009110", "2024年第二季度安全检查");
		assertFalse(rows(l).contains("汛期场站专项检查"));
		// 双考核 records of the user's 基层交管部门 (menu w009112): the only one opens its score sheet
		oldQueryInMay(StartApp.open(m_cMain, "w009112"), 0);
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200));
		Intent s = StartApp.startedActivity();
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
			View r = v.getAdapter().getView(i, null, v);
			android.widget.TextView t = r.findViewById(R.id.c001_txtdata);
			if (t != null)
				s.append(t.getText()).append('\n');
		}
		return s.toString();
	}

	/** Runs an old query screen over 2024-05-01..31 (with query type n, if given) and returns the list it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T oldQueryInMay(Activity q, int... n) throws Exception {
		if (n.length > 0)
			((android.widget.Spinner) q.findViewById(R.id.c001_querytype)).setSelection(n[0]);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		int nYear = 2024 - java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 10;
		int[][] yWheels = { { R.id.c001_year_from, nYear }, { R.id.c001_month_from, 4 }, { R.id.c001_day_from, 0 },
				{ R.id.c001_year_end, nYear }, { R.id.c001_month_end, 4 }, { R.id.c001_day_end, 30 } };
		for (int[] w : yWheels)
			((bpower.wheel.widget.WheelView) q.findViewById(w[0])).setCurrentItem(w[1]);
		q.findViewById(R.id.c001_bchaxun).performClick();
		return (T) next();
	}

	/** The button of a screen whose text is sText. */
	private static Button button(View v, String sText) {
		if (v instanceof Button && sText.equals(((Button) v).getText().toString()))
			return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (button(((ViewGroup) v).getChildAt(i), sText) != null)
				return button(((ViewGroup) v).getChildAt(i), sText);
		return null;
	}

	@Test
	public void d14OldNativeChainLists() throws Exception {
		// the safety menu (F7) 安全检查日志查询: wheel dates 2024-05-01..31, the old list; its only row opens the log
		Activity f = start(WANG_FANG, "w009103");
		assertTrue(waitFor(() -> button(f.getWindow().getDecorView(), "安全检查日志查询") != null, 200));
		button(f.getWindow().getDecorView(), "安全检查日志查询").performClick();
		C001_QueryList_DispatchOld l = oldQueryInMay(next(), 0);
		assertTrue(waitFor(() -> rows(l).contains("客运车辆沿途停靠情况"), 200));
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200));
		Intent i = StartApp.startedActivity();
		assertEquals("bpower.mobile.w009103_security", i.getAction());
		assertTrue(java.util.Arrays.toString(i.getStringArrayExtra("QueryData")).contains("YTJC"));
		// the old fault query (menu w006220o), all steps, lists in D9: a row opens the form of the fault's next step
		C001_QueryList_Dispatch j = oldQueryInMay(StartApp.open(m_cMain, "w006220o"), 0);
		assertTrue(waitFor(() -> rows(j).contains("GZ0302") && rows(j).contains("GZ0306"), 200));
		assertEquals("w006202", tap(j, 4, "html/jieZhangChuLi.html").getIntent().getData().getHost());
	}

	@Test
	public void d15OldNativeForm() throws Exception {
		start(LI_QIANG, null, 22.5500, 114.1000);
		// the settings' 地址获取方式 "from the server" (bpower.xml getaddresstype 0): the form's place is filled in
		File x = new File(PublicTools.PATH_BPOWER, "bpower.xml");
		Files.write(x.toPath(), new String(Files.readAllBytes(x.toPath()), "UTF-8")
				.replace("</bpower>", "<getaddresstype>0</getaddresstype></bpower>").getBytes("UTF-8"));
		C001_ReportActivityOld a = (C001_ReportActivityOld) StartApp.open(m_cMain, "w006200o");
		assertTrue(waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.c001_etguzhangfashengdi)).length() > 0, 200));
		// the lists of the fault parameters; the fields filled in, a photo taken, submitted
		assertEquals("东区", ((android.widget.Spinner) a.findViewById(R.id.c001_spyijiquyu)).getItemAtPosition(0));
		((android.widget.TextView) a.findViewById(R.id.c001_etguzhangmiaoshu)).setText("护栏倒伏");
		((android.widget.TextView) a.findViewById(R.id.c001_etguzhangfashengdi)).setText("红荔路");
		((android.widget.TextView) a.findViewById(R.id.c001_etguzhangluming)).setText("红荔路");
		a.findViewById(R.id.c001_bphoto).performClick();
		idle();
		StartApp.camera(m_cServer, a);
		a.findViewById(R.id.c001_bsubmit).performClick();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> db("select 故障流水号 from 安全设施故障 where 故障描述='护栏倒伏' and 故障地点='红荔路'") != null, 200));
	}

	/** The photo and position rules of a submit: nothing reaches the server without them. */
	@Test
	public void submitsNeedPhotosAndPosition() throws Exception {
		// 修复 needs a photo
		C001_ReportActivity a = tap(list(LI_QIANG, "w006204", "GZ0304"), 0, "html/guZhangXiuFu.html");
		((WebViewObject) bridge(a)).submitEventActivity("已修复");
		idle();
		assertEquals("故障修复环节必须有照片！", ShadowToast.getTextOfLatestToast());
		// a report needs a photo, then a position (the phone has no fix)
		C001_ReportActivity r = page((C001_ReportActivity) StartApp.open(m_cMain, "w006200"), "html/guzhangbaoxiu.html");
		C001_ReportActivity.ReportObject p = bridge(r);
		p.onReportClick("<设施类别>交通管理设施</设施类别><报障时间></报障时间>");
		idle();
		assertEquals("故障报修环节必须有照片！", ShadowToast.getTextOfLatestToast());
		p.takePhoto();
		idle();
		StartApp.camera(m_cServer, r);
		p.onReportClick("<设施类别>交通管理设施</设施类别><报障时间></报障时间>");
		idle();
		assertEquals("无法获得经纬度，请标注案件经纬度", ShadowToast.getTextOfLatestToast());
		assertEquals("修复", db("select 下一处理环节 from 安全设施故障 where 故障流水号=4"));
		assertEquals("6", db("select count(*) from 安全设施故障"));
	}

	/** A dispatcher without an area setting gets no list but the message saying so. */
	@Test
	public void dispatchListNeedsTheArea() throws Exception {
		Activity l = start(WANG_FANG, "w006201");
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("区域没有配置"), 200));
		assertEquals("", rows(l));
	}

	/** The road form lists the sections of 道路标段. */
	@Test
	public void roadFormListsItsSections() throws Exception {
		C001_ReportActivity a = page((C001_ReportActivity) start(LI_QIANG, "w006219", 22.5500, 114.1000), "html/daolubaoxiu.html");
		// the form is built on the query's progress note (no sections yet), and again on its answer
		assertTrue(waitFor(() -> web(a).m_nPages == 2, 200));
		String sForm = ((C001_ReportActivity.ReportObject) bridge(a)).setDetailData();
		assertTrue(sForm, sForm.contains("\"标段\":[\"一标段.福田片区\",\"二标段.南山片区\"]"));
	}
}
