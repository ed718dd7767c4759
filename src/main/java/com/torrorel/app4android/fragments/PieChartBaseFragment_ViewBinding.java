/*
 * Connects PieChartBaseFragment's five view fields to an inflated layout and later clears them.
 * ButterKnife.bind in that fragment's onCreateView finds this class by its name. Each id uses a
 * required lookup, which throws when the view is missing or of the wrong type. No click listeners
 * are set here because the fragment attaches its own.
 */
package com.torrorel.app4android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;
import com.github.mikephil.charting.charts.PieChart;

public class PieChartBaseFragment_ViewBinding implements Unbinder {
  private PieChartBaseFragment target;

  @UiThread
  public PieChartBaseFragment_ViewBinding(PieChartBaseFragment target, View source) {
    this.target = target;

    target.mChart = Utils.findRequiredViewAsType(source, R.id.fragment_pie_chart_base_pie_chart, "field 'mChart'", PieChart.class);
    target.income = Utils.findRequiredViewAsType(source, R.id.fragment_pie_chart_base_income, "field 'income'", TextView.class);
    target.expense = Utils.findRequiredViewAsType(source, R.id.fragment_pie_chart_base_expense, "field 'expense'", TextView.class);
    target.itemList = Utils.findRequiredViewAsType(source, R.id.fragment_pie_chart_base_pie_chart_list, "field 'itemList'", RecyclerView.class);
    // Left as a plain View with no cast, matching the field's type.
    target.noData = Utils.findRequiredView(source, R.id.fragment_pie_chart_base_no_data, "field 'noData'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PieChartBaseFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    target.mChart = null;
    target.income = null;
    target.expense = null;
    target.itemList = null;
    target.noData = null;
  }
}
