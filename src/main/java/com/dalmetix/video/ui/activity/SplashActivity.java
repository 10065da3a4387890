/*
 * Shows a splash image that fades in. When the fade ends, it goes to the home screen if SdkManager
 * reports that the privacy terms were accepted, and otherwise reveals an agreement panel. The
 * panel text is built from plain strings plus two coloured, clickable titles that open the
 * agreement and privacy URLs from SdkManager. The agree button records acceptance through
 * SdkManager and opens home; the exit button only closes. Control passes from the animation end
 * listener to onSplashEnd, so neither the panel nor home appears before the fade finishes.
 */
package com.dalmetix.video.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmetix.video.R;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_content;
    private LinearLayout layoutAgreement;
    private Button btn_exit;
    private Button btn_agree;
    private ImageView img_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        addContent();
    }

    private void initView(){
        tv_content = findViewById(R.id.tv_content_act_splash);
        layoutAgreement = findViewById(R.id.ly_agreement_act_splash);
        btn_exit = findViewById(R.id.btn_exit_act_splash);
        btn_agree = findViewById(R.id.btn_agree_act_splash);
        btn_exit.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
        img_bg = findViewById(R.id.img_bg_act_splash);
        //开启一个0.3f-1f的透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        // Duration in milliseconds: with the 0.3 to 1.0 range, the image goes from 30 percent to
        // full opacity over 1.5 seconds before onSplashEnd runs.
        alphaAnimation.setDuration(1500);
        img_bg.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                logInfo("onAnimationStart>>>");
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                logInfo("onAnimationRepeat>>>");
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                logInfo("onAnimationEnd>>>");
                onSplashEnd();
            }
        });
    }

    /**
     * When SdkManager reports no agreement, the layout with the text and the two buttons becomes
     * visible. The screen then waits for a button press instead of moving on.
     */
    private void onSplashEnd() {
        boolean isUserAgreePrivate = SdkManager.getInstance().isUserAgreePrivate();

        if (isUserAgreePrivate) {
            // 进主界面...
            startHomeActivity();
        }else{
            layoutAgreement.setVisibility(View.VISIBLE);
        }
    }

    private void startHomeActivity() {
        // 启动主界面Activity
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash, so going back from home does not return here.
        finish();// finish this activity
    }

    /**
     * setText clears the view first. The appends then build, in order: intro, agreement title,
     * connector, privacy title, closing paragraph.
     */
    private void addContent() {
        String str0 = "尊敬的用户，感谢您信任并使用梦想短剧APP!\n\t我们依据相关法律制定了";
        tv_content.setText(str0);

        int color = Color.parseColor("#6693fd");

        //setSpan参数依次为：样式、起始位、结束位、标志
        SpannableString userProtocol = new SpannableString("《用户协议》");
        ClickableSpan protocolClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                logInfo("点击了用户协议");
                jump(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The range 0 to 6 covers all six characters of the title, both brackets included, so the
        // whole title is tappable and coloured.
        userProtocol.setSpan(protocolClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        userProtocol.setSpan(new ForegroundColorSpan(color), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_content.append(userProtocol);

        tv_content.append("和");
        SpannableString userPrivacy = new SpannableString("《隐私政策》");
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                logInfo("点击了隐私协议");
                jump(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        userPrivacy.setSpan(privacyClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        userPrivacy.setSpan(new ForegroundColorSpan(color), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_content.append(userPrivacy);

        String str = "，请您在点击同意之前仔细阅读并充分理解相关条款，其中的重点条款已为您标注，方便您了解自己的权利。我们将通过《隐私政策》向您说明:\n" +
                "\t1.我们非常重视对您的信息的保护，在您使用我们产品与/或服务前，请您务必仔细阅读本隐私政策。您选择使用或在我们更新本政策后继续使用我们的产品或服务，即意味着您知晓并同意本政策(包括更新版本)的内容;\n" +
                "\t2.我们已使用符合业界标准的安全防护措施保护您提供的个人信息，防止数据遭到末权访问、公开披露、使用、修改、损坏或丢失。我们会采取一切合理可行的措施，保护您的个人信息。\n" +
                "\t梦想短剧将严格保护您的信息，确保信息安全，请您在使用前点击阅读并充分理解相关条款，如果同意,请点击下方\"同意”按钮开启服务。";

        tv_content.append(str);
        //使点击有链接效果
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * true opens the agreement URL and false the privacy URL, through an ACTION_VIEW intent. If no
     * app can handle it, the exception is caught and printed, and the splash stays open.
     */
    private void jump(boolean useAgreementUrl) {
        try {
            String privacyUrl = SdkManager.getInstance().getPrivacyUrl();
            String url = useAgreementUrl ? SdkManager.getInstance().getAgreementUrl() : privacyUrl;
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_agree_act_splash:
                logInfo("btn_agree_act_splash");
                // Acceptance is recorded before leaving, so later launches whose onSplashEnd sees
                // it go straight home.
                SdkManager.getInstance().onUserAgreePrivate();
                startHomeActivity();
                break;
            case R.id.btn_exit_act_splash:
                logInfo("btn_exit_act_splash");
                finish();
                break;
        }
    }
}
