/*
 * Text span whose width, reported by getSize, includes a padding on each side. draw fills a
 * rounded rectangle from the font's ascent to its descent around the baseline, then draws the text
 * one padding in from the left.
 */
package fr.alrorex.activities.site;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import fr.alrorex.R;

/**
 * Draws a string over a rounded background color with horizontal padding.
 *
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    /**
     * All three values are resolved once in the constructor, in pixels, from a color resource and
     * two dimension resources.
     */
    private int backgroundColor;
    private int cornerRadius;
    private int sidePadding;

    public RoundedBackgroundSpan(Context context, int colorId) {
        super();
        backgroundColor = ContextCompat.getColor(context, colorId);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.audience_background_corner_radius);
        sidePadding = context.getResources().getDimensionPixelSize(R.dimen.audience_background_side_padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textWidth = getSpanWidth(paint, text, start, end);

        // Draw text background
        RectF backgroundRect = new RectF(x, y + fontMetrics.ascent, x + textWidth, y + fontMetrics.descent);
        // The paint is shared with the surrounding text, so its color is restored before the
        // characters are drawn.
        int originalColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        paint.setColor(originalColor);

        // Draw text
        canvas.drawText(text, start, end, x + sidePadding, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // The font metrics are left untouched, so the span does not change the line height.
        return Math.round(getSpanWidth(paint, text, start, end));
    }

    private float getSpanWidth(Paint paint, CharSequence text, int start, int end) {
        // For example, 100 pixels of text with a side padding of 8 gives 100 + 16 = 116 pixels.
        return paint.measureText(text, start, end) + sidePadding * 2;
    }
}
