/*
 * Settings screen for switching Google Drive: it sets its title once the view exists and returns
 * to the previous screen when either back control is clicked, while the share click and initData
 * do nothing.
 */
package com.torrorel.app4android.ui.switchgoogdrive;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.utils.AppUtil;

public class SwitchGoogleDrive extends BaseFragment {
  @BindView(R.id.tv_title)
  TextView tvTitle;
  
  @OnClick(R.id.img_share)
  public void onShareFunc() {
  
  }
  
  @Override
  public void injectDependence() {
    component.inject(this);
  }
  
  @Override
  public void initView() {
    tvTitle.setText(getResources().getString(R.string.title_setting_switch_google_drive));
  }
  
  @Override
  public void initData() {
  
  }
  
  @Override
  public int getLayoutRes() {
    return R.layout.ui_setting_switch_google_drive;
  }
  
  @OnClick({R.id.img_back, R.id.tv_back})
  public void onBackFunc() {
    // Unlike ReminderFragment, leaving this screen reports nothing back to a callback.
    AppUtil.initBack(getActivity());
  }
}
