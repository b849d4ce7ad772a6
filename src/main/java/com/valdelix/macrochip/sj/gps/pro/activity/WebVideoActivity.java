/*
 * Plays a video page inside a WebView, loading the URL passed in the VIDEO_URL extra and keeping
 * navigation on that one URL. The chrome client drives the progress bar, and the view client swaps
 * between the web view and an error layout. The errorOccurred flag is set by onReceivedError and
 * cleared by onPageFinished, carrying a failure from one callback to the other so a failed load is
 * not shown as a success. Tapping the error layout reloads the page.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.core.app.base.BaseActivity;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

public class WebVideoActivity extends BaseActivity {


    @BindView(R.id.web_view)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    /**
     * Every check below compares against this URL with equals, so the VIDEO_URL extra has to be
     * present.
     */
    private String currentUrl;
    private boolean pageLoaded = false;
    private boolean errorOccurred = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_web_video);
        ButterKnife.bind(this);
        currentUrl = getIntent().getStringExtra("VIDEO_URL");
        webView.loadUrl(currentUrl);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends each load and reload to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new VideoWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload repeats the last load, and the error callbacks and onPageFinished then
                // decide again which view is shown.
                webView.reload();
            }
        });


    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar hides once progress passes 80: at 81 it is gone, and at 80 or below it is
            // shown.
            progressBar.setVisibility(newProgress > 80 ? View.GONE : View.VISIBLE);
        }
    }

    private class VideoWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            LogUtils.logWithTag("--onPageFinished--", url);
            // onPageFinished also runs after a failed load, so the flag stops the error display
            // from being undone here. The flag is then cleared so that the next reload from the
            // error layout can succeed.
            if(!errorOccurred){
                pageLoaded = true;
                if (ViewUtils.isVisible(errorLayout)) {
                    errorLayout.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            errorOccurred = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only a failure of the video URL itself shows the error layout; failures of other
            // URLs the page requests are ignored.
            if (currentUrl.equals(failingUrl)) {
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorOccurred = true;
                pageLoaded = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (currentUrl.equals(request.getUrl().toString())) {
                    view.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorOccurred = true;
                    pageLoaded = false;
                }
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch every request itself.
            return null;
        }

        // Only the video page itself is loaded in this view
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation in this view, while the super call lets the
            // WebView load it, so links to any other URL go nowhere.
            if (currentUrl.equals(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (currentUrl.equals(url)) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    return true;
                }
            } else {
                // Below Lollipop, every navigation reported through this overload is cancelled.
                return true;
            }
        }
    }
}
