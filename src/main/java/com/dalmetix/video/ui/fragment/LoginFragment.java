/*
 * Shows the login form: the account and password are checked locally, the agreement toggle must be
 * on, and then `SdkManager.login` is called. On success, the returned data is passed to
 * `SdkManager.loginFinish` and the host activity is closed. The line below the form is built from
 * two clickable spans. Each span stores a web URL on `SdkManager` and asks `MyActivity` to show
 * its web fragment. `isAgree` is flipped by the agree icon and read by `checkAgreement` as the
 * last gate in `login`.
 */
package com.dalmetix.video.ui.fragment;

import android.text.SpannableString;
import android.text.Spanned;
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

public class LoginFragment extends BaseFragment implements View.OnClickListener{

    private EditText edt_account,edt_pwd;
    private TextView tv_content;
    /**
     * Starts false, so a login cannot proceed until the agree icon has been tapped an odd number
     * of times.
     */
    private boolean isAgree;
    private ImageView img_agree;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_login;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        edt_account = getView(R.id.edt_account_frg_login);
        edt_pwd = getView(R.id.edt_pwd_frg_login);
        tv_content = getView(R.id.tv_content_frg_login);
        img_agree = getView(R.id.img_agree_frg_login);
        // These three ids are the cases `onClick` switches on; any other id falls to the empty
        // default.
        regOnClick(R.id.btn_login_frg_login);
        regOnClick(R.id.img_agree_frg_login);
        regOnClick(R.id.tv_to_reg_frg_login);
        addContent();
    }

    /**
     * @Describe 添加内容
     */
    private void addContent(){
        // If the layout has no such view, the agreement line is simply not built and no links
        // exist.
        if(tv_content != null){
            tv_content.setText("我已阅读并同意");
            // "《用户协议》" is six characters long, so the span ranges 0 to 6 below cover the whole
            // string, brackets included.
            SpannableString protocol = new SpannableString("《用户协议》");
            ClickableSpan protocolClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    logInfo("点击了用户协议");
                    jump(false);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    //这一步相当于去掉下划线
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            int colorBlue = getResources().getColor(R.color.ys_blue);
            // The click span and the colour span share the same 0..6 range, so the whole title is
            // both tappable and coloured.
            protocol.setSpan(protocolClick, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            protocol.setSpan(new ForegroundColorSpan(colorBlue), 0, 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Appending in this order yields "我已阅读并同意《用户协议》及《隐私协议》", with only the two bracketed
            // titles carrying spans.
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
                    //这一步相当于去掉下划线
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            privacy.setSpan(privacyClick, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            privacy.setSpan(new ForegroundColorSpan(colorBlue), 0, 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_content.append(privacy);

            //设置超链接的响应事件
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Both URLs are read, and the privacy one replaces the agreement one when `isPrivacy` is true.
     * The choice is stored on the `SdkManager` singleton rather than passed along. If the host is
     * not a `MyActivity`, the URL is set but no page is shown. Any exception is only printed.
     */
    private void jump(boolean isPrivacy){
        try{
            String privacyUrl = SdkManager.getInstance().getPrivacyUrl();
            String url = SdkManager.getInstance().getAgreementUrl();
            if(isPrivacy){
                url = privacyUrl;
            }
            SdkManager.getInstance().setWebUrl(url);
            if(mActivity instanceof MyActivity){
                ((MyActivity)mActivity).showFragment(FragmentType.TYPE_WEB,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login_frg_login:
                //登录
                logInfo("btn_login_frg_login");
                login();
                break;

            case R.id.img_agree_frg_login:
                //是否同意
                logInfo("img_agree_frg_login");
                changeAgree();
                break;

            case R.id.tv_to_reg_frg_login:
                logInfo("tv_to_reg_frg_login");
                //注册
                register();
                break;

            default:
                break;
        }
    }

    /**
     * @Describe 注册
     */
    private void register(){
        if(mActivity instanceof MyActivity){
            ((MyActivity)mActivity).showFragment(FragmentType.TYPE_REGISTER,false);
        }
    }

    /**
     * @Describe 登录
     */
    private void login(){
        // Trimming means leading and trailing spaces count neither toward the 6–32 limits nor the
        // character check.
        String account = edt_account.getText().toString().trim();
        String password = edt_pwd.getText().toString().trim();
        // Checks run as name, then password, then agreement; the first failure shows its own toast
        // and stops, so the user sees one message at a time.
        if(!checkName(account)){
            return;
        }
        if(!checkPassword(password)){
            return;
        }
        if(!checkAgreement()){
            return;
        }
        // The loading view is hidden at the start of the callback whatever the result, and the
        // server message is toasted on both success and failure.
        showLoading("登录中...");
        SdkManager.getInstance().login(mActivity, account, password, new NetWorkManager.NetWorkCallback() {
            @Override
            public void onFinish(BaseJson baseJson) {
                logInfo("login===="+baseJson);
                hideLoading();
                YsToast.getInstance(mActivity).show(baseJson.getMsg(),false);
                if(baseJson.isSuccess()){
                    // Only on success is the response data handed to `loginFinish` and the
                    // activity finished, which leaves the login screen.
                    SdkManager.getInstance().loginFinish(baseJson.getDataObj());
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * @param userName
     * @return true:合法，false：非法
     */
    public boolean checkName(String userName) {
        // `userName` must not be null, since `length()` is called first. For example, "abc12" (5)
        // fails as too short, a 33-character name fails as too long, and "user-name" (9) passes
        // both length checks but fails the format check on the hyphen.
        if (userName.length() < 6) {
            YsToast.getInstance(mActivity).show("帐号不能小于6位",false);
            return false;
        } else if (userName.length() > 32){
            YsToast.getInstance(mActivity).show("帐号不能大于32位",false);
            return false;
        } else if(!isUserNameFormat(userName)){
            YsToast.getInstance(mActivity).show("帐号只能是数字、字母、下划线",false);
            return false;
        }
        return true;
    }

    /**
     * value为大小写字母，下划线，数字
     */
    public boolean isUserNameFormat(String value) {
        // An empty string returns true because the loop never runs; `checkName` already rejects it
        // on length.
        if (value == null) {
            return false;
        } else {
            int length = value.length();
            for (int i = 0; i < length; i++) {
                char temp = value.charAt(i);
                // Only ASCII digits, ASCII letters and underscore pass; accented letters or
                // Chinese characters return false at the first such char.
                if (!(temp >= '0' && temp <= '9' || temp >= 'a' && temp <= 'z' || temp >= 'A'
                        && temp <= 'Z' || temp == '_')) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean checkPassword(String password){
        // Only the length is checked, 6 to 32 inclusive; any characters are accepted.
        if (password.length() < 6) {
            YsToast.getInstance(mActivity).show("密码不能小于6位",false);
            return false;
        } else if (password.length() > 32) {
            YsToast.getInstance(mActivity).show("密码不能大于32位",false);
            return false;
        } else{
            return true;
        }
    }


    /**
     * @Describe 判断是否同意
     */
    public boolean checkAgreement(){
        if(!isAgree){
            YsToast.getInstance(mActivity).show("请阅读并同意《用户协议》及《隐私政策》",false);
        }
        return isAgree;
    }

    private void changeAgree(){
        // The icon is swapped on each toggle so it always matches `isAgree`.
        isAgree = !isAgree;
        int res = isAgree ? R.mipmap.pay_selected_icon:R.mipmap.pay_unselected_icon;
        img_agree.setImageResource(res);
    }
}
