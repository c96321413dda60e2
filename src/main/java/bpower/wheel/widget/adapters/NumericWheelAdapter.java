package bpower.wheel.widget.adapters;

import android.content.Context;

/**
 * 整数滚轮适配器：minValue..maxValue，第0项为minValue
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}
}
