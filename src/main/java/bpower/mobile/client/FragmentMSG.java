/*
 * Shows the messages held by a bound BPGMsgService in a pull-to-refresh list, and lets the user
 * open one, mark every unread one as read, or clear the read ones. The fragment binds in
 * onActivityCreated and onResume, and m_bIsBound keeps it from binding twice. Once connected, the
 * service receives m_ClientHandler and the list is built from the service's message cursor. From
 * then on the service drives reloads by posting messages to that handler. initListView caches
 * column indices that doMarkAllReads and displayDetails read later, so those two only give correct
 * results after a list has been built.
 */
package bpower.mobile.client;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import bpower.mobile.bpgmsg.BPGMsgDetailsActivity;
import bpower.mobile.bpgmsg.BPGMsgListViewAdapter;
import bpower.mobile.bpgmsg.BPGMsgService;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.UpdateMsgObj;
import bpower.pulllistview.widget.PullToRefreshListView;

public class FragmentMSG extends Fragment {
	/**
	 * Given to the service on connect and cleared on unbind or disconnect, so the service has no
	 * handler to post to while this fragment is detached from it.
	 */
	private Handler m_ClientHandler;
	public BPGMsgService m_LocalService;
    private Button m_btnClear;
    private Button m_ButtonMarkAllReads;
    private PullToRefreshListView m_ListViewMessages;
    
    /**
     * Column positions cached by initListView from the current cursor; they stay 0 until the first
     * build, and getColumnIndex stores -1 for a column the cursor lacks.
     */
    private int m_nSenderIndex;
    private int m_nSendTimeIndex;
    private int m_nTitleIndex;
    private int m_nMsgIdIndex;
    private int m_nMessageIndex;
    /**
     * Filled with the send-time column index, not a separate column.
     */
    private int m_nSongDaShijianIndex;
    private BPGMsgListViewAdapter m_Adapter;
    
    /**
     * Set true as soon as bindService is called, before the connection arrives, so code that
     * checks it must still allow m_LocalService to be null.
     */
    private boolean m_bIsBound;
    private final static String TAG = "bpgmsg";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_msg, container, false);
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up on the activity, which works because onActivityCreated runs
        // after onCreateView has inflated this fragment's layout.
        m_btnClear = (Button) getActivity().findViewById(R.id.bpgmsg_btnClear);
        m_ButtonMarkAllReads = (Button) getActivity().findViewById(R.id.bpgmsg_btnMarkAllReads);
        m_ListViewMessages = (PullToRefreshListView) getActivity().findViewById(R.id.bpgmsg_lvMsgs);
        m_btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty list no dialog is shown and nothing is cleared.
				if (m_ListViewMessages.getCount() != 0) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							getActivity());
					dlg.setTitle("询问").setMessage("确定将所有已读信息清除？")
							.setIcon(android.R.drawable.ic_menu_help)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        clearAllReads();
						        }
							});
					dlg.show();
				}
			}
		});
        
        // Set Button Marks
        m_ButtonMarkAllReads.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_ListViewMessages.getCount() != 0) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							getActivity());
					dlg.setTitle("询问")
							.setMessage("确定将所有未读信息设为已读？")
							.setIcon(android.R.drawable.ic_menu_help)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											doMarkAllReads();
										}
									})
							.setNegativeButton("取消", null)
							.create();
					dlg.show();
				}
			}
		});
        
        // Use a Handler to communicate with service
        m_ClientHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case BPGMsgService.BPGMSG_SHOW_ACTIVITY:
                case BPGMsgService.BPGMSG_REFRESH_LIST:
                	FragmentMSG.this.initListView();
                	// falls through: a reloaded list also ends any pending refresh
                case BPGMsgService.BPGMSG_GET_NEW_MESSAGE_ERROR:	//下拉刷新
                	m_ListViewMessages.onRefreshComplete();
                	break;
                case BPGMsgService.BPGMSG_STOP_ACTIVITY:
                	doUnbindService();
                	break;
                default:
                    break;
                }
                // The base handler runs after each case, including the fall-through ones.
                super.handleMessage(msg);
            }
        };

        // onResume also calls doBindService; the m_bIsBound guard turns whichever call comes
        // second into a no-op.
        doBindService();
        
        
        PublicTools.displayLongToast("点击消息可显示详细内容");
    }
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is fetched through the list's adapter, so it is closed while the view still
        // holds it and before the service is released.
        closeCursor();
        doUnbindService();
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		if (BPowerObject._DEBUG)
			ClientConst.logMsg("bpgmsg: BPGMsgActivity.onResume");
		// Rebinds when the user returns after a BPGMSG_STOP_ACTIVITY message has unbound the
		// fragment.
		doBindService();
		super.onResume();
	}
	private void doBindService() {
        if (!m_bIsBound) {
	        // Establish a connection with the service.  We use an explicit
	        // class name because we want a specific service implementation that
	        // we know will be running in our own process (and thus won't be
	        // supporting component replacement by other applications).
	    	Intent intent = new Intent(getActivity(), BPGMsgService.class);
			getActivity().bindService(intent, m_ServiceConnection, getActivity().BIND_AUTO_CREATE);
	        m_bIsBound = true;
		}
    }
    private void doUnbindService() {
        if (m_bIsBound) {
            // Detach our existing connection.
        	if (m_LocalService != null)
        		m_LocalService.setClientHandler(null);
        	// An explicit unbind does not trigger onServiceDisconnected, so the fields are reset
        	// here instead.
        	getActivity().unbindService(m_ServiceConnection);
        	m_LocalService = null;
            m_bIsBound = false;
        }
    }
	private ServiceConnection m_ServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only when the binder is the service's LocalBinder.
			m_LocalService = ((BPGMsgService.LocalBinder) service).getService();
			m_LocalService.setClientHandler(m_ClientHandler);
			// The list can only be built once the service exists, because the cursor comes from
			// it.
			FragmentMSG.this.initListView();
			
			if (BPowerObject._DEBUG)
				ClientConst.logMsg("bpgmsg: BPGMsgActivity.onServiceConnected");
		}
		
		public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            if (m_LocalService != null)
            {
            	m_LocalService.setClientHandler(null);
            	m_LocalService = null;
            }
            // Clearing the flag lets the next onResume bind again.
            m_bIsBound = false;
			if (BPowerObject._DEBUG)
				ClientConst.logMsg("bpgmsg: BPGMsgActivity.onServiceDisconnected");
		}
	};
	private void initListView() {
		// The single title column is the adapter's "from" list, with a null "to" array.
		String[] LIST_VIEW_ITEMS = new String[1];
		LIST_VIEW_ITEMS[0] = "信息标题";
		
    	// check if the service is bound
		if (!m_bIsBound || m_LocalService == null)
			return;
		
		// Use getMessageCursor to initialize the ListView
		Cursor cursor = m_LocalService.getMessageCursor();

		// no cursor then return
		if (cursor == null)
			return;

		// Building the adapter and reading column indices are serialized with the other blocks
		// that lock this cursor, namely doMarkAllReads and displayDetails.
		synchronized (cursor) {
			m_Adapter = new BPGMsgListViewAdapter(
					getActivity(), R.layout.bpgmsg_listview_item,
					cursor, LIST_VIEW_ITEMS, null);

			if (BPowerObject._DEBUG) {
				ClientConst.logMsg("bpgmsg: BPGMsgActivity.initListView: cursor RecordCount " + cursor.getCount());
			}
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg("bpgmsg: BPGMsgActivity.initListView: adapter ItemCount "
						+ m_Adapter.getCount());
			}

			m_ListViewMessages.setAdapter(m_Adapter);
			m_ListViewMessages.setVisibility(View.VISIBLE);

			// Set the Index of the ColumnName
			m_nMsgIdIndex = cursor.getColumnIndex("_id");
			m_nTitleIndex = cursor.getColumnIndex("信息标题");
			m_nMessageIndex = cursor.getColumnIndex("信息内容");
			m_nSendTimeIndex = cursor.getColumnIndex("发送时间");
			m_nSenderIndex = cursor.getColumnIndex("发件人");
			m_nSongDaShijianIndex = m_nSendTimeIndex;
		}

		//Set OnItemClickListener for the list view
		m_ListViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				doShowDetails(view, position);
			}
		});
		
		m_ListViewMessages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//Set OnFreshListener for the list view
		m_ListViewMessages.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// The service reports the end of a refresh through the handler, as a refresh-list or
			// get-message-error message. With no service bound, the spinner is stopped at once so
			// it does not hang.
			public void onRefresh() {
				if (m_LocalService != null)
					m_LocalService.refreshNewMessage();
				else
					m_ListViewMessages.onRefreshComplete();
			}
		});
	}

	private void doShowDetails(View view, int position) {
		if (position >= 0) {
			displayDetails(position);
		}
	}
	
	/**
	 * Collects the ids of unread rows into a semicolon-separated string, with a matching string of
	 * send times, and passes both to the service in one markMessage call. For example, unread ids
	 * 3 and 7 give "3;7".
	 */
	private void doMarkAllReads() {
		StringBuilder s = new StringBuilder();
		StringBuilder songdashijian = new StringBuilder();
		Cursor cursor = getListViewMessagesCursor();

		if (cursor != null) {
			PublicTools.displayToast("正在更新数据,请稍候...");
			synchronized (cursor) {
				int nStateIndex = cursor.getColumnIndex("信息状态");
				// Iterates over every position the list reports and skips any position that yields
				// no cursor.
				for (int i = 0; i < m_ListViewMessages.getCount(); i ++) {
					Cursor c = (Cursor) m_ListViewMessages.getItemAtPosition(i);

					if (c == null)
						continue;

					if ("未读".equals(c.getString(nStateIndex))) {
						s.append(c.getString(this.m_nMsgIdIndex)).append(';');
						songdashijian.append(cursor.getString(this.m_nSongDaShijianIndex)).append(';');
					}
				}
			}

			// Set all the unread messages as read
			if (s.length() != 0) {
				// Drops the trailing separator from both strings, for example "3;7;" becomes
				// "3;7".
				s.deleteCharAt(s.length() - 1);
				songdashijian.deleteCharAt(songdashijian.length() - 1);

				if (m_LocalService != null) {
					UpdateMsgObj item = new UpdateMsgObj();
					item.setSongDaShiJian(songdashijian.toString());
					item.setIds(s.toString());					
					m_LocalService.markMessage(item, true);
				}
			}
		}
	}

	private void clearAllReads() {
		PublicTools.displayToast("正在删除数据,请稍候...");
		int nResult = 0;
		try {
			// A non-zero result is reported as a failure toast. Any exception is shown in a dialog
			// with its text.
			nResult = m_LocalService.clearMarkedMessage();
			if (nResult != 0)
				PublicTools.displayLongToast("删除已读消息失败!");
		} catch (Exception e) {
			PublicTools.showMessage(getActivity(), e.toString(), "出错了");
		}
	}
	
    public void displayDetails(int position) {
    	// For a cursor adapter, the item is the cursor moved to that row, so the reads below take
    	// that message's fields.
    	Cursor c = (Cursor) m_ListViewMessages.getItemAtPosition(position);
		if (c != null) {
			Intent intent = new Intent(getActivity(), BPGMsgDetailsActivity.class);
	
			synchronized (c) {
				// NEW_TASK together with SINGLE_TOP reuses an existing top details activity
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sMsgID", c.getString(this.m_nMsgIdIndex));
				intent.putExtra("sTitle", c.getString(this.m_nTitleIndex));
				intent.putExtra("sMessage", c.getString(this.m_nMessageIndex));
				intent.putExtra("sDate", c.getString(this.m_nSendTimeIndex));
				intent.putExtra("sSender", c.getString(this.m_nSenderIndex));
				// These three columns are looked up on each call instead of being cached like the
				// others.
				intent.putExtra("sFrom", c.getString(c.getColumnIndex("发件人ID")));
				intent.putExtra("sTo", c.getString(c.getColumnIndex("收件人ID")));
				intent.putExtra("sState", c.getString(c.getColumnIndex("信息状态")));
			}
			try {
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "displayDetails: ", e);
			}
		}
    }
	
	private void closeCursor() {
    	Cursor cursor = getListViewMessagesCursor();
		if (cursor != null)
			cursor.close();
    }

	/**
	 * Returns the cursor behind the list, or null when there is no list or no adapter. A ListView
	 * wraps its adapter in HeaderViewListAdapter when it has header or footer views, so the
	 * wrapper is peeled off first. The cast expects a SimpleCursorAdapter underneath.
	 */
	private Cursor getListViewMessagesCursor() {
		Cursor cursor = null;

		if (m_ListViewMessages != null) {
			ListAdapter adapter = m_ListViewMessages.getAdapter();

			if (adapter != null) {
				if (HeaderViewListAdapter.class.isInstance(adapter)) {
					HeaderViewListAdapter hadapter = (HeaderViewListAdapter) adapter;
					adapter = hadapter.getWrappedAdapter();
				}
				cursor = ((SimpleCursorAdapter) adapter).getCursor();
			}
		}

		return cursor;
	}
}
