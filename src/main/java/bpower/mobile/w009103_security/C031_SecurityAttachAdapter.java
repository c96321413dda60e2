/*
 * Shows a list of inspection attachments with a row per item, and lets the user edit a memo,
 * toggle or delete an item, retake a photo, or open the file. Each row reads its data from one
 * shared list. Click handlers look the item up again by position when they run, so they see edits
 * made after the row was drawn. Items with a non-empty URL are toggled between "注销" and "正常"
 * instead of being deleted. Local-only items are removed from the list and their file is deleted.
 * Caption changes for the clicked button are sent to the owner's Handler as UPDATE_BTN_TITLE
 * messages.
 */
package bpower.mobile.w009103_security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006200_report.C001_ViewImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class C031_SecurityAttachAdapter extends BaseAdapter {
	
	/**
	 * When true, getView hides the edit-memo, re-photo and delete buttons on every row; the show
	 * button stays usable.
	 */
	private Boolean m_bReadOnly;
	private Context m_context;
	/**
	 * Backing list for all rows. getList hands out this same object, so a caller that changes it
	 * directly must call notifyDataSetChanged itself.
	 */
	private List<C031_SecurityAttach> m_cAttaList = new ArrayList();
	private Handler mHandler;
	/**
	 * Used as the subfolder under dir_img where the viewer is pointed for jpg attachments that
	 * have no local file name yet.
	 */
	private String m_sObjectID;
	public C031_SecurityAttachAdapter(Context con,Handler handler,String sObjectKey,Boolean bReadOnly){
		m_context = con;
		m_bReadOnly=bReadOnly;
		mHandler=handler;
		m_sObjectID = sObjectKey;
	}
	/**
	 * Message.what code for the caption update. Its obj is an UpdateTextObj naming the button and
	 * its new text.
	 */
	public final static int UPDATE_BTN_TITLE = 24;
	public class UpdateTextObj{
		public Button btn;
		public String sText;
	};
	/**
	 * Inflates a fresh row on each call, without reusing convertView, fills its text fields from
	 * the item, and wires four button listeners.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		View view = LayoutInflater.from(m_context).inflate(R.layout.c006_tab_atta_item, null);
		final C031_SecurityAttach aItem=getItem(position);
		//填充基本信息
		TextView fileNameView = (TextView)view.findViewById(R.id.c006_filename);
		
		System.out.println("the url is "+aItem.m_sURL);
		
		String sFileName;
		// Remote items show the URL's last segment and local ones the file path's last segment.
		// For example, a URL ending in "/x/a.jpg" gives "a.jpg".
		if (aItem.m_sURL.equals("")) sFileName=aItem.m_sFileName.substring(aItem.m_sFileName.lastIndexOf("/")+1);
		else sFileName=aItem.m_sURL.substring(aItem.m_sURL.lastIndexOf("/")+1);
		fileNameView.setText(sFileName);
		

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.c006_lay1);
		TextView typeView = (TextView)layout.findViewById(R.id.c006_type);
		typeView.setText(aItem.m_sType);
		TextView statusView = (TextView)layout.findViewById(R.id.c006_status);
		statusView.setText(aItem.m_sStatus);
		
		layout = (LinearLayout)view.findViewById(R.id.c006_lay2);
		TextView timeView = (TextView)layout.findViewById(R.id.c006_time);
		timeView.setText(aItem.m_sTime);
		
		
		layout = (LinearLayout)view.findViewById(R.id.c006_lay3);
		TextView memoView = (TextView)layout.findViewById(R.id.c006_memo);
		memoView.setText(aItem.m_sMemo);
		
				
		Button btnEditMemo=(Button)view.findViewById(R.id.c006_editmemo);
		btnEditMemo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    // The memo is written back only when the positive button is pressed. The negative
			    // button has no listener, so the item is left unchanged.
			    final C031_SecurityAttach aItem=getItem(index);
				final View DialogView=LayoutInflater.from(m_context).inflate(R.layout.c006_edit_att_memo, null);
				TextView Memo = (TextView)DialogView.findViewById(R.id.c006_memo);
				Memo.setText(aItem.m_sMemo);
				final AlertDialog dlg=new AlertDialog.Builder(m_context).setTitle("修改").setView(DialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						TextView Memo = (TextView)DialogView.findViewById(R.id.c006_memo);
						aItem.m_sMemo = Memo.getText().toString();
						notifyDataSetChanged();
						
					}
				}).setNegativeButton("取消", null).create();
				dlg.show();
			}
		});
		
		final Button btnDelete=(Button)view.findViewById(R.id.c006_delete);
		// Remote items offer a status toggle, so the caption names the opposite of the current
		// status. Local items can only be deleted.
		if (!aItem.m_sURL.equals("")) {
			btnDelete.setText("注销".equals(aItem.m_sStatus) ? "恢复" : "注销");
		}else{
			btnDelete.setText("删除");			
		}
		
		btnDelete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				final C031_SecurityAttach aItem=getItem(index);
				Button btn=(Button)v;
				
				 // A remote item is never removed here. Its status flips: anything other than "注销"
				 // becomes "注销" and shows "恢复", while "注销" becomes "正常" and shows "注销". The new
				 // caption goes through the Handler rather than being set directly.
				 if (!aItem.m_sURL.equals("")) {
				    	UpdateTextObj cObj = new UpdateTextObj();		    	
				    	if (!aItem.m_sStatus.equals("注销")){
				    		aItem.m_sStatus="注销";
				    		cObj.sText="恢复";
				    	}
				    	else{
				    		aItem.m_sStatus="正常";
				    		cObj.sText="注销";
				    	}	
				    	cObj.btn = btn;
				    	Message msg = mHandler.obtainMessage();
				    	msg.what=UPDATE_BTN_TITLE;
				    	msg.obj = cObj;
				    	mHandler.sendMessage(msg);					 
					 
		        	notifyDataSetChanged();
		        	
		        	
		        	
			     }else {
			    	 // The row is removed before the file is deleted. If the delete throws, the
			    	 // error is only printed and the row stays gone.
			    	 remove(index);
			    	 try {
			    		 SysUtils.DeleteFile(aItem.m_sFileName);
			    	 }catch (Exception e) {
							e.printStackTrace();
			    	 }
			    	 
			     }
				
			}
		});
		Button btnShow=(Button)view.findViewById(R.id.c006_show);
		if("录音".equals(aItem.m_sType)){
			btnShow.setText("播放");
		}
		btnShow.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				C031_SecurityAttach aitem=getItem(index);
				String sFileType=aitem.m_sType;
				Intent intent=null;
				// Arrays are built for every row, not just pictures, so the clicked index still
				// lines up with the viewer's url and file arrays.
				if("图片".equals(sFileType)||"照片".equals(sFileType)){
					int icount=m_cAttaList.size();
					String[] arrayurl=new String[icount];
					String[] arrayfile=new String[icount];	
					String sFileName;
					for(int i=0;i<icount;i++){
						String sURL=m_cAttaList.get(i).m_sURL;
						arrayurl[i]=sURL;
						// With no local file name, a local path is derived from the URL. For
						// example, "…/a.jpg" becomes PATH_BPOWER + "dir_img/" + object ID +
						// "/a.jpg", and its folder is created first.
						if (m_cAttaList.get(i).m_sFileName.equals("")){
							sFileName=SysUtils.ExtractFileName(sURL);
							// Only the text after the first dot is compared, so "x.y.jpg" gives
							// "y.jpg" and keeps the bare file name as its entry.
							int ipos=sFileName.indexOf(".");
							String sfiletype=sFileName.substring(ipos+1);
							if("jpg".equals(sfiletype)){
								String sPath=String.format("%s%s/%s",PublicTools.PATH_BPOWER,"dir_img",m_sObjectID);
								File out=new File(sPath);
								if(!out.exists()){
									out.mkdirs();
								}
								sFileName =String.format("%s%s/%s/%s",PublicTools.PATH_BPOWER,"dir_img",m_sObjectID,sFileName);
							}
						}else sFileName=m_cAttaList.get(i).m_sFullName;
						arrayfile[i]=sFileName;

					}
					Intent intentViewImage=new Intent(m_context,C001_ViewImages.class);
					intentViewImage.putExtra("url", arrayurl);
					intentViewImage.putExtra("file", arrayfile);
					intentViewImage.putExtra("position", index);
					intentViewImage.putExtra("count", icount);
					m_context.startActivity(intentViewImage);			

				}else if("录像".equals(sFileType)){
					// Videos open from m_sFileName, while recordings open from m_sFullName.
					intent=PublicTools.getVideoFileIntent(aitem.m_sFileName);	
				}else if("录音".equals(sFileType)){
					System.out.println("the m_sFileName is "+aitem.m_sFullName);
					intent=PublicTools.getAudioFileIntent(aitem.m_sFullName);
				}
				// Types other than picture, photo, video or recording build no intent, so the
				// click does nothing.
				if (intent!=null)m_context.startActivity(intent);
				
			}
			
		});
		
		Button btnRePhoto=(Button)view.findViewById(R.id.c006_rephoto);
		if(!"录音".equals(aItem.m_sType)){
			btnRePhoto.setVisibility(View.VISIBLE);
		}
		btnRePhoto.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Remote items get the same status toggle as the delete button.
				C031_SecurityAttach aItem=getItem(position);
				Button btn=(Button)v;
				 if (!aItem.m_sURL.equals("")) {
				    	UpdateTextObj cObj = new UpdateTextObj();		    	
				    	if (!aItem.m_sStatus.equals("注销")){
				    		aItem.m_sStatus="注销";
				    		cObj.sText="恢复";
				    		
				    	}
				    	else{
				    		aItem.m_sStatus="正常";
				    		cObj.sText="注销";
				    	}	

				    	cObj.btn = btn;
				    	Message msg = mHandler.obtainMessage();
				    	msg.what = UPDATE_BTN_TITLE;
				    	msg.obj = cObj;
				    	mHandler.sendMessage(msg);
		        	notifyDataSetChanged();
		        	
		        	
		        	
			     }else {
			    	 // drop the local file and trigger the activity's photo button to take a new one
			    	 remove(position);
			    	 try {
			    		 SysUtils.DeleteFile(aItem.m_sFileName);
			    	 }catch (Exception e) {
							e.printStackTrace();
			    	 }
			    	 // Requires the adapter's context to be an Activity whose layout holds
			    	 // c001_bphoto. Otherwise the cast or performClick fails at run time.
			    	 Button photo=(Button)((Activity) m_context).findViewById(R.id.c001_bphoto);
			    	 photo.performClick();			    	 			     
			     }
			}
			
		});
		
		if (m_bReadOnly){
			btnEditMemo.setVisibility(View.GONE);
			btnRePhoto.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}
		
		return view;
	}
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when an earlier item is removed.
		return position;
	}
	@Override
	public int getCount() {
		return m_cAttaList.size();
	}
	@Override
	public C031_SecurityAttach getItem(int position) {
		return m_cAttaList.get(position);
	}
	
	public void addAttach(C031_SecurityAttach aitem) {
		m_cAttaList.add(aitem);
		notifyDataSetChanged();
	}
	
	public List<C031_SecurityAttach> getList() {
		return m_cAttaList;
	}
	/**
	 * Negative indexes are ignored. An index past the end still throws from ArrayList.remove.
	 */
	public void remove(int index){
		if(index>=0){
			m_cAttaList.remove(index);
			notifyDataSetChanged();
		}
	}


	public void removeAll() {
		m_cAttaList.clear();
		notifyDataSetChanged();
	}

	
	
	
}
