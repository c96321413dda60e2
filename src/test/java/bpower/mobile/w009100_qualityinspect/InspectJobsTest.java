package bpower.mobile.w009100_qualityinspect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006120_eventreg.C005_EventRegActivity;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs F1-F6 (quality inspection) from the app's start as 王芳: the menu item's plan list, the
 * plan screen's object search, the score sheet, its item screens and the table inspection, on the
 * plans, objects and scores of server.sql's inspection block.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectJobsTest {

	private StubServer m_cServer;

	@After
	public void tearDown() throws Exception {
		StartApp.stop(m_cServer);
		C030_QualityInspectUiActivity.m_cAttaAdapter = null;
	}

	/** The next screen the app starts, once it has started one. */
	private static Activity started() throws Exception {
		assertTrue(StartApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200));
		return StartApp.next();
	}

	/** From the start as 王芳: the screen of menu item sCode. */
	private Activity open(String sCode) throws Exception {
		if (m_cServer == null)
			m_cServer = StubServer.start(0);
		return StartApp.open(StartApp.start(m_cServer, StartApp.WANG_FANG), sCode);
	}

	/** On the plan list a: plan nPlan picked, or the only plan (nPlan -1) opened; its plan screen, the plan loaded. */
	private static Activity plan(Activity a, int nPlan) throws Exception {
		if (nPlan >= 0) {
			ListView lv = (ListView) a.findViewById(R.id.c030_qint_listview);
			assertTrue(StartApp.waitFor(() -> lv.getAdapter() != null, 200));
			lv.performItemClick(null, nPlan, 0);
		}
		Activity p = started();
		EditText et = (EditText) p.findViewById(R.id.c030_qint_plan_et);
		assertTrue(StartApp.waitFor(() -> et.getHint() != null && et.getHint().length() > 0, 200));
		return p;
	}

	/** On the plan screen, the objects named like sName: the list screen, its rows loaded. */
	private static ListView objects(Activity p, String sName) throws Exception {
		((EditText) p.findViewById(R.id.c030_qint_plan_et)).setText(sName);
		p.findViewById(R.id.c030_qint_plan_btn_query).performClick();
		ListView lv = (ListView) StartApp.next().findViewById(R.id.querylv_listview);
		assertTrue(StartApp.waitFor(() -> lv.getAdapter() != null, 200));
		return lv;
	}

	/** From the start to the sheet (or table) of menu item sCode's plan nPlan for the first object named like sName. */
	private Activity sheet(String sCode, int nPlan, String sName) throws Exception {
		objects(plan(open(sCode), nPlan), sName).performItemClick(null, 0, 0);
		return started();
	}

	/** Sheet row nRow clicked: the item screen it opens. */
	private static Activity item(Activity s, int nRow) throws Exception {
		((ListView) s.findViewById(R.id.querylv_listview)).performItemClick(null, nRow, 0);
		return StartApp.next();
	}

	private static InspectElement score(InspectNode n, int nItem) {
		return n.tables.get(0).grops.get(0).items.get(nItem).inspectelements.get(2);
	}

	private static void press(Activity a, String sText) {
		ViewGroup lyt = (ViewGroup) a.findViewById(R.id.c030_qintdui_btn_lyt);
		for (int i = 0; i < lyt.getChildCount(); i++)
			if (sText.equals(((Button) lyt.getChildAt(i)).getText().toString()))
				lyt.getChildAt(i).performClick();
		StartApp.idle();
	}

	/** The EditText of each input row of an item screen's content, in order. */
	private static ArrayList<EditText> inputs(Activity a, int nContent) {
		LinearLayout lyt = (LinearLayout) a.findViewById(nContent);
		ArrayList<EditText> y = new ArrayList<EditText>();
		for (int i = 0; i < lyt.getChildCount(); i++)
			if (lyt.getChildAt(i) instanceof LinearLayout && ((LinearLayout) lyt.getChildAt(i)).getChildAt(1) instanceof EditText)
				y.add((EditText) ((LinearLayout) lyt.getChildAt(i)).getChildAt(1));
		return y;
	}

	private static String row(Activity s, int nRow) {
		return String.valueOf(((ListView) s.findViewById(R.id.querylv_listview)).getAdapter().getItem(nRow));
	}

	@Test
	public void f1PickPlan() throws Exception {
		m_cServer = StubServer.start(0);
		// each plan is cached by its own version
		StartApp.db(m_cServer, "update 检测计划 set 版本='2' where 计划名称='维修企业年度复核'");
		Activity a = StartApp.open(StartApp.start(m_cServer, StartApp.WANG_FANG), "w009100");
		plan(a, 1);
		// another plan than the one cached last is fetched, not read from the cache
		Activity p = plan(a, 0);
		assertTrue(p instanceof C030_QualityInspectPlanActivity);
		assertEquals("维修企业质量信誉考核", p.getIntent().getStringExtra(Constant.BUNDLE_PLAN_NAME));
		assertEquals("维修企业质量信誉考核=1", new String(Files.readAllBytes(new File(PublicTools.PATH_BPOWER, "version.xml").toPath()),
				StandardCharsets.UTF_8).trim());
	}

	@Test
	public void f2ObjectSearchAndInspector() throws Exception {
		ListView lv = objects(plan(open("w009115"), -1), "鹏程");
		assertTrue(new File(PublicTools.PATH_BPOWER + "驾培机构考核评分表").exists());
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		// the plan asks for the inspector (是否签名), then the object's earlier scores (取检测评分)
		DialogInput d = (DialogInput) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dlg_input_et)).setText("张三,440300198601011234");
		d.findViewById(R.id.dlg_input_btn_ok).performClick();
		Activity s = started();
		assertTrue(s instanceof C030_QualityInspectUiActivity);
		assertEquals("JP001", s.getIntent().getStringExtra(Constant.BUNDLE_INUI_ID));
		assertEquals("张三,440300198601011234", s.getIntent().getStringExtra(Constant.BUNDLE_INUI_INPUT_NAME));
		ArrayList<ScoreInfo> y = s.getIntent().getExtras().getParcelableArrayList(Constant.BUNDLE_SCORER_INFO);
		assertEquals("301", y.get(0).itemid);
		assertEquals("8", y.get(0).score);
	}

	@Test
	public void f3ScoreSheetSubmits() throws Exception {
		Activity d = item(sheet("w009100", 0, "华通"), 1);
		inputs(d, R.id.c030_qintdui_content_lyt).get(0).setText("9");
		press(d, "下一项");
		// every item is scored: none of 10 devices intact gives 0
		inputs(d, R.id.c030_qintdui_content_lyt).get(0).setText("0");
		inputs(d, R.id.c030_qintdui_content_lyt).get(1).setText("10");
		press(d, "返回");
		Activity s = StartApp.next();
		// group sum 9 of 20 and the total by its formula {总分}*0.5+50
		assertEquals("分组计算:经营管理小计(20分)\n 得分:9.0 比值 45.0%", row(s, 3));
		assertEquals("总分计算:总分\n 得分:54.50", row(s, 5));
		// a tap on the group's sum row opens nothing and leaves the total as it is
		((ListView) s.findViewById(R.id.querylv_listview)).performItemClick(null, 3, 0);

		s.findViewById(R.id.querylv_btn_submit).performClick();
		StartApp.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(StartApp.waitFor(() -> s.isFinishing(), 200));
		assertEquals("9", StartApp.db(m_cServer, "select 考核总分 from 考核记录 where 对象编号='WX001'"));
		assertEquals("9", StartApp.db(m_cServer, "select 分值 from 考核评分明细 where 项目编号='101'"));
	}

	@Test
	public void f3UnscoredSheetIsNotSubmittedWhateverTheScoreLabel() throws Exception {
		m_cServer = StubServer.start(0);
		StartApp.db(m_cServer, "update 检测计划 set 版本='2', 计划定义=replace(计划定义, '<得分>得分</得分>', '<得分>扣分</得分>') where 序号=1");
		Activity s = sheet("w009100", 0, "华通");
		s.findViewById(R.id.querylv_btn_submit).performClick();
		assertEquals("没有评完分，不能提交！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void f4ItemEntryPriorNext() throws Exception {
		Activity d = item(sheet("w009100", 0, "华通"), 1);
		// a number too long for a score is cleared, as one out of range
		EditText et = inputs(d, R.id.c030_qintdui_content_lyt).get(0);
		et.setText("99999999999");
		assertEquals("", et.getText().toString());
		inputs(d, R.id.c030_qintdui_content_lyt).get(0).setText("9");
		press(d, "下一项");
		// item 2 takes its score from two counts by its formula obj.round(p1*10/p2)
		ArrayList<EditText> y = inputs(d, R.id.c030_qintdui_content_lyt);
		assertEquals(2, y.size());
		y.get(0).setText("7");
		y.get(1).setText("10");
		press(d, "上一项");
		assertEquals("9", inputs(d, R.id.c030_qintdui_content_lyt).get(0).getText().toString());
		press(d, "返回");
		InspectNode n = StartApp.next().getIntent().getParcelableExtra(Constant.BUNDLE_INUI_INSPECTNODE);
		assertEquals("9", score(n, 0).value);
		assertEquals("7.0", score(n, 1).value);
	}

	@Test
	public void f4ItemOfTwoChoicesKeepsEach() throws Exception {
		m_cServer = StubServer.start(0);
		// a version of its own, so the plan is fetched and not read from another case's cache
		StartApp.db(m_cServer, "update 检测计划 set 版本='3', 评分表定义=replace(replace(评分表定义, 'id=\"101\" titlenum=\"1\"', "
				+ "'id=\"101\" titlenum=\"1\" formula=\"[选择] num=2 title1=证照 content1=齐全;缺 title2=年审 content2=已审;未审\"'), "
				+ "'扣5分</元素><元素 elementname=\"评分\" control=\"input\"', '扣5分</元素><元素 elementname=\"评分\" control=\"select\"') where 序号=1");
		Activity d = item(sheet("w009100", 0, "华通"), 1);
		spinner(d, 1).setSelection(1);
		StartApp.idle();
		press(d, "下一项");
		press(d, "上一项");
		// each choice comes back as it was left
		assertEquals(0, spinner(d, 0).getSelectedItemPosition());
		assertEquals(1, spinner(d, 1).getSelectedItemPosition());
	}

	/** The nSpinner-th choice row of an item screen. */
	private static Spinner spinner(Activity a, int nSpinner) {
		LinearLayout lyt = (LinearLayout) a.findViewById(R.id.c030_qintdui_content_lyt);
		for (int i = 0; i < lyt.getChildCount(); i++)
			if (lyt.getChildAt(i) instanceof LinearLayout && ((LinearLayout) lyt.getChildAt(i)).getChildAt(1) instanceof Spinner && nSpinner-- == 0)
				return (Spinner) ((LinearLayout) lyt.getChildAt(i)).getChildAt(1);
		throw new AssertionError("no choice " + nSpinner);
	}

	@Test
	public void f5ItemWithPhotosReportsHazard() throws Exception {
		Activity d = item(sheet("w009101", -1, "深运"), 1);
		assertTrue(d instanceof C030_QualityInspectTabDetailUiActivity);
		inputs(d, R.id.c030_qintdui_content_tablyt).get(0).setText("3");
		press(d, "计分");
		InspectNode n = ((C030_QualityInspectTabDetailUiActivity) d).inspectnode;
		assertEquals("6.00", score(n, 0).value);
		inputs(d, R.id.c030_qintdui_content_tablyt).get(0).setText("8");
		press(d, "计分");
		assertEquals("10", score(n, 0).value); // bounded by 分值

		// 隐患: the event form (G7) takes the item's standard from the trouble word (发起隐患) on
		press(d, "隐患");
		Activity e = StartApp.next();
		assertTrue(e instanceof C005_EventRegActivity);
		assertEquals("w009113", e.getIntent().getData().getHost());
		assertEquals("201", e.getIntent().getStringExtra("itemid"));
		assertEquals("不合格:未建立安全管理制度", ((TextView) e.findViewById(R.id.c005_descript)).getText().toString());
	}

	@Test
	public void f6TableInspectionSubmits() throws Exception {
		Activity a = sheet("w009102", -1, "福田公交");
		assertTrue(a instanceof C030_QualityInspectTable);
		ListView lv = (ListView) a.findViewById(R.id.C030_QualityInspectTableLv);
		View row = lv.getAdapter().getView(0, null, lv);
		((EditText) row.findViewById(R.id.textView1)).setText("灭火器");
		((EditText) row.findViewById(R.id.textView2)).setText("合格");
		((C030_QualityInspectTable) a).loadMoreView.findViewById(R.id.loadMoreButton).performClick();
		assertEquals(20, ((C030_QualityInspectTable) a).adapter.getCount());

		StartApp.move(22.548, 114.07);
		a.findViewById(R.id.querytbllv_btn_submit).performClick();
		StartApp.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(StartApp.waitFor(() -> a.isFinishing(), 200));
		assertEquals("100", StartApp.db(m_cServer, "select 考核总分 from 考核记录 where 对象编号='GJ001'"));
		assertEquals("114.07000,22.54800", StartApp.db(m_cServer, "select 经度||','||纬度 from 考核记录 where 对象编号='GJ001'"));
		assertEquals("-灭火器;合格", StartApp.db(m_cServer, "select 分值 from 考核评分明细 where 项目编号='0'"));
	}
}
