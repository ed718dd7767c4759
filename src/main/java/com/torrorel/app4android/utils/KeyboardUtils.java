/*
 * Static helpers for the on-screen keyboard: they hide it for a window or a given text field, show
 * it for a field, toggle it, and query the input method manager. setupUI walks a view tree
 * recursively so that touching any non-EditText view hides the keyboard through
 * hideSoftInput(Activity). getWindowManagerViews reads the platform's private list of window root
 * views by reflection. It picks the internal class by API level and leaves the field read to
 * viewsFromWM.
 */
package com.torrorel.app4android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torrorel.app4android.App;
import com.torrorel.app4android.ui.category.views.ClearableAutoCompleteText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keyboard Helper
 */
public class KeyboardUtils {
    private KeyboardUtils() {
        // Throwing here blocks instantiation even through reflection, since every member is
        // static.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void hideSoftInput(Activity context) {
        // peekDecorView does not create the decor view, so it can be null before the window's
        // content exists; in that case nothing is hidden.
        View v = context.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, EditText editText) {
        // Clearing focus first means the field is no longer focused once the keyboard is
        // dismissed.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Same steps as the EditText overload, for the ClearableAutoCompleteText type.
     */
    public static void hideSoftInput(Context context, ClearableAutoCompleteText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, EditText et) {
        // requestFocus does nothing on a view that cannot take focus, so both focusable flags are
        // set before it.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips keyboard visibility; SHOW_FORCED is the flag applied when it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean isShowSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument reports whether any view is currently active in the input
        // method, and that is the value returned.
        return imm.isActive();
    }

    public static void setupUI(final Activity activity, View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        try {
            if (!(view instanceof EditText)) {
                // setOnTouchListener replaces any listener the view already had.
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        hideSoftInput(activity);
                        // Returning false leaves the touch unconsumed, so the view still gets its
                        // normal handling after the keyboard is hidden.
                        return false;
                    }
                });
            }

            //If a layout container, iterate over children and seed recursion.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    setupUI(activity, innerView);
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the walk goes to App.handleException and ends the remaining
            // traversal.
            App.handleException(e);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Changes the window's soft input mode rather than dismissing a visible keyboard by window
        // token.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Return all views in WindowManager.
     *
     * @return views
     */
    public static List<View> getWindowManagerViews() {
        try {
            // Below API 14 neither branch runs, so the empty list at the end is returned.
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {// version >= 4.0 && version < 4.2
                Class<?> wmClass = Class.forName("android.view.WindowManagerImpl");
                Object wm = wmClass.getMethod("getDefault").invoke(null);
                return viewsFromWM(wmClass, wm);

            } else if (Build.VERSION.SDK_INT >= 17) {// version >= 4.2
                Class<?> wmClass = Class.forName("android.view.WindowManagerGlobal");
                Object wm = wmClass.getMethod("getInstance").invoke(null);
                return viewsFromWM(wmClass, wm);
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing class, method or field, is printed and an
            // empty list is returned.
            e.printStackTrace();
        }
        return new ArrayList<View>();
    }

    private static List<View> viewsFromWM(Class<?> wmClass, Object wm) throws Exception {
        // getDeclaredField only sees fields declared on wmClass itself, not inherited ones.
        Field mViews = wmClass.getDeclaredField("mViews");
        mViews.setAccessible(true);
        Object views = mViews.get(wm);
        // The field may hold a List or a View[], and both are returned as a List; the array case
        // gives a fixed-size list backed by the array, and any other type gives an empty list.
        if (views instanceof List)
            return (List<View>) mViews.get(wm);
        else if (views instanceof View[])
            return Arrays.asList((View[]) mViews.get(wm));
        else
            return new ArrayList<>();
    }
}
