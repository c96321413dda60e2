/*
 * Walks the GPS and enforcement queries through their screens by calling each page's bridge object
 * reflectively, with string arguments, as page script would. Every step follows the same pattern:
 * act, let the looper run with StartApp.idle, then wait with StartApp.waitFor for the asynchronous
 * query to land before reading. data re-reads a list screen's setData until a key appears, and
 * next waits for the started screen before taking it. vehicleList starts a list screen directly
 * from an intent, so its columns and filtering can be checked without a map.
 */
package bpower.mobile.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.app.zfcx.LawDbListMain;
import bpower.mobile.app.zfcx.LawDbListMainNew;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H1-H5 from the app's start as 张明 (执法人员): the GPS query, its map image and the enforcement queries. */
@RunWith(RobolectricTestRunner.class)
public class GpsLawJobsTest {

	/**
	 * Set by start() and stopped by tearDown after every test.
	 */
	private StubServer m_cServer;

	@After
	public void tearDown() throws Exception {
		StartApp.stop(m_cServer);
	}

	/**
	 * Every test calls this, directly or through vehicleList, before any screen exists, which also
	 * sets m_cServer for tearDown.
	 */
	private ClientMainActivity start() throws Exception {
		m_cServer = StubServer.start(0);
		return StartApp.start(m_cServer, StartApp.ZHANG_MING);
	}

	/** A call of screen a's page on its bridge object webViewObject (WebView nId). */
	private static String js(Activity a, int nId, String sMethod, String... yArgs) throws Exception {
		// The bridge is fetched from Robolectric's shadow of the WebView, as the object registered
		// under the name webViewObject.
		Object o = shadowOf((WebView) a.findViewById(nId)).getJavascriptInterface("webViewObject");
		// The method is looked up by name with one String parameter per argument. Example: js(a,
		// id, "webviewQuery", four strings) finds webviewQuery(String, String, String, String). A
		// method with other parameter types is not found.
		Class<?>[] yTypes = new Class<?>[yArgs.length];
		java.util.Arrays.fill(yTypes, String.class);
		// The varargs array is cast to Object[] so that invoke spreads it into separate arguments
		// instead of passing it as one.
		Object r = o.getClass().getMethod(sMethod, yTypes).invoke(o, (Object[]) yArgs);
		StartApp.idle();
		// A void method or a null return gives null. Any other result is turned into text.
		return r == null ? null : r.toString();
	}

	/** The next screen the app starts, once its query has come back. */
	private static Activity next() throws Exception {
		// The outcome of the wait is not asserted. StartApp.next is called either way.
		StartApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200);
		return StartApp.next();
	}

	/** The data the page of a LawDbListMainNew gets, once its query has come back. */
	private static JSONObject data(Activity a, String sKey) throws Exception {
		// Polls setData until its text contains sKey, then calls setData once more for the object
		// that is returned. A result still lacking sKey after the wait is parsed just the same.
		StartApp.waitFor(() -> js(a, R.id.law_dblv, "setData").contains(sKey), 200);
		return new JSONObject(js(a, R.id.law_dblv, "setData"));
	}

	@Test
	public void h1VehicleQueryMapAndDetail() throws Exception {
		Activity a = StartApp.open(start(), "w006050");
		// gpsChaXun.html's 查位置图 for taxi 粤B12345
		js(a, R.id.baozhangWebView, "submit2Android", "[{\"name\":\"类别\",\"value\":\"出租车\"},"
				+ "{\"name\":\"车牌前缀\",\"value\":\"粤B\"},{\"name\":\"车牌号\",\"value\":\"12345\"}]", "查位置图");
		// H2: the map image marks the vehicle, its hint and the content button
		Activity m = next();
		assertTrue(m instanceof GpsMapImage);
		JSONObject o = new JSONObject(js(m, R.id.baozhangWebView, "getElementObject", "map"));
		// The map point must match to within 1e-9.
		assertEquals(114.058, o.getDouble("经度"), 1e-9);
		assertEquals(22.543, o.getDouble("纬度"), 1e-9);
		assertTrue(o.getString("提示1").startsWith("粤B12345,空车"));
		assertTrue(o.getBoolean("显示按钮"));
		assertTrue(o.getString("图片").matches("data:image/(png|jpeg);base64,.+"));
		// 内容 opens H4 with the target; its 详细信息 shows the vehicle's record in place
		js(m, R.id.baozhangWebView, "markToDetail");
		Activity d = next();
		assertEquals("粤B12345", data(d, "车牌号").getString("车牌号"));
		// gpsOnItemClick refills the same screen, so data is read again from d and no new screen
		// is awaited.
		js(d, R.id.law_dblv, "gpsOnItemClick");
		JSONArray list = data(d, "list").getJSONArray("list");
		assertEquals("车牌号", list.getJSONObject(0).getString("key"));
		assertEquals("粤B12345", list.getJSONObject(0).getString("value"));
		// its 违章信息 lists the vehicle's violations
		js(d, R.id.law_dblv, "onGPSClick", "违章信息");
		Activity w = next();
		// The violation list arrives asynchronously. After the wait its text is read again and
		// must hold two violation numbers and not the third.
		StartApp.waitFor(() -> js(w, R.id.law_dblv, "getElementList").length() > 0, 200);
		String s = js(w, R.id.law_dblv, "getElementList");
		assertTrue(s.contains("WZ20240001") && s.contains("WZ20240002") && !s.contains("WZ20240003"));
	}

	@Test
	public void h3EnforcementQueryShowsRecord() throws Exception {
		Activity a = StartApp.open(start(), "w006080");
		// zhiFaChaXun.html's 查询车辆: category 出租车, prefix + number; one row shows as the record (H4)
		js(a, R.id.homeWebView, "webviewQuery", "执法查询", "cheliang", "出租车", "粤B12345");
		Activity d = next();
		assertTrue(d instanceof LawDbListMainNew);
		// A single row is shown as the record itself, so the record's list must carry the
		// vehicle's company.
		assertTrue(data(d, "list").toString().contains("鹏程出租车公司"));
	}

	/** The vehicle list screen that a map's 清单 opens by sAction with chaxun://gpscall. */
	private Activity vehicleList(String sAction, String sType, String sVehList) throws Exception {
		// Logs in first so the app is running. The intent is then started directly, not through a
		// map.
		start();
		Intent i = new Intent(sAction, Uri.parse("chaxun://gpscall"));
		i.putExtra("QueryType", sType);
		// sVehList holds field=value pairs separated by semicolons, one vehicle per line. h5
		// separates its three vehicles with CRLF.
		i.putExtra("sVehList", sVehList);
		Activity a = StartApp.activity(i);
		StartApp.idle();
		return a;
	}

	@Test
	public void h4VehicleListOfOneHasItsColumns() throws Exception {
		// the list of one vehicle that the map image's 清单 hands on
		Activity d = vehicleList("bpower.mobile.app.CHAXUNNEW", "出租车", "车牌号=粤B12345;公司=鹏程出租车公司;车类=出租车");
		// order lists the columns in the same order the pairs are given in sVehList.
		assertEquals("车牌号,公司,车类", new JSONObject(js(d, R.id.law_dblv, "getElementList")).getString("order"));
	}

	@Test
	public void h5GpsListFiltersByOneCategoryThenAnother() throws Exception {
		// the list that the offline map's 清单 marker hands on (H6)
		LawDbListMain r = (LawDbListMain) vehicleList("bpower.mobile.app.CHAXUN", "车辆",
				"车牌号=粤B1;交运通分类=出租车\r\n车牌号=粤B2;交运通分类=货运车\r\n车牌号=粤B3;交运通分类=出租车");
		Spinner sp = (Spinner) r.findViewById(R.id.law_spguolv_gps);
		ListView lv = (ListView) r.findViewById(R.id.law_lvGpsResult);
		TextView t = new TextView(r);
		t.setText("出租车");
		// onItemSelected is called directly with a TextView carrying the category text, standing
		// in for the spinner's item view. The same number is passed as both position and id.
		r.onItemSelected(sp, t, 1, 1);
		// Two of the three vehicles are 出租车.
		assertEquals(2, lv.getAdapter().getCount());
		t.setText("货运车");
		r.onItemSelected(sp, t, 2, 2);
		// Only the second vehicle is 货运车, so the second selection filters the full list again
		// rather than narrowing the first result.
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(lv.getAdapter().getItem(0).toString().contains("粤B2"));
	}

	@Test
	public void h5NativeApprovalQueryShowsResultTab() throws Exception {
		Activity a = StartApp.open(start(), "w009283");
		((EditText) a.findViewById(R.id.law_FileNum)).setText("深交占2024001");
		a.findViewById(R.id.law_bQueryXZSP).performClick();
		Activity r = next();
		assertTrue(r instanceof LawDbListMain);
		TabHost t = ((LawDbListMain) r).getTabHost();
		// Tabs are added once the query answers. After that the result tab must be the current
		// one.
		StartApp.waitFor(() -> t.getTabWidget().getTabCount() > 0, 200);
		assertEquals("行政审批", t.getCurrentTabTag());
		assertEquals(R.id.law_tab_result, t.getCurrentView().getId());
		ListView v = (ListView) r.findViewById(R.id.law_lvResult);
		// The first row is built by the adapter without a recycled view, and StartApp.texts
		// collects the texts shown in it.
		String sRow = StartApp.texts(v.getAdapter().getView(0, null, v));
		assertTrue(sRow, sRow.contains("深交占2024001") && sRow.contains("福田燃气公司"));
	}
}
