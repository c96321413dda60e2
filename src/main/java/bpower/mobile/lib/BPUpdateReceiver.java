/*
 * Closes the registering activity when the update service broadcasts its shutdown notice, so the
 * update can be installed. Call register() while the activity is alive and unregister() before it
 * is destroyed; a sticky notice already present is delivered right after register().
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 接收自动更新服务的关闭通知（粘性广播BPUPDATE_NOTIFY_APP_SHUTDOWN），关闭注册它的界面，以便更新程序安装。
 * 更新服务在应用仍在运行时会定期重发该广播。收到后移除粘性广播，更新后重启的程序再注册时不会被旧通知关闭。
 */
public class BPUpdateReceiver extends BroadcastReceiver {
	private Activity m_cActivity = null;

	/**
	 * 注册接收器；若已有关闭通知（粘性广播），注册后立即收到
	 */
	public void register(Activity activity) {
		// Stored before registering, because a sticky broadcast can arrive at once and onReceive
		// ignores it while this field is null.
		m_cActivity = activity;
		activity.registerReceiver(this, new IntentFilter(BPUpdateInterface.BPUPDATE_NOTIFY_APP_SHUTDOWN));
	}

	public void unregister(Activity activity) {
		// The null field marks that the receiver is not registered, so a second unregister() does
		// nothing instead of unregistering twice.
		if (m_cActivity != null) {
			m_cActivity = null;
			activity.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (m_cActivity == null || !BPUpdateInterface.BPUPDATE_NOTIFY_APP_SHUTDOWN.equals(intent.getAction()))
			return;
		// The sticky notice is removed before finishing, so the activity started after the update
		// does not receive the old notice and close.
		context.removeStickyBroadcast(intent);
		m_cActivity.finish();
	}
}
