/*
 * Schedules or cancels a repeating alarm that starts a service. Both methods build the same
 * PendingIntent from class, action and request code 0, so stopPollingService cancels the alarm
 * that startPollingService set.
 */
package bpower.mobile.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用AlarmManager定时启动服务（轮询）。
 * 闹钟的Intent为 new Intent(context, cls) 加 action，请求码0，与C020_XunChaService取消/重设的是同一个闹钟。
 */
public class PollingUtils {

	private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, so starting again with
		// the same class and action replaces the schedule rather than adding a second alarm.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 开启轮询服务：立即启动一次，以后每nSeconds秒启动一次
	 */
	public static void startPollingService(Context context, int nSeconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger time is now, so the service starts at once; nSeconds 60 gives a repeat
		// interval of 60000 ms, computed in long.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				nSeconds * 1000L, getPendingIntent(context, cls, action));
	}

	/**
	 * 停止轮询服务（取消闹钟，不停止正在运行的服务）
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is cancelled by matching an equal PendingIntent, so the same class and action
		// as in startPollingService must be passed.
		manager.cancel(getPendingIntent(context, cls, action));
	}
}
