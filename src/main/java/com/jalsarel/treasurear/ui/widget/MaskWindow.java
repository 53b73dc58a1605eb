package com.jalsarel.treasurear.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * A translucent full-screen mask, shown at once over the parent's window, that takes every touch
 * until it is dismissed.
 */
public class MaskWindow extends PopupWindow {

	public MaskWindow(Context context, View parent) {
		View view = new View(context);
		view.setBackgroundColor(0x80000000);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
