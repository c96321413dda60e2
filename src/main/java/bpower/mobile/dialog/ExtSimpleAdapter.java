package bpower.mobile.dialog;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 附近案件列表（ActivityDialog）的适配器：按 from/to 把每行的文字绑定到 TextView，
 * 图标（drawable 资源号）绑定到 ImageView；行布局里没有的控件跳过。
 */
public class ExtSimpleAdapter extends SimpleAdapter {

	public ExtSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
