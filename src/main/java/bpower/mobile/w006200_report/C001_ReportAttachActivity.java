/*
 * Hosts a local HTML page in a WebView that lists report attachments and lets the user take or
 * import photos for them. The starting intent supplies callformtype, an attachment list and the
 * previous step's time. Page scripts call AttachObject, which posts work to the main-thread
 * handler. Camera and file-picker results come back to onActivityResult. That method scales the
 * photo to fit 480x640, stamps a red text line (time, coordinates, user name), writes a JPEG into
 * a per-function folder, appends to attaList and jsonArray, and re-renders the page through
 * setListView. On back, attaList is handed to the caller with RESULT_OK.
 */
package bpower.mobile.w006200_report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where a report's photo attachments are captured, imported, viewed and deleted, with the
 * list drawn by attach.html.
 */
public class C001_ReportAttachActivity extends Activity {
	// 点击【导入照片】按钮，选择照片
	
	private String sImageName;// 图片名
	private String sVidioName;// 视频名
	/**
	 * Destination path of the current photo. picClick sets it before the camera opens, and the
	 * import branch rebuilds it before writing.
	 */
	private String sFullFileImageName;// 图片文件全路径
	private String sFullFileVideoName;// 视频文件全路径
	 
	
	/**
	 * Final folder for saved attachments. picClick points it at the "<callformtype>_<function
	 * name>/" subfolder of dir_img/.
	 */
	private String ImagesPath=String.format("%sdir_img/",PublicTools.PATH_BPOWER);
	/**
	 * The camera writes its raw full-size shot here. onActivityResult reads it back when the
	 * returned intent carries no image.
	 */
	private String ImagesPath_tmp=String.format("%sdir_img/tmp/",PublicTools.PATH_BPOWER);
	
	/**
	 * Stays 0 until the first result arrives, then both fields are set to 480x640 and act as the
	 * bounding box for scaling.
	 */
	private int m_width;// 缩略图宽
	private int m_height;// 缩略图高
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private int m_quality =60;
	
	private Handler handler = new Handler();
	/**
	 * Selects the folder label in picClick and whether imports go through the time-window checks.
	 * It stays "" when the intent has no extras.
	 */
	private String callformtype="";
	/**
	 * Previous step's time in "yyyy-MM-dd HH:mm:ss" form. An imported photo must not be older than
	 * this.
	 */
	private String huanJieShiJian = "";
	public WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayoutNew(this,R.layout.c001_reportactivitynew,"");
		System.out.println("C001_ReportAttachActivity");
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			callformtype=bundle.getString("callformtype");
			System.out.println("callformtype  is "+callformtype);
			// Replaces the initially empty attaList with the caller's list, so new attachments are
			// appended to what was passed in.
			attaList=(List<AttachInfor>)getIntent().getSerializableExtra("attList");
			huanJieShiJian=bundle.getString("HuanJieShiJian");
		}
		
		initView();	     
	}
	

	/**
	 * Sends the current attachment list back by reusing the starting intent. putExtras merges the
	 * new keys into its existing extras.
	 */
	private void backpress(){
		Intent intent = getIntent();
		Bundle b = new Bundle();
        b.putString("CallType",callformtype);
        b.putSerializable("attList", (Serializable) attaList);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        C001_ReportAttachActivity.this.finish();
	}
 

	/**
	 * JSON mirror of the rows shown on the page. Each entry holds fileName, filePath and fileType.
	 */
	JSONArray jsonArray = new JSONArray();
	/**
	 * Posts to the handler so the WebView is touched on the thread that owns it. The whole array
	 * is embedded as a single-quoted JavaScript string argument to the page's setListView.
	 */
	public void setListView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("json is " + jsonArray.toString());
				webView.loadUrl("javascript:setListView('" + jsonArray.toString() + "')");
			}
		});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// View ids double as request codes. c001_bphoto is the camera result and c001_bimport is
		// the file-picker result.
		if (requestCode== R.id.c001_bphoto)
		{
			Bitmap bmp = null;
			// With EXTRA_OUTPUT set, a camera may return no intent. The photo is then read from
			// the tmp file named by sImageName.
			if(data==null)
			{
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp+sImageName);
			}else{				
				Uri uriphoto = data.getData();
				if(uriphoto!=null)
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				else
				{
					Bundle extras = data.getExtras();  
					if(extras!=null)
						bmp = (Bitmap) extras.get("data"); 
				}
			}
			// Falls back to the tmp file when the returned URI or thumbnail could not be decoded.
			if(bmp==null)	// 再来一遍
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp+sImageName);
					
			if(bmp == null)
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");			
			else{	
				int width = bmp.getWidth();// 原始图像尺寸
				int height = bmp.getHeight();
				if (m_width == 0 || m_height == 0) {
					m_width =480;
					m_height =640;
				}
				// Uses one scale factor so the image fits inside the box with its aspect ratio
				// kept. For 3000x4000, min(480/3000, 640/4000) is 0.16, giving 480x640. For
				// 4000x3000, min(0.12, 0.213) is 0.12, giving 480x360. Smaller images are scaled
				// up.
				float scaleWidth = ((float) m_width / width);
				float scaleHeight = ((float) m_height / height);
				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);
				Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width,height, matrix, true);
				
				FileOutputStream outputStream = null;
				try {
					// The final JPEG keeps the tmp file's name but goes under ImagesPath. If the
					// file cannot be opened, outputStream stays null and nothing is added.
					String sPath = ImagesPath;
					File out = new File(sPath, sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
				}
				if (outputStream != null) {
						
					AttachInfor aitem = new AttachInfor();
					aitem.sFilePath = sFullFileImageName;
					aitem.sFileName = sImageName;
					aitem.sFileType = "图片";
					// The short format goes into the stamped text, and the full format is stored
					// as the attachment time.
					SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					aitem.Time = formatter2.format(PublicTools.getServerTime_Date());
					double dlng = Double.valueOf(aitem.Lng);
					double dlat = Double.valueOf(aitem.Lat);
					String sbmptxt = String.format("%s,%s_%s,%s",formatter.format(PublicTools.getServerTime_Date()),
							String.format("%.5f", dlng),String.format("%.5f", dlat),ClientKernel.getKernel().getUserName());
					// Any coordinate not strictly between 0 and 360 swaps the coordinate part for
					// a "no coordinates" label. For example, a longitude of 0 uses the fallback
					// text.
					if(dlng<=0 || dlng>=360 || dlat<=0 || dlat>=360)
						sbmptxt = String.format("%s,%s,%s",formatter.format(PublicTools.getServerTime_Date()),"无法获取坐标",ClientKernel.getKernel().getUserName());
					// Stamps the text with its baseline 30 pixels from the top before compressing,
					// so the mark is part of the saved JPEG.
					setTextToBmp(resizedBitmap, sbmptxt, 30);
					boolean success = resizedBitmap.compress(CompressFormat.JPEG, m_quality, outputStream);
					if (success) {
						// Checks the path recorded in the attachment, which picClick built from
						// the same ImagesPath and sImageName.
						File out = new File(sFullFileImageName);
						if (!out.exists())
						{							
							return;
						}
						JSONObject object = new JSONObject();
						try {
							object.put("fileName", aitem.sFileName);
							object.put("filePath", aitem.sFilePath);
							object.put("fileType", aitem.sFileType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The page entry and the attaList entry are added together, so positions
						// from the page match list indices.
						jsonArray.put(object);
						setListView();
						 
						attaList.add(aitem);
					}
				}
			}
		}else if (requestCode == R.id.c001_bimport) {
			
			// A cancelled picker, or one that returned no intent, leaves the list unchanged.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String photofilename = data.getData().getPath();
					if(photofilename==null)photofilename = data.getStringExtra("path");
					// Matches on a case-insensitive suffix only: "a.JPG" passes and "a.gif" is
					// rejected with a prompt to pick an image.
					if(photofilename!=null && !photofilename.toLowerCase().endsWith("jpeg") && !photofilename.toLowerCase().endsWith("jpg") && !photofilename.toLowerCase().endsWith("bmp") && !photofilename.toLowerCase().endsWith("png")){
						PublicTools.displayLongToast("请选择图片");
						return;
					}
					if (photofilename != null) {
						PublicTools.logDebug("报障", String.format("导入图片：%s", "BitmapFactory.decodeFile"));
						Bitmap bmp;
						try {
							bmp = BitmapFactory.decodeFile(photofilename);
						} catch (Exception ex) {
							PublicTools.displayLongToast("照片导入有误，请重新导入！");
							return;
						}
						
						// decodeFile returns null for data it cannot decode, which is reported as
						// a bad format.
						if (bmp == null) {
							PublicTools.displayLongToast("装载图片文件出错，请检查图片格式是否正确！");							
						} else {
							int width;
							int height;
							float scaleWidth;
							float scaleHeight;
							try {
							
								width = bmp.getWidth();
								height = bmp.getHeight();
								if (m_width == 0 || m_height == 0) {
									m_width = 480;
									m_height = 640;
								}
								// Same fit-inside scaling as the camera branch, with the same
								// 480x640 default box.
								scaleWidth = ((float) m_width / width);
								scaleHeight = ((float) m_height / height);
							} catch (Exception e) {
								PublicTools.displayLongToast("装载图片文件出错，请检查图片文件是否正确，再重新导入");
								PublicTools.freebmp(bmp);
								return;
							}
							PublicTools.logDebug("报障", String.format("导入图片：%s", "new Matrix()"));
							Matrix matrix = new Matrix();
							float minscale = Math.min(scaleWidth, scaleHeight);
							matrix.postScale(minscale, minscale);
							PublicTools.logDebug("报障", String.format("导入图片：%s", "Bitmap.createBitmap"));
							Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width,height, matrix, true);
							if (resizedBitmap == null) {
								PublicTools.displayLongToast("图片格式错误");
								PublicTools.freebmp(bmp);
							} else {
								PublicTools.logDebug("报障", String.format("导入图片：%s", "new FileOutputStream(out)"));
								FileOutputStream outputStream = null;
								try {
									// The destination is rebuilt here because importClick only
									// sets sImageName. ImagesPath is dir_img/ until picClick has
									// pointed it at a function subfolder.
									sFullFileImageName=String.format("%s%s", ImagesPath, sImageName);
									File out = new File(sFullFileImageName);
									outputStream = new FileOutputStream(out);
								} catch (FileNotFoundException e) {
									PublicTools.freebmp(bmp);
								}
								if (outputStream != null) {
									PublicTools.logDebug("报障", String.format("导入图片：%s", "new AttachInfor()"));
									AttachInfor aitem = new AttachInfor();
									aitem.sFilePath = sFullFileImageName;
									aitem.sFileType = "图片";
									SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
									SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
									// An imported photo is dated by its file's last-modified time,
									// not by the current time.
									Date dt = new Date(new File(photofilename).lastModified());
									// For these five form types the photo time must fall inside a
									// window before it is accepted.
									if("w006203".equals(callformtype)||"w006204".equals(callformtype)||"w006200".equals(callformtype)||"w009143".equals(callformtype)||"w009144".equals(callformtype))
									{
										Date dtNow = new Date();
										System.out.println("huanJieShiJian is " + huanJieShiJian);
										System.out.println("dtNow is " + dtNow.toString());
										
										if(huanJieShiJian != null && !"".equals(huanJieShiJian))
										{
											Date date = null;
											try {
												date = formatter2.parse(huanJieShiJian);
												
												// A positive result means the previous step's time
												// is after the photo, so the photo is rejected. If
												// the stored time cannot be parsed, this check is
												// skipped.
												if (compare(date,dt)>0) {
													PublicTools.displayLongToast("导入照片时间在上一环节时间之前，无法导入");
													return;
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}
										}
										
										// Rejects photos whose file time is later than the device
										// clock.
										if (compare(dt,dtNow)>0) {
											PublicTools.displayLongToast("导入照片时间大于当前时间，无法导入");
											return;
										}											
										// The user property is a signed day offset from now. For
										// "-3" the cutoff is three days ago, anything older is
										// rejected, and the message shows 3. A non-numeric value
										// makes parseInt throw NumberFormatException.
										String tLimit = null;
										if (ClientKernel.getKernel() != null)
											tLimit = ClientKernel.getKernel().getUserPropertyStr("全局参数.导入照片时间限制");
										if(tLimit!=null)
										{
											Calendar calendar = new GregorianCalendar();
											calendar.setTime(dtNow);
											calendar.add(Calendar.DATE, Integer.parseInt(tLimit));// 按参数天数偏移日期，正数往后推，负数往前移动
											Date date3Before = calendar.getTime();
											if (compare(dt,date3Before)<0) {
												PublicTools.displayLongToast("导入照片时间已在当前时间" +  (Math.abs(Integer.parseInt(tLimit))) +"天前，无法导入");
												return;
											}
										}
										
										aitem.Time = formatter2.format(dt);
									}else
										aitem.Time = formatter2.format(dt);// 照片导入时间取照片文件的修改时间
									
									double dlng =Double.valueOf( aitem.Lng);
									double dlat = Double.valueOf(aitem.Lat);
									System.out.println("the dlng is "+dlng);
									String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(dt),
											String.format("%.5f", dlng), String.format("%.5f", dlat),ClientKernel.getKernel().getUserName() );
									if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360)
										sbmptxt = String.format("%s,%s,%s", formatter.format(dt), "无法获取坐标", ClientKernel.getKernel().getUserName());
									PublicTools.logDebug("报障", String.format("导入图片：%s", "setTextToBmp"));
									// If drawing directly onto resizedBitmap throws, setTextToBmp2
									// is tried instead.
									try{
									setTextToBmp(resizedBitmap,sbmptxt ,30);
									}catch(Exception e)
									{
										setTextToBmp2(resizedBitmap,sbmptxt ,30);
									}
									
									PublicTools.logDebug("报障", String.format("导入图片：%s", "resizedBitmap.compress"));
									boolean success = resizedBitmap.compress(CompressFormat.JPEG, m_quality, outputStream);
									if (success) {
										PublicTools.logDebug("报障", String.format("导入图片：%s", "new File(sFullFileImageName)"));
										File out = new File(sFullFileImageName);
										if (!out.exists())
										{
											PublicTools.freebmp(bmp);		
											return;
										}
										// The stored name is taken from the file actually written,
										// which equals sImageName.
										aitem.sFileName = out.getName();
										// 更新附件列表
										
										attaList.add(aitem);
										PublicTools.logDebug("报障", String.format("导入图片：%s", "完成"));
									}
									JSONObject object = new JSONObject();
									try {
										object.put("fileName", aitem.sFileName);
										object.put("filePath", aitem.sFilePath);
										object.put("fileType", aitem.sFileType);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									jsonArray.put(object);
									setListView();
									
								}
								// Releases the full-size decoded bitmap once the scaled copy has
								// been handled.
								PublicTools.freebmp(bmp);
							}
						}
					} else {
						PublicTools.displayLongToast("照片导入有误，请重新导入！");
					}
				}
			}
		}
	}

	/**
	 * Wraps both dates in Calendars and compares their instants. The result is negative when
	 * firstDate is earlier, 0 when equal and positive when later. A null firstDate ends in an
	 * IllegalArgumentException wrapping the NullPointerException.
	 */
	public static int compare(Date firstDate, Date secondDate) {
	     Calendar firstCalendar = null;
	     if (firstDate != null) {
	      firstCalendar = Calendar.getInstance();
	      firstCalendar.setTime(firstDate);
	     }
	     Calendar secondCalendar = null;
	     if (firstDate != null) {
	      secondCalendar = Calendar.getInstance();
	      secondCalendar.setTime(secondDate);
	     }

	     try {

	      return firstCalendar.compareTo(secondCalendar);
	     } catch (NullPointerException ex) {
	      throw (new IllegalArgumentException(ex));
	     } catch (IllegalArgumentException ex) {
	      throw (new IllegalArgumentException(ex));
	     }
	    }
	
	
	
	/**
	 * Same text drawing as setTextToBmp, but on a new blank bitmap of bmp's size and config, so
	 * bmp itself is left unchanged.
	 */
	private void setTextToBmp2(Bitmap bmp,String txt,int ntop)
	{
		if(bmp ==null || txt ==null)
			return;
		
		// createBitmap returns a mutable bitmap here, so the Canvas can draw on it.
		Bitmap  resizedBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		if (resizedBitmap == null) {
			PublicTools.displayLongToast("图片格式错误");			
		} else
		{
			Canvas canvasTmp = new Canvas(resizedBitmap);
			canvasTmp.drawColor(Color.TRANSPARENT);	     
	        Paint p = new Paint();      
	        Typeface font = Typeface.create("宋体", Typeface.BOLD);  
	        p.setColor(Color.RED);  
	        p.setTypeface(font);  
	        p.setTextSize(20);  
	        canvasTmp.drawBitmap(resizedBitmap, 0, 0, p);
	        // Wide or square images get horizontal text at x=20. Tall ones get text along a
	        // vertical path from (0,0) to (0,500) with a vertical offset of ntop minus width. For
	        // width 480 and ntop 30 that offset is -450.
	        if(resizedBitmap.getWidth() >= resizedBitmap.getHeight())
	        {
	        	canvasTmp.drawText(txt,  20, ntop, p);	// 宽度不小于高度时横向绘制水印
	        }else
	        {
		        Path path = new Path();
		        path.lineTo(0,500);   
		        canvasTmp.drawTextOnPath(txt  , path, 20, ntop-resizedBitmap.getWidth(), p); 	// 宽度小于高度时沿竖直路径绘制水印
	        }	        
	        canvasTmp.save(Canvas.ALL_SAVE_FLAG);      
	        canvasTmp.restore(); 
		}
	}
	
	/**
	 * Draws red bold 20px text straight onto bmp, so bmp must be mutable. Canvas throws
	 * IllegalStateException for an immutable bitmap, which the import branch catches.
	 */
	private void setTextToBmp(Bitmap bmp,String txt,int ntop)
	{
		if(bmp ==null || txt ==null)
			return;
		
		Canvas canvasTmp = new Canvas(bmp);
		canvasTmp.drawColor(Color.TRANSPARENT);	     
        Paint p = new Paint();      
        Typeface font = Typeface.create("宋体", Typeface.BOLD);  
        p.setColor(Color.RED);  
        p.setTypeface(font);  
        p.setTextSize(20);  
        canvasTmp.drawBitmap(bmp, 0, 0, p);
        // Chooses text direction by orientation. A 480x360 image gets a horizontal line at (20,
        // 30), while a 480x640 image uses the vertical path.
        if(bmp.getWidth() >= bmp.getHeight())
        {
        	canvasTmp.drawText(txt,  20, ntop, p);	// 宽度不小于高度时横向绘制水印
        }else
        {
	        Path path = new Path();
	        path.lineTo(0,500);   
	        canvasTmp.drawTextOnPath(txt  , path, 20, ntop-bmp.getWidth(), p); 	// 宽度小于高度时沿竖直路径绘制水印
        }	        
        canvasTmp.save(Canvas.ALL_SAVE_FLAG);      
        canvasTmp.restore(); 
	}
	
	/**
	 * Source of truth for the attachments. It grows on each accepted photo, shrinks in delClick
	 * and is returned by backpress.
	 */
	public List<AttachInfor> attaList = new ArrayList<AttachInfor>();

	/**
	 * Page scripts can reach the bridge object under the name "attachObject" only because
	 * JavaScript is enabled first.
	 */
	private void initView() {
		System.out.println("initView");
		webView = (WebView) findViewById(R.id.baozhangWebView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);// 开启本地DOM存储
		webView.addJavascriptInterface(new AttachObject(this, handler), "attachObject");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Consuming every long click stops the WebView's default long-press handling, such as text
		// selection.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// The page is a local file under PATH_BPOWER, so it must be present on the device.
		webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/attach.html");
		
		webView.getSettings().setDefaultTextEncodingName("gbk");

	}

	/**
	 * Bridge whose methods are called by page scripts. WebView invokes bridge methods off the main
	 * thread, so each one that touches views or starts activities posts to the handler.
	 */
	public class AttachObject {
		Activity activity;
		private Handler handler = null;
		private WebView webView = null;

		/**
		 * Both constructors do the same thing. They keep the activity and handler and look up the
		 * WebView by the same id used in initView.
		 */
		public AttachObject(Activity htmlActivity, Handler handler) {
			this.activity = htmlActivity;
			webView = (WebView) htmlActivity.findViewById(R.id.baozhangWebView);
			this.handler = handler;
		}

		public AttachObject(ClientMainActivity htmlActivity, Handler handler) {
			this.activity = htmlActivity;
			webView = (WebView) htmlActivity.findViewById(R.id.baozhangWebView);
			this.handler = handler;
		}
		
		public void webviewQuery(String sType,String subtype,String leibie,String sQryTxt)
		{
			
		}
		
		/**
		 * Renders the list passed in by the caller. Each existing attachment is appended to
		 * jsonArray before the page is refreshed.
		 */
		public void init() {
			System.out.println("init");
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < attaList.size(); i++) {
						JSONObject object = new JSONObject();
						AttachInfor aItem = attaList.get(i);
						try {
							object.put("fileName", aItem.sFileName);
							object.put("filePath", aItem.sFilePath);
							object.put("fileType", aItem.sFileType);

							jsonArray.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					setListView();
				}
			});
		}

		/**
		 * The page passes the row index as a string. The URL and local-path arrays are built in
		 * list order so that index selects the same item in C001_ViewImages.
		 */
		public void onItemClick(final String position) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					System.out.println("on item click");
					String[] arrayurl = new String[attaList.size()];
					String[] arrayfile = new String[attaList.size()];
					for (int i = 0; i < attaList.size(); i++) {
						AttachInfor aitem = attaList.get(i);
						String surl = aitem.URL;
						String sfilename = aitem.sFilePath;
						String sFileType = aitem.sFileType;
						arrayurl[i] = surl;
						arrayfile[i] = sfilename;
					}
					Intent intentViewImage = new Intent(C001_ReportAttachActivity.this, C001_ViewImages.class);
					intentViewImage.putExtra("url", arrayurl);
					intentViewImage.putExtra("file", arrayfile);
					intentViewImage.putExtra("position", Integer.parseInt(position));
					intentViewImage.putExtra("count", attaList.size());
					startActivity(intentViewImage);
				}
			});
		}

		/**
		 * Deletes the file at the given index, rebuilds jsonArray without it, then removes it from
		 * attaList. The rebuild runs before the removal so indices still line up. With three items
		 * and position "1", the page receives entries 0 and 2.
		 */
		public void delClick(final String position) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					System.out.println("del click");
					AttachInfor aitem = attaList.get(Integer.parseInt(position));
					File dirFile = new File(aitem.sFilePath);
					if (dirFile.exists())
						dirFile.delete();

					try {
						jsonArray = new JSONArray("[]");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					for (int i = 0; i < attaList.size(); i++) {
						JSONObject object = new JSONObject();
						AttachInfor aItem = attaList.get(i);
						try {
							object.put("fileName", aItem.sFileName);
							object.put("filePath", aItem.sFilePath);
							object.put("fileType", aItem.sFileType);
							if (i != Integer.parseInt(position))
								jsonArray.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					attaList.remove(Integer.parseInt(position));
					setListView();
				}
			});
		}

		public void picClick() {

			PublicTools.getmem_TOLAL();
			// Aborts with a low-memory message when the unused-memory figure from PublicTools is
			// below 1024, in that method's units.
			long m_lUnused = PublicTools.getmem_UNUSED(C001_ReportAttachActivity.this);
			if (m_lUnused < 1024) {
				PublicTools.displayLongToast("内存不足");
				return;
			} else {
				handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						// The fresh name is shared through sImageName with onActivityResult, which
						// reads the tmp file and writes the final file under this name.
						sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");
						
						String sFuncName = "故障";
						
						// Maps the form type to a folder label. Types not listed keep the default
						// label.
						if("w006200".equals(callformtype)||"w006219".equals(callformtype)||"w006229".equals(callformtype))
							sFuncName="故障报修";
						else if("w006201".equals(callformtype))
							sFuncName="故障分派";
						else if("w006202".equals(callformtype)||"w009142".equals(callformtype))
							sFuncName="接障处理";
						else if("w006203".equals(callformtype)||"w009143".equals(callformtype))
							sFuncName="故障响应";
						else if("w006204".equals(callformtype)||"w009144".equals(callformtype))
							sFuncName="故障修复";
						else if("w006205".equals(callformtype))
							sFuncName="故障验收";
						else if("w006211".equals(callformtype))
							sFuncName="道路故障分派";						
						else if("w006212".equals(callformtype))
							sFuncName="道路接障处理";
						else if("w006213".equals(callformtype))
							sFuncName="道路故障响应";
						else if("w006214".equals(callformtype))
							sFuncName="道路故障修复";
						else if("w006215".equals(callformtype))
							sFuncName="道路故障验收";
						else if("w006221".equals(callformtype))
							sFuncName="公交设施故障分派";						
						else if("w006222".equals(callformtype))
							sFuncName="公交设施接障处理";
						else if("w006223".equals(callformtype))
							sFuncName="公交设施故障响应";
						else if("w006224".equals(callformtype))
							sFuncName="公交设施故障修复";
						else if("w006225".equals(callformtype))
							sFuncName="公交设施故障验收";
						else if("w006207".equals(callformtype))
							sFuncName="反馈处理";
						else if("w006217".equals(callformtype))
							sFuncName="道路反馈处理";
						else if("w006227".equals(callformtype))
							sFuncName="公交设施反馈处理";
						else if("w006310".equals(callformtype))
							sFuncName="核查处理";
						
						String sPath = String.format("%sdir_img/",PublicTools.PATH_BPOWER);
						File out = new File(sPath);
						if (!out.exists())
							out.mkdirs();
						// For example, callformtype "w006201" gives dir_img/w006201_故障分派/ as the
						// destination folder.
						ImagesPath=String.format("%s%s_%s/",sPath,callformtype,sFuncName);
						out = new File(ImagesPath_tmp);					
						if (!out.exists()){
							out.mkdirs();
						}
						out = new File(ImagesPath);					
						if (!out.exists())
							out.mkdirs();

						// The camera branch later records this exact path as the attachment's
						// location.
						sFullFileImageName=String.format("%s%s", ImagesPath, sImageName);
						
						// 指定相机拍照的输出文件
						Uri uri = Uri.fromFile(new File(ImagesPath_tmp,sImageName));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						
						
						// This request code routes the result to the camera branch of
						// onActivityResult.
						startActivityForResult(intent, R.id.c001_bphoto);
					} catch (Exception e) {
					}
				}
			});

			}
		}

		/**
		 * Opens the ExDialog file browser starting at dir_img. The new sImageName names the scaled
		 * copy the import branch writes.
		 */
		public void importClick() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");
					Intent intent = new Intent();
					intent.putExtra("explorer_title", "文件管理器");
					String path = String.format("%s%s", PublicTools.PATH_BPOWER, "dir_img");
					// The data URI is the starting directory passed to ExDialog, with an image
					// MIME type.
					intent.setDataAndType(Uri.fromFile(new File(path)), "image/jpg");
					intent.setClass(C001_ReportAttachActivity.this, ExDialog.class);
					startActivityForResult(intent, R.id.c001_bimport);
				}
			});
		}
		
		/**
		 * Lets the page trigger the same result-returning exit as the hardware back key.
		 */
		public void backPress() {
			activity.onBackPressed();
		}
	}
	
	/**
	 * Replaces the default finish so the caller always receives the attachment list with
	 * RESULT_OK.
	 */
	@Override  
    public void onBackPressed()   
    {  
		backpress(); 
    }  
	

}
