/*
 * Builds a settings screen whose toggles and spinners read and write values held by the C014_Para
 * singleton, and downloads an offline map file on a background thread. Each toggle row shows an
 * open or closed drawable on its right, which is flipped on click while the new state is stored.
 * Each spinner selection rebuilds a four-element string array of the current type indexes and
 * passes it to setParaType. The download button ensures the target directory exists and starts a
 * thread that runs down_file. down_file reports progress to the UI-thread handler through sendMsg,
 * using fileSize and downLoadFileSize, which only the worker writes and only the handler reads.
 * Failures are caught in that thread and shown as a toast through message -1.
 */
package bpower.mobile.w006000_paraset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class C014_ParaSetActivity extends BPowerBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c014_para_set, "参数设置");

		TextView islistview = (TextView) findViewById(R.id.c014_para_set_islistview);
		
		TextView issave = (TextView) findViewById(R.id.c014_para_set_issave);

		TextView isfullscreen = (TextView) findViewById(R.id.c014_para_set_isfullscreen);
		
		TextView baidulbs = (TextView) findViewById(R.id.c014_para_set_baidugps);

		// Draws the list-display toggle from the stored value; the click handler below keeps the
		// icon and the store in step.
		this.setIsListDisplay(islistview, C014_Para.geInstance().isListDisplay(C014_ParaSetActivity.this));
		
		//文件的下载
		((Button)findViewById(R.id.c014_btndown)).setOnClickListener(C014_ParaSetActivity.this);
		// The path is the directory passed to down_file plus the URL's last segment, so this check
		// only matches when the map URL ends in "guangdong.map".
		File file=new File("/sdcard/e511map/staticMap/guangdong.map");
		if(file.exists()){
			((TextView)findViewById(R.id.c014_txtxiazai)).setText("已下载");;
		}
		boolean is = C014_Para.geInstance().isFullScreen(C014_ParaSetActivity.this);
		this.setIsFullScreenDrawble(isfullscreen, is);
		// Writes back the value just read, so the stored setting is rewritten unchanged each time
		// the screen opens.
		C014_Para.geInstance().setFullScreen(C014_ParaSetActivity.this, is);
		
		is = C014_Para.geInstance().isSave(C014_ParaSetActivity.this);
		// setIsFullScreenDrawble only picks the open or closed icon, so it serves the save toggle
		// as well.
		this.setIsFullScreenDrawble(issave, is);
		C014_Para.geInstance().setSave(C014_ParaSetActivity.this, is);
		
		is = PublicTools.getState(C014_ParaSetActivity.this, "参数设置", "百度LBS定位");
		this.setIsOn(baidulbs, is);

		// Each toggle handler reads the current stored value instead of a local flag, stores its
		// negation and redraws, so repeated clicks alternate.
		islistview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean is = C014_Para.geInstance().isListDisplay(C014_ParaSetActivity.this);

				C014_Para.geInstance().setListDisplay(C014_ParaSetActivity.this, !is);
				C014_ParaSetActivity.this.setIsListDisplay(islistview, !is);
			}
		});
		
		issave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean is = C014_Para.geInstance().isSave(C014_ParaSetActivity.this);

				C014_ParaSetActivity.this.setIsFullScreenDrawble(issave, !is);
				C014_Para.geInstance().setSave(C014_ParaSetActivity.this, !is);
			}
		});

		isfullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean is = C014_Para.geInstance().isFullScreen(C014_ParaSetActivity.this);

				C014_ParaSetActivity.this.setIsFullScreenDrawble(isfullscreen, !is);
				C014_Para.geInstance().setFullScreen(C014_ParaSetActivity.this, !is);
			}
		});
		
		//百度LBS 定位功能
		baidulbs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean is = PublicTools.getState(C014_ParaSetActivity.this, "参数设置", "百度LBS定位");
				C014_ParaSetActivity.this.setIsOn(baidulbs,!is);
				PublicTools.setState(C014_ParaSetActivity.this, "参数设置", "百度LBS定位",!is);
			}
		});

		//定位方式
		Spinner sp_addr = (Spinner) findViewById(R.id.c014_paraset_sp_addrtype);
		String[] addrs = getResources().getStringArray(R.array.c014_paraset_addr);

		// initSpinner clamps an out-of-range stored index to 0.
		int index_addr = C014_Para.geInstance().getAddressType();
		initSpinner(sp_addr, addrs, index_addr);
		// setParaType takes all four indexes at once, in the order address, showmap, addrmap,
		// tuichufangshi; only this spinner's slot comes from position. Example: picking position 2
		// while the stored values are 1, 0, 0 gives {"2","1","0","0"}.
		sp_addr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String addrtype = String.valueOf(position);
				int i_showmaptype = C014_Para.geInstance().getShowmapType();
				String showmaptype = String.valueOf(i_showmaptype);
				int i_addrmaptype = C014_Para.geInstance().getAddrmapType();
				String addrmaptype = String.valueOf(i_addrmaptype);
				int i_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
				String tuichufangshi = String.valueOf(i_tuichufangshi);

				String[] values = {addrtype, showmaptype, addrmaptype,tuichufangshi};
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner sp_showmap = (Spinner) findViewById(R.id.c014_paraset_sp_showmaptype);
		String[] showmaps = getResources().getStringArray(R.array.c014_paraset_showmap);

		int index_showmap = C014_Para.geInstance().getShowmapType();
		initSpinner(sp_showmap, showmaps, index_showmap);
		sp_showmap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Same array layout; position fills slot 1 and the other three slots are reread from
			// C014_Para.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i_addrtype = C014_Para.geInstance().getAddressType();
				String addrtype = String.valueOf(i_addrtype);
				String showmaptype = String.valueOf(position);
				int i_addrmaptype = C014_Para.geInstance().getAddrmapType();
				String addrmaptype = String.valueOf(i_addrmaptype);
				int i_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
				String tuichufangshi = String.valueOf(i_tuichufangshi);

				String[] values = {addrtype, showmaptype, addrmaptype,tuichufangshi};
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner sp_addrmap = (Spinner) findViewById(R.id.c014_paraset_sp_addrmaptype);
		String[] addrmaps = getResources().getStringArray(R.array.c014_paraset_addrmap);

		int index_addrmap = C014_Para.geInstance().getAddrmapType();
		initSpinner(sp_addrmap, addrmaps, index_addrmap);
		sp_addrmap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Same array layout; position fills slot 2.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i_addrtype = C014_Para.geInstance().getAddressType();
				String addrtype = String.valueOf(i_addrtype);
				int i_showmaptype = C014_Para.geInstance().getShowmapType();
				String showmaptype = String.valueOf(i_showmaptype);
				String addrmaptype = String.valueOf(position);
				
				int i_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
				String tuichufangshi = String.valueOf(i_tuichufangshi);
				
				String[] values = {addrtype, showmaptype, addrmaptype,tuichufangshi};
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		Spinner sptuichufangshi = (Spinner) findViewById(R.id.c014_sptuichufangshi);
		String[] tuichufangshi = getResources().getStringArray(R.array.c014_tuichufangshi);

		int index_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
		initSpinner(sptuichufangshi, tuichufangshi, index_tuichufangshi);
		sptuichufangshi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Same array layout; position fills slot 3.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i_addrtype = C014_Para.geInstance().getAddressType();
				String addrtype = String.valueOf(i_addrtype);
				int i_showmaptype = C014_Para.geInstance().getShowmapType();
				String showmaptype = String.valueOf(i_showmaptype);
				int i_addrmaptype = C014_Para.geInstance().getAddrmapType();
				String addrmaptype = String.valueOf(i_addrmaptype);
				
				String tuichufangshi = String.valueOf(position);
				
				String[] values = {addrtype, showmaptype, addrmaptype,tuichufangshi};
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Uses the platform simple spinner layouts. The clamp maps index -1, or index 4 with four
	 * values, to 0. A selection is set only when values is non-null.
	 */
	private void initSpinner(Spinner sp, String[] values, int index) {
		ArrayAdapter<String> security_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
		security_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(security_adapter);
		if (values != null)
			sp.setSelection(index < 0 || index >= values.length ? 0 : index, true);
	}
	/**
	 * Shows a confirmation box whose button dismisses it and then finishes the activity.
	 */
	protected void dialog() {
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setMessage("设置成功");
	      builder.setTitle("提示");
	      builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	          dialog.dismiss();
	          finish();
	        }
	      });

	      builder.create().show();

	}
	/**
	 * True shows the open drawable and false shows the closed one; the three methods below use the
	 * same mapping.
	 */
	public void setIsListDisplay(TextView tv, boolean is){
		if (is) {//如果是打开
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					this.getResources().getDrawable(R.drawable.para_set_open), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					this.getResources().getDrawable(R.drawable.para_set_colse), null);
		}		
	}
	
	public void setIsDEBUG(TextView tv, boolean is){
		if (is) {//如果是打开
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					this.getResources().getDrawable(R.drawable.para_set_open), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					this.getResources().getDrawable(R.drawable.para_set_colse), null);
		}		
	}
	
	public void setIsFullScreenDrawble(TextView tv, boolean is){
		if ( !is) {//如果是关闭
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,this.getResources().getDrawable(R.drawable.para_set_colse), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,this.getResources().getDrawable(R.drawable.para_set_open), null);
		}		
	}
	
	public void setIsOn(TextView tv, boolean is){
		if ( !is) {//如果是关闭
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,this.getResources().getDrawable(R.drawable.para_set_colse), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,this.getResources().getDrawable(R.drawable.para_set_open), null);
		}		
	}
	

	/**
	 * Set from the response's content length in down_file and used as the progress bar maximum.
	 */
	private int fileSize;// 文件总大小
	/**
	 * Reset to 0 before each download and increased by each chunk read.
	 */
	private int downLoadFileSize;// 已下载文件大小
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs there and may touch views that the download thread must not.
	 */
	private Handler handler = new Handler() {// 更新view
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Sent once before the read loop, so the maximum is set before any progress. %,d
				// groups digits by locale, for example "512,000/1,234,567(byte)".
				case 0:
					// 设置进度条最大值
					((ProgressBar) findViewById(R.id.c014_pbxiazai)).setMax(fileSize);
					// 显示文件大小格式：已下载文件大小/总大小
					((ProgressBar) findViewById(R.id.c014_pbxiazai)).setProgress(downLoadFileSize);
					((TextView) findViewById(R.id.c014_txtxiazai)).setText(String.format("%,d/%,d(byte)", downLoadFileSize,
							fileSize));
					break;
					
				case 1:
					// 更新进度
					// 设置文件下载进度
					((ProgressBar) findViewById(R.id.c014_pbxiazai)).setProgress(downLoadFileSize);
					// 显示下载文件大小
					((TextView) findViewById(R.id.c014_txtxiazai)).setText(String.format("%,d/%,d(byte)", downLoadFileSize, fileSize));
					break;
				// Uses the same text that onCreate shows when the file already exists.
				case 2:
					// 文件下载完成后隐藏进度条
					((ProgressBar) findViewById(R.id.c014_pbxiazai)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.c014_txtxiazai)).setText("已下载");
					break;

				// Carries the text that sendErrorMsg placed in the message bundle.
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(C014_ParaSetActivity.this, error, 1).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 下载文件
	 * @param urlstr 文件路径
	 * @param tiaozhuan 保存目录
	 * @throws IOException
	 */
	public void down_file(String urlstr,String tiaozhuan) throws IOException {
		String filename = urlstr.substring(urlstr.lastIndexOf("/") + 1);//新文件名
		URL myURL = new URL(urlstr);//用于打开连接
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the length is unknown; the check below then aborts with
		// a RuntimeException, which onClick's thread catches.
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (this.fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		// The directory is concatenated directly, so tiaozhuan must end with a separator.
		FileOutputStream fos = new FileOutputStream(tiaozhuan + filename);// 写文件流
		// read may fill only part of the buffer, so only numread bytes are written and counted.
		byte[] buf = new byte[512000];// 500KB的读写缓冲
		downLoadFileSize = 0;
		sendMsg(0);
		while (true) {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread; // 更新已下载大小
			// Posts one progress message per chunk, each read by the handler on its own thread.
			sendMsg(1);// 通知 handler更新view
		}
		sendMsg(2);
		// Failures while closing are only logged, so a download that has finished is still
		// reported as done.
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			PublicTools.logDebug("下载离线地图出错:", ex.getMessage());
		}
	}
	/**
	 * 通知 handler 更新view
	 * 
	 * @param flag
	 */
	private void sendMsg(int flag) {
		// what values: 0 starts the bar, 1 updates progress, 2 marks completion.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void sendErrorMsg(String error) {
		Message msg = new Message();
		msg.what = -1;
		// getData creates an empty Bundle when the message has none, so putString has a target.
		msg.getData().putString("error", error);
		handler.sendMessage(msg);
	}

	/**
	 * Only the download button is registered with this listener; the toggle rows use their own
	 * anonymous listeners.
	 */
	@Override
	public void onClick(View v) {
		//如果是点击文件下载的按钮
		if(v.getId()== R.id.c014_btndown){
			//判断默认的保存文件目录是否存在，如果不存在则创建
			File out= new File("/sdcard/e511map/staticMap/");
			//如果目录不存在，则创建
			if(!out.exists()){
				// mkdirs also creates missing parent directories.
				out.mkdirs();	
			}
			
			//开启线程，下载文件
			new Thread() {
				
				public void run() {
					// ClientProtocolException extends IOException, so it must be caught first.
					// RuntimeException covers the size and stream checks in down_file, and all
					// three report the same prefixed text to the user.
					try {
						down_file(C014_Para.geInstance().getMapUrl(C014_ParaSetActivity.this),"/sdcard/e511map/staticMap/");
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						sendErrorMsg("下载离线地图出错:" + e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						sendErrorMsg("下载离线地图出错:" + e.getMessage());
					} catch (RuntimeException e) {
						e.printStackTrace();
						sendErrorMsg("下载离线地图出错:" + e.getMessage());
					}
				}
			}.start();
		}
	}
}
