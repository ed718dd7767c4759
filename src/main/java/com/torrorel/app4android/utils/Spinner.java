/*
 * Shows at most one non-cancelable progress dialog at a time, kept in static fields with the
 * Activity that owns it and a Timer. showSpinner replaces any dialog already showing and schedules
 * BlockedCall to close the new one after the timeout. dismissSpinner or that timeout clears the
 * dialog and the activity and cancels the timer. Dialog work is posted to the UI thread, with
 * Runnables wrapped in Thread objects that are only passed as Runnables and never started.
 */
package com.torrorel.app4android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.torrorel.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class Spinner {

  private static Dialog mSpinner;
  private static Activity mActivity;
  /**
   * Timeout in milliseconds: 60000 ms is 60 seconds.
   */
  private static final int mTimeOut = 60000;
  private static Timer mTimer = new Timer();

  /**
   * Runs on the Timer's background thread and moves to the UI thread through the saved activity.
   * Any exception is swallowed, for example when mActivity has already been cleared to null.
   */
  static class BlockedCall extends TimerTask {

    @Override
    public void run() {
      try {
        mActivity.runOnUiThread(
            new Thread(
                new Runnable() {
                  public void run() {
                    if (mSpinner != null) {
                      mSpinner.dismiss();
                      mSpinner = null;
                      mActivity = null;
                      // Cancelling ends this Timer for good, so showSpinner builds a new Timer
                      // before it schedules again.
                      mTimer.cancel();
                    }
                  }
                }));
      } catch (Exception ex) {
      }
    }
  }

  public static boolean isSpinning() {
    // This becomes true only after the runnable posted by showSpinner has actually run on the UI
    // thread.
    return (mSpinner != null);
  }

  public static void showSpinner(final Activity activity) {
    activity.runOnUiThread(
        new Thread(
            new Runnable() {
              public void run() {
                try {
                  if (mSpinner != null) {
                    mSpinner.dismiss();
                    mSpinner = null;
                    mActivity = null;
                  }
                  mSpinner = new Dialog(activity);
                  mActivity = activity;
                  mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  mSpinner.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                  mSpinner.setContentView(R.layout.spinner);
                  ProgressBar progreesBar = (ProgressBar) mSpinner
                      .findViewById(R.id.spinner_progress_bar);
                  progreesBar.getIndeterminateDrawable()
                      .setColorFilter(UIUtil.getColor(R.color.spinner, mActivity),
                          PorterDuff.Mode.MULTIPLY);
                  // The back key and outside touches cannot close the dialog. Only dismissSpinner
                  // or the timeout closes it.
                  mSpinner.setCancelable(false);
                  mSpinner.show();

                  BlockedCall call = new BlockedCall();
                  // A fresh Timer is created for each show. The previous spinner's timer is
                  // cancelled here.
                  mTimer.cancel();
                  mTimer = new Timer();
                  mTimer.schedule(call, mTimeOut);

                } catch (Exception ex) {
                  // If setup fails, both fields are cleared so that isSpinning reports false.
                  mSpinner = null;
                  mActivity = null;
                }
              }
            }));
  }

  /**
   * Does nothing when no spinner is showing. If mActivity is null, the dismissal is posted to the
   * main thread.
   */
  public static void dismissSpinner() {
    try {
      Runnable dismiss =
              new Thread(
                      new Runnable() {
                        public void run() {
                          if (mSpinner != null) {
                            mSpinner.dismiss();
                            mSpinner = null;
                            mTimer.cancel();
                            mActivity = null;
                          }
                        }
                      });
      if (mActivity != null) {
        mActivity.runOnUiThread(dismiss);
      } else {
        new Handler(Looper.getMainLooper()).post(dismiss);
      }
    } catch (Exception ex) {
    }
  }
}
