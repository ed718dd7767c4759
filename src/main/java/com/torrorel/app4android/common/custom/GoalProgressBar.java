/*
 * A budget bar view that inflates its own layout into this RelativeLayout, then shows a title, a
 * spent amount, a total and what remains, and fills a horizontal bar with the spent amount
 * measured against the total. Both setters store their value and then call updateRemainBudget, so
 * the bar and the remainder text come out right whichever of the two is set last.
 */
package com.torrorel.app4android.common.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.utils.MoneyUtil;

public class GoalProgressBar extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView tvCategory, tvExpence, tvRemain, tvTotal;
    LayoutInflater mInflater;
    /**
     * These hold the last values passed to setTotal and setExpence, and both stay at 0 until set,
     * so the remainder is computed against 0 for whichever one has not been set yet.
     */
    private double mTotal, mExpence;

    public GoalProgressBar(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init(context, null, 0, 0);
    }

    public GoalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init(context, attrs, 0, 0);
    }

    public GoalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init(context, attrs, defStyle, 0);
    }

    private void init(final Context context, AttributeSet attrs, int unUsed,
                      int alsoUnused) {
        final View view;
        // Passing true attaches the inflated layout to this view, so the child views looked up
        // below are found inside it.
        view = mInflater.inflate(R.layout.tmp_progress_bar, this,
                true);
        progressBar = view.findViewById(R.id.progress_bar);
        tvCategory = view.findViewById(R.id.tv_category);
        tvExpence = view.findViewById(R.id.tv_expence);
        tvTotal = view.findViewById(R.id.tv_total);
        tvRemain = view.findViewById(R.id.tv_remain);
        View lineDivider = view.findViewById(R.id.line_divider);
    }

    private void update() {

    }

    public void setTitle(String title) {
        tvCategory.setText(title);
    }

    public void setExpence(double expence) {
        tvExpence.setText(MoneyUtil.parseToThousand(expence));
        mExpence = expence;
        updateRemainBudget();
    }

    public void setTotal(double total) {
        tvTotal.setText(MoneyUtil.parseToThousand(total));
        mTotal = total;
        // The max is cut to an int, so a total of 99.9 gives a bar max of 99; the total text and
        // the remainder still use the full double.
        progressBar.setMax((int)total);
        updateRemainBudget();
    }

    /**
     * Example: a total of 500 and a spend of 620 give -120, the bar is clamped at its max of 500,
     * it turns red, and the text reads 120 Over. A remainder of exactly 0 also takes the over
     * branch. Calling setExpence before setTotal is fine because the progress is set again here
     * once the max is known.
     */
    public void updateRemainBudget() {
        double remainBudget = mTotal - mExpence;
        progressBar.setProgress((int)mExpence);
        // Only a strictly positive remainder counts as under budget and restores the normal
        // drawable.
        if (remainBudget > 0) {
            tvRemain.setText(MoneyUtil.parseToThousand(remainBudget) + " Left");
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_horizontal));
        } else {
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            tvRemain.setText(MoneyUtil.parseToThousand(Math.abs(remainBudget)) + " Over");
        }
    }
}
