/*
 * Binds the fragment's annotated view fields and click methods to the inflated layout. The
 * constructor looks up each id, casts the view into the fragment field and attaches a
 * DebouncingOnClickListener that calls the matching handler. unbind reverses this by nulling the
 * fields and detaching every listener. The constructor needs the layout already inflated, and
 * unbind may run only once.
 */
package com.torrorel.app4android.ui.tag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class TagSelectionFragment_ViewBinding implements Unbinder
{
    /**
     * Set from construction until unbind, where null marks the bindings as cleared.
     */
    private TagSelectionFragment target;

    /**
     * Clickable views are kept here as well as in the fragment's fields, so unbind can still
     * detach their listeners after clearing those fields.
     */
    private View viewNavImgEdit;

    private View viewNavImgAdd;

    private View viewNavImgCancel;

    private View viewNavImgDone;

    private View viewLoutNone;

    /**
     * tv_back and img_back have no field in the fragment and are held only here for unbinding.
     */
    private View viewTvBack;

    private View viewImgBack;

    @UiThread
    public TagSelectionFragment_ViewBinding(final TagSelectionFragment target, View source)
    {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with this description when the id is missing or the view
        // has another type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.contentRecycleView = Utils.findRequiredViewAsType(source, R.id.content_recycle_view, "field 'contentRecycleView'",
                RecyclerView.class);
        // Lookup and cast are split because the same view must be stored in a field and also get a
        // click listener.
        view = Utils.findRequiredView(source, R.id.nav_img_edit, "field 'navImgEdit' and method 'onEditClicked'");
        target.navImgEdit = Utils.castView(view, R.id.nav_img_edit, "field 'navImgEdit'", ImageView.class);
        viewNavImgEdit = view;
        // The debouncing listener ignores further clicks until the main thread has run once after
        // the first, so a double tap calls onEditClicked once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onEditClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_img_add, "field 'navImgAdd' and method 'onAddClicked'");
        target.navImgAdd = Utils.castView(view, R.id.nav_img_add, "field 'navImgAdd'", ImageView.class);
        viewNavImgAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onAddClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_img_cancel, "field 'navImgCancel' and method 'onCancelClicked'");
        target.navImgCancel = Utils.castView(view, R.id.nav_img_cancel, "field 'navImgCancel'", ImageView.class);
        viewNavImgCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onCancelClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_img_done, "field 'navImgDone' and method 'onDoneClicked'");
        target.navImgDone = Utils.castView(view, R.id.nav_img_done, "field 'navImgDone'", ImageView.class);
        viewNavImgDone = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onDoneClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_none, "field 'loutNone' and method 'onNoneClicked'");
        target.loutNone = Utils.castView(view, R.id.lout_none, "field 'loutNone'", RelativeLayout.class);
        viewLoutNone = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onNoneClicked();
            }
        });
        target.imgNoneTick = Utils.findRequiredViewAsType(source, R.id.img_none_tick, "field 'imgNoneTick'", ImageView.class);
        // Both back views call the same onBackPressed handler.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackPressed'");
        viewTvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onBackPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackPressed'");
        viewImgBack = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        TagSelectionFragment target = this.target;
        // A second call throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are nulled so it keeps no references to the destroyed views.
        target.tvTitle = null;
        target.contentRecycleView = null;
        target.navImgEdit = null;
        target.navImgAdd = null;
        target.navImgCancel = null;
        target.navImgDone = null;
        target.loutNone = null;
        target.imgNoneTick = null;

        // Each listener is detached before its view reference is dropped, so the views no longer
        // hold handlers that reach the fragment.
        viewNavImgEdit.setOnClickListener(null);
        viewNavImgEdit = null;
        viewNavImgAdd.setOnClickListener(null);
        viewNavImgAdd = null;
        viewNavImgCancel.setOnClickListener(null);
        viewNavImgCancel = null;
        viewNavImgDone.setOnClickListener(null);
        viewNavImgDone = null;
        viewLoutNone.setOnClickListener(null);
        viewLoutNone = null;
        viewTvBack.setOnClickListener(null);
        viewTvBack = null;
        viewImgBack.setOnClickListener(null);
        viewImgBack = null;
    }
}
