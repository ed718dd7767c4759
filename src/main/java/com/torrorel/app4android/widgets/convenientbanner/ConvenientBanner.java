package com.torrorel.app4android.widgets.convenientbanner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorel.app4android.widgets.convenientbanner.holder.CBViewHolderCreator;
import com.torrorel.app4android.widgets.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of full-width pages that the user swipes one at a time, with a dot per page along the
 * bottom edge, and that can turn to the next page on a timer. With looping on, the page after the
 * last is the first again (in both directions).
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * With looping, the pages are laid out this many times over and the user is kept in the middle
     * copy, so there is always a page on either side.
     */
    private static final int LOOP_COPIES = 3;

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    private final PageAdapter adapter = new PageAdapter();

    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator creator;
    private int[] indicatorRes;
    private boolean canLoop = true;
    /** Adapter position of the page on show. */
    private int currentItem;

    private boolean turning;
    private boolean paused;
    private long turningTime;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && !paused && getRealCount() > 1) {
                int next = currentItem + 1;
                if (next >= adapter.getItemCount()) {
                    // Without looping the last page jumps back to the first.
                    setCurrentItem(0, false);
                } else {
                    currentItem = next;
                    pager.smoothScrollToPosition(next);
                    updateIndicator();
                }
            }
            if (turning) {
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(adapter);
        snapHelper.attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A finger on the pages holds the timer until the pages settle.
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onPageSettled();
                }
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(10);
        addView(indicator, params);
    }

    /**
     * Shows one page per item of data, each made by the creator, starting at the first.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data != null ? data : new ArrayList<T>();
        adapter.notifyDataSetChanged();
        if (indicatorRes != null) {
            setPageIndicator(indicatorRes);
        }
        setCurrentItem(0, false);
        return this;
    }

    /**
     * pageIndicatorId[0] draws the dots of the other pages, pageIndicatorId[1] the dot of the
     * page on show.
     */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorId) {
        indicatorRes = pageIndicatorId;
        indicator.removeAllViews();
        dots.clear();
        int margin = dp(4);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, params);
            dots.add(dot);
        }
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (this.canLoop != canLoop) {
            int page = getCurrentItem();
            this.canLoop = canLoop;
            adapter.notifyDataSetChanged();
            setCurrentItem(page, false);
        }
        return this;
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    /**
     * Moves on one page every autoTurningTime milliseconds until stopTurning.
     */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        removeCallbacks(turnTask);
        turning = true;
        turningTime = autoTurningTime;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Index in the data of the page on show.
     */
    public int getCurrentItem() {
        int count = getRealCount();
        return count == 0 ? 0 : currentItem % count;
    }

    /**
     * Shows the page of data index page.
     */
    public void setCurrentItem(int page, boolean smooth) {
        int count = getRealCount();
        if (count == 0) {
            currentItem = 0;
            updateIndicator();
            return;
        }
        currentItem = (canLoop ? count : 0) + page % count;
        if (smooth) {
            pager.smoothScrollToPosition(currentItem);
        } else {
            layoutManager.scrollToPositionWithOffset(currentItem, 0);
        }
        updateIndicator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void onPageSettled() {
        View snapped = snapHelper.findSnapView(layoutManager);
        if (snapped == null) {
            return;
        }
        currentItem = layoutManager.getPosition(snapped);
        int count = getRealCount();
        if (canLoop && count > 0 && (currentItem < count || currentItem >= 2 * count)) {
            // Back into the middle copy, on the same page, so both neighbours stay reachable.
            currentItem = count + currentItem % count;
            layoutManager.scrollToPositionWithOffset(currentItem, 0);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorRes == null || indicatorRes.length < 2) {
            return;
        }
        int page = getCurrentItem();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == page ? indicatorRes[1] : indicatorRes[0]);
        }
    }

    private int getRealCount() {
        return data.size();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            // Every page fills the banner, whatever size its layout asks for.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return creator.createHolder(itemView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.updateUI(data.get(position % data.size()));
        }

        @Override
        public int getItemCount() {
            if (creator == null) {
                return 0;
            }
            return canLoop ? data.size() * LOOP_COPIES : data.size();
        }
    }
}
