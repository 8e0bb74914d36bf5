/*
 * Acts as the application object and the single home for the app's shared state. It lazily creates
 * one history controller, reads and writes every user setting in the default SharedPreferences,
 * and keeps a per-install serial number. It also asks the licence server whether that serial is
 * registered, using the server address stored in preferences or a built-in default. Screens reach
 * all of this through getInstance.
 */
package com.gallania.calc;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.gallania.calc.lite.R;
import com.gallania.calc.model.CalcController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * The application object: holds the history controller and the app's settings, kept in the
 * default SharedPreferences.
 */
public class CalcMemSingleton extends Application {

    /** The vendor's licence server; the preference pref_licence_server points elsewhere. */
    private static final String LICENCE_SERVER = "https://www.calc-vendor.example";

    /**
     * Null until the first getController call.
     */
    private CalcController controller;

    /**
     * A plain cast: it succeeds only when the manifest declares this class as the application, and
     * throws ClassCastException otherwise.
     */
    public static CalcMemSingleton getInstance(Application application) {
        return (CalcMemSingleton) application;
    }

    /**
     * Synchronized so that concurrent first calls still create just one controller, and with it
     * just one history list.
     */
    public synchronized CalcController getController() {
        if (controller == null) {
            controller = new CalcController();
        }
        return controller;
    }

    public boolean isProVersion() {
        // The edition comes from a string resource, so a build sets it by supplying a different
        // value for app_type.
        return "pro".equals(getString(R.string.app_type));
    }

    public boolean isRegisteredUser() {
        return getPref().getBoolean("pref_registered_user", false);
    }

    public void setRegisteredUser(boolean registered) {
        // commit writes synchronously, so a later read, for example from the service, sees the new
        // value at once.
        getPref().edit().putBoolean("pref_registered_user", registered).commit();
    }

    /** The billing service is not part of this build: nothing here buys the premium. */
    public boolean isInAppPremiumPurchased() {
        return getPref().getBoolean("pref_in_app_premium_purchased", false);
    }

    public boolean isSpecialUser() {
        return getPref().getBoolean("pref_special_user", false);
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Asks the licence server whether this install's serial is registered. A failed connection or
     * an answer other than OK is an IOException.
     */
    public boolean isRegisteredUserOnServer() throws IOException {
        // The preference overrides the built-in server, as CalculatorServiceTest does when it
        // points at a local stub. The serial is URL-encoded because it becomes a query parameter.
        URL url = new URL(getPreferenceAsString("pref_licence_server", LICENCE_SERVER)
                + "/calculatorMem/licenceCheck.php?serial=" + URLEncoder.encode(getSerialNumber(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Licence server answered " + connection.getResponseCode());
            }
            InputStream answer = connection.getInputStream();
            // Only a body that reads "registered" after trimming counts as registered. Any other
            // 200 answer is simply false, not an error.
            return "registered".equals(IOUtils.toString(answer, "UTF-8").trim());
        } finally {
            // Disconnecting in finally releases the connection both on return and on a thrown
            // IOException.
            connection.disconnect();
        }
    }

    /** Made once per install, then kept. */
    public synchronized String getSerialNumber() {
        String serial = getPreferenceAsString("pref_serial_number", null);
        if (serial == null) {
            serial = UUID.randomUUID().toString();
            savePreference("pref_serial_number", serial);
        }
        return serial;
    }

    public String getFullTitle() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no version name the title ends in a trailing space after the app name.
            version = "";
        }
        return getString(R.string.app_name) + " " + version;
    }

    public float getHistoryMainItemFontSize(boolean landscape) {
        String key = landscape ? "pref_history_main_font_size_landscape" : "pref_history_main_font_size";
        // The defaults are 14 in landscape and 18 in portrait. A non-numeric stored value throws
        // NumberFormatException here.
        return Float.parseFloat(getPreferenceAsString(key, landscape ? "14" : "18"));
    }

    public boolean isIncludeComments() {
        return getPref().getBoolean("pref_include_comments", true);
    }

    public int getNumberOfDecimals() {
        // Defaults to 2 decimals; the stored value is a string and is parsed on every call.
        return Integer.parseInt(getPreferenceAsString("pref_number_of_decimals", "2"));
    }

    public String getDecimalChar() {
        return getPreferenceAsString("pref_decimal_symbols_char", ".");
    }

    public boolean isGroupingSeparator() {
        return getPref().getBoolean("pref_thousands_separator", true);
    }

    public String getGroupingChar() {
        return getPreferenceAsString("pref_thousands_separator_char", ",");
    }

    public String getLastSelectedDirectory() {
        return getPreferenceAsString("pref_last_selected_directory", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setLastSelectedDirectory(String directory) {
        savePreference("pref_last_selected_directory", directory);
    }

    public String getLastHistoryExportFilename() {
        return getPreferenceAsString("pref_last_history_export_filename", getString(R.string.history_default_filename));
    }

    public void setLastHistoryExportFilename(String filename) {
        savePreference("pref_last_history_export_filename", filename);
    }

    public String getLastImportExportFile() {
        // Empty until a file has been exported or imported and saved here.
        return getPreferenceAsString("pref_last_import_export_file", "");
    }

    public void setLastImportExportFile(String path) {
        savePreference("pref_last_import_export_file", path);
    }

    /** Opens the market at the given path, for example "details?id=...". */
    public void openAndroidMarket(Activity activity, String path) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.market_not_available, Toast.LENGTH_LONG).show();
        }
    }

    public void savePreference(String key, String value) {
        // Every string setting passes through here, written synchronously with commit.
        getPref().edit().putString(key, value).commit();
    }

    public String getPreferenceAsString(String key, String defaultValue) {
        return getPref().getString(key, defaultValue);
    }

    private SharedPreferences getPref() {
        // The same default preferences file that LiHelper and the settings screens use, so keys
        // must not clash.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
