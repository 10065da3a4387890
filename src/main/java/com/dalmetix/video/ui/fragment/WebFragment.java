/*
 * Hosts a WebView that shows whatever URL SdkManager currently holds, such as the agreement pages
 * chosen on the register screen. initView configures the WebView once. Each onStart reloads the
 * stored URL and shows a loading indicator, which the chrome client hides when progress reaches
 * 100. WeChat and Alipay payment scheme links are handed to an external app, and every other
 * navigation loads inside the same WebView with the current page as Referer.
 */
package com.dalmetix.video.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalmetix.video.R;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class WebFragment extends BaseFragment {

    private WebView mWebView;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_web;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mWebView = getView(R.id.web_frg_web);
        initWeb();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page reloads on every start, so returning to this fragment fetches the stored URL
        // again; an empty or null URL leaves the current page in place.
        try {
            if (mWebView != null) {
                String url = SdkManager.getInstance().getWebUrl();
                logInfo("webview load url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    mWebView.loadUrl(url);
                }
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWeb() {
        try {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                    logInfo("weburl == " + weburl);
                    // The WebView cannot render payment scheme URLs, so they are opened with
                    // ACTION_VIEW by whichever app handles them, and the host activity is then
                    // finished.
                    if (weburl.startsWith("weixin://wap/pay?") || weburl.startsWith("alipays://")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(weburl);
                            intent.setData(uri);
                            startActivity(intent);
                            getActivity().finish();

                        } catch (ActivityNotFoundException e) {
                            // If no app claims the scheme, a toast names the missing app and the
                            // page stays as it was.
                            if (weburl.startsWith("weixin://wap/pay?")) {
                                Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "未安装支付宝", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Other URLs are loaded here with the page being left as Referer; on the
                        // first load getUrl is null and no header is sent.
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        if (view.getUrl() != null) {
                            extraHeaders.put("Referer", view.getUrl());
                        }
                        view.loadUrl(weburl, extraHeaders);
                    }
                    return true;
                }

            });

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    // Only reaching 100 hides the loading indicator shown in onStart.
                    if (newProgress == 100) {
                        hideLoading();
                    }
                }
            });

            WebSettings setting = mWebView.getSettings();
            // Caching is off, so pages are always fetched fresh, and JavaScript and DOM storage
            // are enabled so scripts that need them can run.
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            setting.setJavaScriptEnabled(true);
            setting.setDomStorageEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
