/*
 * Builds a pager with one page per entry in TITLES, filled by StepsAdapter, and a row of dots with
 * one dot per page. showStep runs for the first page and then on every page selection, so the dots
 * and the button label follow the pager whether it moves by swipe or by Next. TITLES, MESSAGES and
 * the indicator's children are all indexed by page position. onStart makes the window full width
 * with a transparent background.
 */
package com.torrorel.app4android.ui.boarding;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.UIUtil;

/**
 * Onboarding of a new trial user: a few pages, one step each, paged with Next and marked by dots.
 * Next on the last page records ON_BOARDING_FINISHED = 1, after which MainActivity no longer
 * offers the dialog; Later only closes it, so it comes back on a later start.
 */
public class BoardingProcessDialog extends DialogFragment {

    /**
     * TITLES and MESSAGES are paired by index and must be the same length: the adapter counts
     * TITLES but also reads MESSAGES[position].
     */
    private static final int[] TITLES = {
            R.string.boarding_title_welcome,
            R.string.boarding_title_scan,
            R.string.boarding_title_email,
            R.string.boarding_title_export};
    private static final int[] MESSAGES = {
            R.string.boarding_message_welcome,
            R.string.boarding_message_scan,
            R.string.boarding_message_email,
            R.string.boarding_message_export};
    /** Page change animation, in milliseconds. */
    private static final int PAGE_SCROLL_TIME = 500;

    private ViewPager pager;
    private LinearLayout indicator;
    private TextView btnNext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_boarding_process, container, false);
        pager = view.findViewById(R.id.boarding_pager);
        indicator = view.findViewById(R.id.boarding_indicator);
        btnNext = view.findViewById(R.id.boarding_btn_next);

        UIUtil.setViewPageScrollTime(getContext(), PAGE_SCROLL_TIME, pager);
        pager.setAdapter(new StepsAdapter());
        // Fires for swipes as well as for Next, so both keep the dots and the button text in step.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStep(position);
            }
        });
        // One dot per page, added in order, so child index i is page i, which showStep relies on.
        for (int i = 0; i < TITLES.length; i++) {
            indicator.addView(inflater.inflate(R.layout.item_boarding_dot, indicator, false));
        }
        // The page listener fires only when the page changes, so the state of the first page is
        // set here.
        showStep(0);

        btnNext.setOnClickListener(v -> {
            int current = pager.getCurrentItem();
            // With four titles, Next on position 3 finishes the onboarding; on any earlier page it
            // scrolls smoothly to the next one.
            if (current == TITLES.length - 1) {
                // The flag is written as the string "1" before the dialog closes.
                AccountSetting.addOrUpdate(AccountSetting.ON_BOARDING_FINISHED, "1");
                dismiss();
            } else {
                pager.setCurrentItem(current + 1, true);
            }
        });
        // Later writes nothing, so the finished flag stays unset.
        view.findViewById(R.id.boarding_btn_later).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The dialog fills the screen width but only as tall as its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Lights the dots up to and including the step, and names the last step's button Get started.
     */
    private void showStep(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Every dot up to the current page is lit: position 2 lights dots 0, 1 and 2.
            indicator.getChildAt(i).setSelected(i <= position);
        }
        btnNext.setText(position == TITLES.length - 1 ? R.string.boarding_get_started : R.string.boarding_next);
    }

    /**
     * The class is static and reads only the static arrays, so it holds no reference to the
     * dialog.
     */
    private static class StepsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so the view is its own key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The step line gets position + 1 and the page count, so page index 1 of four pages
            // gets the arguments 2 and 4.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_boarding_page, container, false);
            ((TextView) page.findViewById(R.id.boarding_page_step)).setText(
                    container.getContext().getString(R.string.boarding_step, position + 1, TITLES.length));
            ((TextView) page.findViewById(R.id.boarding_page_title)).setText(TITLES[position]);
            ((TextView) page.findViewById(R.id.boarding_page_message)).setText(MESSAGES[position]);
            // The adapter must add the page to the container itself; the pager does not do it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view the pager passed in, which is the page returned by instantiateItem.
            container.removeView((View) object);
        }
    }
}
