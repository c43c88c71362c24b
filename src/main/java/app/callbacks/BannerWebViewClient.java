/*
 * Web view client for a banner. When each page finishes loading, it makes the banner's inner web
 * view background transparent, and it leaves every URL navigation to the web view itself.
 */
package app.callbacks;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.unitv.activities.BannerWebView;

public final class BannerWebViewClient extends WebViewClient {
    public final BannerWebView webView;
    public BannerWebViewClient(BannerWebView webView) { this.webView = webView; }
    @Override public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); webView.webView.setBackgroundColor(0); }
    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return false; }
}
