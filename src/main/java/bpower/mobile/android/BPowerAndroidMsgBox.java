/*
 * Builds an AlertDialog from Windows-style MessageBox flags and reports the tapped button through
 * a callback instead of blocking. show moves the work to the main thread, and doShow maps the icon
 * and button bits and wires each button through answer. Every answer reaches notifyResult together
 * with the caller's ID.
 */
package bpower.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import bpower.mobile.common.BPowerMsgBoxResult;

/**
 * Message box in the manner of the Windows MessageBox: the low 4 bits of the flags pick the
 * buttons, the next 4 bits the icon. The chosen button's ID goes to the BPowerMsgBoxResult
 * (IDOK 1, IDCANCEL 2, IDYES 6, IDNO 7 ...). For example flags 36 (MB_YESNO | MB_ICONQUESTION)
 * shows 是/否 and reports 6 or 7.
 */
public class BPowerAndroidMsgBox {
	public static final int MB_OK = 0;
	public static final int MB_OKCANCEL = 1;
	public static final int MB_ABORTRETRYIGNORE = 2;
	public static final int MB_YESNOCANCEL = 3;
	public static final int MB_YESNO = 4;
	public static final int MB_RETRYCANCEL = 5;

	public static final int MB_ICONHAND = 0x10;
	public static final int MB_ICONQUESTION = 0x20;
	public static final int MB_ICONEXCLAMATION = 0x30;
	public static final int MB_ICONASTERISK = 0x40;

	public static final int IDOK = 1;
	public static final int IDCANCEL = 2;
	public static final int IDABORT = 3;
	public static final int IDRETRY = 4;
	public static final int IDIGNORE = 5;
	public static final int IDYES = 6;
	public static final int IDNO = 7;

	private Context m_cCtx;
	private String m_sText;
	private String m_sCaption;
	private int m_nFlags;
	/**
	 * Passed back unchanged with each result, so one BPowerMsgBoxResult can tell several boxes
	 * apart.
	 */
	private int m_nID;
	private BPowerMsgBoxResult m_iResult;

	public BPowerAndroidMsgBox(Context cCtx, String sText, String sCaption, int nFlags, int nID,
			BPowerMsgBoxResult iResult) {
		m_cCtx = cCtx;
		m_sText = sText;
		m_sCaption = sCaption;
		m_nFlags = nFlags;
		m_nID = nID;
		m_iResult = iResult;
	}

	/**
	 * Shows the box on the main thread (posted there when called from another thread). Returns at
	 * once; the answer arrives through the BPowerMsgBoxResult.
	 */
	public void show() {
		// Dialogs must be built on the UI thread. When the caller is already there, the box is
		// built at once; otherwise it is posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doShow();
		}
		else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					doShow();
				}
			});
		}
	}

	private void doShow() {
		AlertDialog.Builder cB = new AlertDialog.Builder(m_cCtx);
		cB.setTitle(m_sCaption);
		cB.setMessage(m_sText);
		// Only the bits in 0xF0 choose the icon, and any value not listed shows none. Example:
		// flags 0x31 give the alert icon with OK and Cancel.
		switch (m_nFlags & 0xF0) {
		case MB_ICONHAND:
		case MB_ICONEXCLAMATION:
			cB.setIcon(android.R.drawable.ic_dialog_alert);
			break;
		case MB_ICONQUESTION:
		case MB_ICONASTERISK:
			cB.setIcon(android.R.drawable.ic_dialog_info);
			break;
		}
		int nCancel;
		// Low-bit values 6 to 15 fall to the default, a single OK button like MB_OK. The middle
		// button of a three-button box uses the neutral slot.
		switch (m_nFlags & 0x0F) {
		case MB_OKCANCEL:
			cB.setPositiveButton("确定", answer(IDOK));
			cB.setNegativeButton("取消", answer(IDCANCEL));
			nCancel = IDCANCEL;
			break;
		case MB_ABORTRETRYIGNORE:
			cB.setPositiveButton("中止", answer(IDABORT));
			cB.setNeutralButton("重试", answer(IDRETRY));
			cB.setNegativeButton("忽略", answer(IDIGNORE));
			// These layouts have no cancel answer, so nCancel 0 makes the box non-cancelable and a
			// button must be tapped.
			nCancel = 0;
			break;
		case MB_YESNOCANCEL:
			cB.setPositiveButton("是", answer(IDYES));
			cB.setNeutralButton("否", answer(IDNO));
			cB.setNegativeButton("取消", answer(IDCANCEL));
			nCancel = IDCANCEL;
			break;
		case MB_YESNO:
			cB.setPositiveButton("是", answer(IDYES));
			cB.setNegativeButton("否", answer(IDNO));
			nCancel = 0;
			break;
		case MB_RETRYCANCEL:
			cB.setPositiveButton("重试", answer(IDRETRY));
			cB.setNegativeButton("取消", answer(IDCANCEL));
			nCancel = IDCANCEL;
			break;
		default:
			cB.setPositiveButton("确定", answer(IDOK));
			nCancel = IDOK;
			break;
		}
		// Back answers like the Cancel button (OK for a plain OK box); boxes without one ignore it.
		if (nCancel != 0) {
			final int nBack = nCancel;
			cB.setCancelable(true);
			// Button taps dismiss rather than cancel the dialog, so this listener reports only the
			// Back key and never doubles a button's answer.
			cB.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					notifyResult(nBack);
				}
			});
		}
		else {
			cB.setCancelable(false);
		}
		// When show throws, the text appears as a toast and notifyResult is never called.
		try {
			cB.show();
		}
		catch (Exception e) {
			// No window to show it in (a finished activity or a plain context).
			Toast.makeText(m_cCtx.getApplicationContext(), m_sText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each listener holds its own fixed result ID; the which argument is ignored.
	 */
	private DialogInterface.OnClickListener answer(final int nResult) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				notifyResult(nResult);
			}
		};
	}

	private void notifyResult(int nResult) {
		// Without a callback the box only informs, and answers are dropped.
		if (m_iResult != null) {
			m_iResult.onMsgBoxResult(m_nID, nResult);
		}
	}
}
