/*
 * Backs a list of attachment rows, each with buttons to edit the memo, toggle or delete the item,
 * and open the file. Edits change the ObjectAttach objects in the shared list returned by getList
 * and then refresh the list. On an uploaded item, Delete flips its status and posts an
 * UPDATE_BTN_TITLE message holding an UpdateTextObj to the supplied Handler, which receives the
 * button's new label. Local items are removed and their file deleted. The object key names the
 * folder used for image paths.
 */
package bpower.mobile.w006140_objreg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

public class ObjectAttachAdapter extends BaseAdapter {
  private List<ObjectAttach> m_cAttaList = new ArrayList<ObjectAttach>();
  private Context            m_context;
  private Handler            mHandler;
  private String             m_sObjectID;
  
  public ObjectAttachAdapter(Context context, Handler handler, String sObjectKey) {
    m_context = context;
    mHandler  = handler;
    m_sObjectID = sObjectKey;
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A fresh row is inflated on every call; convertView is not reused.
    View      view  = LayoutInflater.from(m_context).inflate(R.layout.c006_tab_atta_item, null);
    
    final ObjectAttach aItem = m_cAttaList.get(position);
    
    TextView  view1 = (TextView)view.findViewById(R.id.c006_filename);
    String sFileName;
    // Items without a URL show the local file name after the last backslash; others show the URL
    // segment after the last slash.
    if (aItem.m_sURL.equals(""))
    	sFileName = aItem.m_sFileName.substring(aItem.m_sFileName.lastIndexOf("\\")+1);
    else
    	sFileName = aItem.m_sURL.substring(aItem.m_sURL.lastIndexOf("/")+1);
    view1.setText(sFileName);
    
    LinearLayout layout = (LinearLayout)view.findViewById(R.id.c006_lay1);
    TextView  view2 = (TextView)layout.findViewById(R.id.c006_type);
    view2.setText(aItem.m_sType);
    TextView  view3 = (TextView)layout.findViewById(R.id.c006_status);
    view3.setText(aItem.m_sStatus );
    
    layout = (LinearLayout)view.findViewById(R.id.c006_lay2);
    TextView  view4 = (TextView)layout.findViewById(R.id.c006_time);
    view4.setText(aItem.m_sTime );
    
    layout = (LinearLayout)view.findViewById(R.id.c006_lay3);
    TextView  view5 = (TextView)layout.findViewById(R.id.c006_memo);
    view5.setText(aItem.m_sMemo);
    
    // When clicked, the listeners read the item again at this position rather than using the
    // object captured here.
    final int     index = position;
    Button   Editmemo = (Button)view.findViewById(R.id.c006_editmemo);
    Editmemo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ObjectAttach aItem = getItem(index);
			final View DialogView = LayoutInflater.from(m_context).inflate(R.layout.c006_edit_att_memo, null);
		    TextView Memo = (TextView)DialogView.findViewById(R.id.c006_memo);
		    Memo.setText(aItem.m_sMemo);
			// OK writes the dialog text into the item's memo and refreshes the list; Cancel leaves
			// the memo unchanged.
			AlertDialog dlg = new AlertDialog.Builder(m_context)
			.setTitle("修改")
			.setView(DialogView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				  TextView Memo = (TextView)DialogView.findViewById(R.id.c006_memo);
				  aItem.m_sMemo = Memo.getText().toString();
				  notifyDataSetChanged();
				}
			})
			.setNegativeButton("取消", null)
			.create();
			dlg.show();
		}
	});
    
    Button Delete = (Button)view.findViewById(R.id.c006_delete);
    // Uploaded items get a label for the opposite of their state: 恢复 when the status is 注销,
    // otherwise 注销. Local items get 删除.
    if (! aItem.m_sURL.equals(""))
    	Delete.setText("注销".equals(aItem.m_sStatus) ? "恢复" : "注销");
    else
    	Delete.setText("删除");
    Delete.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ObjectAttach aItem = getItem(index);
			Button btn = (Button)v;
			// Uploaded items are never removed here; only their status toggles between 注销 and 正常,
			// and the new label is sent through the Handler instead of being set on the button
			// directly.
			if (! aItem.m_sURL.equals("")) {
				UpdateTextObj cObj = new UpdateTextObj();
				if (! aItem.m_sStatus.equals("注销")) {
					aItem.m_sStatus = "注销";
					cObj.sText = "恢复";
				}
				else {
					aItem.m_sStatus = "正常";
					cObj.sText = "注销";
				}
						
				cObj.btn   = btn;
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_BTN_TITLE;
				msg.obj  = cObj;
				mHandler.sendMessage(msg);
			
				notifyDataSetChanged();
			} else {
				// A local item leaves the list first, then the file at m_sFileName is deleted if
				// it exists.
				remove(index);
			
				File file = new File(aItem.m_sFileName);
				if(file.exists())
					file.delete();
			}
		}
	});
    
    Button show = (Button)view.findViewById(R.id.c006_show);
    show.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ObjectAttach aitem = getItem(index);
			String sFileType = aitem.m_sType;
			Intent intent = null;
			// Photo and image types open a viewer with url and file arrays that cover every item
			// in the list, so the position index lines up with the tapped row.
			if("图片".equals(sFileType) || "照片".equals(sFileType))
				{
					int icount = m_cAttaList.size();
					String[] arrayurl = new String[icount];
					String[] arrayfile  = new String[icount];
					
					for(int i = 0 ; i < icount;i++)
					{
						String sURL = m_cAttaList.get(i).m_sURL;
						arrayurl[i] = sURL;
						String sFileName ;
						// With no local file name, the name comes from the URL. When the text
						// after its first dot is exactly "jpg", as in "a.jpg" but not "a.b.jpg" or
						// "a.JPG", the name maps to dir_img/<object key>/ under
						// PublicTools.PATH_BPOWER, and that folder is created if needed.
						if(m_cAttaList.get(i).m_sFileName.equals(""))
						{
							sFileName = SysUtils.ExtractFileName(sURL);
							int ipos = sFileName.indexOf(".");
							String sfiletype = sFileName.substring(ipos+1);
													
							if("jpg".equals(sfiletype))
							{
								String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,"dir_img",m_sObjectID);
								File out = new File(sPath);
								if(!out.exists())
									out.mkdirs();
								
								sFileName = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,"dir_img",m_sObjectID,sFileName);
							}
							
						}
						else
						{
							sFileName = m_cAttaList.get(i).m_sFullName;
						}
						arrayfile[i] = sFileName;
					}
					
					Intent intentViewImage = new Intent(m_context,C001_ViewImages.class);
					intentViewImage.putExtra("url", arrayurl);
					intentViewImage.putExtra("file", arrayfile);
					intentViewImage.putExtra("position", index);
					intentViewImage.putExtra("count", icount);
					
					m_context.startActivity(intentViewImage);
				}
			else if("录像".equals(sFileType))
				intent = PublicTools.getVideoFileIntent(aitem.m_sFileName);

			// Only the video branch sets intent, through PublicTools.getVideoFileIntent on the
			// local file name. Images have already started their viewer, and other types open
			// nothing.
			if(intent != null)
				m_context.startActivity(intent);
		}
	});
    
    return view;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getCount() {
    return m_cAttaList.size();
  }

  @Override
  public ObjectAttach getItem(int position) {
    return m_cAttaList.get(position);
  }
  
  public void addAttach(ObjectAttach aitem) {
	  m_cAttaList.add(aitem);
	  notifyDataSetChanged();
  }

  public List<ObjectAttach> getList() {
    return m_cAttaList;
  }

  /**
   * A negative index is ignored; an index past the end throws from List.remove.
   */
  public void remove(int index) {
    if (index >= 0) {
    	m_cAttaList.remove(index);
    	notifyDataSetChanged();
    }
  }

  public void removeAll() {
	  m_cAttaList.clear();
	  notifyDataSetChanged();
  }

  /**
   * Message what-code for the button relabel request posted from the Delete button.
   */
  public static final int UPDATE_BTN_TITLE  = 24;

  /**
   * Carries the button and its new label in that message.
   */
  public class UpdateTextObj {
    public Button btn;
    public String   sText;
  }
}
