/*
 * Binds attachment rows from a cursor into list items and lets the user open a jpg or mp4
 * attachment, downloading it from the server first when no local copy exists. A click stores the
 * attachment URL in m_sUrl and the local path in sFile. It then either starts a viewer intent
 * directly or starts a QueryAttachContentExecutor. The executor writes the downloaded content to
 * sFile and posts progress and result messages to handlerGuiCode, whose handleGui updates the
 * activity title and, on success, opens the saved file. The context passed in is cast to Activity
 * and to BPowerKernelWaitCallback, so it must be both.
 */
package bpower.mobile.w006200_report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 适配器，用于显示附件列表信息
 *
 */
public class C001_ViewAttachCursorAdapter extends CursorAdapter {
	private LayoutInflater layoutInflater;
	private Context	m_context;
	private String m_sUrl;
	private String m_calltype;
	/**
	 * Written on each click and read later by the executor and by handleGui, so all three work on
	 * the most recently clicked file.
	 */
	private String  sFile = "";
	//GUI消息处理
	@SuppressLint("HandlerLeak")
	private Handler handlerGuiCode = new Handler(){
		@Override
		public void handleMessage(Message message) {
			handleGui(message);
			super.handleMessage(message);
		}
	};

	public C001_ViewAttachCursorAdapter(Context context, Cursor c, boolean autoRequery, String calltype) {
		super(context, c, autoRequery);
		layoutInflater = (android.view.LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context =context;
		m_calltype = calltype;
	}

	@SuppressWarnings("deprecation")
	private void handleGui(Message message) {
		// what 0 carries a progress text for the title. what 1 is the final result, with arg1 0
		// for success and -1 for failure, and the error text in obj.
		switch(message.what) {
		case 0: {	//显示在状态栏中
			PublicTools.setActivityTitle((Activity)m_context, (String)message.obj);
			}break;
		case 1:
		{
			if (message.arg1 == -1)	//请求数据有错误返回或者网络不通
			{
				PublicTools.setActivityTitle((Activity)m_context, (String)message.obj);
			}
			else if (message.arg1 == 0)
			{

				PublicTools.setActivityTitle((Activity)m_context, m_context.getString(R.string.c001_app_name_dispatch));

				//显示附件图片或者播放视频
				int ipos = sFile.indexOf(".");
				String sFileType = sFile.substring(ipos+1);
				android.content.Intent intent = null;
				if ("jpg".equals(sFileType))
				{
					File file = new File(sFile);
					if (file.exists())
						intent = PublicTools.getImageFileIntent(sFile);
				}
				else if ("mp4".equals(sFileType))
				{
					File file = new File(sFile);
					if (file.exists())
						intent = PublicTools.getVideoFileIntent(sFile);
				}
				if (intent != null)
					m_context.startActivity(intent);
			}
		}
		default:break;
		}
	}

	/**
	 * 初始化视图内容
	 * @param view
	 * @param cursor
	 */
	@SuppressWarnings("deprecation")
	private void setChildView(View view, Cursor cursor) {

		LinearLayout linearlayout = (LinearLayout)view;
		// Column 0 is the attachment URL. A null becomes empty, which hides the path view and
		// makes the view button do nothing.
		String sUrl = cursor.getString(0)==null?"":cursor.getString(0);
		TextView txtfilepath = (TextView)linearlayout.findViewById(R.id.c001_txtfilepath_dispatch);
		txtfilepath.setText(sUrl);
		if ("".equals(sUrl))
			txtfilepath.setVisibility(View.GONE);

		String sFieName = SysUtils.ExtractFileName(sUrl);
		//文件名
		TextView txtfilename = (TextView)linearlayout.findViewById(R.id.c001_txtfilename_dispatch);
		txtfilename.setText(sFieName);
		//文件类型
		int ipos = sFieName.indexOf(".");
		// Takes the text after the first dot, so "p1.jpg" gives "jpg". With no dot, indexOf
		// returns -1 and substring(0) uses the whole name as the type.
		final String sFileType = sFieName.substring(ipos+1);//JPG文件 PNG文件
		TextView txtfiletype = (TextView)linearlayout.findViewById(R.id.c001_txtfiletype_dispatch);
		txtfiletype.setText(sFileType);
		//设施位置
		if ("w009080".equals(m_calltype) || "w019080".equals(m_calltype) || "w009081".equals(m_calltype)||
				"w009082".equals(m_calltype) || "w009083".equals(m_calltype) || "w009084".equals(m_calltype))
		{
			// For these six call types the row shows the attachment type from column 1. When
			// column 5 is "坐标", columns 3 and 4 are added as longitude and latitude; otherwise
			// only the type name is shown.
			String stepname	   = cursor.getString(1);	//附件类型
			String sjingdu     = cursor.getString(3);	//经度
			String sweidu      = cursor.getString(4);	//纬度
			String sleixing    = cursor.getString(5);			//类型

			TextView txtstep = (TextView)linearlayout.findViewById(R.id.c001_txtstep_dispatch);
			if ("坐标".equals(sleixing))
				txtstep.setText(String.format("%s的%s:%s,%s", stepname,sleixing,sjingdu,sweidu));
			else
				txtstep.setText(String.format("%s的%s", stepname,sleixing));
			txtstep.setVisibility(View.VISIBLE);
		}
		else
		{
			// Other call types only label the row: after repair when column 1 is "修复" or "核查", and
			// before repair for any other value, including null.
			String stepname	   = cursor.getString(1);	//附件类型
			TextView txtstep = (TextView)linearlayout.findViewById(R.id.c001_txtstep_dispatch);
			if ("修复".equals(stepname) || "核查".equals(stepname))
				txtstep.setText("修复后");
			else
				txtstep.setText("修复前");
			txtstep.setVisibility(View.VISIBLE);
		}
		TextView txtfaultid = (TextView)linearlayout.findViewById(R.id.c001_txtfaultid);
		txtfaultid.setText(cursor.getString(2));

		Button bview = (Button)linearlayout.findViewById(R.id.c001_bview_dispatch);
		// Copies into final locals so the listener keeps this row's values. Recycled views get a
		// new listener on each bind, replacing the previous row's.
		final String s = sUrl;
		bview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//如果URL为空则不能执行事件
				if ("".equals(s))
					return;
				m_sUrl = s;
				//保存文件名
				if ("jpg".equals(sFileType))
					sFile = PublicTools.PATH_BPOWER+"dir_img/"+sFieName;
				else if ("mp4".equals(sFileType))
					sFile = PublicTools.PATH_BPOWER+"dir_video/"+sFieName;
				else
					return;

				// Only a missing local copy triggers a download. An existing file is opened
				// immediately without contacting the server.
				File file = new File(sFile);
				if (!file.exists())
				{
					// The context must implement BPowerKernelWaitCallback. setID(1) sets the
					// request parameter before start.
					QueryAttachContentExecutor cExecutor = new QueryAttachContentExecutor((BPowerKernelWaitCallback)m_context,0);
					cExecutor.setID(1);	//设置请求参数
					cExecutor.start();
				}
				else
				{
					android.content.Intent intent = null;
					if ("jpg".equals(sFileType))
					{
						intent = PublicTools.getImageFileIntent(sFile);
					}
					else if ("mp4".equals(sFileType))
					{
						intent = PublicTools.getVideoFileIntent(sFile);
					}
					if (intent != null)
						m_context.startActivity(intent);
				}
			}

		});
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Recycled views are refilled through the same method newView uses, so both paths set the
		// same texts and click handler.
		setChildView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with no parent, so the item's XML layout parameters are not resolved against
		// the list.
		LinearLayout linearlayout = (LinearLayout)layoutInflater.inflate(R.layout.c001_tab_viewatta_item, null);
		setChildView(linearlayout,  cursor);
		return linearlayout;
	}

	/**
	 * 查询附件内容并保存到本地文件
	 * 需要通过 RPC 调用服务器
	 *
	 */
	class QueryAttachContentExecutor extends AndroidRPCThreadExecutor
	{
		/**
		 * 构造函数，用于查询附件内容
		 * @param iProc
		 * @param nFlags
		 */
		public QueryAttachContentExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			// The stored context is cast to Activity here, so an adapter built with a non-Activity
			// context fails when a download starts.
			super(ClientKernel.getKernel(), (Activity)m_context, iProc, nFlags);
		}

		@Override
		protected int internalRun()
		{
			File file = new File(sFile);
			try
			{
				// If no kernel exists, nothing is sent and no file is created, so the title keeps
				// its last text.
				if (ClientKernel.getKernel() != null)
				{
					Message message = new Message();
					message.what = 0;
					message.obj = "正在查询附件内容...";
					PublicTools.logDebug("派单", (String)message.obj );
					handlerGuiCode.sendMessage(message);

					//执行调用
					StringBuffer sErrMsg = new StringBuffer();
					// Opening the stream creates or truncates sFile before the request. Each
					// failure path therefore deletes it, so a broken file is not treated as a
					// cached copy on the next click.
					OutputStream cStream = new FileOutputStream(file);
					// A return of 0 means success; any other value leaves the reason in sErrMsg
					// for the failure message.
					if (MobileWorkManager.GetAttach(this, m_sUrl,	0, cStream, sErrMsg) == 0)
					{
						message = new Message();
						message.what = 1;
						message.arg1 = 0;
						message.obj = "查询附件内容完毕";
						PublicTools.logDebug("派单", (String)message.obj );
						handlerGuiCode.sendMessage(message);
					}
					else
					{
						file.delete();
						message = new Message();
						message.what = 1;
						message.arg1 = -1;
						message.obj = String.format("查询附件内容失败，原因：%s", sErrMsg.toString());
						PublicTools.logDebug("派单",(String)message.obj );
						handlerGuiCode.sendMessage(message);
					}
				}
			}
			catch(Exception e)
			{
				//打印异常信息
				e.printStackTrace();
				file.delete();
				Message message = new Message();
				message.what = 1;
				message.arg1 = -1;
				message.obj = String.format("查询附件内容失败，原因：%s", e.getMessage());
				handlerGuiCode.sendMessage(message);
			}
			// Exceptions delete the partial file and send a what 1 failure message.
			return 0;
		}
	}
}
