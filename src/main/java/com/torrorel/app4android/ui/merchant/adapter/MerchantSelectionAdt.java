/*
 * RecyclerView adapter that shows merchants as rows with their display text. A tick marks the
 * merchant equal to the account's current merchant, and a delete icon appears in editing mode. Row
 * and delete taps go to the onCallBack listener with the merchant and the position captured at
 * bind time. The adapter holds the caller's list by reference. removeAt shrinks it in place, while
 * updateMerchantList swaps it for another list and leaves editing mode.
 */
package com.torrorel.app4android.ui.merchant.adapter;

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
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Merchant;

import java.util.List;

public class MerchantSelectionAdt extends RecyclerView.Adapter<MerchantSelectionAdt.MyViewHolder> {
    private List<Merchant> merchantList;
    private onCallBack listener;
    private boolean isEditing;

    public MerchantSelectionAdt(List<Merchant> data, onCallBack listener) {
        this.merchantList = data;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_selection_item_viewholder, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Merchant merchant = merchantList.get(position);
        holder.tvContentItem.setText(merchant.getShowText());
        // position is captured when the row is bound, so it stays correct only while later changes
        // rebind the affected rows, as removeAt does.
        holder.loutContainer.setOnClickListener((v) -> listener.onClickItem(merchant, position));
        // getMerchant() must not be null here. At most the rows equal to the stored merchant show
        // the tick.
        if (merchant.getMerchant().equals(AccountSetting.getMerchant())) {
            holder.imgTick.setVisibility(View.VISIBLE);
        } else {
            holder.imgTick.setVisibility(View.GONE);
        }
        // Outside editing mode the icon is GONE and so takes no taps, even though its listener
        // from an earlier bind is still attached.
        if (isEditing) {
            holder.imgDelete.setOnClickListener((v) -> listener.onDeleteItem(merchant, position));
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }

    }

    /**
     * Rebinds every row so each delete icon appears or disappears at once.
     */
    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
        notifyDataSetChanged();
    }

    public interface onCallBack {
        public void onClickItem(Merchant merchant, int position);

        public void onDeleteItem(Merchant merchant, int position);
    }

    public void updateMerchantList(List<Merchant> list) {
        isEditing = false;
        // The old list object is emptied before the reference moves, which also empties any list
        // obtained earlier from getData.
        merchantList.clear();
        merchantList = list;
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index, or List.remove throws. Example: removing index 2 from 5
     * items leaves 4, and the range change from 2 rebinds rows 2 and 3 so their click lambdas get
     * their new positions.
     */
    public void removeAt(int position) {
        merchantList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, merchantList.size());
    }

    /**
     * Returns the adapter's own list, so changes made through it show only after a notify call.
     */
    public List<Merchant> getData() {
        return merchantList;
    }

    @Override
    public int getItemCount() {
        return merchantList.size();
    }

    /**
     * The fields are filled by ButterKnife.bind through the generated binding class and must not
     * be private.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lout_container)
        RelativeLayout loutContainer;
        @BindView(R.id.selection_item_viewholder_text)
        TextView tvContentItem;
        @BindView(R.id.selection_item_viewholder_check)
        ImageView imgTick;
        @BindView(R.id.img_delete)
        ImageView imgDelete;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
