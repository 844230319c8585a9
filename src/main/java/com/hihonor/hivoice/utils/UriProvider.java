/*
 * Turns a File into a Uri. It tries the static customUriProvider first, then the provider held by
 * NoteHiVoiceAgent, and returns null if neither is set.
 */
package com.hihonor.hivoice.utils;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.manager.NoteHiVoiceAgent;

import java.io.File;
import java.util.function.Function;

public class UriProvider {
  @Nullable
  public static Function<File, Uri> customUriProvider = null;

  @Nullable
  public static Uri getUri(File file) {
    // The field is copied to a local once, so a concurrent reset to null cannot happen between the
    // check and apply.
    Function<File, Uri> customProvider = customUriProvider;
    if (customProvider != null) {
      return customProvider.apply(file);
    }

    Function<File, Uri> uriProvider = NoteHiVoiceAgent.getInstance().getUriProvider();
    if (uriProvider != null) {
      return uriProvider.apply(file);
    }
    Log.w("UriProvider", "uriProvider is null");
    return null;
  }
}
