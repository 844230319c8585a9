/*
 * Plays a list of audio files as one continuous track with two MediaPlayer objects: while
 * currentPlayer plays item currentIndex, nextPlayer already holds the following item, and on
 * completion the two swap roles. Positions, durations and seeks are given on the combined timeline
 * by adding up per-file lengths, which loadDurations reads once per playlist. prepare must run
 * after a playlist is set and before start; without it start and seekTo return early. Events reach
 * listeners through callbackWrapper, and progressRunnable reports progress through MainHandler
 * while audio plays.
 */
package com.hihonor.hivoice.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;
import android.util.Pair;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SequenceMediaPlayer implements IAudioPlayer {
    public Context context;
    public MediaPlayer currentPlayer;
    public MediaPlayer nextPlayer;
    public List<String> playList;
    /**
     * Per-file lengths in playList order; null until loadDurations runs, and set back to null
     * whenever the playlist changes.
     */
    public int[] durations;
    public int currentIndex = 0;
    /**
     * Whether nextPlayer already holds item currentIndex + 1, so prepareNextPlayer does not load
     * it twice.
     */
    public boolean nextPrepared = false;
    /**
     * Kept even while no player exists, and applied on each start and each track switch.
     */
    public volatile float speed = 1.0f;
    /**
     * Set when progressRunnable finds playback stopped, so the completion handler knows it must
     * post the progress loop again after switching tracks.
     */
    private boolean progressLoopStopped = false;
    public final PlayCallbackWrapper callbackWrapper = new PlayCallbackWrapper();

    public SequenceMediaPlayer(Context context) {
        this.context = context;
    }

    /**
     * Attached to both players, so it runs for whichever one finishes. Before the last item it
     * swaps the players, moves currentIndex on, applies the speed to the new current player and
     * loads the next file into the player that just ended; on the last item it only reports
     * completion. Example: in a three-file list, finishing index 0 makes index 1 current and
     * reloads the old player with index 2.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.e("MixMediaPlayer","onCompletion:" + mediaPlayer.getCurrentPosition() + "," + mediaPlayer.getDuration()
                    + "," + mediaPlayer.isPlaying());
            if (!isLastTrack()) {
                MediaPlayer tmp = currentPlayer;
                currentPlayer = nextPlayer;
                nextPlayer = tmp;
                currentIndex++;
                nextPrepared = false;
                // 设置播放参数会使已准备好的播放器开始播放
                applySpeed();
                prepareNextPlayer();
                // The progress loop usually ends when it sees the finished player idle, so it is
                // posted again here once the new player runs.
                if (progressLoopStopped && currentPlayer.isPlaying()) {
                    progressLoopStopped = false;
                    MainHandler.post(progressRunnable);
                }
            } else {
                callbackWrapper.onCompletion();
            }
        }
    };

    /**
     * An error on the active player ends playback as a completion; errors on the preloaded player
     * are only logged. Returning true marks the error as handled, so MediaPlayer does not also
     * call the completion listener.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int errorCode, int extra) {
            LogUtils.logInfo("MixMediaPlayer", "onError. errorCode = " + errorCode + ", extra = " + extra);
            if (mp == currentPlayer) {
                callbackWrapper.onCompletion();
            }
            return true;
        }
    };

    /**
     * Loads playList[currentIndex] into currentPlayer synchronously; failures are only logged and
     * leave the player unprepared.
     */
    public final void prepareCurrentPlayer() {
        try {
            currentPlayer.reset();
            currentPlayer.setDataSource(playList.get(currentIndex));
            currentPlayer.prepare();
        } catch (IllegalStateException e) {
            LogUtils.logWarn("MixMediaPlayer", "getMediaDuration IllegalStateException");
        } catch (IOException e) {
            LogUtils.logWarn("MixMediaPlayer", "getMediaDuration IOException");
        }
    }

    public final void prepareNextPlayer() {
        // The last item has nothing to preload, e.g. index 2 in a three-item list.
        if (currentIndex >= playList.size() - 1) {
            return;
        }
        if (nextPrepared) {
            return;
        }
        try {
            LogUtils.logError("MixMediaPlayer", "prepareNextMediaPlayer");
            nextPlayer.reset();
            nextPlayer.setDataSource(playList.get(currentIndex + 1));
            nextPlayer.prepare();
            // Set only after prepare succeeds, so a failed load is tried again on the next call.
            nextPrepared = true;
        } catch (IllegalStateException e) {
            LogUtils.logError("MixMediaPlayer", "getMediaDuration IllegalStateException");
        } catch (IOException e) {
            LogUtils.logError("MixMediaPlayer", "getMediaDuration IOException");
        }
    }

    public final void applySpeed() {
        PlaybackParams pp = currentPlayer.getPlaybackParams();
        pp.setSpeed(speed);
        currentPlayer.setPlaybackParams(pp);
    }

    public boolean isLastTrack() {
        return currentIndex == playList.size() - 1;
    }

    @Override
    public void setAudioPlayList(List<String> playList) {
        this.playList = playList;
        // Makes loadDurations read the lengths of the new list on its next use.
        this.durations = null;
    }

    @Override
    public void setAudioFile(String filePath) {
        List<String> playList = new ArrayList<>();
        playList.add(filePath);
        setAudioPlayList(playList);
    }

    @Override
    public void start(Runnable cacheStart) {
        // prepare must have run first; otherwise currentPlayer is null and nothing starts.
        if (context == null || currentPlayer == null){
            LogUtils.logError("MixMediaPlayer", "mContext or mMediaPlayer is null.");
            return;
        }
        if (currentPlayer.isPlaying()) {
            LogUtils.logError("MixMediaPlayer", "mMediaPlayer is playing.");
            return;
        }
        // 设置播放参数会使已准备好的播放器开始播放
        applySpeed();
        LogUtils.logError("MixMediaPlayer", "start");
        // applySpeed is what starts playback, so this check shows whether it really began; only
        // then do cacheStart, onStart and the progress loop run.
        if (currentPlayer.isPlaying()) {
            if (cacheStart != null) {
                cacheStart.run();
            }
            callbackWrapper.onStart();
            MainHandler.post(progressRunnable);
        } else {
            LogUtils.logWarn("MixMediaPlayer", "start not playing");
        }
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void pause() {
        LogUtils.logInfo("MixMediaPlayer", "onPlayPause--");
        // Only a playing player is paused and reported, so repeated calls send onPause once.
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            currentPlayer.pause();
            callbackWrapper.onPause();
        }
    }

    @Override
    public boolean isPlaying() {
        if (currentPlayer == null) {
            return false;
        }
        return currentPlayer.isPlaying();
    }

    @Override
    public void prepare() {
        if (playList == null || playList.size() <= 0) {
            return;
        }
        currentIndex = 0;
        nextPrepared = false;
        LogUtils.logInfo("MixMediaPlayer","createMediaPlayer.");
        // The players are created once and reused across playlists; the prepare helpers reset them
        // before loading new data.
        if (currentPlayer == null || nextPlayer == null) {
            currentPlayer = new MediaPlayer();
            currentPlayer.setOnCompletionListener(completionListener);
            currentPlayer.setOnErrorListener(errorListener);
            nextPlayer = new MediaPlayer();
            nextPlayer.setOnCompletionListener(completionListener);
            nextPlayer.setOnErrorListener(errorListener);
        }
        currentIndex = 0;
        // 同步准备第一个player
        prepareCurrentPlayer();
        // 准备第二个player
        prepareNextPlayer();
    }

    @Override
    public void release() {
        if (currentPlayer != null) {
            // stop is called only while playing; an idle player is only released.
            if (currentPlayer.isPlaying()) {
                currentPlayer.stop();
                currentPlayer.reset();
            }
            currentPlayer.release();
        }
        if (nextPlayer != null) {
            if (nextPlayer.isPlaying()) {
                nextPlayer.stop();
                nextPlayer.reset();
            }
            nextPlayer.release();
        }
        // With both players null, isPlaying, the position getters and seekTo take their idle
        // branches until prepare runs again.
        currentPlayer = null;
        nextPlayer = null;
        currentIndex = 0;
        nextPrepared = false;
    }

    @Override
    public void seekTo(int progress) {
        if (currentPlayer == null) {
            return;
        }
        // Maps a position on the combined timeline to an item and an offset within it. Example
        // with durations 3000, 5000 and 2000: progress 4500 passes item 0 (0–2999) and falls in
        // item 1 (3000–7999), giving (1, 1500); progress 10000 or more gives (2, 2000); progress 0
        // or less gives (0, 0).
        loadDurations();
        Pair<Integer, Integer> seekInfo;
        if (progress <= 0) {
            seekInfo = new Pair<>(0, 0);
        } else if (durations == null) {
            seekInfo = new Pair<>(0, progress);
        } else if (progress < getDuration()) {
            int deadline = 0;
            seekInfo = new Pair<>(0, progress);
            for (int i = 0; i < durations.length; i++) {
                int tmpDeadline = deadline + durations[i];
                if (progress >= deadline && progress < tmpDeadline) {
                    seekInfo = new Pair<>(i, progress - deadline);
                    break;
                }
                deadline = tmpDeadline;
            }
        } else {
            seekInfo = new Pair<>(durations.length - 1, durations[durations.length - 1]);
        }
        Log.e("MixMediaPlayer","seekInfo:" + seekInfo.first + "," + seekInfo.second);
        if (seekInfo.first.intValue() == currentIndex) {
            currentPlayer.seekTo(seekInfo.second);
        } else {
            // A different item is loaded into currentPlayer and sought, playback resumes if it had
            // been playing, and then the item after the new index is preloaded.
            boolean wasPlaying = currentPlayer.isPlaying();
            if (wasPlaying) {
                currentPlayer.pause();
            }
            currentIndex = seekInfo.first;
            prepareCurrentPlayer();
            currentPlayer.seekTo(seekInfo.second);
            if (wasPlaying) {
                currentPlayer.start();
                applySpeed();
            }
            // The old preload no longer follows the new index, so it is thrown away and done
            // again.
            nextPrepared = false;
            prepareNextPlayer();
        }
    }

    @Override
    public int getDuration() {
        loadDurations();
        if (durations == null) {
            return 0;
        }
        int durationTotal = Arrays.stream(durations).sum();
        return durationTotal;
    }

    @Override
    public int getCurrentPosition() {
        if (currentPlayer == null) {
            return 0;
        }
        loadDurations();
        if (durations == null) {
            return 0;
        }
        // Example: durations 3000, 5000 and 2000, currentIndex 2 and 700 ms into that item give
        // 3000 + 5000 + 700 = 8700.
        return currentPlayer.getCurrentPosition() + Arrays.stream(durations).limit(currentIndex).sum();
    }

    @Override
    public void setSpeed(float speed) {
        LogUtils.logInfo("MixMediaPlayer","setSpeed--" + speed);
        if (currentPlayer == null) {
            // Without a player the speed is only stored for the next start; zero or negative
            // values are ignored.
            if (speed > 0.0f) {
                this.speed = speed;
            }
            return;
        }
        if (speed <= 0f) {
            return;
        }
        try {
            this.speed = speed;
            // While paused, the new speed waits for the next start, because applying it would
            // start playback.
            if (currentPlayer.isPlaying()) {
                applySpeed();
                LogUtils.logInfo("MixMediaPlayer","set speed isPlaying");
            }
        } catch (Exception e) {
            LogUtils.logError("MixMediaPlayer","setSpeed--exception");
        }
    }

    @Override
    public void setPlayCallback(IPlayCallback callback) {
        // Replaces only the delegate; listeners added through addPlayCallback stay registered.
        this.callbackWrapper.delegate = callback;
    }

    @Override
    public void addPlayCallback(IPlayCallback callback) {
        if (callback == null) {
            LogUtils.logWarn("PlayCallbackWrapper", "addPlayCallback callback is null.");
        } else {
            synchronized (callbackWrapper.callbacks) {
                callbackWrapper.callbacks.add(callback);
            }
        }
    }

    @Override
    public void removePlayCallback(IPlayCallback callback) {
        if (callback == null) {
            LogUtils.logWarn("PlayCallbackWrapper", "removePlayCallback callback is null.");
        } else {
            synchronized (callbackWrapper.callbacks) {
                callbackWrapper.callbacks.remove(callback);
            }
        }
    }

    /**
     * Polls while audio plays: each run reports position over total length, e.g. 8700 / 10000 =
     * 0.87, and posts itself again after 50 ms. It stops and sets progressLoopStopped as soon as
     * the player is not playing.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentPlayer == null) {
                LogUtils.logError("MixMediaPlayer","runnablePlay mMediaPlayer or mRecordingHandler is null." );
                return;
            }
            if (!currentPlayer.isPlaying()) {
                LogUtils.logInfo("MixMediaPlayer","runnablePlay playing end." );
                progressLoopStopped = true;
                return;
            }
            progressLoopStopped = false;
            float percent = getCurrentPosition() * 1.0f / getDuration();
            callbackWrapper.onPlayProgressChanged(percent);
            MainHandler.postDelayed(progressRunnable, 50L);
        }
    };

    public final void loadDurations() {
        if (CollectionUtils.isNullOrEmpty(playList)) {
            return;
        }
        // Lengths are read once per playlist and kept until setAudioPlayList clears them.
        if (durations != null) {
            return;
        }
        durations = new int[playList.size()];
        for (int i = 0; i < playList.size(); i++) {
            // Reads lengths in list order, so each index in durations matches the same index in
            // playList.
            int duration = MediaUtils.getMediaDuration(new File(playList.get(i)));
            durations[i] = duration;
        }
    }
}
