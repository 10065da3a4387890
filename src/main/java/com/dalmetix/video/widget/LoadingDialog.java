/*
 * Builds a loading dialog in code: a centred vertical layout holding a spinner above a message
 * line, inside a title-less Dialog. show sets the message and opens the dialog, and dismiss closes
 * it; both do nothing once the activity is finishing.
 */
package com.dalmetix.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中弹窗：一个转圈的 ProgressBar，下面一行文字（文字为空时不显示）。
 */
public class LoadingDialog {

    private Activity mActivity;
    private Dialog mDialog;
    private TextView mTvMsg;

    public LoadingDialog(Activity activity) {
        mActivity = activity;
        // 20dp converted to pixels, e.g. 60px at density 3; the message gets half of it as top
        // padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar);

        mTvMsg = new TextView(activity);
        mTvMsg.setPadding(0, padding / 2, 0, 0);
        layout.addView(mTvMsg);

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        // Touches outside do not close it; the back key is left at the Dialog default.
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        // A finishing activity can no longer show a window.
        if (mActivity.isFinishing()) return;
        mTvMsg.setText(msg);
        // A null or empty message hides the text line, leaving only the spinner.
        mTvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        mDialog.show();
    }

    public void dismiss() {
        if (mActivity.isFinishing()) return;
        // The isShowing check makes repeated dismiss calls harmless.
        if (mDialog.isShowing()) mDialog.dismiss();
    }
}
