package com.gallania.calc;

import com.gallania.calc.model.CalcModel;

/**
 * Told when the user selects a history entry.
 */
public interface OnHistoryItemSelectedListener {

    void onMemoryItemSelected(CalcModel item);
}
