package com.gallania.calc.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Holds the calculation history of the running app.
 */
public class CalcController {

    private final List<CalcModel> history = new ArrayList<CalcModel>();

    public List<CalcModel> getHistory() {
        return history;
    }

    /**
     * Writes the history to the file, one CalcModel.toString() line per entry, so that
     * CalcModel(String, ...) reads each line back.
     */
    public void storeHistoryToDisk(Context context, File file) throws IOException {
        FileUtils.writeLines(file, "UTF-8", history);
    }
}
