/*
 * Lists accounts for selection from RealmUtils.getAccountList, keeping an unfiltered list and a
 * filtered list of the rows shown. The filtered list drives positions and the item count. It holds
 * the enabled accounts plus the selected one even if that one is disabled. The selected row gets a
 * tick, and editing mode shows delete and drag handles. removeAt only sets the disabled flag on
 * the matching unfiltered entry and drops the row, while drags reorder the filtered list in place.
 */
package com.torrorel.app4android.ui.account;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.interfaces.ItemTouchHelperAdapter;
import com.torrorel.app4android.ui.category.interfaces.OnStartDragListener;
import com.torrorel.app4android.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountSelectionAdtapter extends RecyclerView.Adapter<AccountSelectionAdtapter.MyViewHolder> implements ItemTouchHelperAdapter {
    private List<Account> accountListFiltered = new ArrayList<>();
    /**
     * Loaded at construction and replaced on every updateAccountList call.
     */
    private List<Account> accountListAll = RealmUtils.getAccountList();

    private onCallBack listener;
    private final OnStartDragListener onStartDragListener;
    /**
     * Assigned before updateAccountList runs in the constructor, because the filter reads it to
     * keep a disabled selected account visible.
     */
    private int selectedAccountId;
    private boolean isEditing;

    public interface onCallBack {
        void onClickItem(Account account);

        void onDeleteItem(Integer position);
    }

    public AccountSelectionAdtapter(onCallBack listener, OnStartDragListener onStartDragListener, int selectedAccountId) {
        this.selectedAccountId = selectedAccountId;
        // Fills the filtered list before the listener fields are set; nothing in it calls a
        // listener.
        updateAccountList();
        this.listener = listener;
        this.onStartDragListener = onStartDragListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tmp_account_selection_item_viewholder, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        Account account = accountListFiltered.get(position);
        if (account.isDisabled()) {
            // Only a disabled account that is also the selected one reaches this branch, because
            // the filter drops other disabled accounts.
            holder.tvAccountName.setText(account.getShowText()+"(Disabled)");
        } else {
            holder.tvAccountName.setText(account.getShowText());
        }
        holder.tvAccountType.setText(account.getType());
        // The type label is hidden when empty so the row takes no space for it.
        if (UIUtil.isValidText(account.getType())) {
            holder.tvAccountType.setVisibility(View.VISIBLE);
        } else {
            holder.tvAccountType.setVisibility(View.GONE);
        }
        if (account.hasColor()) {
            holder.accountColor.setBackgroundColor(account.getShowColor());
        } else {
            holder.accountColor.setBackgroundColor(Color.TRANSPARENT);
        }
        // An empty or null currency shows "$".
        if (TextUtils.isEmpty(account.getCurrency())) {
            holder.tvAccountCurency.setText("$");
        } else {
            holder.tvAccountCurency.setText(account.getCurrency());
        }
        holder.loutContainer.setOnClickListener(view -> {
            // Refreshes all rows first, then posts the callback to the view's message queue so it
            // runs after the current click is handled.
            notifyDataSetChanged();
            view.post(() -> listener.onClickItem(account));
        });
        if (account.getId() == selectedAccountId) {
            holder.imgTick.setVisibility(View.VISIBLE);
        } else {
            holder.imgTick.setVisibility(View.GONE);
        }
        if (isEditing) {
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgMove.setVisibility(View.VISIBLE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
            holder.imgMove.setVisibility(View.GONE);
        }
        holder.imgDelete.setOnClickListener(view -> {
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                listener.onDeleteItem(currentPosition);
            }
        });
        holder.imgMove.setOnTouchListener((view, event) -> {
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                onStartDragListener.onStartDrag(holder);
            }
            // Returning false lets the touch continue to other handlers; only ACTION_DOWN starts a
            // drag.
            return false;
        });
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
        // Rebinds every row so the delete and move icons change at once.
        notifyDataSetChanged();
    }

    public void updateAccountList() {
        // Reloading always leaves editing mode.
        isEditing = false;
        accountListFiltered.clear();
        accountListAll = RealmUtils.getAccountList();
        // Disabled accounts are only shown when they are the selected one
        for (Account item : RealmUtils.getAccountList()) {
            if (!item.isDisabled()) {
                accountListFiltered.add(item);
            } else if (item.isDisabled() && item.getId() == selectedAccountId) {
                accountListFiltered.add(item);
            }
        }
        if (accountListFiltered != null && accountListFiltered.size() > 0) {
            Collections.sort(accountListFiltered, new Comparator<Account>() {
                @Override
                public int compare(Account o1, Account o2) {
                    // Boolean.compare(o2, o1) puts entries whose isDisable() is true first, so
                    // [false, true] becomes [true, false]; Collections.sort is stable, so equal
                    // entries keep their order.
                    return Boolean.compare(o2.isDisable(), o1.isDisable());
                }
            });
        }
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Finds the entry by id in the unfiltered list, because the filtered position has no
        // meaning there; only the first match is flagged.
        int accountId = accountListFiltered.get(position).getId();
        for (Account item : accountListAll) {
            if (item.getId() == accountId) {
                item.setDisabled(true);
                break;
            }
        }
        accountListFiltered.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift up by one, so they are rebound to refresh their
        // contents.
        notifyItemRangeChanged(position, accountListFiltered.size());
    }

    public List<Account> getFilteredAccountList() {
        // Returns the live list, so callers see later removals and drag order.
        return accountListFiltered;
    }

    public List<Account> getUnfilteredAccountList() {
        return accountListAll;
    }

    @Override
    public int getItemCount() {
        return accountListFiltered.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Removes and then inserts: moving from 0 to 2 in [A, B, C] gives [B, C, A].
        Account catAtFrom = accountListFiltered.remove(fromPosition);
        accountListFiltered.add(toPosition, catAtFrom);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lout_container)
        LinearLayout loutContainer;
        @BindView(R.id.selection_item_viewholder_text)
        TextView tvAccountName;
        @BindView(R.id.selection_item_viewholder_check)
        ImageView imgTick;
        @BindView(R.id.img_delete)
        ImageView imgDelete;
        @BindView(R.id.tv_account_type)
        TextView tvAccountType;
        @BindView(R.id.tv_balance)
        TextView tvBalance;
        @BindView(R.id.tv_account_curency)
        TextView tvAccountCurency;
        @BindView(R.id.img_move)
        ImageView imgMove;
        @BindView(R.id.img_color)
        ImageView accountColor;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
