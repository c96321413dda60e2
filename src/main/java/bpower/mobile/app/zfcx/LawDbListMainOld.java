/*
 * Shows database query results as tabs in an activity, with related sub-queries, a category filter
 * and swipe gestures. onCreate picks one of three start paths from the intent: a "gpscall" list
 * passed in, a fresh query run on a background QuerydbExecutor, or a single record passed as
 * "name:value" strings that is rebuilt into the local tmptable. The worker stores its result in
 * m_dbresult and posts message 100 plus its call type, which onREUser turns back into handleGui on
 * the UI side. handleGui builds tabs, the relation buttons read from the INI-style client
 * parameter by iniButton, and the filter spinner. Clicking a relation button runs onsubClick,
 * which starts another worker or opens a map, and item clicks open LawDbListMain for details. The
 * fields sParamQueryText, iParamQueryId and iParamButtonId must be set before each worker starts,
 * because the worker and handleGui both read them.
 */
package bpower.mobile.app.zfcx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.SimpleAdapterEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class LawDbListMainOld extends BPowerRPCTabActivity implements TabHost.OnTabChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,GestureDetector.OnGestureListener ,View.OnTouchListener{
	/**
	 * Query text for the next worker run. It is also used as the tab tag for GPS detail results
	 * and in "no data" messages.
	 */
	private String sParamQueryText;

	/**
	 * Query id for the next worker run. It is taken from the intent, from the GPS detail choice,
	 * or from a relation's iTag.
	 */
	private int iParamQueryId;

	/**
	 * "label:value" strings passed in GPS mode. The label of entry 0 decides between person and
	 * vehicle in onCreate and onClick.
	 */
	private String[] arrayContent;

	/**
	 * GPS list as one string: records separated by CRLF, fields by ';', names and values by '='.
	 * It is null when arrayContent is used instead.
	 */
	private String sVehList;
	/**
	 * Adapter holding the full, unfiltered GPS list. The filter scans it even after the ListView
	 * has been switched to a filtered subset.
	 */
	private ListAdapter m_GpsListAdapter;
	private QuerydbExecutor cExecutor;
	/**
	 * Holds the last worker result (cursor, title, client parameter, image stream). handleGui
	 * reads it only after the worker has posted its message.
	 */
	private MobileDataProvider m_dbresult = new MobileDataProvider(this);
	private TabHost tabHost;
	/**
	 * One entry per relation section of the client parameter, rebuilt on every iniButton call.
	 * Entries are matched against iParamButtonId and against numeric tab tags through btnId.
	 */
	private ButtonRelation[] arrayBtnRelation;
	private ListView m_ListView;
	/**
	 * Cursor of the main result list, kept only for non-detail results. The main-tab filter in
	 * onItemSelected rebuilds rows from it.
	 */
	private Cursor m_ListView_cursor;

	/**
	 * True when the intent URI host is "gpscall". This changes tab titles in iniTabHost and the
	 * item-click path in onItemClick.
	 */
	private boolean bgpscall = false;

	/**
	 * Set from the first arrayContent label when the GPS detail button is pressed. iniTabHost uses
	 * it to choose the person or vehicle tab title.
	 */
	private boolean bPerson = false;

	/**
	 * Id of the last clicked view. Cases 3 and 4 of handleGui use it to find the relation and
	 * re-enable the button, and it is reset to 0 once a result tab is shown.
	 */
	private int iParamButtonId;

	/**
	 * Set when a filter button makes its spinner visible, so that the next onItemSelected call
	 * returns without filtering; the flag is cleared there.
	 */
	private boolean m_bpass = false;
	private GestureDetector detector;
	private static final int LISTVIEWID=R.color.mediumvioletred;

	/**
	 * The worker posts what = 100 + call type, so subtracting 100 gives 0 for cancel and 1 to 4
	 * for results. nArg1 is the result count and cObj the error hint.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1,
			int nArg2) {
		handleGui(nWhat - 100, nArg1, (String) cObj);
	}

	/**
	 * Target view ids for SimpleAdapterEx in the main-tab filter. Slot 0 receives the 序号 column
	 * and slots 1 onward receive the cursor columns in order, so at most 100 values are bound.
	 */
	private static final int[] to = new int[] { R.id.law_textview1,
			R.id.law_textview2, R.id.law_textview3, R.id.law_textview4,
			R.id.law_textview5, R.id.law_textview6, R.id.law_textview7,
			R.id.law_textview8, R.id.law_textview9, R.id.law_textview10,
			R.id.law_textview11, R.id.law_textview12, R.id.law_textview13,
			R.id.law_textview14, R.id.law_textview15, R.id.law_textview16,
			R.id.law_textview17, R.id.law_textview18, R.id.law_textview19,
			R.id.law_textview20, R.id.law_textview21, R.id.law_textview22,
			R.id.law_textview23, R.id.law_textview24, R.id.law_textview25,
			R.id.law_textview26, R.id.law_textview27, R.id.law_textview28,
			R.id.law_textview29, R.id.law_textview30, R.id.law_textview31,
			R.id.law_textview32, R.id.law_textview33, R.id.law_textview34,
			R.id.law_textview35, R.id.law_textview36, R.id.law_textview37,
			R.id.law_textview38, R.id.law_textview39, R.id.law_textview40,
			R.id.law_textview41, R.id.law_textview42, R.id.law_textview43,
			R.id.law_textview44, R.id.law_textview45, R.id.law_textview46,
			R.id.law_textview47, R.id.law_textview48, R.id.law_textview49,
			R.id.law_textview50, R.id.law_textview51, R.id.law_textview52,
			R.id.law_textview53, R.id.law_textview54, R.id.law_textview55,
			R.id.law_textview56, R.id.law_textview57, R.id.law_textview58,
			R.id.law_textview59, R.id.law_textview60, R.id.law_textview61,
			R.id.law_textview62, R.id.law_textview63, R.id.law_textview64,
			R.id.law_textview65, R.id.law_textview66, R.id.law_textview67,
			R.id.law_textview68, R.id.law_textview69, R.id.law_textview70,
			R.id.law_textview71, R.id.law_textview72, R.id.law_textview73,
			R.id.law_textview74, R.id.law_textview75, R.id.law_textview76,
			R.id.law_textview77, R.id.law_textview78, R.id.law_textview79,
			R.id.law_textview80, R.id.law_textview81, R.id.law_textview82,
			R.id.law_textview83, R.id.law_textview84, R.id.law_textview85,
			R.id.law_textview86, R.id.law_textview87, R.id.law_textview88,
			R.id.law_textview89, R.id.law_textview90, R.id.law_textview91,
			R.id.law_textview92, R.id.law_textview93, R.id.law_textview94,
			R.id.law_textview95, R.id.law_textview96, R.id.law_textview97,
			R.id.law_textview98, R.id.law_textview99, R.id.law_textview100, };

	/**
	 * One relation button, read from INI section 关联查询N: the 名称 label, the 标识 tag used as query id,
	 * the 参数 parameter and the 类别 type. sRetClientParam is filled only when that sub-query
	 * returned exactly one row, and adapter holds the filter spinner adapter for its tab.
	 */
	private final class ButtonRelation {
		String btnName = "";
		int iTag = 0;
		String sParm = "";
		String sType = "";
		int btnId = 0;
		String sRetClientParam = "";
		ArrayAdapter<String> adapter = null;
	}

	/**
	 * Background worker whose callThreadType selects the remote call. It uses the enclosing
	 * activity's fields as input and m_dbresult as output.
	 */
	class QuerydbExecutor extends AndroidRPCThreadExecutor {
		private int callThreadType = 0;

		public QuerydbExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), LawDbListMainOld.this, iProc, nFlags);
		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		/**
		 * Types 1 to 3 run queryDb with sParamQueryText and iParamQueryId, and type 4 fetches an
		 * image stream at 480 by 480. Cancellation is checked before and after the call; a
		 * cancelled run posts what = 100, so handleGui takes case 0. Any other type posts 100 +
		 * type with result -1. An exception is only printed, and no message is posted for it.
		 */
		protected int internalRun() {
			int iResult = -1;
			String sHint = "";
			try {
				StringBuffer sErrMsg = new StringBuffer();
				switch (callThreadType) {
				case 1:
				case 2:
				case 3:
					if (m_bCancel) {
						sendUserMessage(100, sHint, -1, iResult);
						return iResult;
					}
					iResult = m_dbresult
							.queryDb(
									this,
									getString(R.string.law_rpc_sever_querymanager),
									getString(R.string.law_rpc_getdata),
									sParamQueryText, iParamQueryId, sErrMsg);
					break;
				case 4:
					if (m_bCancel) {
						sendUserMessage(100, sHint, -1, iResult);
						return iResult;
					}
					iResult = m_dbresult
							.getDataToIStream(
									this,
									getString(R.string.law_rpc_sever_querymanager),
									getString(R.string.law_rpc_getkeyimage),
									sParamQueryText, "", 480, 480,
									iParamQueryId, true, sErrMsg);
				}
				// A cancel that arrives while the remote call runs still wins: the result is
				// dropped and the count is forced to -1.
				if (m_bCancel) {
					sendUserMessage(100, sHint, -1, iResult);
					iResult = -1;
				} else {
					// The error text travels as the message object, and the result count travels
					// in both integer arguments.
					if (sErrMsg.length() > 0)
						sHint = sErrMsg.toString();
					sendUserMessage(100 + callThreadType, sHint, iResult,
							iResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return iResult;
		}
	}

	/**
	 * Collects the distinct values of column 交运通分类, starting with 全部, by reading the cursor
	 * forward with moveToNext. The spinner and its button are set up only when there are at least
	 * two real values. For example, rows A, B, A give "全部;A;B", three entries, so the adapter is
	 * returned; rows A, A give two entries, so the method returns null.
	 */
	private ArrayAdapter<String> iniFenleiguolv(Cursor cur) {
		int pos = cur.getColumnIndex("交运通分类");
		if (pos > -1) {
			StringBuffer fenleilist = new StringBuffer();
			fenleilist.append("全部");
			while (cur.moveToNext()) {
				String s = cur.getString(pos);
				// The ';' prefix in the search means each value is matched as a whole list entry
				// rather than anywhere in the text.
				if (fenleilist.indexOf(";" + s) < 0)
					fenleilist.append(";").append(s);
			}
			String[] aryfenlei = fenleilist.toString().split(";");
			if (aryfenlei.length > 2) {
				Spinner spguolv = (Spinner) findViewById(R.id.law_spguolv);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, aryfenlei);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spguolv.setAdapter(adapter);
				spguolv.setOnItemSelectedListener(this);
				((Button) findViewById(R.id.law_btnguolv))
						.setOnClickListener(this);
				((Button) findViewById(R.id.law_btnguolv))
						.setVisibility(View.VISIBLE);
				return adapter;
			}
		}
		return null;
	}

	/**
	 * calltype 0 is cancel, 1 the first query, 2 the GPS detail query, 3 a relation sub-query and
	 * 4 an image fetch. iDsCount is the worker's result count.
	 */
	private void handleGui(int calltype, int iDsCount, String sHint) {
		switch (calltype) {
		case 0:// 取消
			// A cancel from a button click only re-enables that button. A cancel of the opening
			// query has no other content to show, so an error tab is shown instead.
			if (iParamButtonId > 0) {
				((Button) findViewById(iParamButtonId)).setEnabled(true);
				displayToast("查询已被取消");
			} else {
				loadTab(tabHost, "查询取消", R.id.law_tab_error, "查询取消", false);
				TextView txtview = (TextView) findViewById(R.id.law_error);
				txtview.setText("查询已被您取消");
			}
			break;
		case 1:// 查询请求后的回调
		{
			// The filter, the relation buttons and the result tab are all built from the same
			// m_dbresult. iniButton also tells whether the result is a single detail record.
			if (iDsCount > 0 && m_dbresult.getCursor() != null) {
				iniFenleiguolv(m_dbresult.getCursor());
				boolean bDetail = iniButton(m_dbresult.getClientParam());
				iniTabHost(m_dbresult.getTitle(), m_dbresult.getTitle(),
						bDetail);
				iniListView(m_dbresult.getTitle(), bDetail, m_dbresult
						.getCursor(), m_dbresult.getClientParam());
			} else {
				loadTab(tabHost, "无资料", R.id.law_tab_error, "无资料", false);
				TextView txtview = (TextView) findViewById(R.id.law_error);
				if (!"".equals(sHint))
					txtview.setText(String.format("没有查到%s资料,原因：%s",
							sParamQueryText, sHint));
				else
					txtview.setText(String.format("没有查到%s资料", sParamQueryText));
			}
		}
			break;
		case 2:// gps查询的回调
			// The GPS detail result goes into a tab tagged with the query text. That tab is then
			// selected, and iParamButtonId is cleared so later callbacks do not match the detail
			// button.
			if (iDsCount > 0 && m_dbresult.getCursor() != null) {
				iniFenleiguolv(m_dbresult.getCursor());
				boolean bDetail = iniButton(m_dbresult.getClientParam());
				iniTabHost(sParamQueryText, m_dbresult.getTitle(), bDetail);
				for (int i = 0; i < m_dbresult.getCursor().getColumnCount(); i++) {
					System.out.println("the name is "
							+ m_dbresult.getCursor().getColumnName(i));
				}
				iniListView(sParamQueryText, bDetail, m_dbresult.getCursor(),
						m_dbresult.getClientParam());
				tabHost.setCurrentTabByTag(sParamQueryText);
				iParamButtonId = 0;
			} else {
				if (!"".equals(sHint))
					displayToast(String.format("没有查到%s资料,原因：%s",
							sParamQueryText, sHint));
				else
					displayToast(String.format("没有查到%s资料", sParamQueryText));
				((Button) findViewById(iParamButtonId)).setEnabled(true);
			}
			break;
		case 3:// 子项目查询回调
		{
			((Button) findViewById(iParamButtonId)).setEnabled(true);
			for (int i = 0; i < arrayBtnRelation.length; i++) {
				if (iParamButtonId == arrayBtnRelation[i].btnId) {
					boolean bDetail = false;
					if (iDsCount > 0 && m_dbresult.getCursor() != null) {
						ArrayAdapter<String> adp = iniFenleiguolv(m_dbresult
								.getCursor());
						if (adp != null)
							arrayBtnRelation[i].adapter = adp;

						// A one-row result is marked as detail, and its client parameter is saved.
						// onItemClick later needs that parameter to open the row in a new
						// LawDbListMain.
						if (iDsCount == 1) {
							bDetail = true;
							arrayBtnRelation[i].sRetClientParam = m_dbresult
									.getClientParam();
						}
						// Tabs of relation results are tagged with the button id. If that tab is
						// already current, its list is reloaded in place; otherwise a new ListView
						// tab is created and selected.
						if (String.valueOf(iParamButtonId).equals(
								tabHost.getCurrentTabTag())) {
							ViewGroup tab = (ViewGroup) tabHost
									.getCurrentView();
							// The current content view is reloaded only when it is a ListView, so
							// an image tab under the same tag is left alone.
							if (tab.getClass().getName().endsWith("ListView")) {
								loadListViewData((ListView) tab, m_dbresult
										.getCursor(),
										m_dbresult.getClientParam());
							}
						} else {
							String stabid = String.valueOf(iParamButtonId);
							ListView ls = createResultListView(i, bDetail);
							int id = ls.getId();
							loadTab(tabHost, arrayBtnRelation[i].btnName, id,
									stabid, bDetail);
							loadListViewData(ls, m_dbresult.getCursor(),
									m_dbresult.getClientParam());
							tabHost.setCurrentTabByTag(stabid);
						}
						iParamButtonId = 0;
					} else {
						if (!"".equals(sHint))
							displayToast(String.format("没有%s数据,原因：%s",
									arrayBtnRelation[i].btnName, sHint));
						else
							displayToast(String.format("没有%s数据",
									arrayBtnRelation[i].btnName));
					}
					break;
				}
			}
		}
			break;
		case 4:// 图片查询回调
		{
			((Button) findViewById(iParamButtonId)).setEnabled(true);
			for (int i = 0; i < arrayBtnRelation.length; i++) {
				if (iParamButtonId == arrayBtnRelation[i].btnId) {
					// The image is decoded from the stream through BitmapDrawable. On the first
					// fetch the image tab is created and given touch handling so gestures work on
					// it; a repeat fetch only replaces the bitmap.
					if (iDsCount > 0 && m_dbresult.getImgeStream() != null) {
						if (String.valueOf(iParamButtonId).equals(
								tabHost.getCurrentTabTag())) {
							ImageView img_cheliang = (ImageView) findViewById(R.id.law_img_cheliang);
							Bitmap bitmap = ((BitmapDrawable) BitmapDrawable
									.createFromStream(m_dbresult
											.getImgeStream(), "imge.bmp"))
									.getBitmap();
							img_cheliang.setImageBitmap(bitmap);
						} else {
							String stabid = String.valueOf(iParamButtonId);
							loadTab(tabHost, arrayBtnRelation[i].btnName,
									R.id.law_tab_img, stabid, true);
							ImageView img_cheliang = (ImageView) findViewById(R.id.law_img_cheliang);
							img_cheliang.setOnTouchListener(this);
							img_cheliang.setLongClickable(true);
							Bitmap bitmap = ((BitmapDrawable) BitmapDrawable
									.createFromStream(m_dbresult
											.getImgeStream(), "imge.bmp"))
									.getBitmap();
							img_cheliang.setImageBitmap(bitmap);
							tabHost.setCurrentTabByTag(stabid);
						}
						iParamButtonId = 0;
					} else {
						if (!"".equals(sHint))
							displayToast(String.format("没有找到%s,原因：%s",
									arrayBtnRelation[i].btnName, sHint));
						else
							displayToast(String.format("没有找到%s",
									arrayBtnRelation[i].btnName));
					}
					break;
				}
			}
		}
			break;
		}
	}

	private void displayToast(String str) {
		Toast.makeText(LawDbListMainOld.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps a name in double quotes and doubles any inner quote, so a field label becomes a single
	 * SQL identifier. For example, a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Parses the client parameter as a GBK INI text. It returns whether 基本设置/结果类型 is 明细, and
	 * rebuilds arrayBtnRelation from 关联查询/数量. An empty parameter returns false and leaves the
	 * buttons untouched. Only the first six relations get a button; any further entries keep btnId
	 * 0. For example, 数量=2 reads sections 关联查询1 and 关联查询2 into btn1 and btn2.
	 */
	private boolean iniButton(String sRet) {
		if ("".equals(sRet))
			return false;
		((Button) findViewById(R.id.law_btnback)).setOnClickListener(this);
		((Button) findViewById(R.id.law_btnback)).setVisibility(View.VISIBLE);
		Button btn1 = (Button) findViewById(R.id.law_btn1);
		Button btn2 = (Button) findViewById(R.id.law_btn2);
		Button btn3 = (Button) findViewById(R.id.law_btn3);
		Button btn4 = (Button) findViewById(R.id.law_btn4);
		Button btn5 = (Button) findViewById(R.id.law_btn5);
		Button btn6 = (Button) findViewById(R.id.law_btn6);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn6.setOnClickListener(this);

		// The string is re-encoded as GBK so that INIFile decodes it with the same charset it is
		// told to use.
		byte[] bret = null;
		try {
			bret = sRet.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		InputStream stream = new ByteArrayInputStream(bret);
		INIFile iniFile = new INIFile("ret.ini", stream, "GBK");
		String sRetType = iniFile.getStringProperty("基本设置", "结果类型");
		boolean bDetail = "明细".equalsIgnoreCase(sRetType);
		int iCount = iniFile.readInteger("关联查询", "数量");
		arrayBtnRelation = new ButtonRelation[iCount];
		for (int i = 0; i < iCount; i++) {
			String sSec = String.format("关联查询%s", String.valueOf(i + 1));
			arrayBtnRelation[i] = new ButtonRelation();
			arrayBtnRelation[i].btnName = iniFile
					.getStringProperty(sSec, "名称", "");
			arrayBtnRelation[i].iTag = iniFile.getIntegerProperty(sSec, "标识",
					0);
			arrayBtnRelation[i].sParm = iniFile
					.getStringProperty(sSec, "参数", "");
			arrayBtnRelation[i].sType = iniFile
					.getStringProperty(sSec, "类别", "");
			if (i == 0) {
				arrayBtnRelation[i].btnId = btn1.getId();
				btn1.setText(arrayBtnRelation[i].btnName);
				btn1.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				arrayBtnRelation[i].btnId = btn2.getId();
				btn2.setText(arrayBtnRelation[i].btnName);
				btn2.setVisibility(View.VISIBLE);
			} else if (i == 2) {
				arrayBtnRelation[i].btnId = btn3.getId();
				btn3.setText(arrayBtnRelation[i].btnName);
				btn3.setVisibility(View.VISIBLE);
			} else if (i == 3) {
				arrayBtnRelation[i].btnId = btn4.getId();
				btn4.setText(arrayBtnRelation[i].btnName);
				btn4.setVisibility(View.VISIBLE);
			} else if (i == 4) {
				arrayBtnRelation[i].btnId = btn5.getId();
				btn5.setText(arrayBtnRelation[i].btnName);
				btn5.setVisibility(View.VISIBLE);
			} else if (i == 5) {
				arrayBtnRelation[i].btnId = btn6.getId();
				btn6.setText(arrayBtnRelation[i].btnName);
				btn6.setVisibility(View.VISIBLE);
			}
		}
		return bDetail;

	}

	/**
	 * The activity title always takes sTitle. In GPS mode with a detail result, only the tab label
	 * is replaced by the person or vehicle text chosen through bPerson.
	 */
	private void iniTabHost(String sType, String sTitle, boolean detail) {
		PublicTools.setActivityTitle(this, sTitle);
		if (bgpscall && detail && bPerson) {
			sTitle = "人员信息";
		} else if (bgpscall && detail && !bPerson) {
			sTitle = "车辆信息";
		}
		loadTab(tabHost, sTitle, R.id.law_tab_result, sType, detail);
	}

	/**
	 * Makes the content view visible, then adds a tab tagged tabtag. It then enlarges the text of
	 * child 1 of the current tab indicator. bdetail is not used here.
	 */
	private void loadTab(TabHost th, String tabtitle, int tabresid,
			String tabtag, boolean bdetail) {
		findViewById(tabresid).setVisibility(View.VISIBLE);
		TabHost.TabSpec tab = th.newTabSpec(tabtag).setIndicator(tabtitle)
				.setContent(tabresid);
		th.addTab(tab);
		((TextView) ((ViewGroup) th.getCurrentTabView()).getChildAt(1))
				.setTextSize(20);
	}

	/**
	 * Builds a ListView for a relation result and adds it to the tab content container, so loadTab
	 * can refer to it by id. It registers item clicks for detail navigation and touch handling for
	 * gestures.
	 */
	private ListView createResultListView(int i, boolean detail) {
		ListView lv = new ListView(this);
		lv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0.7f));
		// The id is LISTVIEWID offset by the relation index.
		lv.setId(LISTVIEWID+i);
		lv.setDivider(this.getResources()
				.getDrawable(R.drawable.law_white));
		lv.setDividerHeight(1);
		tabHost.getTabContentView().addView(lv);
		lv.setOnItemClickListener(this);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
		return lv;
	}

	/**
	 * Finds the line starting with "交运通分类:" in a formatted record and appends its value once. A
	 * line that does not split into exactly two parts on ':' is skipped.
	 */
	private void getFenlei(StringBuffer fenlei, String item) {
		String[] aryitems = item.split("\r\n");
		int index = PublicTools.findArrayStartString(aryitems, "交运通分类:");
		if (index > -1) {
			String[] values = aryitems[index].split(":");
			if (values.length == 2)
				if (fenlei.indexOf(";" + values[1]) < 0)
					fenlei.append(";").append(values[1]);
		}
	}

	/**
	 * Only the first record is checked. If it carries the category label, the whole list is
	 * treated as filterable.
	 */
	private boolean isFenlei(String[] list) {
		boolean b = false;
		if (list.length != 0) {
			b = list[0].indexOf("交运通分类:") >= 0;
		}
		return b;
	}

	/**
	 * Turns each record into display text and returns the record count. For example, with 3
	 * records, "a=1;b=2;" loses its trailing ';' and becomes "1/3", "a:1", "b:2" on separate
	 * lines. Because of the "i/n" header line, onItemClick reads the record's second field at
	 * index 2.
	 */
	private int loadListViewList(ListView lv, String list) {
		String[] arrayList = list.split("\r\n");
		boolean bfenlei = isFenlei(arrayList);
		StringBuffer fenleilist = new StringBuffer();
		fenleilist.append("全部");
		int icount = arrayList.length;
		for (int i = 0; i < icount; i++) {
			String sList = arrayList[i];
			// A trailing ';' is removed first, so the record does not end with an empty line.
			if (sList.lastIndexOf(";") == sList.length() - 1) {
				arrayList[i] = sList.substring(0, sList.length() - 1)
						.replaceAll(";", "\r\n").replaceAll("=", ":");
			} else
				arrayList[i] = sList.replaceAll(";", "\r\n").replaceAll("=",
						":");
			arrayList[i] = String.format("%d/%d%s%s", i + 1, icount, "\r\n",
					arrayList[i]);
			if (bfenlei)
				getFenlei(fenleilist, arrayList[i]);
		}
		// The GPS filter spinner is set up only when at least two distinct categories were found,
		// the same rule as iniFenleiguolv.
		if (bfenlei) {
			String[] aryfenlei = fenleilist.toString().split(";");
			if (aryfenlei.length > 2) {
				Spinner spguolv = (Spinner) findViewById(R.id.law_spguolv_gps);
				ArrayAdapter<String> aaAdapterguolv = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, aryfenlei);
				aaAdapterguolv
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spguolv.setAdapter(aaAdapterguolv);
				spguolv.setOnItemSelectedListener(this);
				((Button) findViewById(R.id.law_btnguolv_gps))
						.setOnClickListener(this);
				((Button) findViewById(R.id.law_btnguolv_gps))
						.setVisibility(View.VISIBLE);
			}
		}
		loadListViewArray(lv, arrayList);
		// This keeps the unfiltered adapter, so later filters can always start from the full list.
		m_GpsListAdapter = lv.getAdapter();
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
		return icount;
	}

	private void loadListViewArray(ListView lv, String[] list) {
		ArrayAdapter<String> aaData = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		lv.setAdapter(aaData);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
	}

	/**
	 * With a client parameter, the fields listed under 基本设置/隐藏字段 are passed to the adapter to be
	 * hidden. Without one, all cursor fields are shown.
	 */
	private void loadListViewData(ListView lv, Cursor cursor, String sRet) {
		LawDbListAdapter dap = null;
		if (sRet == null || "".equals(sRet))
			dap = new LawDbListAdapter(this, cursor, false);
		else {
			byte[] bret = null;
			try {
				bret = sRet.getBytes("GBK");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			InputStream stream = new ByteArrayInputStream(bret);
			INIFile iniFile = new INIFile("ret.ini", stream, "GBK");
			String sgonefields = iniFile.getStringProperty("基本设置", "隐藏字段");
			System.out.println("the gone fields is " + sgonefields);
			dap = new LawDbListAdapter(this, cursor, false, sgonefields);
		}
		lv.setAdapter(dap);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
	}

	/**
	 * gonevalue is consulted only when sRet is empty. In that case it restricts rows through the
	 * 交运通分类 column. With a non-empty sRet, only the hidden-field list is applied.
	 */
	private void loadListViewData(ListView lv, Cursor cursor, String sRet,
			String gonevalue) {
		LawDbListAdapter dap = null;
		if (sRet == null || "".equals(sRet)) {
			if (gonevalue == null || "".equals(gonevalue))
				dap = new LawDbListAdapter(this, cursor, false);
			else
				dap = new LawDbListAdapter(this, cursor, false, "交运通分类", gonevalue);
		} else {
			byte[] bret = null;
			try {
				bret = sRet.getBytes("GBK");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			InputStream stream = new ByteArrayInputStream(bret);
			INIFile iniFile = new INIFile("ret.ini", stream, "GBK");
			String sgonefields = iniFile.getStringProperty("基本设置", "隐藏字段");
			dap = new LawDbListAdapter(this, cursor, false, sgonefields);
		}
		lv.setAdapter(dap);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
	}

	/**
	 * For list results, the cursor is kept for filtering, and item clicks are wired up to open
	 * details. For detail results, neither is set here.
	 */
	private void iniListView(String sType, boolean detail, Cursor cursor,
			String sRet) {
		m_ListView = (ListView) findViewById(R.id.law_lvResult);
		if (!detail) {
			m_ListView.setOnItemClickListener(this);
			m_ListView_cursor = cursor;
		}
		m_ListView.setOnTouchListener(this);
		m_ListView.setLongClickable(true);
		loadListViewData(m_ListView, cursor, sRet);
	}

	/**
	 * Extras QueryId, QueryText, sRetClientParam, QueryResult and QueryType come from the caller.
	 * startLawDbListMain in this class fills them for child instances.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.law_dblistmain,
				getString(R.string.law_frm_result));
		detector = new GestureDetector(this);
		Bundle bundle = this.getIntent().getExtras();
		int iQueryId = bundle.getInt("QueryId");
		String sQueryText = bundle.getString("QueryText");
		String sRetClientParam = bundle.getString("sRetClientParam");
		String[] sQueryResult = bundle.getStringArray("QueryResult");
		String sQueryType = bundle.getString("QueryType");
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		String calltype = "";
		Uri uri = this.getIntent().getData();
		// Only the host part of the intent data URI is used to pick the GPS mode.
		if (uri != null) {
			calltype = uri.getHost();
		}
		if ("gpscall".equals(calltype)) {
			System.out.println("gpscall");
			bgpscall = true;
			sVehList = bundle.getString("sVehList");
			arrayContent = bundle.getStringArray("arrayContent");
			String stabid;
			int id;
			// Without sVehList, the raw arrayContent entries are listed as they are. The detail
			// button's label is set from the label before the first ':' in entry 0.
			if (sVehList == null) {
				stabid = "arrayContent";
				ListView ls = (ListView) findViewById(R.id.law_lvGpsResult);
				Button btngpsdetail = ((Button) findViewById(R.id.law_btngpsdetail));
				btngpsdetail.setVisibility(View.VISIBLE);
				String s = arrayContent[0];
				for (int i = 0; i < arrayContent.length; i++) {
					System.out.println("the arraycontent is "
							+ arrayContent[i]);
				}
				int k = s.indexOf(":");
				if ("姓名".equalsIgnoreCase(s.substring(0, k)))
					btngpsdetail.setText("人员信息");
				else if ("车牌号".equalsIgnoreCase(s.substring(0, k)))
					btngpsdetail.setText("车辆信息");
				btngpsdetail.setOnClickListener(this);
				loadListViewArray(ls, arrayContent);
				id = R.id.law_tab_gpsresult;
			} else {
				stabid = "sVehList";
				ListView ls = (ListView) findViewById(R.id.law_lvGpsResult);
				ls.setOnItemClickListener(this);
				((Button) findViewById(R.id.law_btngpsdetail))
						.setVisibility(View.GONE);
				// The tab title gets the record count appended; for example, type "X" with 12
				// records becomes "X(12条)".
				int cn = loadListViewList(ls, sVehList);
				sQueryType = String.format("%s(%d条)", sQueryType, cn);
				id = R.id.law_tab_gpsresult;
			}
			loadTab(tabHost, sQueryType, id, stabid, true);
			tabHost.setCurrentTabByTag(stabid);
		} else {
			// Without both the client parameter and a result, type 1 is started on the worker. Its
			// result reaches handleGui case 1.
			if (sRetClientParam == null || sQueryResult == null) {// 如果未返回客户端参数
				System.out.println("else");
				int callThreadType = 1;
				iParamQueryId = iQueryId;
				sParamQueryText = sQueryText;
				cExecutor = new QuerydbExecutor(this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
			} else {// 子项目查询
				// A single record passed as "name:value" strings is rebuilt as a one-row local
				// table, so the normal cursor adapter can show it. For example, ["名称:x", "ID:5"]
				// creates two VARCHAR(200) columns and inserts ('x', '5'). Entries without ':' are
				// skipped, and a value keeps everything after its first colon.
				System.out.println("srecclientparam is not null");
				iniButton(sRetClientParam);
				m_ListView = (ListView) findViewById(R.id.law_lvResult);
				// The table is dropped first because every record may bring a different column
				// set.
				String sql = "drop table if exists [tmptable]";
				PublicTools.dbPower.execSQL(sql);
				StringBuffer sFildes = new StringBuffer();
				StringBuffer sFildeNames = new StringBuffer();
				StringBuffer sFildeValues = new StringBuffer();
				for (int i = 0; i < sQueryResult.length; i++) {
					int k = sQueryResult[i].indexOf(":");
					if (k >= 0) {
						if (sFildes.length() > 0) {
							sFildes.append(",");
							sFildeNames.append(",");
							sFildeValues.append(",");
						}
						sFildes.append(quoteIdentifier(
								sQueryResult[i].substring(0, k))).append(" ")
								.append("VARCHAR(200)");
						sFildeNames.append(quoteIdentifier(sQueryResult[i].substring(0, k)));
						// single quotes are doubled so the value stays a literal
						sFildeValues.append("'").append(
								sQueryResult[i].substring(k + 1).replace("'", "''")).append("'");
					}
				}
				sql = String.format("CREATE TABLE [tmptable] (%s)", sFildes
						.toString());
				PublicTools.dbPower.execSQL(sql);

				sql = String.format("insert into tmptable(%s) values(%s)",
						sFildeNames.toString(), sFildeValues.toString());
				PublicTools.dbPower.execSQL(sql);
				loadListViewData(m_ListView, PublicTools.dbPower.query(
						"select * from tmptable", null), sRetClientParam);
				// The tab tag is the TypeId extra, which the caller builds from the relation name
				// plus its tab tag.
				String sTypeId = bundle.getString("TypeId");
				loadTab(tabHost, sQueryType, R.id.law_tab_result, sTypeId, true);
				tabHost.setCurrentTabByTag(sTypeId);
			}
		}

	}

	/**
	 * Works on the relation whose btnId matches the clicked button, and reads its input value from
	 * the first visible row of the main list, whose children are "name:value" TextViews. 地图 opens
	 * a map, 图片 starts worker type 4, and anything else starts worker type 3. An empty value shows
	 * a toast, re-enables the button and stops.
	 */
	private void onsubClick() {
		System.out.println("onsubclick");
		for (int i = 0; i < arrayBtnRelation.length; i++) {
			if (iParamButtonId == arrayBtnRelation[i].btnId) {
				int iTag = arrayBtnRelation[i].iTag;
				String sType = arrayBtnRelation[i].sType;
				String sParm = "";
				// For tag 3 images, the parameter has five comma-separated parts, and the third
				// part names the field whose value is looked up.
				if (iTag == 3 && "图片".equalsIgnoreCase(sType)) {
					String[] aryparams = arrayBtnRelation[i].sParm.split(",");
					if (aryparams.length == 5) {
						sParm = aryparams[2];
					}
				} else {
					sParm = arrayBtnRelation[i].sParm;
				}
				System.out.println("sParm is " + sParm);
				// These parameter names are looked up under the label "_id" in the row.
				if ("ID".equals(sParm) || "准许证号".equals(sParm)
						|| "驾校编号".equals(sParm)) {
					sParm = "_id";
				}
				if ("地图".equalsIgnoreCase(sType)) {
					// Default coordinates and label, used when the row has no 纬度 or 经度 field. A
					// field that is present but empty stops the action below.
					String latitude = "22.531347";
					String longitude = "114.060574";
					String saddr = "位置";
					ViewGroup viewgroup = (ViewGroup) m_ListView.getChildAt(0);
					int txtCount = viewgroup.getChildCount();
					for (int k = 0; k < txtCount; k++) {
						TextView view = (TextView) viewgroup.getChildAt(k);
						String stxt = view.getText().toString();
						if (stxt.startsWith("纬度:")) {
							int pos = stxt.indexOf(":");
							latitude = stxt.substring(pos + 1);
						}
						if (stxt.startsWith("经度:")) {
							int pos = stxt.indexOf(":");
							longitude = stxt.substring(pos + 1);
						}
						if (stxt.startsWith(sParm + ":")) {
							int pos = stxt.indexOf(":");
							saddr = stxt.substring(pos + 1);
						}
					}
					if ("".equals(latitude)) {
						PublicTools.displayLongToast("无法取得坐标：纬度");
						((Button) findViewById(iParamButtonId)).setEnabled(true);
						return;
					} else if ("".equals(longitude)) {
						PublicTools.displayLongToast("无法取得坐标：经度");
						((Button) findViewById(iParamButtonId)).setEnabled(true);
						return;
					} else if ("".equals(saddr)) {
						saddr = "位置";
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A geo URI with q=lat,lon(label), language zh and zoom 19. The button is
					// re-enabled before launching because no callback follows.
					Uri uri = Uri.parse(String.format(
							"geo:0,0?q=%1$s,%2$s(%3$s)&hl=zh&z=19", latitude,
							longitude, saddr));
					intent.setData(uri);
					intent.addFlags(0);
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					((Button) findViewById(iParamButtonId)).setEnabled(true);
					startActivity(intent);
					return;
				} else if ("图片".equalsIgnoreCase(sType)) {
					String sParamValue = "";
					ViewGroup viewgroup = (ViewGroup) m_ListView.getChildAt(0);
					int txtCount = viewgroup.getChildCount();
					for (int k = 0; k < txtCount; k++) {
						TextView view = (TextView) viewgroup.getChildAt(k);
						String stxt = view.getText().toString();
						if (stxt.startsWith(sParm + ":")) {
							int pos = stxt.indexOf(":");
							// For tag 3, the query text is the whole parameter followed by the
							// value. For example, "a,b,c,d,e" with row "c:42" gives
							// "a,b,c,d,e,42".
							if (iTag == 3) {
								sParamValue = String.format("%s,%s",
										arrayBtnRelation[i].sParm, stxt
												.substring(pos + 1));
							} else
								sParamValue = stxt.substring(pos + 1);
							break;
						}
					}
					iParamQueryId = iTag;
					sParamQueryText = sParamValue;
					if ("".equals(sParamValue)) {
						PublicTools.displayLongToast(String.format("参数%s值为空",
								sParm));
						((Button) findViewById(iParamButtonId)).setEnabled(true);
						return;
					}
					int callThreadType = 4;
					cExecutor = new QuerydbExecutor(this, 0);
					cExecutor.setID(callThreadType);
					cExecutor.setCallId(callThreadType);
					cExecutor.start();
				} else {
					System.out.println("else");
					String sParamValue = "";
					ViewGroup viewgroup = (ViewGroup) m_ListView.getChildAt(0);
					int txtCount = viewgroup.getChildCount();
					for (int k = 0; k < txtCount; k++) {
						String stxt = ((TextView) viewgroup.getChildAt(k))
								.getText().toString();
						System.out.println("the stxt is " + stxt);
						if (stxt.startsWith(sParm + ":")) {
							int pos = stxt.indexOf(":");
							sParamValue = stxt.substring(pos + 1);
							break;
						}
					}
					iParamQueryId = iTag;
					sParamQueryText = sParamValue;
					System.out.println("the id is " + iTag);
					System.out.println("the text is " + sParamQueryText);
					if ("".equals(sParamValue)) {
						PublicTools.displayLongToast(String.format("参数%s值为空",
								sParm));
						((Button) findViewById(iParamButtonId)).setEnabled(true);
						return;
					}
					int callThreadType = 3;
					cExecutor = new QuerydbExecutor(this, 0);
					cExecutor.setID(callThreadType);
					cExecutor.setCallId(callThreadType);
					cExecutor.start();

				}
				break;
			}
		}

	}

	/**
	 * Every click records the view id and disables the view. Each branch, or the handleGui
	 * callback, re-enables it later.
	 */
	public void onClick(View v) {
		iParamButtonId = v.getId();
		v.setEnabled(false);
		if (v.getId() == R.id.law_btnguolv) {
			Spinner sp = (Spinner) findViewById(R.id.law_spguolv);
			// Making a hidden spinner visible sets m_bpass. The selection event that follows is
			// then skipped in onItemSelected.
			if (sp.getVisibility() == View.GONE) {
				m_bpass = true;
				sp.setVisibility(View.VISIBLE);
			}
			sp.performClick();
			v.setEnabled(true);
		} else if (v.getId() == R.id.law_btnguolv_gps) {
			Spinner sp = (Spinner) findViewById(R.id.law_spguolv_gps);
			if (sp.getVisibility() == View.GONE) {
				m_bpass = true;
				sp.setVisibility(View.VISIBLE);
			}
			((Spinner) findViewById(R.id.law_spguolv_gps)).performClick();
			v.setEnabled(true);
		} else if (v.getId() == R.id.law_btnback) {
			// RESULT_OK tells a parent instance, through onActivityResult, to close as well.
			setResult(RESULT_OK);
			finish();
		} else if (bgpscall && v.getId() == R.id.law_btngpsdetail) {
			if (arrayContent == null) {
				return;
			}
			v.setVisibility(View.GONE);
			// The label before the first ':' of entry 0 picks the query id and bPerson, and the
			// text after it becomes the query text for worker type 2.
			String s = arrayContent[0];
			int QryID = 0;
			int k = s.indexOf(":");
			if ("姓名".equalsIgnoreCase(s.substring(0, k))) {
				bPerson = true;
				QryID = 201;
			} else if ("车牌号".equalsIgnoreCase(s.substring(0, k))) {
				bPerson = false;
				QryID = 101;
			}
			String sParam = s.substring(k + 1);
			int callThreadType = 2;
			iParamQueryId = QryID;
			sParamQueryText = sParam;
			cExecutor = new QuerydbExecutor(this, 0);
			cExecutor.setID(callThreadType);
			cExecutor.setCallId(callThreadType);
			cExecutor.start();
		} else {
			// A relation button's tab is tagged with its id. If selecting that tag makes it
			// current, the tab already existed and is just shown. Otherwise no tab matched, so the
			// sub-query runs.
			if (!String.valueOf(iParamButtonId).equals(
					tabHost.getCurrentTabTag())) {
				tabHost.setCurrentTabByTag(String.valueOf(iParamButtonId));
				if (String.valueOf(iParamButtonId).equals(
						tabHost.getCurrentTabTag())) {
					v.setEnabled(true);
					return;
				}
				onsubClick();
			} else {
				// Clicking the button of the tab already shown asks whether to run the query
				// again. "否" (no) only re-enables the button.
				new AlertDialog.Builder(LawDbListMainOld.this)
						.setIcon(android.R.drawable.ic_menu_help).setTitle("是否重新查询")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								onsubClick();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((Button) findViewById(iParamButtonId))
										.setEnabled(true);
							}
						}).show();
			}

		}
	}

	/**
	 * Child instances are started with request code law_btnback. When a child closes through its
	 * back button, this instance finishes too, so the whole chain closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == R.id.law_btnback) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only non-null strings and a non-zero id are added as extras, so the child sees the others as
	 * missing.
	 */
	private void startLawDbListMain(String sQueryType, int QryId,
			String sTypeId, String QueryText, String[] sQueryResult,
			String sRet) {
		Intent intentListMain = new Intent(LawDbListMainOld.this,
				LawDbListMain.class);
		if (sQueryType != null)
			intentListMain.putExtra("QueryType", sQueryType);
		if (QryId != 0)
			intentListMain.putExtra("QueryId", QryId);
		if (sTypeId != null)
			intentListMain.putExtra("TypeId", sTypeId);
		if (QueryText != null)
			intentListMain.putExtra("QueryText", QueryText);
		if (sQueryResult != null)
			intentListMain.putExtra("QueryResult", sQueryResult);
		if (sRet != null)
			intentListMain.putExtra("sRetClientParam", sRet);
		if (intentListMain != null)
			startActivityForResult(intentListMain, R.id.law_btnback);
	}

	/**
	 * Three paths: a GPS list item, a row of a multi-row list, or the only row of a one-row list.
	 * Each builds a query type from the current tab title and opens a new LawDbListMain.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println("onitemoclick");
		if (arg0.getClass().getName().endsWith("ListView")) {
			if (bgpscall
					&& arg1.getClass().getName().endsWith("TextView")) {
				System.out.println("bpgscall is " + bgpscall);
				String sQ;
				String sTypeId;
				String QueryText;
				int QryId = 0;
				TextView itemview = (TextView) arg1;
				String stxt = itemview.getText().toString();

				// Records from loadListViewList have the "i/n" header at index 0, so index 2 is
				// the record's second field. It is split once on ':' into label and value.
				String sQryParam = stxt.split("\r\n")[2];
				String[] arrayparam = sQryParam.split(":", 2);
				if ("姓名".equalsIgnoreCase(arrayparam[0])) {
					QryId = 201;
				} else if ("车牌号".equalsIgnoreCase(arrayparam[0])) {
					QryId = 101;
				}
				QueryText = arrayparam[1];
				sQ = "";
				// The tab title is taken from the last TextView in the current tab indicator and
				// cut at the first '-'. For example, "ABC-1" becomes "ABC".
				ViewGroup viewgroup = (ViewGroup) tabHost.getCurrentTabView();
				int viewCount = viewgroup.getChildCount();
				for (int i = viewCount - 1; i >= 0; i--) {
					View view = viewgroup.getChildAt(i);
					if (view.getClass().getName().endsWith("TextView")) {
						TextView txtview = (TextView) view;
						sQ = txtview.getText().toString();
						break;
					}
				}
				sTypeId = tabHost.getCurrentTabTag();
				int k = sQ.indexOf("-");
				if (k > -1)
					sQ = sQ.substring(0, k);
				System.out.println("sQ is " + sQ);
				System.out.println("QryId is " + QryId);
				System.out.println("Typeid is " + sTypeId);
				System.out.println("QueryText is " + QueryText);
				startLawDbListMain(sQ, QryId, sTypeId, QueryText, null, null);
			} else if (arg0.getCount() != 1) {
				System.out.println("else");
				// The row's _id field becomes the query text, and its QryID field becomes the
				// query id, which is 0 when absent.
				String sParm1 = "_id";
				String sValue1 = "";
				String sParm2 = "QryID";
				String sValue2 = "";
				ViewGroup viewgroup = (ViewGroup) arg1;
				int txtCount = viewgroup.getChildCount();
				int i;
				for (i = 0; i < txtCount; i++) {
					TextView view = (TextView) viewgroup.getChildAt(i);
					String stxt = view.getText().toString();
					if (stxt.startsWith(sParm1 + ":")) {
						int k = stxt.indexOf(":");
						sValue1 = stxt.substring(k + 1);
					}
					if (stxt.startsWith(sParm2 + ":")) {
						int k = stxt.indexOf(":");
						sValue2 = stxt.substring(k + 1);
					}
				}
				String sQ;
				String sTypeId;
				sQ = "";
				viewgroup = (ViewGroup) tabHost.getCurrentTabView();
				int viewCount = viewgroup.getChildCount();
				for (i = viewCount - 1; i >= 0; i--) {
					View view = viewgroup.getChildAt(i);
					if (view.getClass().getName().endsWith("TextView")) {
						TextView txtview = (TextView) view;
						sQ = txtview.getText().toString();
						break;
					}
				}
				sTypeId = tabHost.getCurrentTabTag();
				int k = sQ.indexOf("-");
				if (k > -1)
					sQ = sQ.substring(0, k);
				System.out.println("sQ is " + sQ);
				int QryId = "".equals(sValue2) ? 0 : Integer.valueOf(sValue2);
				System.out.println("QryId is " + QryId);
				System.out.println("Typeid is " + sTypeId);
				System.out.println("QueryText is " + sValue1);
				startLawDbListMain(sQ, QryId, sTypeId,
						sValue1, null, null);
			} else {// 如果只有一条记录
				System.out.println("the count is arg0.getcount == 1");
				String stag = tabHost.getCurrentTabTag();
				String sRet = null;
				String sQ = "";
				// The relation is matched by the current tab tag. Its saved client parameter
				// exists only when that sub-query returned exactly one row. The row's texts are
				// passed as QueryResult, and the child rebuilds them into tmptable.
				if (arrayBtnRelation != null) {
					int i;
					for (i = 0; i < arrayBtnRelation.length; i++) {
						if (stag
								.equalsIgnoreCase(String
										.valueOf(arrayBtnRelation[i].btnId))) {
							sRet = arrayBtnRelation[i].sRetClientParam;
							sQ = arrayBtnRelation[i].btnName;
							break;
						}
					}
					ViewGroup viewgroup = (ViewGroup) arg1;
					int txtCount = viewgroup.getChildCount();
					String[] sQueryResult = new String[txtCount];
					for (i = 0; i < txtCount; i++) {
						TextView view = (TextView) viewgroup.getChildAt(i);
						sQueryResult[i] = view.getText().toString();
					}
					if (sRet != null)
						startLawDbListMain(sQ, 0, String.format("%s%s", sQ,
								stag), null, sQueryResult, sRet);
				}
			}
		}
	}

	/**
	 * Applies the chosen category filter to the list that belongs to the spinner. 全部 maps to an
	 * empty filter, which restores the full list.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (m_bpass) {
			m_bpass = false;
			return;
		}
		String sfilervalue = ((TextView) arg1).getText().toString();
		if (sfilervalue == null || "".equals(sfilervalue))
			return;
		if ("全部".equals(sfilervalue))
			sfilervalue = "";
		// The main-tab spinner serves both relation tabs, whose tags are numeric button ids, and
		// the first result tab, whose tag is not numeric and so leaves id at 0.
		if (arg0.getId() == R.id.law_spguolv) {
			int id = 0;
			try {
				id = Integer.valueOf(tabHost.getCurrentTabTag());
			} catch (Exception e) {
			}
			if (id > 0) {
				for (int i = 0; i < arrayBtnRelation.length; i++) {
					if (id == arrayBtnRelation[i].btnId) {
						ViewGroup tab = (ViewGroup) tabHost.getCurrentView();
						if (tab.getClass().getName().endsWith("ListView")) {
							LawDbListAdapter dap = (LawDbListAdapter) ((ListView) tab)
									.getAdapter();
							loadListViewData((ListView) tab, dap.getCursor(),
									arrayBtnRelation[i].sRetClientParam,
									sfilervalue);
							// Dividers are hidden while a filter is active and restored for the
							// full list.
							if ("".equals(sfilervalue)) {
								((ListView) tab).setDividerHeight(1);
							} else {
								((ListView) tab).setDividerHeight(0);
							}
						}
						return;
					}
				}
			} else {
				if (!"".equals(sfilervalue)) {
					// The filtered main list uses a map adapter with a leading 序号 column. Entry i
					// of mFrom pairs with entry i of the static to array.
					String[] from = m_ListView_cursor.getColumnNames();
					String[] mFrom = new String[from.length + 1];
					for (int i = 0; i < mFrom.length; i++) {
						if (i == 0)
							mFrom[i] = "序号";
						else
							mFrom[i] = from[i - 1];
					}
					ArrayList<HashMap<String, Object>> maplist = PublicTools
							.getMapList(m_ListView_cursor, "交运通分类",
									sfilervalue, true);
					SimpleAdapterEx adp = new SimpleAdapterEx(this, maplist,
							R.layout.law_listview_item_map, mFrom, to);
					m_ListView.setAdapter(adp);
					m_ListView.setOnTouchListener(this);
					m_ListView.setLongClickable(true);
					return;
				} else {
					loadListViewData(m_ListView, m_ListView_cursor,
							m_dbresult.getClientParam(), sfilervalue);
				}
			}
		} else if (arg0.getId() == R.id.law_spguolv_gps) {
			ListView lv = (ListView) findViewById(R.id.law_lvGpsResult);
			// When sVehList exists, filtering starts from the saved full adapter; otherwise it
			// starts from the list's current adapter. Matching items are joined with ';' and split
			// again. For sVehList records this works because loadListViewList replaced their ';'
			// with line breaks.
			if (!"".equals(sfilervalue) || sVehList == null) {
				ListAdapter adp = sVehList != null ? m_GpsListAdapter : lv.getAdapter();
				int cn = adp.getCount();
				StringBuffer sbresult = new StringBuffer();
				for (int i = 0; i < cn; i++) {
					String sitem = adp.getItem(i).toString();
					String[] aryitems = sitem.split("\r\n");
					if (PublicTools.findArrayString(aryitems, String.format(
							"%s:%s", "交运通分类", sfilervalue)) > -1) {
						sbresult.append(sitem).append(";");
					}
				}
				String sresult = sbresult.toString();
				if (sresult == null)
					return;
				if (sresult.length() > 0 && sresult.lastIndexOf(";") == sresult.length() - 1)
					sresult = sresult.substring(0, sresult.length() - 1);
				String[] aryfenlei = sresult.split(";");
				if (aryfenlei != null)
					loadListViewArray(lv, aryfenlei);
				lv.setDividerHeight(0);
			} else {
				// Choosing 全部 on the sVehList list rebuilds it from the original string, which
				// also resets m_GpsListAdapter.
				loadListViewList(lv, sVehList);
				lv.setDividerHeight(1);
			}
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Enlarges the new tab's title. If the tag is a relation button id, it restores that
	 * relation's filter adapter on the shared spinner; non-numeric tags fail to parse and leave id
	 * at 0.
	 */
	public void onTabChanged(String tabId) {

		((TextView) ((ViewGroup) tabHost.getCurrentTabView()).getChildAt(1))
				.setTextSize(20);
		int id = 0;
		try {
			id = Integer.valueOf(tabHost.getCurrentTabTag());
		} catch (Exception e) {
		}
		if (id > 0) {
			for (int i = 0; i < arrayBtnRelation.length; i++) {
				if (id == arrayBtnRelation[i].btnId) {
					ArrayAdapter<String> adp = arrayBtnRelation[i].adapter;
					if (adp != null) {
						Spinner spguolv = (Spinner) findViewById(R.id.law_spguolv);
						spguolv.setAdapter(adp);
						spguolv.setOnItemSelectedListener(this);
						((Button) findViewById(R.id.law_btnguolv))
								.setOnClickListener(this);
						((Button) findViewById(R.id.law_btnguolv))
								.setVisibility(View.VISIBLE);
					}
					return;
				}
			}
		}
		return;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns false when both events are present and true otherwise. The coordinates read here are
	 * not used.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean b=true;
		if (e1 != null && e2 != null) {
			float y1 = e1.getY(); // 触屏的两个Events
			float y2 = e2.getY();
			b=false;
		}
		return b;
	}
	
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * A horizontal swipe of more than 120 pixels changes tabs and wraps around, counting the
	 * children of the tab content container. For example, with 3 children on tab 2, a left swipe
	 * sets index to -1 and then shows tab 0. The event is always reported as consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		PublicTools.logDebug("Fling", "Fling Happened!");
		if (e1 != null && e2 != null) {
			float x1 = e1.getX(); // 触屏的两个Events
			float x2 = e2.getX();
			if (x1 - x2 > 120) {
				int index = tabHost.getCurrentTab();
				if (index == tabHost.getTabContentView().getChildCount() - 1)
					index = -1;
				tabHost.setCurrentTab(index + 1);
			} else if (x1 - x2 < -120) {
				int index = tabHost.getCurrentTab();
				if (index == 0)
					index = tabHost.getTabContentView().getChildCount();
				tabHost.setCurrentTab(index - 1);
			}
		}
		return true;
	}

	/**
	 * Multi-touch handling runs first, and then the gesture detector decides whether the touch is
	 * consumed. Views register this listener so that flings work over lists and images.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		onTouchEvent(event);
		return detector.onTouchEvent(event);
	}
    /**
     * Caps how many pointer coordinates are copied for the area calculation.
     */
    private static final int MAX_TOUCHPOINTS = 10;
    private float oldDist;
    private float oldarea;
    private boolean bMultiPoint = false;

    /**
     * Copies up to 10 pointer positions. Each extra finger down records the spacing and, with more
     * than two fingers, the polygon area; lifting any finger ends the multi-point state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount > MAX_TOUCHPOINTS) {
            pointerCount = MAX_TOUCHPOINTS;
        }
        Float[] x = new Float[pointerCount];
        Float[] y = new Float[pointerCount];

        for (int i = 0; i < pointerCount; ++i) {
            x[i] = event.getX(i);
            y[i] = event.getY(i);
        }
        float newarea ;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
        	oldDist = PublicTools.spacing(event);
        	if(pointerCount>2)
        		oldarea=PublicTools.area_of_polygon(pointerCount, x, y);
        	bMultiPoint=true;
            break;
        case MotionEvent.ACTION_POINTER_UP:
        	bMultiPoint=false;
            break;
        case MotionEvent.ACTION_MOVE:
        	
        	// shrinking a multi-finger polygon acts as "back"
        	if(bMultiPoint)
        		if(pointerCount>2){
        			PublicTools.spacing(event);
        			newarea=PublicTools.area_of_polygon(pointerCount, x, y);
        			// For example, an area that falls from 5000 to 4000 shrinks by 1000, which is
        			// more than 800, so back is triggered.
        			if(800<oldarea-newarea)
        				super.onBackPressed();
        		}
            break;
        }
        return true;
    }

	/**
	 * The dialog is shown for every worker start unless the inherited m_bHideProgressDialog is
	 * set. nID is the call type that was passed to setID. Type 4 swaps the title and the message.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		if (!m_bHideProgressDialog) {
			String sTitle = "请稍候...";
			String sMsg = "正在处理数据...";
			switch (nID) {
			case 1:
				sMsg = "正在处理数据...";
				sTitle = "请稍候...";
				break;
			case 2:
				sMsg = "正在处理数据...";
				sTitle = "请稍候...";
				break;
			case 3:
				sMsg = "正在处理数据...";
				sTitle = "请稍候...";
				break;
			case 4:
				sTitle = "正在处理数据...";
				sMsg = "请稍候...";
				break;
			}
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					sTitle, sMsg, true);
			cProgDlg.show();
		}
	}
}
