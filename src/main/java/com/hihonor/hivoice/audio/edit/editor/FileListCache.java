/*
 * The private constructor creates several maps, sets and lists and a main-looper Handler, but
 * stores none of them. It also starts a HandlerThread named "rebuildworker" that nothing here
 * stops or keeps a reference to. The class has no fields and no way to obtain an instance from
 * outside.
 */
package com.hihonor.hivoice.audio.edit.editor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 录音文件列表缓存管理类
 */
public class FileListCache {
    private FileListCache() {
        InitializeEnvironmentCache();
    }

    private void InitializeEnvironmentCache() {
        final int initInitialCapacity = 16;
        new ConcurrentHashMap<>(initInitialCapacity);
        new ConcurrentHashMap<>(initInitialCapacity);
        new ConcurrentHashMap<>(initInitialCapacity);
        new ConcurrentHashMap<>(initInitialCapacity);
        new ConcurrentHashMap<>(initInitialCapacity);
        new ConcurrentHashMap<>(initInitialCapacity);
        new HashSet<>(1);
        new HashSet<>(1);
        new Handler(Looper.getMainLooper());
        new ArrayList<>(initInitialCapacity);
        new ArrayList<>(initInitialCapacity);
        HandlerThread handlerThread = new HandlerThread("rebuildworker");
        handlerThread.start();
    }

    public interface OnChangedListener {
    }
}
