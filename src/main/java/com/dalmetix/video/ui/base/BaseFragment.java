/*
 * Base for fragments whose layout is chosen by the subclass. onCreate calls initRootViewId so the
 * subclass can set mRootViewId, onCreateView inflates that layout into mRootView, and
 * onViewCreated passes mRootView to initView, where subclasses look up views with getView and
 * regOnClick. The fragment is the click listener for every view it registers. It also holds a
 * loading dialog created on first use and a logger that tags each message with the subclass name.
 */
package com.dalmetix.video.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalmetix.video.util.MyLog;
import com.dalmetix.video.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public FragmentActivity mActivity;
    public View mRootView;
    public int mRootViewId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the subclass left the id at 0 or below, nothing is inflated and the method returns
        // whatever mRootView already holds.
        if (mRootViewId > 0) {
            mRootView = inflater.inflate(mRootViewId, container, false);//mRootViewId=R.layout.fragment_xx
        }
        return mRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before any view exists, so that initView and the loading dialog can use the
        // host activity.
        mActivity = getActivity();
        initRootViewId();
        logInfo("onCreate===" + mRootViewId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logInfo("onViewCreated===" + mRootView);
        // initView receives mRootView rather than the view parameter; the two are the same object
        // when onCreateView inflated the layout.
        initView(mRootView);
    }

    public abstract void initRootViewId();

    public void initView(View rootView) {

    }

    /**
     * The generic return type lets callers assign the result without a cast. Call it only after
     * onCreateView has set mRootView.
     */
    public <T extends View> T getView(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Ids not found in the layout are skipped. Found views send their clicks to onClick, which
     * does nothing unless a subclass overrides it.
     */
    public void regOnClick(int id) {
        try {
            View view = mRootView.findViewById(id);
            if (view != null) view.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }


    public void logInfo(String msg) {
        // Prefixes the concrete class name, so HomeFragment's refresh logs
        // "HomeFragment=====onRefresh".
        MyLog.info(getClass().getSimpleName() + "=====" + msg);
    }

    public void close() {
        // Finishes the whole host activity, not only this fragment. Does nothing if getActivity
        // returned null in onCreate.
        if (mActivity != null) mActivity.finish();
    }

    private LoadingDialog mLoading;

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String msg) {
        if (mLoading == null) {
            mLoading = new LoadingDialog(mActivity);
        }
        mLoading.show(msg);
    }

    public void hideLoading() {
        if (mLoading != null) mLoading.dismiss();
    }


}
