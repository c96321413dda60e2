package bpower.mobile.w006200_report;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.dialog.ActivityDialog;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class C001_ReportActivityOld extends BPowerRPCTabActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, View.OnTouchListener, PullToRefreshListView.OnRefreshListener
{
	private TabHost tabHost;
	private int m_quality;
	private int m_width;
	private int m_height;
	private String sFullFileImageName;
	private String sImageName;

	private String ImagesPath=PublicTools.PATH_BPOWER+"dir_img/";
	private String ImagesPath_tmp=PublicTools.PATH_BPOWER+"dir_img/tmp/";

	private String sFullFileVideoName;
	private String sVidioName;
	private String[] QueryData;
	private AttachAdapter attaAdapter;
	
	private void markToMap(int flag)
	{
		ArrayList<PoistionInfor> mPosInfor=new ArrayList<PoistionInfor>();
		PoistionInfor pinfor=new PoistionInfor();
		pinfor.setTitle(QueryData[4]);
		pinfor.setMsg(QueryData[11]);
		
		if(QueryData[16]==null||QueryData[17]==null||"".equals(QueryData[16])||"".equals(QueryData[17]))
		{
			PublicTools.displayLongToast("坐标信息不正确!");
		}
		else
		{
			try
			{
				Double dlng=Double.valueOf(QueryData[16]);
				Double dlat=Double.valueOf(QueryData[17]);
				
				// Both values must lie in [1, 359]; anything else, or a parse failure, ends here
				// with a toast and no map call.
				if(dlng<1||dlng>359||dlat<1||dlat>359)
				{
					PublicTools.displayLongToast("坐标信息不正确!");
					return;
				}

			} catch (Exception e)
			{
				PublicTools.displayLongToast("坐标信息不正确!");
				return;
			}
			
			String[] zuobiao=new String[2];
			zuobiao[0]=QueryData[16];
			zuobiao[1]=QueryData[17];
			//对坐标进行处理
			int coordinate_f=flag;
			if(zuobiao.length==2)
			{
			    try
				{
			    	String[] ret=null;
	
			    	// flag picks the coordinate conversion: 0 Baidu, 1 Google, 2 Mars. Any other
			    	// value leaves ret null and starts no map below. A null ret still sends the
			    	// point, just without setLng/setLat.
			    	switch (coordinate_f)
					{
					case 0://baidu
						ret=PublicTools.getBaiduLngLat(zuobiao[0], zuobiao[1]);
						break;
					case 1://google
						ret=PublicTools.getGoogleLngLat(zuobiao[0], zuobiao[1]);
						break;
					case 2://mars
						ret=PublicTools.Wgs2Mars(zuobiao[0], zuobiao[1]);
						break;
					}
			    	
			    	if(ret!=null)
					{
			    		pinfor.setLng(Double.valueOf(ret[0]));
						pinfor.setLat(Double.valueOf(ret[1]));
					}
				}
			    catch (Exception e) {
			    	PublicTools.displayLongToast("坐标信息不正确!");
					return;
				}
				
			}
			
			
			mPosInfor.add(pinfor);
			
			
			Intent intent=null;
			// This switch must use the same flag values as the conversion above, so that the
			// converted coordinates go to the matching map.
			switch (flag) {
			case 0:
				intent= new Intent("bpower.mobile.baidumap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
				break;
			case 1:
				intent= new Intent("bpower.mobile.googlemap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
				break;
			case 2:
				intent= new Intent("bpower.mobile.yixingmap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
				break;
			default:
				break;
			}
			
			
			if(intent!=null)
			{
				
				intent.putParcelableArrayListExtra("points", mPosInfor); 
				
				intent.putExtra("FormTitle", ((TextView)findViewById(R.id.client_textTitle)).getText().toString());
				try
				{
					// startActivity throws when no activity handles the action, which is reported
					// here as a missing map module.
					startActivity(intent);
				}
				catch (Exception e)
				{
					PublicTools.displayLongToast("请安装地图模块！");
				}
			}
		}
		
		
	}

	/**
	 * Draws the watermark in place, so bmp must be mutable or the Canvas constructor throws.
	 * Landscape puts the text at x=20, baseline ntop. Portrait runs it along a vertical 500-pixel
	 * path with vOffset ntop-width. For example, ntop 30 and width 480 give -450.
	 */
	private void setTextToBmp(Bitmap bmp, String txt,int ntop)
	{
		if(bmp==null||txt==null) return;
		Canvas canvasTemp = new Canvas(bmp);
		canvasTemp.drawColor(Color.TRANSPARENT);
		
		Paint p = new Paint();  
		String familyName ="宋体";  
		
		Typeface font = Typeface.create(familyName,Typeface.BOLD);  
		p.setColor(Color.RED);  
		p.setTypeface(font);  
		p.setTextSize(20);  
		canvasTemp.drawBitmap(bmp, 0, 0, p);  
		if(bmp.getWidth()>=bmp.getHeight())
			canvasTemp.drawText(txt,20, ntop, p);  
		else
		{
			Path path = new Path();  
			path.lineTo(0, 500);  
			canvasTemp.drawTextOnPath(txt,path,20,ntop-bmp.getWidth(), p);  
		}

		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();

		
	}
	
	/**
	 * The fallback used when setTextToBmp throws. The Canvas is built on a fresh bitmap of the
	 * same size and config, so bmp_o itself is never drawn on.
	 */
	private void setTextToBmp2(Bitmap bmp_o, String txt,int ntop)
	{
		if(bmp_o==null||txt==null) return;
		
		Bitmap bmp=Bitmap.createBitmap(bmp_o.getWidth(), bmp_o.getHeight(), bmp_o.getConfig());
		if(bmp==null) 
		{
			PublicTools.displayLongToast("图片格式错误");
			return;
		}
		
		Canvas canvasTemp = new Canvas(bmp);
		canvasTemp.drawColor(Color.TRANSPARENT);
		
		Paint p = new Paint();  
		String familyName ="宋体";  
		
		Typeface font = Typeface.create(familyName,Typeface.BOLD);  
		p.setColor(Color.RED);  
		p.setTypeface(font);  
		p.setTextSize(20);  
		canvasTemp.drawBitmap(bmp, 0, 0, p);  
		if(bmp.getWidth()>=bmp.getHeight())
			canvasTemp.drawText(txt,20, ntop, p);  
		else
		{
			Path path = new Path();  
			path.lineTo(0, 500);  
			canvasTemp.drawTextOnPath(txt,path,20,ntop-bmp.getWidth(), p);  
		}

		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();

		
	}



	
	private void startGetAddress()
	{
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(9);
		cExecutor.setCallId(9); 
		cExecutor.start();		
	}
	
	private void startGetAddressImage(String lng, String lat, String sImgPath)
	{
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(7);
		cExecutor.setCallId(7); 
		cExecutor.setLng(lng);
		cExecutor.setLat(lat);
		cExecutor.setTitle(sImgPath);
		cExecutor.start();		
	}

	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == R.id.c001_bphoto)
	{
		Bitmap bmp = null;
		// Without result data, the camera is taken to have written to ImagesPath_tmp+sImageName.
		// That file is also the last resort when the Uri or the "data" extra yields nothing.
		if (data == null)
		{
			bmp=BitmapFactory.decodeFile(ImagesPath_tmp+sImageName);
		}
		else
		{
			Uri uriphoto = data.getData();
			if (uriphoto != null)
			{
				bmp = BitmapFactory.decodeFile(uriphoto.getPath());
			}
			else
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					bmp = (Bitmap) extras.get("data");
				}
			}
		}
		if(bmp==null) bmp=BitmapFactory.decodeFile(ImagesPath_tmp+sImageName);
		if (bmp == null)
		{
			PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			return;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// 480x640 is the default target whenever either size is unset.
		if(m_width==0||m_height==0)
			{
				m_width=480;
				m_height=640;
			}
		float scaleWidth = ((float) m_width) / width;
		float scaleHeight = ((float) m_height) / height;
		Matrix matrix = new Matrix();
		
		//android压缩图片时，只应该按一个比例压缩，否则图像会变形
		float minscale=Math.min(scaleWidth, scaleHeight);
		matrix.postScale(minscale, minscale);
		// The scale is applied to both axes, so the aspect ratio is kept. For example, a 3000x2000
		// photo with a 480x640 target gives 0.16 and 0.32, min 0.16, so the result is 480x320.
		// Images smaller than the target are scaled up: a 240x320 image gets 2.0.
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		FileOutputStream outputStream = null;
		try
		{
			String sPath=ImagesPath;
		    // The file written here must be the one sFullFileImageName names, because the
		    // attachment is only added if that path exists after compress.
		    File out = new File(sPath, sImageName);
			outputStream = new FileOutputStream(out);
		}
		catch (FileNotFoundException e)
		{
			outputStream = null;
		}

		if (outputStream != null)
		{
			AttachInfor aitem = new AttachInfor();
			aitem.sFilePath = sFullFileImageName;
			aitem.sFileName = sImageName;
			aitem.sFileType = "图片";
			
			SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_hh:mm");
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			
			aitem.Time = formatter2.format(PublicTools.getServerTime_Date());
			
			double dlng=Double.valueOf(aitem.Lng);
			double dlat=Double.valueOf(aitem.Lat);
			String sbmptxt=String.format("%s,%s_%s,%s", formatter.format(PublicTools.getServerTime_Date()),aitem.Lng,aitem.Lat,ClientKernel.getKernel().getUserName());
			// Coordinates outside the open range (0, 360) are replaced by a text in the watermark,
			// which keeps time and user name.
			if(dlng<=0.0||dlng>=360.0||dlat<=0.0||dlat>=360.0)
				sbmptxt=String.format("%s,%s,%s", formatter.format(PublicTools.getServerTime_Date()),"无法获取坐标",ClientKernel.getKernel().getUserName());	
			setTextToBmp(resizedBitmap,sbmptxt,30);
			// m_quality is the JPEG quality passed to compress, in the range 0 to 100.
			if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))
			{
				//检查sFullFileImageName对应的文件是否存在，
				//如果存在，则成功
				if((new File(sFullFileImageName)).exists())
				{
					attaAdapter.addAttach(aitem);
					// Tab 1 holds the attachment list, so it is shown after each successful add.
					tabHost.setCurrentTab(1);
				}
			}
		}
		
		return;
	}
	else if (requestCode == R.id.c001_bvidio)
	{
		if (data != null)
		{
			Uri uriVideo = data.getData();
			if (uriVideo != null)
			{
				Cursor cursor = getContentResolver().query(uriVideo, null, null, null, null);
				if (cursor != null)
				{
					// Only the first row's "_data" column is copied. Success is judged only by
					// whether the destination file exists.
					if (cursor.moveToNext()) PublicTools.Copy(cursor.getString(cursor.getColumnIndex("_data")), sFullFileVideoName);
					//检查sFullFileVideoName对应的文件是否存在，
					//如果存在，则成功
					if((new File(sFullFileVideoName)).exists())
					{
						AttachInfor aitem = new AttachInfor();
						aitem.sFilePath = sFullFileVideoName;
						aitem.sFileName =sVidioName;
						aitem.sFileType = "录像";
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						aitem.Time = formatter.format(new Date());
						attaAdapter.addAttach(aitem);
						tabHost.setCurrentTab(1);
					}
				}
			}
		}
	}
	else if(requestCode == R.string.c001_app_name)
	{
		//获取坐标的详细地址
		
		boolean bgetaddress=false;
		// A result code of 20 carries the address. Any other code, or an empty address, makes
		// startGetAddress request it again.
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sAddr=b.getString("Addr");
			
			if(sAddr!=null&&!"".equals(sAddr))
			{
				// The same address fills both the fault location and the road name fields.
				EditText txtname=(EditText)findViewById(R.id.c001_etguzhangfashengdi);
				txtname.setText(sAddr);
				txtname=(EditText)findViewById(R.id.c001_etguzhangluming);
				txtname.setText(sAddr);
				bgetaddress=true;
			}
		}
		
		if(!bgetaddress)
		{
			startGetAddress();
		}
		
		
	}
	else if(requestCode==R.id.c001_txtduixiangbianhao)
	{
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sobjid=b.getString("zhandianbianhao");
			String sobjname=b.getString("zhandianmingcheng");
			String sobjzone=b.getString("zhandiansuoshuquyu");
			String sobjfanwei=b.getString("zhandianfangwei");
			
			
			TextView textView=(TextView)findViewById(R.id.c001_etduixiangbianhao);
			textView.setText(sobjid);
			EditText editView=(EditText)findViewById(R.id.c001_etduixiangmingcheng);
			editView.setText(sobjname);
			editView=(EditText)findViewById(R.id.c001_etduixiangsuoshuquyu);
			editView.setText(sobjzone);
			editView=(EditText)findViewById(R.id.c001_etduixiangfangwei);
			editView.setText(sobjfanwei);
		}
	}
	else if(requestCode==R.id.c001_txtsheshileixing2||
			requestCode==R.id.c001_txtsunhuaichengdu3||
			requestCode==R.id.c001_bshezhisheshileixing)
	{
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sshebeileixing=b.getString("sheshileixing");
			
			TextView textView=(TextView)findViewById(R.id.c001_txtsheshileixing2);
			textView.setText(sshebeileixing);
			String sunhuaicd=b.getString("sunhuaileixing");
			textView=(TextView)findViewById(R.id.c001_txtsunhuaichengdu3);
			textView.setText(sunhuaicd);
			// Both facility type and damage degree are set before the description is regenerated
			// from them.
			genGuZhangMiaoShu();
			
			
		
		}
	}
	else if(requestCode == R.id.c001_txtsunhuaichengdu4)
	{
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sunhuaileixing=b.getString("sunhuaileixing");
			
			TextView textView=(TextView)findViewById(R.id.c001_txtsunhuaichengdu4);
			textView.setText(sunhuaileixing);
			
			
		
		}
	}
	else if(requestCode==R.id.c001_bshezhibiaozhundaolu||requestCode==R.id.c001_bshezhishenbaodaolu)
	{
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			// Both buttons read the same "biaozhundaolu" key. Only the standard road is also
			// copied into the fault road name.
			String sretvalue=b.getString("biaozhundaolu");
			if(requestCode==R.id.c001_bshezhibiaozhundaolu)
			{
				EditText txtName=(EditText)findViewById(R.id.c001_etbiaozhundaolu);
				txtName.setText(sretvalue);
				txtName=(EditText)findViewById(R.id.c001_etguzhangluming);
				txtName.setText(sretvalue);
			}
			else
			{
				EditText txtName=(EditText)findViewById(R.id.c001_etshenbaodaolu);
				txtName.setText(sretvalue);
			}

			
		}
	}
	else if(requestCode==R.id.c001_bimport)
	{
		//导入图片后的处理
		if(resultCode ==android.app.Activity.RESULT_OK&&data!=null)
		{
			Uri uriImport = data.getData();
			String photofilename = uriImport != null ? uriImport.getPath() : null;
			if(photofilename==null) photofilename=data.getStringExtra("path");
			// The extension test is case-insensitive and has no dot, so any name ending in those
			// letters passes. A null name skips this test and is caught below.
			if(photofilename!=null&&(!photofilename.toLowerCase().endsWith("jpeg"))
					&&(!photofilename.toLowerCase().endsWith("jpg"))
					&&(!photofilename.toLowerCase().endsWith("bmp"))
					&&(!photofilename.toLowerCase().endsWith("png")))
					{
						PublicTools.displayLongToast("请选择图片");
						return;
					}
			
			if(photofilename==null)
			{
				PublicTools.displayLongToast("照片导入有误，请重新导入！");
				return;
			}
			PublicTools.logDebug("报障", String.format("导入图片：%s", "BitmapFactory.decodeFile"));
			
			Bitmap bmp=null;
			try
			{
				bmp=BitmapFactory.decodeFile(photofilename);
			}
			catch (Exception e)
			{
				PublicTools.displayLongToast("照片导入有误，请重新导入！");
				return;
			}
			
				if(bmp==null)
					PublicTools.displayLongToast("装载图片文件出错，请检查图片格式是否正确！");
				else
				{
					int width = 0;
					int height =0;
					float scaleWidth = 0;
					float scaleHeight = 0;
					try
					{
						width = bmp.getWidth();
						height =bmp.getHeight();
						
						if(m_width==0||m_height==0)
						{
							m_width=480;
							m_height=640;
						}
						scaleWidth = ((float) m_width) / width;
						scaleHeight = ((float) m_height) / height;
					} catch (Exception e1)
					{
						PublicTools.displayLongToast("装载图片文件出错，请检查图片文件是否正确，再重新导入");
						PublicTools.freebmp(bmp);
						return;
					}
					
					PublicTools.logDebug("报障", String.format("导入图片：%s", "new Matrix()"));
					
					Matrix matrix = new Matrix();
					//android压缩图片时，只应该按一个比例压缩，否则图像会变形
					float minscale=Math.min(scaleWidth, scaleHeight);
					matrix.postScale(minscale, minscale);
					
					PublicTools.logDebug("报障", String.format("导入图片：%s", "Bitmap.createBitmap"));
					Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
					if(resizedBitmap==null)
					{
						PublicTools.displayLongToast("图片格式错误");
						PublicTools.freebmp(bmp);
						return;
					}
					
					FileOutputStream outputStream = null;
					try
					{
					   sFullFileImageName=String.format("%s%s",ImagesPath,sImageName);
					   File out = new File(sFullFileImageName);
						outputStream = new FileOutputStream(out);
					}
					catch (FileNotFoundException e)
					{
						outputStream = null;
						PublicTools.freebmp(bmp);
					}

					if (outputStream != null)
					{
						PublicTools.logDebug("报障", String.format("导入图片：%s", "new AttachInfor()"));
						
						AttachInfor aitem = new AttachInfor();
						aitem.sFilePath = sFullFileImageName;
						aitem.sFileType = "图片";
						
						SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_hh:mm");
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						// Imported photos take their time from the file's last-modified date
						// rather than the server time used for camera shots.
						Date dt=new Date((new File(photofilename)).lastModified());
						
						aitem.Time =formatter2.format(dt);
						
						double dlng=Double.valueOf(aitem.Lng);
						double dlat=Double.valueOf(aitem.Lat);
						
						String sbmptxt=String.format("%s,%s_%s,%s", formatter.format(dt),aitem.Lng,aitem.Lat,ClientKernel.getKernel().getUserName());
						if(dlng<=0.0||dlng>=360.0||dlat<=0.0||dlat>=360.0)
							sbmptxt=String.format("%s,%s,%s", formatter.format(dt),"无法获取坐标",ClientKernel.getKernel().getUserName());	
						
						PublicTools.logDebug("报障", String.format("导入图片：%s", "setTextToBmp"));
						try
						{
							setTextToBmp(resizedBitmap,sbmptxt,30);
						} catch (Exception e)
						{
							// Taken when the resized bitmap cannot be drawn on in place.
							setTextToBmp2(resizedBitmap, sbmptxt, 30);
						}
						
						PublicTools.logDebug("报障", String.format("导入图片：%s", "resizedBitmap.compress"));
						
						if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))
						{
							PublicTools.logDebug("报障", String.format("导入图片：%s", "new File(sFullFileImageName)"));
							//检查sFullFileImageName对应的文件是否存在，
							//如果存在，则成功
							File out = new File(sFullFileImageName);
							if(!out.exists())
							{
								PublicTools.freebmp(bmp);
								return;
							}
							// The file name comes from the written file, since sImageName is only
							// combined into the path here.
							aitem.sFileName = out.getName();
							 
							attaAdapter.addAttach(aitem);
							 
							tabHost.setCurrentTab(1);
							
							PublicTools.logDebug("报障", String.format("导入图片：%s", "完成"));
										
						}
					}
					
					// bmp is freed on every exit after decoding, except when the decode itself
					// throws.
					PublicTools.freebmp(bmp);
				}
		}
	}
	else if (requestCode == R.id.c005_check_repeat)
	{
		// Leaves the screen when the repeat-check dialog did not choose to continue.
		if((!ActivityDialog.isContinue))
		{
			backpress();
		}
	}
}

	


}
