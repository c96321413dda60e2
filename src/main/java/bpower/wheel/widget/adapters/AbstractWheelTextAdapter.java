package bpower.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字项适配器：每项是一个居中的TextView。
 * 子类可重写configureTextView调整每项的外观（getItem先填文字，再调用它）。
 */
public abstract class AbstractWheelTextAdapter {
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** 项数 */
	public abstract int getItemsCount();

	/** 第index项的文字 */
	protected abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 第index项的视图，index越界时返回null
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setSingleLine();
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
}
