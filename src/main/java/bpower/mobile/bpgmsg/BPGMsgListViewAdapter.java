/*
 * Renders each message row by inflating a new item layout and filling its state, title, send time
 * and sender from named cursor columns. setViewByState then colours and bolds those four text
 * views according to read state and priority.
 */
package bpower.mobile.bpgmsg;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bpower.mobile.client.R;

public class BPGMsgListViewAdapter extends SimpleCursorAdapter {
	Context m_context;

	public BPGMsgListViewAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		m_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(m_context);
		view = inflater.inflate(R.layout.bpgmsg_listview_item, null);
		Cursor cur = getCursor();
		cur.moveToPosition(position);

		String sRead = cur.getString(cur.getColumnIndex("信息状态"));
		TextView v=(TextView)view.findViewById(R.id.bpgmsg_listview_state);
		v.setText(sRead);
		
		String sValue = cur.getString(cur.getColumnIndex("信息标题"));
		TextView v1 = (TextView) view
				.findViewById(R.id.bpgmsg_listview_title);
		v1.setText(sValue);
		sValue = cur.getString(cur.getColumnIndex("发送时间"));
		TextView v2= (TextView) view.findViewById(R.id.bpgmsg_listview_send_time);
		v2.setText(sValue);
		sValue = cur.getString(cur.getColumnIndex("发件人"));
		TextView v3 = (TextView) view.findViewById(R.id.bpgmsg_listview_sender);
		v3.setText(sValue);
		
		int nPriority=cur.getInt(cur.getColumnIndex("优先级"));
		this.setViewByState(view, sRead, nPriority);

		return view;
	}

	/**
	 * Read rows keep the default colour and normal typeface. "未读" rows become bold and use the
	 * alarm colour when nPriority is 9, else the unread colour. For example, a read row with
	 * priority 9 stays in the default colour.
	 */
	public void setViewByState(View viewItem, String sState, int nPriority){
	    int nColor = m_context.getResources().getColor(R.color.bpgmsg_color_listitem_default);
	    Typeface tf = Typeface.DEFAULT;
	    if ("未读".equals(sState))
	    {
	    	if (nPriority==9) //非普通信息优先级为高
				nColor = m_context.getResources().getColor(R.color.bpgmsg_color_listitem_unreads_alarm);
	    	else
	    		nColor = m_context.getResources().getColor(R.color.bpgmsg_color_listitem_unreads);
	    	tf = Typeface.DEFAULT_BOLD;
	    }
	    TextView v=(TextView)viewItem.findViewById(R.id.bpgmsg_listview_state);
	    v.setTextColor(nColor);
	    v.setTypeface(tf);
	
	    TextView v1 = (TextView) viewItem.findViewById(R.id.bpgmsg_listview_title);
	    v1.setTextColor(nColor);
	    v1.setTypeface(tf);
	
	    TextView v2= (TextView) viewItem.findViewById(R.id.bpgmsg_listview_send_time);
	    v2.setTextColor(nColor);
	    v2.setTypeface(tf);
     
	    TextView v3 = (TextView) viewItem.findViewById(R.id.bpgmsg_listview_sender);
	    v3.setTextColor(nColor);
	    v3.setTypeface(tf);
     
  }
}
