package bpower.mobile.w006200_report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import bpower.mobile.android.AndroidRPCExecutor;
import bpower.mobile.client.R;
import bpower.mobile.client.locTest.BaiduLocation;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;
import bpower.stub.server.StubServer;
import bpower.test.ShadowXmlParse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Report jobs D1-D15 through the app's classes, the kernel logged in to the stand-in server; a page's
 * bridge calls are made as the page makes them (no JavaScript runs here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXmlParse.class)
public class ReportJobsTest {

	static final String ZHANG_MING = "460001234567890", LI_QIANG = "460001234567891";

	private StubServer m_cServer;
	private BPowerKernel m_cKernel;
	private boolean m_bLogined;

	/** Starts the stand-in server, ships the INI files, logs in as the seed user of sIMSI (the phone's IMSI). */
	private void login(String sIMSI) throws Exception {
		m_cServer = StubServer.start(0);
		File cDir = new File(PublicTools.PATH_BPOWER);
		cDir.mkdirs();
		for (String s : new String[] { "BPFaultParam.ini", "BPCEParam.ini" })
			Files.copy(new File("src/main/assets/bpower/" + s).toPath(), new File(cDir, s).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(sIMSI);
		ClientKernel.setAppContext(RuntimeEnvironment.getApplication());
		PublicTools.setAppContext(RuntimeEnvironment.getApplication());
		ClientKernel.setMainActivity(Robolectric.buildActivity(Activity.class).create().get());
		ClientKernel.init();
		m_cKernel = ClientKernel.getKernel();
		m_cKernel.getSysParams().setConnectHost("127.0.0.1," + m_cServer.getPort());
		m_cKernel.notifyConnect();
		m_cKernel.login(1, 0, "", "", "IMSI=" + sIMSI + ";ClientVer=99;OS=Android", 10,
				new AndroidRPCExecutor(m_cKernel, new BPowerKernelWaitCallback() {
					public void onREDone(BPowerRemoteExecutor c, int nID, BPowerPacket r) { m_bLogined = true; }
					public void onREError(BPowerRemoteExecutor c, int nID, int nCode, String s) { }
					public void onREWait(BPowerRemoteExecutor c, int nID, int nFlags) { }
					public void onREBegin(BPowerRemoteExecutor c, int nID) { }
					public void onREProgress(BPowerRemoteExecutor c, int nID, int nStage, int nTotal) { }
					public void onREUser(BPowerRemoteExecutor c, int nID, Object o, int n1, int n2) { }
				}, 1));
		waitFor(() -> m_bLogined);
	}

	@After
	public void tearDown() throws Exception {
		if (m_cKernel != null)
			m_cKernel.stop();
		Field f = ClientKernel.class.getDeclaredField("m_Kernel");
		f.setAccessible(true);
		f.set(null, null);
		if (m_cServer != null)
			m_cServer.stop();
	}

	/** Runs the main looper until cDone holds (10 s at most). */
	static void waitFor(Callable<Boolean> cDone) throws Exception {
		for (int i = 0; i < 200 && !cDone.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		idle();
		assertTrue(cDone.call());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String db(String sSQL) throws Exception {
		try (Connection c = m_cServer.getDatabase().connect()) {
			ResultSet rs = c.createStatement().executeQuery(sSQL);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The phone's position (the app's location client). */
	private static void move(double fLat, double fLng) {
		Location l = new Location("gps");
		l.setLatitude(fLat);
		l.setLongitude(fLng);
		l.setTime(System.currentTimeMillis());
		BaiduLocation.getInstance().onLocationChanged(l);
	}

	private static String lastUrl(Activity a) {
		WebView w = (WebView) a.findViewById(R.id.baozhangWebView);
		System.out.println("DBG url " + w.getUrl() + " | " + w.getOriginalUrl());
		return shadowOf(w).getLastLoadedUrl();
	}

	/** The bridge object the screen's page talks to. */
	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity a) {
		return (T) shadowOf((WebView) a.findViewById(R.id.baozhangWebView)).getJavascriptInterface("webViewObject");
	}

	private static void answer(int nButton) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(nButton).performClick();
		idle();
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

	private static Intent menu(String sAction, String sHost) {
		return new Intent(sAction, Uri.parse("calltype://" + sHost));
	}

	@Test
	public void d1RegisterFault() throws Exception {
		login(LI_QIANG);
		move(22.5500, 114.1000);
		C001_ReportActivity a = Robolectric.buildActivity(C001_ReportActivity.class,
				menu("bpower.mobile.w006200_report", "w006200")).setup().get();
		waitFor(() -> lastUrl(a) != null);
		assertTrue(lastUrl(a), lastUrl(a).endsWith("html/guzhangbaoxiu.html"));
		C001_ReportActivity.ReportObject page = bridge(a);
		String sForm = page.setDetailData();
		assertTrue(sForm, sForm.contains("信号灯"));
		page.takePhoto();
		idle();
		takePhoto(a);
		System.out.println("DBG atta " + a.attaList.size()+" "+ShadowAlertDialog.getLatestAlertDialog());
		page.onReportClick("<设施类别>交通管理设施</设施类别><一级区域>东区</一级区域><二级区域>东一片</二级区域>"
				+ "<设施类型>信号灯</设施类型><故障类型>损坏</故障类型><损坏程度>一般</损坏程度><故障路名>深南大道</故障路名>"
				+ "<故障地点>深南大道与彩田路口</故障地点><故障描述>信号灯不亮</故障描述><报障人>李强</报障人>"
				+ "<报障单位>市政设施养护公司</报障单位><报障时间>2024-05-01 10:00:00</报障时间>");
		idle();
		System.out.println("DBG dlg "+ShadowAlertDialog.getLatestAlertDialog()+" "+org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> db("select 故障流水号 from 安全设施故障 where 故障描述='信号灯不亮' and 报障人='李强'") != null);
		assertEquals("派单", db("select 下一处理环节 from 安全设施故障 where 报障人='李强'"));
		assertEquals("1", db("select count(*) from 事件附件台帐 a join 安全设施故障 f on f.事件id=a.事件id where f.报障人='李强'"));
	}
}
