package bpower.mobile.bpupdate;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.webkit.URLUtil;

import bpower.common.INIFile;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds all run state in instance fields that the handler thread, the worker thread and binder
 * callers share; only m_ClientHandler access is synchronized, and the flags and counters the loops
 * poll are volatile or live in m_Status.
 */
public class BPUpdateService extends Service {

    /**
     * Besides tagging log output, this string also names the HandlerThread that doInit starts.
     */
    public static final String TAG = "bpupdate";
    public static final boolean DEBUG = true;

    /**
     * Plain text file in the settings directory; saveProductVersion overwrites it with m_sVersion
     * after a finished update or when nothing needs updating.
     */
    private static final String S_VER_FILENAME = "bpcliver.txt";
    /**
     * Optional file in the settings directory whose first line loadDevicesExtIdent reads and
     * initDevicesInfo appends to the device string.
     */
    private static final String S_IDENT_FILENAME = "bpcliextid.txt";
    /**
     * Local INI in the settings directory that keeps the last settings file name and the product
     * filters; deleteInstallFiles never deletes it, and its presence decides which settings source
     * handleStartCommand uses.
     */
    private static final String S_INI_FILENAME = "bpupdate.ini";
    /**
     * The section and key names below are used verbatim for INIFile reads and writes, so a
     * settings file must spell them exactly the same way to be understood.
     */
    private static final String S_SEC_SETTINGS = "基本设置";
    private static final String S_KEY_LAST_SETTINGS_FILENAME = "最近配置文件名";
    private static final String S_KEY_DEFAULT_INSTALL_DIR = "默认安装目录";
    private static final String DEFAULT_INSTALL_DIR = "";
    private static final String S_UPG_PRM_SEC_SETTINGS = "基本设置";
    private static final String S_UPG_PRM_SEC_SERVER_LIST = "服务器清单";
    /**
     * Server sections are numbered from 1: doDownloadVerList appends the index to this prefix, so
     * with a count of 3 it reads the prefix followed by 1, 2 and 3 in that order.
     */
    private static final String S_UPG_PRM_SEC_SERVER_PREFIX = "服务器";
    private static final String S_UPG_PRM_LISTFILE = "版本清单文件名";
    private static final String S_UPG_PRM_PRODUCTS = "产品标识";
    private static final String S_UPG_PRM_PRODUCTS_VERSION = "产品版本";
    private static final String S_UPG_PRM_LOCATION = "区域标识";
    /**
     * loadSettings also accepts the English aliases auto, autodownload and confirm for the first
     * three mode values; the skip value has no English alias.
     */
    private static final String S_UPG_PRM_MODE = "更新模式";
    private static final String S_UPG_PRM_MODE_AUTO = "自动";
    private static final String S_UPG_PRM_MODE_AUTO_DL = "自动下载";
    private static final String S_UPG_PRM_MODE_CONFIRM = "提示";
    private static final String S_UPG_PRM_MODE_SKIP = "不更新";
    /**
     * Given in minutes; onUpdateStartDelayNotify multiplies it by 60, so the default 15 gives a
     * 900 second countdown.
     */
    private static final String S_UPG_PRM_DELAY_NOTIFY_MINUTE = "稍后提醒时间";
    /**
     * Both timeout keys are read in seconds and loadSettings multiplies them by 1000 into
     * milliseconds before they reach HttpURLConnection.
     */
    private static final String S_UPG_PRM_CONNECT_TIMEOUT = "连接超时值";
    private static final String S_UPG_PRM_DOWNLOAD_TIMEOUT = "下载超时值";
    private static final String S_UPG_PRM_MUST_UPDATE = "必须更新";
    private static final String S_UPG_PRM_RESTART_PKG = "重启包名";
    private static final String S_UPG_PRM_RESTART_CLS = "重启类名";
    private static final String S_UPG_PRM_RESTART_PRM = "重启参数";
    private static final String S_UPG_PRM_SYSNAME = "系统名称";
    private static final String S_UPG_PRM_VERSION = "版本";
    private static final String S_UPG_PRM_DEVICES = "型号标识";
    private static final String S_UPG_PRM_IDENT_COUNT = "数量";
    private static final String S_UPG_PRM_OS_VER = "操作系统版本";
    private static final String S_UPG_PRM_OS_SDK = "操作系统SDK版本";
    /**
     * A value of 0 leaves the connection's own timeout untouched, because downloadRemoteFile and
     * downloadFileVerList only call the setters for values above 0.
     */
    private static final int DEF_CONNECT_TIMEOUT_SECONDS = 0;
    private static final int DEF_DOWNLOAD_TIMEOUT_SECONDS = 0;
    private static final int DEF_DELAY_NOTIFY_MINUTE = 15;

    /**
     * With BPWM_AUTO the service downloads and installs without asking, with BPWM_AUTO_DOWNLOAD it
     * downloads without asking but confirms before installing, and with BPWM_CONFIRM it asks
     * before both steps.
     */
    public static final int BPWM_AUTO = 1;
    public static final int BPWM_AUTO_DOWNLOAD = 2;
    public static final int BPWM_CONFIRM = 3;
    public static final int BPWM_SKIP_UPDATE = 4;
    public static final int BPWM_SHUTDOWN = 5;

    // 处理流程状态定义
    public static final int BPUPDATE_STATE_START = 1;                       // 启动服务
    /**
     * State values go to the client as arg1 of every processing notification and are also returned
     * by getState; the numbers do not follow execution order, for example WAIT_APP_SHUTDOWN is 13
     * though declared last.
     */
    public static final int BPUPDATE_STATE_INIT = 2;                        // 显示主界面
    public static final int BPUPDATE_STATE_DOWNLOAD_VERLIST = 3;            // #3 下载版本清单
    public static final int BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST = 4;     // #4 重新下载版本清单
    public static final int BPUPDATE_STATE_PARSE_VERLIST = 5;               // #5 处理版本清单
    public static final int BPUPDATE_STATE_WAIT_DOWNLOAD = 6;               // #6 等待下载文件
    public static final int BPUPDATE_STATE_DOWNLOAD = 7;                    // #7 下载文件
    public static final int BPUPDATE_STATE_WAIT_REDOWNLOAD = 8;             // #8 等待再次下载
    public static final int BPUPDATE_STATE_REDOWNLOAD = 9;                  // #9 再次下载文件
    public static final int BPUPDATE_STATE_WAIT_INSTALL = 10;               // #10 等待安装
    public static final int BPUPDATE_STATE_INSTALL = 11;                    // #11 安装文件
    public static final int BPUPDATE_STATE_WAIT_REINSTALL = 12;             // #12 等待再次安装
    /**
     * Set while hasUpdateFiles(true) checks whether the install step really brought every entry up
     * to date.
     */
    public static final int BPUPDATE_STATE_CHECK_INSTALL = 14;              // #14 检验安装结果
    public static final int BPUPDATE_STATE_FINISH = 15;                     // 处理完成
    public static final int BPUPDATE_STATE_ERROR = 16;                      // 发生错误
    public static final int BPUPDATE_STATE_FINAL = 17;                      // 结束服务
    public static final int BPUPDATE_STATE_DELETE_FILE = 18;                // 删除安装文件
    /**
     * Entered by doWaitAppShutdown while the package named in m_sRestartPkg still has running
     * tasks.
     */
    public static final int BPUPDATE_STATE_WAIT_APP_SHUTDOWN = 13;          // #13 等待应用程序关闭

    /**
     * Shares the value 2 with BPUPDATE_NOTIFY_END.
     */
    public static final int BPUPDATE_NOTIFY_FINISH_EXIT = 2;                // 通知服务已经结束退出

    /**
     * When true, a recorded settings file name that points at a missing or empty file makes
     * handleStartCommand fall back to the bundled defaultsettings resource.
     */
    private static final boolean ENABLE_USE_RESOURCE_SETTINGS = true;
    /**
     * Boolean extra put on every intent that opens BPUpdate1, so the activity can tell it was
     * launched by the service.
     */
    public static final String BPUPDATE_FROM_SERVICE = "fromservice";

    /**
     * These flags travel as arg2 of processing notifications; CHECKSUM is 0x03, the NEW and GO
     * bits together, and is sent once per buffer while a CRC is computed.
     */
    public static final int BPUPDATE_FLAG_NEW = 0x01;
    // 检验文件校验码
    public static final int BPUPDATE_FLAG_CHECKSUM = 0x03;
    public static final int BPUPDATE_FLAG_GO = 0x02;

    /**
     * Used as Message.what for the client: 1 carries a status snapshot and 2 tells the client the
     * service is ending. PROGRESS has the same value as BEGIN, and these constants are also passed
     * as the flags argument.
     */
    public static final int BPUPDATE_NOTIFY_BEGIN = 1;
    public static final int BPUPDATE_NOTIFY_PROGRESS = 1;
    public static final int BPUPDATE_NOTIFY_END = 2;

    // 服务内部消息
    private static final int BPUPDATE_MSG_START = 1;                        // 检查版本并开始下载
    /**
     * Internal command codes: sendCommandToService posts them to ServiceHandler, which dispatches
     * each to an onUpdate or reset method.
     */
    private static final int BPUPDATE_MSG_START_DOWNLOAD = 2;               // 开始下载文件
    private static final int BPUPDATE_MSG_START_INSTALL = 3;                // 开始安装文件
    private static final int BPUPDATE_MSG_START_DELAY_NOTIFY = 4;           // 开始延时通知
    private static final int BPUPDATE_MSG_START_RESET = 5;                  // 重置客户端产品
    private static final int BPUPDATE_MSG_STOP = 6;                         // 结束服务

    /**
     * Temp downloads go to the directory named by the prefix plus this name under the work
     * directory, or to the app-private directory of this name when no work directory is set.
     */
    private static final String DOWNLOAD_TEMP_DIR = "download";
    /**
     * Prepended to each temp file name, so a list entry dir/app.apk downloads into a temp file
     * named _app.apk.
     */
    private static final String DOWNLOAD_TEMP_FILE_PREFIX = "_";
    /**
     * App-private directory used by getSettingFile when no work directory is set.
     */
    private static final String LOCAL_SETTINGS_DIR = "settings";

    /**
     * Buffer size for both the HTTP read loop and the CRC32 read loop, so progress is reported at
     * most once per 16 KB.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 16 * 1024; // 16 KB
    /**
     * Number of attempts per file inside doDownload before it counts the file as failed.
     */
    private static final int DOWNLOAD_RETRY_MAX = 2;
    /**
     * Retry waits grow linearly from this base: attempt n waits n times 60 seconds, and
     * waitRetrySeconds caps every wait at DOWNLOAD_RETRY_INTERVAL_MAX, 900 seconds.
     */
    private static final int DOWNLOAD_RETRY_INTERVAL_MIN = 60;  // 秒
    private static final int DOWNLOAD_RETRY_INTERVAL_MAX = 900;  // 秒
    /**
     * Seconds openFile sleeps after launching the installer for one file before the next file is
     * handled.
     */
    private static final int INSTALL_WAIT_SECONDS = 2;
    /**
     * doWaitAppShutdown polls every 3 seconds and re-broadcasts its shutdown request every 900
     * seconds, which is 900 / 3 = 300 polls per broadcast.
     */
    private static final int CHECK_APP_EXIT_INTERVAL = 3;
    private static final int NOTIFY_APP_EXIT_INTERVAL = 900;
    /**
     * Seconds doDelayFinish keeps the finished state on screen before it stops the service.
     */
    private static final int DELAY_EXIT_SECONDS = 10;

    /**
     * The string resource id only serves as a unique int so notify and cancel address the same
     * notification.
     */
    private static final int NOTIFICATION_ICON = R.drawable.client;
    private static final int NOTIFICATION_ID = R.string.service_started_notify;

    /**
     * Extra sent with the install-shortcut broadcast; false asks the launcher not to add a second
     * shortcut with the same name.
     */
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Launcher favorites provider that hasShortcut queries by title before createShortcut
     * broadcasts an install request.
     */
    private static final String CONTENT_URI_QRY_SHORTCUT = "content://com.android.launcher.settings/favorites?notify=true";
    // 为 true 时服务销毁后结束本进程
    public static Boolean bUpdatefinish = false;



    /**
     * doInit has to build the notification and the command handler here, because onStartCommand
     * posts messages to m_InternalServiceHandler right away.
     */
    @Override
    public void onCreate() {
        System.out.println("this is bpupdate!!!!!!!!!!!!!!");
        Log.d(TAG, "onCreate");
        doInit();
    }

    /**
     * doFinal saves any pending local list, stops the command looper and removes the notification;
     * when the public static flag bUpdatefinish is true the whole process is then killed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        doFinal();
        if (bUpdatefinish) {
            int myPid = android.os.Process.myPid();
            android.os.Process.killProcess(myPid);
        }
    }

    /**
     * Clients in the same process get the service object through LocalBinder.getService and then
     * call the public control methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return m_Binder;
    }

    /**
     * Legacy entry point; forwards to onStartCommand so both platform callbacks share one code
     * path.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        onStartCommand(intent, 0, startId);
    }

    /**
     * A null intent returns START_NOT_STICKY and does nothing; otherwise the first start, or any
     * start while no settings file is established, runs the full set-up, and later starts only
     * show the UI or shut down.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onstartcommand");
        Log.d(TAG, "service start: received startId " + startId + ", " + intent);
        if (intent != null) {
            // m_sIniFileName is cleared on settings errors, so after an error the next start
            // repeats the full set-up even though its startId is above 1.
            if (startId != 1 && m_sIniFileName.length() != 0)
                return handleRepeatStartCommand(intent);
            else
                return handleStartCommand(intent);
        } else {
            return START_NOT_STICKY;
        }
    }

    // 显示通知信息
    private void showNotification() {
        String sTitle;
        String sHint;
        System.out.println("the m_sname is " + m_sSysName);
        // The system name and version come from the matched server section; before a section is
        // matched the app title plus this package's versionName is shown instead.
        if (m_sSysName.length() > 0) {
            sTitle = m_sSysName + m_sVersion + " - " + getString(R.string.sys_name_suffix);
            sHint = getString(R.string.fmt_service_started_notify, m_sSysName);
        } else {
            sTitle = getString(R.string.app_title);
            sHint = getString(R.string.service_started_notify);
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                sTitle += pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "showNotification: ", e);
            }
        }
        CharSequence text = sHint;

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(NOTIFICATION_ICON, text, System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent intent = new Intent(this, BPUpdate1.class);
        // The extra tells BPUpdate1 it was opened from the service notification, the same way
        // showConfirm opens it.
        intent.putExtra(BPUPDATE_FROM_SERVICE, true);
        // NEW_TASK is needed to start an activity from a non-activity context, and SINGLE_TOP
        // reuses a BPUpdate1 already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, sTitle, text, contentIntent);

        // Send the notification.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting with the fixed NOTIFICATION_ID replaces the earlier notification, which is how
        // the title changes from the app title to the system name once a server section matches.
        nm.notify(NOTIFICATION_ID, notification);
    }

    // 取消通知信息
    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    // 从服务器下载文件
    private int downloadRemoteFile(String sUrl) {
        // Returns 0 when the stream ends, when the temp file is already complete or when an abort
        // stops the read early; returns 404 when the server reports the file missing and 1 for any
        // other exception. The caller decides completeness by comparing
        // m_nCurrentFileDownloadedSize with m_nCurrentFileSize.
        boolean bUrlConnected = false;
        boolean bStreamOpen = false;
        boolean bTmpStreamOpen = false;
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        HttpURLConnection httpConn = null;
        try {
            // 设置URL连接
            File tempfile = getTempFile(sUrl);
            // An existing temp file is resumed: its length becomes the downloaded count, and when
            // it already equals the expected size the method returns 0 without touching the
            // network, for example 2048 of 2048 bytes.
            if (fileExists(tempfile)) {
                m_Status.m_nCurrentFileDownloadedSize = tempfile.length();
                Log.d(TAG, tempfile.getAbsolutePath() + " has " + m_Status.m_nCurrentFileDownloadedSize + " bytes.");
                if (m_Status.m_nCurrentFileDownloadedSize == m_Status.m_nCurrentFileSize) {
                    return 0;
                }
            } else {
                // Without a temp file the count starts at 0, so the Range header below asks for
                // the whole file.
                m_Status.m_nCurrentFileDownloadedSize = 0;
            }
            URL url = new URL(sUrl);
            Log.d(TAG, "Connecte to " + url.toString());
            httpConn = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "Connected " + url.toString());
            bUrlConnected = true;

            httpConn.setRequestProperty("User-Agent", "Android");
            // Asks the server for bytes from the current offset, for example bytes=4096- after
            // 4096 bytes were kept; the reply is appended without checking Content-Range, so the
            // size and CRC checks in doDownload decide whether the result is usable.
            String sProperty = "bytes=" + m_Status.m_nCurrentFileDownloadedSize + "-";
            httpConn.setRequestProperty("RANGE", sProperty);
            // Both timeouts are already in milliseconds, converted by loadSettings.
            if (m_nConnectTimeout > 0) {
                httpConn.setConnectTimeout(m_nConnectTimeout);
            }
            if (m_nDownloadTimeout > 0) {
                httpConn.setReadTimeout(m_nDownloadTimeout);
            }

            InputStream in = null;
            try {
                in = httpConn.getInputStream();
            } catch (FileNotFoundException e) {
                m_Status.m_sLastErrorText = "文件不存在或禁止访问: " + sUrl;
                Log.e(TAG, m_Status.m_sLastErrorText, e);
                return 404;
            }
            if (in == null) {
                throw new RuntimeException("http download stream is null");
            }
            is = new BufferedInputStream(in);
            bStreamOpen = true;

            // 续传写入临时文件
            byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];
            if (!fileExists(tempfile)) {
                tempfile.createNewFile();
                Log.d(TAG, tempfile.getAbsolutePath() + " file created.");
            }
            // Opened in append mode so new bytes land after the part kept from an earlier attempt.
            os = new BufferedOutputStream(new FileOutputStream(tempfile, true));
            bTmpStreamOpen = true;
            int nReadedSize;
            // Every buffer updates the downloaded count and sends a status copy with flags 0; a
            // read of 0 or less ends the loop with one final notification.
            while (true) {
                nReadedSize = is.read(buf);
                if (nReadedSize <= 0) {
                    notifyClientProcessingState(0);
                    break;
                } else {
                    m_Status.m_nCurrentFileDownloadedSize += nReadedSize;
                    notifyClientProcessingState(0);
                    os.write(buf, 0, nReadedSize);
                    // Stopping here keeps the partial temp file, so a later run can resume it, and
                    // still returns 0.
                    if (m_bAborted)
                        break;
                }
            }
            Log.d(TAG, "downloaded " + m_Status.m_nCurrentFileDownloadedSize + " bytes.");
            return 0;
        } catch (Exception e) {
            m_Status.m_sLastErrorText = "下载文件时出现错误：" + e.getMessage();
            Log.e(TAG, m_Status.m_sLastErrorText, e);
            return 1;
        } finally {
            // Streams are closed and the connection dropped on every path; an exception while
            // closing the output returns 1, and a return from finally replaces any value the try
            // block returned.
            if (bStreamOpen) {
                bStreamOpen = false;
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            try {
                if (bUrlConnected) {
                    bUrlConnected = false;
                    httpConn.disconnect();
                }
                if (bTmpStreamOpen) {
                    bTmpStreamOpen = false;
                    os.close();
                }
                Runtime.getRuntime().gc();
            } catch (Exception e) {
                m_Status.m_sLastErrorText = "下载文件时出现错误：" + e.getMessage();
                Log.e(TAG, m_Status.m_sLastErrorText, e);
                return 1;
            }
        }
    }

    // 创建文件的上级目录
    private boolean ensureFileDir(File file) {
        // Returns true when the file has no parent, the parent exists or mkdirs created it, and
        // false when mkdirs fails or access is refused.
        try {
            File path = new File(file.getAbsolutePath()).getParentFile();
            return path == null || path.exists() || path.mkdirs();
        } catch (SecurityException e) {
            Log.e(TAG, "ensureFileDir: ", e);
            return false;
        }
    }

    // 安装下载的文件
    private void installFile(String sUrl) {
        // Works on m_CurrentFileVersionInfo, which doInstall sets before the call. A temp file
        // that fails the size or CRC check is deleted and counted in m_nInstallFailCount unless
        // the run was aborted; a valid one is made readable and, if it is a non-empty apk, marked
        // installing and opened with the installer. A missing temp file is skipped without error.
        try {
            File tempfile = getTempFile(sUrl);
            if (fileExists(tempfile)) {
                long nSize = tempfile.length();
                Log.d(TAG, tempfile.getAbsoluteFile() + " has " + nSize + " bytes.");
                if (!compareTempFileVersion(tempfile, m_CurrentFileVersionInfo)) {
                    if (!m_bAborted) {
                        m_Status.m_sLastErrorText = "安装文件时出现错误：" + m_Status.m_sLastErrorText;
                        notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);
                        Log.d(TAG, m_Status.m_sLastErrorText);
                        ++m_Status.m_nInstallFailCount;
                        deleteFile(tempfile);
                    }
                } else {
                    // Mode 644 makes the temp file world-readable, so the package installer that
                    // openFile launches as another app can read it even from the app-private
                    // directory.
                    shellExecuteWaitResult("chmod 644 " + tempfile.getAbsolutePath());
                    if (nSize > 0 && tempfile.getName().endsWith(".apk")) {
                        // The installing mark lets hasUpdateFiles later set the entry installed
                        // and lets doInstall add its shortcut once the package matches.
                        m_CurrentFileVersionInfo.setInstalling(true);
                        openFile(tempfile);
                    }
                }
            }
        } catch (Exception e) {
            m_Status.m_sLastErrorText = "安装文件时出现错误：" + e.getMessage();
            Log.e(TAG, m_Status.m_sLastErrorText, e);
        }
    }

    // 打开一个指定路径文件
    private void openFile(File file) {
        // Opens the file with ACTION_VIEW and the MIME type derived from its extension, which for
        // an apk starts the system installer; the sleep gives the installer time to come up before
        // the next file.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getFileMimeType(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            sleep(INSTALL_WAIT_SECONDS * 1000);
            Log.d(TAG, "open " + file.getName());
        } catch (Exception e) {
            Log.e(TAG, "openFile: ", e);
        }
    }

    // 安装应用程序快捷方式（如果不安装，应用程序只能从列表中找到）
    private void createShortcut(String sPackageName, String sIconName, String sTitle) {
        // The title falls back from sTitle to the launcher activity label to the application
        // label, and nothing is sent when the launcher already has a shortcut with that title. The
        // icon is the resource named by sIconName inside the package, else the activity icon, else
        // the application icon.
        try {
            Intent addWidgetIntent = new Intent(ACTION_INSTALL_SHORTCUT);
            addWidgetIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

            PackageManager pm = getPackageManager();
            // Packages without a launcher activity yield a null intent and get no shortcut.
            Intent intent1 = pm.getLaunchIntentForPackage(sPackageName);
            if (intent1 != null) {
                ResolveInfo ri = pm.resolveActivity(intent1, 0);
                ActivityInfo ai = ri.activityInfo;

                String sName = sTitle;
                // The title of the shortcut
                if (sName == null || sName.length() <= 0) {
                    if (ai.labelRes != 0) {
                        sName = (String) ai.loadLabel(pm);
                    }
                    if (sName == null || sName.length() <= 0) {
                        sName = (String) pm.getApplicationLabel(ai.applicationInfo);
                    }
                }

                if (hasShortcut(sName)) {
                    Log.d(TAG, "createShortcut: 已存在 " + sName);
                    return;
                }

                Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
                // The icon of the shortcut:
                icon.packageName = sPackageName;
                if (sIconName != null && sIconName.length() > 0) {
                    // Builds the package-qualified resource name, so sIconName must carry the rest
                    // of a name in the same form getResourceName returns in the other branch.
                    icon.resourceName = String.format("%s:%s", sPackageName, sIconName);
                } else {
                    Resources resources = pm.getResourcesForApplication(ai.applicationInfo);
                    if (ai.icon != 0) {
                        icon.resourceName = resources.getResourceName(ai.icon);
                    } else {
                        icon.resourceName = resources.getResourceName(ai.applicationInfo.icon);
                    }
                }

                addWidgetIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
                addWidgetIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, sName);
                addWidgetIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

                sendBroadcast(addWidgetIntent);
                Log.d(TAG, "createShortcut: " + sName);
            }
        } catch (Exception e) {
            Log.e(TAG, "createShortcut: ", e);
        }
    }

    /**
     * Looks for a launcher favorite whose title equals sTitle exactly; a null title or a null
     * cursor, when the provider is absent or refuses the query, gives false, so a shortcut is then
     * requested.
     */
    private boolean hasShortcut(String sTitle) {
        if (sTitle == null)
            return false;
        ContentResolver resolver = getContentResolver();
        final String[] PROJECTION = new String[]{"_id", "title"};
        final String SELECTION = "title=?";
        boolean bHasShortcut = false;
        Cursor c = resolver.query(Uri.parse(CONTENT_URI_QRY_SHORTCUT), PROJECTION,
                SELECTION, new String[]{sTitle}, null);

        if (c != null && c.moveToFirst()) {
            // exists.
            c.close();
            bHasShortcut = true;
        }
        return bHasShortcut;
    }

    // 取得指定路径文件文件的mime type
    private static String getFileMimeType(File file) {
        String sFileName = file.getName();
        String sFileType;
        int i = sFileName.lastIndexOf(".") + 1;
        String sFileExt = sFileName.substring(i).toLowerCase();
        if (sFileExt.equals("m4a") || sFileExt.equals("mp3") || sFileExt.equals("mid")
                || sFileExt.equals("xmf") || sFileExt.equals("ogg") || sFileExt.equals("wav")) {
            sFileType = "audio";
        }// 获取音频文件的mime type
        else if (sFileExt.equals("3gp") || sFileExt.equals("mp4")) {
            sFileType = "video";
        }// 获取视频文件的mime type
        else if (sFileExt.equals("jpg") || sFileExt.equals("gif") || sFileExt.equals("png")
                || sFileExt.equals("jpeg") || sFileExt.equals("bmp")) {
            sFileType = "image";
        }// 获取图片文件的mime type
        else if (sFileExt.equals("apk")) {
            sFileType = "application/vnd.android.package-archive";
        } else {
            sFileType = "*";
        }
        if (!sFileExt.equals("apk")) {
            sFileType += "/*";
        }
        return sFileType;
    }

    // 删除文件
    private static boolean deleteFile(File file) {
        // Returns true only when the file existed and was deleted; a missing file, a failed delete
        // or a SecurityException all give false.
        try {
            if (file.exists()) {
                if (file.delete()) {
                    Log.i(TAG, "delete " + file.getAbsolutePath());
                    return true;
                } else {
                    Log.i(TAG, "delete fail - " + file.getAbsolutePath());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "deleteFile: ", e);
        }
        return false;
    }

    // 删除安装文件
    private void deleteInstallFiles(File dir) {
        // Walks the install directory depth-first, deleting files and then the emptied
        // directories, but keeps the current settings file and the local bpupdate.ini. Each
        // deletion is counted and reported, the first with BEGIN flags and later ones with END
        // flags.
        File[] files = dir.listFiles();
        if (files != null) {
            String sSettingFileName = getSettingFile(S_INI_FILENAME).getAbsolutePath();
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursing first empties the subdirectory, because File.delete only removes
                    // an empty directory.
                    deleteInstallFiles(file);
                }
                String fn = file.getAbsolutePath();
                if (fn.equals(m_sIniFileName) || fn.equals(sSettingFileName))
                    continue;
                if (deleteFile(file)) {
                    m_Status.m_sCurrentFileName = file.getName();
                    if (m_Status.m_nProcessedFileCount == 0)
                        notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);
                    else
                        notifyClientProcessingState(BPUPDATE_NOTIFY_END);
                    ++m_Status.m_nProcessedFileCount;
                }
            }
        }
    }

    // 以阻塞方式运行命令并取得结果
    private static String shellExecuteWaitResult(String command) {
        // Blocks until the command exits and returns its standard output with each line ending in
        // a newline, or null when the process cannot be started. A non-zero exit value is only
        // logged, so callers cannot tell success from failure by the result.
        Runtime runtime = Runtime.getRuntime();
        Process proc;
        try {
            proc = runtime.exec(command);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }

        InputStream is = proc.getInputStream();

        InputStreamReader isr = new InputStreamReader(is);

        BufferedReader br = new BufferedReader(isr);

        String line = "";

        StringBuilder sb = new StringBuilder(line);

        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        try {
            if (proc.waitFor() != 0) {
                Log.d(TAG, "exit value = " + proc.exitValue());
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return sb.toString();
    }

    // 从服务器下载并解析文件版本清单
    private ArrayList<BPUpdateFileVer> downloadFileVerList(String sUrl) {
        // Downloads the whole version list, parses it with BPUpdateFileVerListHandler and returns
        // its entries, or null when the file is missing or any step throws. m_bHasVerList is
        // updated only after a parse that completes.
        Log.d(TAG, "download " + sUrl);
        try {
            notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // 清单按 localName 解析；Android 的解析器默认如此
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 禁止解析外部实体
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Log.w(TAG, "downloadFileVerList: ", e);
            }
            BPUpdateFileVerListHandler fvlh = new BPUpdateFileVerListHandler();
            xr.setContentHandler(fvlh);

            URL url = new URL(sUrl);
            HttpURLConnection httpConn = null;
            boolean bInputOpen = false;
            InputStreamReader isr = null;
            try {

                Log.d(TAG, "Connecte to " + url.toString());
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestProperty("User-Agent", "Android");
                if (m_nConnectTimeout > 0) {
                    httpConn.setConnectTimeout(m_nConnectTimeout);
                }
                if (m_nDownloadTimeout > 0) {
                    httpConn.setReadTimeout(m_nDownloadTimeout);
                }

                InputStream in = null;

                try {
                    in = httpConn.getInputStream();
                } catch (FileNotFoundException e) {
                    m_Status.m_sLastErrorText = "文件不存在或禁止访问: " + sUrl;
                    Log.e(TAG, m_Status.m_sLastErrorText, e);
                    return null;
                }

                // 先读出整个清单内容，去掉每行首尾空白
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sbXml = new StringBuilder();
                String linemy;
                try {
                    while ((linemy = reader.readLine()) != null){
                        sbXml.append(linemy.trim());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // The joined text is re-encoded with the default charset and read back as UTF-8
                // for the parser; on Android the default charset is UTF-8, so non-ASCII text
                // survives the round trip.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sbXml.toString().getBytes());

                if (in == null) {
                    throw new RuntimeException("http download stream is null");
                }
                bInputOpen = true;

                Log.d(TAG, "Connected " + url.toString());
                isr = new InputStreamReader(byteArrayInputStream, "UTF-8");
                InputSource is = new InputSource(new BufferedReader(isr));
                xr.parse(is);

            } finally {
                if (bInputOpen) {
                    bInputOpen = false;
                    try {
                        isr.close();
                    } catch (Exception e) {
                    }
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }

            // The handler reports whether the document contained a version list at all;
            // doUpdateStart uses this to decide whether to retry the list download.
            m_bHasVerList = fvlh.hasVerList();
            Log.d(TAG, "downloaded " + sUrl);
            return fvlh.getUpdateFileVerList();
        } catch (Exception e) {
            m_Status.m_sLastErrorText = "下载版本清单失败：" + e.getMessage();
            Log.e(TAG, m_Status.m_sLastErrorText, e);
            return null;
        }
    }

    // 从本地配置文件中加载版本清单
    private ArrayList<BPUpdateFileVer> loadLocalFileVerList() {
        // Reads the list this service saved earlier, named after the last path segment of
        // m_sVerListUrl in the settings directory; a missing file gives an empty list and any
        // error gives null. A load that succeeds clears m_bLocalFileVerListChanged, since the list
        // now matches the file.
        Log.d(TAG, "loadLocalFileVerList");
        try {
            BPUpdateFileVerListHandler fvlh = new BPUpdateFileVerListHandler();
            // For a version list URL ending in /a/list.xml the local copy is list.xml in the
            // settings directory, the same file saveFileVerList writes.
            File file = getSettingFile(m_sVerListUrl);
            if (!fileExists(file)) {
                return fvlh.getUpdateFileVerList();
            }
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // 清单按 localName 解析；Android 的解析器默认如此
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(fvlh);

            FileInputStream fis = new FileInputStream(file);
            try {
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                InputSource is = new InputSource(isr);
                xr.parse(is);
            } finally {
                fis.close();
            }

            Log.d(TAG, "loaded " + file.getName());
            m_bLocalFileVerListChanged = false;
            return fvlh.getUpdateFileVerList();
        } catch (Exception e) {
            m_Status.m_sLastErrorText = "下载版本清单失败：" + e.getMessage();
            Log.e(TAG, m_Status.m_sLastErrorText, e);
            return null;
        }
    }

    // 保存版本清单
    private void saveFileVerList(boolean bLocal) {
        // Writes the local list when bLocal is true and the remote list otherwise, always to the
        // same file, skipping entries with an empty file name. On an IOException the partial file
        // is deleted so the next load does not parse a truncated document.
        File file = getSettingFile(m_sVerListUrl);
        Log.d(TAG, "saveFileVerList: " + file.getAbsolutePath());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                OutputStreamWriter outStreamWriter = new OutputStreamWriter(fos, "UTF-8");
                BufferedWriter writer = new BufferedWriter(outStreamWriter);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "版本清单");

                if (bLocal) {
                    for (BPUpdateFileVer fileVerInfo : m_LocalFileVerList) {
                        if (fileVerInfo.getFileName().length() > 0)
                            fileVerInfo.writeToXML(serializer);
                    }
                } else {
                    for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
                        if (fileVerInfo.getFileName().length() > 0)
                            fileVerInfo.writeToXML(serializer);
                    }
                }

                serializer.endTag("", "版本清单");
                serializer.endDocument();
                writer.flush();
                writer.close();
                // Only the local list tracks unsaved changes; writing the remote list replaces the
                // file without touching the flag.
                if (bLocal)
                    m_bLocalFileVerListChanged = false;
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            if (fileExists(file))
                file.delete();
            Log.e(TAG, "saveFileVerList: ", e);
        }
    }

    // 获取已安装应用程序包信息
    private List<PackageInfo> getInstalledApplicationList() {
        // Returns only non-system packages; an abort stops the scan and returns the packages found
        // so far.
        Log.d(TAG, "start getInstalledApplicationList ...");
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pm = getPackageManager();
        List<PackageInfo> paklist = pm.getInstalledPackages(0);
        for (PackageInfo pak : paklist) {
            // Only display the non-system package info
            // 只显示用户应用程序，忽略系统应用程序
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Log.d(TAG, pak.packageName + " (version: " + pak.versionCode + ", " + pak.versionName + ")");
                apps.add(pak);
            }
            if (m_bAborted)
                break;
        }
        Log.d(TAG, "done  getInstalledApplicationList.");
        return apps;
    }

    // 获取已安装应用程序包信息
    private PackageInfo getInstalledPackageInfo(String sPackageName) {
        // Searches the cached m_InstalledAppList, which hasUpdateFiles fills first; an empty
        // package name or no match gives null.
        if (sPackageName.length() > 0) {
            for (PackageInfo appInfo : m_InstalledAppList) {
                if (appInfo.packageName.equals(sPackageName))
                    return appInfo;
            }
        }
        // 没有找到
        return null;
    }

    // 获取本地文件版本信息
    private BPUpdateFileVer getLocalFileVerInfo(String sFileName) {

        // Matches on the exact file name string, so an entry written as a full URL and one written
        // as a relative name are different records; a null local list gives null.
        if (m_LocalFileVerList != null) {
            for (BPUpdateFileVer fileVerInfo : m_LocalFileVerList) {
                if (sFileName.equals(fileVerInfo.getFileName()))
                    return fileVerInfo;
            }
        }
        // 没有找到
        return null;
    }

    /**
     * A SecurityException is logged and treated as file not present.
     */
    private boolean fileExists(File file) {
        boolean bExists = false;
        try {
            bExists = file.exists();
        } catch (SecurityException e) {
            Log.e(TAG, "fileExists: ", e);
        }
        return bExists;
    }

    private long getFileSize(String sFileName) {
        return getFileSize(new File(sFileName));
    }

    /**
     * A missing or inaccessible file reports size 0, so in comparisons a missing file equals a
     * list entry whose size is 0.
     */
    private long getFileSize(File file) {
        long nSize = 0;
        try {
            if (file.exists()) {
                nSize = file.length();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getFileSize: ", e);
        }
        return nSize;
    }

    // 比较远程版本清单与本地文件版本清单
    private boolean compareFileVersion(BPUpdateFileVer remoteVerInfo) {
        // Returns true when the entry needs no update. A package must be installed with the remote
        // versionCode, when it has one, and an APK of the remote size; an installed versionCode
        // above 0 then settles it at once. Other entries compare the installed file size and then
        // the version string in the local list.
        String sPackageName = remoteVerInfo.getPackageName();
        if (sPackageName.length() > 0) {
            PackageInfo pi = getInstalledPackageInfo(sPackageName);
            if (pi == null) {
                Log.d(TAG, "package no install");
                return false;
            }
            boolean bHasVer = false;
            // Example: installed versionCode 12, remote 12 and equal APK sizes return true without
            // looking at the local list; with versionCode 0 the code check is skipped and the
            // local version string decides after the size check.
            if (pi.versionCode > 0)
                bHasVer = true;
            int nRemoteVersionCode = remoteVerInfo.getVersionCodeInt(0);
            if (pi.versionCode > 0 && pi.versionCode != nRemoteVersionCode) {
                Log.d(TAG, "version code mismatch");
                return false;
            }
            String sPackagePath = pi.applicationInfo.sourceDir;
            long nRemoveSize = remoteVerInfo.getSizeLong(0);
            if (nRemoveSize != getFileSize(sPackagePath)) {
                Log.d(TAG, "package size mismatch");
                return false;
            }
            if (bHasVer)
                return true;
        } else {
            // Any file name containing .zip is judged only by its size in the local list when a
            // record exists, since the zip file itself need not stay at the install path: remote
            // 5000 and local 5000 return true. Without a local record the generic size and version
            // checks run.
            if (remoteVerInfo.getFileName() != null && remoteVerInfo.getFileName().contains(".zip")){
                BPUpdateFileVer localVerInfo1 = getLocalFileVerInfo(remoteVerInfo.getFileName());
                long remoteSize = remoteVerInfo.getSizeLong(0);
                if (localVerInfo1 != null){
                    long localSize = localVerInfo1.getSizeLong(0);
                    return remoteSize == localSize;
                }
            }
            // getInstallFile resolves the same destination path that doInstall copies to, so the
            // size compared here is that of the installed copy.
            String sInstallPath = getInstallFile(remoteVerInfo).getAbsolutePath();
            long nRemoveSize = remoteVerInfo.getSizeLong(0);
            if (nRemoveSize != getFileSize(sInstallPath)) {
                Log.d(TAG, "file size mismatch");
                return false;
            }
        }
        // Reaching here means sizes agree; the local version string must then equal the remote one
        // exactly, and a file never recorded locally always counts as needing an update.
        BPUpdateFileVer localVerInfo = getLocalFileVerInfo(remoteVerInfo.getFileName());
        if (localVerInfo == null) {
            Log.d(TAG, "none local file version info");
            return false;
        }
        String sLocalVersion = localVerInfo.getVersion();
        if (!sLocalVersion.equals(remoteVerInfo.getVersion())) {
            Log.d(TAG, "file version mismatch");
            return false;
        }
        return true;
    }

    // 比较远程版本清单与本地下载的临时文件
    private boolean compareTempFileVersion(File tempfile, BPUpdateFileVer fileVerInfo) {
        // Returns true only when the temp file length equals the remote size and, when a CRC is
        // listed, the computed CRC matches it. On a mismatch m_sLastErrorText explains it for the
        // caller; a missing temp file has length 0 and fails unless the remote size is 0.
        boolean bValid = false;
        try {
            long nSizeTemp = tempfile.length();
            long nSizeRemote = fileVerInfo.getSizeLong(0);
            if (nSizeTemp != nSizeRemote) {
                m_Status.m_sLastErrorText = "大小不一致，" + nSizeTemp + " : " + nSizeRemote;
                return bValid;
            }

            // The CRC is optional here; doDownload refuses entries without one before downloading.
            if (fileVerInfo.getCRC().length() > 0) {
                int nTempCRC = fileVerInfo.getCRCInt();
                int nRemoteCRC = getFileCheckSumValue(tempfile);
                // An abort during checksumming returns false so the caller stops without treating
                // it as a CRC error.
                if (m_bAborted)
                    return bValid;
                if (nTempCRC != nRemoteCRC) {
                    m_Status.m_sLastErrorText = "校验码不一致，" + nTempCRC + " : " + nRemoteCRC;
                    return bValid;
                }
            }
            bValid = true;
        } catch (Exception e) {
            m_Status.m_sLastErrorText = "检验临时文件时出现错误：" + e.getMessage();
            Log.e(TAG, m_Status.m_sLastErrorText, e);
        }
        return bValid;
    }

    // 计算文件的校验码
    private int getFileCheckSumValue(File file) throws Exception {
        // Streams the file through CheckedInputStream, so the CRC32 is computed while reading,
        // reporting CHECKSUM progress once per buffer. An abort returns 0 at once.
        byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];
        Log.d(TAG, "start checksum " + file.getName() + " ...");
        CRC32 crc32 = new CRC32();
        FileInputStream fis = new FileInputStream(file);
        try {
            CheckedInputStream cis = new CheckedInputStream(fis, crc32);
            while (cis.read(buf) != -1) {
                notifyClientProcessingState(BPUPDATE_FLAG_CHECKSUM);
                if (m_bAborted)
                    return 0;
            }
        } finally {
            fis.close();
        }
        Log.d(TAG, "done  checksum " + file.getName() + ": " + (int) crc32.getValue());
        // The 32-bit CRC is cast to int so it compares with getCRCInt: 0xFFFFFFFF, held as the
        // long 4294967295, becomes -1.
        return (int) crc32.getValue();
    }

    // 比较服务器段版本清单与客户端配置版本清单，确认哪些文件是需要更新的
    private boolean hasUpdateFiles(boolean bCheckInstalled) {
        // With false it is the first check: counts are reset and then recorded in m_Status. With
        // true it is the after-install check: it reloads the package list, leaves the counts
        // alone, creates pending shortcuts and marks installing entries installed. Either way it
        // returns true when at least one entry still needs updating and no abort happened.
        boolean bHasUpdate = false;
        int nNeedUpdateCount = 0;
        int nNeedDownloadCount = 0;
        if (bCheckInstalled) {
            // Clearing the cache forces a fresh package list, because the installer may have
            // changed packages since the first check.
            m_InstalledAppList = null;
        }

        if (m_InstalledAppList == null)
            m_InstalledAppList = getInstalledApplicationList();
        if (m_bAborted)
            return bHasUpdate;

        if (!bCheckInstalled) {
            m_Status.m_nNeedUpdateCount = 0;
            m_Status.m_nNeedDownloadCount = 0;
            m_Status.m_nCopyInstalledCount = 0;
        }
        m_Status.m_nProcessedFileCount = 0;
        m_Status.m_nTotalFileCount = m_FileVerList.size();
        for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
            m_CurrentFileVersionInfo = fileVerInfo;
            m_Status.m_sCurrentFileName = fileVerInfo.getFileName();
            m_Status.m_nCurrentFileSize = fileVerInfo.getSizeLong(0);
            Log.d(TAG, "check " + m_Status.m_sCurrentFileName);
            notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
            File tempfile = getTempFile(m_Status.m_sCurrentFileName);
            // Entries with size 0 never count as needing an update, whatever their version says.
            if (m_Status.m_nCurrentFileSize > 0 && !compareFileVersion(fileVerInfo)) {
                ++nNeedUpdateCount;
                if (!compareTempFileVersion(tempfile, fileVerInfo)) {
                    // A missing or partial temp file is normal at this point, so the error text
                    // compareTempFileVersion left is discarded rather than reported.
                    m_Status.m_sLastErrorText = "";
                    if (m_bAborted)
                        break;
                    ++nNeedDownloadCount;
                    // A temp file at least as large as expected that still failed the check cannot
                    // be resumed and is deleted; a shorter one is kept for resume. Example: 1000
                    // expected, 1000 present with a bad CRC is deleted, 400 present is kept.
                    if (tempfile.length() >= m_Status.m_nCurrentFileSize) {
                        deleteFile(tempfile);
                    }
                }
            } else {
                if (bCheckInstalled && fileVerInfo.hasShortcut() && !fileVerInfo.isShortcutInstalled()) {
                    Log.d(TAG, "Install Shortcut " + m_Status.m_sCurrentFileName);
                    createShortcut(fileVerInfo.getPackageName(), fileVerInfo.getIconName(), fileVerInfo.getTitle());
                    fileVerInfo.setShortcutInstalled(true);
                }
                // Entries that need nothing drop any leftover temp file.
                deleteFile(tempfile);
                if (fileVerInfo.isInstalling())
                    fileVerInfo.setInstalled(true);
            }
            if (m_bAborted)
                break;
            ++m_Status.m_nProcessedFileCount;
        }
        m_CurrentFileVersionInfo = null;
        m_Status.m_sCurrentFileName = "";
        m_Status.m_nCurrentFileSize = 0;
        if (!m_bAborted)
            Log.d(TAG, "共 " + m_FileVerList.size() + " 个文件，其中需更新 " + nNeedUpdateCount + " 个");

        if (!bCheckInstalled) {
            m_Status.m_nNeedUpdateCount = nNeedUpdateCount;
            m_Status.m_nNeedDownloadCount = nNeedDownloadCount;
        }
        // An aborted run never reports updates, even if some were counted before the abort.
        if (!m_bAborted && nNeedUpdateCount > 0)
            bHasUpdate = true;
        return bHasUpdate;
    }

    // 取得临时目录下的文件
    private File getWorkDirFile(String sDir) {
        // Returns the named subdirectory of m_sWorkDir, created if missing, or null when no work
        // directory is set; the file is returned even when mkdirs fails.
        if (m_sWorkDir.length() > 0) {
            File file = new File(new File(m_sWorkDir), sDir);
            try {
                if (!file.exists())
                    file.mkdirs();
                return file;
            } catch (SecurityException e) {
                Log.e(TAG, "fileExists: ", e);
            }
        }
        return null;
    }

    // 取得临时目录下的文件对象
    private File getTempFile(String url) {
        // Keeps only the last path segment of the name or URL and prefixes it, so dir/app.apk
        // becomes _app.apk; two entries with the same last segment share one temp file.
        int i = url.lastIndexOf(File.separatorChar) + 1;
        String sFileName = DOWNLOAD_TEMP_FILE_PREFIX + url.substring(i);
        File path = getWorkDirFile(DOWNLOAD_TEMP_FILE_PREFIX + DOWNLOAD_TEMP_DIR);
        if (path == null)
            path = getDir(DOWNLOAD_TEMP_DIR, 777);
        return new File(path, sFileName);
    }

    // 取得安装文件路径
    private File getInstallFile(BPUpdateFileVer remoteVerInfo) {
        // The download path may be rewritten when PublicTools.SDcarFlag is set: every /sdcard
        // substring is removed and PublicTools.EmmcPath is put in front. A path with no separator,
        // including an empty one, is taken relative to m_sInstallDir, and the last segment of the
        // file name is appended.
        File file;

        String sPath = remoteVerInfo.getDownloadPath();
        String sFileName = remoteVerInfo.getFileName();

        String tempSpath = sPath;
        // Example with the flag set: path /sdcard/app/data and file x/y.zip give EmmcPath followed
        // by /app/data/y.zip.
        if (PublicTools.SDcarFlag){// 删除原始的/sdcard字符串，并且在前面拼接外部SD卡路径
            tempSpath = tempSpath.replace("/sdcard", "");
            tempSpath = PublicTools.EmmcPath + tempSpath;
        }

        if (tempSpath.indexOf(File.separatorChar) == -1)
            file = new File(new File(m_sInstallDir), tempSpath); //下载地址不带“/”，在前面拼接安装目录
        else
            file = new File(tempSpath);

        int i = sFileName.lastIndexOf(File.separatorChar) + 1;
        file = new File(file, sFileName.substring(i));
        return file;
    }

    // 取得配置文件路径
    private File getSettingFile(String sFileName) {
        // Keeps only the last path segment of sFileName and places it in the work directory root,
        // or in the app-private settings directory when no work directory is set.
        int i = sFileName.lastIndexOf(File.separatorChar) + 1;
        sFileName = sFileName.substring(i);
        File path = getWorkDirFile("");
        if (path == null)
            path = getDir(LOCAL_SETTINGS_DIR, 777);
        File file = new File(path, sFileName);
        return file;
    }

    // 保存当前/新的配置文件和版本信息
    private void saveProductVersion() {

        // Records the client version property from ClientKernel in the config preferences under
        // THIS_APP_VER, overwrites the version file with m_sVersion and rewrites the product
        // filters into the local INI.
        String app_version = ClientKernel.getKernel().getUserPropertyStr("全局参数.安卓版客户端版本");
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("THIS_APP_VER", app_version);
        edit.commit();
        System.out.println("自动更新成功，保存本地版本成功！" + app_version);


        File file = getSettingFile(S_VER_FILENAME);
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(m_sVersion.getBytes());
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error saveVersion to " + file, e);
        }
        saveProductSettings();
    }

    /**
     * Each filter is read only when empty, so values passed in the start intent take precedence
     * over stored ones.
     */
    private void loadProductSettings(INIFile cIni) {
        if (m_sProducts.length() == 0)
            m_sProducts = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS);
        if (m_sProductsVersion.length() == 0)
            m_sProductsVersion = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS_VERSION);
        if (m_sLocation.length() == 0)
            m_sLocation = cIni.readString(S_SEC_SETTINGS, S_UPG_PRM_LOCATION);
        System.out.println("the m_sProducts is " + m_sProducts);
    }

    /**
     * Stores the product, version and location filters in the local INI so a later start without
     * extras filters server sections the same way.
     */
    private void saveProductSettings() {
        File file = getSettingFile(S_INI_FILENAME);
        INIFile cIni = new INIFile(file.getAbsolutePath(), "");

        // 产品标识=我的产品
        writeStringToIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS, m_sProducts, ";产品标识");
        // 产品版本=8.5.0
        writeStringToIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_PRODUCTS_VERSION, m_sProductsVersion,
                ";产品版本");
        // 区域标识=华南地区
        writeStringToIni(cIni, S_SEC_SETTINGS, S_UPG_PRM_LOCATION, m_sLocation, ";区域标识");

        cIni.save();
    }

    // 开始处理更新
    private void onUpdateStart() {
        System.out.println("onUpdateStart");
        // Waits up to 3 seconds for the previous worker; if it is still running, this START
        // command is dropped. The worker clears m_Worker itself and runs checkAborted so an abort
        // during its work ends in a STOP.
        if (waitThread(m_Worker, 3000)) {
            // 开始处理
            m_Worker = new Thread("StartUpdateThread") {
                @Override
                public void run() {
                    try {
                        System.out.println("doupdatestart");
                        doUpdateStart();
                        System.out.println("checkaborted");
                        checkAborted();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    m_Worker = null;
                }
            };
            m_Worker.start();
        }
    }

    /**
     * The order matters: settings, then the version list, then the local list, then the
     * comparison, because compareFileVersion reads both lists and the installed package cache.
     * Each stage returns early on abort or error, and the result starts download, install or
     * finish according to the work mode.
     */
    private void doUpdateStart() {
        Log.d(TAG, "CheckVersion: start");
        if (!m_bAborted) {
            m_Status.m_nTotalFileCount = 0;
            m_Status.m_nProcessedFileCount = 0;
            m_Status.m_nState = BPUPDATE_STATE_INIT;
            INIFile cIni = getSettingsIniFile();
            if (cIni == null || !loadSettings(cIni))
                return;
            doDownloadVerList(cIni);
            if (m_bAborted || m_Status.m_nState == BPUPDATE_STATE_ERROR)
                return;
            doParseVerList();
            if (m_bAborted)
                return;

            // A list that parsed without any version list is retried with a growing wait, 60
            // seconds times the retry count and at most 900, then START is posted again; the third
            // failure in a row waits 180 seconds.
            if (!m_bHasVerList) {
                ++m_nRetryDownload;
                m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST;
                waitRetrySeconds(m_nRetryDownload * DOWNLOAD_RETRY_INTERVAL_MIN);
                if (m_bAborted || m_bAbortRetry)
                    return;
                sendCommandToService(BPUPDATE_MSG_START);
                return;
            }

            showNotification();
            if (m_bAborted) {
                return;
            }

            // The local list must be loaded before hasUpdateFiles, since compareFileVersion looks
            // up local version records in it.
            m_LocalFileVerList = loadLocalFileVerList();
            if (m_bAborted) {
                return;
            }

            m_nRetryDownload = 0;
            if (hasUpdateFiles(false)) {
                // When every entry needing an update already has a valid temp file there is
                // nothing to download, so the flow goes straight to install or its confirmation.
                if (m_Status.m_nNeedDownloadCount == 0) {
                    if (m_nWorkMode == BPWM_AUTO)
                        sendCommandToService(BPUPDATE_MSG_START_INSTALL);
                    else
                        doConfirmInstall();
                } else {
                    if (m_nWorkMode == BPWM_AUTO || m_nWorkMode == BPWM_AUTO_DOWNLOAD)
                        sendCommandToService(BPUPDATE_MSG_START_DOWNLOAD);
                    else
                        doConfirmDownload();
                }
            } else {
                if (m_bAborted) {
                    return;
                } else if (m_nWorkMode == BPWM_CONFIRM || isClientVisible()) {
                    saveProductVersion();
                    showConfirm();
                    doConfirmShutdown();
                } else {
                    saveProductVersion();
                    doDelayFinish();
                }
            }
            Log.d(TAG, "CheckVersion: Done.");
        }
    }

    /**
     * Same guard as onUpdateStart: a worker still alive after 3 seconds makes this command a
     * no-op.
     */
    private void onUpdateStartDownload() {
        if (waitThread(m_Worker, 3000)) {
            // 开始下载
            m_Worker = new Thread("StartDownloadThread") {
                @Override
                public void run() {
                    try {
                        doUpdateStartDownload();
                        checkAborted();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    m_Worker = null;
                }
            };
            m_Worker.start();
        }
    }

    /**
     * After doDownload there are three outcomes: every needed file downloaded, which moves on to
     * install; every error being a configuration failure, which waits 900 seconds and restarts
     * from the version list; or transient errors, which wait a growing interval and download
     * again.
     */
    private void doUpdateStartDownload() {
        Log.d(TAG, "Download: Start");
        // 下载更新文件
        if (!m_bAborted) {
            m_Status.m_nDownloadErrorCount = 0;
            m_Status.m_nDownloadFailCount = 0;
            doDownload();

            if (m_bAborted)
                return;
            if (m_Status.m_nDownloadErrorCount <= 0
                    && m_Status.m_nDownloadedCount >= m_Status.m_nNeedDownloadCount) {
                m_nRetryDownload = 0;
                if (m_nWorkMode == BPWM_AUTO)
                    sendCommandToService(BPUPDATE_MSG_START_INSTALL);
                else
                    doConfirmInstall();
            } else if (m_Status.m_nDownloadFailCount == m_Status.m_nDownloadErrorCount) {
                m_Status.m_sLastErrorText = "共 " + m_Status.m_nDownloadFailCount
                        + " 个文件下载失败，请检查版本清单配置";
                Log.d(TAG, m_Status.m_sLastErrorText);
                m_nRetryDownload = 0;
                m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD;

                waitRetrySeconds(DOWNLOAD_RETRY_INTERVAL_MAX);
                if (m_bAborted || m_bAbortRetry)
                    return;
                // After a configuration failure the next round stops asking before downloads.
                if (m_nWorkMode == BPWM_CONFIRM) {
                    m_nWorkMode = BPWM_AUTO_DOWNLOAD;
                    m_sWorkMode = "autodownload";
                }
                sendCommandToService(BPUPDATE_MSG_START);
            } else {
                ++m_nRetryDownload;
                m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD;
                waitRetrySeconds(m_nRetryDownload * DOWNLOAD_RETRY_INTERVAL_MIN);
                if (m_bAborted || m_bAbortRetry)
                    return;
                sendCommandToService(BPUPDATE_MSG_START_DOWNLOAD);
            }
            Log.d(TAG, "Download: Done.");
        }
    }

    /**
     * Runs on the handler thread itself, not on m_Worker, so later commands queue until it
     * returns; waits inside it end early through abort or the retry counter.
     */
    private void onUpdateStartInstall() {
        Log.d(TAG, "Install: Start");
        // 安装更新文件
        doInstall();
        if (m_bAborted)
            return;
        // Records for files copied by doInstall are saved before the waits below, so they survive
        // if the service stops during a wait.
        if (m_bLocalFileVerListChanged)
            saveFileVerList(true);
        if (m_bAborted)
            return;
        // Fewer copy installs than needed updates means some entries went to the package
        // installer, so six one-second sleeps give it time before the recheck.
        if (m_Status.m_nCopyInstalledCount != m_Status.m_nNeedUpdateCount) {
            // 执行安装文件可能需要时间，稍微等待一下再进行判断是否应该进行下一步处理
            // 如果仍有文件需要安装（或安装失败），则进行延时安装
            for (int i = 0; i < 6; ++i) {
                sleep(1000);
                if (m_bAborted)
                    return;
            }
        }
        boolean bDone = true;
        // Blocks until the package to restart has no running tasks, so the recheck sees the state
        // after the app has closed.
        doWaitAppShutdown();

        m_Status.m_nState = BPUPDATE_STATE_CHECK_INSTALL; // 检验安装结果
        // Entries still out of date get one 900 second wait and a second check; if they remain,
        // the UI is shown and INSTALL is posted again, and bDone stays false so nothing is saved
        // as finished.
        if (hasUpdateFiles(true)) {
            m_Status.m_nState = BPUPDATE_STATE_WAIT_REINSTALL;
            int nWait = DOWNLOAD_RETRY_INTERVAL_MAX * 1;
            waitRetrySeconds(nWait);
            if (m_bAborted || m_bAbortRetry)
                return;
            m_Status.m_nState = BPUPDATE_STATE_CHECK_INSTALL;
            if (hasUpdateFiles(true)) {
                showConfirm();
                sendCommandToService(BPUPDATE_MSG_START_INSTALL);
                bDone = false;
            }
        }
        if (!m_bAborted) {
            if (bDone) {
                // The remote list becomes the saved baseline, replacing the local one, and the
                // installed count is set to the number of updates.
                saveProductVersion();
                saveFileVerList(false);
                // Emptying the local list also keeps doFinal, which only saves a non-empty local
                // list, from writing it over the file just saved.
                m_LocalFileVerList.clear();
                m_Status.m_nInstalledCount = m_Status.m_nNeedUpdateCount;
                if (isClientVisible()) {
                    doConfirmShutdown();
                } else {
                    doDelayFinish();
                }
            }
            Log.d(TAG, "Install: Done.");
        }
    }

    /**
     * Counts down m_nDelayNotifyMinute times 60 seconds on the handler thread; abortDelayNotify,
     * setClientHandler and repeat starts zero the counter to end it early. The state at the end
     * decides which confirmation is shown again, and any other state shows nothing.
     */
    private void onUpdateStartDelayNotify() {
        Log.d(TAG, "DelayNotify: Start");
        m_Status.setWaitNotifySeconds(m_nDelayNotifyMinute * 60);
        while (m_Status.m_nWaitNotifySeconds > 0) {
            sleep(1000);
            if (m_bAborted)
                return;
            m_Status.decrementWaitNotifySeconds();
        }
        switch (m_Status.m_nState) {
            case BPUPDATE_STATE_WAIT_DOWNLOAD:
                doConfirmDownload();
                break;

            case BPUPDATE_STATE_WAIT_INSTALL:
                doConfirmInstall();
                break;
            default:
                break;
        }
        Log.d(TAG, "DelayNotify: Done.");
    }

    /**
     * Restarts the client app unless aborted, interrupts a running worker, which cuts short its
     * next sleep, tells the client the service ends and stops itself, which leads to onDestroy.
     */
    private void onUpdateStop() {
        Log.d(TAG, "Exit: Start");
        if (!m_bAborted) {
            tryRestartApp();
        }
        Thread t = m_Worker;
        if (t != null) {
            t.interrupt();
        }
        notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
        stopSelf();
        Log.d(TAG, "Exit: Done.");
    }

    // 重置仅删除安装文件，不删除任何配置文件
    private void onResetProducts() {
        Log.d(TAG, "ResetProducts: Start");
        m_Status.m_bIsReset = true;
        m_Status.m_nTotalFileCount = 0;
        m_Status.m_nProcessedFileCount = 0;
        m_Status.m_nState = BPUPDATE_STATE_DELETE_FILE;
        m_sWorkMode = S_UPG_PRM_MODE_AUTO_DL; // 重置后自动下载
        deleteInstallFiles(new File(m_sInstallDir));
        handleStartCommand(new Intent());
        Log.d(TAG, "ResetProducts: Done.");
    }

    /**
     * The HandlerThread gives ServiceHandler a background looper, so commands posted from the main
     * thread or from binder calls never run on the main thread.
     */
    private void doInit() {
        m_Status.m_nState = BPUPDATE_STATE_START;
        showNotification();

        HandlerThread thread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        m_ServiceLooper = thread.getLooper();
        m_InternalServiceHandler = new ServiceHandler(m_ServiceLooper);
    }

    /**
     * Exceptions are ignored so destruction always completes.
     */
    private void doFinal() {
        try {
            if (m_bLocalFileVerListChanged && m_LocalFileVerList != null
                    && m_LocalFileVerList.size() > 0) {
                saveFileVerList(true);
            }
            m_Status.m_nState = BPUPDATE_STATE_FINAL;
            // Quitting the looper discards any commands still queued.
            m_ServiceLooper.quit();
            cancelNotification();
        } catch (Exception e) {
        }
    }

    /**
     * Walks server sections 1 to count and skips any whose product, version, location, OS, SDK or
     * device filter does not match; the first section with a network URL whose list downloads
     * stops the loop. The error exit only happens when no section reached the URL step, while a
     * matched section whose download failed leaves m_FileVerList null for doUpdateStart to handle.
     */
    private void doDownloadVerList(INIFile cIni) {
        int nCount = cIni.readInteger(S_UPG_PRM_SEC_SERVER_LIST, S_UPG_PRM_IDENT_COUNT);
        m_sVerListUrl = "";
        for (int i = 1; i <= nCount; ++i) {
            m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD_VERLIST;
            notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);

            String sSecName = S_UPG_PRM_SEC_SERVER_PREFIX;
            sSecName += i;
            String sProducts = cIni.readString(sSecName, S_UPG_PRM_PRODUCTS);
            String sProductsVersion = cIni.readString(sSecName, S_UPG_PRM_PRODUCTS_VERSION);
            if (!matchProducts(sProducts, sProductsVersion))
                continue;
            String sLocation = cIni.readString(sSecName, S_UPG_PRM_LOCATION);
            if (!matchLocation(sLocation))
                continue;

            // These flags record that some section carried OS, SDK or device filters, so
            // getMatchInfo includes those values.
            String sOsVer = cIni.readString(sSecName, S_UPG_PRM_OS_VER);
            if (sOsVer != null && sOsVer.length() > 0)
                m_bHasOsVerInfo = true;
            if (!matchOsVersion(sOsVer))
                continue;

            String sOsSdk = cIni.readString(sSecName, S_UPG_PRM_OS_SDK);
            if (sOsSdk != null && sOsSdk.length() > 0)
                m_bHasOsSdkInfo = true;
            if (!matchOsSdkVersion(sOsSdk))
                continue;

            String sDevices = cIni.readString(sSecName, S_UPG_PRM_DEVICES);
            if (sDevices != null && sDevices.length() > 0)
                m_bHasDeviceInfo = true;
            if (!matchDevices(sDevices))
                continue;

            // A section overrides the global must-update setting only when it contains the key.
            if (cIni.readString(sSecName, S_UPG_PRM_MUST_UPDATE).length() > 0)
                m_bMustUpdate = readBoolFromIni(cIni, sSecName, S_UPG_PRM_MUST_UPDATE, false);

            m_sSysName = cIni.readString(sSecName, S_UPG_PRM_SYSNAME);
            System.out.println("the cini sname is " + m_sSysName);
            m_sVersion = cIni.readString(sSecName, S_UPG_PRM_VERSION);
            Log.d(TAG, m_sSysName + m_sVersion);
            m_sVerListUrl = cIni.readString(sSecName, S_UPG_PRM_LISTFILE);
            if (!URLUtil.isNetworkUrl(m_sVerListUrl)) {
                Log.d(TAG, "错误的版本清单URL: " + m_sVerListUrl);
                continue;
            }
            if (m_bAborted)
                return;
            // The base URL keeps everything up to and including the last slash, so a list at
            // .../v1/list.xml gives .../v1/, and relative file names in the list are appended to
            // it.
            int nLen = m_sVerListUrl.lastIndexOf(File.separatorChar) + 1;
            m_sDownloadBaseUrl = m_sVerListUrl.substring(0, nLen);
            m_FileVerList = downloadFileVerList(m_sVerListUrl);
            if (m_bAborted)
                return;
            if (m_FileVerList != null) {
                m_Status.m_nTotalFileCount = m_FileVerList.size();
                break;
            }
        }

        if (m_sVerListUrl.length() == 0) {
            m_Status.m_nState = BPUPDATE_STATE_ERROR;
            m_Status.m_sLastErrorText = "没有匹配的更新服务器，请通知管理员检查更新配置文件是否正确。";
            Log.d(TAG, m_Status.m_sLastErrorText);
            doConfirmErrorShutdown(); // 更新失败
        }
    }

    /**
     * Parsing already happened during the download; this step only moves the state and sends a
     * notification with END flags.
     */
    private void doParseVerList() {
        m_Status.m_nState = BPUPDATE_STATE_PARSE_VERLIST;
        notifyClientProcessingState(BPUPDATE_NOTIFY_END);
    }

    private void doConfirmDownload() {
        m_Status.m_nState = BPUPDATE_STATE_WAIT_DOWNLOAD;
        showConfirm();
    }

    /**
     * For each entry with a size that is out of date: a listed CRC is required, then up to
     * DOWNLOAD_RETRY_MAX attempts are made. An attempt succeeds only when the download returns 0,
     * the byte count equals the expected size and the temp file passes the size and CRC check; a
     * failed attempt deletes the temp file so the next one starts from zero.
     */
    private void doDownload() {
        m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD;
        m_Status.m_nProcessedFileCount = 0;
        for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
            m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD;
            m_CurrentFileVersionInfo = fileVerInfo;
            m_Status.m_sCurrentFileName = fileVerInfo.getFileName();
            m_Status.m_nCurrentFileSize = fileVerInfo.getSizeLong(0);
            // The first file of the pass is reported with BEGIN flags and later files with END
            // flags.
            if (m_Status.m_nProcessedFileCount == 0)
                notifyClientProcessingState(BPUPDATE_NOTIFY_BEGIN);
            else
                notifyClientProcessingState(BPUPDATE_NOTIFY_END);
            if (m_Status.m_nCurrentFileSize > 0 && !compareFileVersion(fileVerInfo)) {
                if (fileVerInfo.getCRC().length() == 0) {
                    m_Status.m_sLastErrorText = "下载失败：没有指定文件校验码";
                    notifyClientProcessingState(0);
                    Log.d(TAG, m_Status.m_sLastErrorText);
                    ++m_Status.m_nDownloadFailCount;
                    ++m_Status.m_nDownloadErrorCount;
                    ++m_Status.m_nProcessedFileCount;
                    if (m_bAborted)
                        return;
                    continue;
                }
                int nCrcError = 0;
                int nSizeError = 0;
                boolean bDone = false;
                m_Status.m_nCurrentFileRetry = 1;
                while (m_Status.m_nCurrentFileRetry <= DOWNLOAD_RETRY_MAX) {
                    Log.d(TAG, "download " + m_Status.m_sCurrentFileName + "(size " + m_Status.m_nCurrentFileSize + ") " + "第" + m_Status.m_nCurrentFileRetry + "次");
                    // Relative names are joined to the version list's base URL, while getTempFile
                    // uses only the last segment, so the temp name is the same either way.
                    String sUrl = m_Status.m_sCurrentFileName;
                    if (!URLUtil.isNetworkUrl(sUrl)) {
                        sUrl = m_sDownloadBaseUrl + sUrl;
                    }
                    boolean bDownloaded = downloadRemoteFile(sUrl) == 0;
                    if (m_bAborted)
                        return;
                    if (bDownloaded && m_Status.m_nCurrentFileDownloadedSize == m_Status.m_nCurrentFileSize) {
                        File tempfile = getTempFile(m_Status.m_sCurrentFileName);
                        if (compareTempFileVersion(tempfile, fileVerInfo)) {
                            ++m_Status.m_nDownloadedCount;
                            bDone = true;
                            break;
                        } else if (m_bAborted) {
                            break;
                        } else {
                            ++nCrcError;
                            m_Status.m_sLastErrorText = "下载失败(" + m_Status.m_nCurrentFileRetry + ")：" + m_Status.m_sLastErrorText;
                            notifyClientProcessingState(0);
                            Log.d(TAG, m_Status.m_sLastErrorText);
                            deleteFile(tempfile);
                        }
                    } else if (!m_bAborted) {
                        ++nSizeError;
                        if (bDownloaded) {
                            m_Status.m_sLastErrorText = "大小不一致，" + m_Status.m_nCurrentFileDownloadedSize + " : " + m_Status.m_nCurrentFileSize;
                        } else {
                            m_Status.m_sLastErrorText = "下载失败(" + m_Status.m_nCurrentFileRetry + ")：" + m_Status.m_sLastErrorText;
                        }
                        notifyClientProcessingState(0);
                        Log.d(TAG, m_Status.m_sLastErrorText);
                        File tempfile = getTempFile(m_Status.m_sCurrentFileName);
                        deleteFile(tempfile);
                    }
                    if (m_bAborted)
                        break;
                    // The wait happens only between attempts, so with a maximum of 2 there is a
                    // single 60 second wait per failing file.
                    if (m_Status.m_nCurrentFileRetry < DOWNLOAD_RETRY_MAX) {
                        m_Status.m_nState = BPUPDATE_STATE_WAIT_REDOWNLOAD;
                        waitRetrySeconds(m_Status.m_nCurrentFileRetry * DOWNLOAD_RETRY_INTERVAL_MIN);
                        if (m_bAborted || m_bAbortRetry)
                            break;
                        m_Status.m_nState = BPUPDATE_STATE_REDOWNLOAD;
                    }
                    ++m_Status.m_nCurrentFileRetry;
                }

                if (!m_bAborted && !bDone) {
                    ++m_Status.m_nDownloadErrorCount;
                    // A file counts as a configuration failure only when every attempt failed the
                    // same way, all on CRC or all on size.
                    if (nCrcError == DOWNLOAD_RETRY_MAX) {
                        ++m_Status.m_nDownloadFailCount;
                        m_Status.m_sLastErrorText = "注：" + nCrcError + "次下载校验失败，" + "请检查版本清单中的校验码配置是否正确";
                        notifyClientProcessingState(0);
                        Log.d(TAG, m_Status.m_sLastErrorText);
                    }
                    if (nSizeError == DOWNLOAD_RETRY_MAX) {
                        ++m_Status.m_nDownloadFailCount;
                        m_Status.m_sLastErrorText = "注：" + nSizeError + "次下载文件大小都不一致，请检查版本清单中的文件大小配置是否正确";
                        notifyClientProcessingState(0);
                        Log.d(TAG, m_Status.m_sLastErrorText);
                    }
                }
            }
            if (m_bAborted)
                break;
            ++m_Status.m_nProcessedFileCount;
        }
        m_CurrentFileVersionInfo = null;
        m_Status.m_sCurrentFileName = "";
        m_Status.m_nCurrentFileSize = 0;
        m_Status.m_nCurrentFileDownloadedSize = 0;
        m_Status.m_nProcessedFileCount = 0;
    }

    private void doConfirmInstall() {
        if (!m_bAborted) {
            m_Status.m_nState = BPUPDATE_STATE_WAIT_INSTALL;
            showConfirm();
        }
    }

    /**
     * For each out-of-date entry, package entries go to installFile and the installer, while plain
     * files are copied from their temp file to the install path and recorded in the local list. An
     * up-to-date entry that was being installed and still lacks its shortcut gets one created
     * here.
     */
    private void doInstall() {
        if (!m_bAborted) {
            m_Status.m_nState = BPUPDATE_STATE_INSTALL;
            m_Status.m_nProcessedFileCount = 0;
            for (BPUpdateFileVer fileVerInfo : m_FileVerList) {
                m_CurrentFileVersionInfo = fileVerInfo;
                m_Status.m_sCurrentFileName = fileVerInfo.getFileName();
                notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
                if (!compareFileVersion(fileVerInfo)) {
                    Log.d(TAG, "Install " + m_Status.m_sCurrentFileName);
                    if (fileVerInfo.getPackageName().length() > 0) {
                        if (!URLUtil.isNetworkUrl(m_Status.m_sCurrentFileName))
                            installFile(m_sDownloadBaseUrl + m_Status.m_sCurrentFileName);
                        else
                            installFile(m_Status.m_sCurrentFileName);
                    } else {
                        // install file
                        File tempFile = getTempFile(m_Status.m_sCurrentFileName);
                        File destFile = getInstallFile(fileVerInfo);
                        Log.d(TAG, "copy to " + destFile.getAbsolutePath());
                        if (!ensureFileDir(destFile)) {
                            m_Status.m_sLastErrorText = "创建目录失败："
                                    + destFile.getAbsolutePath();
                            Log.d(TAG, m_Status.m_sLastErrorText);

                        } else if (FileUtils.copyFile(tempFile, destFile)) {
                            Log.d(TAG, "copy done.");
                            BPUpdateFileVer localVerInfo = getLocalFileVerInfo(m_Status.m_sCurrentFileName);
                            // An existing local record is updated in place and a missing one is
                            // added as a copy, and the changed flag makes onUpdateStartInstall
                            // save the list.
                            if (localVerInfo != null)
                                localVerInfo.clone(fileVerInfo);
                            else
                                m_LocalFileVerList.add(new BPUpdateFileVer(fileVerInfo));
                            m_bLocalFileVerListChanged = true;
                            ++m_Status.m_nCopyInstalledCount;
                        } else {
                            m_Status.m_sLastErrorText = "复制文件失败："
                                    + destFile.getAbsoluteFile();
                            Log.d(TAG, m_Status.m_sLastErrorText);
                        }
                    }
                } else if (fileVerInfo.hasShortcut() && fileVerInfo.isInstalling() && !fileVerInfo.isShortcutInstalled()) {
                    Log.d(TAG, "Install Shortcut " + m_Status.m_sCurrentFileName);
                    createShortcut(fileVerInfo.getPackageName(), fileVerInfo.getIconName(), fileVerInfo.getTitle());
                    fileVerInfo.setShortcutInstalled(true);
                }
                if (m_bAborted)
                    break;
                ++m_Status.m_nProcessedFileCount;
            }
            m_CurrentFileVersionInfo = null;
            m_Status.m_sCurrentFileName = "";
        }
    }

    /**
     * Scans up to 600 running tasks for one whose top and base activities both belong to
     * m_sRestartPkg and that has running activities.
     */
    private boolean isAppRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(600);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(m_sRestartPkg)
                    && info.baseActivity.getPackageName().equals(m_sRestartPkg)) {
                if (info.numRunning > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Broadcasts a sticky request for the app to close with the time and round number, then polls
     * every 3 seconds, 300 polls per round, and re-broadcasts each round until the app is gone or
     * the run is aborted. Success sets m_bShutdownApp so tryRestartApp relaunches it later, and
     * the UI is shown again if it was open at the start but has closed since.
     */
    private void doWaitAppShutdown() {
        if (!m_bAborted) {
            Log.d(TAG, "WaitAppShutdown ...");
            if (isAppRunning()) {
                boolean bClientVisible = isClientVisible();
                m_Status.m_nState = BPUPDATE_STATE_WAIT_APP_SHUTDOWN;
                notifyClientProcessingState(0);
                int nCheckCount;
                int nCheckInterval;
                nCheckInterval = CHECK_APP_EXIT_INTERVAL;
                nCheckCount = NOTIFY_APP_EXIT_INTERVAL / CHECK_APP_EXIT_INTERVAL;
                int k = 0;
                do {
                    Date dt = new Date();
                    Intent intent = new Intent("bpower.mobile.bpupdate.NOTIFY_APP_SHUTDOWN");
                    intent.putExtra("NotifyTime", dt.getTime());
                    intent.putExtra("NotifyCount", k + 1);
                    sendStickyBroadcast(intent);
                    for (int i = 0; i < nCheckCount; ++i) {
                        Log.d(TAG, "WaitAppShutdown: check " + (k * nCheckCount + i));
                        if (!isAppRunning()) {
                            if (bClientVisible && !isClientVisible())
                                showConfirm();
                            m_bShutdownApp = true;
                            return;
                        }
                        sleep(nCheckInterval * 1000);
                        if (m_bAborted)
                            return;
                    }
                    ++k;
                } while (true);
            }
        }
    }

    /**
     * Relaunches only when this run closed the app, a restart package is known and no error
     * happened. A class name without a dot is prefixed with the package, so Main becomes the
     * package name followed by .Main; otherwise the package launch intent is used, and the restart
     * parameters go in as intent data.
     */
    private void tryRestartApp() {
        if (!m_bAborted && m_Status.m_nState != BPUPDATE_STATE_ERROR) {
            if (m_bShutdownApp && m_sRestartPkg.length() != 0) {
                Intent intent;
                if (m_sRestartCls.length() > 0) {
                    String sRestartCls = m_sRestartCls;
                    if (sRestartCls.indexOf('.') == -1)
                        sRestartCls = m_sRestartPkg + '.' + sRestartCls;
                    Log.d(TAG, "restartApp: " + m_sRestartPkg + ", " + sRestartCls);
                    ComponentName component = new ComponentName(m_sRestartPkg, sRestartCls);
                    intent = new Intent();
                    intent.setComponent(component);
                } else {
                    PackageManager pm = getPackageManager();
                    intent = pm.getLaunchIntentForPackage(m_sRestartPkg);
                    if (intent == null)
                        return;
                    Log.d(TAG, "restartApp: " + m_sRestartPkg + ", "
                            + intent.getComponent().getShortClassName());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(m_sRestartParams));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "tryRestartApp: ", e);
                }
            }
        }
    }

    /**
     * The finished state goes out with PROGRESS flags; closing the window is left to the client.
     */
    private void doConfirmShutdown() {
        if (!m_bAborted) {
            m_Status.m_nState = BPUPDATE_STATE_FINISH;
            // 显示完成信息并退出主窗口
            notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
        }
    }

    /**
     * With no client bound the activity is opened so the error can be seen; otherwise the bound
     * client just gets the new state.
     */
    private void doConfirmErrorShutdown() {
        if (!m_bAborted) {
            m_Status.m_nState = BPUPDATE_STATE_ERROR;
            // 显示完成信息并退出主窗口
            if (!isClientVisible()) {
                showConfirm();
            } else {
                notifyClientProcessingState(0);
            }
        }
    }

    /**
     * Blocks the calling thread for 10 seconds so the finished state stays visible, then tells the
     * client to end and posts STOP.
     */
    private void doDelayFinish() {
        Log.d(TAG, "doFinish");
        m_Status.m_nState = BPUPDATE_STATE_FINISH;
        // 显示完成信息并退出主窗口
        notifyClientProcessingState(BPUPDATE_NOTIFY_PROGRESS);
        sleep(DELAY_EXIT_SECONDS * 1000);
        notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
        sendCommandToService(BPUPDATE_MSG_STOP);

    }

    /**
     * Opens BPUpdate1 when no client handler is registered, otherwise sends the current state to
     * the bound client; failures to start the activity are logged and ignored.
     */
    private void showConfirm() {

        if (!isClientVisible()) {
            Intent intent = new Intent(BPUpdateService.this, BPUpdate1.class);
            intent.putExtra(BPUPDATE_FROM_SERVICE, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "showConfirm: ", e);
            }
        } else {
            notifyClientProcessingState(0);
        }
    }

    /**
     * Called after each command and worker run, so an abort that arrived during the work ends the
     * service.
     */
    private void checkAborted() {
        if (m_bAborted) {
            notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
            sendCommandToService(BPUPDATE_MSG_STOP);
        }
    }

    /**
     * Counts down once per second, notifying the client each second, and clamps requests to 900
     * seconds, so a 1200 second request waits 900. The loop ends early when another thread sets
     * the counter to 0, for example restartDownload, or sets an abort flag. m_bAbortRetry is reset
     * at the start so only an abort during this wait counts.
     */
    private void waitRetrySeconds(int nDelaySeconds) {
        m_bAbortRetry = false;
        int nDelay = nDelaySeconds;
        if (nDelay > DOWNLOAD_RETRY_INTERVAL_MAX) {
            nDelay = DOWNLOAD_RETRY_INTERVAL_MAX;
        }
        m_Status.setWaitRetrySeconds(nDelay);
        m_Status.m_bWaitRetry = true;
        while (m_Status.m_nWaitRetrySeconds > 0) {
            notifyClientProcessingState(0);
            sleep(1000);
            if (m_bAborted || m_bAbortRetry)
                break;
            m_Status.decrementWaitRetrySeconds();
        }
        m_Status.m_bWaitRetry = false;
    }

    /**
     * Returns true when there is no thread or it ends within nWait milliseconds, and false when
     * the wait is interrupted or the thread is still alive, in which case callers start no new
     * worker.
     */
    private boolean waitThread(Thread thread, long nWait) {
        if (thread != null) {
            Thread.yield();
            try {
                thread.join(nWait);
            } catch (InterruptedException e) {
                return false;
            }
            if (thread.isAlive()) {
                Log.e(TAG, thread.getName() + " is running yet!");
                return false;
            }
        }
        return true;
    }

    /**
     * A pending interrupt is consumed by Thread.interrupted and the sleep is skipped, and an
     * interrupt during the sleep is only logged, so the interrupt flag is cleared either way.
     */
    private void sleep(int nWait) {
        try {
            if (!Thread.interrupted())
                Thread.sleep(nWait);
        } catch (InterruptedException e) {
            Log.e(TAG, "", e);
        }
    }

    private void notifyClientProcessingState(int flags) {
        notifyClient(BPUPDATE_NOTIFY_BEGIN, m_Status.m_nState, flags);
    }

    /**
     * Tries up to 30 times, 10 ms apart, to post a message once the client queue holds no pending
     * message with the same what, so a busy client never builds a backlog. Each message carries a
     * fresh copy of m_Status, and the last error text is cleared after sending so each error
     * reaches the client once; with no client the method returns at once.
     */
    private void notifyClient(int msg, int state, int flags) {
        boolean bDone = false;
        for (int i = 0; i < 30; ++i) {
            // Synchronized on the service, the same lock as setClientHandler, so the handler
            // cannot be swapped out between the null check and the send.
            synchronized (this) {
                Handler h;
                if ((h = m_ClientHandler) == null)
                    break;
                if (!h.hasMessages(msg)) {
                    BPUpdateStatus us = new BPUpdateStatus(m_Status);
                    h.sendMessage(h.obtainMessage(msg, state, flags, us));
                    m_Status.clearLastErrorText();
                    bDone = true;
                }
            }
            sleep(10);
            if (bDone)
                break;
        }
    }

    /**
     * Posting to the background looper runs the command in queue order after whatever is executing
     * there.
     */
    private void sendCommandToService(int nCommand) {
        m_InternalServiceHandler.sendEmptyMessage(nCommand);
    }

    /**
     * Only usable inside this process; getService hands back the service object itself.
     */
    public class LocalBinder extends Binder {
        BPUpdateService getService() {
            return BPUpdateService.this;
        }
    }

    public void startDownload() {
        Log.d(TAG, "startDownload ...");
        sendCommandToService(BPUPDATE_MSG_START_DOWNLOAD);
    }

    /**
     * Zeroing the retry countdown makes the running waitRetrySeconds loop return at once, so the
     * waiting code continues to its next attempt without waiting out the delay.
     */
    public void restartDownload() {
        Log.d(TAG, "restartDownload ...");
        m_Status.m_nState = BPUPDATE_STATE_DOWNLOAD;
        m_Status.setWaitRetrySeconds(0);
    }

    public void startInstall() {
        Log.d(TAG, "startInstall ...");
        sendCommandToService(BPUPDATE_MSG_START_INSTALL);
    }

    /**
     * Ends the current retry wait the same way, for instance the 900 second wait before the
     * install recheck.
     */
    public void restartInstall() {
        Log.d(TAG, "restartInstall ...");
        m_Status.m_nState = BPUPDATE_STATE_INSTALL;
        m_Status.setWaitRetrySeconds(0);
    }

    public void startDelayNotify() {
        Log.d(TAG, "startDelayNotify ...");
        sendCommandToService(BPUPDATE_MSG_START_DELAY_NOTIFY);
    }

    /**
     * Zeroing the countdown ends onUpdateStartDelayNotify on its next tick, and it then shows the
     * confirmation for the current state.
     */
    public void abortDelayNotify() {
        if (m_Status.m_nWaitNotifySeconds != 0) {
            Log.d(TAG, "abortDelayNotify ...");
            m_Status.setWaitNotifySeconds(0);
        }
    }

    /**
     * The abort flag stops every loop at its next check, zeroing both countdowns ends any wait at
     * once, and STOP runs once the handler thread is free.
     */
    public void shutdownUpdate() {
        m_bAborted = true;
        Log.d(TAG, "shutdownUpdate ...");
        if (m_Status.m_nWaitNotifySeconds > 0) {
            m_Status.setWaitNotifySeconds(0);
        }
        if (m_Status.m_nWaitRetrySeconds > 0) {
            m_Status.setWaitRetrySeconds(0);
        }
        sendCommandToService(BPUPDATE_MSG_STOP);
    }

    /**
     * Leaves STOP to checkAborted after the running step unless every file is already processed,
     * when no step is running to notice the flag.
     */
    public void abortUpdate() {
        m_bAborted = true;
        Log.d(TAG, "abortUpdate ...");
        if (m_Status.m_nWaitNotifySeconds > 0) {
            m_Status.setWaitNotifySeconds(0);
        }
        if (m_Status.m_nWaitRetrySeconds > 0) {
            m_Status.setWaitRetrySeconds(0);
        }
        if (m_Status.m_nProcessedFileCount >= m_Status.m_nTotalFileCount)
            shutdownUpdate();
    }

    /**
     * Setting m_bAbortRetry makes the code waiting in a retry return without posting its next
     * command, so the queued reset does not race a new download round.
     */
    public void resetProducts() {
        m_bAbortRetry = true;
        Log.d(TAG, "resetProducts ...");
        if (m_Status.m_nWaitNotifySeconds > 0) {
            m_Status.setWaitNotifySeconds(0);
        }
        if (m_Status.m_nWaitRetrySeconds > 0) {
            m_Status.setWaitRetrySeconds(0);
        }
        sendCommandToService(BPUPDATE_MSG_START_RESET);
    }

    /**
     * Each extra overwrites a field only when present. The install directory falls back to the
     * bundled default, the work directory to the install directory, and the settings file to the
     * name recorded in the local INI or the bundled resource. It ends either in the error state
     * with the UI shown or by posting START.
     */
    private int handleStartCommand(Intent intent) {
        if (intent.hasExtra("workmode")) {
            m_sWorkMode = intent.getStringExtra("workmode");
            if (m_sWorkMode.equals("shutdown")) {
                Log.d(TAG, "service stop");
                notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
                stopSelf();
                return START_STICKY_COMPATIBILITY;
            }
        }

        if (intent.hasExtra("products")) {
            // 产品标识=我的产品
            m_sProducts = intent.getStringExtra("products");
        }
        if (intent.hasExtra("productsversion")) {
            // 产品版本=8.5.0
            m_sProductsVersion = intent.getStringExtra("productsversion");
        }
        if (intent.hasExtra("location")) {
            // 区域标识=华南地区
            m_sLocation = intent.getStringExtra("location");
        }
        if (intent.hasExtra("devices")) {
            m_sDevices = intent.getStringExtra("devices");
        }

        if (intent.hasExtra("title")) {
            m_sTitle = intent.getStringExtra("title");
        }

        if (intent.hasExtra("restartpackage")) {
            m_sRestartPkg = intent.getStringExtra("restartpackage");
        }

        if (intent.hasExtra("restartclass")) {
            m_sRestartCls = intent.getStringExtra("restartclass");
        }

        if (intent.hasExtra("restartparams")) {
            m_sRestartParams = intent.getStringExtra("restartparams");
        }

        if (intent.hasExtra("popup")) {
            String s = intent.getStringExtra("popup");
            // The popup extra accepts 1 or true in any case.
            if (s.equalsIgnoreCase("1") || s.equalsIgnoreCase(String.valueOf(true))) {
                Log.i(TAG, "popup");
                m_bPopup = true;
            }
        }

        if (intent.hasExtra("settings"))
            m_sIniFileName = intent.getStringExtra("settings");

        if (intent.hasExtra("installdir")) {
            String s = intent.getStringExtra("installdir");
            if (s != null && s.length() > 0)
                m_sInstallDir = s;
        }
        if (m_sInstallDir.length() == 0) {
            // The bundled default directory is loaded only when no install directory was given; if
            // reading it fails, the error is already shown and set-up stops here.
            if (!loadDefaultInstallDirSetting())
                return START_STICKY_COMPATIBILITY;
            if (m_sInstallDir.length() == 0) {
                m_sInstallDir = DEFAULT_INSTALL_DIR;
            }
        }

        if (intent.hasExtra("workdir"))
            m_sWorkDir = intent.getStringExtra("workdir");
        // Temp and settings files live under the install directory unless a separate work
        // directory was given.
        if (m_sWorkDir.length() == 0)
            m_sWorkDir = m_sInstallDir;

        if (m_sDevices.length() == 0) {
            initDevicesInfo();
        }

        System.out.println("the m_sInifilename is " + m_sIniFileName.length());
        if (m_sIniFileName.length() == 0) {
            File myinifile = getSettingFile(S_INI_FILENAME);
            // No local INI yet: the recorded settings name and product filters come from the
            // bundled bpupdate resource.
            if (!fileExists(myinifile)) {
                try {
                    InputStream is = getResources().openRawResource(R.raw.bpupdate);
                    try {
                        INIFile cIni = new INIFile("", is, "");
                        loadRecentSettings(cIni);
                        loadProductSettings(cIni);

                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parseStartCommand: ", e);
                    m_Status.m_sLastErrorText = "读取内部资源中的配置文件失败";
                    m_Status.m_nState = BPUPDATE_STATE_ERROR;
                    showConfirm();
                }
                // A recorded name whose file is missing or empty switches to the bundled
                // defaultsettings and starts at once, skipping the checks below.
                if (m_sIniFileName.length() > 0) {
                    File inifile = new File(m_sIniFileName);
                    if (!fileExists(inifile) || getFileSize(inifile) == 0) {
                        m_sIniFileName = "";
                        if (ENABLE_USE_RESOURCE_SETTINGS) {
                            m_bUseResourceSettings = true;
                        }

                        if (m_bUseResourceSettings) {
                            Log.d(TAG, "UseResourceSettings");
                            if (m_bPopup) {
                                showConfirm();
                            }
                            sendCommandToService(BPUPDATE_MSG_START);
                            return START_REDELIVER_INTENT;
                        }
                    }
                }
            } else {
                // The local INI supplies the recorded settings name and filters;
                // m_bUseRecentIniFile keeps loadSettings from rewriting it and changes the error
                // text below.
                INIFile cIni = new INIFile(myinifile.getAbsolutePath(), "");
                loadRecentSettings(cIni);
                loadProductSettings(cIni);
                m_bUseRecentIniFile = true;
                Log.d(TAG, "UseRecentIniFile: " + m_sIniFileName);
            }
        }
        File file = new File(m_sIniFileName);
        // An empty name, a missing file or a zero-length file all end in the error state, and the
        // name is cleared so the next start runs the full set-up again.
        if (m_sIniFileName.length() == 0 || !fileExists(file) || getFileSize(file) == 0) {
            if (m_bUseRecentIniFile) {
                m_Status.m_sLastErrorText = "配置文件格式错误："
                        + getSettingFile(S_INI_FILENAME);
            } else {
                if (m_sIniFileName.length() > 0)
                    m_Status.m_sLastErrorText = "不存在或不能访问配置文件: "
                            + m_sIniFileName;
                else
                    m_Status.m_sLastErrorText = "未指定配置文件参数";
            }
            m_sIniFileName = "";
            m_Status.m_nState = BPUPDATE_STATE_ERROR;
            showConfirm();
        } else {
            if (m_bPopup) {
                showConfirm();
            }
            sendCommandToService(BPUPDATE_MSG_START);
        }
        // REDELIVER_INTENT asks the system to restart the service with this same intent if it is
        // killed before the start completes.
        return START_REDELIVER_INTENT;
    }

    /**
     * A finished service stops on any further start. A shutdown mode aborts, ends the waits and
     * stops; any other mode except confirm changes nothing; no mode or confirm ends the
     * delayed-notify countdown and brings up the UI.
     */
    private int handleRepeatStartCommand(Intent intent) {
        if (m_Status.m_nState == BPUPDATE_STATE_FINISH) {
            Log.d(TAG, "service finish");
            notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
            stopSelf();
        } else {
            boolean bShow = true;
            if (intent.hasExtra("workmode")) {
                String sMode = intent.getStringExtra("workmode");
                if (sMode.equals("shutdown")) {
                    m_bAborted = true;
                    if (m_Status.m_nWaitRetrySeconds > 0)
                        m_Status.setWaitRetrySeconds(0);
                    if (m_Status.m_nWaitNotifySeconds > 0)
                        m_Status.setWaitNotifySeconds(0);
                    Log.d(TAG, "service stop");
                    notifyClient(BPUPDATE_NOTIFY_END, 0, 0);
                    stopSelf();
                    return START_STICKY_COMPATIBILITY;
                } else if (!sMode.equals("confirm")) {
                    bShow = false;
                }
            }
            if (bShow) {
                if (m_Status.m_nWaitNotifySeconds > 0) {
                    m_Status.setWaitNotifySeconds(0);
                }
                showConfirm();
            }
            return START_REDELIVER_INTENT;
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Fails with the error UI when no server is configured. The settings file name is recorded
     * only when it came from the start intent, and restart targets are read only when the intent
     * gave none. A skip mode finishes after the delay and returns false; an unrecognised mode
     * leaves m_nWorkMode at its old value, which starts at 0, neither auto mode, so doUpdateStart
     * then takes the confirmation paths.
     */
    private boolean loadSettings(INIFile cIni) {
        int nCount = cIni.readInteger(S_UPG_PRM_SEC_SERVER_LIST, S_UPG_PRM_IDENT_COUNT);
        if (nCount <= 0) {
            m_Status.m_nState = BPUPDATE_STATE_ERROR;
            m_Status.m_sLastErrorText = "更新配置文件错误：没有配置更新服务器参数。";
            Log.d(TAG, m_Status.m_sLastErrorText);
            doConfirmErrorShutdown(); // 更新失败
            return false;
        }
        if (!m_bUseRecentIniFile && !m_bUseResourceSettings)
            saveRecentSettings();
        if (m_sRestartPkg.length() == 0) {
            m_sRestartPkg = cIni.readString(S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_RESTART_PKG);
            m_sRestartCls = cIni.readString(S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_RESTART_CLS);
            m_sRestartParams = cIni.readString(S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_RESTART_PRM);
        }
        m_bMustUpdate = readBoolFromIni(cIni, S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_MUST_UPDATE, false);

        if (m_sWorkMode.length() == 0)
            m_sWorkMode = cIni.readString(S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_MODE);
        if (m_sWorkMode.equals(BPUpdateService.S_UPG_PRM_MODE_AUTO)
                || m_sWorkMode.equals("auto"))
            m_nWorkMode = BPUpdateService.BPWM_AUTO;
        else if (m_sWorkMode.equals(BPUpdateService.S_UPG_PRM_MODE_AUTO_DL)
                || m_sWorkMode.equals("autodownload"))
            m_nWorkMode = BPUpdateService.BPWM_AUTO_DOWNLOAD;
        else if (m_sWorkMode.equals(BPUpdateService.S_UPG_PRM_MODE_CONFIRM)
                || m_sWorkMode.equals("confirm")) {
            m_nWorkMode = BPUpdateService.BPWM_CONFIRM;
        } else if (m_sWorkMode.equals(BPUpdateService.S_UPG_PRM_MODE_SKIP)) {
            m_nWorkMode = BPUpdateService.BPWM_SKIP_UPDATE;
            Log.i(TAG, "不更新!");
            doDelayFinish();
            return false;
        }

        Log.i(TAG, "工作模式：" + m_sWorkMode);

        // A missing key gives the 15 minute default.
        m_nDelayNotifyMinute = cIni.readInteger(S_UPG_PRM_SEC_SETTINGS,
                S_UPG_PRM_DELAY_NOTIFY_MINUTE, DEF_DELAY_NOTIFY_MINUTE);

        // Negative values are raised to 0 before scaling, so 30 becomes 30000 ms and -5 becomes 0,
        // which leaves the connection default in place.
        m_nConnectTimeout = cIni.readInteger(S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_CONNECT_TIMEOUT,
                DEF_CONNECT_TIMEOUT_SECONDS);
        if (m_nConnectTimeout < 0)
            m_nConnectTimeout = 0;
        m_nConnectTimeout *= 1000;
        m_nDownloadTimeout = cIni.readInteger(S_UPG_PRM_SEC_SETTINGS, S_UPG_PRM_DOWNLOAD_TIMEOUT,
                DEF_DOWNLOAD_TIMEOUT_SECONDS);
        if (m_nDownloadTimeout < 0)
            m_nDownloadTimeout = 0;
        m_nDownloadTimeout *= 1000;
        return true;
    }

    /**
     * Reads the default install directory from the bundled bpupdate resource; a missing key still
     * returns true, and handleStartCommand then uses DEFAULT_INSTALL_DIR.
     */
    private boolean loadDefaultInstallDirSetting() {
        try {
            InputStream is = getResources().openRawResource(R.raw.bpupdate);
            try {
                INIFile cIni = new INIFile("", is, "");
                m_sInstallDir = cIni.readString(S_SEC_SETTINGS, S_KEY_DEFAULT_INSTALL_DIR);
                return true;
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadResourceInstallSetting: ", e);
            m_Status.m_sLastErrorText = "读取内部资源中的默认安装目录配置文件失败";
            m_Status.m_nState = BPUPDATE_STATE_ERROR;
            showConfirm(); // 显示完成信息并退出主窗口
            return false;
        }
    }

    /**
     * The recorded name is whatever the INI holds; handleStartCommand checks afterwards whether
     * that file exists and is non-empty.
     */
    private void loadRecentSettings(INIFile cIni) {
        // 最近配置文件名=bpupdate.ini
        m_sIniFileName = cIni.readString(S_SEC_SETTINGS, S_KEY_LAST_SETTINGS_FILENAME);
    }

    /**
     * Only the key for the settings name is replaced; other keys already in the local INI are
     * kept.
     */
    private void saveRecentSettings() {
        File file = getSettingFile(S_INI_FILENAME);
        INIFile cIni = new INIFile(file.getAbsolutePath(), "");

        // 最近配置文件名=bpupdate.ini
        writeStringToIni(cIni, S_SEC_SETTINGS, S_KEY_LAST_SETTINGS_FILENAME, m_sIniFileName,
                ";最近配置文件名");
        cIni.save();
    }

    /**
     * Fills the static strings from Build: model and brand as MODEL(BRAND), the display id, and
     * the OS as Android followed by the release and, in parentheses, the SDK level.
     */
    private void getPhoneInfo() {
        m_sPhoneModel = String.format("%s(%s)", Build.MODEL, Build.BRAND);
        m_sPhoneVer = String.format("%s", Build.DISPLAY);
        m_sOS = String.format("Android %s(%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    /**
     * Only the first line of the file is used; a missing file leaves the value unchanged.
     */
    private void loadDevicesExtIdent() {
        Log.d(TAG, "loadDevicesExtIdent");
        try {
            File file = getSettingFile(S_IDENT_FILENAME);
            if (fileExists(file)) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader br = new BufferedReader(isr);
                    m_sDevicesExtIdent = br.readLine();
                } finally {
                    fis.close();
                }
                Log.d(TAG, "loaded " + file.getName() + ": " + m_sDevicesExtIdent);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadDevicesExtIdent", e);
        }
    }

    /**
     * The device string is the OS, model, display id and extra ident joined with semicolons and a
     * space; matchDevices compares a server's device filter against this whole string.
     */
    private void initDevicesInfo() {
        getPhoneInfo();
        loadDevicesExtIdent();

        m_sPhoneIdent = String.format("%s; %s", m_sPhoneModel, m_sPhoneVer);
        m_sDevices = String.format("%s; %s; %s", m_sOS, m_sPhoneIdent, m_sDevicesExtIdent).trim();
        Log.i(TAG, "Devices: " + m_sDevices);
    }

    /**
     * An empty filter matches any device; otherwise it must equal the full device string, so any
     * difference in the display id or extra ident rejects the section.
     */
    private boolean matchDevices(String sDevices) {
        if (sDevices == null || sDevices.length() == 0)
            return true;
        Log.i(TAG, "matchDevices: " + sDevices);
        if (m_sDevices.length() > 0) {
            if (!sDevices.equals(m_sDevices))
                return false;
            Log.i(TAG, "matched: " + sDevices);
        }
        return true;
    }

    /**
     * Compares the filter with the release string for exact equality; an empty filter matches
     * every OS.
     */
    private boolean matchOsVersion(String sOsVer) {
        if (sOsVer == null || sOsVer.length() == 0)
            return true;
        Log.i(TAG, "matchOsVersion: " + sOsVer);
        if (android.os.Build.VERSION.RELEASE.length() > 0) {
            if (!sOsVer.equals(android.os.Build.VERSION.RELEASE))
                return false;
            Log.i(TAG, "matched: " + sOsVer);
        }
        return true;
    }

    /**
     * A single number must equal the SDK level, while a form A-B is an exclusive range that
     * matches only when A < SDK < B: 14-19 matches 15 to 18 but not 14 or 19. A filter that does
     * not parse matches every device.
     */
    private boolean matchOsSdkVersion(String sOsSdk) {
        if (sOsSdk == null || sOsSdk.length() == 0)
            return true;
        Log.i(TAG, "matchOsSdkVersion: " + sOsSdk);
        if (android.os.Build.VERSION.SDK_INT > 0) {

            try {
                int index = sOsSdk.indexOf("-");
                if (index > -1) {
                    String[] temp = sOsSdk.split("-");
                    if (Integer.parseInt(temp[0]) >= android.os.Build.VERSION.SDK_INT
                            || Integer.parseInt(temp[1]) <= android.os.Build.VERSION.SDK_INT)
                        return false;
                } else {
                    if (Integer.parseInt(sOsSdk) != android.os.Build.VERSION.SDK_INT)
                        return false;
                }
            } catch (Exception e) {
                return true;
            }
            Log.i(TAG, "matched: " + sOsSdk);
        }

        return true;
    }

    /**
     * A filter applies only when both the section value and this service's value are non-empty, so
     * a device with no product set matches every section.
     */
    private boolean matchProducts(String sProducts, String sProductsVersion) {
        if (sProducts != null && sProducts.length() > 0) {
            Log.i(TAG, "matchProducts: " + sProducts);
            if (m_sProducts.length() > 0) {
                if (!sProducts.equals(m_sProducts))
                    return false;
            }
        }

        if (sProductsVersion != null && sProductsVersion.length() > 0) {
            Log.i(TAG, "matchProductsVersion: " + sProductsVersion);
            if (m_sProductsVersion.length() > 0) {
                if (!sProductsVersion.equals(m_sProductsVersion))
                    return false;
            }
        }

        return true;
    }

    /**
     * Same rule as the product filter: with no local location every section matches.
     */
    private boolean matchLocation(String sLocation) {
        if (sLocation != null && sLocation.length() > 0) {
            Log.i(TAG, "matchLocation: " + sLocation);
            if (m_sLocation.length() > 0) {
                if (!sLocation.equals(m_sLocation))
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns the bundled defaultsettings when the fallback is active, otherwise the file named by
     * m_sIniFileName read in the encoding CharsetUtils detects, with GBK as the default. Failures
     * return null after putting the service in the error state with the UI shown.
     */
    private INIFile getSettingsIniFile() {
        INIFile cIni = null;
        System.out.println("the m_buseresourcesettings is " + m_bUseResourceSettings);
        if (m_bUseResourceSettings) {
            try {
                InputStream is = getResources()
                        .openRawResource(R.raw.defaultsettings);
                try {
                    cIni = new INIFile("", is, "");
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                cIni = null;
                m_Status.m_nState = BPUPDATE_STATE_ERROR;
                m_Status.m_sLastErrorText = "读取内部资源中的更新配置失败。";
                Log.e(TAG, "getSettingsFile: ", e);
                doConfirmErrorShutdown(); // 更新失败
            }
        } else {
            String sEnc = "GBK";
            try {
                sEnc = CharsetUtils.getEncoding(new File(m_sIniFileName), sEnc);
                cIni = new INIFile(m_sIniFileName, sEnc);
            } catch (IOException e) {
                m_Status.m_nState = BPUPDATE_STATE_ERROR;
                m_Status.m_sLastErrorText = "读取更新配置文件失败。";
                Log.e(TAG, "getSettingsFile: ", e);
                doConfirmErrorShutdown(); // 更新失败
            }
        }
        return cIni;
    }

    /**
     * A missing or unparsable value, reported as null by INIFile, gives the default.
     */
    private boolean readBoolFromIni(INIFile cIni, String sSection, String sKey, boolean bDefault) {
        Boolean b = cIni.getBooleanProperty(sSection, sKey);
        return b != null ? b.booleanValue() : bDefault;
    }

    /**
     * Removing the key first makes the new value and its comment replace the old entry instead of
     * adding to it.
     */
    private void writeStringToIni(INIFile cIni, String sSection, String sKey, String sValue,
                                  String sComments) {
        cIni.removeProperty(sSection, sKey);
        cIni.setStringProperty(sSection, sKey, sValue, sComments);
    }

    private synchronized boolean isClientVisible() {
        return (m_ClientHandler != null);
    }

    /**
     * A client appearing cancels a running delayed-notify countdown, because the user is already
     * looking at the update screen.
     */
    public synchronized void setClientHandler(Handler handler) {
        if (handler != null)
            abortDelayNotify();
        m_ClientHandler = handler;
    }

    public int getState() {
        return m_Status.m_nState;
    }

    /**
     * Returns a copy so the caller never sees the worker change the fields it is reading.
     */
    public BPUpdateStatus getStatus() {
        return new BPUpdateStatus(m_Status);
    }

    public boolean getMustUpdate() {
        return m_bMustUpdate;
    }

    public int getWorkMode() {
        return m_nWorkMode;
    }

    /**
     * A title passed in the start intent wins over the system name taken from the server section.
     */
    public String getTitle() {
        return m_sTitle.length() > 0 ? (new String(m_sTitle)) : (new String(m_sSysName));
    }

    public String getVersion() {
        return new String(m_sVersion);
    }

    /**
     * Builds lines of key, full-width colon and value for the filters in use; OS, SDK and device
     * lines appear only when some server section filtered on them, and trimming removes the
     * leading newline.
     */
    public String getMatchInfo() {
        String s = "";
        if (m_sProducts.length() > 0)
            s += String.format("\n%s：%s", S_UPG_PRM_PRODUCTS, m_sProducts);
        if (m_sProductsVersion.length() > 0)
            s += String.format("\n%s：%s", S_UPG_PRM_PRODUCTS_VERSION, m_sProductsVersion);
        if (m_sLocation.length() > 0)
            s += String.format("\n%s：%s", S_UPG_PRM_LOCATION, m_sLocation);

        if (m_bHasOsVerInfo) {
            if (android.os.Build.VERSION.RELEASE.length() > 0)
                s += String.format("\n%s：%s", S_UPG_PRM_OS_VER,
                        android.os.Build.VERSION.RELEASE);
        }

        if (m_bHasOsSdkInfo) {
            if (android.os.Build.VERSION.SDK_INT > 0)
                s += String.format("\n%s：%d", S_UPG_PRM_OS_SDK,
                        android.os.Build.VERSION.SDK_INT);
        }
        if (m_bHasDeviceInfo) {
            if (m_sDevices.length() > 0)
                s += String.format("\n%s：%s", S_UPG_PRM_DEVICES, m_sDevices);
        }
        return s.trim();
    }

    /**
     * START and START_DOWNLOAD only start a worker and return at once, so the checkAborted after
     * them sees the flag at that moment and the worker repeats the check when it ends. Install,
     * delayed notify and reset run to completion here, blocking later commands.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            System.out.println("the msg is " + msg.what);
            switch (msg.what) {
                case BPUPDATE_MSG_START:
                    System.out.println("msg onupdatestart");
                    onUpdateStart();
                    System.out.println("msg checkaborted");
                    checkAborted();
                    break;

                case BPUPDATE_MSG_START_DOWNLOAD:
                    onUpdateStartDownload();
                    checkAborted();
                    break;

                case BPUPDATE_MSG_START_INSTALL:
                    onUpdateStartInstall();
                    checkAborted();
                    break;

                case BPUPDATE_MSG_START_DELAY_NOTIFY:
                    onUpdateStartDelayNotify();
                    checkAborted();
                    break;

                case BPUPDATE_MSG_START_RESET:
                    onResetProducts();
                    checkAborted();
                    break;

                case BPUPDATE_MSG_STOP:
                    onUpdateStop();
                    break;

                default:
                    Log.d(TAG, "ERROR: unknown command message: " + msg.what);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Set once in doInit; onDestroy quits this looper to end the background thread.
     */
    private volatile Looper m_ServiceLooper = null;
    private volatile ServiceHandler m_InternalServiceHandler = null;

    /**
     * Null while no UI is registered; guarded by the service lock together with isClientVisible
     * and notifyClient.
     */
    private volatile Handler m_ClientHandler = null;

    // 状态和消息参数
    private volatile BPUpdateStatus m_Status = new BPUpdateStatus();

    /**
     * Entries from the downloaded server list that the download and install passes walk; it stays
     * null until a list downloads, and saveFileVerList(false) writes it out as the new baseline.
     */
    private List<BPUpdateFileVer> m_FileVerList = null; // 需要更新的文件差异列表

    /**
     * Records of what this service has already installed, loaded from and saved to the local copy
     * of the version list.
     */
    private List<BPUpdateFileVer> m_LocalFileVerList = null; // 已安装的文件映像列表

    /**
     * Cached non-system packages; hasUpdateFiles(true) clears it so the recheck sees packages the
     * installer just changed.
     */
    private List<PackageInfo> m_InstalledAppList = null;

    /**
     * Entry being worked on, set by the check, download and install loops and read by installFile.
     */
    private BPUpdateFileVer m_CurrentFileVersionInfo = null;

    /**
     * Written by binder and start-command threads and polled by the worker and handler loops,
     * hence volatile.
     */
    private volatile boolean m_bAborted = false;

    /**
     * Set by resetProducts and by waitRetrySeconds at each start; callers of a retry wait return
     * without posting their next command when it is true.
     */
    private volatile boolean m_bAbortRetry = false;

    /**
     * False when the last parsed document had no version list, which makes doUpdateStart retry the
     * list download.
     */
    private boolean m_bHasVerList = false;

    /**
     * True once doWaitAppShutdown saw the client app close, which enables tryRestartApp.
     */
    private boolean m_bShutdownApp = false;

    private boolean m_bUseRecentIniFile = false;

    /**
     * Marks copies recorded in the local list but not yet saved; both onUpdateStartInstall and
     * doFinal save the list when it is set.
     */
    private boolean m_bLocalFileVerListChanged = false;

    /**
     * True when settings come from the bundled defaultsettings resource; loadSettings then skips
     * recording a settings file name.
     */
    private boolean m_bUseResourceSettings = false;

    /**
     * Prefix for relative file names in the version list, taken from the list URL.
     */
    private String m_sDownloadBaseUrl = "";

    /**
     * Multiplies the 60 second base between list or download retries and returns to 0 after a
     * successful step.
     */
    private int m_nRetryDownload = 0;

    private boolean m_bHasDeviceInfo = false;

    private boolean m_bHasOsVerInfo = false;

    private boolean m_bHasOsSdkInfo = false;

    // 命令参数
    private int m_nConnectTimeout = DEF_CONNECT_TIMEOUT_SECONDS;

    /**
     * Both timeouts hold milliseconds once loadSettings has run, although their defaults are named
     * in seconds.
     */
    private int m_nDownloadTimeout = DEF_DOWNLOAD_TIMEOUT_SECONDS;

    /**
     * Raw work mode text from the intent or the INI; loadSettings maps it to m_nWorkMode.
     */
    private String m_sWorkMode = "";

    /**
     * Starts at 0, which is not one of the BPWM values, until loadSettings recognises a mode.
     */
    private int m_nWorkMode = 0;

    private int m_nDelayNotifyMinute = 0;

    // 配置文件参数
    private String m_sSysName = "";
    /**
     * Version text of the matched server section, shown in the notification and saved to the
     * version file.
     */
    private String m_sVersion = "";
    /**
     * Also names the local copy of the version list through its last path segment.
     */
    private String m_sVerListUrl = "";
    private boolean m_bMustUpdate = false;

    /**
     * Empty until a usable settings file is established; onStartCommand treats an empty name as a
     * reason to run the full set-up again.
     */
    private String m_sIniFileName = "";

    /**
     * Restart target from the intent or the settings file; also the package whose running tasks
     * doWaitAppShutdown waits on.
     */
    private String m_sRestartPkg = "";

    private String m_sRestartCls = "";

    private String m_sRestartParams = "";

    /**
     * Product, version and location filters matched against each server section; values from the
     * start intent win over stored ones.
     */
    private String m_sProducts = ""; // "我的产品"

    private String m_sProductsVersion = ""; // "8.5.0"

    private String m_sLocation = ""; // "华南地区"

    /**
     * Full device string compared with server device filters; built by initDevicesInfo unless the
     * start intent gives one.
     */
    private String m_sDevices = ""; // "手机型号; Android 版本; 扩展ID;"
    private String m_sDevicesExtIdent = "";

    /**
     * Destination for plain-file copies and the root that onResetProducts clears.
     */
    private String m_sInstallDir = ""; // "/mnt/sdcard";

    /**
     * Holds temp downloads and local settings; defaults to the install directory.
     */
    private String m_sWorkDir = ""; // "/mnt/sdcard";

    private String m_sTitle = "";

    /**
     * When true, the update UI opens as soon as a settings file is accepted.
     */
    private boolean m_bPopup = false;

    /**
     * Single worker for the check and download steps; waitThread keeps a second one from starting
     * while it runs.
     */
    private volatile Thread m_Worker = null;

    /**
     * Static device description parts filled by getPhoneInfo and combined by initDevicesInfo.
     */
    private static String m_sPhoneIdent;

    private static String m_sPhoneModel;

    private static String m_sPhoneVer;

    private static String m_sOS;

    /**
     * One binder instance serves every bind request.
     */
    private final IBinder m_Binder = new LocalBinder();
}
