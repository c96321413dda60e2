/*
 * Drives the app's auto-update jobs end to end under Robolectric. Each test starts a business
 * server and an update server. The update server publishes an INI and file list that point at a
 * fresh site folder, and that INI is copied into the business server's database. The test then
 * reaches the main or login screen through the StartApp helpers and triggers the update check.
 * updater() drains the services the app asked to start until a BPUpdateService is among them, and
 * waitState polls that service until it reaches a given state. The found service is kept in a
 * field, so tearDown can abort and destroy it before the servers stop.
 */
package bpower.mobile.bpupdate;

import static bpower.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import bpower.mobile.client.ClientLoginActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.PublicTools;
import bpower.stub.server.StubServer;
import bpower.stub.update.UpdateServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs B1-B5 (auto-update) from the app's start (StartApp): the home page's autoUpdate (or the
 * start-up check) fetches autoupdate.ini from the stand-in server, which points at the update
 * stand-in; ClientKernel.autoUpdate starts BPUpdateService, which downloads, checks and installs
 * html.zip; BPUpdate1 drives the confirm path; the updater's shutdown notice closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    /**
     * JUnit creates a new folder for each test and removes it afterwards, so every test's update
     * site starts from the files UpdateServer.start puts there.
     */
    @Rule
    public TemporaryFolder m_cTemp = new TemporaryFolder();

    private final Application m_cApp = RuntimeEnvironment.getApplication();
    private StubServer m_cServer;
    private UpdateServer m_cUpdate;
    /**
     * Stays null until updater() finds the service; tearDown only aborts and destroys it when a
     * test got that far.
     */
    private BPUpdateService m_cService;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; the tests read the real one back through
        // getPort().
        m_cServer = StubServer.start(0);
        m_cUpdate = UpdateServer.start(0, m_cTemp.newFolder("site"));
        // Copies the update server's INI into the business server's database, so the app's fetch
        // of autoupdate.ini names this run's update server and port.
        m_cUpdate.publish(m_cServer.getDatabase().connect());
    }

    @After
    public void tearDown() throws Exception {
        if (m_cService != null) {
            // Robolectric does not run the service lifecycle here, so the download is aborted and
            // onDestroy is called by hand before the servers it talks to are stopped.
            m_cService.abortUpdate();
            m_cService.onDestroy();
        }
        stop(m_cServer);
        m_cUpdate.stop();
        // the storage folder outlives the test (PATH_BPOWER is set once): the updater's files go
        for (String s : new String[] { "autoupdate.ini", "bpupdate.ini", "bpcliver.txt", "verlist.xml", "html.zip",
                "_download/_html.zip" })
            new File(PublicTools.PATH_BPOWER, s).delete();
    }

    /** The stand-in server's autoupdate.ini with 更新模式 sMode. */
    private void publish(String sMode) throws Exception {
        // The stored INI is GBK text; decoding and re-encoding it with the same charset keeps
        // every other byte as it was. If the INI has no 更新模式=自动 line, replace changes nothing and
        // the published mode stays.
        Charset gbk = Charset.forName("GBK");
        try (Connection c = m_cServer.getDatabase().connect()) {
            // The Java literal holds an escaped backslash, so SQL compares against a single
            // backslash between 全局参数 and autoupdate.ini.
            PreparedStatement p = c.prepareStatement("update 移动设备文件 set 内容=? where 路径='全局参数\\autoupdate.ini'");
            p.setBytes(1, new String(m_cUpdate.getIni(), gbk).replace("更新模式=自动", "更新模式=" + sMode).getBytes(gbk));
            p.executeUpdate();
        }
    }

    /** The main screen as 张明 with an older version than the server's, its page's autoUpdate called. */
    private ClientMainActivity autoUpdate() throws Exception {
        ClientMainActivity m = start(m_cServer, ZHANG_MING);
        // 1.1 differs from the server's client version (1.0 per b2), which is what makes the check
        // go on to the updater.
        m.getSharedPreferences("config", 0).edit().putString("THIS_APP_VER", "1.1").commit();
        // Invokes the page bridge's runTheWork with "autoUpdate", as the home page would.
        call(m, "runTheWork", "autoUpdate");
        return m;
    }

    /** The services the app started, created and given their command, until the update service is among them. */
    private BPUpdateService updater() throws Exception {
        // Each poll takes every queued service intent, creates that service and hands it its
        // command; if several BPUpdateService intents are queued, the last one wins. 400 is the
        // waitFor limit passed to the helper.
        assertTrue(waitFor(() -> {
            Intent i;
            while ((i = startedService()) != null) {
                Service s = service(i);
                if (s instanceof BPUpdateService)
                    m_cService = (BPUpdateService) s;
            }
            // Once the field is set it stays set, so later polls succeed at once even if nothing
            // new was started.
            return m_cService != null;
        }, 400));
        return m_cService;
    }

    private static void waitState(BPUpdateService s, int nState) throws Exception {
        // Fails the test if the service never shows nState within the waitFor limit.
        assertTrue(waitFor(() -> s.getState() == nState, 400));
    }

    @Test
    public void b2VersionCheckAtStartUp() throws Exception {
        // mode always; the stored version differs from 全局参数.安卓版客户端版本 (1.0)
        device(m_cServer.getPort(), ZHANG_MING, "<autoupdate mode=\"always\"/>");
        SharedPreferences cPrefs = m_cApp.getSharedPreferences("config", 0);
        // Same "config" preferences the main screen reads; the value must differ from the server's
        // for the start-up check to act.
        cPrefs.edit().putString("THIS_APP_VER", "1.1").commit();
        ClientMainActivity m = login(launch());
        // the main screen fetched the INI and started the updater, which stored the server's version
        assertTrue(waitFor(() -> {
            // The app's started services run only when this helper creates them, so without it the
            // updater would never store the server's version and the wait would time out.
            startedServices();
            return "1.0".equals(cPrefs.getString("THIS_APP_VER", ""));
        }, 400));
        // The fetched INI is read back as GBK and must carry the update server's own port and list
        // path, showing the download replaced any older file.
        assertTrue(new String(Files.readAllBytes(new File(ClientConst.AUTOUPDATE_INI).toPath()), "GBK")
                .contains("http://127.0.0.1:" + m_cUpdate.getPort() + UpdateServer.LIST_PATH));

        // equal versions: the home page's autoUpdate has nothing to update
        call(m, "runTheWork", "autoUpdate");
        // Runs pending main-looper work so the toast from the version check is posted before it is
        // read.
        idle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // Equal versions start no service at all.
        assertNull(startedService());
    }

    @Test
    public void b1b3StartDownloadCheckInstall() throws Exception {
        autoUpdate();
        // B1: the updater is started with the INI, the install folder and the screen to restart
        assertTrue(waitFor(() -> shadowOf(m_cApp).peekNextStartedService() != null, 400));
        // The toast shows the updater was asked for before it has run anything.
        assertEquals("启动自动更新,正在下载相关配置文件", ShadowToast.getTextOfLatestToast());
        // peek leaves the intent queued, so updater() can still take it and create the service.
        Intent i = shadowOf(m_cApp).peekNextStartedService();
        // Resolving through the package manager checks that the intent's action maps to
        // BPUpdateService in the manifest.
        assertEquals(BPUpdateService.class.getName(),
                m_cApp.getPackageManager().resolveService(i, 0).serviceInfo.name);
        assertEquals(ClientConst.AUTOUPDATE_INI, i.getStringExtra("settings"));
        assertEquals(PublicTools.PATH_BPOWER, i.getStringExtra("installdir"));
        assertEquals("ClientLoginActivity", i.getStringExtra("restartclass"));
        // B3: it downloads, checks and installs the listed file
        BPUpdateService s = updater();
        // FINISH is only reached after download, check and install. The byte comparison then
        // proves the installed html.zip is exactly the served one.
        waitState(s, BPUpdateService.BPUPDATE_STATE_FINISH);
        assertArrayEquals(Files.readAllBytes(new File(m_cUpdate.getFolder(), "html.zip").toPath()),
                Files.readAllBytes(new File(PublicTools.PATH_BPOWER, "html.zip").toPath()));
        // The site lists a single file, so exactly one install is counted.
        assertEquals(1, s.getStatus().m_nInstalledCount);
    }

    @Test
    public void b1KeptSettingsSurviveAFailedFetch() throws Exception {
        // a device that kept its autoupdate.ini; the server has none to give
        ClientMainActivity m = start(m_cServer, ZHANG_MING);
        // The kept INI is written before the server's copy is deleted, so the fetch that follows
        // has nothing to replace it with.
        Files.write(new File(ClientConst.AUTOUPDATE_INI).toPath(), m_cUpdate.getIni());
        try (Connection c = m_cServer.getDatabase().connect()) {
            c.prepareStatement("delete from 移动设备文件 where 路径='全局参数\\autoupdate.ini'").executeUpdate();
        }
        m.getSharedPreferences("config", 0).edit().putString("THIS_APP_VER", "1.1").commit();
        call(m, "runTheWork", "autoUpdate");
        // the failed fetch leaves the kept settings whole
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("'自动更新'操作失败"), 400));
        // The local file must still equal the update server's INI byte for byte, so the failed
        // fetch neither truncated nor overwrote it.
        assertArrayEquals(m_cUpdate.getIni(), Files.readAllBytes(new File(ClientConst.AUTOUPDATE_INI).toPath()));
    }

    @Test
    public void b4ScreenConfirmPath() throws Exception {
        // Any mode other than 自动 here makes the service stop at WAIT_DOWNLOAD and hand control to
        // the BPUpdate1 screen.
        publish("提示");
        autoUpdate();
        BPUpdateService s = updater();
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD);
        // The screen the service starts next is taken as BPUpdate1; the cast fails the test if it
        // is anything else.
        BPUpdate1 a = (BPUpdate1) next();
        TextView cStatus = a.findViewById(R.id.textview_status);
        Button cOk = a.findViewById(R.id.button_ok);
        assertTrue(waitFor(() -> cStatus.getText().toString().contains("是否下载"), 400));
        assertEquals("下载", cOk.getText().toString());

        // The same button steps through the flow. The first click downloads, the second (labelled
        // 安装) installs, and the third closes the screen.
        cOk.performClick();
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL);
        assertTrue(waitFor(() -> "安装".equals(cOk.getText().toString()), 400));
        // A full progress bar confirms the whole file arrived before install is offered.
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progressbar_file)).getProgress());

        cOk.performClick();
        assertTrue(waitFor(() -> cStatus.getText().toString().contains("已更新 1 个文件"), 400));
        assertTrue(new File(PublicTools.PATH_BPOWER, "html.zip").isFile());
        // After the install report, the third click finishes the activity.
        cOk.performClick();
        assertTrue(waitFor(a::isFinishing, 400));
    }

    @Test
    public void crcMismatchIsRefused() throws Exception {
        // same size, other bytes: the listed 校验码 no longer fits
        File cServed = new File(m_cUpdate.getFolder(), "html.zip");
        // Flipping the low bit of the middle byte keeps the length the same; for a 1000-byte file
        // that is index 500. Only the 校验码 check can then notice the change.
        byte[] y = Files.readAllBytes(cServed.toPath());
        y[y.length / 2] ^= 1;
        Files.write(cServed.toPath(), y);
        autoUpdate();
        BPUpdateService s = updater();
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD);
        assertTrue(s.getStatus().m_sLastErrorText, s.getStatus().m_sLastErrorText.contains("校验码不一致"));
        // The refused download is not left in the _download folder, so a redownload starts clean.
        assertFalse(new File(PublicTools.PATH_BPOWER, "_download/_html.zip").exists());
    }

    @Test
    public void b5ShutdownNoticeClosesTheApp() throws Exception {
        // a device without the pages (and no server): the login screen offers to start the updater
        device(9, ZHANG_MING, "");
        // The device keeps an INI pointing at the update server, while port 9 has no business
        // server behind it.
        Files.write(new File(ClientConst.AUTOUPDATE_INI).toPath(), m_cUpdate.getIni());
        // Without html.zip and login.html the login screen has no pages and offers to start the
        // updater instead.
        new File(PublicTools.PATH_BPOWER, "html.zip").delete();
        new File(PublicTools.PATH_BPOWER, "html/login.html").delete();
        ClientLoginActivity a = launch();
        // A fake task list with the login screen as both top and base activity makes the service
        // see the app as running when it is ready to install.
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = t.baseActivity = a.getComponentName();
        t.numRunning = 1;
        ShadowActivityManager cTasks = shadowOf((ActivityManager) m_cApp.getSystemService(Context.ACTIVITY_SERVICE));
        cTasks.setTasks(java.util.Collections.singletonList(t));
        // Accepts the login screen's offer, which starts the update service.
        answer(AlertDialog.BUTTON_POSITIVE);
        BPUpdateService s = updater();

        // installed while the app runs: the service's notice closes it, then the update ends
        waitState(s, BPUpdateService.BPUPDATE_STATE_WAIT_APP_SHUTDOWN);
        // The service's shutdown notice must finish the login screen while the service waits.
        assertTrue(waitFor(a::isFinishing, 400));
        // Emptying the task list lets the service see the app gone, so it can finish the install.
        cTasks.setTasks(java.util.Collections.emptyList());
        waitState(s, BPUpdateService.BPUPDATE_STATE_FINISH);
    }
}
