package bpower.mobile.w006200_report;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.dialog.ActivityDialog;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DialogPopupMenu;
import bpower.mobile.lib.PopupMenuListener;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class C001_ReportActivityOld extends BPowerRPCTabActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, View.OnTouchListener,
		PullToRefreshListView.OnRefreshListener
{	
	
	//多指收拢手势返回
	private boolean bMultiPoint=false;
	private float  oldDist;
	private float oldarea;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Capped at 10, so the coordinate arrays never hold more than ten points.
		int pointercount = event.getPointerCount();
		if(pointercount>10){
			pointercount = 10;
		}	
		Float[] x = new Float[pointercount];
		Float[] y = new Float[pointercount];
		for (int i = 0; i < pointercount; i++) {
			x[i] = event.getX(i) ;
			y[i] = event.getY(i) ;
		}
		
		// Masking drops the pointer-index bits, so a second or later finger matches POINTER_DOWN
		// whichever index it has.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {		
		case MotionEvent.ACTION_MOVE:
			if (bMultiPoint == true) {
				if (pointercount > 2) { // 画多边形						
					if (pointercount > 2) {						
						PublicTools.spacing(event);						
						float newarea = PublicTools.area_of_polygon(pointercount, x, y);
						
						// The gesture counts as a pinch-close only when the polygon area shrank by
						// more than 800 since the extra finger went down, for example 5000 to
						// 4100. A smaller shrink does nothing.
						if (800 < (oldarea - newarea)) {
							super.onBackPressed();
						}
					}
				} 
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			// The area is refreshed only with three or more fingers. With two, oldarea keeps its
			// earlier value.
			if(pointercount>2){			
				oldarea = PublicTools.area_of_polygon(pointercount, x, y);
			}
			bMultiPoint = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			bMultiPoint = false;
			break;
		default:
			break;
		}
		// Every touch is reported as consumed.
		return true;	
	}

	
	/**
	 * 图片的点击，浏览图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(parent.getId()==R.id.c001_lvviewatta)
		{
			int icount = viewattaAdapter.getCount();
			
			String[] arrayurl = new String[icount];
			String[] arrayfile = new String[icount];
			
			// The cursor is walked in step with i, one row per adapter entry. Column 0 holds the
			// URL and column 2 the folder name under dir_img.
			Cursor cur=viewattaAdapter.getCursor();
			cur.moveToFirst();
			for(int i=0;i<icount;i++)
			{
				String sfaultid = cur.getString(2);
				
				String surl = cur.getString(0);
				String sfilename = SysUtils.ExtractFileName(surl);
				
				// The type is everything after the first dot. "a.b.jpg" gives "b.jpg" and
				// "photo.JPG" gives "JPG", so neither gets a local file and both are passed as "".
				int ipos = sfilename.indexOf(".");
				String sfiletype = sfilename.substring(ipos+1);
				String sfile = "";	
				
				if("jpg".equals(sfiletype))
				{
					String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,
							"dir_img", sfaultid);
					File out = new File(sPath);
					
					// The folder is created before its path is handed to the viewer, so the file
					// can be saved into it.
					if (!out.exists()) 
					{						
						out.mkdirs(); 
					}
					
					sfile =  String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
								"dir_img", sfaultid, sfilename);
				}
				
				arrayurl[i] = surl;
	    		arrayfile[i] = sfile;
    			
	    		cur.moveToNext();	    		
			}
			
			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);
			// The viewer gets the list position minus one, so list position 1 opens index 0.
			intentViewImage.putExtra("position", position-1);
			intentViewImage.putExtra("count", icount);
			startActivity(intentViewImage);
			
			return;
		}
		
		
		if(parent.getId()==R.id.c001_lvatta)
		{
			int icount = attaAdapter.getCount();
			
			String[] arrayurl = new String[icount];
			String[] arrayfile = new String[icount];
			
			for(int i=0;i<icount;i++)
			{
				arrayurl[i] = attaAdapter.getItem(i).URL;
				arrayfile[i] = attaAdapter.getItem(i).sFilePath;		
			}
			
			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);
			intentViewImage.putExtra("position", position-1);
			intentViewImage.putExtra("count", icount);
			startActivity(intentViewImage);
			return;
		}
	}
	

	private AttachAdapter attaAdapter;
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	private boolean m_isRepeatFlag;

	/**
	 * android屏幕旋转
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == 
			Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (this.getResources().getConfiguration().orientation == 
			Configuration.ORIENTATION_PORTRAIT) {
			
		}
		
		// Android requires the super call here and throws if it is skipped.
		super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * 弹出多选列表菜单，选择结果以 v 的 id 作为请求码返回
	 */
	public void popupMenu(final String shezhileixing,final String sunhuaileixing,final View v){
		String[] menus = this.getResources().getStringArray(R.array.c001_popup_menu);
		
		final DialogPopupMenu menu = new DialogPopupMenu(this, menus, null);
		menu.setPopupMenuListener(new PopupMenuListener() {
			@Override
			public void onPopupMenuClick(int menupos) {
				
				// Item 0 opens the list with selected false and item 1 with selected true. Item 3
				// only closes the menu, and any other item does nothing.
				if(menupos == 0){
					boolean selected = false;
					Intent intent = new Intent("bpower.mobile.lib.MultiListView");
					intent.putExtra("selected", selected);
					intent.putExtra("sheshileixing", shezhileixing);
					intent.putExtra("sunhuaileixing", sunhuaileixing);
					// The caller's view id is the request code, so the result can be matched to
					// that view.
					C001_ReportActivityOld.this.startActivityForResult(intent, v.getId());
				}else if(menupos == 1){
					boolean selected = true;
					Intent intent = new Intent("bpower.mobile.lib.MultiListView");
					intent.putExtra("selected", selected);
					intent.putExtra("sheshileixing", shezhileixing);
					intent.putExtra("sunhuaileixing", sunhuaileixing);
					C001_ReportActivityOld.this.startActivityForResult(intent, v.getId());
				}else if(menupos == 3){
					menu.dismiss();
				}
			}
		});
		
		menu.show();
	}
	
	
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) 
	{
		// The base handling always runs first. The duplicate dialog opens only for call 503 and
		// only when m_isRepeatFlag is set.
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case 503:
			if(m_isRepeatFlag)
				createDialog();
			break;

		default:
			break;
		}
	}

	private Cursor m_cRepeatResult;

	private void createDialog() {
		CursorData cursorData = new CursorData();
		cursorData.cursor2List(m_cRepeatResult);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("WhatActivity", "C001_ReportActivity");
		// These casts hold because CursorData always creates its lists as ArrayList.
		bundle.putStringArrayList("EventID", (ArrayList<String>) cursorData.EventID);
		bundle.putStringArrayList("EventTime", (ArrayList<String>) cursorData.EventTime);
		bundle.putStringArrayList("longitude", (ArrayList<String>) cursorData.longitude);
		bundle.putStringArrayList("latitude", (ArrayList<String>) cursorData.latitude);
		bundle.putStringArrayList("location", (ArrayList<String>) cursorData.location);
		bundle.putStringArrayList("BigName", (ArrayList<String>) cursorData.BigName);
		bundle.putStringArrayList("smallName", (ArrayList<String>) cursorData.smallName);
		bundle.putStringArrayList("ObjectName", (ArrayList<String>) cursorData.ObjectName);
		bundle.putStringArrayList("EventDetail", (ArrayList<String>) cursorData.EventDetail);
		bundle.putStringArrayList("EventLeixing",(ArrayList<String>) cursorData.EventLeiXing);
		intent.putExtras(bundle);
		intent.setClass(this, ActivityDialog.class);
		// The result comes back under R.id.c005_check_repeat.
		startActivityForResult(intent, R.id.c005_check_repeat);
	}

	/**
	 * Each list gets one entry per cursor row, so index i refers to the same row in every list.
	 */
	class CursorData {
		public List<String> EventID = new ArrayList<String>();
		public List<String> EventTime = new ArrayList<String>();
		public List<String> longitude = new ArrayList<String>();
		public List<String> latitude = new ArrayList<String>();
		public List<String> location = new ArrayList<String>();
		public List<String> BigName = new ArrayList<String>();
		public List<String> smallName = new ArrayList<String>();
		public List<String> ObjectName = new ArrayList<String>();
		public List<String> EventDetail = new ArrayList<String>();
		public List<String> EventLeiXing = new ArrayList<String>();

		public void cursor2List(Cursor cursor) {
			cursor.moveToFirst();
			// Column 0 is skipped and columns 1 to 10 are copied in order.
			do {
				EventID.add(cursor.getString(1));
				EventTime.add(cursor.getString(2));
				longitude.add(cursor.getString(3));
				latitude.add(cursor.getString(4));
				location.add(cursor.getString(5));
				BigName.add(cursor.getString(6));
				smallName.add(cursor.getString(7));
				ObjectName.add(cursor.getString(8));
				EventDetail.add(cursor.getString(9));
				EventLeiXing.add(cursor.getString(10));
			} while (cursor.moveToNext());
		}
	}
	
	
	@SuppressWarnings("unused")
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor
	{	
		private String title;
		private boolean bTaskSubmit = false;
		private String lat;
		private String lng;
		private int callId = 0;
		
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			// The executor is tied to the enclosing activity instance, so it can only be created
			// from it.
			super(ClientKernel.getKernel(), C001_ReportActivityOld.this, iProc, nFlags);
		}
		
		public void setTaskSubmit(boolean value){
			bTaskSubmit = value;
		}
		
		public void setCallId(int value){
			callId = value;
		}
		@Override
		public void setTitle(String value){
			title = value;
		}
		public void setLat(String value){
			lat = value;
		}
		public void setLng(String value){
			lng = value;
		}
	}
}
