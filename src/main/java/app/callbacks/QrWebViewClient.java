/*
 * Web view client that writes a debug log entry with the loaded URL each time a page finishes
 * loading.
 */
package app.callbacks;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tasks.DebugLogger;

public final class QrWebViewClient extends WebViewClient {
    @Override public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); DebugLogger.log("QR carregado com sucesso: ", url, "QRCodeView"); }
}
