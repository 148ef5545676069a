/*
 * Runs on the Timer's own thread, not the UI thread, once the debounce delay passes, storing the
 * editable's latest text in the watcher's field.
 */
package com.solrabex.qdmsv2.form.binder;

import android.text.Editable;

import com.solrabex.qdmsv2.events.TextBoxEvent;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

class DelayedTextChangeTask extends TimerTask {

    final DebouncedTextWatcher watcher;
    final Editable editable;

    DelayedTextChangeTask(DebouncedTextWatcher textWatcher, Editable editable) {
        this.watcher = textWatcher;
        this.editable = editable;
    }

    @Override
    public void run() {
        this.watcher.field.control.value = this.editable.toString();
        // The event carries the text, the row position captured when the watcher was built and the
        // control id.
        EventBus.getDefault().post(new TextBoxEvent(editable.toString(), watcher.position, watcher.field.control.id));
    }
}
