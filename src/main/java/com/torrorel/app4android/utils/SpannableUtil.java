/*
 * Builds styled SpannableString text. One method colors a character range and sets a bundled font
 * on it. The other puts a one-pixel-wide drawable before the text, and the drawable's height makes
 * the first line taller.
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.torrorel.android.R;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class SpannableUtil {

  public static SpannableString parseToBoldStyle(final Context context, String str, int colorid,
      int start, int end) {
    SpannableString boldSpan = new SpannableString(str);
    @ColorInt final int textColor = context.getResources().getColor(colorid);
    boldSpan.setSpan(new ForegroundColorSpan(textColor), start, end,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    // The font is loaded from assets again on every call. The font and color spans cover the same
    // range, so 0 <= start <= end <= str.length() must hold.
    boldSpan.setSpan(
        new CalligraphyTypefaceSpan(
            Typeface.createFromAsset(context.getAssets(), "font/helvetica_neue_bold.otf")), start,
        end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    return boldSpan;
  }

  public static SpannableString addLineSpace(Context context, int hight, String content) {
    // The leading "s" is a placeholder that the image span over index 0 to 1 draws over, so the
    // real content begins at index 1.
    final SpannableString AddIMGString = new SpannableString("s" + content);
    final Drawable d = ContextCompat.getDrawable(context, R.drawable.line_pace);
    // The drawable is 1 px wide and hight dp tall, converted to pixels, so only its height affects
    // the layout.
    d.setBounds(0, 0, 1, Dimensions.dpToPx(hight));
    final ImageSpan span = new ImageSpan(d);
    AddIMGString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    return AddIMGString;
  }
}
