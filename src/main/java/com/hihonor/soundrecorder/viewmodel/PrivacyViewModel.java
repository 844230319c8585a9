/*
 * Gives its observers the shared NetworkState instance, so every caller observes the same value
 * and the same network callback registration.
 */
package com.hihonor.soundrecorder.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PrivacyViewModel extends ViewModel {

    private final MutableLiveData<String> mError = new MutableLiveData<>();

    public PrivacyViewModel() {
    }

    public @NonNull LiveData<Integer> getNetworkState() {
        return NetworkState.getInstance();
    }
}
