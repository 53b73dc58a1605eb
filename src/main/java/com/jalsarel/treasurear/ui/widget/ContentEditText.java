/*
 * A TextWatcher calls updateCleanIcon after every edit, and setNeedCleanIcon calls it too, so the
 * right-hand drawable tracks both the text length and the flag. onTouchEvent treats a release
 * inside the icon's width, measured in from the right padding, as a tap on it.
 */
package com.jalsarel.treasurear.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input field that shows a clear icon at its right end while it holds text; a tap on the
 * icon empties it. setNeedCleanIcon(false) turns the icon off.
 */
public class ContentEditText extends EditText {

    private boolean needCleanIcon = true;
    private Drawable cleanIcon;

    public ContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        cleanIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // its intrinsic size.
        cleanIcon.setBounds(0, 0, cleanIcon.getIntrinsicWidth(), cleanIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCleanIcon();
            }
        });
    }

    public void setNeedCleanIcon(boolean needCleanIcon) {
        this.needCleanIcon = needCleanIcon;
        updateCleanIcon();
    }

    private void updateCleanIcon() {
        // The icon shows only when enabled and the field is not empty.
        boolean show = needCleanIcon && length() > 0;
        setCompoundDrawables(null, null, show ? cleanIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, non-null only while the icon shows. Example: width 300,
        // padding 10 and icon 48 make any x above 242 count as a tap on it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - cleanIcon.getIntrinsicWidth()) {
            // Emptying the text fires the watcher, which hides the icon; returning true keeps the
            // tap from also moving the cursor.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
