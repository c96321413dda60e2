/*
 * Service whose start brings up the shared client kernel through ClientKernel.init and repeats
 * that on every start. When no kernel exists afterwards, it logs the fact and stops itself.
 */
package bpower.mobile.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

public class ClientKernelService extends Service {
	private IBinder m_Binder;

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		ClientConst.logMsg("ClientKernelService.onStart");

		ClientKernel.init();
		if (ClientKernel.getKernel() == null) {
			ClientConst.logMsg("未能创建内核，停止内核服务对象");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
