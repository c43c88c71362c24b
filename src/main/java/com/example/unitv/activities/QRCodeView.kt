/*
 * WebView that shows a remote QR page as a passive picture. Focus, click and accessibility are all
 * turned off so D-pad navigation skips it, and the background is transparent so the parent shows
 * through. The page loads in init, so each inflated instance starts its own network request.
 */
package com.example.unitv.activities

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import app.callbacks.QrWebViewClient

class QRCodeView(
    context: Context,
    attrs: AttributeSet?
) : WebView(context, attrs) {

    init {
        // Configuração para impedir foco
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = false
        isLongClickable = false
        isEnabled = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        // With no cache, each new view fetches the page fresh. The wide viewport with overview
        // mode fits the page to the view width, and textZoom 100 keeps the system font scale from
        // enlarging its text.
        settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            textZoom = 100
        }

        webChromeClient = WebChromeClient()
        webViewClient = QrWebViewClient()
        setBackgroundColor(Color.TRANSPARENT)

        // Carrega a página do QR
        val url = "https://media.example/api/qr.php"
        Log.d("QRCodeView", "Carregando QR: $url")
        loadUrl(url)
    }
}
