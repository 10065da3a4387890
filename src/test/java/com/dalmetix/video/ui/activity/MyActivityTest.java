/*
 * Checks MyActivity, the container that hosts a single fragment page in ys_fl_base. The ViewType
 * extra selects the page, and login is shown when it is missing. The test also covers the
 * swallowed back key, hiding the keyboard when the user touches outside a field, and the header
 * back image. That image goes from register to login, pops a page pushed onto login, and finishes
 * the activity from the first page. page() idles first so pending fragment transactions are
 * committed before the container is read.
 */
package com.dalmetix.video.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.fragment.FavoritesFragment;
import com.dalmetix.video.ui.fragment.HistoryFragment;
import com.dalmetix.video.ui.fragment.LoginFragment;
import com.dalmetix.video.ui.fragment.RegisterFragment;
import com.dalmetix.video.ui.fragment.WebFragment;

import org.junit.Test;

public class MyActivityTest extends AppTest {

    private static Fragment page(MyActivity my) {
        idle();
        return my.getSupportFragmentManager().findFragmentById(R.id.ys_fl_base);
    }

    /** ViewType 1–5 picks the page (default login); back key swallowed; a touch outside a field hides the keyboard. */
    @Test
    public void pagesBackKeyKeyboardAndFinish() {
        Class<?>[] pages = {WebFragment.class, LoginFragment.class, RegisterFragment.class, FavoritesFragment.class, HistoryFragment.class};
        // ViewType n selects pages[n-1]: 1 web, 2 login, 3 register, 4 favourites, 5 history.
        for (int type = 1; type <= 5; type++)
            assertTrue(pages[type - 1].isInstance(page(launch(MyActivity.class, new Intent().putExtra("ViewType", type)))));
        MyActivity my = launch(MyActivity.class, null);
        assertTrue(page(my) instanceof LoginFragment);
        // A full back key press, down and then up, must leave the activity open.
        my.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        my.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(my.isFinishing());

        View field = my.findViewById(R.id.edt_account_frg_login);
        field.requestFocus();
        // Robolectric does not track focus on its own, so the current focus is set on the shadow
        // for the keyboard logic to find.
        shadowOf(my).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) my.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) gives a press at (300,
        // 10), which the test expects to land outside the account field.
        my.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /** Back image from register goes to login; from a pushed page it pops; from the first page it finishes. */
    @Test
    public void backImageRegisterToLoginPopThenFinish() {
        // ViewType 3 opens the register page.
        MyActivity my = launch(MyActivity.class, new Intent().putExtra("ViewType", 3));
        View back = my.findViewById(R.id.img_back_frg_base);
        back.performClick();
        assertTrue(page(my) instanceof LoginFragment);
        assertFalse(my.isFinishing());

        TextView links = my.findViewById(R.id.tv_content_frg_login);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
        assertTrue(page(my) instanceof WebFragment);
        // From the pushed page, back pops to login.
        back.performClick();
        assertTrue(page(my) instanceof LoginFragment);
        assertFalse(my.isFinishing());
        // Login is now the first page, so back finishes.
        back.performClick();
        assertTrue(my.isFinishing());
    }
}
