package bpower.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.TableManager;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.w006000_paraset.C014_Para;
import bpower.mobile.w006000_paraset.C014_ParaSetActivity;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs G1-G8 (settings, officer lookup, person card, law lookup, event and object registration)
 * through the app's classes, started as the menu starts them, the app's kernel logged in to the
 * stand-in server, the pages' bridge calls made as the pages make them.
 */
@RunWith(RobolectricTestRunner.class)
public class RegJobsTest {

	static final String ZHANG_MING = "460001234567890";

	private StubServer m_cServer;

	/** The storage folder as the login screen leaves it: the shipped INI files and bpower.xml. */
	@Before
	public void setUp() throws Exception {
		File cDir = new File(PublicTools.PATH_BPOWER);
		cDir.mkdirs();
		StartApp.shipFiles(cDir);
		Files.write(new File(cDir, "bpower.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><bpower>"
				+ "<server ip=\"127.0.0.1\" port=\"9000\"/><autoupdate mode=\"1\"/><debug>0</debug>"
				+ "<tuichufangshi>0</tuichufangshi></bpower>").getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the stand-in server and logs the app's kernel in as the seed user of sIMSI. */
	private void login(String sIMSI) throws Exception {
		m_cServer = StartApp.loginKernel(sIMSI);
	}

	@After
	public void tearDown() throws Exception {
		StartApp.reset();
		if (m_cServer != null)
			m_cServer.stop();
	}

	/** Runs the main looper until cDone holds (10 s at most). */
	static void waitFor(Callable<Boolean> cDone) throws Exception {
		assertTrue(StartApp.waitFor(cDone, 200));
	}

	/** The first value of a query on the stand-in's database. */
	private String db(String sSQL) throws Exception {
		return StartApp.db(m_cServer, sSQL);
	}

	private void exec(String sSQL) throws Exception {
		StartApp.db(m_cServer, sSQL);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent m_cRequest;

	/** The next screen the activity started for a result (m_cRequest), built and set up with that intent. */
	private <T extends Activity> T next(Activity a, Class<T> c) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		m_cRequest = r.intent;
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	private static String lastUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.baozhangWebView)).getLastLoadedUrl();
	}

	/** Answers the camera the screen started: a JPEG where it asked for one. */
	private void takePhoto(Activity a) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Uri cOut = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(cOut.getPath()).toPath(), photo());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
	}

	/** The seed photo (移动设备文件, 照片/13800000005.jpg). */
	private byte[] photo() throws Exception {
		try (Connection c = m_cServer.getDatabase().connect()) {
			ResultSet rs = c.createStatement().executeQuery("select 内容 from 移动设备文件 where 路径='照片/13800000005.jpg'");
			rs.next();
			return rs.getBytes(1);
		}
	}


	@Test
	public void g1Settings() throws Exception {
		C014_ParaSetActivity a = Robolectric.buildActivity(C014_ParaSetActivity.class,
				new Intent("bpower.mobile.w006000_paraset.C014_ParaSetActivity")).setup().get();
		SharedPreferences cPrefs = a.getSharedPreferences(C014_Para.SP_TABLE, 0);

		// a toggle goes to the preferences, a picker to bpower.xml, which keeps the server address
		boolean bList = cPrefs.getBoolean(C014_Para.SP_ISNOTLISTDISPLY, false);
		a.findViewById(R.id.c014_para_set_islistview).performClick();
		assertEquals(!bList, cPrefs.getBoolean(C014_Para.SP_ISNOTLISTDISPLY, false));
		((Spinner) a.findViewById(R.id.c014_sptuichufangshi)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		String sXml = new String(Files.readAllBytes(new File(PublicTools.PATH_BPOWER, "bpower.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(sXml, sXml.contains("<tuichufangshi>1</tuichufangshi>") && sXml.contains("ip=\"127.0.0.1\""));

		// the offline map: the coded address unless the setting points at this machine
		assertEquals(C014_Para.DEF_MAPURL, C014_Para.geInstance().getMapUrl(a));
		OfflineMapServer cMap = OfflineMapServer.start(0);
		try {
			cPrefs.edit().putString(C014_Para.SP_MAPURL, cMap.getUrl()).commit();
			File cDir = Files.createTempDirectory("staticMap").toFile();
			a.down_file(C014_Para.geInstance().getMapUrl(a), cDir.getPath() + "/");
			assertArrayEquals(OfflineMapServer.content(), Files.readAllBytes(new File(cDir, "guangdong.map").toPath()));
		} finally {
			cMap.stop();
		}
	}

	@Test
	public void g2PeopleAndCasesForTheHomeMap() throws Exception {
		login(ZHANG_MING);
		exec("insert into 移动设备位置 (用户序号, 纬度, 经度) values (1, 22.5492, 114.0441), (5, 22.5480, 114.0460)");
		// 查询 on the home page: the officer's page, its fields from BPGM.ini [执法人员]
		C009_StaffQryCndActivity c9 = Robolectric.buildActivity(C009_StaffQryCndActivity.class, new Intent()
				.putExtra("UserType", "执法人员").putExtra("isMain", true).putExtra("lng", 114.0441).putExtra("lat", 22.5492)).setup().get();
		assertTrue(c9.getElementObject("usertype").contains("执法人员"));
		c9.webViewObject.callFunction("查找", "");
		idle();
		c9.webViewObject.setMessage("人员", "");
		c9.webViewObject.setMessage("人员类型", "全部");
		c9.webViewObject.setMessage("周边范围", "500米");
		idle();
		C010_StaffQryResultActivity c10 = next(c9, C010_StaffQryResultActivity.class);
		waitFor(() -> c10.isFinishing());
		// QryID 3001: the other officer nearby; the user himself is the centre
		String sObj = shadowOf(c10).getResultIntent().getStringExtra("obj");
		assertTrue(sObj, sObj.contains("陈静") && sObj.contains("\"center\"") && !sObj.contains("\"list\":[{\"序号\":\"1\""));
		shadowOf(c9).receiveResult(m_cRequest, Activity.RESULT_OK, shadowOf(c10).getResultIntent());
		assertEquals(sObj, shadowOf(c9).getResultIntent().getStringExtra("obj"));

		// QryID 3011: cases near the point
		C010_StaffQryResultActivity e = Robolectric.buildActivity(C010_StaffQryResultActivity.class, new Intent()
				.putExtra("Type", "event").putExtra("Event", "").putExtra("EventType", "全部案件").putExtra("Area", "1")
				.putExtra("lng", 114.0441).putExtra("lat", 22.5492).putExtra("userType", "基层单元巡查人员")).setup().get();
		waitFor(() -> e.isFinishing());
		String sEvents = shadowOf(e).getResultIntent().getStringExtra("obj");
		assertTrue(sEvents, sEvents.contains("护栏被撞变形") && !sEvents.contains("蛇口码头"));
	}

	@Test
	public void g3OfficerLookupListAndPosition() throws Exception {
		login(ZHANG_MING);
		exec("insert into 移动设备位置 (用户序号, 纬度, 经度) values (1, 22.5430, 114.0545), (5, 22.5410, 114.0580)");
		C009_StaffQryCndActivity c9 = Robolectric.buildActivity(C009_StaffQryCndActivity.class,
				new Intent("bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity")).setup().get();
		waitFor(() -> c9.ElementObjectList.size() == 2);
		assertTrue(c9.getElementObject("单位名称").contains("福田交通执法大队"));
		assertTrue(c9.getElementObject("人员姓名").contains("陈静"));
		// 查询1 (unit and name), each field answered as the page answers getMessage
		c9.webViewObject.callFunction("查询1", "");
		idle();
		c9.webViewObject.setMessage("单位名称", "全部单位");
		c9.webViewObject.setMessage("人员姓名", "全部人员");
		idle();
		C010_StaffQryResultActivity c10 = next(c9, C010_StaffQryResultActivity.class);
		waitFor(() -> c10.getElementList().contains("陈静"));
		assertTrue(c10.getElementList().contains("张明"));
		// the page hands back the second row: its position by phone (QryID 3002) goes to C009
		c10.webViewObject.setMessage("list", "1");
		waitFor(() -> c10.isFinishing());
		Intent cPos = shadowOf(c10).getResultIntent();
		assertEquals(114.058, cPos.getDoubleExtra("经度", 0), 1e-9);
		shadowOf(c9).receiveResult(m_cRequest, Activity.RESULT_OK, cPos);
		Intent cNext = shadowOf(c9).getNextStartedActivity();
		assertEquals(C012_StaffPositionActivity.class.getName(), cNext.getComponent().getClassName());
		C012_StaffPositionActivity c12 = Robolectric.buildActivity(C012_StaffPositionActivity.class, cNext).setup().get();
		TextView tv = (TextView) c12.findViewById(R.id.c012_pos_info);
		assertTrue(tv.getText().toString(), tv.getText().toString().contains("陈静") && tv.getText().toString().contains("114.058000, 22.541000"));
		// 刷新位置 asks again
		exec("insert into 移动设备位置 (用户序号, 时间, 纬度, 经度) values (5, DATEADD('MINUTE', 1, CURRENT_TIMESTAMP), 22.5500, 114.0600)");
		c12.findViewById(R.id.c012_refresh).performClick();
		waitFor(() -> tv.getText().toString().contains("114.060000, 22.550000"));
	}

	@Test
	public void g4PersonCard() throws Exception {
		login(ZHANG_MING);
		C011_StaffMainActivity a = Robolectric.buildActivity(C011_StaffMainActivity.class, new Intent()
				.putExtra("姓名", "陈静").putExtra("电话", "13800000005").putExtra("单位", "福田交通执法大队")
				.putExtra("照片", "照片/13800000005.jpg")).setup().get();
		assertEquals("{\"key\":\"姓名\",\"value\":\"陈静\"}", a.getElementObject("姓名"));
		a.getElementObject("电话");
		a.getElementObject("单位");
		assertTrue(a.getElementObject("短信模板").contains("请回电话"));
		// 取照片: 移动业务管理器.取附件, then handed to the page as a data URL
		a.webViewObject.callFunction("取照片", "");
		waitFor(() -> String.valueOf(lastUrl(a)).startsWith("javascript:setClientValue('取照片','data:image/jpg;base64,/9j/"));
		// 打电话: the number as the page hands it back (SMS needs the phone's SMS service, which the host lacks)
		a.webViewObject.callFunction("打电话", "");
		idle();
		a.webViewObject.setMessage("电话", "13800000005");
		idle();
		Intent cCall = shadowOf(ClientKernel.getMainActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, cCall.getAction());
		assertTrue(cCall.getDataString().endsWith("13800000005"));
	}

	@Test
	public void g5LawLookup() throws Exception {
		// law.db where the login screen copies it from the assets (ClientLoginActivity.CopyAssets)
		File cDb = new File(Environment.getExternalStorageDirectory(), "BPower/law.db");
		cDb.getParentFile().mkdirs();
		Files.copy(new File("src/main/assets/law.db").toPath(), cDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
		C002_LawQryMainActivity a = Robolectric.buildActivity(C002_LawQryMainActivity.class,
				new Intent("bpower.mobile.w006054_lawquery.C002_LawQryMainActivity")).setup().get();
		assertTrue(a.getElementObject("法规名称").contains("道路交通安全法"));
		assertTrue(a.getElementObject("违规分类").contains("机动车驾驶"));
		String[] yAll = { "全部法规", "全部分类", "", "" };
		String[] yFields = { "法规名称", "违规分类", "违法内容", "法律代码" };
		// nothing to look for: the screen says so and opens nothing
		a.callFunction("查询", "");
		for (int i = 0; i < 4; i++)
			a.setMessage(yFields[i], yAll[i]);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("请输入需查询的违法内容"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// content, partly
		yAll[2] = "安全带";
		a.callFunction("查询", "");
		for (int i = 0; i < 4; i++)
			a.setMessage(yFields[i], yAll[i]);
		C003_LawQryShowResultActivity c3 = Robolectric.buildActivity(C003_LawQryShowResultActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("{\"key\":\"list\",\"value\":[{\"code\":\"1001\",\"content\":\"驾驶机动车不按规定使用安全带的\"}],\"order\":\"code,content\"}",
				c3.getElementList());
		c3.setMessage("list", "0");
		C004_LawQueryDetailActivity c4 = Robolectric.buildActivity(C004_LawQueryDetailActivity.class,
				shadowOf(c3).getNextStartedActivity()).setup().get();
		assertTrue(c4.getElementList().contains("\"处罚标准\":\"警告或者二十元以上二百元以下罚款\""));
	}

	@Test
	public void g6EventRegistrationWithPhoto() throws Exception {
		login(ZHANG_MING);
		C005_EventRegActivityNew a = Robolectric.buildActivity(C005_EventRegActivityNew.class,
				new Intent("bpower.mobile.w006120_eventreg.C005_EventRegActivityNew", Uri.parse("calltype://w006120"))
						.putExtra("WorkID", "w006120")).setup().get();
		idle();
		assertTrue(a.webViewObject.setData().contains("\"业务类型\":[\"道路设施\",\"数字城管\"]"));
		// no photo yet: refused
		String sForm = "<一级区域>东区</一级区域><二级区域>东一片</二级区域><业务类型>道路设施</业务类型><大类名称>护栏</大类名称>"
				+ "<小类名称>设施损坏</小类名称><事件描述>护栏倒伏</事件描述><发生地点>福华路</发生地点><参入人员>张明</参入人员><备注></备注>";
		a.webViewObject.submitEventActivity(sForm);
		idle();
		assertEquals("事件登记必须有照片！", ShadowToast.getTextOfLatestToast());
		a.webViewObject.takePhoto();
		idle();
		takePhoto(a);
		assertEquals(1, a.attaList.size());
		assertTrue(lastUrl(a).startsWith("javascript:setPicList("));
		a.webViewObject.submitEventActivity(sForm);
		idle();
		StartApp.answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> a.isFinishing());
		assertEquals("张明", db("select 参与人员 from 事件台帐 where 事件描述='护栏倒伏' and 业务子类型='护栏' and 上报人='张明'"));
		assertNotNull(db("select b.存放位置 from 事件台帐 a join 事件附件台帐 b on b.事件id=a.事件编号 where a.事件描述='护栏倒伏'"));
	}

	@Test
	public void g7EventRegistrationFromInspection() throws Exception {
		login(ZHANG_MING);
		// quality inspection's 港航 form: calltype w009113, the event's key
		C005_EventRegActivity a = Robolectric.buildActivity(C005_EventRegActivity.class,
				new Intent("bpower.mobile.w006120_eventreg.C005_EventRegActivity", Uri.parse("calltype://w009113"))
						.putExtra("bundle_inui_name", "蛇口港务").putExtra("关键值", "102")).setup().get();
		idle();
		assertEquals("蛇口港务", ((EditText) a.findViewById(R.id.c005_object_name)).getText().toString());
		((EditText) a.findViewById(R.id.c005_descript)).setText("护舷缺失");
		((EditText) a.findViewById(R.id.c005_etbianhao)).setText("李工");
		((EditText) a.findViewById(R.id.c005_etbiaoduan)).setText("已补装");
		a.findViewById(R.id.c001_bphoto).performClick();
		takePhoto(a);
		a.findViewById(R.id.c001_bsubmit).performClick();
		StartApp.answer(DialogInterface.BUTTON_POSITIVE);
		// submitted, then exec 更新港航事件表 for the key; the screen closes with 20
		waitFor(() -> a.isFinishing());
		assertEquals(20, shadowOf(a).getResultCode());
		assertEquals("港航整改", db("select 业务类型 from 事件台帐 where 相关单号='102'"));
		assertEquals("已整改/李工", db("select 处理状态||'/'||责任人 from 事件台帐 where 事件编号=102"));
	}

	@Test
	public void g8ObjectFindEditSubmit() throws Exception {
		login(ZHANG_MING);
		C007_ObjectQryCondActivity c7 = Robolectric.buildActivity(C007_ObjectQryCondActivity.class,
				new Intent("bpower.mobile.w006140_objreg.C007_ObjectQryCondActivity").putExtra("WorkID", "w006140")).setup().get();
		((EditText) c7.findViewById(R.id.c007_object_name)).setText("市民中心");
		c7.findViewById(R.id.c007_query).performClick();
		C008_ObjectQryResultActivity c8 = Robolectric.buildActivity(C008_ObjectQryResultActivity.class,
				shadowOf(c7).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) c8.findViewById(R.id.c008_query_result);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		shadowOf(lv).performItemClick(1); // by name: 市民中心东站, 市民中心站
		C006_ObjectRegMainActivity c6 = Robolectric.buildActivity(C006_ObjectRegMainActivity.class,
				shadowOf(c8).getNextStartedActivity()).setup().get();
		EditText etPhone = (EditText) c6.findViewById(R.id.c006_phone);
		waitFor(() -> "83000001".equals(etPhone.getText().toString()));
		assertEquals("市民中心站", ((EditText) c6.findViewById(R.id.c006_object_name)).getText().toString());
		etPhone.setText("83009999");
		c6.findViewById(R.id.c001_bsubmit).performClick();
		StartApp.answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> c6.isFinishing());
		assertEquals("83009999", db("select 电话 from 管理对象台帐 where 管理对象电脑编号=1"));
	}

	@Test
	public void menuAndCallerActionsOpenTheScreens() {
		String[][] y = { { "bpower.mobile.w006000_paraset.C014_ParaSetActivity", null },
				{ "bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity", null },
				{ "bpower.mobile.w006054_lawquery.C002_LawQryMainActivity", null },
				{ "bpower.mobile.w006140_objreg.C007_ObjectQryCondActivity", null },
				{ "bpower.mobile.w006120_eventreg.C005_EventRegActivityNew", "calltype://w006120" },
				{ "bpower.mobile.w006120_eventreg.C005_EventRegActivity", "calltype://w009113" } };
		for (String[] s : y) {
			Intent i = s[1] == null ? new Intent(s[0]) : new Intent(s[0], Uri.parse(s[1]));
			ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
			assertEquals(s[0], r.activityInfo.name);
		}
	}

	@Test
	public void templatesAndSubmissionsOnTheServer() throws Exception {
		login(ZHANG_MING);
		BPowerRPCThreadExecutor x = new BPowerRPCThreadExecutor(ClientKernel.getKernel(), null);
		HashMap<String, String> cValues = new HashMap<String, String>();
		StringBuffer sErr = new StringBuffer();
		assertNotEquals(0, TableManager.GetData(x, "管理对象台帐", "999", cValues, sErr));
		assertTrue(sErr.toString(), sErr.toString().contains("记录不存在"));
		sErr.setLength(0);
		assertNotEquals(0, TableManager.Update(x, "没有的表", "1", "<数据项><备注>x</备注></数据项>", sErr));
		assertTrue(sErr.toString().contains("模板不存在"));
		// fields that are no column are left out
		StringBuffer sKey = new StringBuffer();
		assertEquals(0, TableManager.Insert(x, "管理对象附件台帐", "<数据项><管理对象电脑编号>2</管理对象电脑编号><类型>照片</类型><无此列>1</无此列></数据项>", sKey, sErr));
		assertEquals("2", db("select 管理对象电脑编号 from 管理对象附件台帐 where 电脑编号=" + sKey));
		// 业务提交: an unknown 功能 is refused; 对象登记 (C006 in the background) adds the object and its new photo
		BPowerPacket p = new BPowerPacket("移动业务管理器", "业务提交");
		p.addParam("sParam", "<参数><GUID>g</GUID><功能>没有的业务</功能></参数>");
		assertNotEquals(0, (int) x.remoteCall(p, false, 10).getResultItem());
		p = new BPowerPacket("移动业务管理器", "业务提交");
		p.addParam("sParam", "<参数><GUID>g</GUID><功能>对象登记</功能><对象登记><Key></Key><数据项><对象类型>停车场</对象类型><对象名称>新停车场</对象名称></数据项></对象登记></参数>");
		p.addParam("sAttachList", "<附件列表><附件><FileName>a.jpg</FileName><FileSize>3</FileSize><UpdateParam><数据项><管理对象电脑编号>%s</管理对象电脑编号><类型>照片</类型><存放位置>%s</存放位置></数据项></UpdateParam><Key></Key></附件></附件列表>");
		p.addBinParam("pFileStream1", new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 3);
		assertEquals(0, (int) x.remoteCall(p, false, 10).getResultItem());
		assertEquals("照片", db("select b.类型 from 管理对象台帐 a join 管理对象附件台帐 b on b.管理对象电脑编号=a.管理对象电脑编号 "
				+ "join 移动设备文件 f on f.路径=b.存放位置 where a.对象名称='新停车场'"));
	}
}
