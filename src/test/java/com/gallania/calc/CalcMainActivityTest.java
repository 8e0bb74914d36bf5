/*
 * Robolectric tests that drive the main screen as a user would. Each test sets the expression
 * field, clicks a key or menu item, and checks the field, the toasts, the shared history list and
 * the rows the adapter builds. The main looper is idled wherever the tested work is posted rather
 * than run at once.
 */
package com.gallania.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallania.calc.lite.R;
import com.gallania.calc.model.CalcModel;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalcMainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CalcMainActivity activity;
    private EditText board;

    /**
     * setup() takes the activity through create, start and resume, so onCreate has wired every key
     * before a test clicks one.
     */
    private CalcMainActivity start() {
        activity = Robolectric.buildActivity(CalcMainActivity.class).setup().get();
        board = (EditText) activity.findViewById(R.id.board);
        return activity;
    }

    private List<CalcModel> history() {
        // The same list the activity's adapter wraps, read through the application object.
        return ((CalcMemSingleton) activity.getApplication()).getController().getHistory();
    }

    /**
     * A null field leaves the current text in place, for keys such as memory clear that ignore it.
     */
    private void press(String field, int key) {
        if (field != null) {
            board.setText(field);
        }
        activity.findViewById(key).performClick();
    }

    /** The history row for an entry, as the list shows it. */
    private View row(int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void equalsComputesAndAddsTheEntryToTheHistory() {
        start();
        press("sqrt(16)-20", R.id.button_equals);
        assertEquals("-16.00", board.getText().toString());
        assertEquals(1, history().size());
        TextView result = (TextView) row(0).findViewById(R.id.result);
        assertEquals("= -16.00", result.getText().toString());
        // The test expects this row's result text in Color.RED.
        assertEquals(Color.RED, result.getCurrentTextColor());

        // A parse error must show the toast and leave the history at one entry.
        press("2+*", R.id.button_equals);
        assertEquals(activity.getString(R.string.error_msg_parsing), ShadowToast.getTextOfLatestToast());
        assertEquals(1, history().size());
    }

    @Test
    public void startStartsTheLicenceCheckAndShowsAdsToLiteUsers() {
        start();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CalculatorService.class.getName(), service.getComponent().getClassName());
        // The banner is filled by posted work, so the looper is advanced 100 ms before the banner
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.banner_ads);
        assertEquals(R.id.ads_root, ads.getChildAt(0).getId());
    }

    @Test
    public void adsAreNotShownToRegisteredUsers() {
        ((CalcMemSingleton) RuntimeEnvironment.getApplication()).setRegisteredUser(true);
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_ads)).getChildCount());
    }

    @Test
    public void percentKeyAppliesToTheLastOperand() {
        start();
        press("200+15", R.id.button_oper_5);
        // Fifteen percent of 200 replaces the second operand: "200+15" becomes "200+30".
        assertEquals("200+30", board.getText().toString());
        press("15", R.id.button_oper_5);
        assertEquals("0.15", board.getText().toString());
        press("3+", R.id.button_oper_5);
        // "3+" has no second operand, so the field stays as it was and only the parsing toast
        // appears.
        assertEquals("3+", board.getText().toString());
        assertEquals(activity.getString(R.string.error_msg_parsing), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void memoryKeysAndTheirLabel() {
        start();
        TextView recall = (TextView) activity.findViewById(R.id.button_mem_recall);
        assertEquals("", recall.getHint().toString());
        press("1200", R.id.button_mem_store);
        assertEquals("M", recall.getHint().toString());
        press("300", R.id.button_mem_plus);
        press("100", R.id.button_mem_minus);
        press("", R.id.button_mem_recall);
        // Memory arithmetic 1200 + 300 − 100 recalls with grouping and two decimals as "1,400.00".
        assertEquals("1,400.00", board.getText().toString());
        press(null, R.id.button_mem_clear);
        assertEquals("", recall.getHint().toString());
    }

    @Test
    public void noteIconEditsTheEntrysNote() {
        start();
        press("1+1", R.id.button_equals);
        row(0).findViewById(R.id.img_description).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("lunch");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click and the list refresh run before the note is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lunch", history().get(0).getDescription());
        TextView description = (TextView) row(0).findViewById(R.id.description);
        // Once the entry has a note, the row shows the description view with that text.
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("lunch", description.getText().toString());
    }

    @Test
    public void selectingAnEntryPutsItsResultInTheField() {
        start();
        press("1000*3", R.id.button_equals);
        board.setText("");
        row(0).findViewById(R.id.operands).performClick();
        // The operands view is the part of the row that reports the selection.
        assertEquals("3,000.00", board.getText().toString());
    }

    @Test
    public void importReadsTheLastFileBackOrShowsWhyNot() throws Exception {
        start();
        CalcMemSingleton app = (CalcMemSingleton) activity.getApplication();
        File file = folder.newFile("history.txt");
        app.setLastImportExportFile(file.getAbsolutePath());

        // The second line cannot be parsed, so the whole import fails with a toast and none of the
        // lines is added.
        FileUtils.writeStringToFile(file, "2+2|4.00|2|four|1700000000000|\nx|1|y|\n", "UTF-8");
        shadowOf(activity).clickMenuItem(R.id.mnu_history_import);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import Error"));
        assertEquals(0, history().size());

        FileUtils.writeStringToFile(file, "2+2|4.00|2|four|1700000000000|\n", "UTF-8");
        shadowOf(activity).clickMenuItem(R.id.mnu_history_import);
        // A file with only the good line is imported, keeping its note and its two-decimal result.
        assertEquals("four", history().get(0).getDescription());
        assertEquals("4.00", history().get(0).getResultAsString());

        app.setLastImportExportFile(new File(folder.getRoot(), "none.txt").getAbsolutePath());
        shadowOf(activity).clickMenuItem(R.id.mnu_history_import);
        assertEquals(activity.getString(R.string.file_does_not_exists), ShadowToast.getTextOfLatestToast());
        // A missing file shows its own toast and leaves the one imported entry in place.
        assertEquals(1, history().size());
    }
}
