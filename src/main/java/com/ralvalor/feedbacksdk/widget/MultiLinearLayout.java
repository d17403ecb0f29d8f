/*
 * A flow layout for tappable option buttons. addNameBtn adds a CheckBox that carries its code.
 * onMeasure and onLayout walk the children with the same wrapping rule, so the measured height
 * matches the rows actually placed. A child starts a new row when it is not first in its row and
 * its right edge would pass the right padding. None of the setters request a new layout. Button
 * padding only reaches buttons added after it is set; spacing applies on the next measure and
 * layout pass.
 */
package com.ralvalor.feedbacksdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * 按行排列名称按钮、一行放不下时自动换行的布局。
 * mLeft/mTop/mRight/mBottom 为按钮内边距，maginLeftAndRight/maginTopAndBottom 为按钮之间的横向/纵向间距。
 */
public class MultiLinearLayout extends ViewGroup {

    /**
     * Inner padding for each button, copied into the button once in addNameBtn.
     */
    private int mLeft, mTop, mRight, mBottom;
    /**
     * Gaps between buttons: horizontal after each button, vertical above each row and below the
     * last row.
     */
    private int maginLeftAndRight, maginTopAndBottom;
    private OnNameButtonListener nameButtonListener;

    public MultiLinearLayout(Context context) {
        super(context);
    }

    public MultiLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加一个名称按钮，点击时把它的 code 交给监听
     */
    public void addNameBtn(Context context, String name, CheckBox btn, final String code) {
        btn.setText(name);
        // The tag lets other code read the code back from the view. The listener gets the code
        // directly through the closure.
        btn.setTag(code);
        btn.setPadding(mLeft, mTop, mRight, mBottom);
        // This replaces any click listener already on the CheckBox. The checked state still
        // toggles, because CompoundButton toggles in performClick before it calls the listener.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the buttons
                // were added still receives clicks.
                if (nameButtonListener != null) {
                    nameButtonListener.onNameBtnClick(v, code);
                }
            }
        });
        addView(btn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNameButtonListener(OnNameButtonListener listener) {
        this.nameButtonListener = listener;
    }

    public void setmLeft(int mLeft) {
        this.mLeft = mLeft;
    }

    public void setmRight(int mRight) {
        this.mRight = mRight;
    }

    public void setmTop(int mTop) {
        this.mTop = mTop;
    }

    public void setmBottom(int mBottom) {
        this.mBottom = mBottom;
    }

    public void setMaginLeftAndRight(int margin) {
        this.maginLeftAndRight = margin;
    }

    public void setMaginTopAndBottom(int margin) {
        this.maginTopAndBottom = margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        // The vertical gap also goes above the first row, and it is added again below the last row
        // in the height sum.
        int y = getPaddingTop() + maginTopAndBottom;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild passes this layout's specs minus its padding, and the children use
            // WRAP_CONTENT, so each button takes its natural width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > paddingLeft check keeps a child wider than the row on the row's first slot,
            // instead of wrapping it endlessly. Example: width 300, no padding, gap 10, three
            // 120-wide buttons. x goes 0 → 130 → 260, and the third wraps because 260 + 120 = 380
            // > 300.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + maginTopAndBottom;
                rowHeight = 0;
            }
            // The gap is also added after the last button in a row. Only x + w is tested against
            // the edge, so a trailing gap never forces a wrap.
            x += w + maginLeftAndRight;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Top padding, gap, every row height plus gap, then bottom padding. resolveSize clamps
        // this to an AT_MOST limit, or replaces it under EXACTLY.
        int height = y + rowHeight + maginTopAndBottom + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width r - l instead of the measure spec. If it differs from the
        // measured width, rows can break at different points than onMeasure assumed.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop() + maginTopAndBottom;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + maginTopAndBottom;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + maginLeftAndRight;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnNameButtonListener {
        void onNameBtnClick(View v, String value);
    }
}
