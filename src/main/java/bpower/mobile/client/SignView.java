/*
 * Draws a four-bar signal indicator whose bar colours follow the phone's signal strength. The
 * constructor that takes attributes sizes the bars from a drawable's dimensions and creates a
 * listener; attaching to the window registers it for signal updates and detaching unregisters it.
 * Each update converts the reading to a dBm-like value, and setSignalStrength picks the colours
 * and redraws. The single-argument constructor leaves telephonyManager null, so that view never
 * listens and its colours stay 0.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;

public class SignView extends View{
	
	/** 信号条的边界坐标 */
	private int barLeft;
	private int barRight;
	private int barTop;
	private int barBottom;
	
	/** 信号条之间的水平偏移步长 */
	private int barStepX;
	/** 信号条之间的垂直间隔 */
	private int barStepY;
	
	private int bitmapWidth;
	private int bitmapHeight;
	
	private int color1;	
	private int color2;
	private int color3;
	private int color4;
	
	private Activity activity;
	private TelephonyManager telephonyManager;
	private MyPhoneStateListener phoneStateListener;
	
	public static final String TAG = "ElecView";

	public SignView(Context context) {
		super(context);
	}
	
	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity)context;
		/** 初始化BitMap，获取其高和宽 */
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.detail_back_unfocus);
		bitmapWidth = bmp.getWidth();
		bitmapHeight = bmp.getHeight();
		
		/** 初始化其他参数 */
		barStepX = 2;
		// Bars are spaced one sixth of the bitmap height apart; e.g. height 60 gives step 10,
		// barTop 10 and barBottom 12, so the four bars cover y 20–22, 30–32, 40–42 and 50–52.
		barStepY = bitmapHeight / 6;
		barLeft = 2;
		barRight = bitmapWidth;
		barTop = barStepY;
		barBottom = barStepY + 2;
		
		/** 创建手机状态侦听器，以获取当前的信号强度 */
		telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
	}

	/**
	 * Registration is tied to the attached state so the listener is not kept registered while the
	 * view is off screen.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	protected void onDetachedFromWindow() {
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDetachedFromWindow();
	}

	private class MyPhoneStateListener extends PhoneStateListener{
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			/** 获取当前信号强度 */
			int ASU = signalStrength.isGsm() ? -113 + 2 * signalStrength.getGsmSignalStrength() : signalStrength.getCdmaDbm();
			/** 根据信号强度，设置信号条的显示 */
			setSignalStrength(ASU);
		}
	}
	
	/** 根据信号强度，设置信号条的颜色，并且重画View */
	private void setSignalStrength(int ASU){
		// Each band turns one more bar from 0xFF11E33D to 0xFFA69E9E, starting with color4; e.g.
		// -73 falls in (-90, -70], so color4 and color3 get the second colour. A positive value
		// matches no band and leaves the previous colours.
		if((ASU > -40) && (ASU <= 0)){
			color4 = 0xFF11E33D;
			color3 = 0xFF11E33D;
			color2 = 0xFF11E33D;
			color1 = 0xFF11E33D;
		}else if((ASU > -70) && (ASU <= -40)){
			color4 = 0xFFA69E9E;
			color3 = 0xFF11E33D;
			color2 = 0xFF11E33D;
			color1 = 0xFF11E33D;
		}else if((ASU > -90) && (ASU <= -70)){
			color4 = 0xFFA69E9E;
			color3 = 0xFFA69E9E;
			color2 = 0xFF11E33D;
			color1 = 0xFF11E33D;
		}else if((ASU > -110) && (ASU <= -90)){
			color4 = 0xFFA69E9E;
			color3 = 0xFFA69E9E;
			color2 = 0xFFA69E9E;
			color1 = 0xFF11E33D;
		}else if(ASU <= -110){
			color4 = 0xFFA69E9E;
			color3 = 0xFFA69E9E;
			color2 = 0xFFA69E9E;
			color1 = 0xFFA69E9E;
		}
		invalidate();
	}
	
	/**
	 * Each lower bar starts barStepX further right and all end at barRight, so color4 is the top
	 * and widest bar and color1 the bottom and narrowest.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(color4);
		canvas.drawRect(barLeft, barTop + barStepY, barRight, barBottom + barStepY, paint);
		paint.setColor(color3);
		canvas.drawRect(barLeft + barStepX * 2, barTop + barStepY * 2, barRight, barBottom + barStepY * 2, paint);
		paint.setColor(color2);
		canvas.drawRect(barLeft + barStepX * 3, barTop + barStepY * 3, barRight, barBottom + barStepY * 3, paint);
		paint.setColor(color1);
		canvas.drawRect(barLeft + barStepX * 4, barTop + barStepY * 4, barRight, barBottom + barStepY * 4, paint);
	}
}
