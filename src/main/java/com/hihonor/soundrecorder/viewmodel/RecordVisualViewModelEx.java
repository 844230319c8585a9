/*
 * Subclass of RecordVisualViewModel that only passes the application to its parent and adds
 * nothing else.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * RecordVisualViewModelEx
 */
public class RecordVisualViewModelEx extends RecordVisualViewModel {
    /**
     * create
     *
     * @param application Application
     */
    public RecordVisualViewModelEx(@NonNull Application application) {
        super(application);
    }
}
