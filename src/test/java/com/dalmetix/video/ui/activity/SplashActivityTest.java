/*
 * Tests SplashActivity's consent flow. On a first launch the agreement panel is shown. 同意 stores
 * user_agree_private, starts HomeActivity and finishes. Any later launch skips the panel. The two
 * links in the agreement text open the agreement and privacy URLs, and 退出 finishes without storing
 * consent or starting anything.
 */
package com.dalmetix.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.util.SpUtil;
import com.dalmetix.video.util.UrlApi;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    /**
     * Waits for either of the two ways a splash can end: it has finished, or it is showing the
     * agreement panel.
     */
    private SplashActivity splashEnded() {
        SplashActivity splash = launch(SplashActivity.class, null);
        waitFor(() -> splash.isFinishing() || splash.findViewById(R.id.ly_agreement_act_splash).getVisibility() == View.VISIBLE);
        return splash;
    }

    /** First launch asks consent; 同意 stores it and opens home; a later launch goes straight home. */
    @Test
    public void consentThenStraightHome() {
        SplashActivity splash = splashEnded();
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.btn_agree_act_splash).performClick();
        assertTrue(SpUtil.readBoolean(splash, "user_agree_private"));
        assertTrue(splash.isFinishing());
        // Robolectric's getNextStartedActivity removes the intent it returns, so each check sees
        // the next launch in order.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SplashActivity again = splashEnded();
        // Consent stored by the first run makes the second splash finish without showing the
        // panel.
        assertTrue(again.isFinishing());
        assertEquals(View.GONE, again.findViewById(R.id.ly_agreement_act_splash).getVisibility());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** 《用户协议》 opens the agreement URL, 《隐私政策》 the privacy URL; 退出 finishes without consent. */
    @Test
    public void linksAndExit() {
        SplashActivity splash = splashEnded();
        TextView tv = splash.findViewById(R.id.tv_content_act_splash);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            // The span's own text decides which URL is expected. The label is also passed as the
            // assertion message.
            String label = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(tv);
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(label, label.equals("《用户协议》") ? UrlApi.AGREEMENT_URL : UrlApi.PRIVACY_URL, view.getDataString());
        }
        splash.findViewById(R.id.btn_exit_act_splash).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(sdk().isUserAgreePrivate());
        // Any intents from the link clicks were already removed by the loop, so null means 退出
        // started nothing.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
    }
}
