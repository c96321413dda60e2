/*
 * Defines the intent extra keys and work-mode values that drive a separate updater service, and
 * wraps starting and stopping it. Both startBPUpdate overloads put the settings, work mode,
 * restart package and class, and location into one intent, add the install directory only when it
 * is non-empty, and call startService. The first overload addresses the service by action inside
 * the calling app's package; the second uses an explicit component in the updater package and can
 * add a popup flag. stopBPUpdate reuses that explicit component to send the shutdown work mode,
 * but only after isRunning finds the updater among the running tasks.
 */
package bpower.mobile.lib;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BPUpdateInterface {
	// ======== BPUpdate程序信息
	public final static String BPUPDATE_PACKAGE_NAME = "bpower.mobile.bpupdate";
	/**
	 * Paired with BPUPDATE_PACKAGE_NAME to build the explicit ComponentName used by the second
	 * startBPUpdate overload and by stopBPUpdate.
	 */
	public final static String BPUPDATE_SERVICE_NAME = "bpower.mobile.bpupdate.BPUpdateService";

	// ======== Service Action name
	public final static String BPUPDATE_SERVICE_ACTION = "bpower.mobile.bpupdate.BPUPDATE1";
	public final static String BPUPDATE_NOTIFY_APP_SHUTDOWN = "bpower.mobile.bpupdate.NOTIFY_APP_SHUTDOWN";

	// ======== BPUpdate程序参数
	// String，由“配置参数”和“自动更新设置”参数名及参数值组成
	public final static String PARAM_SETTINGS = "settings";

	// String, 通过传递“产品名:本地文件版本号:更新文件版本号”的数组组合，或文件路径的数组组合选择更新文件
	public final static String PARAM_PRODUCTS = "products";
	public final static String PARAM_PRODUCTS_VERSION = "productsversion";
	public final static String PARAM_DEVICES = "devices";

	// String, 是否弹出对话框，"1"为弹出对话框
	public final static String PARAM_POPUP = "popup";

	// String, 对话框标题
	public final static String PARAM_TITLE = "title";

	// String，bpupdate程序位置
	public final static String PARAM_LOCATION = "location";

	// String, 临时文件工作目录
	public final static String PARAM_WORK_DIR = "workdir";

	// String,弹出对话框时的定时时间设置
	public final static String PARAM_NOTIFY_TIME = "NotifyTime";

	// Integer,弹出对话框的重复次数
	public final static String PARAM_NOTIFY_COUNT = "NotifyCount";

	// String，BPUpdate程序的工作模式：WORK_MODE_CONFIRM、WORK_MODE_AUTO等
	public final static String PARAM_WORK_MODE = "workmode";

	// String，更新结束后重新启动的程序包名
	public final static String PARAM_RESTART_PACKAGE = "restartpackage";

	// String，更新结束后重新启动的程序Activity名
	public final static String PARAM_RESTART_CLASS = "restartclass";

	// String，更新结束后重新启动的程序参数
	public final static String PARAM_RESTART_PARAMS = "restartparams";

	// String，更新程序安装目录,可以为空
	public final static String PARAM_INSTALL_DIR = "installdir";

	/**
	 * Values carried under PARAM_WORK_MODE; startBPUpdate passes whatever the caller gives
	 * unchecked, while stopBPUpdate always sends WORK_MODE_SHUTDOWN.
	 */
	public final static String WORK_MODE_CONFIRM = "confirm";
	public final static String WORK_MODE_AUTO = "auto";
	public final static String WORK_MODE_AUTO_DOWNLOAD = "autodownload";

	// 启动程序结束命令
	public final static String WORK_MODE_SHUTDOWN = "shutdown";

	/**
	 * Targets the service by its action within this app's package, and never sends the popup extra.
	 */
	public static void startBPUpdate(Context aContext, String sSettings, String sWorkMode, String sRestartPackage,
			String sRestartClass, String sLocation, String sInstallDir) throws SecurityException {
		// ================= 调用BPUpdate更新程序 ================
		System.out.println("---------- startbpupdate");
		Intent intent = new Intent();
		intent.setAction(BPUPDATE_SERVICE_ACTION);
		intent.setPackage(aContext.getPackageName());
		intent.putExtra(BPUpdateInterface.PARAM_SETTINGS, sSettings);
		intent.putExtra(BPUpdateInterface.PARAM_WORK_MODE, sWorkMode);
		intent.putExtra(BPUpdateInterface.PARAM_RESTART_PACKAGE, sRestartPackage);
		intent.putExtra(BPUpdateInterface.PARAM_RESTART_CLASS, sRestartClass);
		intent.putExtra(BPUpdateInterface.PARAM_LOCATION, sLocation);
		// A null or empty install directory omits the extra entirely instead of sending an empty
		// string.
		if (sInstallDir != null && sInstallDir.length() > 0) {
			intent.putExtra(BPUpdateInterface.PARAM_INSTALL_DIR, sInstallDir);
		}
		aContext.startService(intent);
	}

	public static void startBPUpdate(Context aContext, String sSettings, String sWorkMode, String sRestartPackage,
			String sRestartClass, String sLocation, String sInstallDir, boolean bPopup) throws SecurityException {
		// ================= 调用BPUpdate更新程序 ================
		ComponentName COMPONENT = new ComponentName(BPUPDATE_PACKAGE_NAME, BPUPDATE_SERVICE_NAME);
		Intent intent = new Intent();
		intent.setComponent(COMPONENT);
		intent.putExtra(BPUpdateInterface.PARAM_SETTINGS, sSettings);
		intent.putExtra(BPUpdateInterface.PARAM_WORK_MODE, sWorkMode);
		intent.putExtra(BPUpdateInterface.PARAM_RESTART_PACKAGE, sRestartPackage);
		intent.putExtra(BPUpdateInterface.PARAM_RESTART_CLASS, sRestartClass);
		intent.putExtra(BPUpdateInterface.PARAM_LOCATION, sLocation);
		// The popup extra is the string "1" and is absent when bPopup is false; "0" is never sent.
		if (bPopup) {
			intent.putExtra(BPUpdateInterface.PARAM_POPUP, "1");
		}
		if (sInstallDir != null && sInstallDir.length() > 0) {
			intent.putExtra(BPUpdateInterface.PARAM_INSTALL_DIR, sInstallDir);
		}
		aContext.startService(intent);
	}

	// 停止可能运行的BPUpdate更新程序
	public static void stopBPUpdate(Context aContext) throws SecurityException {
		if (isRunning(aContext)) {
			ComponentName COMPONENT = new ComponentName(BPUPDATE_PACKAGE_NAME, BPUPDATE_SERVICE_NAME);
			Intent intent = new Intent();
			intent.setComponent(COMPONENT);
			// Shutdown is requested with another startService call carrying the shutdown work
			// mode, not stopService, so the running service receives the command as an ordinary
			// start intent.
			intent.putExtra(BPUpdateInterface.PARAM_WORK_MODE, BPUpdateInterface.WORK_MODE_SHUTDOWN);
			aContext.startService(intent);
		}
	}

	// 检查BPUpdate更新程序是否正在运行,不准确
	private static boolean isRunning(Context aContext) {
		ActivityManager Activity_Manager = (ActivityManager) aContext.getSystemService("activity");
		// Asks for at most 600 tasks and matches one whose top and base activities both belong to
		// the updater package and which has at least one running activity. A service running with
		// no such task is not found, so stopBPUpdate then sends nothing.
		List<RunningTaskInfo> list = Activity_Manager.getRunningTasks(600);
		for (RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(BPUPDATE_PACKAGE_NAME)
					&& info.baseActivity.getPackageName().equals(BPUPDATE_PACKAGE_NAME) && info.numRunning > 0) {
				return true;
			}
		}
		return false;
	}

}
