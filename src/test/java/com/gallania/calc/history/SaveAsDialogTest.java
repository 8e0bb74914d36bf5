/*
 * Exercises the history export screen under Robolectric. Each test starts with one computed
 * history entry and a temporary folder preset as the last chosen directory, drives the widgets and
 * then reads what landed on disk. An export is expected to write the entry's toString plus a line
 * separator. Further tests cover confirming an overwrite, picking another folder through an intent
 * result, and the error report that ends in a send chooser.
 */
package com.gallania.calc.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.lite.R;
import com.gallania.calc.model.CalcModel;
import com.gallania.calc.utils.ErrorUtils;
import com.graphbuilder.math.VarMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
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
public class SaveAsDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The shared application object carries the history, the preset folder and the remembered
     * export name and path, and the assertions read all of them.
     */
    private final CalcMemSingleton app = (CalcMemSingleton) RuntimeEnvironment.getApplication();
    private CalcModel entry;

    @Before
    public void history() {
        // Scale 2 with "." decimals and "," grouping; computing 1200+34 gives the entry a result
        // before it is added, so the export writes one non-empty line.
        entry = new CalcModel(2, ".", true, ",");
        entry.compute("1200+34", new VarMap(false));
        app.getController().getHistory().add(entry);
        app.setLastSelectedDirectory(folder.getRoot().getAbsolutePath());
    }

    private SaveAsDialog open() {
        // setup() drives the activity through create, start and resume, so its views already show
        // the preset folder when a helper touches them.
        return Robolectric.buildActivity(SaveAsDialog.class).setup().get();
    }

    private void export(SaveAsDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editTextFilename)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
    }

    private String written(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void okWritesTheHistoryIntoTheShownFolder() throws Exception {
        SaveAsDialog dialog = open();
        assertEquals(folder.getRoot().getAbsolutePath(), ((TextView) dialog.findViewById(R.id.labelFolderValue)).getText().toString());
        // "march" has no extension, so the file is expected as march.txt.
        export(dialog, "march");
        assertEquals(entry.toString() + System.lineSeparator(), written("march.txt"));
        assertTrue(dialog.isFinishing());
        assertEquals("march.txt", app.getLastHistoryExportFilename());
        assertEquals(new File(folder.getRoot(), "march.txt").getAbsolutePath(), app.getLastImportExportFile());
        assertEquals("History has been exported to march.txt", ShadowToast.getTextOfLatestToast());

        // The dialog is opened again on the same application; after OK with a blank name, the
        // field holds "march.txt", the name remembered from the first export.
        SaveAsDialog again = open();
        export(again, " ");
        assertEquals("march.txt", ((EditText) again.findViewById(R.id.editTextFilename)).getText().toString());
    }

    @Test
    public void anExistingFileIsOverwrittenOnlyWhenConfirmed() throws Exception {
        // Files.write ends "kept" with a line separator, which is why the unchanged file is
        // compared with "kept" plus the separator.
        Files.write(new File(folder.getRoot(), "old.txt").toPath(), Arrays.asList("kept"));
        SaveAsDialog dialog = open();
        export(dialog, "old.txt");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("kept" + System.lineSeparator(), written("old.txt"));

        // Only the positive button allows the overwrite; idling the main looper runs its follow-up
        // work before the file is read again.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entry.toString() + System.lineSeparator(), written("old.txt"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void folderButtonPicksTheFolder() throws Exception {
        SaveAsDialog dialog = open();
        dialog.findViewById(R.id.btn_folder).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        // The test answers the pick-directory request with a file URI of a new subfolder; that
        // path then shows in the label and receives h.txt.
        assertEquals("org.openintents.action.PICK_DIRECTORY", pick.getAction());

        File picked = folder.newFolder("picked");
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), ((TextView) dialog.findViewById(R.id.labelFolderValue)).getText().toString());
        export(dialog, "h");
        assertTrue(new File(picked, "h.txt").exists());
    }

    @Test
    public void anErrorIsOfferedAsAReport() {
        SaveAsDialog dialog = open();
        // The version string and the exception message given here are expected back as the subject
        // and body of the send intent; each idle lets the posted dialog and then the click's
        // follow-up run.
        ErrorUtils.askToSendExceptionToDevelopers("Calc 1.0", new IllegalStateException("broken pick"), dialog, new Handler());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser, so the real ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Calc 1.0", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("broken pick"));
    }
}
