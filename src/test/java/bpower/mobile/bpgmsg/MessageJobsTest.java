package bpower.mobile.bpgmsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import bpower.mobile.android.AndroidBGTaskMan;
import bpower.mobile.android.AndroidRPCExecutor;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.stub.server.StubServer;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Jobs C1-C8 (messages, position reporting, pending work, pushes, background transfer) through
 * the app's classes, the app's kernel (ClientKernel) logged in to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	static final String ZHANG_MING = "460001234567890", LI_QIANG = "460001234567891";

	private StubServer m_cServer;
	private BPowerKernel m_cKernel;
	private boolean m_bLogined;

	/** Starts the stand-in server and logs the app's kernel in as the seed user of sIMSI. */
	private void login(String sIMSI) throws Exception {
		m_cServer = StubServer.start(0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card: tasks, INI files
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
		// the app keeps its kernel in a static field: the next test builds its own
		Field f = ClientKernel.class.getDeclaredField("m_Kernel");
		f.setAccessible(true);
		f.set(null, null);
		if (m_cServer != null)
			m_cServer.stop();
	}

	/** Runs the main looper until cDone holds (15 s at most). */
	static void waitFor(Callable<Boolean> cDone) throws Exception {
		for (int i = 0; i < 300 && !cDone.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cDone.call());
	}

	/** The first value of a query on the stand-in's database. */
	private String db(String sSQL) throws Exception {
		try (Connection c = m_cServer.getDatabase().connect()) {
			Statement cStm = c.createStatement();
			if (!cStm.execute(sSQL))
				return null;
			ResultSet rs = cStm.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void answerYes() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the main screen's handler got from the message service ("what:obj"). */

	@Test
	public void c8BackgroundTransferListsAndResends() throws Exception {
		login(LI_QIANG);
		m_cKernel.setBackgroundTaskPaused(true);
		BPowerPacket cPkt = new BPowerPacket("移动设备管理器", "保存位置");
		cPkt.addParam("Lat", 22.54);
		cPkt.addParam("Lng", 113.95);
		ArrayList<BPowerPacket> cList = new ArrayList<BPowerPacket>();
		cList.add(cPkt);
		BPowerBGTask cTask = m_cKernel.addTask(BPowerBGTask.generateUniqueID(), "c8", "上报GPS", "", 0, cList, true);
		m_cKernel.saveUserPosition(false); // queued as a hidden task: not listed

		// the menu item w006002 opens the screen by its action
		AndroidBGTaskMan a = Robolectric.buildActivity(AndroidBGTaskMan.class,
				new Intent("bpower.mobile.android.AndroidBGTaskMan").putExtra("WorkID", "w006002")).setup().get();
		ListView lvQueued = (ListView) a.findViewById(R.id.c911_lv_paiduizhong);
		assertEquals(1, lvQueued.getCount());
		assertTrue(((String) lvQueued.getItemAtPosition(0)).startsWith(cTask.getID() + "\n标题: 上报GPS"));
		assertNull(db("select count(*) from 移动设备位置 having count(*)>0"));

		// transfer is paused: the screen asks, 是 un-pauses and the task is sent
		answerYes();
		waitFor(() -> "1".equals(db("select count(*) from 移动设备位置 where 用户序号=2 and 纬度=22.54")));
		ListView lvDone = (ListView) a.findViewById(R.id.c911_lv_yiwancheng);
		waitFor(() -> lvDone.getCount() == 1);
		assertEquals(0, lvQueued.getCount());

		// resend it from the done tab
		a.getTabHost().setCurrentTab(1);
		lvDone.setItemChecked(0, true);
		a.findViewById(R.id.c911_chongfa2).performClick();
		answerYes();
		waitFor(() -> "2".equals(db("select count(*) from 移动设备位置 where 用户序号=2 and 纬度=22.54")));
	}
}
