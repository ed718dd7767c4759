/*
 * Base screen for picking one or more values from a subclass-supplied list shown in a
 * RecyclerView. The initial selection comes from the "data" extra, and a "disable" extra is passed
 * to the adapter unchanged. Typing in the search bar forwards the text to the adapter. In
 * multi-selection mode, confirming through the header or through handleDataChange sets result 101
 * with the comma-joined selection and the subclass type before going back. In single-selection
 * mode it only goes back.
 */
package com.torrorel.app4android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.ui.adapter.SelectionAdapter;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.widgets.BaseHeader;

import java.util.HashSet;
import java.util.List;

public abstract class SelectionActivity extends BaseActivity {

    protected SelectionAdapter adapter;
    private List<? extends SelectionActivityItem> dataList;
    private RecyclerView mRecyclerView;
    /**
     * Stays empty unless the launching intent supplies a "data" extra.
     */
    private String selectedString = "";
    private SearchView mSearchView;
    private BaseHeader baseHeader;

    public abstract boolean isSingleSelection();

    /**
     * Returns a fresh set on each call. onCreate adds the last item's index to it, so that row is
     * always in the set passed to the adapter.
     */
    protected HashSet<Integer> getShowMarginBottomSet() {
        return new HashSet<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        mRecyclerView = findViewById(R.id.activity_selection_recyclerview);
        mSearchView = findViewById(R.id.activity_selection_search_bar);
        baseHeader = findViewById(R.id.activity_selection_base_header);
        // The search bar is hidden unless a subclass overrides hideSearchView to return false.
        mSearchView.setVisibility(hideSearchView() ? View.GONE : View.VISIBLE);
        baseHeader.setOnActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single-selection mode sets no result here.
                if (!isSingleSelection()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", getValueText());
                    intent.putExtra("type", getType());
                    setResult(Extras.Code.ReponseOK, intent);
                }
                onBackPressed();
            }
        });
        baseHeader.setTitle(getTitleRes());
        if (getIntent().getStringExtra("data") != null) {
            selectedString = getIntent().getStringExtra("data");
        }
        dataList = getDataList(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        HashSet<String> selectList = new HashSet<>();
        HashSet<Integer> lastCurrencySetSet = getShowMarginBottomSet();
        // getDataList is called again here only to find the last index. With an empty list that
        // index is -1.
        lastCurrencySetSet.add(getDataList(this).size() - 1);
        adapter = new SelectionAdapter(dataList, this, selectedString, getIntent().getStringExtra("disable"), lastCurrencySetSet);
        mRecyclerView.setAdapter(adapter);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.setSearchText(newText);
                return false;
            }
        });

    }

    protected abstract int getTitleRes();

    protected abstract List<? extends SelectionActivityItem> getDataList(Context context);

    public abstract String getType();

    /**
     * Joins the adapter's current selection with commas and drops the final comma. For example,
     * {"A","B"} gives "A,B" or "B,A" depending on HashSet order, and an empty selection gives "".
     */
    protected String getValueText() {
        HashSet<String> selection = adapter.getMap();
        StringBuffer sbf = new StringBuffer();
        for (String str : selection) {
            sbf.append(str).append(",");
        }
        String data;
        if (selection.size() != 0) {
            data = sbf.substring(0, sbf.length() - 1);
        } else {
            data = sbf.toString();
        }
        return data;
    }

    /**
     * Builds the result from the adapter's state through getValueText rather than from the
     * arguments passed in.
     */
    public void handleDataChange(HashSet<String> selection, String selectionStr) {
        if (!isSingleSelection()) {
            Intent intent = new Intent();
            intent.putExtra("data", getValueText());
            intent.putExtra("type", getType());
            setResult(Extras.Code.ReponseOK, intent);
        }
        onBackPressed();
    }

    protected boolean hideSearchView() {
        return true;
    }
}
