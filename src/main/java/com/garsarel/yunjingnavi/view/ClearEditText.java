/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text; lifting a touch over that icon empties the field. It listens to its own focus and
 * text changes and shows or hides the icon by swapping the drawable in that slot.
 */
package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garsarel.yunjingnavi.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * Clear Button Drawable
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Index 2 is the right drawable, so a right drawable set in layout XML takes the place of
        // the default search_clear icon.
        clearDrawable = getCompoundDrawables()[2];

        if (clearDrawable == null) {

            clearDrawable = getResources().getDrawable(R.drawable.search_clear);
        }

        // Bounds are set explicitly because setCompoundDrawables uses the drawable's own bounds
        // rather than its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only reacts while the icon is showing, that is, while the right slot is not null.
        if (getCompoundDrawables()[2] != null) {

            // The hit zone is the icon's width just inside the right padding. For example, with
            // width 300, right padding 10 and a 40-pixel icon, a release with x strictly between
            // 250 and 290 clears the text.
            boolean touchable = event.getAction() == MotionEvent.ACTION_UP
                    && (event.getX() > (getWidth() - getPaddingRight() - clearDrawable
                            .getIntrinsicWidth()))
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (touchable) {
                this.setText("");
            }
        }

        // The event still goes to EditText, so cursor placement and focus handling go on as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * set clear edit icon visibility
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count,
            int after) {
        // Runs on every text change, including programmatic setText calls, and shows the icon
        // whenever the text is not empty.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
