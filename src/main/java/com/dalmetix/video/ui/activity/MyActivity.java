/*
 * Hosts one page at a time in a single container, choosing a login, register, web, favorites or
 * history fragment from an int type carried by the launching Intent. showFragment either replaces
 * what the container holds or adds a page on top with a back stack entry, and it tags each
 * fragment with its type as a decimal string. getCurrentFragmentType parses that tag back, so
 * userClose, run by the back image, can switch to login, pop one page or finish. Touches on any
 * non-text view hide the soft keyboard, and the hardware back key is consumed.
 */
package com.dalmetix.video.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalmetix.video.R;
import com.dalmetix.video.ui.base.BaseActivity;
import com.dalmetix.video.ui.base.BaseFragment;
import com.dalmetix.video.ui.fragment.FavoritesFragment;
import com.dalmetix.video.ui.fragment.HistoryFragment;
import com.dalmetix.video.ui.fragment.LoginFragment;
import com.dalmetix.video.ui.fragment.RegisterFragment;
import com.dalmetix.video.ui.fragment.WebFragment;
import com.dalmetix.video.util.Constants;
import com.dalmetix.video.util.FragmentType;

public class MyActivity extends BaseActivity {

    private int animInId; // 进入的动画
    private int animOutId; // 退出的动画
    /**
     * Container view id. It stays 0 until initView runs, and showFragment does nothing while it is
     * 0, so initView must run before the first showFragment.
     */
    private int mId;
    private ImageView mImg_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_base_fragment);
        // Runs on the whole decor view after setContentView, so every view of the inflated layout
        // gets the keyboard-hiding listener; views added to the tree later are not covered.
        setupUI(getWindow().getDecorView().getRootView());
        initView();
        // With no ViewType extra this opens the login page. isChange is true, so the
        // first page is not on the back stack, and userClose finishes the activity from it.
        showFragment(getIntent().getIntExtra(Constants.VIEW_TYPE, FragmentType.TYPE_LOGIN), true);
    }

    private void initView() {
        animInId = R.anim.ys_fade_in;
        animOutId = R.anim.ys_center_out;
        mId = R.id.ys_fl_base;
        mImg_back = findViewById(R.id.img_back_frg_base);
        mImg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClose();
            }
        });
    }

    /**
     * Walks the view tree depth first. The listener returns false, so each touch still goes on to
     * the view's own handling. An EditText gets no listener, so tapping a text field does not hide
     * the keyboard. It has no children, so the recursion ends there.
     */
    public void setupUI(View view) {
        try {
            // Set up touch listener for non-text box views to hide keyboard.
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideSoftKeyboard(mActivity);
                        return false;
                    }
                });
            }
            //If a layout container, iterate over children and seed recursion.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    setupUI(innerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the window token of the focused view; with no focused view nothing is hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown types leave fragment null, and so does calling this before initView (mId 0); in
     * either case nothing is shown. Example: TYPE_FAVORITES with isChange false adds a
     * FavoritesFragment above the current page under the tag of its type number and pushes one
     * back stack entry with the same name.
     */
    public void showFragment(int type, boolean isChange) {
        logInfo("showFragment====" + type);
        BaseFragment fragment = null;
        try {
            switch (type) {
                case FragmentType.TYPE_WEB:
                    fragment = new WebFragment();
                    break;
                case FragmentType.TYPE_LOGIN:
                    fragment = new LoginFragment();
                    break;
                case FragmentType.TYPE_REGISTER:
                    fragment = new RegisterFragment();
                    break;
                case FragmentType.TYPE_FAVORITES:
                    fragment = new FavoritesFragment();
                    break;
                case FragmentType.TYPE_HISTORY:
                    fragment = new HistoryFragment();
                    break;
            }
            if (fragment != null && mId != 0) {
                // The tag is the type written as a decimal string, and getCurrentFragmentType
                // depends on this to recover the type.
                String tag = "" + type;
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(animInId, animOutId);
                if (!isChange) {
                    logInfo("加入到回退栈==" + tag);
                    transaction.add(mId, fragment, tag);
                    //isChange==false 覆盖显示并加入回退栈
                    transaction.addToBackStack(tag);
                } else {
                    //isChange==true 直接替换
                    transaction.replace(mId, fragment, tag);
                }
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前Fragment的类型
     * @return 0:报错 else:对应的页面类型
     */
    private int getCurrentFragmentType() {
        // Any exception, such as a null current fragment or a tag that is not a number, leaves the
        // result at 0.
        int curType = 0;
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // findFragmentById looks first at the fragments currently added to the container,
            // latest first, so after an add this is the top page.
            Fragment currentFragment = fragmentManager.findFragmentById(mId);
            String tagStr = currentFragment.getTag();
            curType = Integer.parseInt(tagStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curType;
    }

    /**
     * 按键事件处理
     *
     * @return true 拦截此事件, 不再继续传递. false 事件继续传递.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses return true, so the system never finishes the activity or pops fragments on
        // its own; pages close only through the back image and userClose.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * From the register page, closing replaces it with login instead of popping. Otherwise it
     * pops one back stack entry, or finishes when the stack is empty.
     */
    private void userClose() {
        int currentType = getCurrentFragmentType();
        logInfo("currentFragmentType===" + currentType);
        switch (currentType) {
            case FragmentType.TYPE_REGISTER:
                logInfo("关闭注册页面跳转到登录页面");
                showFragment(FragmentType.TYPE_LOGIN, true);
                break;
            default:
                // Example: opened on login by replace (count 0), then favorites added with
                // isChange false (count 1). The first close pops back to login, and the second
                // close finds count 0 and finishes.
                int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackCount <= 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;
        }
    }
}
