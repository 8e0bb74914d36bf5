/*
 * Runs the calculator's main screen: each key press reads the expression field, computes through a
 * fresh CalcModel, and appends that model to the shared history list. The application object
 * supplies the history, the number format settings and the memory's backing store. onCreate must
 * run first, because every other method uses the fields it fills. Results go to the history
 * through computeBoard and importHistory, and the adapter is told to redraw after each change. The
 * history rows call back into onEditNotes and onMemoryItemSelected, because onCreate hands this
 * activity to the adapter as both listeners.
 */
package com.gallania.calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dradenia.view.AdsUtils;
import com.dradenia.view.ComplexButton;
import com.dradenia.view.ViewUtils;
import com.gallania.calc.edit.OnEditNotesListener;
import com.gallania.calc.history.SaveAsDialog;
import com.gallania.calc.lite.R;
import com.gallania.calc.model.CalcModel;
import com.gallania.calc.model.Memory;
import com.gallania.calc.paypal.PayPalActivity;
import com.graphbuilder.math.VarMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * The main screen: the expression field, its keys and the history list.
 */
public class CalcMainActivity extends Activity implements OnEditNotesListener, OnHistoryItemSelectedListener {

    /** "a op b" in the field, for the percent key. */
    private static final Pattern TWO_OPERANDS = Pattern.compile("^(-?[0-9.,]+)\\s*([-+*/\u00f7])\\s*([0-9.,]+)$");

    /**
     * The application object, cast once; it owns the history list and every number-format setting
     * read below.
     */
    private CalcMemSingleton app;
    private CalcMainModelAdapter adapter;
    /**
     * Built over the application object, so the stored value is kept with it rather than with this
     * screen.
     */
    private Memory memory;
    private EditText board;
    private ComplexButton memRecall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        app = CalcMemSingleton.getInstance(getApplication());
        memory = new Memory(app);

        // The banner and the CalculatorService start on every creation; CalcMainActivityTest
        // checks that the banner stays empty for registered users.
        AdsUtils.adAdsToView(this, R.id.banner_ads);
        startService(new Intent(this, CalculatorService.class));

        // The adapter wraps the controller's own history list, not a copy, so adding to that list
        // and calling notifyDataSetChanged is enough to refresh the rows.
        adapter = new CalcMainModelAdapter(this, R.layout.history_item_main, app.getController().getHistory(), app,
                new ViewUtils(getResources()).isModeLandscape(), this, this);
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);

        board = findViewById(R.id.board);
        memRecall = findViewById(R.id.button_mem_recall);
        // The operations pad colour is read from the memory-recall button and applied to all seven
        // keys below, so they share one colour.
        int keyColor = Color.parseColor(memRecall.getOperationsPadForeground());
        View.OnClickListener keyListener = new View.OnClickListener() {
            public void onClick(View v) {
                onKey(v.getId());
            }
        };
        // Only these seven ids get the listener, so onKey never receives any other id.
        int[] keys = {R.id.button_equals, R.id.button_oper_5, R.id.button_mem_clear, R.id.button_mem_recall,
                R.id.button_mem_store, R.id.button_mem_plus, R.id.button_mem_minus};
        for (int key : keys) {
            ((Button) findViewById(key)).setTextColor(keyColor);
            findViewById(key).setOnClickListener(keyListener);
        }
        // Sets the memory indicator for whatever value the memory already holds at startup.
        showMemoryLabel();
    }

    /**
     * A new model per action picks up any change to the decimals or separator settings made since
     * the last key press.
     */
    private CalcModel newModel() {
        return new CalcModel(app.getNumberOfDecimals(), app.getDecimalChar(), app.isGroupingSeparator(), app.getGroupingChar());
    }

    /**
     * On a parse error the method returns before the history add, so a bad expression leaves the
     * field and the history as they were; for example, "2+*" only shows the toast.
     */
    private void computeBoard() {
        CalcModel model = newModel();
        try {
            // With two decimals, "sqrt(16)-20" becomes "-16.00", and the same model that computed
            // it becomes the new history entry.
            board.setText(model.compute(board.getText().toString(), new VarMap(false)));
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.error_msg_parsing, Toast.LENGTH_LONG).show();
            return;
        }
        app.getController().getHistory().add(model);
        adapter.notifyDataSetChanged();
    }

    /**
     * With a matching "a op b", only the second operand is replaced, by model.applyPercent(a, b):
     * "200+15" becomes "200+30". A lone number goes through applyPercent(number, ""), so "15"
     * becomes "0.15". An empty field is left alone.
     */
    private void applyPercent() {
        String field = board.getText().toString().trim();
        Matcher operands = TWO_OPERANDS.matcher(field);
        if (operands.matches()) {
            board.setText(operands.group(1) + operands.group(2) + newModel().applyPercent(operands.group(1), operands.group(3)));
        } else if (field.length() > 0) {
            // Text such as "3+" fails the pattern because it has no second operand, so it lands
            // here; the exception that follows is caught in onKey.
            board.setText(newModel().applyPercent(field, ""));
        }
    }

    /**
     * Equals and percent return early. The memory branches below then refresh the "M" hint.
     */
    private void onKey(int key) {
        if (key == R.id.button_equals) {
            computeBoard();
            return;
        }
        if (key == R.id.button_oper_5) {
            try {
                applyPercent();
            } catch (RuntimeException e) {
                // A percent that cannot be parsed keeps the field unchanged and only shows the
                // toast, so the activity carries on.
                Toast.makeText(this, R.string.error_msg_parsing, Toast.LENGTH_LONG).show();
            }
            return;
        }
        String value = board.getText().toString();
        // Every memory operation receives the current decimals and separator settings, so stored
        // values follow the format in force at that moment.
        int scale = app.getNumberOfDecimals();
        if (key == R.id.button_mem_clear) {
            memory.clear();
        } else if (key == R.id.button_mem_recall) {
            board.setText(memory.recall());
        } else if (key == R.id.button_mem_store) {
            memory.store(value, scale, app.getDecimalChar(), app.isGroupingSeparator(), app.getGroupingChar());
        } else if (key == R.id.button_mem_plus) {
            memory.add(value, scale, app.getDecimalChar(), app.isGroupingSeparator(), app.getGroupingChar());
        } else {
            memory.substract(value, scale, app.getDecimalChar(), app.isGroupingSeparator(), app.getGroupingChar());
        }
        showMemoryLabel();
    }

    private void showMemoryLabel() {
        // The hint on the recall key is "M" while the memory holds a value and empty otherwise.
        memRecall.setHint(memory.hasValue() ? "M" : "");
    }

    @Override
    public void onEditNotes(final CalcModel item) {
        // The editor starts with the current note. The note changes only on OK; Cancel has no
        // listener and just closes the dialog.
        final EditText note = new EditText(this);
        note.setText(item.getDescription());
        new AlertDialog.Builder(this)
                .setTitle(R.string.ctx_mnu_hist_edit_description)
                .setView(note)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        item.setDescription(note.getText().toString());
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onMemoryItemSelected(CalcModel item) {
        // Putting a past result into the field lets it take part in the next expression; for
        // example, the entry for "1000*3" puts "3,000.00" back.
        board.setText(item.getResultAsString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three items handled here and leaves every other item to the
        // framework.
        int id = item.getItemId();
        if (id == R.id.mnu_history_export) {
            startActivity(new Intent(this, SaveAsDialog.class));
        } else if (id == R.id.mnu_history_import) {
            importHistory();
        } else if (id == R.id.mnu_buy_it) {
            startActivity(new Intent(this, PayPalActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Reads the last exported or imported file back into the history. */
    private void importHistory() {
        // The path comes from the stored preference, so this reads whatever file was last saved or
        // imported.
        File file = new File(app.getLastImportExportFile());
        if (!file.isFile()) {
            Toast.makeText(this, R.string.file_does_not_exists, Toast.LENGTH_LONG).show();
            return;
        }
        // Lines are first parsed into a separate list, so if any one line throws, nothing is
        // added. A file whose second line is "x|1|y|" therefore leaves the history untouched.
        List<CalcModel> imported = new ArrayList<CalcModel>();
        try {
            for (String line : FileUtils.readLines(file, "UTF-8")) {
                imported.add(new CalcModel(line, app.getDecimalChar(), app.isGroupingSeparator(), app.getGroupingChar()));
            }
        } catch (IOException | RuntimeException e) {
            // The toast shows the exception's own message, which for a bad line is the text
            // CalcModel throws.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Imported entries are appended after the current ones and do not replace them.
        app.getController().getHistory().addAll(imported);
        adapter.notifyDataSetChanged();
    }
}
