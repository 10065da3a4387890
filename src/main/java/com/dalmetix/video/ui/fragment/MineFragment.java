/*
 * Drives the "mine" page. Each row tap opens a new `MyActivity` whose `VIEW_TYPE` extra picks the
 * page to show. For the agreement and privacy rows, the URL is first stored on the `SdkManager`
 * singleton. `onResume` rereads the login state from `SdkManager`, so the header updates after
 * returning from the login screen. The account text is tappable only while logged out.
 */
package com.dalmetix.video.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmetix.video.R;
import com.dalmetix.video.bean.UserBean;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.activity.MyActivity;
import com.dalmetix.video.ui.base.BaseFragment;
import com.dalmetix.video.util.Constants;
import com.dalmetix.video.util.FragmentType;
import com.dalmetix.video.widget.UpDateDialog;

/**
 * @Describe:我的
 */
public class MineFragment extends BaseFragment {

    /**
     * Cached from `SdkManager` on each resume while a user is logged in.
     */
    private UserBean mUserBean;
    private TextView tv_account,tv_id;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_mine;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        tv_account = getView(R.id.tv_account_frg_mine);
        tv_id = getView(R.id.tv_id_frg_mine);
        // Tapping the account text opens login, but `updateUserInfo` turns this off once logged
        // in.
        regOnClick(R.id.tv_account_frg_mine);
        regOnClick(R.id.ly_favorites_frg_mine);
        regOnClick(R.id.ly_history_frg_mine);
        regOnClick(R.id.ly_service_frg_mine);
        regOnClick(R.id.ly_user_agreement_frg_mine);
        regOnClick(R.id.ly_privacy_frg_mine);
        regOnClick(R.id.ly_update_frg_mine);
        regOnClick(R.id.ly_about_frg_mine);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The service and about rows below only log; they open nothing.
            case R.id.tv_account_frg_mine:
                //去登录
                startActivity(FragmentType.TYPE_LOGIN);
                break;

            case R.id.ly_favorites_frg_mine:
                //收藏
                logInfo("ly_favorites_frg_mine");
                startActivity(FragmentType.TYPE_FAVORITES);
                break;

            case R.id.ly_history_frg_mine:
                //观看历史
                logInfo("ly_history_frg_mine");
                startActivity(FragmentType.TYPE_HISTORY);
                break;

            case R.id.ly_service_frg_mine:
                //客服
                logInfo("ly_service_frg_mine");
                break;

            case R.id.ly_user_agreement_frg_mine:
                //用户协议
                logInfo("ly_user_agreement_frg_mine");
                // The URL travels through the `SdkManager` singleton, not the Intent, so it must
                // be set before the activity is started.
                SdkManager.getInstance().setWebUrl(SdkManager.getInstance().getAgreementUrl());
                startActivity(FragmentType.TYPE_WEB);
                break;

            case R.id.ly_privacy_frg_mine:
                //隐私协议
                logInfo("ly_privacy_frg_mine");
                SdkManager.getInstance().setWebUrl(SdkManager.getInstance().getPrivacyUrl());
                startActivity(FragmentType.TYPE_WEB);
                break;

            case R.id.ly_update_frg_mine:
                //版本更新
                logInfo("ly_update_frg_mine");
                showUpdate();
                break;

            case R.id.ly_about_frg_mine:
                //关于
                logInfo("ly_about_frg_mine");
                break;
        }
    }

    /**
     * Every call starts a fresh `MyActivity` instance; the only data it carries is the view type.
     */
    private void startActivity(int viewType){
        Intent intent = new Intent(mActivity, MyActivity.class);
        intent.putExtra(Constants.VIEW_TYPE,viewType);
        mActivity.startActivity(intent);
    }

    /**
     * @Describe 展示更新
     */
    private void showUpdate(){
        // A new dialog is built on each tap; nothing here prevents opening two.
        UpDateDialog dialog = new UpDateDialog(mActivity);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a login that finished in another activity.
        updateUserInfo();
    }

    private void updateUserInfo(){
        // When logged in, the account and "用户ID:" id are shown and the account tap is disabled.
        // Otherwise the id row is hidden and the account tap is enabled again.
        if(SdkManager.getInstance().hasUserLogin()){
            mUserBean = SdkManager.getInstance().getUserBean();
            tv_account.setText(mUserBean.getAccount());
            tv_id.setText("用户ID:"+mUserBean.getUser_id());
            tv_account.setClickable(false);
            tv_id.setVisibility(View.VISIBLE);
        }else {
            tv_id.setVisibility(View.GONE);
            tv_account.setClickable(true);
        }
    }
}
