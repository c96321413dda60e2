/*
 * Shows a modal message box with a title, text and one or two buttons, and blocks the caller until
 * a button is pressed or the dialog is cancelled. The static helpers build the dialog, set its
 * button labels and result codes, then call showDialog, which runs a nested message loop. Clicks
 * and cancel go through endDialog, which stores the result and posts a message whose handler
 * throws to leave that loop, so showDialog can return the stored code.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.client.R;

public class MessageDialog extends Dialog {
    /**
     * Result codes held in the button result fields and returned by showDialog.
     */
    public static int CANCEL = 0;
    public static int OK = 1;
    public static int YES = 2;
    public static int NO = 3;

    int dialogResult;
    Handler mHandler;
    /**
     * Codes reported for the OK button and for the Cancel button or a cancel; both default to 0,
     * which equals CANCEL.
     */
    int m_nBtn1Result;
    int m_nBtn2Result;

    public static final void showMsg(Activity context, String sMessage,
            String sTitle) {
        MessageDialog dlg = new MessageDialog(context, sMessage, sTitle);
        // Only the OK button stays visible; its result code stays at 0 and the return value of
        // showDialog is discarded.
        dlg.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        dlg.showDialog();
    }

    public static final void showErrMsg(Activity context, String sMessage) {
        MessageDialog dlg = new MessageDialog(context, sMessage, "错误");
        dlg.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        dlg.showDialog();
    }

    public static final int AskOKCancel(Activity context, String sMessage,
            String sTitle) {
        MessageDialog dlg = new MessageDialog(context, sMessage, sTitle);
        dlg.m_nBtn1Result = OK;
        dlg.m_nBtn2Result = CANCEL;
        return dlg.showDialog();
    }

    public static final int AskYesNo(Activity context, String sMessage,
            String sTitle) {
        MessageDialog dlg = new MessageDialog(context, sMessage, sTitle);
        ((Button) dlg.findViewById(R.id.btnOK)).setText("是");
        ((Button) dlg.findViewById(R.id.btnCancel)).setText("否");
        dlg.m_nBtn1Result = YES;
        dlg.m_nBtn2Result = NO;
        return dlg.showDialog();
    }

    public MessageDialog(Activity context, String sMessage, String sTitle) {
        super(context);
        setOwnerActivity(context);

        // Must run before onCreate, because window features cannot be requested after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Called here so the layout is in place before the views below are looked up.
        onCreate();

        TextView tv = (TextView) findViewById(R.id.lbContent);
        tv.setText(sMessage);
        tv = (TextView) findViewById(R.id.lbTitle);
        tv.setText(sTitle);
    }

    public int getDialogResult() {
        return dialogResult;
    }

    public void setDialogResult(int dialogResult) {
        this.dialogResult = dialogResult;
    }

    public void onCreate() {
        setContentView(R.layout.message_dialog);

        findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        endDialog(m_nBtn2Result);
                    }
                });
        findViewById(R.id.btnOK).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        endDialog(m_nBtn1Result);
                    }
                });
        // A cancel, such as the Back key, reports the same code as the second button.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface paramDialog) {
                endDialog(m_nBtn2Result);
            }
        });
    }

    public void endDialog(int result) {
        MessageDialog.this.dismiss();
        setDialogResult(result);
        // mHandler is only created in showDialog, so endDialog works only after showDialog has
        // started.
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    public int showDialog() {
        // Bound to the calling thread's Looper, which must exist; the exception it throws ends the
        // nested Looper.loop below and is swallowed there.
        mHandler = new Handler() {
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };
        super.show();
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        return dialogResult;
    }
}
