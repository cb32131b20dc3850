/*
 * Keeps one MediaPlayer per sound ID in a map and drives playback through the player callbacks.
 * playSound resolves a source, preferring a non-empty local file, then the remote assets manager
 * for URLs, then the raw path or URL, and prepares a new player asynchronously; onPrepared then
 * starts it. onCompletion rewinds the player and reports its ID to the listener, so a later
 * playSound with the same ID restarts the kept player instead of loading it again. stopSound, the
 * pause and resume methods and the release methods work on the same map, while alerts use the
 * vibrator, the click effect or a one-off player that is never stored in the map.
 */
package com.velrora.cloud.plugin.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.velrora.R;
import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.VelroraWorldAlertType;
import com.velrora.sdk.jni.PathOrURL;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 音频播放控制器
 */
public class VelroraSoundController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * 音频播放器列表
     */
    private Map<String, MediaPlayer> mMediaPlayerMap = new HashMap<>();

    /**
     * 音频播放完成事件
     */
    private OnSoundCompleted mOnCompletionListener = null;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 音频播放完成事件监听器
     */
    public interface OnSoundCompleted {
        /**
         * Receives the same key that was passed as soundID to playSound.
         */
        void onSoundCompleted(String poiId);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param onCompletionListener 音频播放完成事件监听器
     */
    public VelroraSoundController(Context context, OnSoundCompleted onCompletionListener) {
        // The listener may be null; onCompletion checks for that before notifying.
        this.mOnCompletionListener = onCompletionListener;
        this.mContext = context;
    }

    /**
     * 获得一个新的音频播放器
     */
    private MediaPlayer getNewMediaPlayer() {
        // Registering this controller for all four callbacks is what makes a prepared player start
        // by itself and a finished one reach onCompletion.
        MediaPlayer mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnInfoListener(this);
        return mp;
    }

    /**
     * 播放音频
     *
     * @param soundID 音频ID
     * @param soundAsset 音频资源URL
     * @param localPathToFile 音频资源本地路径
     */
    public void playSound(
            String soundID,
            PathOrURL soundAsset,
            File localPathToFile) {
        VelroraDebug.log(Log.DEBUG, "VelroraSoundController", String.format(
                "VelroraWorldPOIManagerCallback.playSound: soundID %s url %s localpath %s",
                soundID, soundAsset.asStringForLogging(), localPathToFile));
        String pathUrl;

        // localPathToFile is dereferenced here without a check, so callers must pass a File even
        // when only the asset is set; an empty path moves on to the asset.
        if (!TextUtils.isEmpty(localPathToFile.getPath())) {
            pathUrl = localPathToFile.getPath();
        } else if (soundAsset.isURL()) {
            pathUrl = VelroraCloudPlugin.getRemoteAssetsManager(mContext.getApplicationContext()).getAsset(soundAsset.asURL());
        } else {
            pathUrl = soundAsset.asPath().getPath();
        }

        // Fall back to use the URL directly if getAsset didn't succeed
        if (pathUrl == null || pathUrl.isEmpty()) {
            // For a path asset this repeats the lookup from the last branch above; only a URL
            // whose remote lookup gave null or empty actually changes here.
            pathUrl = soundAsset.isURL() ? soundAsset.asURL() : soundAsset.asPath().getPath();
        }

        MediaPlayer mp = null;
        try {
            // A known ID only restarts its stored player, so pathUrl is ignored: after a
            // completion, which seeks to 0, playback starts from the beginning, and after a pause
            // it continues from where it stopped.
            if (this.mMediaPlayerMap.containsKey(soundID)) {
                mMediaPlayerMap.get(soundID).start();
            } else {
                mp = getNewMediaPlayer();
                mp.setDataSource(pathUrl);
                mp.prepareAsync();
                // The player is stored only after setDataSource and prepareAsync succeed, so a
                // failure leaves the map unchanged; playback itself begins later in onPrepared.
                mMediaPlayerMap.put(soundID, mp);
            }
        } catch (Exception e) {
            // In the restart branch mp stays null, so a failing start is only logged and the
            // stored player is kept.
            if (mp != null) {
                mp.release();
            }
            VelroraDebug.log(Log.ERROR, "Error preparing sound " + soundID + " at " + pathUrl + ". " + e.getMessage());
        }
    }

    /**
     * 停止音频
     *
     * @param poiID POI标识
     * @param soundAsset 音频资源URL
     * @param localPathToFile 音频资源本地路径
     * @param pause 是否暂停
     */
    public void stopSound(
            String poiID,
            PathOrURL soundAsset,
            File localPathToFile,
            boolean pause) {
        VelroraDebug.log(Log.DEBUG, "VelroraSoundController", "VelroraWorldPOIManagerCallback.stopSound: " +
                (soundAsset == null ? "<null>" : soundAsset.asStringForLogging()) +
                ", " + pause);

        // A null ID returns without doing anything, and an ID that is not in the map is ignored as
        // well.
        if (poiID == null) {
            return;
        }

        if (mMediaPlayerMap.containsKey(poiID))
        {
            MediaPlayer mp = mMediaPlayerMap.get(poiID);

            try
            {
                if (pause)
                {
                    // A paused player stays in the map, so playSound or resumeAudio can continue
                    // it later.
                    mp.pause();
                }
                else
                {
                    // Stopping releases the player and drops it from the map, so the next
                    // playSound for this ID builds and prepares a new one.
                    mp.stop();
                    mp.release();
                    mMediaPlayerMap.remove(poiID);
                }
            }
            catch (IllegalStateException e)
            {
                VelroraDebug.log("Failed to stop audio: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 暂停播放
     */
    public final void pauseAudio() {
        for (MediaPlayer mp : this.mMediaPlayerMap.values()) {
            try {
                mp.pause();
            } catch (IllegalStateException e) {
                VelroraDebug.log("Failed to stop audio: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 恢复播放
     */
    public final void resumeAudio() {
        for (MediaPlayer mp : this.mMediaPlayerMap.values()) {
            try {
                // Only players that have a position above 0 are resumed; players rewound by
                // onCompletion, or not yet started, stay silent.
                if (mp.getCurrentPosition() > 0) {
                    mp.start();
                }
            } catch (IllegalStateException e) {
                VelroraDebug.log("Failed to pause audio: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 释放指定的播放器
     */
    private void releaseAudio(MediaPlayer mp) {
        // The map is keyed by ID, so the player is found by comparing each stored value with
        // equals.
        for (String key : mMediaPlayerMap.keySet()) {
            MediaPlayer _mp = mMediaPlayerMap.get(key);

            if (mp.equals(_mp)) {
                mp.stop();
                mp.release();
                mMediaPlayerMap.remove(key);
            }
        }
    }

    /**
     * 播放警告声
     *
     * @param type 警告音类型
     */
    public void playAlert(VelroraWorldAlertType type) {
        if (type.equals(VelroraWorldAlertType.VelroraWorldAlertVibrate)) {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 300 milliseconds
            v.vibrate(300);
        } else if (type.equals(VelroraWorldAlertType.VelroraWorldAlertClick)) {
            // The click type plays the system key-click sound effect and needs no media file.
            AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        } else {
            // Otherwise use the default alert sound
            playAlert();
        }
    }

    /**
     * 播放警告声音，应该重写此方法播放自定义警告声
     */
    public void playAlert() {
        VelroraDebug.log(Log.DEBUG, "SoundController", "VelroraWorldPOIManagerCallback.playAlert ");

        // The constructor accepts a null context, so this check is where that case fails.
        if (mContext == null) {
            throw new NullPointerException("Context has not been set");
        }

        try {
            // If create fails and returns null, the next call throws, and the catch block turns
            // that into the IllegalArgumentException below.
            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.success);
            // This player is not stored in the map, so its own listener must release it;
            // releaseMediaPlayers never reaches it.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放完毕时，释放
                    mp.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            throw new IllegalArgumentException("The file success.mp3 is not found under /res/raw/ folder. " +
                    "If you want to provide another sound, override this method or place success.mp3 on /res/raw/ folder", e);
        }
    }

    /**
     * 释放播放器
     */
    public void releaseMediaPlayers() {
        for (String key : this.mMediaPlayerMap.keySet()) {
            MediaPlayer mp = mMediaPlayerMap.get(key);
            try {
                // A failed stop is only logged, so release still runs for every player, and
                // clearing the map afterwards leaves the controller ready to play again.
                mp.stop();
            } catch (IllegalStateException e) {
                VelroraDebug.log("Failed to stop audio: " + e.getMessage(), e);
            }
            mp.release();
        }
        mMediaPlayerMap.clear();
    }

    /**
     * Only releases MediaPlayers which haven't been paused yet (and stopped playing)
     */
    public void releaseUnpausedMediaPlayers() {
        // Removing through the iterator keeps the loop valid while entries are dropped. Players at
        // position 0 or below, meaning never started or rewound after completion, are released;
        // paused players keep a positive position and stay in the map.
        Iterator<Map.Entry<String, MediaPlayer>> it = mMediaPlayerMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, MediaPlayer> entry = it.next();
            MediaPlayer mp = entry.getValue();
            if (mp.getCurrentPosition() <= 0)
            {
                VelroraDebug.log(Log.INFO, "Releasing sound " + entry.getKey());
                mp.stop();
                mp.release();
                it.remove();
            }
        }
    }

    /**
     * 当播放器完成时，触发此事件，并通知构造时传入的监听器
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        VelroraDebug.log(Log.DEBUG, "SoundController", "Audio track completed");
        try
        {
            // seekTo(0) rewinds the finished player, so a later start replays it from the
            // beginning and resumeAudio skips it. Any exception thrown here, including one from
            // the listener, is printed rather than passed on.
            for (Map.Entry<String, MediaPlayer> entry : this.mMediaPlayerMap.entrySet())
            {
                if (mp.equals(entry.getValue()))
                {
                    String soundID = entry.getKey();
                    MediaPlayer mp2 = mMediaPlayerMap.get(soundID);
                    mp2.seekTo(0);

                    if (mOnCompletionListener != null)
                    {
                        mOnCompletionListener.onSoundCompleted(soundID);
                    }
                }
            }
        }
        catch (Exception e)
        {
            VelroraDebug.printStackTrace(Log.ERROR, e);
        }
    }

    /**
     * 当音频轨道加载完成，触发此事件
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        VelroraDebug.log(Log.DEBUG, "SoundController", "Audio track loaded, now playing...");
        // Reached after the prepareAsync call in playSound, so playback always starts as soon as
        // loading ends.
        mp.start();
    }

    /**
     * 当播放器发生错误，触发此事件
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VelroraDebug.log(Log.ERROR, "MediaPlayer.onError: " + what + ", " + extra);
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion,
        // which rewinds the player and notifies the listener.
        return false;
    }

    /**
     * 当播放器有信息通知时，触发此事件
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        VelroraDebug.log(Log.INFO, "MediaPlayer.onInfo: " + what + ", " + extra);
        // Returning false marks the info as not handled; it is only logged.
        return false;
    }

}
