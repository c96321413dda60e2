/*
 * Front end for BPUpdateService. onCreate binds to the service, and the connection hands it
 * m_Handler and shows its current status at once. Every later progress message runs showStatus,
 * which records the state in m_nState, logs changed state text and updates the file and total
 * bars. The buttons turn m_nState into a service call, after which doOk resets m_nState to 0 until
 * the service reports again. onDestroy detaches the handler before unbinding.
 */
package bpower.mobile.bpupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import bpower.mobile.client.R;

/**
 * 自动更新界面：绑定 BPUpdateService，显示处理状态、当前文件进度和总进度，
 * 并提供服务等待的操作：确认（下载、安装、重试、退出）、稍后、取消和重置。
 * 服务在需要确认或出错时以 fromservice=true 打开本界面，进度通过 setClientHandler 设置的 Handler 送达：
 * what=1 进度（arg1 状态，arg2 标志，obj 状态副本），what=2 服务结束。
 */
public class BPUpdate1 extends Activity {

    /**
     * This is null until connected and again after a disconnect or onDestroy; each action checks
     * it and only finishes when it is null.
     */
    private BPUpdateService m_Service = null;

    private ScrollView m_svStatus;
    private TextView m_tvStatus;
    private ProgressBar m_pbWorking;
    private TextView m_tvFile;
    private ProgressBar m_pbFile;
    private TextView m_tvTotal;
    private ProgressBar m_pbTotal;
    private Button m_btnOk;
    private Button m_btnCancel;
    private Button m_btnReset;

    /**
     * The last state shown, or 0 when none has been shown or after a button action. It drives
     * showButtons and what OK and Cancel do.
     */
    private int m_nState = 0;
    // 最近显示的状态文字，状态变化时才追加一行
    private String m_sStateText = "";

    /**
     * Built during construction on the UI thread, so handleMessage runs there and may touch the
     * views.
     */
    private final Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BPUpdateService.BPUPDATE_NOTIFY_END) {
                finish();
            } else if (msg.what == BPUpdateService.BPUPDATE_NOTIFY_PROGRESS && msg.obj != null) {
                // Progress messages without a status object are ignored.
                showStatus(msg.arg1, msg.arg2, (BPUpdateStatus) msg.obj);
            }
        }
    };

    private final ServiceConnection m_Connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type leaves m_Service null, so the buttons just close the
            // screen.
            if (!(service instanceof BPUpdateService.LocalBinder))
                return;
            m_Service = ((BPUpdateService.LocalBinder) service).getService();
            String sTitle = m_Service.getTitle();
            // The title changes only when the service reports a nonempty title.
            if (sTitle.length() > 0)
                setTitle(sTitle + m_Service.getVersion() + " - " + getString(R.string.sys_name_suffix));
            m_Service.setClientHandler(m_Handler);
            BPUpdateStatus us = m_Service.getStatus();
            // Shown with flags 0, so a service already waiting for confirmation is reflected as
            // soon as the screen opens.
            showStatus(us.m_nState, 0, us);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_Service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpupdate_main);
        m_svStatus = (ScrollView) findViewById(R.id.scrollview_status);
        m_tvStatus = (TextView) findViewById(R.id.textview_status);
        m_pbWorking = (ProgressBar) findViewById(R.id.progressbar_working);
        m_tvFile = (TextView) findViewById(R.id.textview_file);
        m_pbFile = (ProgressBar) findViewById(R.id.progressbar_file);
        m_tvTotal = (TextView) findViewById(R.id.textview_total);
        m_pbTotal = (ProgressBar) findViewById(R.id.progressbar_total);
        m_btnOk = (Button) findViewById(R.id.button_ok);
        m_btnCancel = (Button) findViewById(R.id.button_cancel);
        m_btnReset = (Button) findViewById(R.id.button_reset);

        m_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOk();
            }
        });
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });
        m_btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askReset();
            }
        });
        // With state 0, OK and reset are hidden and cancel and the busy bar show until the first
        // status arrives.
        showButtons();

        Intent intent = new Intent(this, BPUpdateService.class);
        // BIND_AUTO_CREATE starts the service when it is not yet running.
        bindService(intent, m_Connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (m_Service != null) {
            // The handler is detached first, so the service stops posting to this destroyed
            // screen.
            m_Service.setClientHandler(null);
            m_Service = null;
        }
        // bindService always ran in onCreate, so the unbind is unconditional.
        unbindService(m_Connection);
        super.onDestroy();
    }

    // 等待用户确认的状态
    private boolean isWaitConfirm() {
        return m_nState == BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD
                || m_nState == BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL;
    }

    // 等待重试的状态
    private boolean isWaitRetry() {
        return m_nState == BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST
                || m_nState == BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD
                || m_nState == BPUpdateService.BPUPDATE_STATE_WAIT_REINSTALL;
    }

    // 处理结束的状态
    private boolean isDone() {
        return m_nState == BPUpdateService.BPUPDATE_STATE_FINISH
                || m_nState == BPUpdateService.BPUPDATE_STATE_ERROR
                || m_nState == BPUpdateService.BPUPDATE_STATE_FINAL;
    }

    // 确认：下载、安装、立即重试或退出
    private void doOk() {
        if (m_Service == null) {
            finish();
            return;
        }
        switch (m_nState) {
            case BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD:
                appendStatus(getString(R.string.act_start_download));
                m_Service.startDownload();
                break;
            case BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL:
                appendStatus(getString(R.string.act_start_install));
                m_Service.startInstall();
                break;
            case BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST:
            case BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD:
                appendStatus(getString(R.string.act_start_download));
                m_Service.restartDownload();
                break;
            case BPUpdateService.BPUPDATE_STATE_WAIT_REINSTALL:
                appendStatus(getString(R.string.act_start_reinstall));
                m_Service.restartInstall();
                break;
            default:
                appendStatus(getString(R.string.act_start_exit));
                m_Service.shutdownUpdate();
                break;
        }
        // Resetting to 0 returns the buttons to the busy view, so a second tap cannot repeat the
        // call before the service reports its new state.
        m_nState = 0;
        showButtons();
    }

    // 等待确认时为“稍后提醒”，处理中为取消更新
    private void doCancel() {
        if (m_Service == null) {
            finish();
        } else if (isWaitConfirm() && !m_Service.getMustUpdate()) {
            m_Service.startDelayNotify();
            finish();
        } else {
            appendStatus(getString(R.string.act_start_cancel));
            // The screen stays open after an abort and shows whatever the service reports next.
            m_Service.abortUpdate();
        }
    }

    private void askReset() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.btn_reset)
                .setMessage(R.string.dlg_ask_reset_msg)
                .setPositiveButton(R.string.dlg_ask_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (m_Service != null) {
                            appendStatus(getString(R.string.act_start_reset));
                            // Nothing changes here directly; the result arrives through the next
                            // progress message.
                            m_Service.resetProducts();
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_ask_cancel, null)
                .show();
    }

    private void showButtons() {
        // OK shows in every waiting and finished state, and the busy bar shows exactly when OK
        // does not.
        boolean bOk = isWaitConfirm() || isWaitRetry() || isDone();
        m_btnOk.setVisibility(bOk ? View.VISIBLE : View.INVISIBLE);
        switch (m_nState) {
            case BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD:
                m_btnOk.setText(R.string.btn_ok_wait_download);
                break;
            case BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL:
                m_btnOk.setText(R.string.btn_ok_wait_install);
                break;
            default:
                m_btnOk.setText(isWaitRetry() ? R.string.btn_ok_wait_retry : R.string.btn_ok_default);
                break;
        }
        // Once done, only OK remains, and doOk's default branch shuts the update down.
        m_btnCancel.setVisibility(isDone() ? View.INVISIBLE : View.VISIBLE);
        m_btnReset.setVisibility(isWaitConfirm() || isWaitRetry() || isDone() ? View.VISIBLE : View.INVISIBLE);
        m_pbWorking.setVisibility(bOk ? View.INVISIBLE : View.VISIBLE);
    }

    private void appendStatus(String sText) {
        // Empty text is skipped, so blank error texts add no lines.
        if (sText.length() == 0)
            return;
        if (m_tvStatus.length() > 0)
            m_tvStatus.append("\n");
        m_tvStatus.append(sText);
        // The scroll is posted so it runs after the appended text is laid out; run at once, it
        // would stop at the old bottom.
        m_svStatus.post(new Runnable() {
            @Override
            public void run() {
                m_svStatus.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private String getStateText(int nState, BPUpdateStatus us) {
        switch (nState) {
            case BPUpdateService.BPUPDATE_STATE_START:
            case BPUpdateService.BPUPDATE_STATE_INIT:
                return getString(R.string.state_init);
            case BPUpdateService.BPUPDATE_STATE_DOWNLOAD_VERLIST:
                return getString(R.string.state_download_verlist);
            case BPUpdateService.BPUPDATE_STATE_PARSE_VERLIST:
                return getString(R.string.fmt_state_parse_verlist, us.m_nTotalFileCount);
            case BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD:
                return getString(R.string.state_wait_download);
            case BPUpdateService.BPUPDATE_STATE_DOWNLOAD:
            case BPUpdateService.BPUPDATE_STATE_REDOWNLOAD:
                return getString(R.string.fmt_state_download, us.m_nNeedDownloadCount);
            case BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD_VERLIST:
            case BPUpdateService.BPUPDATE_STATE_WAIT_REDOWNLOAD:
                return getString(R.string.state_wait_redownload);
            case BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL:
                return getString(R.string.state_wait_install);
            case BPUpdateService.BPUPDATE_STATE_INSTALL:
                return getString(R.string.fmt_state_install, us.m_nNeedUpdateCount);
            case BPUpdateService.BPUPDATE_STATE_WAIT_REINSTALL:
                return getString(R.string.state_wait_reinstall1) + getString(R.string.state_wait_reinstall2);
            case BPUpdateService.BPUPDATE_STATE_CHECK_INSTALL:
                return getString(R.string.fmt_state_check_install, us.m_nNeedUpdateCount);
            case BPUpdateService.BPUPDATE_STATE_DELETE_FILE:
                return getString(R.string.fmt_state_delete_file, us.m_nProcessedFileCount);
            case BPUpdateService.BPUPDATE_STATE_ERROR:
                return getString(R.string.state_error);
            case BPUpdateService.BPUPDATE_STATE_FINISH:
                // Example: 5 files needed and 3 installed give the failure text with 2; 0 needed
                // means already latest.
                if (us.m_nNeedUpdateCount == 0)
                    return getString(R.string.state_finish_is_latest_version);
                if (us.m_nInstalledCount < us.m_nNeedUpdateCount)
                    return getString(R.string.fmt_state_finish_install_fail, us.m_nNeedUpdateCount - us.m_nInstalledCount);
                return getString(R.string.fmt_state_finish_install_done, us.m_nInstalledCount)
                        + "\n" + getString(R.string.state_finish_all_done);
            default:
                return "";
        }
    }

    // 显示服务的处理状态、当前文件和总进度
    private void showStatus(int nState, int nFlags, BPUpdateStatus us) {
        // State 0 is never shown, which keeps doOk's reset until a real state arrives.
        if (nState == 0)
            return;
        m_nState = nState;
        String sText = getStateText(nState, us);
        // State text is logged only when it changes, so repeated progress within one state adds no
        // line. Match info is added only when the error text first appears.
        if (!sText.equals(m_sStateText)) {
            m_sStateText = sText;
            appendStatus(sText);
            if (nState == BPUpdateService.BPUPDATE_STATE_ERROR && m_Service != null)
                appendStatus(m_Service.getMatchInfo());
        }
        // The last error text is added on every message where it is nonempty.
        appendStatus(us.getLastErrorText(false));

        // 当前文件
        String sFile = "";
        // The retry countdown takes priority over the checksum hint and the file name.
        if (us.m_bWaitRetry && us.m_nWaitRetrySeconds > 0) {
            // Example: 125 seconds gives 2 minutes and 5 seconds.
            String sTimer = getString(R.string.timer_format, us.m_nWaitRetrySeconds / 60, us.m_nWaitRetrySeconds % 60);
            sFile = getString(R.string.fmt_hint_wait_retry, sTimer);
        } else if (nFlags == BPUpdateService.BPUPDATE_FLAG_CHECKSUM) {
            sFile = getString(R.string.hint_checksum);
        } else if (us.m_sCurrentFileName.length() > 0) {
            if (us.m_nCurrentFileRetry > 1)
                sFile = getString(R.string.fmt_hint_redownload_prefix, us.m_nCurrentFileRetry);
            sFile += us.getShortFileName();
            if (us.m_nCurrentFileSize > 0)
                sFile += "  " + us.m_nCurrentFileDownloadedSize + " / " + us.m_nCurrentFileSize;
        }
        m_tvFile.setText(sFile);
        // Example: 300 of 1200 bytes sets 25. With an unknown size the bar keeps its last value.
        if (us.m_nCurrentFileSize > 0)
            m_pbFile.setProgress((int) (us.m_nCurrentFileDownloadedSize * 100 / us.m_nCurrentFileSize));

        // 总进度
        m_tvTotal.setText(getString(R.string.fmt_hint_total_progress, us.m_nProcessedFileCount, us.m_nTotalFileCount));
        // The total bar's maximum is the file count, so its progress is files processed, not
        // percent.
        m_pbTotal.setMax(us.m_nTotalFileCount);
        m_pbTotal.setProgress(us.m_nProcessedFileCount);

        showButtons();
    }
}
