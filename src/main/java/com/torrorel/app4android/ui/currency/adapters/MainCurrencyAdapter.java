/*
 * Binds a list of currencies to rows that show "code - name" and the rate to US, with a tick and
 * accent colour on the row whose code matches the code given to the constructor. getView reuses
 * recycled rows through a ViewHolder kept in the row tag. getFilter narrows the shown rows by
 * matching the query against code and name. Filtering swaps the public currencyList, so getCount,
 * getView and any caller reading rows by position all see the filtered list, while filteredList
 * keeps the full list every search starts from.
 */
package com.torrorel.app4android.ui.currency.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Currency;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainCurrencyAdapter  extends BaseAdapter {

	/**
	 * Code whose row getView ticks and colours as selected; set once in the constructor and never
	 * changed.
	 */
	private String currentCurrencyCode;
	/**
	 * Rows currently shown; publishResults replaces it with each filter result, so positions read
	 * from it match the visible list.
	 */
	public List<Currency> currencyList;

	private static final int SELECTED 	= 0;
	private static final int NORMAL 	= 1;

	/**
	 * Both fields start as the same list; only currencyList is reassigned later, so filteredList
	 * keeps the full set.
	 */
	public MainCurrencyAdapter(List<Currency> currencyList, String currentCurrencyCode) {
		super();
		this.currencyList           = currencyList;
         filteredList               = currencyList;
		this.currentCurrencyCode	= currentCurrencyCode;
	}
	@Override
	public int getItemViewType(int position) {
		return getViewType(position);
	}

	/**
	 * Rows whose code equals AccountSetting.getMainCurrency() get SELECTED and all other rows get
	 * NORMAL, which gives the two types getViewTypeCount declares.
	 */
	private int getViewType(int position) {
		if (position < currencyList.size()) {
			return getSavingType(position);
		} else {
			return position;
		}
	}

	private int getSavingType(int position) {
		if( currencyList.get(position).getCode().equals(AccountSetting.getMainCurrency())){
			return SELECTED;
		}else{
			return NORMAL;

		}
	}

	@Override
	public int getViewTypeCount() { return 2; }
	@Override
	public int getCount() { return currencyList.size(); }
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Currency item  = currencyList.get(position);
		ViewHolder holder;
		View rowView;

		// Only a new row is inflated and has its three views looked up; a recycled row takes its
		// cached holder from the tag.
		if (convertView == null) {
			holder             = new ViewHolder();
			LayoutInflater inflater =
					(LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView         = inflater.inflate(R.layout.maincurrency_viewholder, null);
			holder.title    = rowView.findViewById(R.id.morecurrency_text);
			holder.rate     = rowView.findViewById(R.id.morecurrency_rate);
			holder.iv_tick  = rowView.findViewById(R.id.morecurrency_tick);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		holder.title.setText(String.format("%s - %s",
				item.getCode(),
				item.getName()));

		// The rate is rounded to at most three decimals, e.g. 1.23456 gives "1.235" and then
		// 1.235f. The comma is replaced because a locale with a comma decimal separator would
		// format it as "1,235", which Float.valueOf rejects.
		DecimalFormat df = new DecimalFormat("#.###");
		try{
			float floatRate = Float.valueOf(df.format(item.getRate_to_us()).replace(",","."));
			holder.rate.setText(String.valueOf(floatRate));

		}catch(NumberFormatException ex) {
			App.handleException(ex, String.format("Unable to format %s into a float", df.format(item.getRate_to_us())));
		}

		// Each branch sets both tick visibility and title colour, so a recycled row never keeps
		// the look of its previous currency.
		if (item.getCode().equals(currentCurrencyCode)) {
			return selectedView(rowView, holder);
		} else {
			return normalView(rowView, holder);
		}
	}

	private View selectedView(View rowView, ViewHolder holder) {
		if (holder.iv_tick.getVisibility() == View.GONE) {
			holder.iv_tick.setVisibility(View.VISIBLE);
		}
		holder.title.setTextColor(
				App.get().getResources().getColor(R.color.colorAccent)
		);
		return rowView;
	}

	private View normalView(View rowView, ViewHolder holder) {
		if (holder.iv_tick.getVisibility() == View.VISIBLE) {
			holder.iv_tick.setVisibility(View.GONE);
		}
		holder.title.setTextColor(
				App.get().getResources().getColor(R.color.app_color_grey)
		);
		return rowView;
	}

	static class ViewHolder {
		TextView title;
		TextView rate;
		ImageView iv_tick;
	}

    /**
     * Holds the list passed to the constructor; each filter run searches it instead of the rows
     * currently shown, so widening a query brings rows back.
     */
    private List<Currency> filteredList;

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults results = new FilterResults();

                // A null or empty query returns the full list, undoing any earlier filter.
                if (constraint == null || constraint.length() == 0)  {
                    results.count = filteredList.size();
                    results.values = filteredList;
                } else {

                    final List<Currency> list = new ArrayList<Currency>();
                    Currency p;
                    boolean containValue;
                    for (int i = 0; i < filteredList.size() ; i++) {
                        p = filteredList.get(i);
                        constraint = constraint.toString().toLowerCase();
                        // Matches against lower-cased "code-name", e.g. "usd-us dollar" matches
                        // the queries "usd", "dollar" and "usd-us".
                        containValue = (p.getCode()
                                .toLowerCase() + "-" + p.getName().toLowerCase())
                                .contains(String.valueOf(constraint));

                        if (containValue) {
                            list.add(p);
                        }
                    }
                    results.count = list.size();
                    results.values = list;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering and replaces the shown rows, then
                // redraws the list.
                currencyList = (List<Currency>)results.values;
                notifyDataSetChanged();
            }
        };
    }

}
