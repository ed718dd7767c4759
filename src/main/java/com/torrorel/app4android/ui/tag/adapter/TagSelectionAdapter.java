/*
 * Shows tags as rows in a RecyclerView. A row gets a tick when its text is in the caller's
 * selected list, and a delete icon in edit mode. The tag list starts from RealmUtils and is later
 * swapped or changed through the add, edit, remove and update methods, each of which sends the
 * matching RecyclerView notification. Row clicks and delete clicks go back to the owner through
 * the onCallBack listener with the row's position.
 */
package com.torrorel.app4android.ui.tag.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.realm.Tag;
import com.torrorel.app4android.services.RealmUtils;

import java.util.ArrayList;
import java.util.List;

public class TagSelectionAdapter extends RecyclerView.Adapter<TagSelectionAdapter.MyViewHolder> {

    /**
     * Selection is matched by a tag's show text, not by the Tag object. Two tags with the same
     * text are therefore ticked together.
     */
    private List<String> selectedLst = new ArrayList<>();
    private List<Tag> tagList = RealmUtils.getTagList();
    private boolean isEditing;
    private onCallBack listener;

    public TagSelectionAdapter(List<String> selectedLst, onCallBack listener) {
        this.listener = listener;
        this.selectedLst = selectedLst;
    }

    /**
     * Receives the position a row had when it was last bound; the owner decides what selecting or
     * deleting that row means.
     */
    public interface onCallBack {
        void onClickItem(int position);

        void onDeleteItem(Integer position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tmp_selection_item_viewholder, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TagSelectionAdapter.MyViewHolder holder, int position) {
        Tag baseTag = tagList.get(position);
        holder.tvContentItem.setText(baseTag.getShowText());
        // The lambda captures the bind-time position, so after items shift, rows must be rebound
        // before their listeners report current indexes.
        holder.loutContainer.setOnClickListener(v -> listener.onClickItem(position));
        boolean isSelected = selectedLst.contains(baseTag.getShowText());

        // In edit mode the tick is always hidden and the delete icon shown. Outside edit mode the
        // tick follows the selection and the delete icon is hidden.
        holder.imgTick.setVisibility(isSelected && !isEditing ? View.VISIBLE : View.GONE);
        holder.imgDelete.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        holder.imgDelete.setOnClickListener(v -> listener.onDeleteItem(position));
    }

    public void setEditing(Boolean isEditing, List<String> selectedLst) {
        this.selectedLst = selectedLst;
        this.isEditing = isEditing;
        notifyDataSetChanged();
    }

    /**
     * A negative position redraws every row, for example -1 after replacing the whole selection.
     * Any other value rebinds only that row.
     */
    public void updateSelectedLst(List<String> selectedLst, int position) {
        this.selectedLst = selectedLst;
        if (position < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * This also leaves edit mode, so a newly supplied list always appears with ticks rather than
     * delete icons.
     */
    public void updateTagList(List<Tag> tagList) {
        this.isEditing = false;
        this.tagList.clear();
        this.tagList = tagList;
        notifyDataSetChanged();
    }

    public List<Tag> getData() {
        return this.tagList;
    }

    public void addItem(String newTag) {
        tagList.add(new Tag(newTag));
        notifyItemInserted(tagList.size() - 1);
    }

    public void editItem(int position, String data) {
        tagList.get(position).setName(data);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        tagList.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows from the removed index onward refreshes the positions captured in
        // their click lambdas.
        notifyItemRangeChanged(position, tagList.size());
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lout_container)
        RelativeLayout loutContainer;
        @BindView(R.id.selection_item_viewholder_text)
        TextView tvContentItem;
        @BindView(R.id.selection_item_viewholder_check)
        ImageView imgTick;
        @BindView(R.id.img_delete)
        ImageView imgDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields below through the matching ViewBinding
            // class.
            ButterKnife.bind(this, itemView);
        }
    }
}
