/*
 * Debounces edits to a form text box: every afterTextChanged cancels the pending Timer and
 * schedules a DelayedTextChangeTask 100 ms later, so only the text left after a pause in typing
 * reaches the field.
 */
package com.solrabex.qdmsv2.form.binder;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import java.util.Timer;

// Delays writing the typed text back to the field until typing pauses
class DebouncedTextWatcher implements TextWatcher{
    private Timer timer;
    final Field field;
    final int position;
    DebouncedTextWatcher(TextBoxBinder binder, Field field, int position) {
        this.field = field;
        this.position = position;
        this.timer = new Timer();
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A cancelled Timer can't accept new tasks, so a fresh one is created before each
        // schedule.
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new DelayedTextChangeTask(this, editable), 100);
    }
}
