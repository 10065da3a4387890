/*
 * Drives the login and register forms that MyActivity hosts: ViewType 2 or a plain Intent opens
 * login, and ViewType 3 opens register. Both forms are described by a four-id array (account
 * field, password field, agreement toggle, submit button), which submit and expectToast use by
 * index, so one validation loop covers both. The tests cover a full login through HomeActivity's
 * Mine tab, input checks that must never reach the server, the links in the login text, and
 * registering a new account and then the same account again.
 */
package com.dalmetix.video.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.ui.activity.HomeActivity;
import com.dalmetix.video.ui.activity.MyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

public class LoginFragmentTest extends AppTest {
    /**
     * The index order matters: submit fills 0 and 1 and clicks 3, and the tests click 2 to toggle
     * the agreement.
     */
    private static final int[] LOGIN = {R.id.edt_account_frg_login, R.id.edt_pwd_frg_login,
            R.id.img_agree_frg_login, R.id.btn_login_frg_login};
    private static final int[] REGISTER = {R.id.edt_account_frg_register, R.id.edt_pwd_frg_register,
            R.id.img_agree_frg_register, R.id.btn_reg_frg_register};

    /** Login from Mine: a wrong password toasts the server message; the right one stores the user, closes, Mine shows it. */
    @Test
    public void loginFromMineStoresUser() {
        // A base-36 nanoTime suffix gives each run a new account, so the registration below cannot
        // fail because an earlier run already took the name.
        String account = "login_" + Long.toString(System.nanoTime(), 36);
        AtomicReference<BaseJson> reg = new AtomicReference<>();
        // Registers through the SDK and waits until the callback delivers a BaseJson, so the
        // account exists before the UI login starts.
        sdk().register(null, account, "secret1", reg::set);
        waitFor(() -> reg.get() != null);
        // Grants phone-state permission before launch, so any reqPhoneState call is answered at
        // once without starting PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = launch(HomeActivity.class, null);
        ViewPager pager = home.findViewById(R.id.vp_act_home);
        // Page 2 of the home pager is the Mine tab; idle runs before its views are looked up.
        pager.setCurrentItem(2);
        idle();
        home.findViewById(R.id.tv_account_frg_mine).performClick();
        MyActivity page = launchNext(home, MyActivity.class);
        page.findViewById(R.id.img_agree_frg_login).performClick();
        // Tapping the agreement toggle swaps its image to pay_selected_icon, which is checked
        // through the resource id the drawable was created from.
        assertEquals(R.mipmap.pay_selected_icon, shadowOf(((ImageView) page.findViewById(R.id.img_agree_frg_login)).getDrawable()).getCreatedFromResId());

        submit(page, LOGIN, account, "secret2");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the page must stay open and no user may be stored.
        assertFalse(page.isFinishing() || sdk().hasUserLogin());
        submit(page, LOGIN, account, "secret1");
        waitFor(page::isFinishing);
        // Moving to page 1 and back to 2 brings Mine into view again, and it must now show the
        // account just logged in.
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        assertEquals(account, ((TextView) home.findViewById(R.id.tv_account_frg_mine)).getText().toString());
    }

    /** Account, password, agreement checked in that order, one toast per failure, no request sent. */
    @Test
    public void checksRunInOrderWithOneToastEach() {
        // The request counts are taken before the checks, so the final asserts prove that no
        // invalid submission reached either endpoint.
        int login = SERVER.requests("api/video/user/login"), register = SERVER.requests("api/video/user/register");
        for (int[] form : new int[][]{LOGIN, REGISTER}) {
            MyActivity page = launch(MyActivity.class, new Intent().putExtra("ViewType", form == LOGIN ? 2 : 3));
            // Each case fails exactly one rule, and the rules run in order: account length 6 to
            // 32, allowed account characters, password length 6 to 32, then agreement. For
            // example, "abc12" with password "1" breaks two rules but shows only the
            // account-length message.
            expectToast(page, form, "abc12", "1", "帐号不能小于6位");
            expectToast(page, form, "abc-def", "", "帐号只能是数字、字母、下划线");
            expectToast(page, form, "账号abcdefg", "", "帐号只能是数字、字母、下划线");
            expectToast(page, form, "abc_12", "12345", "密码不能小于6位");
            // 33 characters break the upper account bound; the next line's 32 characters pass it
            // and fall through to the password check.
            expectToast(page, form, "ABCDEFGHIJKLMNOPQRSTUVWXYZ_012345", "1", "帐号不能大于32位");
            expectToast(page, form, "ABCDEFGHIJKLMNOPQRSTUVWXYZ_01234", "12345", "密码不能小于6位");
            expectToast(page, form, "abc_12", "123456789012345678901234567890123", "密码不能大于32位");
            // The padded account passes both account rules and a 32-character password passes, so
            // only the unchecked agreement is left to fail.
            expectToast(page, form, " abc_12 ", "12345678901234567890123456789012", "请阅读并同意《用户协议》及《隐私政策》");
            // Two taps check and then uncheck the agreement, so the valid submission below must
            // still be refused.
            page.findViewById(form[2]).performClick();
            page.findViewById(form[2]).performClick();
            expectToast(page, form, "abc_12", "123456", "请阅读并同意《用户协议》及《隐私政策》");
        }
        assertEquals(login, SERVER.requests("api/video/user/login"));
        assertEquals(register, SERVER.requests("api/video/user/register"));
    }

    /** 注册 opens register; 《用户协议》 opens the agreement page, 《隐私协议》 the privacy page. */
    @Test
    public void loginLinksOpenTheirPages() {
        MyActivity page = launch(MyActivity.class, new Intent());
        page.findViewById(R.id.tv_to_reg_frg_login).performClick();
        idle();
        // The register form is recognised by the text 注册账号 inside ys_fl_base.
        assertTrue(texts(page.findViewById(R.id.ys_fl_base)).contains("注册账号"));
        // The login text's first ClickableSpan should open the agreement URL and its second the
        // privacy URL; each span gets a fresh page, so the earlier tap's web page cannot satisfy
        // the check.
        String[] urls = {sdk().getAgreementUrl(), sdk().getPrivacyUrl()};
        for (int i = 0; i < 2; i++) {
            page = launch(MyActivity.class, new Intent());
            TextView links = page.findViewById(R.id.tv_content_frg_login);
            ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[i].onClick(links);
            idle();
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_frg_web)).getLastLoadedUrl());
        }
    }

    /** Register logs in and closes; registering the same account again toasts the server message. */
    @Test
    public void registerLogsInAndRefusesTakenAccount() {
        // A fresh account again, so the first registration succeeds and the second one is the
        // duplicate.
        String account = "reg_" + Long.toString(System.nanoTime(), 36);
        MyActivity page = launch(MyActivity.class, new Intent().putExtra("ViewType", 3));
        page.findViewById(R.id.img_agree_frg_register).performClick();
        submit(page, REGISTER, account, "secret1");
        waitFor(page::isFinishing);
        // A successful registration also logs in, since the SDK's stored user carries the new
        // account.
        assertEquals(account, sdk().getUserBean().getAccount());

        page = launch(MyActivity.class, new Intent().putExtra("ViewType", 3));
        page.findViewById(R.id.img_agree_frg_register).performClick();
        submit(page, REGISTER, account, "secret1");
        // Registering the same account again must toast 账号已存在 and leave the page open.
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    /**
     * Fills account and password, clicks the submit id at form[3] and calls idle; server replies
     * are awaited separately with waitFor.
     */
    private static void submit(MyActivity page, int[] form, String account, String password) {
        ((EditText) page.findViewById(form[0])).setText(account);
        ((EditText) page.findViewById(form[1])).setText(password);
        page.findViewById(form[3]).performClick();
        idle();
    }

    /**
     * Counting toasts before and after catches a form that toasts twice for one failure, which
     * checking only the latest toast's text would miss.
     */
    private static void expectToast(MyActivity page, int[] form, String account, String password, String toast) {
        int before = ShadowToast.shownToastCount();
        submit(page, form, account, password);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, ShadowToast.shownToastCount());
    }
}
