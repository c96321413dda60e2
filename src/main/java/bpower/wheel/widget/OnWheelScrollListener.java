package bpower.wheel.widget;

/**
 * 滚轮拖动开始、结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
