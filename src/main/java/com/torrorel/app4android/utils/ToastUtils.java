/*
 * Static helpers that show short or long toasts, using either a given context or the application
 * context from App.get(). One helper turns an error into a message, with a fallback text.
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torrorel.android.R;
import com.torrorel.app4android.App;

public class ToastUtils {

  /**
   * Throwing here stops the class from being created, even through reflection.
   */
  private ToastUtils() {
    throw new UnsupportedOperationException("u can't instantiate me...");
  }

  public static void show(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  public static void show(String text) {
    Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show();
  }

  /**
   * Shows a failed request's message, or the no-connection text when it has none.
   */
  public static void showError(Throwable error) {
    // TextUtils.isEmpty treats a null message and an empty message the same way. The error
    // argument itself must not be null.
    show(TextUtils.isEmpty(error.getMessage())
        ? App.get().getString(R.string.error_content_no_internet_connection) : error.getMessage());
  }

  public static void showLong(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
  }
}
