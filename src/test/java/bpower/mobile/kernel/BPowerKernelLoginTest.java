/*
 * Exercises BPowerKernel against a local StubServer. Each test starts the server on a free port,
 * starts a kernel over a device whose only property is the storage path, and points the kernel's
 * connect host at the server. login() connects, sends the login through an AndroidRPCExecutor and
 * pumps the main looper until the callback records a result. The first test then checks the user
 * data and runs a good and a bad remote query. The second checks that a background task with a
 * binary attachment reaches the server's database byte for byte. tearDown stops the kernel before
 * the server it is connected to.
 */
package bpower.mobile.kernel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import bpower.mobile.BPowerMobile;
import bpower.mobile.android.AndroidRPCExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.packet.BPowerPacket;
import bpower.stub.server.StubServer;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The kernel connects to the stand-in server and logs in by IMSI (BPowerKernel.login), the result
 * reaching the executor's callback on the main thread; then a remote query over the same link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BPowerKernelLoginTest {

    /**
     * Static because the static nested NoDevice reads it. setUp resets it for each test to that
     * test's temporary folder, ending in '/'.
     */
    static String g_sDir;

    /** The device: no position; its storage is a temporary folder. */
    static class NoDevice extends BPowerMobile {
        public String doCommand(String sCommand, String sParam) { return null; }
        public boolean getCurrentCell(BPowerCellItem cCell) { return false; }
        public boolean getGPSInfo(BPowerGPSInfo cInfo) { return false; }
        public Location getLocation() { return null; }
        public boolean setProperty(String sName, String sValue) { return false; }
        /**
         * Only IDENT_SDPATH gets an answer; every other property name returns null.
         */
        public String getProperty(String sName) { return IDENT_SDPATH.equals(sName) ? g_sDir : null; }
        public boolean handleException(Throwable cException) { return false; }
        public void showMessage(String sTitle, String sMessage, int nType) { }
        public void halt(int nCode) { }
    }

    /** Records the last callback as "done n" or "error n code". */
    static class Result implements BPowerKernelWaitCallback {
        /**
         * Stays null until a done or error callback arrives; login() polls it and returns whatever
         * it holds.
         */
        String Last;
        public void onREDone(BPowerRemoteExecutor cSender, int nID, BPowerPacket cResult) { Last = "done " + nID; }
        public void onREError(BPowerRemoteExecutor cSender, int nID, int nCode, String sMsg) { Last = "error " + nID + " " + nCode; }
        public void onREWait(BPowerRemoteExecutor cSender, int nID, int nFlags) { }
        public void onREBegin(BPowerRemoteExecutor cSender, int nID) { }
        public void onREProgress(BPowerRemoteExecutor cSender, int nID, int nStage, int nTotal) { }
        public void onREUser(BPowerRemoteExecutor cSender, int nID, Object cSource, int nCall, int nParam) { }
    }

    @Rule
    public TemporaryFolder m_cTemp = new TemporaryFolder();

    private StubServer m_cServer;
    private BPowerKernel m_cKernel;

    @Before
    public void setUp() throws Exception {
        g_sDir = m_cTemp.getRoot().getPath() + "/";
        m_cServer = StubServer.start(0);
        m_cKernel = new BPowerKernel(new NoDevice());
        m_cKernel.start();
        // The host is given as "address,port", using the port the server reports because it was
        // started on port 0.
        m_cKernel.getSysParams().setConnectHost("127.0.0.1," + m_cServer.getPort());
    }

    @After
    public void tearDown() {
        m_cKernel.stop();
        m_cServer.stop();
    }

    private String login(String sExt) throws InterruptedException {
        Result cResult = new Result();
        m_cKernel.notifyConnect();
        // The executor is built with ID 1, and Result turns that ID into "done 1". The callback
        // arrives on the main thread, so the loop sleeps 50 ms and idles the main looper, up to
        // 200 times (about 10 s). On a timeout login() returns null, and the caller's assertEquals
        // fails.
        m_cKernel.login(1, 0, "", "", sExt, 10, new AndroidRPCExecutor(m_cKernel, cResult, 1));
        for (int i = 0; i < 200 && cResult.Last == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cResult.Last;
    }

    @Test
    public void loginByIMSIThenQuery() throws Exception {
        // The login extension string carries the IMSI, client version and OS as ';'-separated
        // key=value pairs.
        assertEquals("done 1", login("IMSI=460001234567890;ClientVer=99;OS=Android"));
        assertTrue(m_cKernel.isLogined());
        assertEquals("张明", m_cKernel.getUserName());
        assertEquals("张明@福田交通执法大队", m_cKernel.getUserFullName());
        assertEquals("执法人员", m_cKernel.getUserType());
        assertNotNull(m_cKernel.getUserPropertyStr("服务器参数.服务器时间"));
        assertFalse(m_cKernel.getAuthList().isEmpty());
        assertNotNull(m_cKernel.getAuthList().get(0).getFileName());

        BPowerQueryParam q = new BPowerQueryParam("select 姓名 from 移动设备用户列表 where 用户类型='执法人员'");
        // remoteQuery returns the row count, 3 for this filter. On an unknown column it returns -1
        // and sets ErrMsg on the same param object, which is why q is reused.
        assertEquals(3, new BPowerRPCThreadExecutor(m_cKernel, null).remoteQuery(q, 10));
        q.SQL = "select 没有的列 from 移动设备用户列表";
        assertEquals(-1, new BPowerRPCThreadExecutor(m_cKernel, null).remoteQuery(q, 10));
        assertNotNull(q.ErrMsg);
    }

    @Test
    public void backgroundTaskIsSentInChunks() throws Exception {
        assertEquals("done 1", login("IMSI=460001234567890;ClientVer=99;OS=Android"));
        // Casting i to byte wraps the values, so they cycle 0..127, -128..-1. A chunk stored out
        // of order would therefore fail the array comparison.
        byte[] yFile = new byte[10000];
        for (int i = 0; i < yFile.length; i++)
            yFile[i] = (byte) i;
        BPowerPacket cPkt = new BPowerPacket("移动业务管理器", "保存附件");
        cPkt.addParam("sFileName", "bg.jpg");
        cPkt.addBinParam("pFileStream", new ByteArrayInputStream(yFile), yFile.length);
        ArrayList<BPowerPacket> cList = new ArrayList<BPowerPacket>();
        cList.add(cPkt);
        assertNotNull(m_cKernel.addTask(BPowerBGTask.generateUniqueID(), "bg", "附件", "", 0, cList, true));
        // This loop only sleeps without idling the looper, because the task is sent by the kernel
        // itself. findTask is polled until the task reaches the SENT state, up to about 10 s.
        for (int i = 0; i < 200 && m_cKernel.findTask("bg", BPowerBGTask.TASK_STATE_SENT) == null; i++)
            Thread.sleep(50);
        assertNotNull(m_cKernel.findTask("bg", BPowerBGTask.TASK_STATE_SENT));
        // The test reads the server's database directly. The leading '%' matches the stored path
        // ending in bg.jpg, whatever folder prefix was stored with it.
        ResultSet rs = m_cServer.getDatabase().connect().createStatement().executeQuery(
                "select 内容 from 移动设备文件 where 路径 like '%bg.jpg'");
        assertTrue(rs.next());
        assertArrayEquals(yFile, rs.getBytes(1));
    }
}
