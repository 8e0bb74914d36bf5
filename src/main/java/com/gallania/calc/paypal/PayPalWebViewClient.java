package com.gallania.calc.paypal;

import android.webkit.WebViewClient;

/**
 * Keeps the payment pages, and the links they follow, inside PayPalActivity's WebView.
 */
public class PayPalWebViewClient extends WebViewClient {
}
