package app.callbacks;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tasks.StringFormatter;

public final class QrWebViewClient extends WebViewClient {
    /**
     * Logs only on completion; load errors produce no entry here.
     */
    @Override public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); StringFormatter.log("QR carregado com sucesso: ", url, "QRCodeView"); }
}
