/*
 * Checks the payment activity. Its web view opens the payment page with the language and the app's
 * serial number as query values and with JavaScript on. The back key steps back in page history,
 * and the page's JavaScript cancel call closes the activity without registering the user. A second
 * test removes the network and expects an error dialog whose OK button finishes the activity.
 */
package com.gallania.calc.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PayPalActivityTest {

    private final CalcMemSingleton app = (CalcMemSingleton) RuntimeEnvironment.getApplication();

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void paymentPageCarriesLangAndSerialAndCloseLeavesTheUserUnpaid() {
        PayPalActivity activity = Robolectric.buildActivity(PayPalActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        String first = page.getLastLoadedUrl();
        assertEquals("https://www.calc-vendor.example/calculatorMem/paymentFormControler.php?lang=en&custom="
                + app.getSerialNumber(), first);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // With page history available, back is consumed, because onKeyDown returns true, and
        // turned into a single goBack, so the activity stays open.
        page.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        ((PayPalActivity.JavaScriptCloseWindow) page.getJavascriptInterface("AndroidInterface")).cancel();
        // The cancel call reaches the activity through the object registered as
        // "AndroidInterface"; it finishes the activity while the user stays unregistered.
        assertTrue(activity.isFinishing());
        assertFalse(app.isRegisteredUser());
    }

    @Test
    public void offlineShowsTheErrorDialogWhoseOkCloses() {
        // A null active network is what makes the activity show the no-network dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PayPalActivity activity = Robolectric.buildActivity(PayPalActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_msg_no_network), shadowOf(dialog).getMessage().toString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK click's follow-up run before the test checks that the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
