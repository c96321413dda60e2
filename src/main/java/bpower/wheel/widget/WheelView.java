package bpower.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import bpower.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示当前项及其上下各若干项（共visibleItems行），当前项在中间一行并加底色。
 * 上下拖动时每拖过一行高度当前项变一项，快速滑动按速度跳过若干项，点某一行则选中该行。
 */
public class WheelView extends LinearLayout {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int CENTER_COLOR = 0x302060C0;

	private AbstractWheelTextAdapter m_cAdapter = null;
	private int m_nCurrentItem = 0;
	private int m_nVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean m_bScrolling = false;
	private float m_fScrollY = 0;	// 未满一行的拖动距离
	private GestureDetector m_cDetector;
	private Paint m_cCenterPaint = new Paint();
	private List<OnWheelChangedListener> m_cChangingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> m_cScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		m_cCenterPaint.setColor(CENTER_COLOR);
		m_cDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				m_fScrollY = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!m_bScrolling) {
					m_bScrolling = true;
					for (OnWheelScrollListener l : m_cScrollingListeners)
						l.onScrollingStarted(WheelView.this);
				}
				int nRow = getRowHeight();
				m_fScrollY += distanceY;
				int nSteps = (int) (m_fScrollY / nRow);
				if (nSteps != 0) {
					m_fScrollY -= nSteps * nRow;
					moveBy(nSteps);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 约每秒8行的速度多走一项
				moveBy((int) (-velocityY / (getRowHeight() * 8)));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				moveBy((int) (e.getY() / getRowHeight()) - m_nVisibleItems / 2);
				return true;
			}
		});
	}

	private int getRowHeight() {
		return Math.max(1, getHeight() / m_nVisibleItems);
	}

	// 当前项移动nSteps项（限定在范围内）
	private void moveBy(int nSteps) {
		if (m_cAdapter == null || m_cAdapter.getItemsCount() == 0)
			return;
		int nIndex = Math.max(0, Math.min(m_cAdapter.getItemsCount() - 1, m_nCurrentItem + nSteps));
		setCurrentItem(nIndex);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		m_cAdapter = adapter;
		rebuild();
	}

	public void setVisibleItems(int count) {
		m_nVisibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return m_nCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项；index越界时不变。animated不使用（直接跳到该项）
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (m_cAdapter == null || index < 0 || index >= m_cAdapter.getItemsCount())
			return;
		int nOld = m_nCurrentItem;
		m_nCurrentItem = index;
		rebuild();
		if (nOld != index) {
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(m_cChangingListeners))
				l.onChanged(this, nOld, index);
		}
	}

	/**
	 * 显示第index项的视图；该项不在显示范围内时返回null
	 */
	public View getItemView(int index) {
		int nRow = index - (m_nCurrentItem - m_nVisibleItems / 2);
		return nRow >= 0 && nRow < getChildCount() ? getChildAt(nRow) : null;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		m_cChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		m_cScrollingListeners.add(listener);
	}

	// 重建显示的各行：当前项居中，范围外的行用不可见的第0项占位，使各行等高
	private void rebuild() {
		removeAllViews();
		if (m_cAdapter == null || m_cAdapter.getItemsCount() == 0)
			return;
		int nFirst = m_nCurrentItem - m_nVisibleItems / 2;
		for (int i = 0; i < m_nVisibleItems; i++) {
			int nIndex = nFirst + i;
			View view;
			if (nIndex >= 0 && nIndex < m_cAdapter.getItemsCount()) {
				view = m_cAdapter.getItem(nIndex, null, this);
			} else {
				view = m_cAdapter.getItem(0, null, this);
				view.setVisibility(INVISIBLE);
			}
			addView(view, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 当前项底色
		int nRow = getHeight() / m_nVisibleItems;
		int nTop = nRow * (m_nVisibleItems / 2);
		canvas.drawRect(0, nTop, getWidth(), nTop + nRow, m_cCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || m_cAdapter == null)
			return true;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		m_cDetector.onTouchEvent(event);
		int nAction = event.getActionMasked();
		if ((nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL) && m_bScrolling) {
			m_bScrolling = false;
			for (OnWheelScrollListener l : m_cScrollingListeners)
				l.onScrollingFinished(this);
		}
		return true;
	}
}
