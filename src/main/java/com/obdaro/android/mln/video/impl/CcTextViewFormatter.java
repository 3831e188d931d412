/*
 * Styles caption text through one shared instance that holds no state. It starts from white text
 * on a translucent black background at the view's current size. From KitKat on, it replaces those
 * with the colours, font scale and typeface from the user's system caption settings.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

/**
 * Styles the closed caption text as the user's caption settings ask (colours, typeface and text
 * size, from KitKat on); before KitKat, white text on a translucent black background.
 */
public class CcTextViewFormatter {

    private static final CcTextViewFormatter FORMATTER = new CcTextViewFormatter();

    public static CcTextViewFormatter getFormatter() {
        return FORMATTER;
    }

    /**
     * TargetApi only silences lint for the KitKat calls. The SDK_INT check keeps those calls off
     * older systems.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void formatTextView(TextView textView) {
        int foreground = Color.WHITE;
        int background = 0x99000000;
        float scale = 1f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptioningManager captioning = (CaptioningManager) textView.getContext()
                    .getSystemService(Context.CAPTIONING_SERVICE);
            CaptioningManager.CaptionStyle style = captioning.getUserStyle();
            foreground = style.foregroundColor;
            background = style.backgroundColor;
            scale = captioning.getFontScale();
            // A null typeface leaves the view's own typeface in place.
            if (style.getTypeface() != null) {
                textView.setTypeface(style.getTypeface());
            }
        }
        textView.setTextColor(foreground);
        textView.setBackgroundColor(background);
        // Scales the view's current pixel size, so formatting the same view twice compounds the
        // scale. With a scale of 1.5, 20px becomes 30px and then 45px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
    }
}
