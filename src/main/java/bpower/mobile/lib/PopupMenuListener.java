/*
 * Callback that receives an int index through onPopupMenuClick.
 */
package bpower.mobile.lib;

public interface PopupMenuListener {
	  public abstract void onPopupMenuClick(int index);
}
