/*
 * Shows captured receipt images as pages in a ViewPager, lets the user crop, rotate, retake,
 * attach or delete them, and on submit turns the edited bitmaps into grayscale files. The image
 * paths arrive through open() and each becomes one ReceiptPreviewsFragment in the inner
 * PagerAdapter. The adapter keeps those fragment instances, so the activity reaches the visible
 * page through currentPosition. Every button goes through onClick, which acts on that fragment and
 * switches the footer between preview and crop modes. Submit follows the
 * is_coming_from_receipt_detail flag: from a receipt detail it returns the saved paths to the
 * caller; otherwise it builds a new expense Receipt from account defaults, passes it with the
 * files to FileManager.createReceipt and adjusts the scan count.
 */
package com.torrorel.app4android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorel.android.R;
import com.torrorel.app4android.fragments.ReceiptPreviewsFragment;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.BitmapUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.DialogUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ReceiptPreviewsActivity extends ProSubscriptionActivity implements View.OnClickListener {

    /**
     * Paths handed in by open(); read once in onCreate to build the pages, and not updated when
     * pages are added or deleted.
     */
    private ArrayList<String> listPathImage;
    private PagerAdapter adapter;
    private ViewPager mViewPager;
    private View footerCrop;
    private TextView tvCount;
    private View vHeader, vFooter;
    private View tvDone, tvSubmit;
    /**
     * Index of the page on screen. onPageSelected, deleteItem and onClick all read or write it, so
     * it must match the ViewPager's current item.
     */
    private int currentPosition = 0;
    /**
     * True while header and footer are hidden for full-size viewing; clickViewImageFull flips it.
     */
    private boolean isViewFullSize = false;
    /**
     * Chooses the submit path: clickSubmit when true, saveAndOCR when false.
     */
    private boolean isComingFromReceiptDetail =false;

    /**
     * Starts the preview for a result. The request code depends on isComingFromReceiptDetail, so
     * the caller can tell the two flows apart in its own onActivityResult.
     */
    public static void open(Activity context, ArrayList<String> listPathImage, boolean isComingFromReceiptDetail) {
        Intent intent = new Intent(context, ReceiptPreviewsActivity.class);
        intent.putExtra("listPathImage", listPathImage);
        intent.putExtra("is_coming_from_receipt_detail", isComingFromReceiptDetail);
        if (isComingFromReceiptDetail){
            context.startActivityForResult(intent, Extras.Code.REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL);
        }else {
            context.startActivityForResult(intent, Extras.Code.REQUEST_CODE_COMING_FROM_SCAN);
        }
    }

    @Override
    protected void showUpgradeDialogIfNeeded() {
        // The upgrade check of the parent is skipped on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds false while the parent's onCreate
        // runs.
        checkForPro = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_previews);

        listPathImage = getIntent().getStringArrayListExtra("listPathImage");
        isComingFromReceiptDetail = getIntent().getBooleanExtra("is_coming_from_receipt_detail", false);

        initView();
    }

    private void initView() {
        mViewPager = findViewById(R.id.activity_preview_receipt_view_pager);
        footerCrop = findViewById(R.id.activity_preview_receipt_footer_crop);
        vHeader = findViewById(R.id.activity_preview_receipt_toolbar);
        findViewById(R.id.activity_preview_receipt_tv_cancel).setOnClickListener(this);
        tvCount = findViewById(R.id.activity_preview_receipt_tv_count);
        // The counter starts at page one. With an empty list it would read "View 1/0".
        tvCount.setText(String.format("View 1/%d", listPathImage.size()));

        tvDone = findViewById(R.id.activity_preview_receipt_tv_done);
        tvSubmit = findViewById(R.id.activity_preview_receipt_tv_submit);
        tvDone.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        vFooter = findViewById(R.id.activity_preview_receipt_footer_view);
        findViewById(R.id.activity_preview_receipt_retake).setOnClickListener(this);
        findViewById(R.id.activity_preview_receipt_crop).setOnClickListener(this);
        findViewById(R.id.activity_preview_receipt_delete).setOnClickListener(this);

        findViewById(R.id.activity_preview_receipt_rotate_left).setOnClickListener(this);
        findViewById(R.id.activity_preview_receipt_crop_done).setOnClickListener(this);
        findViewById(R.id.activity_crop_receipt_rotate_right).setOnClickListener(this);

        // The adapter is built from the full path list before the page listener and the click
        // listener are attached.
        adapter = new PagerAdapter(getSupportFragmentManager(), listPathImage);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                // getItem returns the stored fragment instance rather than a new one, so its crop
                // or preview status is the one the user last set on that page.
                ReceiptPreviewsFragment fragment = (ReceiptPreviewsFragment) adapter.getItem(i);
                tvCount.setText(String.format("View %d/%d", i + 1, adapter.getCount()));
                // Set to true and then toggled straight back to false by clickViewImageFull, so
                // every page change brings the header back; changeViewBottom then picks the footer.
                isViewFullSize = true;
                clickViewImageFull();
                changeViewBottom(fragment.getStatusReceipt());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Tapping an image on any page toggles full-size view. The fragments call this listener
        // through the adapter at tap time, so setting it after the adapter is built is enough.
        adapter.setOnClickListener(v -> clickViewImageFull());
    }

    /**
     * PREVIEW shows the edit footer and Submit. Any other status, such as CROP, shows the crop
     * footer and Done instead. INVISIBLE keeps the hidden footer's space in the layout, while GONE
     * removes Done or Submit from the toolbar.
     */
    private void changeViewBottom(ReceiptPreviewsFragment.StatusReceipt statusReceipt) {
        if (statusReceipt == ReceiptPreviewsFragment.StatusReceipt.PREVIEW) {
            vFooter.setVisibility(View.VISIBLE);
            footerCrop.setVisibility(View.INVISIBLE);
            tvDone.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            vFooter.setVisibility(View.INVISIBLE);
            footerCrop.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
            tvSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Both choices open ReceiptScanActivity with the gallery hidden and differ only in request
     * code. onActivityResult then replaces the current page for a retake or appends a new page for
     * an attach.
     */
    private void clickRetakeOrAttach() {
        DialogUtil.showSingleSelectionDialog(this, null, new String[]{"Retake", "Attach another image"}, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0: {
                        Intent intent = new Intent(ReceiptPreviewsActivity.this, ReceiptScanActivity.class);
                        intent.putExtra("is_invisible_gallery", true);
                        startActivityForResult(intent, Extras.Code.REQUEST_CODE_RETAKE);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(ReceiptPreviewsActivity.this, ReceiptScanActivity.class);
                        intent.putExtra("is_invisible_gallery", true);
                        startActivityForResult(intent, Extras.Code.REQUEST_CODE_ATTACH_OTHER);
                    }
                    break;
                }

                dialogInterface.dismiss();
            }
        });
    }

    private void clickDelete() {
        DialogUtil.showTwoButtonDialog(this,
                getString(R.string.delete),
                getString(R.string.delete_image),
                getString(R.string.cancel),
                getString(R.string.delete),
                (dialogInterface, i1) -> dialogInterface.dismiss(),
                (dialogInterface, i1) -> {
                    // Deleting the only image leaves nothing to preview, so the screen closes
                    // instead of showing an empty pager.
                    if (adapter.getCount() == 1) {
                        finish();
                        onBackPressed();
                    } else {
                        // The counter is set before deleteItem, for the page deleteItem moves to.
                        // Example: with 3 pages at index 2, it shows "View 2/2", and deleteItem
                        // then selects index 1. At index 0 the first format would give "View
                        // 0/..", so the next line shows 1 instead.
                        tvCount.setText(String.format("View %d/%d", currentPosition, adapter.getCount() - 1));
                        if (currentPosition == 0)
                            tvCount.setText(String.format("View 1/%d", adapter.getCount() - 1));

                        adapter.deleteItem(currentPosition);
                    }
                    dialogInterface.dismiss();
                });
    }

    /**
     * Hides or shows only the header and the edit footer; footerCrop is left as it is.
     */
    private void clickViewImageFull() {
        isViewFullSize = !isViewFullSize;
        vHeader.setVisibility(isViewFullSize ? View.GONE : View.VISIBLE);
        vFooter.setVisibility(isViewFullSize ? View.GONE : View.VISIBLE);
    }

    /**
     * Used when opened from a receipt detail: no receipt is created, only files, whose paths go
     * back to the caller in page order under "data".
     */
    private void clickSubmit(ArrayList<Bitmap> bitmaps) {
        Spinner.showSpinner(this);
        new AsyncTask<Void, Void, Void>() {
            ArrayList<String> list = new ArrayList<>();
            // Set on the background thread and read in onPostExecute on the main thread, which
            // runs after doInBackground has returned.
            boolean failed = false;

            @Override
            protected Void doInBackground(Void... voids) {
                // A failure stops the loop, and the screen stays open instead of returning a
                // partial list of paths.
                try {
                        for (Bitmap bitmap : bitmaps) {
                            // Convert to grayscale, save to a local file and collect its path
                            bitmap = BitmapUtil.toGrayScale(bitmap);
                            list.add(FileManager.bitmapToFile(bitmap));
                        }
                } catch (Exception e) {
                    failed = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Spinner.dismissSpinner();
                if (failed) {
                    Toast.makeText(ReceiptPreviewsActivity.this, "Could not save the images", Toast.LENGTH_SHORT).show();
                    // Submit was disabled in onClick; turning it back on here lets the user try
                    // again.
                    tvSubmit.setEnabled(true);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", list);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.execute();
    }

    /**
     * Used for a new scan. It builds a Receipt marked OCR_Not_Processed, with the ocr_scanning
     * text as merchant and account defaults for account, currency, tags and business flag, then
     * hands it and the image files to FileManager.createReceipt.
     */
    private void saveAndOCR(final ArrayList<Bitmap> bitmaps) {
        Spinner.showSpinner(this);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // One timestamp is used for both created and last-modified dates so they match.
                // The receipt date is today without a time part.
                Date currentDate = DateUtil.getCurrentUTCDate();
                Receipt receipt = new Receipt();
                receipt.setType(ReceiptType.EXPENSE.getType());
                receipt.setDb_ver("4.0");
                receipt.setStatus(com.torrorel.app4android.pojos.Status.OCR_Not_Processed.statusName);
                receipt.setCreated_date(currentDate);
                receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new Date()));
                receipt.setLast_modified_date(currentDate);
                receipt.setAccount_id(AccountSetting.getDefaultAccount());
                receipt.setCurrency(AccountSetting.getMainCurrency());
                receipt.setTags(AccountSetting.getDefaultTagName());
                receipt.setFor_business(AccountSetting.getForBusinessStatus());
                receipt.setMerchant(getString(R.string.ocr_scanning));
                receipt.setScanned(true);
                receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);

                // The switch is on the constant EXPENSE, so the default expense category is the
                // one set here.
                switch (ReceiptType.EXPENSE) {
                    case INCOME:
                        receipt.setCategory(AccountSetting.getDefaultCategoryIncome());
                        break;
                    case EXPENSE:
                        receipt.setCategory(AccountSetting.getDefaultCategoryExpense());
                        break;
                    case TRANSFER:
                        receipt.setAccount_id(AccountSetting.getDefaultAccount());
                        receipt.setAccount1_id(AccountSetting.getDefaultAccount1());
                        break;
                }

                ArrayList<File> pathFiles = new ArrayList<>();
                // A bitmap whose conversion or save throws is left out of pathFiles, and the
                // receipt is still created with the files that were saved.
                for (int i = 0; i < bitmaps.size(); i++) {
                    try {
                        Bitmap bitmap = bitmaps.get(i);
                        bitmap = BitmapUtil.toGrayScale(bitmap);
                        String path = FileManager.bitmapToFile(bitmap);
                        pathFiles.add(new File(path));
                    } catch (Exception ignored) {
                    }
                }

                FileManager.createReceipt(receipt, pathFiles);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Spinner.dismissSpinner();
                // The result carries an empty Intent; the new receipt is stored by
                // FileManager.createReceipt, not returned in the result.
                setResult(RESULT_OK, new Intent());
                // Runs after the receipt is stored and before the activity closes, so each
                // successful new scan is counted once.
                onReceiptScanComplete();
                finish();
            }
        }.execute();
    }

    /**
     * Decides whether this scan uses up a monthly scan, using subscription fields held by the
     * parent activity. Because of Math.abs, daysRemaining is the distance to the expiry date in
     * either direction.
     */
    private void onReceiptScanComplete() {

        long daysRemaining = Math.abs(DateUtil.getDaysBetweenDates(new Date(), subscriptionExpiredDate));

        boolean isTrialWithinTwoWeeks = !isSubscriptionExpired && daysRemaining <= 14;
        boolean isTrialAfterTwoWeeks =  !isSubscriptionExpired && daysRemaining > 14;
        // Strictly greater: a count equal to the monthly allowance does not count as exceeded.
        boolean isScanLimitExceeded = getReceiptsScannedThisMonth() > getScansAllowedPerMonth();


        // && binds tighter than ||, so each line is one case. Example: a Pro trial not expired
        // with 10 days left matches the second line; with 20 days left it matches only if, say, 31
        // scans this month exceed 30 allowed.
        if (isFreeSubscriber ||
                isProTrial && isTrialWithinTwoWeeks ||
                isProTrial && isTrialAfterTwoWeeks && isScanLimitExceeded ||
                isPaidSubscriber && isSubscriptionExpired ||
                isPaidSubscriber && !isSubscriptionExpired && isScanLimitExceeded) {
            RestClient.updateScanDelta(-1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans leave the pages unchanged. Both handled codes read
        // "image_path" from the returned Intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Extras.Code.REQUEST_CODE_RETAKE:
                    String pathRetake = data.getStringExtra("image_path");
                    ReceiptPreviewsFragment fragmentRetake = (ReceiptPreviewsFragment) adapter.getItem(currentPosition);
                    if (fragmentRetake != null && fragmentRetake.isAdded()) {
                        // Replaces the image of the page that was on screen when Retake was
                        // chosen, without adding a page.
                        fragmentRetake.setPathOrigin(pathRetake);
                    }
                    break;
                case Extras.Code.REQUEST_CODE_ATTACH_OTHER:
                    String pathAttach = data.getStringExtra("image_path");
                    // addItem also moves the pager to the new last page.
                    adapter.addItem(pathAttach);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        ReceiptPreviewsFragment fragment = null;
        // Guards against a currentPosition past the end of the list, so any button whose case
        // needs the fragment does nothing instead of throwing.
        if (currentPosition < adapter.getCount()) {
            fragment = (ReceiptPreviewsFragment) adapter.getItem(currentPosition);
        }

        switch (view.getId()) {
            case R.id.activity_preview_receipt_tv_cancel:
                onBackPressed();
                break;
            case R.id.activity_preview_receipt_retake:
                clickRetakeOrAttach();
                break;
            case R.id.activity_preview_receipt_delete:
                clickDelete();
                break;
            case R.id.activity_preview_receipt_crop:
                if (fragment != null) {
                    fragment.setStatusReceipt(ReceiptPreviewsFragment.StatusReceipt.CROP);
                    changeViewBottom(ReceiptPreviewsFragment.StatusReceipt.CROP);
                }
                break;
            case R.id.activity_preview_receipt_crop_done:
                if (fragment != null) {
                    fragment.setStatusReceipt(ReceiptPreviewsFragment.StatusReceipt.PREVIEW);
                    changeViewBottom(ReceiptPreviewsFragment.StatusReceipt.PREVIEW);
                }
                break;
            case R.id.activity_preview_receipt_tv_done:
                if (fragment != null) {
                    fragment.setStatusReceipt(ReceiptPreviewsFragment.StatusReceipt.PREVIEW);
                    changeViewBottom(ReceiptPreviewsFragment.StatusReceipt.PREVIEW);
                    fragment.onPressCropImage();
                }
                break;
            case R.id.activity_preview_receipt_tv_submit:
                if (isComingFromReceiptDetail){
                    // Submit is disabled before the background work starts so a second tap cannot
                    // save the images twice. Only clickSubmit turns it back on, after a failure.
                    tvSubmit.setEnabled(false);
                    clickSubmit(adapter.getAllEditedPhotos());
                }else {
                    tvSubmit.setEnabled(false);
                    saveAndOCR(adapter.getAllEditedPhotos());
                }
                break;
            case R.id.activity_preview_receipt_rotate_left:
                if (fragment != null && fragment.isAdded()) {
                    // isAdded is checked as well, so rotation is only sent to a fragment attached
                    // to the activity.
                    fragment.onPressRotateLeft();
                }
                break;
            case R.id.activity_crop_receipt_rotate_right:
                if (fragment != null && fragment.isAdded()) {
                    fragment.onPressRotateRight();
                }
                break;
        }
    }

    /**
     * Unlike a typical FragmentStatePagerAdapter, it creates every fragment up front and keeps
     * them in listFragment. getItem therefore always returns the same instance for an index, and
     * the activity can call methods on it directly.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ReceiptPreviewsFragment> listFragment = new ArrayList<>();
        /**
         * Null until setOnClickListener is called. The image callbacks read it only when tapped,
         * so it must be set before the first tap.
         */
        private View.OnClickListener onClickListener = null;

        public PagerAdapter(FragmentManager manager, ArrayList<String> listPathImage) {
            super(manager);
            for (int i = 0; i < listPathImage.size(); i++) {
                ReceiptPreviewsFragment fragment = ReceiptPreviewsFragment.newInstances(listPathImage.get(i));
                fragment.setOnClickImage(new ReceiptPreviewsFragment.IOnClickImage() {

                    @Override
                    public void onClickImage(View view) {
                        onClickListener.onClick(view);
                    }
                });
                listFragment.add(fragment);
            }
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public Fragment getItem(int i) {
            return listFragment.get(i);
        }

        /**
         * Returns one bitmap per stored fragment in page order, whatever crop or rotation the user
         * applied; this order becomes the order of saved files.
         */
        public ArrayList<Bitmap> getAllEditedPhotos() {
            ArrayList<Bitmap> listBitmaps = new ArrayList<>();
            for (ReceiptPreviewsFragment mFragment : listFragment) {
                if (mFragment != null)
                    listBitmaps.add(mFragment.getCurrentBitmap());
            }
            return listBitmaps;
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        public void addItem(String path) {
            // Fragments added later get the same image-click callback, so tapping them toggles
            // full-size view.
            ReceiptPreviewsFragment fragment = ReceiptPreviewsFragment.newInstances(path);
            fragment.setOnClickImage(new ReceiptPreviewsFragment.IOnClickImage() {

                @Override
                public void onClickImage(View view) {
                    onClickListener.onClick(view);
                }
            });
            listFragment.add(fragment);
            notifyDataSetChanged();
            // Moves to the page just added; size minus one is its index.
            mViewPager.setCurrentItem(listFragment.size() - 1);
        }

        public void deleteItem(int position) {
            // Removing the views and swapping the adapter out and back makes the ViewPager rebuild
            // all pages from the shortened list rather than keep the deleted fragment's page. The
            // outer adapter field is this same instance.
            mViewPager.removeAllViews();
            listFragment.remove(position);
            mViewPager.setAdapter(null);
            mViewPager.setAdapter(adapter);
            // Moves to the previous page, or stays at zero when the first page was deleted, so
            // currentPosition never goes below zero.
            currentPosition = Math.max(position - 1, 0);
            mViewPager.setCurrentItem(position - 1);
        }
    }
}
