/*
 * Shows a settings screen whose switches and drop-down lists read and write stored parameters, and
 * downloads one offline map file in the background. Each switch handler reads the current flag,
 * inverts it, updates the arrow icon and saves the new value. Each drop-down listener rebuilds the
 * whole four-value parameter array and saves it in one call. The download button starts a worker
 * thread running down_file. That thread writes the byte counters and posts what codes to the
 * handler, which reads those counters on the UI thread to move the progress bar and text.
 */
package bpower.mobile.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006000_paraset.C014_Para;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class FragmentSet extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views are found later through getActivity().findViewById, so this layout must be
		// attached to the activity before onActivityCreated runs.
		return inflater.inflate(R.layout.main_category, container, false);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final TextView islistview = (TextView) getActivity().findViewById(R.id.c014_para_set_islistview);

		final TextView isfullscreen = (TextView) getActivity().findViewById(R.id.c014_para_set_isfullscreen);
		final TextView baidulbs = (TextView) getActivity().findViewById(R.id.c014_para_set_baidugps);

		// Sets the initial icon from the stored list-display flag; the click listener below keeps
		// the icon and the stored flag in step.
		setIsListDisplay(islistview, C014_Para.geInstance().isListDisplay(getActivity()));

		Button bt_down = (Button) getActivity().findViewById(R.id.c014_btndown);
		bt_down.setOnClickListener(this);
		
		// If the map file is already present, the label reads as downloaded without any click;
		// this is the same directory and file name that onClick downloads into.
		File file = new File("/sdcard/e511map/staticMap/guangdong.map");
		if(file.exists()){
			((TextView) getActivity().findViewById(R.id.c014_txtxiazai)).setText("已下载");
		}
		
		boolean is = C014_Para.geInstance().isFullScreen(getActivity());

		setIsFullScreenDrawble(isfullscreen, is);

		C014_Para.geInstance().setFullScreen(getActivity(), is);

		is = PublicTools.getState(getActivity(), "参数设置", "百度LBS定位");
		setIsOn(baidulbs, is);

		// Reads the stored value again on every click rather than caching it, so the toggle always
		// starts from whatever is saved.
		islistview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean is = C014_Para.geInstance().isListDisplay(getActivity());

				is = !is;

				C014_Para.geInstance().setListDisplay(getActivity(), is);
				setIsListDisplay(islistview, is);
			}
		});

		isfullscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean is = C014_Para.geInstance().isFullScreen(getActivity());

				// Both the icon and the saved flag take the inverse of the value read at click
				// time, so one click flips both together.
				setIsFullScreenDrawble(isfullscreen, !is);

				C014_Para.geInstance().setFullScreen(getActivity(), !is);
			}
		});

		baidulbs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same toggle pattern, but the flag lives in PublicTools state under the section
				// and key strings used in onActivityCreated.
				boolean is = PublicTools.getState(getActivity(), "参数设置", "百度LBS定位");

				setIsOn(baidulbs, !is);

				PublicTools.setState(getActivity(), "参数设置", "百度LBS定位", !is);
			}
		});

		Spinner sp_addr = (Spinner) getActivity().findViewById(R.id.c014_paraset_sp_addrtype);
		String[] addrs = getResources().getStringArray(R.array.c014_paraset_addr);
		int index_addr = C014_Para.geInstance().getAddressType();
		initSpinner(sp_addr, addrs, index_addr);
		// setParaType takes all four values in a fixed order: address type, show-map type,
		// address-map type, exit mode. Each listener puts its own position in its slot and
		// re-reads the other three. For example, choosing position 2 here while the others are
		// stored as 0, 1, 0 saves {"2","0","1","0"}.
		sp_addr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String addrtype = String.valueOf(position);
				int i_showmaptype = C014_Para.geInstance().getShowmapType();
				String showmaptype = String.valueOf(i_showmaptype);
				int i_addrmaptype = C014_Para.geInstance().getAddrmapType();
				String addrmaptype = String.valueOf(i_addrmaptype);
				int i_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
				String tuichufangshi = String.valueOf(i_tuichufangshi);
				String[] values = { addrtype, showmaptype, addrmaptype,tuichufangshi };
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner sp_showmap = (Spinner) getActivity().findViewById(R.id.c014_paraset_sp_showmaptype);
		String[] showmaps = getResources().getStringArray(R.array.c014_paraset_showmap);
		int index_showmap = C014_Para.geInstance().getShowmapType();
		initSpinner(sp_showmap, showmaps, index_showmap);
		sp_showmap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Same rebuild as the address listener; only the second slot comes from position.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i_addrtype = C014_Para.geInstance().getAddressType();
				String addrtype = String.valueOf(i_addrtype);
				String showmaptype = String.valueOf(position);
				int i_addrmaptype = C014_Para.geInstance().getAddrmapType();
				String addrmaptype = String.valueOf(i_addrmaptype);
				int i_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
				String tuichufangshi = String.valueOf(i_tuichufangshi);
				String[] values = { addrtype, showmaptype, addrmaptype,tuichufangshi };
				C014_Para.geInstance().setParaType(values);

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner sp_addrmap = (Spinner) getActivity().findViewById(R.id.c014_paraset_sp_addrmaptype);
		String[] addrmaps = getResources().getStringArray(R.array.c014_paraset_addrmap);
		int index_addrmap = C014_Para.geInstance().getAddrmapType();
		initSpinner(sp_addrmap, addrmaps, index_addrmap);
		sp_addrmap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Only the third slot comes from position; the other three are the stored values.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i_addrtype = C014_Para.geInstance().getAddressType();
				String addrtype = String.valueOf(i_addrtype);
				int i_showmaptype = C014_Para.geInstance().getShowmapType();
				String showmaptype = String.valueOf(i_showmaptype);
				String addrmaptype = String.valueOf(position);
				int i_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
				String tuichufangshi = String.valueOf(i_tuichufangshi);
				String[] values = { addrtype, showmaptype, addrmaptype,tuichufangshi };
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner sptuichufangshi = (Spinner) getActivity().findViewById(R.id.c014_sptuichufangshi);
		String[] tuichufangshi = getResources().getStringArray(R.array.c014_tuichufangshi);
		int index_tuichufangshi = C014_Para.geInstance().gettuichufangshi();
		initSpinner(sptuichufangshi, tuichufangshi, index_tuichufangshi);

		sptuichufangshi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Only the fourth slot, the exit mode, comes from position; the first three are
			// re-read.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int i_addrtype = C014_Para.geInstance().getAddressType();
				String addrtype = String.valueOf(i_addrtype);
				int i_showmaptype = C014_Para.geInstance().getShowmapType();
				String showmaptype = String.valueOf(i_showmaptype);
				int i_addrmaptype = C014_Para.geInstance().getAddrmapType();
				String addrmaptype = String.valueOf(i_addrmaptype);
				String tuichufangshi = String.valueOf(position);
				String[] values = { addrtype, showmaptype, addrmaptype, tuichufangshi };
				C014_Para.geInstance().setParaType(values);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Uses the standard single-line item and drop-down layouts. A negative stored index falls back
	 * to the first item, so a missing setting shows entry 0.
	 */
	private void initSpinner(Spinner sp, String[] values, int index) {
		ArrayAdapter<String> security_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values);
		security_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(security_adapter);
		// A null array leaves the spinner without an initial selection.
		if (values != null) {
			sp.setSelection((index < 0 || index > values.length) ? 0 : index, true);
		}

	}

	/**
	 * The three icon setters share one mapping: true shows the open drawable and false the closed
	 * one, always as the right-hand compound drawable.
	 */
	public void setIsListDisplay(TextView tv, boolean is) {

		if (is) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.para_set_open), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.para_set_colse), null);
		}
	}

	public void setIsFullScreenDrawble(TextView tv, boolean is) {

		if (!is) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.para_set_colse), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.para_set_open), null);
		}
	}

	public void setIsOn(TextView tv, boolean is) {
		if (!is) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.para_set_colse), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.para_set_open), null);
		}
	}
	
	/**
	 * Downloads the file at url into the directory path, reporting progress through the handler.
	 * 
	 * @param url
	 *            address of the file
	 * @param path
	 *            target directory, ending with a separator
	 * @throws IOException
	 */
	public void down_file(String url, String path) throws IOException {

		// Takes the text after the last slash as the file name, e.g. ".../guangdong.map" gives
		// "guangdong.map". It is appended to path with no separator added.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the server sends no length. The download then stops
		// here, before any output file is created, because the progress bar needs a known maximum.
		this.fileSize = conn.getContentLength();
		if (this.fileSize <= 0) {
			throw new IOException("无法获知文件大小 ");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}

		FileOutputStream fos = new FileOutputStream(path + filename);
		// The 500 KB buffer keeps the read count, and so the number of progress messages, low for
		// a large file.
		byte buf[] = new byte[1024 * 500];
		// The counter is reset before message 0, so the handler sets the bar's maximum to fileSize
		// and shows 0/fileSize.
		downLoadFileSize = 0;
		sendMsg(0);
		// Reads until the stream returns -1. Each chunk is written, counted and followed by
		// message 1. The handler may run later, in which case it shows the latest counter rather
		// than the value at send time.
		do {
			int numread = is.read(buf);

			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			sendMsg(1);

		} while (true);

		// Sent only after the loop ends normally. An exception in the loop skips it, so the bar
		// stays visible.
		sendMsg(2);
		// Close failures are logged and not rethrown, so a finished download still counts as
		// complete.
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			PublicTools.logDebug("下载离线地图出错:", ex.getMessage());
		}
	}

	/**
	 * Written by the download thread and read by the handler on the UI thread.
	 */
	private int downLoadFileSize;
	private int fileSize;

	/**
	 * Only what is set; the handler takes all figures from the shared fields, not from the
	 * message.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// what: 0 = start, 1 = progress, 2 = finished, -1 = error
	private Handler handler = new Handler() {

		// The handler is created when the fragment is constructed, so messages are handled on that
		// thread's looper. The null check skips view updates once the fragment is detached.
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted() && getActivity() != null) {
				switch (msg.what) {
					case 1:
						((ProgressBar) getActivity().findViewById(R.id.c014_pbxiazai)).setProgress(downLoadFileSize);
						((TextView) getActivity().findViewById(R.id.c014_txtxiazai)).setText(String.format("%,d/%,d(byte)", downLoadFileSize, fileSize));
						break;
					case 2:
						((ProgressBar) getActivity().findViewById(R.id.c014_pbxiazai)).setVisibility(View.GONE);
						((TextView) getActivity().findViewById(R.id.c014_txtxiazai)).setText("已下载");
						break;
					case 0:
						((ProgressBar) getActivity().findViewById(R.id.c014_pbxiazai)).setMax(fileSize);
						((ProgressBar) getActivity().findViewById(R.id.c014_pbxiazai)).setProgress(downLoadFileSize);
						((TextView) getActivity().findViewById(R.id.c014_txtxiazai)).setText(String.format("%,d/%,d(byte)", downLoadFileSize, fileSize));
						break;
					case -1:
						// Case -1 expects its text in the message's data bundle under the key
						// "error".
						String error = msg.getData().getString("error");
						Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
						break;

				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		 // Creates the target directory first, because FileOutputStream in down_file fails if the
		 // directory is missing.
		 if(v.getId()==R.id.c014_btndown){ 
			 
			 File out = new File("/sdcard/e511map/staticMap/");
			 
			 if(!out.exists()){ 
				 out.mkdirs();
				 }
			 
			 
			 // The network transfer runs on its own thread because Android forbids network access
			 // on the main thread. Errors are only printed, so the label keeps its last progress
			 // text.
			 Thread down=new Thread(){ 
				 public void run() { 
					  
					 try{
						down_file("http://203.0.113.10:62341/guangdong.map", "/sdcard/e511map/staticMap/"); 
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			 };
			 down.start();
		}
	}
}
