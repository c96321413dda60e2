/*
 * Makes the list measure at the full height of all its rows instead of scrolling within itself, so
 * it can sit inside a scrolling page.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The row list of C030_QualityInspectTable (layout c030_qualityinspecttable). It keeps its own
 * height in line with its rows, so the rows scroll with the page.
 */
public class ResizeListView extends ListView {

	public ResizeListView(Context context) {
		super(context);
	}

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An AT_MOST spec with a very large size lets ListView measure every row; shifting by 2 keeps
	 * the value within a MeasureSpec's size bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 按全部行的高度测量
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
