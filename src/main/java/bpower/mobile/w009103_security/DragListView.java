package bpower.mobile.w009103_security;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of chosen entries in DialogAutoComDragList (layout autocomdraglist, id acdl_drag_list).
 * Its order is changed through the row menu (上移/下移/删除).
 */
public class DragListView extends ListView {

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
