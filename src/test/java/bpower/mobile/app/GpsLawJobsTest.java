package bpower.mobile.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.app.gpsq.GpsQueryActivity;
import bpower.mobile.app.zfcx.LawDbListMain;
import bpower.mobile.app.zfcx.LawDbListMainNew;
import bpower.mobile.app.zfcx.LawEnforceLawQueryActivity;
import bpower.mobile.app.zfcx.LawEnforceLawQueryActivityOld;
import bpower.mobile.client.R;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * H1-H5: the GPS query, its map image and the enforcement queries, against the stand-in server (the
 * app's own application class, which PublicTools falls back on for its context).
 */
@RunWith(RobolectricTestRunner.class)
public class GpsLawJobsTest {

	private StubServer m_cServer;

	/** Starts the stand-in server and logs the app's kernel in as 张明 (执法人员). */
	private void login() throws Exception {
		m_cServer = StartApp.loginKernel(StartApp.ZHANG_MING);
	}

	@After
	public void tearDown() throws Exception {
		StartApp.reset();
		if (m_cServer != null)
			m_cServer.stop();
	}

	/** Runs the main looper until cDone holds (10 s at most). */
	private static void waitFor(Callable<Boolean> cDone) throws Exception {
		boolean bDone = false;
		for (int i = 0; i < 200 && !(bDone = cDone.call()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(bDone);
	}

	/** The next activity a started, waiting for it. */
	private static Intent next(Activity a) throws Exception {
		Intent[] y = new Intent[1];
		waitFor(() -> (y[0] = shadowOf(a).getNextStartedActivity()) != null);
		return y[0];
	}

	@Test
	public void h1VehicleQueryGetsPositionFromServer() throws Exception {
		login();
		GpsQueryActivity a = Robolectric.buildActivity(GpsQueryActivity.class,
				new Intent("bpower.mobile.app.gpsq.GpsQueryActivity")).setup().get();
		// the page's 查位置图 for taxi 粤B12345
		a.webViewObject.submit2Android("[{\"name\":\"类别\",\"value\":\"出租车\"},{\"name\":\"车牌前缀\",\"value\":\"粤B\"},"
				+ "{\"name\":\"车牌号\",\"value\":\"12345\"}]", "查位置图");
		Intent i = next(a);
		assertEquals(GpsMapImage.class.getName(), i.getComponent().getClassName());
		String[] c = i.getStringArrayExtra("arrayContent");
		assertEquals("车牌号:粤B12345", c[0]);
		assertEquals("公司:鹏程出租车公司", c[1]);
		assertEquals("坐标:114.058000，22.543000", c[8]);
		assertTrue(i.getByteArrayExtra("bmp").length > 0);
		assertTrue(i.getStringExtra("sHint1").startsWith("粤B12345,空车"));
	}

	@Test
	public void h2MapImageMarksPointsAndTagModeReturnsPosition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, GpsMapImage.class);
		i.putExtra("QueryType", "出租车");
		i.putExtra("sHint1", "粤B12345,空车,32km/h");
		i.putExtra("bContent", "内容");
		i.putExtra("bContentVisible", true);
		i.putExtra("arrayContent", new String[] { "车牌号:粤B12345", "坐标:114.058000，22.543000" });
		GpsMapImage m = Robolectric.buildActivity(GpsMapImage.class, i).setup().get();
		JSONObject o = new JSONObject(m.getElementObject("map"));
		assertEquals(114.058, o.getDouble("经度"), 1e-9);
		assertEquals(22.543, o.getDouble("纬度"), 1e-9);
		assertEquals("粤B12345,空车,32km/h", o.getString("提示1"));
		assertTrue(o.getBoolean("显示按钮"));
		assertTrue(o.getString("图片").matches("data:image/(png|jpeg);base64,.+"));
		m.markToDetail();
		Intent d = shadowOf(m).getNextStartedActivity();
		assertEquals("bpower.mobile.app.CHAXUNNEW", d.getAction());
		assertEquals("车牌号:粤B12345", d.getStringArrayExtra("arrayContent")[0]);

		// tag mode: the page hands over the tapped position, the form gets it as result 20
		Intent t = new Intent(app, GpsMapImage.class);
		t.putExtra("tagMap", true);
		t.putExtra("QueryX", 114.0412);
		t.putExtra("QueryY", 22.5512);
		GpsMapImage g = Robolectric.buildActivity(GpsMapImage.class, t).setup().get();
		o = new JSONObject(g.getElementObject("map"));
		assertTrue(o.getBoolean("标注"));
		assertEquals(114.0412, o.getDouble("经度"), 1e-9);
		g.setGPS("114.042000,22.552000");
		assertEquals(20, shadowOf(g).getResultCode());
		assertEquals("22.552000", shadowOf(g).getResultIntent().getStringExtra("lat"));
		assertEquals("114.042000", shadowOf(g).getResultIntent().getStringExtra("lng"));
		assertTrue(g.isFinishing());
	}

	@Test
	public void h3EnforcementQueryMapsCategoryToQryID() throws Exception {
		LawEnforceLawQueryActivity a = Robolectric.buildActivity(LawEnforceLawQueryActivity.class,
				new Intent("bpower.mobile.app.zfcx.LawEnforceLawQueryActivity", Uri.parse("calltype://w006080")))
				.setup().get();
		LawEnforceLawQueryActivity.LawEnforceObject o = a.new LawEnforceObject(a, a.handler, "");
		// as the page calls it: 执法查询, the form's part, the category and the text
		String[][] y = { { "cheliang", "出租车", "粤B", "121" }, { "yehu", "运输业户", "鹏程", "321" },
				{ "siji", "违章信息", "陈伟", "323" }, { "siji", "危险品运输人员", "陈", "451" },
				{ "cheliang", "黑名单", "粤B9", "621" } };
		for (String[] s : y) {
			o.webviewQuery("执法查询", s[0], s[1], s[2]);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(LawDbListMainNew.class.getName(), i.getComponent().getClassName());
			assertEquals(s[1], Integer.parseInt(s[3]), i.getIntExtra("QueryId", 0));
			assertEquals(s[2], i.getStringExtra("QueryText"));
		}
	}

	@Test
	public void h4EnforcementResultsShowRecordAndListRelated() throws Exception {
		login();
		Application app = RuntimeEnvironment.getApplication();
		LawDbListMainNew d = Robolectric.buildActivity(LawDbListMainNew.class, new Intent(app, LawDbListMainNew.class)
				.putExtra("QueryType", "出租车").putExtra("QueryId", 101).putExtra("QueryText", "粤B12345")).setup().get();
		waitFor(() -> d.getDataObject().has("list"));
		JSONArray list = d.getDataObject().getJSONArray("list");
		assertEquals("车牌号", list.getJSONObject(0).getString("key"));
		assertEquals("粤B12345", list.getJSONObject(0).getString("value"));
		assertEquals("违章信息", d.getDataObject().getJSONArray("items").getJSONObject(0).getString("text"));
		// its button 违章信息 lists the vehicle's violations
		d.onsubClick("违章信息");
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(323, i.getIntExtra("QueryId", 0));
		assertEquals("粤B12345", i.getStringExtra("QueryText"));
		LawDbListMainNew l = Robolectric.buildActivity(LawDbListMainNew.class, i).setup().get();
		waitFor(() -> l.getElementList().length() > 0);
		assertTrue(l.getElementList().contains("WZ20240001"));
		assertTrue(l.getElementList().contains("WZ20240002"));
		assertFalse(l.getElementList().contains("WZ20240003"));
	}

	@Test
	public void h5NativeEnforcementFormSharesTheLayout() throws Exception {
		LawEnforceLawQueryActivityOld a = Robolectric.buildActivity(LawEnforceLawQueryActivityOld.class,
				new Intent("bpower.mobile.app.zfcx.LawEnforceLawQueryActivityOld", Uri.parse("calltype://w006060")))
				.setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.homeWebView).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.law_brenyuan).getVisibility());
		((EditText) a.findViewById(R.id.law_edtSiJi)).setText("陈刚");
		a.findViewById(R.id.law_brenyuan).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LawDbListMain.class.getName(), i.getComponent().getClassName());
		assertEquals(431, i.getIntExtra("QueryId", 0));
		assertEquals("陈刚", i.getStringExtra("QueryText"));
	}
}
