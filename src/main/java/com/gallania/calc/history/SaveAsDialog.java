/*
 * Lets the user choose a folder and a file name, then writes the calculation history to that file.
 * onCreate fills the fields from the last directory and export file name stored in the app
 * singleton. The OK button runs exportHistory, which normalizes the name, asks before overwriting
 * an existing file and then calls doExport. The folder button starts an external directory picker,
 * whose result returns through onActivityResult to doActivityResult and updates the stored
 * directory and its label. doExport writes the history, saves the name, folder and path back to
 * the singleton, and closes the activity only if the write succeeds.
 */
package com.gallania.calc.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenia.view.AdsUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.lite.R;
import com.gallania.calc.utils.ErrorUtils;

import java.io.File;
import java.text.MessageFormat;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class SaveAsDialog extends Activity {

	/**
	 * Request code for the picker; doActivityResult uses it to route that result.
	 */
	private static final int ACTIVITY_PICK_DIRECTORY = 0;
	/**
	 * Handed to ErrorUtils when a failure in the result callback is reported; Handler() binds to
	 * the looper of the thread that creates the activity.
	 */
	private final Handler mGuiHandler = new Handler();

	private TextView mLabelFolderValue;
	private EditText mEditTextFilename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_as_dialog);
		AdsUtils.adAdsToView(this, R.id.root_layout);

		final CalcMemSingleton app = getApp();
		setTitle(getString(R.string.mnu_history_export));

		// gather labels, text fields
		mLabelFolderValue = findViewById(R.id.labelFolderValue);
		mLabelFolderValue.setText(app.getLastSelectedDirectory());

		mEditTextFilename = findViewById(R.id.editTextFilename);
		mEditTextFilename.setText(app.getLastHistoryExportFilename());

		// OK button
		Button btnOk = findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exportHistory();
			}
		});

		// Cancel button
		Button btnCancel = findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btnFolder = findViewById(R.id.btn_folder);
		btnFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY");
				// The picker opens at the last selected directory, given as a file URI.
				intent.setData(Uri.fromFile(new File(app.getLastSelectedDirectory())));
				intent.putExtra("org.openintents.extra.TITLE", getResources().getString(R.string.save_as_title));
				intent.putExtra("org.openintents.extra.BUTTON_TEXT", getResources().getString(R.string.ok));
				try {
					startActivityForResult(intent, ACTIVITY_PICK_DIRECTORY);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the pick action, so the user is told and sent to
					// the store page of the file manager.
					Toast.makeText(SaveAsDialog.this, R.string.folder_io_file_manager_required, Toast.LENGTH_LONG).show();
					app.openAndroidMarket(SaveAsDialog.this, "details?id=org.openintents.filemanager");
				}
			}
		});
	}

	private void exportHistory() {
		final CalcMemSingleton app = getApp();
		String filename = mEditTextFilename.getText().toString();

		if (StringUtils.isBlank(filename)) {
			// A blank entry falls back to the last export file name, which is also put back into
			// the field.
			filename = app.getLastHistoryExportFilename();
			mEditTextFilename.setText(filename);
		}

		// if file name has no extension, then add .txt
		if (filename.indexOf('.') == -1) {
			// A dot anywhere in the name counts as an extension, so "notes" becomes "notes.txt"
			// but "v1.2" stays unchanged.
			filename += ".txt";
		}

		// now that we have a filename, check if it exists
		File directory = new File(app.getLastSelectedDirectory());
		final File f = new File(directory, filename);

		// if file exists, ask if we override it or not
		if (f.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SaveAsDialog.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.override_existing_file_confirmation);
			// The user must press yes or no; "no" only dismisses the warning and leaves this
			// activity open so the name can be changed.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					doExport(f);
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		// file doesn't exist, save anyway
		else {
			doExport(f);
		}
	}

	private void doExport(File f) {
		final CalcMemSingleton app = getApp();
		try {
			// getCanonicalPath resolves the path and can throw IOException, which the catch below
			// handles; only the last path component is kept.
			String filename = FilenameUtils.getName(f.getCanonicalPath());

			// write file to disk and save filename preferences
			app.getController().storeHistoryToDisk(SaveAsDialog.this, f);
			// These preferences are saved only after the write succeeds, so the next dialog shows
			// this name and folder.
			app.setLastHistoryExportFilename(filename);
			app.setLastSelectedDirectory(f.getParent());
			app.setLastImportExportFile(f.getAbsolutePath());

			// show confirmation to user
			String msgTemplate = getString(R.string.history_has_been_exported);
			String message = MessageFormat.format(msgTemplate, filename);
			Toast.makeText(SaveAsDialog.this, message, Toast.LENGTH_LONG).show();

			finish();
		} catch (Exception e) {
			String err = getString(R.string.error);
			Toast.makeText(SaveAsDialog.this, err + "\n\n" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/** Returns the current application instance for easy access */
	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}

	/**
	 * Just wraps APIs call and report exception (if any) to developer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		final CalcMemSingleton app = getApp();
		try {
			// An exception from handling a result is offered as a report instead of crashing the
			// activity.
			doActivityResult(requestCode, resultCode, intent);
		} catch (Exception e) {
			ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
		}
	}

	protected void doActivityResult(int requestCode, int resultCode, Intent intent) {
		final CalcMemSingleton app = getApp();
		switch (requestCode) {
		case ACTIVITY_PICK_DIRECTORY:
			// A cancelled pick, or a result with no data URI, leaves the folder unchanged.
			if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
				String theFolderPath = intent.getData().getPath();
				app.setLastSelectedDirectory(theFolderPath);
				mLabelFolderValue.setText(theFolderPath);
			}
			break;

		default:
			// Other request codes are only logged.
			System.err.println("Unhandled requestCode " + requestCode);
			break;
		}
	}

}
