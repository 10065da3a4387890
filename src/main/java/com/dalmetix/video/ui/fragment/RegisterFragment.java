/*
 * Registration screen that collects an account and password, requires the agreement checkbox to be
 * ticked, and sends the registration through SdkManager. initView binds the views and registers
 * the button and the checkbox image for clicks, which onClick dispatches by id. It also builds the
 * agreement text, whose two clickable labels store a web URL in SdkManager and then ask the host
 * MyActivity to show the web fragment. register runs three checks in order and stops at the first
 * failure, which shows its own toast. On a successful server reply it hands the response data to
 * SdkManager.loginFinish and closes the activity.
 */
package com.dalmetix.video.ui.fragment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmetix.video.R;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.manager.NetWorkManager;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.activity.MyActivity;
import com.dalmetix.video.ui.base.BaseFragment;
import com.dalmetix.video.util.FragmentType;
import com.dalmetix.video.widget.YsToast;

public class RegisterFragment extends BaseFragment {

    private EditText edt_account;
    private EditText edt_pwd;
    private TextView tv_get_code;
    private TextView tv_content;
    private ImageView img_agree;

    // true同意，false未勾选
    private boolean isAgree = false;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_register;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        edt_account = getView(R.id.edt_account_frg_register);
        edt_pwd = getView(R.id.edt_pwd_frg_register);
        tv_content = getView(R.id.tv_content_frg_register);
        img_agree = getView(R.id.img_agree_frg_register);
        // Both ids are dispatched to onClick below by view id; the agreement links are not
        // registered here because their spans handle their own taps.
        regOnClick(R.id.btn_reg_frg_register);
        regOnClick(R.id.img_agree_frg_register);
        addContent();
    }


    /**
     * 添加底部文本
     */
    private void addContent() {
        // If the view was not found, the whole agreement text is skipped and nothing is shown.
        if(tv_content != null){
            tv_content.setText("我已阅读并同意");

            // The span range 0 to 6 covers all six characters of 《用户协议》, brackets included, so the
            // entire label is clickable and coloured.
            SpannableString protocol = new SpannableString("《用户协议》");
            ClickableSpan protocolClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    logInfo("点击了用户协议");
                    jump(false);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // One colour, ys_blue, is shared by both links.
            int color = getResources().getColor(R.color.ys_blue);
            protocol.setSpan(protocolClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            protocol.setSpan(new ForegroundColorSpan(color), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_content.append(protocol);

            tv_content.append("及");

            SpannableString privacy = new SpannableString("《隐私协议》");
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    logInfo("点击了隐私协议");
                    jump(true);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            privacy.setSpan(privacyClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            privacy.setSpan(new ForegroundColorSpan(color), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_content.append(privacy);
            // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so
            // neither link would respond.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Picks the privacy URL when isPrivacy is true and the agreement URL otherwise, then stores it
     * in SdkManager, where WebFragment reads it in onStart. The fragment switch happens only when
     * the host is a MyActivity; in any other host the URL is stored but nothing is shown. Any
     * exception is printed and swallowed.
     */
    private void jump(boolean isPrivacy) {
        try {
            String privacyUrl = SdkManager.getInstance().getPrivacyUrl();
            String url = isPrivacy ? privacyUrl : SdkManager.getInstance().getAgreementUrl();
            SdkManager.getInstance().setWebUrl(url);
            if (mActivity instanceof MyActivity) {
                ((MyActivity) mActivity).showFragment(FragmentType.TYPE_WEB, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two registered in initView fall through with no action.
        switch (v.getId()) {
            case R.id.btn_reg_frg_register:
                logInfo("btn_reg_frg_register");
                register();
                break;
            case R.id.img_agree_frg_register:
                logInfo("img_agree_frg_register");
                changeAgree();
                break;
        }
    }

    /**
     * 账号注册
     */
    private void register() {
        // 用户输入的账号
        String account = edt_account.getText().toString().trim();
        // 用户输入的密码
        String password = edt_pwd.getText().toString().trim();
        // The checks short-circuit in order: name, then password, then checkbox. The user sees
        // only the toast of the first rule that fails.
        if (checkName(account) && checkPassword(password) && checkAgreement()) {
            // The loading indicator stays up until the network callback arrives.
            showLoading("注册中...");
            SdkManager.getInstance().register(mActivity, account, password, new NetWorkManager.NetWorkCallback() {
                @Override
                public void onFinish(BaseJson baseJson) {
                    logInfo("register====" + baseJson);
                    // Loading is hidden and the server message is toasted for both outcomes. Only
                    // a success reply logs the user in and finishes the host activity, so a
                    // failure leaves the form open for another try.
                    hideLoading();
                    YsToast.getInstance(mActivity).show(baseJson.getMsg(), false);
                    if (baseJson.isSuccess()) {
                        SdkManager.getInstance().loginFinish(baseJson.getDataObj());
                        mActivity.finish();
                    }
                }
            });
        }
    }

    /**
     * Length is checked on the trimmed input: fewer than 6 or more than 32 characters fails, so 6
     * and 32 are both accepted. For example, "abc_12" has 6 characters and goes on to the format
     * check. Each failing case shows its own toast and returns false.
     */
    public boolean checkName(String account) {
        boolean isOk = false;
        if (account.length() < 6) {
            YsToast.getInstance(mActivity).show("帐号不能小于6位", false);
        } else if (account.length() > 32) {
            YsToast.getInstance(mActivity).show("帐号不能大于32位", false);
        } else if (!isUserNameFormat(account)) {
            YsToast.getInstance(mActivity).show("帐号只能是数字、字母、下划线", false);
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Accepts only ASCII digits, ASCII letters and underscore; any other character, such as '-', a
     * space or a CJK character, returns false. An empty string passes here, but checkName already
     * rejects it by length.
     */
    public boolean isUserNameFormat(String name) {
        if (name == null) {
            return false;
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char charAt = name.charAt(i);
            if (!(charAt >= '0' && charAt <= '9') && !((charAt >= 'a' && charAt <= 'z') || ((charAt >= 'A' && charAt <= 'Z') || charAt == '_'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same 6 to 32 bounds as the account but allows any characters; surrounding
     * whitespace was already trimmed in register before this count.
     */
    public boolean checkPassword(String password) {
        boolean isOk = false;
        if (password.length() < 6) {
            YsToast.getInstance(mActivity).show("密码不能小于6位", false);
        } else if (password.length() > 32) {
            YsToast.getInstance(mActivity).show("密码不能大于32位", false);
        } else {
            isOk = true;
        }
        return isOk;
    }


    /**
     * Reads the flag toggled by changeAgree, which is the only place that sets it, so it starts
     * false for each new fragment instance.
     */
    public boolean checkAgreement() {
        if (!isAgree) {
            YsToast.getInstance(mActivity).show("请阅读并同意《用户协议》及《隐私政策》", false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 同意用户协议
     */
    private void changeAgree() {
        // Flips the state on each tap and swaps the checkbox image to match, so the image always
        // reflects isAgree.
        isAgree = !isAgree;
        int imgRes = isAgree ? R.mipmap.pay_selected_icon : R.mipmap.pay_unselected_icon;
        img_agree.setImageResource(imgRes);
    }


}
