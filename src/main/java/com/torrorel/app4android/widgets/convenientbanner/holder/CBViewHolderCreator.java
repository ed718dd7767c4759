package com.torrorel.app4android.widgets.convenientbanner.holder;

import android.view.View;

/**
 * Makes the banner's pages: getLayoutId is inflated for each page and handed to createHolder.
 */
public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
