/*
 * URL span that keeps the normal link styling but turns off underlining.
 */
package com.rallaro.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

class CommonUtils$URLSpanNoUnderline extends URLSpan {
    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Applied after the base span's styling, which turns underline on, so links draw without
        // it.
        textPaint.setUnderlineText(false);
    }

    public CommonUtils$URLSpanNoUnderline(String str) {
        super(str);
    }
}
