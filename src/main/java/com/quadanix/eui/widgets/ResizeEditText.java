package com.quadanix.eui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that shrinks its text size so the text (or the hint, while empty) fits on one line,
 * never below half and never above the size set in the layout.
 */
public class ResizeEditText extends AppCompatEditText {

    private float maxTextSize;

    public ResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fitText(getWidth());
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        CharSequence text = getText();
        String shown = (text == null || text.length() == 0)
                ? (getHint() == null ? "" : getHint().toString()) : text.toString();
        TextPaint paint = new TextPaint(getPaint());
        float minTextSize = maxTextSize / 2f;
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(shown) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
