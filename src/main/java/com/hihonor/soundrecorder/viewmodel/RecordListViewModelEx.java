/*
 * Subclass of RecordListViewModel that only passes the application and saved state to its parent
 * and adds no behaviour of its own.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;

public class RecordListViewModelEx extends RecordListViewModel {
    /**
     * create
     *
     * @param application application
     * @param savedStateHandle savedStateHandle
     */
    public RecordListViewModelEx(@NonNull Application application, @NonNull SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }
}
