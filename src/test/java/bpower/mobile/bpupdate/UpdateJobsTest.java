package bpower.mobile.bpupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import bpower.mobile.client.ClientLoginActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.BPUpdateInterface;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Zip;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;
import bpower.stub.update.UpdateServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs B1-B5 (auto-update) through the app's classes: ClientKernel.autoUpdate starts BPUpdateService
 * with the autoupdate.ini that points at the update stand-in; the service downloads, checks and
 * installs html.zip; BPUpdate1 drives the confirm path; the main screen fetches the INI from the
 * stand-in server when the versions differ; the updater's shutdown notice closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Rule
    public TemporaryFolder m_cTemp = new TemporaryFolder();

    private final Application m_cApp = RuntimeEnvironment.getApplication();
    private UpdateServer m_cUpdate;
    private ServiceController<BPUpdateService> m_cService;
    private StubServer m_cServer;

    @Before
    public void setUp() throws Exception {
        new File(PublicTools.PATH_BPOWER).mkdirs();
        m_cUpdate = UpdateServer.start(0, m_cTemp.newFolder("site"));
        writeIni("自动");
    }

    /** The app's kernel as the login screen sets it up (not logged in). */
    private void initKernel() {
        ClientKernel.setAppContext(m_cApp);
        ClientKernel.setMainActivity(Robolectric.buildActivity(Activity.class).create().get());
        ClientKernel.init();
    }

    @After
    public void tearDown() throws Exception {
        if (m_cService != null) {
            m_cService.get().abortUpdate();
            m_cService.destroy();
        }
        StartApp.reset();
        if (m_cServer != null)
            m_cServer.stop();
        m_cUpdate.stop();
        for (String s : new String[] { "autoupdate.ini", "bpupdate.ini", "bpcliver.txt", "verlist.xml", "html.zip",
                "_download/_html.zip" })
            new File(PublicTools.PATH_BPOWER, s).delete();
    }

    /** The stand-in's autoupdate.ini with 更新模式 sMode, where the app keeps it (bpower/autoupdate.ini). */
    private void writeIni(String sMode) throws Exception {
        Charset gbk = Charset.forName("GBK");
        String sIni = new String(m_cUpdate.getIni(), gbk).replace("更新模式=自动", "更新模式=" + sMode);
        Files.write(new File(ClientConst.AUTOUPDATE_INI).toPath(), sIni.getBytes(gbk));
    }

    /** ClientKernel.autoUpdate, then the started service intent given to the service (as Android would). */
    private BPUpdateService startUpdate() {
        ClientKernel.autoUpdate();
        return startUpdate(shadowOf(m_cApp).getNextStartedService());
    }

    private BPUpdateService startUpdate(Intent i) {
        assertNotNull(i);
        m_cService = Robolectric.buildService(BPUpdateService.class, i).create().startCommand(0, 1);
        shadowOf(m_cApp).setComponentNameAndServiceForBindService(new ComponentName(m_cApp, BPUpdateService.class),
                m_cService.get().onBind(i));
        return m_cService.get();
    }

    /** Runs the main looper until cDone holds (20 s at most). */
    static void waitFor(Callable<Boolean> cDone) throws Exception {
        for (int i = 0; i < 200 && !cDone.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cDone.call());
    }

    private static void waitState(BPUpdateService s, int nState) throws Exception {
        waitFor(() -> s.getState() == nState);
    }

    @Test
    public void b1StartUpdate() throws Exception {
        initKernel();
        ClientKernel.autoUpdate();
        assertEquals("启动自动更新,正在下载相关配置文件", ShadowToast.getTextOfLatestToast());
        Intent i = shadowOf(m_cApp).getNextStartedService();
        assertEquals(BPUpdateService.class.getName(),
                m_cApp.getPackageManager().resolveService(i, 0).serviceInfo.name);
        assertEquals(ClientConst.AUTOUPDATE_INI, i.getStringExtra("settings"));
        assertEquals(PublicTools.PATH_BPOWER, i.getStringExtra("installdir"));
        assertEquals("ClientLoginActivity", i.getStringExtra("restartclass"));
    }

    @Test
    public void b3DownloadCheckInstall() throws Exception {
        initKernel();
        BPUpdateService s = startUpdate();
        waitState(s, BPUpdateService.BPUPDATE_STATE_FINISH);
        File cZip = new File(PublicTools.PATH_BPOWER, "html.zip");
        assertArrayEquals(Files.readAllBytes(new File(m_cUpdate.getFolder(), "html.zip").toPath()),
                Files.readAllBytes(cZip.toPath()));
        assertEquals(1, s.getStatus().m_nInstalledCount);
        // the pages that ClientLoginActivity unzips into bpower/html/
        File cDir = m_cTemp.newFolder("bpower");
        new Zip(new Handler(Looper.getMainLooper())).unZipFiles(cZip, cDir.getPath());
        assertTrue(new File(cDir, "html/login.html").isFile());
    }

    @Test
    public void b4ScreenConfirmPath() throws Exception {
        writeIni("提示");
        initKernel();
        BPUpdateService s = startUpdate();
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD);
        Intent i = shadowOf(m_cApp).getNextStartedActivity();
        assertEquals(BPUpdate1.class.getName(), i.getComponent().getClassName());
        BPUpdate1 a = Robolectric.buildActivity(BPUpdate1.class, i).setup().get();
        TextView cStatus = a.findViewById(R.id.textview_status);
        Button cOk = a.findViewById(R.id.button_ok);
        waitFor(() -> cStatus.getText().toString().contains("是否下载"));
        assertEquals("下载", cOk.getText().toString());

        cOk.performClick();
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL);
        waitFor(() -> "安装".equals(cOk.getText().toString()));
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progressbar_file)).getProgress());

        cOk.performClick();
        waitFor(() -> cStatus.getText().toString().contains("已更新 1 个文件"));
        assertTrue(new File(PublicTools.PATH_BPOWER, "html.zip").isFile());
        cOk.performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void crcMismatchIsRefused() throws Exception {
        // same size, other bytes: the listed 校验码 no longer fits
        File cServed = new File(m_cUpdate.getFolder(), "html.zip");
        byte[] y = Files.readAllBytes(cServed.toPath());
        y[y.length / 2] ^= 1;
        Files.write(cServed.toPath(), y);
        initKernel();
        BPUpdateService s = startUpdate();
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD);
        assertTrue(s.getStatus().m_sLastErrorText, s.getStatus().m_sLastErrorText.contains("校验码不一致"));
        assertFalse(new File(PublicTools.PATH_BPOWER, "html.zip").exists());
        assertFalse(new File(PublicTools.PATH_BPOWER, "_download/_html.zip").exists());
    }

    @Test
    public void b2VersionCheckAtStartUp() throws Exception {
        // the stand-in server hands out the INI; the stored version differs from 全局参数.安卓版客户端版本 (1.0)
        m_cServer = StubServer.start(0);
        m_cUpdate.publish(m_cServer.getDatabase().connect());
        new File(ClientConst.AUTOUPDATE_INI).delete();
        StartApp.device(m_cServer.getPort(), StartApp.ZHANG_MING, "<autoupdate mode=\"always\"/>");
        SharedPreferences cPrefs = m_cApp.getSharedPreferences("config", 0);
        cPrefs.edit().putString("THIS_APP_VER", "1.1").commit();
        ClientMainActivity m = StartApp.login(StartApp.launch());
        // the main screen fetched the INI and started the updater, which stored the server's version
        waitFor(() -> {
            StartApp.startedServices();
            return "1.0".equals(cPrefs.getString("THIS_APP_VER", ""));
        });
        assertTrue(new String(Files.readAllBytes(new File(ClientConst.AUTOUPDATE_INI).toPath()), "GBK")
                .contains("http://127.0.0.1:" + m_cUpdate.getPort() + UpdateServer.LIST_PATH));

        // equal versions: nothing to update
        m.autoUpdate();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(StartApp.startedService());
    }

    @Test
    public void b5ShutdownNoticeClosesTheApp() throws Exception {
        // a device without the pages: the login screen offers to start the updater
        StartApp.device(9, StartApp.ZHANG_MING, "");
        new File(PublicTools.PATH_BPOWER, "html.zip").delete();
        new File(PublicTools.PATH_BPOWER, "html/login.html").delete();
        ClientLoginActivity a = StartApp.launch();
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = t.baseActivity = a.getComponentName();
        t.numRunning = 1;
        ShadowActivityManager cTasks = shadowOf((ActivityManager) m_cApp.getSystemService(Context.ACTIVITY_SERVICE));
        cTasks.setTasks(java.util.Collections.singletonList(t));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        BPUpdateService s = startUpdate(StartApp.startedService());

        // installed while the app runs: the service's notice closes it, then the update ends
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_APP_SHUTDOWN);
        waitFor(a::isFinishing);
        cTasks.setTasks(java.util.Collections.emptyList());
        waitState(s, BPUpdateService.BPUPDATE_STATE_FINISH);
    }
}
