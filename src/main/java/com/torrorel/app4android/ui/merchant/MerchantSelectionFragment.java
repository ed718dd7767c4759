/*
 * Lets the user pick, add, edit or delete merchants from a list, storing the chosen merchant's
 * text in AccountSetting. The caller supplies the list, title and result callback through
 * getInstance. initData wraps that list in a MerchantSelectionAdt, whose item callbacks either
 * select an item or, while isEditing is true, open a detail screen for it. The edit, cancel and
 * done buttons toggle that mode, and done writes the adapter's data back through RealmUtils.
 * Selecting an item, choosing none and the back controls all end in onBackPressed.
 */
package com.torrorel.app4android.ui.merchant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.merchant.adapter.MerchantSelectionAdt;
import com.torrorel.app4android.utils.AppUtil;

import java.util.List;

public class MerchantSelectionFragment extends BaseFragment {
    @BindView(R.id.content_recycle_view)
    RecyclerView      contentRecycleView;
    @BindView(R.id.img_none_tick)
    ImageView         imgNoneTick;
    @BindView(R.id.nav_img_edit)
    ImageView         navImgEdit;
    @BindView(R.id.tv_title)
    TextView          tvTitle;
    @BindView(R.id.nav_img_add)
    ImageView         navImgAdd;
    @BindView(R.id.nav_img_cancel)
    ImageView         navImgCancel;
    @BindView(R.id.nav_img_done)
    ImageView         navImgDone;
    @BindView(R.id.lout_none)
    RelativeLayout    loutNone;
    /**
     * Read by the adapter callbacks to choose between opening an item for editing and selecting
     * it; only the edit, cancel and done handlers change it.
     */
    private Boolean              isEditing  = false;
    private MerchantSelectionAdt adtContent;
    private List<Merchant>       itemList;
    private String               title;
    private Callback             callback;

    /**
     * Fields are set directly, not through arguments, so they are lost if the system recreates the
     * fragment, which then closes.
     */
    public static MerchantSelectionFragment getInstance(List<Merchant> itemList, String title, Callback callback) {
        MerchantSelectionFragment merchantSelectionFragment = new MerchantSelectionFragment();
        merchantSelectionFragment.itemList = itemList;
        merchantSelectionFragment.title = title;
        merchantSelectionFragment.callback = callback;
        return merchantSelectionFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_selection_fragment;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initView() {
        if (title == null) {
            // Recreated by the system: the list, title and callback came only from getInstance.
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        tvTitle.setText(title);

        // The none row is ticked only when no merchant is stored; otherwise the tick keeps the
        // visibility the layout gives it.
        if (TextUtils.isEmpty(AccountSetting.getMerchant())) {
            imgNoneTick.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        // The adapter starts with the list passed to getInstance; later refreshes replace it with
        // RealmUtils.getMerchantList().
        adtContent = new MerchantSelectionAdt(itemList, new MerchantSelectionAdt.onCallBack() {
            @Override
            public void onClickItem(Merchant item, int position) {
                if (isEditing) {
                    // These keys match what NewMerchant.initBundle reads, so a NewMerchant opened
                    // with this bundle starts pre-filled with the item in edit mode.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("merchant", item);
                    bundle.putBoolean("is_editing", isEditing);
                    AppUtil.callNewFragmentCallBack(getActivity().getSupportFragmentManager(), 6, bundle, true, new Callback() {
                        @Override
                        public <T> void onHandlerCallBack(int code, T[] t) {
                            // t[0] is the changed merchant, passed as the change payload for this
                            // row only; saving to Realm happens in onDoneClicked through
                            // updateMerchant.
                            if (t[0] != null) {
                                adtContent.notifyItemChanged(position, t[0]);
                            }
                        }
                    });
                } else {
                    imgNoneTick.setVisibility(View.GONE);
                    // The item's show text becomes the selected merchant, and the tick on the none
                    // row is hidden before leaving.
                    AccountSetting.setMerchant(item.getShowText());
                    onBackPressed();
                }
            }

            @Override
            public void onDeleteItem(Merchant item, int position) {
                // The merchant that is currently selected in AccountSetting cannot be removed, and
                // the dialog's OK does nothing. Other rows are removed from the adapter only;
                // Realm is touched only when done calls updateMerchant.
                if (adtContent.getData() != null &&
                        adtContent.getData().get(position).getMerchant().equals(AccountSetting.getMerchant())) {

                    IntroductionDialog.getInstance(getContext(), getString(R.string.torrorel),
                            getString(R.string.content_notification_merchant_cannot_delete),
                            new IntroductionDialog.ComfirmDialogCallback() {
                                @Override
                                public void onOk() {

                                }
                            }).show(getFragmentManager(), "IntroductionDialog");
                } else {
                    adtContent.removeAt(position);
                }
            }
        });
        contentRecycleView.setAdapter(adtContent);
        contentRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @OnClick(R.id.nav_img_edit)
    public void onEditClicked() {
        // Entering edit mode swaps edit and add for cancel and done, and switches the adapter into
        // editing.
        isEditing = true;

        navImgEdit.setVisibility(View.GONE);
        navImgAdd.setVisibility(View.GONE);
        navImgCancel.setVisibility(View.VISIBLE);
        navImgDone.setVisibility(View.VISIBLE);

        adtContent.setEditing(true);
    }

    @OnClick(R.id.nav_img_add)
    public void onAddClicked() {
        AppUtil.callNewFragmentCallBack(getActivity().getSupportFragmentManager(), 6, null, true, new Callback() {
            @Override
            public <T> void onHandlerCallBack(int code, T[] t) {
                // Whatever the opened screen stored, the whole list is reloaded from Realm rather
                // than inserting one row.
                adtContent.updateMerchantList(RealmUtils.getMerchantList());
            }
        });
    }

    @OnClick(R.id.nav_img_cancel)
    public void onCancelClicked() {
        isEditing = false;

        navImgEdit.setVisibility(View.VISIBLE);
        navImgAdd.setVisibility(View.VISIBLE);
        navImgCancel.setVisibility(View.GONE);
        navImgDone.setVisibility(View.GONE);

        // Reloading from Realm discards renames and removals that were made only in the adapter.
        adtContent.updateMerchantList(RealmUtils.getMerchantList());
    }

    @OnClick(R.id.nav_img_done)
    public void onDoneClicked() {
        isEditing = false;
        // The adapter data is written before the selection check below, so that check sees the
        // saved list.
        RealmUtils.updateMerchant(adtContent.getData());
        adtContent.setEditing(false);
        navImgEdit.setVisibility(View.VISIBLE);
        navImgAdd.setVisibility(View.VISIBLE);
        navImgCancel.setVisibility(View.GONE);
        navImgDone.setVisibility(View.GONE);

        // If the selected merchant is no longer found by name, the selection is cleared. For
        // example, with Cafe selected and then deleted, the lookup returns null, so the stored
        // merchant becomes empty, which initView treats as none, and the none row is ticked.
        if (RealmUtils.getMerchantByName(AccountSetting.getMerchant()) == null) {
            AccountSetting.setMerchant("");
            imgNoneTick.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.lout_none)
    public void onNoneClicked() {
        imgNoneTick.setVisibility(View.VISIBLE);
        AccountSetting.setMerchant("");
        // onBackPressed notifies the caller, with the same code 0 as plain back.
        onBackPressed();
    }

    @OnClick({R.id.tv_back, R.id.img_back})
    public void onBackPressed() {
        // AppUtil.initBack runs before the callback, which always receives code 0 with no values.
        AppUtil.initBack(getActivity());
        callback.onHandlerCallBack(0);
    }
}
