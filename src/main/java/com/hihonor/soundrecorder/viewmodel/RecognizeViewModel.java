/*
 * Holds a domain index initialised to 0 and forwards the speech-support LiveData obtained from the
 * application class.
 */
package com.hihonor.soundrecorder.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.soundrecorder.SoundRecordApplication;

public class RecognizeViewModel extends ViewModel {

    /**
     * A MediatorLiveData, so sources can be added to it later; none are added here.
     */
    private final MediatorLiveData<Integer> mDomainIndex = new MediatorLiveData<>();

    public RecognizeViewModel() {
        mDomainIndex.setValue(0);
    }

    public MutableLiveData<Boolean> getSupportSpeechData() {
        return SoundRecordApplication.getSupportSpeechData();
    }
}
