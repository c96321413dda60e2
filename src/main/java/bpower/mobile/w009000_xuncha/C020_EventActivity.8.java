package bpower.mobile.w009000_xuncha;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.adapters.ArrayWheelAdapter;
import bpower.wheel.widget.adapters.NumericWheelAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class C020_EventActivity extends BPowerRPCTabActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, android.widget.AdapterView.OnItemClickListener, View.OnTouchListener,
		bpower.pulllistview.widget.PullToRefreshListView.OnRefreshListener,
		android.widget.AdapterView.OnItemSelectedListener {
	
	private String callformtype;
	private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	private static final String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
	private INIFile iniFile;
	C020_ReportInfo info;
	private String sFullFileImageName;
	private String sImageName;
	private int mcaijidianindex;
	private PointAdapter pointAdapter;
	private String[] m_yCaiJiDian;
	private AttachAdapter attaAdapter;
	private boolean bStrated;
	private boolean m_bYijiInfo;
	/**
	 * Records the current fix as point sName. Nothing is recorded when pointAdapter is null.
	 */
	private void getLngLat(String sName) {
	    BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
	    // When _DEBUG is set, a failed fix still goes on, and the fixed coordinates below replace
	    // whatever the GPS returned. Without _DEBUG, a failed fix only shows a toast and records
	    // nothing.
	    if (!ClientKernel.getMobile().getGPSInfo(cGPSInfo) && !BPowerObject._DEBUG) {
	        PublicTools.displayToastCustom(this, "如室内无法定位，请尝试到户外定位", 20);
	    } else {
	        if (pointAdapter != null) {
	            int iCount = pointAdapter.getCount();
	            for (int i = 0; i < iCount; i++) {
	                PoistionInfor aItem = pointAdapter.getItem(i);
	                // Each name keeps at most one point. The loop stops after the first removal,
	                // so the shifted indices are never revisited.
	                if (aItem.getTitle().equals(sName)) {//如果已存在重复采集则先删除
	                    pointAdapter.remove(i);
	                    break;
	                }
	            }
	            PoistionInfor aitem = new PoistionInfor();
	            // 测试用的固定坐标，有时候办公室无法定位
	            if (BPowerObject._DEBUG) {
	                cGPSInfo.Latitude = 22.5348;
	                cGPSInfo.Longitude = 114.0082;
	            }
	            aitem.setLat(cGPSInfo.Latitude);
	            aitem.setLng(cGPSInfo.Longitude);
	            aitem.setTime(PublicTools.getServerTime());
	            aitem.setTitle(sName);
	            pointAdapter.addPoint(aitem);
	            markyicaiji(sName);
	        } 
	    }
	
	}
	/**
	 * Tags the entry at mcaijidianindex, so "A" becomes "A[已采集]". It then fires the button's own
	 * click handler.
	 */
	private void markyicaiji(String sName) {
		if (!sName.endsWith("[已采集]")) {
			m_yCaiJiDian[mcaijidianindex] = String.format("%s[%s]", sName, "已采集");
		}
		((Button) findViewById(R.id.c001_bbixucaijidian)).performClick();
	}
	/**
	 * Strips the collected tag first. Names ending in "(照片)" open the camera, and all others
	 * record a GPS point.
	 */
	private void getPointInfor(String sName) {
		if (sName.endsWith("[已采集]")) {
			int k = sName.indexOf("[已采集]");
			sName = sName.substring(0, k);
		}
		if (!sName.endsWith("(照片)")) {
			getLngLat(sName);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sPath = ImagesPath;
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String sDate = format.format(new Date());
			// The name is sName, an underscore, a 14-digit local timestamp and ".jpg". Two shots
			// of one point within the same second get the same name.
			sImageName = String.format("%s_%s%s", sName, sDate, ".jpg");
			File out = new File(sPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			sFullFileImageName = String.format("%s%s", sPath, sImageName);
			out = new File(ImagesPath_tmp);
			if (!out.exists()) {
				out.mkdirs();
			}
			// The camera writes into dir_img/tmp/, while sFullFileImageName names the same
			// sImageName under dir_img/.
			Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// The request code is the button id, so the result handler must match on that id, not
			// on a separate constant.
			startActivityForResult(intent, R.id.c001_bbixucaijidian);
		}
	
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selection events are ignored until bStrated is set.
		if (bStrated) {
			if (parent.getId() == R.id.c020_spyijiquyu) {
				// 一级下拉改变
				String sSec = ((TextView) view).getText().toString(); 
				if (iniFile != null) {
					// The section lists its entries under keys "1" to Count. A missing Count gives
					// an empty list, and a missing key gives "".
					int iCount = iniFile.getIntegerProperty(sSec, "Count", 0);
					String[] aryerjiquyu = new String[iCount];
					for (int i = 0; i < iCount; i++) {
						String skey = String.valueOf(i + 1);
						aryerjiquyu[i] = iniFile.getStringProperty(sSec, skey, "");
					}
					// 把二级区域加到控件中
					Spinner sperjiquyu = (Spinner) findViewById(R.id.c020_sperjiquyu);
					ArrayAdapter<String> aaAdapterErJi = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, aryerjiquyu);
					aaAdapterErJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sperjiquyu.setAdapter(aaAdapterErJi);
					genChuLiYiJian();
					// 按 info 设置二级区域值
					if (m_bYijiInfo) {
						Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
						iCount = iniFile.getIntegerProperty(info.yiji, "Count", 0);
						ArrayList<String> alaryerjiquyu = new ArrayList<String>();
						for (int i = 0; i < iCount; i++) {
							String skey = String.valueOf(i + 1);
							alaryerjiquyu.add(iniFile.getStringProperty(info.yiji, skey, ""));
						}
						sp.setSelection(alaryerjiquyu.indexOf(info.erji));
						m_bYijiInfo = false;
					}
				}
			} else if (parent.getId() == R.id.c020_spweifaxingwei) {
			} else if (parent.getId() == R.id.c020_sperjiquyu) {
				// 切换区域，刷新常用语
				genChuLiYiJian();
			} else if (parent.getId() == R.id.c020_spchuliyijianmoban) {
				EditText txtshuoming = (EditText) findViewById(R.id.c020_etfankuiyijian);
				txtshuoming.setText(((TextView) view).getText().toString());
				// For these form types, the template text is replaced by the value stored under it
				// in the section named by the string resource. A missing key gives "" and empties
				// the field.
				if (("w009047".equals(callformtype))	|| ("w009067".equals(callformtype))
						||("w009077".equals(callformtype))	||("w009057".equals(callformtype))||("w009037".equals(callformtype))) {
				String sSec = ((TextView) view).getText().toString();				
					if (iniFile != null) {
						String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_guzhangchuliyijian), sSec,
								"");
						txtshuoming.setText(sMiaoShu);
					}
				}
			}	
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = this.getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	
	}

	/**
	 * configureTextView reads currentItem, so getItem stores the index before delegating. The
	 * highlighted item is drawn in opaque blue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}
	
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Same highlighting scheme as DateNumericAdapter, over a string array.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/** 获得第一个尚未采集的巡查点 */
	private String getNeedCaiJiDianName() {
		if (m_yCaiJiDian != null) {
			int icn = m_yCaiJiDian.length;
			for (int i = 0; i < icn; i++) {
				String sName = m_yCaiJiDian[i];
				// 备用点之后不再检查
				if (sName.startsWith("备用")) {
					break;
				}
				if (isExsitCaiJiDian(sName) < 0) {
					return sName;
				}
			}
		}
		return "";
	}
	/** 巡查点是否已采集 */
	private int isExsitCaiJiDian(String sName) {
		if (sName.endsWith("[已采集]")) {
			int k = sName.indexOf("[已采集]");
			sName = sName.substring(0, k);
		}
		if (attaAdapter != null) {
			int iCount = attaAdapter.getCount();
			for (int i = 0; i < iCount; i++) {
				AttachInfor aItem = attaAdapter.getItem(i);
				if (aItem.sFileName.startsWith(sName)) {
					return i;
				} 
			}
		}
		if (pointAdapter != null) {
			int iCount = pointAdapter.getCount();
			for (int i = 0; i < iCount; i++) {
				PoistionInfor aItem = pointAdapter.getItem(i);
				if (aItem.getTitle().equals(sName)) {
					return i;
				}
			}
		}
		return -1;
	}
	/** 采点数组加入[已采集]*/
	private void updateCaiJiDianList() {
		if (m_yCaiJiDian != null) {
			int icn = m_yCaiJiDian.length;
			for (int i = 0; i < icn; i++) {
				String sName = m_yCaiJiDian[i];
				if (sName.endsWith("[已采集]")) {
					int k = sName.indexOf("[已采集]");
					sName = sName.substring(0, k);
				}
				if (isExsitCaiJiDian(sName) >= 0) {
					m_yCaiJiDian[i] = String.format("%s[%s]", sName, "已采集");
				} else {
					m_yCaiJiDian[i] = sName;
				}
			}
		}
	}
	
	/**
	 * Defaults are no submit, pass true and call id 0 until the setters change them.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private boolean bTaskSubmit = false;
		public void setTaskSubmit(boolean value) {
			this.bTaskSubmit = value;
		}
		private boolean bPass = true;
		public void setHeChaPass(boolean value) {
			this.bPass = value;
		}
		private int callId = 0;
		public void setCallId(int value) {
			callId = value;
		}
		private String title;
		@Override
		public void setTitle(String value) {
			this.title = value;
		}
		private String lat;
		public void setLat(String value) {
			this.lat = value;
		}
		private String lng;
		public void setLng(String value) {
			this.lng = value;
		}
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C020_EventActivity.this , iProc, nFlags);
		}
		
	}
}
