/*
 * Shows a clear icon at the right end of the field whenever it holds text, and empties the field
 * when a touch is released over that end. onTextChanged keeps the icon in step with the text. The
 * touch handler acts only while the right compound drawable is set.
 */
package com.valrivel.fjwzydtfw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.valrivel.fjwzydtfw.R;

/**
 * Description: 带清除图标的输入框：有内容时显示清除图标，点击图标清空内容
 */
public class CustomEditTextClear extends EditText {

    private Drawable clearDrawable;

    public CustomEditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = context.getDrawable(R.mipmap.btn_clear);
        // setCompoundDrawables draws each drawable with the bounds it already has, so the bounds
        // must be set here first.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调用，此时图标尚未创建
        if (clearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is every x at or right of the right padding edge, so the icon is included.
        // For example, a width of 300 with 60 of total right padding accepts x from 240 on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are carried over, so only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
