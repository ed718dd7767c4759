/*
 * Binds the four views of a tag selection row into a TagSelectionAdapter.MyViewHolder and releases
 * them again through ButterKnife's Unbinder contract. The constructor looks up each view by id
 * inside the row's root view and assigns it to the holder field of the same name. unbind may run
 * at most once, and it nulls those same fields.
 */
package com.torrorel.app4android.ui.tag.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class TagSelectionAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private TagSelectionAdapter.MyViewHolder target;

    @UiThread
    public TagSelectionAdapter$MyViewHolder_ViewBinding(TagSelectionAdapter.MyViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given class.
        // The quoted field name is used in that error message.
        target.loutContainer = Utils.findRequiredViewAsType(source, R.id.lout_container, "field 'loutContainer'", RelativeLayout.class);
        target.tvContentItem = Utils.findRequiredViewAsType(source, R.id.selection_item_viewholder_text, "field 'tvContentItem'", TextView.class);
        target.imgTick = Utils.findRequiredViewAsType(source, R.id.selection_item_viewholder_check, "field 'imgTick'", ImageView.class);
        target.imgDelete = Utils.findRequiredViewAsType(source, R.id.img_delete, "field 'imgDelete'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TagSelectionAdapter.MyViewHolder target = this.target;
        // A second call finds target already null and throws, so callers must unbind only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loutContainer = null;
        target.tvContentItem = null;
        target.imgTick = null;
        target.imgDelete = null;
    }
}
