package com.dalmetix.video.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.activity.MyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebFragmentTest extends AppTest {

    /** Loads the stored URL, keeps other links inside, hands weixin:// and alipays:// to an app or toasts. */
    @Test
    public void webPageLoadsUrlAndHandsPaymentLinksOut() {
        // checkActivities(true) makes Robolectric fail to start intents that no registered
        // activity handles, so the payment links find no app until one is registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        sdk().setWebUrl(sdk().getPrivacyUrl());
        MyActivity page = launch(MyActivity.class, new Intent().putExtra("ViewType", 1));
        WebView web = page.findViewById(R.id.web_frg_web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(sdk().getPrivacyUrl(), shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        // The client takes over an ordinary link (it returns true) and loads it in the same
        // WebView, sending the current page as the Referer header.
        assertTrue(client.shouldOverrideUrlLoading(web, sdk().getAgreementUrl()));
        assertEquals(sdk().getAgreementUrl(), shadow.getLastLoadedUrl());
        assertEquals(sdk().getPrivacyUrl(), shadow.getLastAdditionalHttpHeaders().get("Referer"));

        String weixin = "weixin://wap/pay?prepayid=1", alipay = "alipays://platformapi/startapp?appId=1";
        client.shouldOverrideUrlLoading(web, weixin);
        // With no app for the scheme, the page toasts 未安装微信, or 未安装支付宝 for alipays, and stays
        // open.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(web, alipay);
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // Registers an activity for exactly the weixin VIEW intent; the client then starts it with
        // that URL as data and finishes the page.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.pay";
        app.activityInfo.name = "com.example.pay.PayActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(weixin)), app);
        client.shouldOverrideUrlLoading(web, weixin);
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + weixin, sent.getAction() + " " + sent.getDataString());
        assertTrue(page.isFinishing());
    }
}
