/*
 * A ListView that, when dragged downward while its first row sits flush at the top, shifts its
 * content by half the finger travel. Each constructor builds a GestureDetector whose onScroll
 * decides whether the list is pulled past its edge. dispatchTouchEvent feeds every touch event to
 * that detector and records in outBound whether onScroll consumed it. It then starts an 800 ms
 * rollback animation and clears the scroll before handing the event to ListView.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

/**
 * 带回弹效果的列表
 *
 */
public class BouncyListView extends ListView {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 是否越界
	 */
	private boolean outBound=false;
	/**
	 * 手势检测器
	 */
	GestureDetector mGestureDetector;
	/**
	 * 距离
	 */
	private int distance;
	/**
	 * 第一个触发位置
	 */
	private int firstOut;
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public BouncyListView(Context context) {
		super(context);
		// Only onScroll does any work; the other callbacks return false, so taps, presses and
		// flings are left to ListView.
		mGestureDetector = new GestureDetector(BouncyListView.this.context,new GestureDetector.OnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			public void onShowPress(MotionEvent e) {
				
			}
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				int fPos = getFirstVisiblePosition();
				int lPos = getLastVisiblePosition();
				int iCount = getCount();
				// The list is already pulled out but now shows neither its first nor its last
				// item, so the offset is dropped and the pull stops.
				if(outBound && (fPos!=0 && lPos!=iCount-1)){
					scrollTo(0, 0);
				}else{
					// getChildAt takes a child index, so when fPos is 0 this is the top row.
					View lastView = getChildAt(fPos);
					// Until a pull starts, firstOut follows the current finger Y, so the first
					// pulling event yields a distance of 0.
					if(!outBound)firstOut = (int) e2.getRawY();
					// A new pull needs the top row at 0 and distanceY below 0, meaning the finger
					// moved down; once outBound is set, movement in any direction continues it.
					if (lastView != null && (outBound || (fPos == 0 && (lastView.getTop() == 0) && distanceY < 0))) {
						distance = firstOut - (int) e2.getRawY();
						// Half the travel is applied: a finger moving from Y 300 to 500 gives
						// distance -200 and scrollTo(0, -100), so the content shifts 100 px down.
						scrollTo(0, distance / 2);
						return true;
					}
				}
				return false;
			}
			public void onLongPress(MotionEvent e) {
			}
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		this.context = context;
	}
	
    public BouncyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(BouncyListView.this.context,new GestureDetector.OnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			public void onShowPress(MotionEvent e) {
			}
			// Same logic as the listener in the one-argument constructor.
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				int fPos = getFirstVisiblePosition();
				int lPos = getLastVisiblePosition();
				int iCount = getCount();
				if(outBound && (fPos!=0 && lPos!=iCount-1)){
					scrollTo(0, 0);
				}else{
					View lastView = getChildAt(fPos);
					if(!outBound)firstOut = (int) e2.getRawY();
					if (lastView != null && (outBound || (fPos == 0 && (lastView.getTop() == 0) && distanceY < 0))) {
						distance = firstOut - (int) e2.getRawY();
						scrollTo(0, distance / 2);
						return true;
					}
				}
				return false;
			}
			public void onLongPress(MotionEvent e) {
			}
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		this.context = context;
	}
    
    public BouncyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(BouncyListView.this.context,new GestureDetector.OnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			public void onShowPress(MotionEvent e) {
			}
			// Same logic as the listener in the one-argument constructor.
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				int fPos = getFirstVisiblePosition();
				int lPos = getLastVisiblePosition();
				int iCount = getCount();
				if(outBound && (fPos!=0 && lPos!=iCount-1)){
					scrollTo(0, 0);
				}else{
					View lastView = getChildAt(fPos);
					if(!outBound)firstOut = (int) e2.getRawY();
					if (lastView != null && (outBound || (fPos == 0 && (lastView.getTop() == 0) && distanceY < 0))) {
						distance = firstOut - (int) e2.getRawY();
						scrollTo(0, distance / 2);
						return true;
					}
				}
				return false;
			}
			public void onLongPress(MotionEvent e) {
			}
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		this.context = context;
    }
    
	public boolean dispatchTouchEvent(MotionEvent event) {
		int act = event.getAction();
		if(act==MotionEvent.ACTION_UP||act==MotionEvent.ACTION_CANCEL){
			if(outBound){
				outBound = false;
			}
		}
		// outBound is true only for events the detector consumed, which here means onScroll
		// returned true; this overwrites the UP/CANCEL reset above.
		if(mGestureDetector.onTouchEvent(event)==false){
			outBound = false;
		}else{
			outBound = true;
		}
		//回滚动画
		Rect rect = new Rect();
		// The rect is read while any scroll from onScroll is still applied, so rect.top reflects
		// that offset; the animation then runs from -top to top over 800 ms while the scroll is
		// cleared.
		getLocalVisibleRect(rect);
		TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, rect.top);
		am.setDuration(800);
		startAnimation(am);
		scrollTo(0, 0);
		return super.dispatchTouchEvent(event);
	}
	
}
