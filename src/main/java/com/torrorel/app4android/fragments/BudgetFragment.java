/*
 * Fragment that only inflates the fragment_budget layout, without attaching it to the container,
 * since the fragment manager adds the returned view itself.
 */
package com.torrorel.app4android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.android.R;

public class BudgetFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_budget, container,false);
    }
}
