package bpower.mobile.w006200_report;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.util.ArrayList;

public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, PullToRefreshListView.OnRefreshListener {

	public String[] QueryData;
	private void markToMap(int flag) {
		// 构造标注点
		ArrayList<PoistionInfor> mPosInfor = new ArrayList<PoistionInfor>();
		PoistionInfor pinfor = new PoistionInfor();
		pinfor.setTitle(QueryData[4]);
		pinfor.setMsg(QueryData[11]);
		// QueryData[16] holds the longitude and QueryData[17] the latitude; null or empty values
		// stop before any map is opened.
		if (QueryData[16] == null || QueryData[17] == null
				|| "".equals(QueryData[16]) || "".equals(QueryData[17])) {
			PublicTools.displayLongToast("坐标信息不正确!");
			return;
		} else {
			try {
				Double dlng = Double.valueOf(QueryData[16]);
				Double dlat = Double.valueOf(QueryData[17]);
				// Both values must lie in 1..359 inclusive, so "120.5" and "31.2" pass while "0.5"
				// fails; a non-numeric value throws and ends in the same toast.
				if (dlng < 1 || dlng > 359 || dlat < 1 || dlat > 359) {
					PublicTools.displayLongToast("坐标信息不正确!");
					return;
				}
			} catch (Exception e) {
				PublicTools.displayLongToast("坐标信息不正确!");
				return;
			}
		}

		String zuobiao[] = new String[] { QueryData[16], QueryData[17] };
		if (zuobiao.length == 2) {
			String ret[] = null;
			try {
				// Flag 0, 1 and 2 must match the cases below; any other flag converts nothing and
				// starts no activity.
				switch (flag) {
				case 0:
					ret = PublicTools.getBaiduLngLat(zuobiao[0], zuobiao[1]);
					break;
				case 1:
					ret = PublicTools.getGoogleLngLat(zuobiao[0], zuobiao[1]);
					break;
				case 2: // 宜兴地图使用火星坐标
					ret = PublicTools.Wgs2Mars(zuobiao[0], zuobiao[1]);
					break;
				}
				// A null result leaves the point's coordinates unset by this method, but the point
				// is still sent.
				if (ret != null) {
					pinfor.setLng(Double.valueOf(ret[0]));
					pinfor.setLat(Double.valueOf(ret[1]));
				}
			} catch (Exception e) {
				PublicTools.displayLongToast("坐标信息不正确!");
				return;
			}
		}
		mPosInfor.add(pinfor);

		Intent intent = null;
		switch (flag) {
		case 0: // 百度地图
			intent = new Intent("bpower.mobile.baidumap.ShowPointsOnMap",
					Uri.parse(String.format("calltype://%s", "w000000")));
			break;
		case 1:
			intent = new Intent("bpower.mobile.googlemap.ShowPointsOnMap",
					Uri.parse(String.format("calltype://%s", "w000000")));
			break;
		case 2:
			intent = new Intent("bpower.mobile.yixingmap.ShowPointsOnMap",
					Uri.parse(String.format("calltype://%s", "w000000")));
			break;
		}
		if (intent != null) {
			intent.putParcelableArrayListExtra("points", mPosInfor);
			intent.putExtra("FormTitle",
					((TextView) findViewById(R.id.client_textTitle)).getText()
							.toString());
			// startActivity throws when no installed activity handles the action, which is
			// reported as a missing map module.
			try {
				startActivity(intent);
			} catch (Exception e) {
				PublicTools.displayLongToast("请安装地图模块！");
			}
		}
	}
	private void setTextToBmp(Bitmap bmp,String txt,int ntop)
	{
		//draw the title
	    if((bmp==null)||(txt==null))
	    {
	        return ;
	    }
	    String familyName = "宋体";  
	    Canvas canvasTmp = new Canvas ( bmp );
	    canvasTmp.drawColor(Color.TRANSPARENT );
	    Paint p = new Paint ();  
	    Typeface font = Typeface. create(familyName, Typeface. BOLD);  
	    p. setColor (Color.RED);  
	    p. setTypeface(font);  
	    p.setTextSize(20);

	    canvasTmp.drawBitmap(bmp, 0, 0, p);

	    // Wider-or-square bitmaps get horizontal text at y = ntop; taller ones get text along a
	    // vertical path with offset ntop minus width, e.g. ntop 500 and width 480 give 20.
	    if(bmp.getWidth()>=bmp.getHeight())
	    {
		    canvasTmp.drawText(txt,20,ntop,p);
	    }
	    else
	    {
	        Path path=new Path();
	        path.lineTo(0, 500);
	        canvasTmp.drawTextOnPath(txt, path, 20, ntop-bmp.getWidth(), p);
	   }

	   canvasTmp.save (Canvas.ALL_SAVE_FLAG);  
	   canvasTmp.restore ();
	}
	private void setTextToBmp2(Bitmap bmp,String txt,int ntop)
	{
		//draw the title
	    if((bmp==null)||(txt==null))
	    {
	        return ;
	    }
	    String familyName = "宋体";  

	    // The text goes into a new bitmap with bmp's size and config, and bmp itself is not drawn
	    // on.
	    Bitmap resizedBitmap=Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),bmp.getConfig()); 
	    if(resizedBitmap==null)
	    {
	    	PublicTools.displayLongToast("图片格式错误");
	    }
	    else
	    {
		    Canvas canvasTmp = new Canvas ( resizedBitmap );
		    canvasTmp.drawColor(Color.TRANSPARENT );
		    Paint p = new Paint ();  
		    Typeface font = Typeface. create(familyName, Typeface. BOLD);  
		    p. setColor (Color.RED);  
		    p. setTypeface(font);  
		    p.setTextSize(20);
	
		    canvasTmp.drawBitmap(resizedBitmap, 0, 0, p);
	
		    if(resizedBitmap.getWidth()>=resizedBitmap.getHeight())
		    {
			    canvasTmp.drawText(txt,20,ntop,p);
		    }
		    else
		    {
		        Path path=new Path();
		        path.lineTo(0, 500);
		        canvasTmp.drawTextOnPath(txt, path, 20, ntop-resizedBitmap.getWidth(), p);
		   }
	
		   canvasTmp.save (Canvas.ALL_SAVE_FLAG);  
		   canvasTmp.restore ();
	    }
	}
	private void startGetAddress() {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		// The ID and call ID are set to the same value, here 9.
		cExecutor.setID(9);
		cExecutor.setCallId(9);
		cExecutor.start();
	}
	private void startGetAddressImage(String lng, String lat,String title) {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setID(7);
		cExecutor.setCallId(7);
		cExecutor.setLng(lng);
		cExecutor.setLat(lat);
		cExecutor.setTitle(title);
		cExecutor.start();
	}
}
