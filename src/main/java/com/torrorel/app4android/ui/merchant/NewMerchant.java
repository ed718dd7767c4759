/*
 * Creates a new merchant or edits an existing one, depending on what initBundle receives. In
 * create mode, the done handler checks for a non-empty name that is not yet used, saves the
 * merchant through RealmUtils and notifies the optional callback. In edit mode, it only renames
 * the passed merchant and hands it back through the callback. The category row opens
 * CategorySelectionActivity, and onActivityResult parses its result into the merchant's category
 * pair and type.
 */
package com.torrorel.app4android.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.views.CategorySelectionActivity;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.KeyboardUtils;

import timber.log.Timber;

public class NewMerchant extends BaseFragment {
    @BindView(R.id.img_done)
    ImageView imgDone;
    @BindView(R.id.tv_title)
    TextView  tvTitle;
    @BindView(R.id.edt_merchant_name)
    EditText edtMerchantName;
    @BindView(R.id.tv_category_content)
    TextView tvCategoryContent;
    @BindView(R.id.lout_category)
    RelativeLayout loutChooseCategory;

    /**
     * Holds the merchant being built or edited; initData creates one when no bundle supplied it,
     * so the handlers can assume it is non-null.
     */
    private Merchant merchant;
    private Boolean  isEditing = false;
    private Callback callback;

    /**
     * Required no-argument constructor; a fragment built this way has no callback, so done does
     * not notify a caller.
     */
    public NewMerchant() {
    }

    /**
     * The callback is kept only in this field, so only a fragment built through this constructor
     * can report results from done.
     */
    @SuppressLint("ValidFragment")
    public NewMerchant(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_new_merchant;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        // Edit data is taken only when a merchant parcel is present; a bundle without one leaves
        // the fragment in create mode.
        if (bundle != null && bundle.getParcelable("merchant") != null) {
            merchant = bundle.getParcelable("merchant");
            isEditing = bundle.getBoolean("is_editing");
        }
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.title_new_merchant));
    }

    @Override
    public void initData() {
        if (merchant == null) {
            merchant = new Merchant();
        }else {
            edtMerchantName.setText(merchant.getMerchant());
            tvCategoryContent.setText(merchant.getCategory());
        }
    }

    @OnClick({R.id.tv_back, R.id.img_back})
    public void onBackPressed() {
        AppUtil.initBack(getActivity());
    }

    @OnClick(R.id.img_done)
    public void onDoneClicked() {
        KeyboardUtils.hideSoftInput(getActivity());
        // The name is trimmed before each check and save, so input with spaces around Cafe is
        // stored and looked up as Cafe, and input of only spaces counts as empty.
        if (TextUtils.isEmpty(edtMerchantName.getText().toString().trim())) {
            IntroductionDialog.getInstance(getContext(), getResources().getString(R.string.torrorel),
                    getResources().getString(R.string.content_notification_enter_merchant_name),
                    new IntroductionDialog.ComfirmDialogCallback() {
                        @Override
                        public void onOk() {

                        }
                    }).show(getFragmentManager(), "");
        } else if (isEditing) {
            // Edit mode skips the duplicate-name lookup and does not write to Realm; the renamed
            // merchant goes back as the single element of the callback's array.
            merchant.setMerchant(edtMerchantName.getText().toString().trim());
            onBackPressed();
            if (callback != null) {
                callback.onHandlerCallBack(0, new Merchant[]{merchant});
            }
        } else if (RealmUtils.getMerchantByName(edtMerchantName.getText().toString().trim()) != null) {
                // Only new merchants reach this lookup; an existing name shows a notice and leaves
                // the screen open.
                IntroductionDialog.getInstance(getContext(), getResources().getString(R.string.torrorel),
                        getResources().getString(R.string.content_notification_merchant_existed),
                        new IntroductionDialog.ComfirmDialogCallback() {
                            @Override
                            public void onOk() {

                            }
                        }).show(getFragmentManager(), "");
        } else {
            merchant.setMerchant(edtMerchantName.getText().toString().trim());
            // The category set earlier by onActivityResult is saved together with the name in this
            // single call.
            RealmUtils.addOrUpdate(merchant);
            onBackPressed();
            if (callback != null) {
                // Unlike the edit path, the callback gets only code 0, so the caller must reload
                // its list to see the new merchant.
                callback.onHandlerCallBack(0);
            }
        }
    }

    @OnClick(R.id.lout_category)
    public void chooseCategoryFuction() {
        // Request code 124 must match the check in onActivityResult for the chosen category to be
        // applied.
        startActivityForResult(new Intent(mActivity, CategorySelectionActivity.class).putExtra("data", "value"), 124);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: - NewMerchant");
        if (requestCode == 124 && resultCode == 101) {
            String str = data.getStringExtra("data");
            data.getStringExtra("type");
            // The result text holds one or two integer ids joined by ->: 3->12 gives Pair(3, 12)
            // and 3 gives Pair(3, null). The type always comes from the category with the first
            // id.
            String id[] = str.split("->");
            merchant.setCategory(new Pair<>(Integer.parseInt(id[0]),
                    id.length == 2 ? Integer.valueOf(Integer.parseInt(id[1])) : null));
            merchant.setCategoryType(RealmUtils.getCategoryById(Integer.valueOf(id[0])).getType());
            tvCategoryContent.setText(merchant.getCategory());
        }
    }
}
