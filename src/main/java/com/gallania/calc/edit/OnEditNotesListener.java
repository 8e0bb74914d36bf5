package com.gallania.calc.edit;

import com.gallania.calc.model.CalcModel;

/**
 * Told when the user asks to edit the note of a history entry.
 */
public interface OnEditNotesListener {

    void onEditNotes(CalcModel item);
}
