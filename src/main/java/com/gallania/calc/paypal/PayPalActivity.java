/*
 * Shows a payment form inside a WebView and turns its final page into a registered-user flag.
 * onCreate loads the form only when the application reports a network connection; otherwise a
 * dialog appears whose button closes the activity. The first load appends the language and serial
 * number to the form address, while a recreated activity reloads the URL kept by
 * onSaveInstanceState. The page's script calls cancel() on the object exposed as
 * "AndroidInterface", which marks the user registered when the success page is showing and then
 * finishes.
 */
package com.gallania.calc.paypal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.lite.R;
import com.gallania.calc.utils.StringUtils;

/**
 * PayPal activity
 */
public class PayPalActivity extends Activity {
    private static final int ID_DIALOG_NO_NETWORK = 0;
    /*
     * URL of the first payment page
     */
    private static final String URL_FIRST_PAGE = "https://www.calc-vendor.example/calculatorMem/paymentFormControler.php";
    /*
     * The WebView
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Load layout
         */
        setContentView(R.layout.paypal);
        // Looked up before either branch because onKeyDown and onSaveInstanceState use it even
        // when only the no-network dialog is shown.
        mWebView = (WebView) findViewById(R.id.webview);

        /*
         * Control if Device is connected to the network
         *
         */
        if (getApp().isConnected()) {
            showPayPalChoice(savedInstanceState);
        } else {
            // If we are not connected, we show a Dialog
            showDialog(ID_DIALOG_NO_NETWORK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back steps through the page history, but from the success page it leaves the activity;
        // with no history the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            if (isAtPaymentSuccessPage()) {
                finish();
            } else {
                mWebView.goBack();
            }

            handled = true;
        } else {
            // Let the default handling apply
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * True only for an https URL on the same host as the first page whose path contains
     * "paymentSuccess.php"; before any page loads getUrl() is null and the answer is false.
     */
    private boolean isAtPaymentSuccessPage() {
        String currentUrl = mWebView.getUrl();

        if (currentUrl == null) {
            return false;
        }

        Uri first = Uri.parse(URL_FIRST_PAGE);
        Uri current = Uri.parse(currentUrl);
        String path = current.getPath();

        return "https".equalsIgnoreCase(current.getScheme())
               && first.getHost().equalsIgnoreCase(current.getHost())
               && (path != null) && (path.indexOf("paymentSuccess.php") != -1);
    }

    protected CalcMemSingleton getApp() {
        return CalcMemSingleton.getInstance(getApplication());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity reload the page the user was on instead of restarting the
        // form.
        outState.putString("currentUrl", mWebView.getUrl());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Dialog displayed when network is unavailable
            case ID_DIALOG_NO_NETWORK:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.error);

                String errMsg = getString(R.string.error_msg_no_network);

                builder.setMessage(errMsg);
                builder.setCancelable(true);
                // Without a network there is nothing to show, so confirming the error closes the
                // activity.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PayPalActivity.this.finish();
                    }
                });

                dialog = builder.create();

                break;

            default:
                dialog = null;
        }

        return dialog;
    }

    protected void showPayPalChoice(Bundle savedInstanceState) {
        CalcMemSingleton app = getApp();

        setTitle(app.getFullTitle());

        String langCode = getString(R.string.lang);

        // Falls back to "en" when the language resource is blank.
        if (StringUtils.isBlank(langCode)) {
            langCode = "en";
        }

        /*
         * We launch the PayPal browser page
         */
        String url;
        // A saved state means the form was already open, so its last URL is reloaded; otherwise
        // the form starts with language and serial number.
        if (savedInstanceState == null) {
            url = URL_FIRST_PAGE + "?lang=" + langCode + "&custom=" + getApp().getSerialNumber();
        } else {
            url = savedInstanceState.getString("currentUrl");
        }

        mWebView.setWebViewClient(new PayPalWebViewClient());

        WebSettings webSettings = mWebView.getSettings();

        // JavaScript must be on for the page to reach the interface registered just below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        mWebView.addJavascriptInterface(new JavaScriptCloseWindow(), "AndroidInterface");

        mWebView.loadUrl(url);
    }

    class JavaScriptCloseWindow {

        @JavascriptInterface
        public void cancel() {
            // The result is RESULT_CANCELED in every case; a success is recorded only through
            // setRegisteredUser.
            setResult(RESULT_CANCELED);
            mWebView.clearHistory();

            if (isAtPaymentSuccessPage()) {
                getApp().setRegisteredUser(true);
            }

            finish();
        }
    }
}
