package bpower.mobile.w006200_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.lib.Xml2Data;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, PullToRefreshListView.OnRefreshListener {

	public WebView webView;
	public WebViewObject webViewObject;

	private boolean isReadyNotByAdd;
	private int m_vid;

	Xml2Data xml2data;
	// 圖片存储路径
	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	// 临时圖片存储路径
	private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";

	private String callformtype;
	private boolean bResponse;

	public JSONObject dataObject;
	public JSONObject attObject;
	private boolean bStrated;

	public Cursor attCursor;
	/**
	 * Opens the image viewer over every attachment row, starting at the row whose file name equals
	 * name. Needs attCursor from a successful attachment query, and moves that cursor's position.
	 */
	public void attItemClick(String name){
		Cursor cur = attCursor;
		int icount = attCursor.getCount();
		String[] arrayurl = new String[icount];
		String[] arrayfile = new String[icount];
		cur.moveToFirst();

		int position = 0;
		// The arrays keep one slot per cursor row, including non-jpg rows, which get an empty
		// local path. position stays 0 when no jpg name matches.
		for (int i = 0; i < icount; i++) {
			String sfaultid = cur.getString(2);
			String surl = cur.getString(0);
			String sfilename = SysUtils.ExtractFileName(surl);
			int ipos = sfilename.indexOf(".");
			String sfiletype = sfilename.substring(ipos + 1);
			String sfile = "";
			if ("jpg".equals(sfiletype)) {
				String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid);
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				// For fault id F1 and URL .../p1.jpg this gives PATH_BPOWER + "dir_img/F1/p1.jpg",
				// inside the directory created just above.
				sfile = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid,
						sfilename);
				if(name.equals(sfilename)) {
					position = i;
				}
			}
			arrayurl[i] = surl;
			arrayfile[i] = sfile;
			cur.moveToNext();
		}

		Intent intentViewImage = new Intent(this, C001_ViewImages.class);
		intentViewImage.putExtra("url", arrayurl);
		intentViewImage.putExtra("file", arrayfile);
		intentViewImage.putExtra("position", position);
		intentViewImage.putExtra("count", icount);
		startActivity(intentViewImage);
	}

	private void iniAttaList_dispatch(Cursor cursor) {
		JSONArray propertyArray = new JSONArray();
		JSONArray dataArray = new JSONArray();

		int icount = cursor.getCount();
		String[] arrayurl = new String[icount];
		String[] arrayfile = new String[icount];
		cursor.moveToFirst();
		// An empty cursor returns here, leaving attCursor and attObject as they were.
		if (cursor == null || cursor.getCount() <= 0) {
			return;
		}
		// attItemClick walks this same cursor later, so it must stay open while the list can be
		// clicked.
		attCursor = cursor;

		// One property entry per cursor column, in column order. The "_id" column is published as
		// "id".
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			JSONObject jsonObject = new JSONObject();
			String name = cursor.getColumnName(i);
			if ("_id".equals(name)) {
				name = "id";
			}
			try {
				jsonObject.put("key", name);
				jsonObject.put("order", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			propertyArray.put(jsonObject);
		}
		cursor.moveToFirst();
		for (int i = 0; i < icount; i++) {
			JSONObject jsonObject = new JSONObject();

			// Column 0 holds the URL and column 2 the fault id, as in attItemClick.
			String sfaultid = cursor.getString(2);
			String surl = cursor.getString(0);
			String sfilename = SysUtils.ExtractFileName(surl);
			int ipos = sfilename.indexOf(".");
			// The type is everything after the first dot, compared case-sensitively. "a.jpg" gives
			// "jpg", "a.b.jpg" gives "b.jpg" and "A.JPG" gives "JPG", so only the first counts as
			// an image. A name with no dot is taken whole.
			String sfiletype = sfilename.substring(ipos + 1);
			try {
				jsonObject.put("id", sfilename);
			}catch (JSONException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			String sfile = "";
			if ("jpg".equals(sfiletype)) {
				String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid);
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				sfile = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid,
						sfilename);
				// Only jpg rows reach the page list, keyed by file name. Other rows are left out
				// of "data".
				dataArray.put(jsonObject);
			}
			arrayurl[i] = surl;
			arrayfile[i] = sfile;
			cursor.moveToNext();

		}
		try {
			attObject.put("property", propertyArray);
			attObject.put("data", dataArray);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces "指定标段" with the given strings in order. An empty array stores an empty list.
	 */
	private void iniCombox_Response_Dispatch(String[] arg){
		int iCount = arg.length;

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < iCount; i++) {
			jsonArray.put(arg[i]);
		}

		try {
			dataObject.put("指定标段", jsonArray);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleGui(Message message){
		// resid stays 0 for any type not listed here, such as w006219 and w006229. Case 1 titles
		// those from c001_app_name instead of resid.
		int resid = 0;
		if ("w006200".equals(callformtype)) {
			resid = R.string.c001_app_name;
		} else if ("w009141".equals(callformtype)) {
			resid = R.string.c001_app_name_tingcheguanyang;
		} else if ("w006201".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch;
		} else if ("w006202".equals(callformtype) || "w009142".equals(callformtype)) {
			resid = R.string.c001_app_name_accept;
		} else if ("w006203".equals(callformtype) || "w009143".equals(callformtype)) {
			resid = R.string.c001_app_name_response;
		} else if ("w006204".equals(callformtype) || "w009144".equals(callformtype)) {
			resid = R.string.c001_app_name_repair;
		} else if ("w006205".equals(callformtype)) {
			resid = R.string.c001_app_name_confirm;
		} else if ("w006206".equals(callformtype)) {
			resid = R.string.c001_app_name_jiesuan;
		} else if ("w006211".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch_daolu;
		} else if ("w006212".equals(callformtype)) {
			resid = R.string.c001_app_name_accept_daolu;
		} else if ("w006213".equals(callformtype)) {
			resid = R.string.c001_app_name_response_daolu;
		} else if ("w006214".equals(callformtype)) {
			resid = R.string.c001_app_name_repair_daolu;
		} else if ("w006215".equals(callformtype)) {
			resid = R.string.c001_app_name_confirm_daolu;
		} else if ("w006221".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch_gongjiao;
		} else if ("w006222".equals(callformtype)) {
			resid = R.string.c001_app_name_accept_gongjiao;
		} else if ("w006223".equals(callformtype)) {
			resid = R.string.c001_app_name_response_gongjiao;
		} else if ("w006224".equals(callformtype)) {
			resid = R.string.c001_app_name_repair_gongjiao;
		} else if ("w006225".equals(callformtype)) {
			resid = R.string.c001_app_name_confirm_gongjiao;
		} else if ("w006207".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhangxiubu;
		} else if ("w006217".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhangxiubu_daolu;
		} else if ("w006227".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhangxiubu_gongjiao;
		} else if ("w006310".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhanghecha_daolu;
		} else if ("a006201".equals(callformtype)) {
			resid = R.string.c001_case_detail;
		} else if ("w006999".equals(callformtype)) {
			resid = R.string.c001_case_detail;
		}
		switch (message.what) {
		case 0:
			PublicTools.displayToast((String) message.obj);
			// Builds the default form only once after this toast. The flag is cleared so later
			// messages do not rebuild it.
			if(isReadyNotByAdd) {
				initView(getString(R.string.c001_app_name), "");
				isReadyNotByAdd = false;
			}
			break;
		case 1:
			if (message.arg1 == 0) {
				if ("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype)|| "w009141".equals(callformtype)) {
					String addr = "";
					if (message.obj != null) {
						String tmp = (String) message.obj;
						// Only text containing the "!@!" marker is passed on as an address.
						// Anything else gives an empty one.
						if (tmp.indexOf("!@!") != -1) {
							addr = tmp;
						}
					}
					initView(getString(R.string.c001_app_name), addr);
				} else if ("w006201".equals(callformtype) || "w006211".equals(callformtype) || "w006221".equals(callformtype) || "a006201".equals(callformtype)) {
					if (bResponse) {
						if (message.obj != null) {
							// The combo list must be in dataObject before iniView, which only gets
							// a string snapshot of it.
							iniCombox_Response_Dispatch((String[]) message.obj);
							iniView(dataObject.toString(), getString(resid));
						}else{
							if("a006201".equals(callformtype)){
								System.out.println(dataObject.toString());
							}
							iniView(dataObject.toString(), getString(resid));
						}
					} else {
						System.out.println("false");
						iniCombox_Back_Dispatch("故障退回原因");
						iniView(dataObject.toString(), getString(resid));
					}
					System.out.println("GetParamOrSubmitExecutor 4");
					// bStrated is set before the follow-up query with ID and call ID 4 starts.
					bStrated = true;
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C001_ReportActivity.this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				} else if ("w006202".equals(callformtype) || "w006203".equals(callformtype)
						|| "w006204".equals(callformtype) || "w006205".equals(callformtype)
						|| "w006206".equals(callformtype) || "w006212".equals(callformtype)
						|| "w006213".equals(callformtype) || "w006214".equals(callformtype)
						|| "w006215".equals(callformtype) || "w006222".equals(callformtype)
						|| "w006223".equals(callformtype) || "w006224".equals(callformtype)
						|| "w006225".equals(callformtype) || "w006207".equals(callformtype)
						|| "w006217".equals(callformtype) || "w006227".equals(callformtype)
						|| "w006310".equals(callformtype) || "w006999".equals(callformtype)
						|| "w009142".equals(callformtype) || "w009143".equals(callformtype)
						|| "w009144".equals(callformtype)) {
					if (bResponse) {
						if ("w006202".equals(callformtype) ||"w006212".equals(callformtype) || "w006222".equals(callformtype) || "w009142".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_jiezhangchulimiaoshu));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006203".equals(callformtype) ||"w006213".equals(callformtype) || "w006223".equals(callformtype) || "w009143".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangxiangyingmiaoshu));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006204".equals(callformtype) || "w006214".equals(callformtype) || "w006224".equals(callformtype) || "w009144".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangxiufumiaoshu));
							if("w006224".equals(callformtype)){
								try {
									// Only w006224 marks the form as 公交, and it does so before
									// iniView so the view receives it.
									dataObject.put("公交","是");
								}catch (JSONException e) {
									e.printStackTrace();
								}
							}
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006205".equals(callformtype) || "w006215".equals(callformtype) || "w006225".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangyanshoumiaoshu_old));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006207".equals(callformtype) || "w006217".equals(callformtype) || "w006227".equals(callformtype) || "w006310".equals(callformtype) || "w006999".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangchuliyijian));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006206".equals(callformtype)) {
							iniView(dataObject.toString(), getString(resid));
						}
					} else {
						iniCombox_Back_Dispatch("故障退回原因");
					}
					bStrated = true;

					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C001_ReportActivity.this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				}
			}
			break;
		case 2:
			if (message.arg1 == 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
						.setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// 删除图片
								PublicTools.delFile(ImagesPath);
								PublicTools.delFile(ImagesPath_tmp);
								if (xml2data != null)
									PublicTools.delFile(xml2data.clickPath);

								setResult(20);
								backpress();
							}
						});
				alertDialog.create().show();
			} else {
				if (message.arg1 == -1) {
					// A failed save re-enables the button with id m_vid. Other non-zero arg1
					// values are ignored.
					Button button = (Button) this.findViewById(m_vid);
					if (button != null) {
						button.setEnabled(true);
					}
					PublicTools.showMessage(this, (String) message.obj,
							"保存出错");
				}
			}
			break;
		case 3:
		case 6:
			if (message.arg1 == 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
						.setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// 删除图片
								PublicTools.delAllFile(ImagesPath);
								PublicTools.delAllFile(ImagesPath_tmp);

								// Result 20 when bResponse is set, otherwise 21, so the caller can
								// tell the two modes apart.
								if (bResponse)
									setResult(20);
								else
									setResult(21);

								finish();
							}
						});
				alertDialog.create().show();
			} else {
				if (message.arg1 == 1) {
					System.out.println("the message is " + (String) message.obj);
				} else if (message.arg1 == -1) {
					PublicTools.showMessage(this, (String) message.obj,
							"保存出错");
				}
			}
			break;
		case 4:
			if (message.arg1 == 0) {
				if (message.obj != null) {
					iniAttaList_dispatch((Cursor) message.obj);
				}
				webViewObject.webView.loadUrl("javascript:setWebAttList(" + JSONObject.quote(getAttObject().toString()).replace("%", "\\u0025") + ")");
				m_bHideProgressDialog = false;
			} else if (message.arg1 == -1) {
				PublicTools.showMessage(this, (String) message.obj,
						"查询出错");
			} else {
				// Any other arg1 stops here. Only 0 and -1 go on to refresh the title in case 5.
				break;
			}
			// the attachment query result also refreshes the title, as in case 5
		case 5:
			if (message.arg1 == 0) {
				// Every arg1 sets the title. -1 also shows the error.
				PublicTools.setActivityTitleNew(this, getString(resid));
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(this, getString(resid));
				PublicTools.showMessage(this, (String) message.obj,
						"获取公交站点信息出错");
			} else {
				PublicTools.setActivityTitleNew(this, getString(resid));
			}
			break;

		case 7:
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, getString(resid));
				if (message.obj != null) {
					Bitmap bmp = (Bitmap) message.obj;
					if (null != bmp) {
						// 直接跳转大图界面
						Intent intentViewImage = new Intent(
								"bpower.mobile.w006200_report.C001_ViewImages");
						// The bitmap travels as a byte array extra to the viewer named by the
						// action string.
						intentViewImage.putExtra("bmp", PublicTools
								.bitmap2Bytes(bmp));
						if (null != intentViewImage) {
							startActivity(intentViewImage);
						}
					}
				}
			} else {
				if (message.arg1 == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(this, (String) message.obj,
							"查询出错");
				} else {
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
			}
			break;
		case 8:
			if (message.arg1 == 0) {
				if("w006200".equals(callformtype) || "w009141".equals(callformtype)){
					PublicTools.setActivityTitle(this, getString(R.string.c001_app_name));
					if (message.obj != null) {
						String sAddr = (String)message.obj;
						((EditText) this.findViewById(R.id.c001_etguzhangfashengdi)).setText(sAddr);
						((EditText) this.findViewById(R.id.c001_etguzhangluming)).setText(sAddr);
						// An empty or missing address starts a fresh address lookup. A non-empty
						// one fills both the place and road fields.
						if("".equals(sAddr)) {
							startGetAddress();
						}
					}else{
						startGetAddress();
					}
				}
			}
			break;

		case 9:
			if (message.arg1 == 0) {
				if("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype)|| "w009141".equals(callformtype)){
					iniAddress(message.obj);
				}
			} else {
				if (message.arg1 == -1) {
					PublicTools.displayLongToast((String)message.obj);
				} else {
					PublicTools.displayLongToast((String)message.obj);
				}
			}
			break;
			case 10:
				if (message.arg1 == 0) {
					if(message.obj != null) {
						Cursor cursor = (Cursor) message.obj;
						int icount = cursor.getCount();
						String[] ss = new String[icount];
						String[] ary = new String[icount];
						if (cursor.moveToFirst()) {
							for (int i = 0; i < icount; i++) {
								// Null names in column 1 become empty strings. An empty cursor
								// gives an empty list.
								ary[i] = cursor.getString(1) == null ? "" : cursor.getString(1);
									if (cursor.moveToNext() == false) {
										break;
									}
								}
						}

						JSONArray biaoduanArray = new JSONArray();
						for (int i = 0; i < ary.length; i++) {
							biaoduanArray.put(ary[i]);
						}

						try {
							dataObject.put("标段", biaoduanArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setView();
					}
				} else {
					// Every failure still stores an empty "标段" list and builds the view, so the
					// form appears either way. With arg1 0 and no cursor, neither happens.
					if (message.arg1 == -1) {
						JSONArray biaoduanArray = new JSONArray();
						try {
							dataObject.put("标段", biaoduanArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setView();
					} else {
						JSONArray biaoduanArray = new JSONArray();
						try {
							dataObject.put("标段", biaoduanArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setView();
					}
				}
				break;
				default:
		}

	}

}
