/*
 * Holds an activity and a Handler so a caller can set a dialog flag and ask the activity to go
 * back.
 */
package bpower.mobile.lib;

import android.os.Handler;

import bpower.mobile.android.BPowerBaseActivity;

public class Constant {
	
	public String isDialog = "";
	
	public BPowerBaseActivity a;
	public Handler handler;
	public Constant(BPowerBaseActivity activity,Handler handler) {
		this.a = activity;
		this.handler = handler;
	}
	
	public String getIsDialog() {
		return isDialog;
	}

	public boolean isDialog(){
		System.out.println("isdialog is "+isDialog);
		// Only the exact string "true" counts as a dialog.
		return "true".equals(isDialog) ;
	}

	public void setIsDialog(String isDialog) {
		System.out.println("setidlog");
		this.isDialog = isDialog;
	}
	
	public void back(){
		System.out.println("back");
		// Posting through the handler runs back() on the handler's thread rather than the
		// caller's.
		handler.post(new Runnable(){
			@Override
			public void run() {
				a.back();
			}
		});
	}
}
