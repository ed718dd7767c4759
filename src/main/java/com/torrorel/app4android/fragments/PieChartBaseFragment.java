/*
 * Abstract dashboard page that shows either income or expense items as a pie chart and a list
 * built from the same items. The income and expense labels switch between the two. Subclasses
 * supply both item lists and narrow a receipt filter by item id. setData rebuilds the chart and
 * list, and runs on view creation, on each toggle and on every host updateData. Tapping a list row
 * opens ReceiptsListActivity with the filter and a date range as JSON extras. The date range is
 * the year range when showAllYear is on, otherwise the month range.
 */
package com.torrorel.app4android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.ReceiptsListActivity;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.FilterType;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.utils.MoneyUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.RecyclerLineDividerItemDecoration;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

abstract class PieChartBaseFragment extends SubDashboradFragment {

    @BindView(R.id.fragment_pie_chart_base_pie_chart)
    PieChart mChart;
    @BindView(R.id.fragment_pie_chart_base_income)
    TextView income;
    @BindView(R.id.fragment_pie_chart_base_expense)
    TextView expense;
    @BindView(R.id.fragment_pie_chart_base_pie_chart_list)
    RecyclerView itemList;
    @BindView(R.id.fragment_pie_chart_base_no_data)
    View noData;

    /**
     * Starts true, so income is shown first. The fragment keeps this value across updateData
     * calls.
     */
    private boolean isIncome = true;

    private PieChartItemAdapter mPieChartItemAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pie_chart_base, container, false);
        // Binds views here with its own layout, not through an inherited layout resource.
        ButterKnife.bind(this, root);

        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPieChartItemAdapter = new PieChartItemAdapter();
        itemList.setAdapter(mPieChartItemAdapter);
        itemList.addItemDecoration(new RecyclerLineDividerItemDecoration(getActivity()));

        income.setOnClickListener(v -> {
            isIncome = true;
            setData();
        });
        expense.setOnClickListener(v -> {
            isIncome = false;
            setData();
        });
        setData();
        return root;
    }


    @Override
    public void updateData(boolean refresh, boolean showAllYear) {
        // The base class handles the flags first, then the chart and list are redrawn from the
        // subclass's current lists.
        super.updateData(refresh, showAllYear);
        setData();
    }

    private void setData() {
        // The host may call updateData when this page has no view. A null income field means the
        // views are not bound yet.
        if (!isAdded() || income == null) {
            return;
        }

        income.setSelected(isIncome);
        // The selected label gets white text and the other gets the accent colour; the two lines
        // mirror each other.
        income.setTextColor(UIUtil.getColor(isIncome ? R.color.white : R.color.colorAccent, getActivity()));
        expense.setSelected(!isIncome);
        expense.setTextColor(UIUtil.getColor(isIncome ? R.color.colorAccent : R.color.white, getActivity()));

        List<BarChartItem> list = isIncome ? getIncomeList() : getExpenseList();
        // An empty list hides the chart and shows the no-data view. The list adapter still
        // receives the empty list and a total of 0.
        mChart.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        noData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        double total = 0d;
        for (BarChartItem item : list) {
            total += item.getSum();
        }

        for (BarChartItem item : list) {
            // Slices are whole percentages, and items that round to 0 are left off the chart but
            // kept in the list. For example, sums 70, 29.6 and 0.4 give 70, 30 and 0, so only two
            // slices are drawn. If every sum is 0, 0/0 is NaN, Math.round gives 0, and no slice is
            // added.
            double percent = Math.round((item.getSum()) / total * 100);
            if (percent > 0) {
                entries.add(new PieEntry((float) (percent), item.getName()));
                // Each colour is added with its entry, so slice i takes the colour of the i-th
                // kept item.
                colors.add(item.getColor());
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        dataSet.setDrawValues(false);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        mChart.setUsePercentValues(true);
        // Clears any slice highlighted under the previous data.
        mChart.highlightValues(null);

        mChart.setDrawHoleEnabled(true);
        // The centre text shows the unrounded total, not the sum of the rounded percentages.
        mChart.setCenterText(getString(R.string.pie_chart_total, MoneyUtil.parseToThousand(total)));

        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        mChart.getLegend().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawEntryLabels(false);

        mChart.invalidate();
        // The adapter receives the full list and the exact total, so its rows can show items
        // dropped from the chart. The fragment is passed so rows can call processFilter and
        // startActivity.
        mPieChartItemAdapter.setData(list, total, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth(), isIncome, PieChartBaseFragment.this);
        mPieChartItemAdapter.notifyDataSetChanged();
    }

    abstract List<BarChartItem> getIncomeList();

    abstract List<BarChartItem> getExpenseList();

    /**
     * Returns the filter narrowed to one item id. A null result means the row opens without a
     * filter extra.
     */
    protected abstract FilterInfo processFilter(FilterInfo filterInfo, String id);

    public static class BarChartItem {
        private String name;
        private String id;
        private int color;
        private double sum;

        public BarChartItem(String name, String id, int color, double sum) {
            this.name = name;
            this.id = id;
            this.color = color;
            this.sum = sum;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public int getColor() {
            return color;
        }

        public double getSum() {
            return sum;
        }
    }

    /**
     * All state is replaced at once by setData. The total is a divisor for the row percentages,
     * and it stays 1 only until the first setData.
     */
    private static class PieChartItemAdapter extends RecyclerView.Adapter<PieChartItemViewHolder> {

        private List<BarChartItem> list = new ArrayList<>();

        private double total = 1d;
        private DateRange dateRange;
        private boolean isIncome = true;
        private PieChartBaseFragment fragment;

        public void setData(List<BarChartItem> list, double total, DateRange dateRange, boolean isIncome, PieChartBaseFragment fragment) {
            this.list = list;
            this.total = total;
            this.dateRange = dateRange;
            this.isIncome = isIncome;
            this.fragment = fragment;
        }

        @Override
        public PieChartItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PieChartItemViewHolder pieChartItemViewHolder = new PieChartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pie_chart_item_view_holder, parent, false));
            // The listener is made once per holder, and the row's position is looked up at click
            // time because holders are reused. A position of -1 or one past the list leaves item
            // null, so the filter is not narrowed.
            pieChartItemViewHolder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(parent.getContext(), ReceiptsListActivity.class);
                if (parent instanceof RecyclerView) {
                    int position = ((RecyclerView) parent).getChildAdapterPosition(pieChartItemViewHolder.itemView);
                    BarChartItem item = null;
                    if (position >= 0 && list.size() > position) {
                        item = list.get(position);
                    }
                    FilterInfo filterInfo = new FilterInfo();
                    if (isIncome) {
                        filterInfo = FilterType.Income.getFilterInfo();
                    } else {
                        // Expense rows match two types at once, as the enum names joined by a
                        // comma: "Expense,Refund".
                        filterInfo.setType(FilterType.Expense.name() + "," + FilterType.Refund.name());
                    }
                    if (item != null) {
                        filterInfo = fragment.processFilter(filterInfo, item.getId());
                    }
                    if (filterInfo != null) {
                        intent.putExtra("filter", GsonFactory.gson.toJson(filterInfo));
                    }

                    if (dateRange != null) {
                        intent.putExtra("date_range", GsonFactory.gson.toJson(dateRange));
                    }
                }
                // If the parent is not a RecyclerView, the activity still opens, but with no
                // filter or date range extras.
                this.fragment.startActivity(intent);
            });
            return pieChartItemViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PieChartItemViewHolder holder, int position) {
            holder.setData(list.get(position), total);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    public static class PieChartItemViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView num;
        private View color;

        public PieChartItemViewHolder(View itemView) {
            super(itemView);
            this.color = itemView.findViewById(R.id.pie_chart_item_view_holder_color);
            this.name = itemView.findViewById(R.id.pie_chart_item_view_holder_name);
            this.num = itemView.findViewById(R.id.pie_chart_item_view_holder_num);
        }

        /**
         * Unlike the chart, the row shows the exact share to two decimals in the app locale. For
         * example, sum 25 out of total 200 shows the formatted 25 followed by "(12.50%)".
         */
        public void setData(BarChartItem item, double total) {
            name.setText(item.getName());
            StringBuffer buffer=new StringBuffer();
            buffer.append(MoneyUtil.parseToThousand(item.getSum())).append(" (");
            buffer.append(String.format(UIUtil.getLocale(), "%.2f", (item.getSum()) * 100 / total)).append("%)");
            num.setText(buffer.toString());
            this.color.setBackgroundColor(item.getColor());
        }
    }
}
