package bpower.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006000_paraset.C014_Para;
import bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity;
import bpower.mobile.w006053_staffmng.C010_StaffQryResultActivity;
import bpower.mobile.w006053_staffmng.C011_StaffMainActivity;
import bpower.mobile.w006053_staffmng.C012_StaffPositionActivity;
import bpower.mobile.w006054_lawquery.C002_LawQryMainActivity;
import bpower.mobile.w006054_lawquery.C003_LawQryShowResultActivity;
import bpower.mobile.w006054_lawquery.C004_LawQueryDetailActivity;
import bpower.mobile.w006120_eventreg.C005_EventRegActivity;
import bpower.mobile.w006120_eventreg.C005_EventRegActivityNew;
import bpower.mobile.w006140_objreg.C006_ObjectRegMainActivity;
import bpower.mobile.w006140_objreg.C007_ObjectQryCondActivity;
import bpower.mobile.w006140_objreg.C008_ObjectQryResultActivity;
import bpower.start.StartApp;
import bpower.stub.paraset.OfflineMapServer;
import bpower.stub.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs G1-G8 (settings, people and officer lookup, person card, law lookup, event and object
 * registration) from the app's start (StartApp): the home page's runTheWork or callFunction, then
 * the screens' own actions, the pages' bridge calls made as the pages make them.
 */
@RunWith(RobolectricTestRunner.class)
public class RegJobsTest {

	private StubServer m_cServer;

	@After
	public void tearDown() throws Exception {
		StartApp.stop(m_cServer);
	}

	private static String lastUrl(Activity a, int nWebView) {
		return String.valueOf(StartApp.url(a, nWebView));
	}

	/** The home page's prepareGetData() as its DataReady makes it, until the nearby people (or cases) are in. */
	private static void nearby(ClientMainActivity m, String sKind) throws Exception {
		StartApp.call(m, "prepareGetData");
		assertTrue(StartApp.waitFor(() -> StartApp.call(m, "getElementObject", sKind).contains("\"list\""), 200));
	}

	@Test
	public void g1Settings() throws Exception {
		Activity a = StartApp.open(StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING), "w006000");
		SharedPreferences cPrefs = a.getSharedPreferences(C014_Para.SP_TABLE, 0);
		// a toggle goes to the preferences, a picker to bpower.xml, which keeps the server address
		boolean bList = cPrefs.getBoolean(C014_Para.SP_ISNOTLISTDISPLY, false);
		a.findViewById(R.id.c014_para_set_islistview).performClick();
		assertEquals(!bList, cPrefs.getBoolean(C014_Para.SP_ISNOTLISTDISPLY, false));
		((Spinner) a.findViewById(R.id.c014_sptuichufangshi)).setSelection(1);
		StartApp.idle();
		String sXml = new String(Files.readAllBytes(new File(PublicTools.PATH_BPOWER, "bpower.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(sXml, sXml.contains("<tuichufangshi>1</tuichufangshi>") && sXml.contains("ip=\"127.0.0.1\""));

		// 下载 fetches the offline map from the address the setting gives (the stand-in) to the path the code
		// names, /sdcard/e511map/staticMap/ (on this host: removed afterwards)
		OfflineMapServer cMap = OfflineMapServer.start(0);
		File cSdcard = new File("/sdcard"), cFile = new File(cSdcard, "e511map/staticMap/guangdong.map");
		boolean bNew = !cSdcard.exists();
		try {
			cPrefs.edit().putString(C014_Para.SP_MAPURL, cMap.getUrl()).commit();
			a.findViewById(R.id.c014_btndown).performClick();
			TextView tv = (TextView) a.findViewById(R.id.c014_txtxiazai);
			assertTrue(StartApp.waitFor(() -> "已下载".equals(tv.getText().toString()), 200));
			assertArrayEquals(OfflineMapServer.content(), Files.readAllBytes(cFile.toPath()));
		} finally {
			cMap.stop();
			for (File f = cFile; f != null && (bNew || !f.equals(cSdcard)) && f.delete(); f = f.getParentFile())
				;
		}
	}

	@Test
	public void g2PeopleForTheHomeMap() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING);
		StartApp.db(m_cServer, "insert into 移动设备位置 (用户序号, 纬度, 经度) values (1, 22.5492, 114.0441), (5, 22.5480, 114.0460)");
		StartApp.move(22.5492, 114.0441);
		nearby(m, "person");
		// 查询: the officer's search page, its fields from BPGM.ini [执法人员]
		StartApp.call(m, "callFunction", "查询");
		C009_StaffQryCndActivity c9 = (C009_StaffQryCndActivity) StartApp.next();
		assertEquals("{\"key\":\"usertype\",\"value\":\"执法人员\"}", c9.getElementObject("usertype"));
		c9.webViewObject.callFunction("查找", "");
		StartApp.idle();
		c9.webViewObject.setMessage("人员", "");
		c9.webViewObject.setMessage("人员类型", "全部");
		c9.webViewObject.setMessage("周边范围", "500米");
		StartApp.idle();
		C010_StaffQryResultActivity c10 = (C010_StaffQryResultActivity) StartApp.next();
		assertTrue(StartApp.waitFor(() -> c10.isFinishing(), 200));
		StartApp.result(c9, c10);
		assertTrue(c9.isFinishing());
		// QryID 3001: the other officer nearby, plotted on the home page; the user himself is the centre
		StartApp.result(m, c9);
		String s = lastUrl(m, R.id.homeWebView);
		assertTrue(s, s.startsWith("javascript:setDataToClient(") && s.contains("陈静") && !s.contains("\"list\":[{\"序号\":\"1\""));
	}

	@Test
	public void g2CasesForAPatroller() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer = StubServer.start(0), StartApp.WANG_FANG);
		StartApp.move(22.5492, 114.0441);
		nearby(m, "event");
		StartApp.call(m, "callFunction", "查询");
		C009_StaffQryCndActivity c9 = (C009_StaffQryCndActivity) StartApp.next();
		// 查找案件 (globalMapSearch.html), fields from BPGM.ini [基层单元巡查人员]: QryID 3011 near the phone
		c9.webViewObject.callFunction("查找案件", "");
		StartApp.idle();
		String[][] y = { { "人员", "" }, { "人员类型", "全部" }, { "周边范围", "500米" }, { "案件", "" }, { "案件类型", "全部案件" }, { "道路名", "" } };
		for (String[] f : y)
			c9.webViewObject.setMessage(f[0], f[1]);
		StartApp.idle();
		C010_StaffQryResultActivity c10 = (C010_StaffQryResultActivity) StartApp.next();
		assertTrue(StartApp.waitFor(() -> c10.isFinishing(), 200));
		StartApp.result(c9, c10);
		StartApp.result(m, c9);
		String s = lastUrl(m, R.id.homeWebView);
		assertTrue(s, s.contains("护栏被撞变形") && !s.contains("蛇口码头"));
	}

	@Test
	public void g3OfficerLookupListAndPosition() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING);
		StartApp.db(m_cServer, "insert into 移动设备位置 (用户序号, 纬度, 经度) values (1, 22.5430, 114.0545), (5, 22.5410, 114.0580)");
		C009_StaffQryCndActivity c9 = (C009_StaffQryCndActivity) StartApp.open(m, "w006053");
		assertTrue(StartApp.waitFor(() -> c9.ElementObjectList.size() == 2, 200));
		assertTrue(c9.getElementObject("单位名称").contains("福田交通执法大队"));
		assertTrue(c9.getElementObject("人员姓名").contains("陈静"));
		// 查询1 (unit and name), each field answered as the page answers getMessage
		c9.webViewObject.callFunction("查询1", "");
		StartApp.idle();
		c9.webViewObject.setMessage("单位名称", "全部单位");
		c9.webViewObject.setMessage("人员姓名", "全部人员");
		StartApp.idle();
		C010_StaffQryResultActivity c10 = (C010_StaffQryResultActivity) StartApp.next();
		assertTrue(StartApp.waitFor(() -> c10.getElementList().contains("陈静"), 200));
		assertTrue(c10.getElementList().contains("张明"));
		// the page hands back the second row: its position by phone (QryID 3002) goes back to C009, which shows it
		c10.webViewObject.setMessage("list", "1");
		assertTrue(StartApp.waitFor(() -> c10.isFinishing(), 200));
		StartApp.result(c9, c10);
		C012_StaffPositionActivity c12 = (C012_StaffPositionActivity) StartApp.next();
		TextView tv = (TextView) c12.findViewById(R.id.c012_pos_info);
		assertTrue(tv.getText().toString(), tv.getText().toString().contains("陈静") && tv.getText().toString().contains("114.058000, 22.541000"));
		// 刷新位置 asks again
		StartApp.db(m_cServer, "insert into 移动设备位置 (用户序号, 时间, 纬度, 经度) values (5, DATEADD('MINUTE', 1, CURRENT_TIMESTAMP), 22.5500, 114.0600)");
		c12.findViewById(R.id.c012_refresh).performClick();
		assertTrue(StartApp.waitFor(() -> tv.getText().toString().contains("114.060000, 22.550000"), 200));
	}

	@Test
	public void g4PersonCard() throws Exception {
		// the home page's nearby officers (A6), then 人员详细资料 on the first row
		ClientMainActivity m = StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING);
		StartApp.db(m_cServer, "insert into 移动设备位置 (用户序号, 纬度, 经度) values (5, 22.5480, 114.0460)");
		StartApp.move(22.5492, 114.0441);
		nearby(m, "person");
		StartApp.call(m, "callFunction", "人员详细资料", "0");
		StartApp.idle();
		assertEquals("javascript:getMessage(\"电话\",\"0\")", lastUrl(m, R.id.homeWebView));
		StartApp.call(m, "setMessage", "电话", "13800000005");
		C011_StaffMainActivity a = (C011_StaffMainActivity) StartApp.next();
		assertEquals("{\"key\":\"姓名\",\"value\":\"陈静\"}", a.getElementObject("姓名"));
		assertEquals("{\"key\":\"电话\",\"value\":\"13800000005\"}", a.getElementObject("电话"));
		assertEquals("{\"key\":\"单位\",\"value\":\"福田交通执法大队\"}", a.getElementObject("单位"));
		assertTrue(a.getElementObject("短信模板").contains("请回电话"));
		// 取照片: 移动业务管理器.取附件, then handed to the page as a data URL
		a.webViewObject.callFunction("取照片", "");
		assertTrue(StartApp.waitFor(() -> lastUrl(a, R.id.baozhangWebView).startsWith("javascript:setClientValue('取照片','data:image/jpg;base64,/9j/"), 200));
		// 打电话: the number as the page hands it back (SMS needs the phone's SMS service, which the host lacks)
		a.webViewObject.callFunction("打电话", "");
		StartApp.idle();
		a.webViewObject.setMessage("电话", "13800000005");
		StartApp.idle();
		Intent cCall = StartApp.startedActivity();
		assertEquals(Intent.ACTION_CALL, cCall.getAction());
		assertTrue(cCall.getDataString().endsWith("13800000005"));
	}

	@Test
	public void g5LawLookup() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING);
		// law.db as the device has it (the login screen's CopyAssets, which puts it there, is never called)
		File cDb = new File(Environment.getExternalStorageDirectory(), "BPower/law.db");
		cDb.getParentFile().mkdirs();
		Files.copy(new File("src/main/assets/law.db").toPath(), cDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
		C002_LawQryMainActivity a = (C002_LawQryMainActivity) StartApp.open(m, "w006054");
		assertTrue(a.getElementObject("法规名称").contains("道路交通安全法"));
		assertTrue(a.getElementObject("违规分类").contains("机动车驾驶"));
		String[] yAll = { "全部法规", "全部分类", "", "" };
		String[] yFields = { "法规名称", "违规分类", "违法内容", "法律代码" };
		// nothing to look for: the screen says so and opens nothing
		a.callFunction("查询", "");
		for (int i = 0; i < 4; i++)
			a.setMessage(yFields[i], yAll[i]);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("请输入需查询的违法内容"));
		assertNull(StartApp.startedActivity());
		// content, partly
		yAll[2] = "安全带";
		a.callFunction("查询", "");
		for (int i = 0; i < 4; i++)
			a.setMessage(yFields[i], yAll[i]);
		C003_LawQryShowResultActivity c3 = (C003_LawQryShowResultActivity) StartApp.next();
		assertEquals("{\"key\":\"list\",\"value\":[{\"code\":\"1001\",\"content\":\"驾驶机动车不按规定使用安全带的\"}],\"order\":\"code,content\"}",
				c3.getElementList());
		c3.setMessage("list", "0");
		C004_LawQueryDetailActivity c4 = (C004_LawQueryDetailActivity) StartApp.next();
		assertTrue(c4.getElementList().contains("\"处罚标准\":\"警告或者二十元以上二百元以下罚款\""));
	}

	@Test
	public void g6EventRegistrationWithPhotoAndFix() throws Exception {
		ClientMainActivity m = StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING);
		StartApp.move(22.5431, 114.0579);
		C005_EventRegActivityNew a = (C005_EventRegActivityNew) StartApp.open(m, "w006120");
		// the address of the fix comes first (refreshPos), then the page's picture list can be the last call
		assertTrue(StartApp.waitFor(() -> String.valueOf(lastUrl(a, R.id.baozhangWebView)).startsWith("javascript:setAddress("), 200));
		JSONObject d = new JSONObject(a.webViewObject.setData());
		assertEquals("[\"道路设施\",\"数字城管\"]", d.getJSONArray("业务类型").toString());
		// the form as shiJianShanBao.html's submit() builds it, with the position of the page's data
		String sForm = "<一级区域>东区</一级区域><二级区域>东一片</二级区域><业务类型>道路设施</业务类型><大类名称>护栏</大类名称>"
				+ "<小类名称>设施损坏</小类名称><事件描述>护栏倒伏</事件描述><发生地点>福华路</发生地点><参入人员>张明</参入人员><备注></备注>"
				+ "<经度>" + d.get("经度") + "</经度><纬度>" + d.get("纬度") + "</纬度>";
		// no photo yet: refused
		a.webViewObject.submitEventActivity(sForm);
		assertEquals("事件登记必须有照片！", ShadowToast.getTextOfLatestToast());
		a.webViewObject.takePhoto();
		StartApp.idle();
		StartApp.camera(m_cServer, a);
		assertTrue(lastUrl(a, R.id.baozhangWebView).startsWith("javascript:setPicList("));
		a.webViewObject.submitEventActivity(sForm);
		StartApp.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(StartApp.waitFor(() -> a.isFinishing(), 200));
		assertEquals("张明/114.0579/22.5431", StartApp.db(m_cServer, "select 参与人员||'/'||经度||'/'||纬度 from 事件台帐 where 事件描述='护栏倒伏' and 业务子类型='护栏' and 上报人='张明'"));
		assertNotNull(StartApp.db(m_cServer, "select b.存放位置 from 事件台帐 a join 事件附件台帐 b on b.事件id=a.事件编号 where a.事件描述='护栏倒伏'"));
	}

	@Test
	public void g7EventRegistrationFromAPush() throws Exception {
		StartApp.start(m_cServer = StubServer.start(0), StartApp.ZHANG_MING);
		// the server's RunWork w006120 opens the menu item's own action: the native form
		m_cServer.push("RunWork", "WorkID", "w006120");
		assertTrue(StartApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 200));
		C005_EventRegActivity a = (C005_EventRegActivity) StartApp.next();
		((EditText) a.findViewById(R.id.c005_descript)).setText("井盖缺失");
		((EditText) a.findViewById(R.id.c005_place)).setText("福中三路");
		a.findViewById(R.id.c001_bphoto).performClick();
		StartApp.camera(m_cServer, a);
		a.findViewById(R.id.c001_bsubmit).performClick();
		StartApp.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(StartApp.waitFor(() -> a.isFinishing(), 200));
		assertEquals("福中三路", StartApp.db(m_cServer, "select 发生地点 from 事件台帐 where 事件描述='井盖缺失' and 上报人='张明'"));
	}

	/** Object registration (w006140): 市民中心站 found by name and opened, its fields loaded. */
	private C006_ObjectRegMainActivity openObject() throws Exception {
		C007_ObjectQryCondActivity c7 = (C007_ObjectQryCondActivity) StartApp.open(StartApp.start(m_cServer, StartApp.ZHANG_MING), "w006140");
		((EditText) c7.findViewById(R.id.c007_object_name)).setText("市民中心");
		c7.findViewById(R.id.c007_query).performClick();
		C008_ObjectQryResultActivity c8 = (C008_ObjectQryResultActivity) StartApp.next();
		ListView lv = (ListView) c8.findViewById(R.id.c008_query_result);
		assertTrue(StartApp.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 200));
		shadowOf(lv).performItemClick(1); // by name: 市民中心东站, 市民中心站
		C006_ObjectRegMainActivity c6 = (C006_ObjectRegMainActivity) StartApp.next();
		EditText etPhone = (EditText) c6.findViewById(R.id.c006_phone);
		assertTrue(StartApp.waitFor(() -> "83000001".equals(etPhone.getText().toString()), 200));
		return c6;
	}

	@Test
	public void g8ObjectFindEditSubmit() throws Exception {
		m_cServer = StubServer.start(0);
		C006_ObjectRegMainActivity c6 = openObject();
		assertEquals("市民中心站", ((EditText) c6.findViewById(R.id.c006_object_name)).getText().toString());
		((EditText) c6.findViewById(R.id.c006_phone)).setText("83009999");
		// 刷新位置 without a fix keeps the stored position
		String sPos = StartApp.db(m_cServer, "select 经度||','||纬度 from 管理对象台帐 where 管理对象电脑编号=1");
		c6.findViewById(R.id.c006_refreshpos).performClick();
		c6.findViewById(R.id.c001_bsubmit).performClick();
		StartApp.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(StartApp.waitFor(() -> c6.isFinishing(), 200));
		assertEquals("83009999", StartApp.db(m_cServer, "select 电话 from 管理对象台帐 where 管理对象电脑编号=1"));
		assertEquals(sPos, StartApp.db(m_cServer, "select 经度||','||纬度 from 管理对象台帐 where 管理对象电脑编号=1"));
	}

	@Test
	public void g8ObjectPhotoWhenTheSizeSettingHasNoX() throws Exception {
		m_cServer = StubServer.start(0);
		StartApp.db(m_cServer, "update 移动设备参数 set 值='640*480' where 名称='照片分辨率'");
		C006_ObjectRegMainActivity c6 = openObject();
		ListView lvAtta = (ListView) c6.findViewById(R.id.c001_lvatta);
		int nAttachs = lvAtta.getAdapter().getCount();
		c6.findViewById(R.id.c001_bphoto).performClick();
		StartApp.answer(DialogInterface.BUTTON_POSITIVE); // 请拍摄必需的照片：全景
		// the camera's thumbnail comes back: it is scaled to the default size and listed
		shadowOf(c6).receiveResult(StartApp.startedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888)));
		StartApp.idle();
		assertEquals(nAttachs + 1, lvAtta.getAdapter().getCount());
	}
}
