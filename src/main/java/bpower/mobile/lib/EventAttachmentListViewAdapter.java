/*
 * Adapter that shows a list of AttachInfor attachments in one of two forms, chosen at
 * construction. One form is a 128 by 128 thumbnail for a Gallery; the other is a full row with
 * file, location and cell fields plus Delete and View buttons. The file type string picks the
 * picture: images load from their file path, while video and any other type get fixed drawables.
 * addAttach, remove and removeAll change the list and call notifyDataSetChanged so the attached
 * view redraws. getList hands out the list itself.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.w006200_report.C001_ViewImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventAttachmentListViewAdapter extends BaseAdapter {
	/**
	 * Compared with AttachInfor.sFileType by exact string equality to choose thumbnails and
	 * viewers.
	 */
	public static final String EVENT_ATTACHMENT_TYPE_IMAGE="图片";
	public static final String EVENT_ATTACHMENT_TYPE_VIDEO="录像";	
	
	private Context m_context;
	private boolean m_bIsGalleryAdapter;
	/**
	 * The only store of attachments; positions passed to getView and the button handlers index
	 * into it.
	 */
	private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();	
	
	public EventAttachmentListViewAdapter(Context context,
			boolean bGalleryAdapter) {
		this.m_context = context;
		m_bIsGalleryAdapter = bGalleryAdapter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AttachInfor attach = m_attaList.get(position);

		if (m_bIsGalleryAdapter) {
			ImageView ivGallery = new ImageView(m_context);
			
			//图片附件，获取缩略图
			if (EVENT_ATTACHMENT_TYPE_IMAGE.equals(attach.sFileType)) {
				try {
					// A loading failure is shown in a message dialog instead of being thrown, and
					// the view is still returned.
					ivGallery.setImageURI(Uri.fromFile(new File(attach.sFilePath)));
				} catch (Exception e) {
					PublicTools.showMessage(m_context, e.toString(), "出错了");
				}
			}
			//视频附件
			else if (EVENT_ATTACHMENT_TYPE_VIDEO.equals(attach.sFileType)) {
				ivGallery.setImageResource(R.drawable.video);
			}
			//未知类型附件
			else {
				ivGallery.setImageResource(R.drawable.attachlist);
			}
			
			// Each thumbnail is 128 by 128 pixels, scaled to fit inside a 2-pixel padding.
			ivGallery.setLayoutParams(new Gallery.LayoutParams(128, 128));
			ivGallery.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivGallery.setPadding(2, 2, 2, 2);

			return ivGallery;
		} else {
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.event_attachment_listview_item, null);

			ImageView iv = (ImageView) view
					.findViewById(R.id.event_attachment_listview_imgSmall);
			//图片附件，获取缩略图
			if (EVENT_ATTACHMENT_TYPE_IMAGE.equals(attach.sFileType)) {
				try {
					iv.setImageURI(Uri.fromFile(new File(attach.sFilePath)));
				} catch (Exception e) {
					PublicTools.showMessage(m_context, e.toString(), "出错了");
				}
			}
			//视频附件
			else if (EVENT_ATTACHMENT_TYPE_VIDEO.equals(attach.sFileType)) {
				iv.setImageResource(R.drawable.video);
			}
			//未知类型附件
			else {
				iv.setImageResource(R.drawable.attachlist);
			}

			TextView tvFilePath = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvFilePath);
			tvFilePath.setText(attach.sFilePath);

			TextView tvFileName = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvFileName);
			tvFileName.setText(attach.sFileName);

			TextView tvFileType = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvFileType);
			tvFileType.setText(attach.sFileType);

			TextView tvLat = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvLat);
			tvLat.setText(attach.Lat);

			TextView tvLng = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvLng);
			tvLng.setText(attach.Lng);
			
			TextView tvMnc = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvMnc);
			tvMnc.setText(attach.Mnc);
			
			TextView tvLac = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvLac);
			tvLac.setText(attach.Lac);
			
			TextView tvCid = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvCid);
			tvCid.setText(attach.Cid);

			TextView tvTime = (TextView) view
					.findViewById(R.id.event_attachment_listview_tvTime);
			tvTime.setText(attach.Time);

			Button btnDelete = (Button) view
					.findViewById(R.id.event_attachment_listview_btnDelete);
			// Reads the item at the position captured when the row was built and removes it from
			// the list. The removal refreshes the rows, so later rows get new positions. It then
			// deletes the item's file if it exists, and any exception is shown in a message
			// dialog.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AttachInfor attach;
					try {
						attach = getAttachItem(position);
						remove(position);

						File file = new File(attach.sFilePath);
						if (file.exists())
							file.delete();
					} catch (Exception e) {
						PublicTools.showMessage(m_context, e.toString(), "出错了");
					}
				};
			});

			Button btnView = (Button) view
					.findViewById(R.id.event_attachment_listview_btnView);
			// Images open C001_ViewImages with the URL and file path of every attachment in list
			// order, so the index in those arrays equals position even when other types are mixed
			// in. Videos open the intent from PublicTools.getVideoFileIntent, and other types do
			// nothing.
			btnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AttachInfor attach = getAttachItem(position);
					Intent intent = null;
					String sFileType=attach.sFileType;
					
					if (EVENT_ATTACHMENT_TYPE_IMAGE.equals(sFileType)) {
						int icount=m_attaList.size();
						String arrayurl[]=new String[icount];
						String arrayfile[]=new String[icount];
						for(int i=0;i<icount;i++){
							arrayurl[i]=m_attaList.get(i).URL;
							arrayfile[i]=m_attaList.get(i).sFilePath;
						}
						Intent intentViewImage=new Intent(m_context, C001_ViewImages.class);
						intentViewImage.putExtra("url", arrayurl);
						intentViewImage.putExtra("file", arrayfile);
						intentViewImage.putExtra("position", position);
						intentViewImage.putExtra("count", icount);
						m_context.startActivity(intentViewImage);
					} else if (EVENT_ATTACHMENT_TYPE_VIDEO.equals(sFileType)) {
						intent = PublicTools.getVideoFileIntent(attach.sFilePath);
					}
					if (intent != null)
						m_context.startActivity(intent);
				}
			});

			return view;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return m_attaList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_attaList.get(position);
	}

	/**
	 * 根据position获取item
	 */
	public AttachInfor getAttachItem(int position) {
		return m_attaList.get(position);
	}
	
	public void addAttach(AttachInfor aitem) {
		m_attaList.add(aitem);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it do not call notifyDataSetChanged.
	 */
	public List<AttachInfor> getList() {
		return m_attaList;
	}
	
	/**
	 * Negative indices are ignored; an index at or past the size makes ArrayList.remove throw.
	 */
	public void remove(int index) {
		if(index >= 0) {
			m_attaList.remove(index);
			notifyDataSetChanged();
		}
	}
	
	public void removeAll() {
		m_attaList.clear();
		notifyDataSetChanged();
	}
}
