/*
 * Gives each page of the app a shared lifecycle. The fragment keeps its host activity from attach
 * and builds an activity-scoped component on create. It then hands control to the subclass hooks
 * in a fixed order, some before the view exists and some after. View bindings live from
 * onCreateView to onDestroyView, and the single progress dialog is hidden whenever the view goes
 * away.
 */
package com.torrorel.app4android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.di.component.ActivityComponent;
import com.torrorel.app4android.di.module.ActivityModule;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's pages. onCreate makes the component and calls injectDependence,
 * initArguments and initBundle(getArguments()); onCreateView inflates getLayoutRes() and binds
 * the views; onViewCreated calls initView and then initData.
 */
public abstract class BaseFragment extends Fragment {
    protected ActivityComponent component;
    /**
     * Set in onAttach and never cleared, so showProgressDialog checks isAdded before it uses this.
     */
    protected FragmentActivity mActivity;
    private Unbinder viewUnbinder;
    private ProgressDialog progressDialog;

    public abstract int getLayoutRes();

    public abstract void injectDependence();

    /**
     * Views are bound and getView() is set.
     */
    public abstract void initView();

    /**
     * Runs after initView.
     */
    public abstract void initData();

    /**
     * Runs after injectDependence and before initBundle; it does nothing unless overridden.
     */
    public void initArguments() {
    }

    /**
     * Receives getArguments(), which may be null.
     */
    public void initBundle(Bundle bundle) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component must exist before injectDependence, which subclasses use to inject into
        // themselves.
        component = App.get().getComponent().plus(new ActivityModule(getActivity()));
        injectDependence();
        initArguments();
        initBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutRes(), container, false);
        viewUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroyView() {
        // Hidden before the view goes, so no spinner outlives the page.
        hideProgressDialog();
        super.onDestroyView();
        if (viewUnbinder != null) {
            viewUnbinder.unbind();
            // Nulling the field keeps a later call from unbinding a second time.
            viewUnbinder = null;
        }
    }

    /**
     * A modal "Loading" spinner until hideProgressDialog; nothing when the page is not attached.
     */
    public void showProgressDialog() {
        if (!isAdded() || mActivity.isFinishing()) {
            return;
        }
        // Built once on first use and reused; later calls only show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
