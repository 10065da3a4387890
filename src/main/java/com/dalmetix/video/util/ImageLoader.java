/*
 * Loads remote images into ImageViews through Glide. The three entry points differ only in corner
 * radius: 16dp, none, or 12dp, each converted to pixels from a dimension resource. All of them go
 * through loadImage, which skips finishing activities and applies RoundedCorners only when the
 * radius is positive.
 */
package com.dalmetix.video.util;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmetix.video.R;

public class ImageLoader {


    /**
     * 圆角16
     */
    public static void load(FragmentActivity activity, String url, ImageView imgView) {
        int radius = (int) activity.getResources().getDimension(R.dimen.ys_16_dp);
        loadImage(activity, radius, url, imgView);
    }

    /**
     * 正常状态，无圆角
     */
    public static void loadNormal(FragmentActivity activity, String url, ImageView imgView) {
        loadImage(activity, 0, url, imgView);
    }

    /**
     * 圆角12
     */
    public static void loadSmall(FragmentActivity activity, String url, ImageView imgView) {
        // getDimension returns pixels for the screen density and the cast truncates; for example,
        // 12dp at density 2.625 is 31.5 px, which becomes 31.
        int radius = (int) activity.getResources().getDimension(R.dimen.ys_12_dp);
        loadImage(activity, radius, url, imgView);
    }


    public static void loadImage(FragmentActivity activity, int radius, String url, ImageView imgView) {
        try {
            // Requests from a finishing activity are dropped with a warning instead of being
            // started; any other exception is printed and swallowed.
            if (activity.isFinishing()) {
                MyLog.warning("load img,activity.isFinishing");
                return;
            }

            if (radius > 0) {
                RequestOptions options = new RequestOptions().transform(new RoundedCorners(radius));
                Glide.with(activity).load(url).apply(options).into(imgView);
            } else {
                Glide.with(activity).load(url).into(imgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
