/*
 * Callback a task calls when its state or progress changes.
 */
package bpower.mobile.kernel;

public interface BPowerBGTaskNotify {

	public void onTaskStateChanged(BPowerBGTask cTask, int nOldState);
	
}
