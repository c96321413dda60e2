package bpower.mobile.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 标题栏的时间显示; ELEC为最近一次得到的电量(百分比), ClientTitleDialog显示它 */
public class TimeView extends TextView {
	public static int ELEC = 0;

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
