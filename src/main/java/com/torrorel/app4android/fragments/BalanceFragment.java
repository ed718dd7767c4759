/*
 * Shows a three-column grid of twelve month tiles for the selected year, each with income, expense
 * and their difference. The adapter holds only the year, and each tile queries RealmUtils for its
 * own month's totals when it is bound. A forced update therefore just swaps the year and redraws
 * every tile. Tapping a tile opens ReceiptsListActivity with that month's DateRange serialized as
 * JSON.
 */
package com.torrorel.app4android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.ReceiptsListActivity;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.UIUtil;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DateFormatSymbols;

public class BalanceFragment extends SubDashboradFragment{

    private BalanceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_balance, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.fragment_balance_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));

        adapter = new BalanceAdapter(getDateRangeInfoYear().getYear());
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void updateData(boolean forceUpdate, boolean fromUser) {
        super.updateData(forceUpdate, fromUser);

        // Only a forced update refreshes the tiles; other updates leave the figures already shown.
        if(forceUpdate){
            adapter.setYear(getDateRangeInfoYear().getYear());
            adapter.notifyDataSetChanged();
        }
    }

    private static class BalanceViewHolder extends RecyclerView.ViewHolder{
        private TextView income;
        private TextView expense;
        private TextView balance;
        private TextView month;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            income = itemView.findViewById(R.id.balance_view_holder_income);
            expense = itemView.findViewById(R.id.balance_view_holder_expense);
            balance = itemView.findViewById(R.id.balance_view_holder_sum);
            month = itemView.findViewById(R.id.balance_view_holder_month);
        }

        /**
         * month is the 0-based list position. It is used both for the DateRange and as an index
         * into the locale's month names, so 0 shows January.
         */
        public void setData(int year, int month){
            // A random palette colour is picked on every bind, so a tile's colour can change each
            // time it is rebound.
            itemView.setBackgroundColor(UIUtil.getRandomColorFromPallete(ColorTemplate.COLORFUL_COLORS));

            DateRange dateRange = new DateRange(year, month);
            double inSum = RealmUtils.getTotalIncome(dateRange);
            double exSum = RealmUtils.getTotalExpense(dateRange);
            income.setText(UIUtil.bankRoundCurrency(inSum));
            expense.setText(UIUtil.bankRoundCurrency(exSum));
            balance.setText(String.format("(%s)",UIUtil.bankRoundCurrency(inSum - exSum)));
            // The difference is hidden only when income and expense are exactly equal, e.g. 100 in
            // and 100 out.
            balance.setVisibility(inSum-exSum==0 ? View.INVISIBLE : View.VISIBLE);

            this.month.setText(new DateFormatSymbols().getMonths()[month]);
        }
    }

    private static class BalanceAdapter extends RecyclerView.Adapter<BalanceViewHolder>{
        private int year;
        public void setYear(int year) {
            this.year = year;
        }

        public BalanceAdapter(int year) {
            this.year = year;
        }

        @Override
        public BalanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BalanceViewHolder balanceViewHolder = new BalanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_view_holder,parent,false));
            balanceViewHolder.itemView.setOnClickListener( v -> {
                Intent it = new Intent(parent.getContext(), ReceiptsListActivity.class);
                if (parent instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView)parent;
                    int position = recyclerView.getChildAdapterPosition(balanceViewHolder.itemView);
                    // A tap while the list is being updated has no position, and no month to open.
                    if (position == RecyclerView.NO_POSITION) return;
                    // The adapter position doubles as the month, e.g. the tile at position 2 opens
                    // DateRange(year, 2). If parent is not a RecyclerView, no date_range extra is
                    // added.
                    it.putExtra("date_range", GsonFactory.gson.toJson(new DateRange(year, position)));
                }
                parent.getContext().startActivity(it);
            });
            // Sizes tiles to about a quarter of the parent's height so four rows of three fill it,
            // e.g. a 1050 px parent gives (1050 - 50)/4 - 30 = 220 px. A parent not yet measured
            // gives a negative minimum.
            balanceViewHolder.itemView.setMinimumHeight((parent.getMeasuredHeight() - 50)/4 - 30);
            return balanceViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull BalanceViewHolder holder, int position) {
            holder.setData(year, position);
        }

        @Override
        public int getItemCount() {
            // Fixed at twelve, one tile per month, which keeps positions within the 0 to 11 range
            // of the month names indexed in setData.
            return 12;
        }
    }
}
