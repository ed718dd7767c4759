/*
 * Shows the accounts in a RecyclerView and lets the user pick, reorder, add, edit or delete them.
 * The title given to getInstance sets the mode. When it equals the choose-account string, a tap
 * only reports the account id through callback. Otherwise a tap stores the account as the default
 * and the edit button is shown. Changes are made on the adapter's lists, and Done numbers them,
 * saves them with RealmUtils and passes them to uploadAccountList. That method uploads
 * accounts.json through GoogleDriveUtils and then updates the global data description. Drag starts
 * go from the adapter through onStartDragListener into itemTouchHelper, which initData creates.
 */
package com.torrorel.app4android.ui.account;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.interfaces.OnStartDragListener;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.JsonFormatToUpdateClound;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AccountSelectionFragment extends BaseFragment {


  /**
   * Set only by getInstance; initView compares it with the choose-account string to pick the mode.
   */
  String title;
  Callback callback;

  @BindView(R.id.tv_title) TextView tvTitle;
  @BindView(R.id.content_recycle_view) RecyclerView contentRecycleView;

  @BindView(R.id.nav_img_edit) ImageView navImgEdit;
  @BindView(R.id.nav_img_add) ImageView navImgAdd;
  @BindView(R.id.nav_img_cancel) ImageView navImgCancel;
  @BindView(R.id.nav_img_done) ImageView navImgDone;

  /**
   * True between the Edit click and Cancel or a finished upload; while true, item taps open the
   * account editor instead of selecting.
   */
  boolean isEditing;
  /**
   * Passed to the adapter and reported back by onBackPressed; taps never change it.
   */
  private int selectedAccountId;
  private ItemTouchHelper itemTouchHelper;
  /**
   * Starts true and is cleared in initView only when the title matches the choose-account string.
   */
  boolean isSetting = true;

  AccountSelectionAdtapter accountSelectionAdtapter;

  /**
   * Uses itemTouchHelper, which is assigned in initData after the adapter is built, so drags work
   * only once initData has run.
   */
  private OnStartDragListener onStartDragListener = new OnStartDragListener() {
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
      itemTouchHelper.startDrag(viewHolder);
    }
  };

  /**
   * Arguments go straight into fields; none are put in the fragment's arguments Bundle.
   */
  public static AccountSelectionFragment getInstance(String title, int selectedAccountId, Callback callback) {
    AccountSelectionFragment accountSelectionFragment = new AccountSelectionFragment();
    accountSelectionFragment.title = title;
    accountSelectionFragment.callback = callback;
    accountSelectionFragment.selectedAccountId = selectedAccountId;
    return accountSelectionFragment;
  }

  @Override
  public void injectDependence() {
    component.inject(this);
  }

  @Override
  public void initView() {
    if (title == null) {
      // Recreated by the system: the title and callback came only from getInstance.
      getFragmentManager().beginTransaction().remove(this).commit();
      return;
    }
    tvTitle.setText(title);

    // Example: a title equal to title_setting_choose_account gives isSetting false, so the edit
    // icon is hidden and taps go to callback.
    if (title.equals(getContext().getString(R.string.title_setting_choose_account))) {
      isSetting = false;
    }

    if (isSetting) {
      navImgEdit.setVisibility(View.VISIBLE);
    } else {
      navImgEdit.setVisibility(View.GONE);
    }

  }

  @Override
  public void initData() {
    accountSelectionAdtapter = new AccountSelectionAdtapter(
        new AccountSelectionAdtapter.onCallBack() {

          @Override
          public void onClickItem(Account accountSelected) {
            if (isEditing) {
              addEditAcount(accountSelected);
            } else if (isSetting) {
              AccountSetting.setDefaultAccountId(accountSelected.getId());
              uploadAccountList(RealmUtils.getAccountList(), false);
              onBackPressed();

            } else {
              callback.onHandlerCallBack(0, accountSelected.getId());
            }
          }
          @Override
          public void onDeleteItem(Integer position) {
            // position indexes the filtered list, the one the adapter shows.
            Account deletedAccount = accountSelectionAdtapter.getFilteredAccountList().get(position);
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.setAccount(String.valueOf(deletedAccount.getId()));
            // The receipts found for this account only choose which confirm text is shown.
            List receiptListByAccountFilter = RealmUtils.getReceiptByFilter(false,
                null, filterInfo, null, false);
            //show warning here
            if (accountSelectionAdtapter.getItemCount() == 1
                || (AccountSetting.getDefaultAccount() == deletedAccount.getId())) {
              IntroductionDialog.getInstance(getContext(), getString(R.string.error),
                  getString(R.string.new_account_error_can_not_delete), null)
                  .show(getFragmentManager(), "IntroductionDialog");
            } else {
              String delConfirm =
                  receiptListByAccountFilter.size() > 0 ? getString(R.string.new_account_warning_delete_receipt_confirm)
                      : getString(R.string.new_account_warning_delete_confirm);
              // The removal is the dialog's action, so the adapter changes only after the user
              // confirms.
              IntroductionDialog.getInstance(getContext(), getString(R.string.warning),
                  delConfirm,
                  () -> accountSelectionAdtapter.removeAt(position))
                  .show(getFragmentManager(), "IntroductionDialog");
            }

          }
        }, onStartDragListener, selectedAccountId);

    // The callback wraps the adapter so drag events move its items.
    SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(accountSelectionAdtapter);
    itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(contentRecycleView);
    contentRecycleView.setAdapter(accountSelectionAdtapter);
    contentRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  @OnClick(R.id.nav_img_edit)
  public void onEditClicked() {
    setEditing(true);
  }

  @OnClick(R.id.nav_img_add)
  public void onAddClicked() {
    addEditAcount(null);
  }

  /**
   * Needs a network connection; a null account means add. NewAccount gets a bundle with the
   * isEditing flag and, for an edit, accountId. A non-null list in results[0] is then uploaded
   * with the spinner.
   */
  final void addEditAcount(Account editedAccount) {
    if (NetworkUtils.isNetworkConnected(getContext())) {
      Bundle bundle = getNewAccountBundle();
      if (editedAccount != null) {
        bundle.putInt("accountId", editedAccount.getId());
      }

      AppUtil.callNewFragmentCustom(getActivity().getSupportFragmentManager(),
          NewAccount.getInstance(new Callback() {
            @Override
            public <T> void onHandlerCallBack(int callbackCode, T... results) {
              if (results[0] != null) {
                List<Account> accountList = (List<Account>) results[0];
                uploadAccountList(accountList, true);
              }
            }
          }), bundle, true);
    } else {
      ToastUtils
          .show(getString(R.string.error_content_no_internet_connection));
    }
  }

  @OnClick(R.id.nav_img_cancel)
  public void onCancelClicked() {
    setEditing(false);
  }

  @OnClick(R.id.nav_img_done)
  public void onDoneClicked() {
    if (NetworkUtils.isNetworkConnected(getContext())) {
      // The visible accounts come first and the disabled ones from the unfiltered list follow.
      // Orders are then renumbered from 0. Example: visible A, B and disabled C give A=0, B=1,
      // C=2.
      List<Account> finalAccountList = new ArrayList<>(accountSelectionAdtapter.getFilteredAccountList());
      List<Account> allRemovedAccount = accountSelectionAdtapter.getUnfilteredAccountList();
      for (Account account: allRemovedAccount) {
        if (account.isDisabled()) {
          finalAccountList.add(account);
        }
      }
      for (int i = 0; i < finalAccountList.size(); i++) {
        finalAccountList.get(i).setOrder(i);
      }

      // Saved locally before the upload starts, so an upload error leaves the local order in
      // place.
      RealmUtils.updateAccount(finalAccountList);
      uploadAccountList(finalAccountList, true);
    } else {
      ToastUtils
          .show(getString(R.string.error_content_no_internet_connection));
    }

  }

  @OnClick({R.id.tv_back, R.id.img_back})
  public void onBackPressed() {
    // Setting mode leaves through AppUtil.initBack; otherwise the activity's fragment back stack
    // is popped. Both paths then report the unchanged selectedAccountId with code 0.
    if (isSetting) {
      AppUtil.initBack(getActivity());
    } else {
      getActivity().getFragmentManager().popBackStack();
    }
    callback.onHandlerCallBack(0, selectedAccountId);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.ui_setting_account_selection_fragment;
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * addEditAcount adds accountId to this bundle when an existing account is edited.
   */
  private Bundle getNewAccountBundle() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("isEditing", isEditing);
    return bundle;
  }

  /**
   * The adapter list is refreshed before the upload starts. The JSON is built from the accountList
   * argument, not from the adapter. getRootId runs first only to sequence the work, because rootId
   * is never used in the upload. The work runs on io and the callbacks run on the main thread.
   * With showLoading false, no spinner is shown and edit mode is left unchanged.
   */
  final void uploadAccountList(List<Account> accountList, boolean showLoading) {
    accountSelectionAdtapter.updateAccountList();
    if (showLoading) {
      showProgressDialog();
    }
    GoogleDriveUtils.getRootId().flatMap(rootId -> GoogleDriveUtils
        .uploadConfig("accounts.json",
            RealmUtils.getFolderIdFromFileName("GlobalData+"),
            JsonFormatToUpdateClound.accountFormat(accountList))
    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(Object o) {
          }

          @Override
          public void onError(Throwable e) {
            // The accounts are already saved locally, so the spinner and edit mode are reset as on
            // success; the failed upload is shown, and the description update is skipped.
            Timber.e(e);
            ToastUtils.showError(e);
            if (showLoading) {
              hideProgressDialog();
              setEditing(false);
            }
          }


          @Override
          public void onComplete() {
            if (showLoading) {
              hideProgressDialog();
              setEditing(false);
            }
            // Runs only after a successful upload. Its completion calls hideProgressDialog even
            // when showLoading was false.
            GoogleDriveUtils.updateGlobalDataDescription()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
              @Override
              public void onSubscribe(Disposable d) {
                Timber.d("onSubscribe");
              }

              @Override
              public void onNext(Object o) {
                Timber.d("onNext");
              }

              @Override
              public void onError(Throwable e) {
                Timber.d("onError");
              }

              @Override
              public void onComplete() {
                hideProgressDialog();
              }
            });
          }
        });
  }

  /**
   * Does nothing when navImgEdit is null, for example after unbind has cleared the bound fields.
   * In that case the isEditing field is not updated either.
   */
  private void setEditing(boolean isEditing) {
    if (navImgEdit != null) {
      navImgEdit.setVisibility(isEditing ? View.GONE : View.VISIBLE);
      navImgAdd.setVisibility(isEditing ? View.GONE : View.VISIBLE);

      // Outside setting mode the edit icon stays hidden even on leaving edit mode, matching
      // initView.
      if (!isSetting) {
        navImgEdit.setVisibility(View.GONE);
      }

      navImgCancel.setVisibility(isEditing ? View.VISIBLE : View.GONE);
      navImgDone.setVisibility(isEditing ? View.VISIBLE : View.GONE);
      // The adapter list is reloaded and given the new flag before every row is redrawn.
      accountSelectionAdtapter.updateAccountList();
      accountSelectionAdtapter.setEditing(isEditing);
      accountSelectionAdtapter.notifyDataSetChanged();
      // Updated last, and only when the views are still bound.
      this.isEditing = isEditing;
    }
  }
}
