package bpower.mobile.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 跑马灯文本: 不需焦点也一直滚动的单行TextView (client_title_dialog的标题、服务器) */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
