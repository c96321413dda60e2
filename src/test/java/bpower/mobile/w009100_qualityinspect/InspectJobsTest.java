package bpower.mobile.w009100_qualityinspect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006140_objreg.ObjectAttach;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs F1-F6 (quality inspection) through the app's classes as the menu and the screens start
 * them, the app's kernel logged in to the stand-in server (plans, objects and scores of server.sql's
 * inspection block).
 */
@RunWith(RobolectricTestRunner.class)
public class InspectJobsTest {

	static final String WANG_FANG = "460001234567892";

	private StubServer m_cServer;

	private void login() throws Exception {
		m_cServer = StartApp.loginKernel(WANG_FANG);
	}

	@After
	public void tearDown() throws Exception {
		StartApp.reset();
		if (m_cServer != null)
			m_cServer.stop();
		C030_QualityInspectUiActivity.m_cAttaAdapter = null;
	}

	/** Runs the main looper until cDone holds (10 s at most). */
	public static void waitFor(Callable<Boolean> cDone) throws Exception {
		assertTrue(StartApp.waitFor(cDone, 200));
	}

	/** The plan and its sheet as the stand-in serves them; the plan is the one the app holds. */
	private InspectNode plan(String sPlan) throws Exception {
		try (Connection c = m_cServer.getDatabase().connect()) {
			ResultSet rs = c.createStatement().executeQuery("select 计划定义,评分表定义 from 检测计划 where 计划名称='" + sPlan + "'");
			rs.next();
			PublicTools.setPlan(Constant.getXmlToPlan(rs.getString(1)));
			return Constant.getXmlToInspctItem(rs.getString(2));
		}
	}

	private static InspectElement score(InspectNode n, int nItem) {
		return n.tables.get(0).grops.get(0).items.get(nItem).inspectelements.get(2);
	}

	private static Button button(ViewGroup lyt, String sText) {
		for (int i = 0; i < lyt.getChildCount(); i++)
			if (lyt.getChildAt(i) instanceof Button && sText.equals(((Button) lyt.getChildAt(i)).getText().toString()))
				return (Button) lyt.getChildAt(i);
		return null;
	}

	/** The EditText of each input row of a detail screen, in order. */
	private static ArrayList<EditText> inputs(LinearLayout lyt) {
		ArrayList<EditText> y = new ArrayList<EditText>();
		for (int i = 0; i < lyt.getChildCount(); i++)
			if (lyt.getChildAt(i) instanceof LinearLayout && ((LinearLayout) lyt.getChildAt(i)).getChildAt(1) instanceof EditText)
				y.add((EditText) ((LinearLayout) lyt.getChildAt(i)).getChildAt(1));
		return y;
	}

	@Test
	public void f1PickPlan() throws Exception {
		login();
		Intent cMenu = new Intent("bpower.mobile.w009100_qualityinspect.C030_QualityInspectActivity")
				.putExtra("WorkParam", "维修").putExtra("WorkName", "质量检测");
		assertEquals(C030_QualityInspectActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(cMenu, 0).activityInfo.name);
		C030_QualityInspectActivity a = Robolectric.buildActivity(C030_QualityInspectActivity.class, cMenu).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.c030_qint_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("维修企业年度复核", lv.getAdapter().getItem(1));
		lv.performItemClick(null, 0, 0);
		Intent cNext = shadowOf(a).getNextStartedActivity();
		assertEquals(C030_QualityInspectPlanActivity.class.getName(), cNext.getComponent().getClassName());
		assertEquals("维修企业质量信誉考核", cNext.getStringExtra(Constant.BUNDLE_PLAN_NAME));
		assertEquals("1", cNext.getStringExtra(Constant.BUNDLE_PLAN_VERSION));
	}

	@Test
	public void f2ObjectSearchAndInspector() throws Exception {
		login();
		Intent cIntent = new Intent().putExtra(Constant.BUNDLE_PLAN_NAME, "驾培机构考核")
				.putExtra(Constant.BUNDLE_PLAN_VERSION, "1").putExtra(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, "驾培");
		C030_QualityInspectPlanActivity p = Robolectric.buildActivity(C030_QualityInspectPlanActivity.class, cIntent).setup().get();
		EditText et = (EditText) p.findViewById(R.id.c030_qint_plan_et);
		waitFor(() -> "输入驾培机构名称".equals(String.valueOf(et.getHint())));
		assertTrue(new File(PublicTools.PATH_BPOWER + "驾培机构考核评分表").exists());
		et.setText("鹏程");
		p.findViewById(R.id.c030_qint_plan_btn_query).performClick();
		Intent cList = shadowOf(p).getNextStartedActivity();

		QueryListActivity q = Robolectric.buildActivity(QueryListActivity.class, cList).setup().get();
		ListView lv = (ListView) q.findViewById(R.id.querylv_listview);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		// the plan asks for the inspector (是否签名), then the object's earlier scores (取检测评分)
		DialogInput d = (DialogInput) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dlg_input_et)).setText("张三,440300198601011234");
		d.findViewById(R.id.dlg_input_btn_ok).performClick();
		waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
		Intent cSheet = shadowOf(q).getNextStartedActivity();
		assertEquals(C030_QualityInspectUiActivity.class.getName(), cSheet.getComponent().getClassName());
		assertEquals("JP001", cSheet.getStringExtra(Constant.BUNDLE_INUI_ID));
		assertEquals("张三,440300198601011234", cSheet.getStringExtra(Constant.BUNDLE_INUI_INPUT_NAME));
		ArrayList<ScoreInfo> y = cSheet.getExtras().getParcelableArrayList(Constant.BUNDLE_SCORER_INFO);
		assertEquals("301", y.get(0).itemid);
		assertEquals("8", y.get(0).score);
	}

	@Test
	public void f3ScoreSheetComputesAndSubmits() throws Exception {
		login();
		InspectNode n = plan("维修企业质量信誉考核");
		score(n, 0).value = "9";
		score(n, 1).value = "8.0";
		Intent cIntent = new Intent().putExtra(Constant.BUNDLE_INUI_ID, "WX001").putExtra(Constant.BUNDLE_INUI_NAME, "华通汽车维修厂")
				.putExtra(Constant.BUNDLE_INUI_INSPECTNODE, n).putExtra(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, "维修")
				.putExtra(Constant.BUNDLE_PLAN_NAME, "维修企业质量信誉考核").putExtra("score", "得分").putExtra("关键值", "")
				.putExtra(Constant.BUNDLE_SCORER_INFO, new ArrayList<ScoreInfo>()).putExtra("bPShow", true);
		C030_QualityInspectUiActivity a = Robolectric.buildActivity(C030_QualityInspectUiActivity.class, cIntent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.querylv_listview);
		// group sum 17 of 20 and the total by its formula {总分}*0.5+50
		assertEquals("分组计算:经营管理小计(20分)\n 得分:17.0 比值 85.0%", lv.getAdapter().getItem(3));
		assertEquals("总分计算:总分\n 得分:58.50", lv.getAdapter().getItem(5));

		a.findViewById(R.id.querylv_btn_submit).performClick();
		StartApp.answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> a.isFinishing());
		assertEquals("17", StartApp.db(m_cServer, "select 考核总分 from 考核记录 where 对象编号='WX001'"));
		assertEquals("9", StartApp.db(m_cServer, "select 分值 from 考核评分明细 where 项目编号='101'"));
		assertEquals("8.0", StartApp.db(m_cServer, "select 分值 from 考核评分明细 where 项目编号='102'"));
	}

	@Test
	public void f4ItemEntryPriorNext() throws Exception {
		login();
		InspectNode n = plan("维修企业质量信誉考核");
		Intent cIntent = new Intent().putExtra(Constant.BUNDLE_INUI_INSPECTNODE, n).putExtra(Constant.BUNDLE_INUI_POSITION, 0)
				.putExtra(Constant.BUNDLE_INUI_ID, "WX001").putExtra(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, "维修")
				.putExtra(Constant.BUNDLE_PLAN_NAME, "维修企业质量信誉考核");
		C030_QualityInspectDetailUiActivity a = Robolectric.buildActivity(C030_QualityInspectDetailUiActivity.class, cIntent)
				.setup().get();
		LinearLayout lyt = (LinearLayout) a.findViewById(R.id.c030_qintdui_content_lyt);
		LinearLayout btns = (LinearLayout) a.findViewById(R.id.c030_qintdui_btn_lyt);
		inputs(lyt).get(0).setText("9");
		button(btns, "下一项").performClick();
		assertEquals(1, a.index);
		// item 2 takes its score from two counts by its formula obj.round(p1*10/p2)
		ArrayList<EditText> y = inputs(lyt);
		assertEquals(2, y.size());
		y.get(0).setText("7");
		y.get(1).setText("10");
		button(btns, "上一项").performClick();
		assertEquals(0, a.index);
		assertEquals("9", score(a.inspectnode, 0).value);
		assertEquals("7.0", score(a.inspectnode, 1).value);

		button(btns, "返回").performClick();
		Intent cBack = shadowOf(a).getNextStartedActivity();
		InspectNode back = cBack.getExtras().getParcelable(Constant.BUNDLE_INUI_INSPECTNODE);
		assertEquals("7.0", score(back, 1).value);
	}

	@Test
	public void f5ItemEntryWithTabsAndReport() throws Exception {
		login();
		InspectNode n = plan("道路企业双考核");
		C030_QualityInspectUiActivity.m_cAttaAdapter = new ObjectAttach[4][5];
		Intent cIntent = new Intent().putExtra(Constant.BUNDLE_INUI_INSPECTNODE, n).putExtra(Constant.BUNDLE_INUI_POSITION, 0)
				.putExtra(Constant.BUNDLE_INUI_ID, "SK001").putExtra(Constant.BUNDLE_INUI_NAME, "深运物流有限公司")
				.putExtra(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, "双考核").putExtra("score", "得分")
				.putExtra(Constant.BUNDLE_PLAN_NAME, "道路企业双考核");
		C030_QualityInspectTabDetailUiActivity a = Robolectric.buildActivity(C030_QualityInspectTabDetailUiActivity.class, cIntent)
				.setup().get();
		LinearLayout lyt = (LinearLayout) a.findViewById(R.id.c030_qintdui_content_tablyt);
		LinearLayout btns = (LinearLayout) a.findViewById(R.id.c030_qintdui_btn_lyt);
		inputs(lyt).get(0).setText("3");
		button(btns, "计分").performClick();
		assertEquals("6.00", score(n, 0).value);
		inputs(lyt).get(0).setText("8");
		button(btns, "计分").performClick();
		assertEquals("10", score(n, 0).value); // bounded by 分值

		button(btns, "隐患").performClick();
		Intent cReport = shadowOf(a).getNextStartedActivity();
		assertEquals("bpower.mobile.w006120_eventreg.C005_EventRegActivity", cReport.getAction());
		assertEquals("calltype://w009113", cReport.getDataString());
		assertEquals("201", cReport.getStringExtra("itemid"));
	}

	@Test
	public void f6TableInspectionSubmits() throws Exception {
		login();
		InspectNode n = plan("公交安全检查表");
		Intent cIntent = new Intent("bpower.mobile.w009100_qualityinspect.C030_QualityInspectTable", Uri.parse("calltype://w009114"))
				.putExtra(Constant.BUNDLE_INUI_ID, "GJ001").putExtra(Constant.BUNDLE_INUI_NAME, "福田公交一公司")
				.putExtra(Constant.BUNDLE_INUI_INSPECTNODE, n).putExtra(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, "公交").putExtra("关键值", "");
		assertEquals(C030_QualityInspectTable.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(cIntent, 0).activityInfo.name);
		C030_QualityInspectTable a = Robolectric.buildActivity(C030_QualityInspectTable.class, cIntent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.C030_QualityInspectTableLv);
		View row = lv.getAdapter().getView(0, null, lv);
		((EditText) row.findViewById(R.id.textView1)).setText("灭火器");
		((EditText) row.findViewById(R.id.textView2)).setText("合格");
		a.loadMoreView.findViewById(R.id.loadMoreButton).performClick();
		assertEquals(20, a.adapter.getCount());

		a.findViewById(R.id.querytbllv_btn_submit).performClick();
		StartApp.answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> a.isFinishing());
		assertEquals("100", StartApp.db(m_cServer, "select 考核总分 from 考核记录 where 对象编号='GJ001'"));
		assertEquals("-灭火器;合格", StartApp.db(m_cServer, "select 分值 from 考核评分明细 where 项目编号='0'"));
	}
}
