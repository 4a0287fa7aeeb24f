package net.quarora.crm.util.voice;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 语音播放：一次只播放一个文件，状态变化通知监听者
 */
public class VoicePlayer {

    private static final String TAG = "VoicePlayer";

    public interface OnStatusChangeListener {
        void onStop();

        void onPlaying(String filePath);

        void onCompletion();
    }

    private MediaPlayer mediaPlayer;
    private OnStatusChangeListener listener;

    public VoicePlayer() {
    }

    public void setListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stops whatever plays now, then plays the file; a file that cannot be played reports onStop.
     */
    public synchronized void playByPath(final String filePath) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + filePath, e);
            player.release();
            if (listener != null) {
                listener.onStop();
            }
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (VoicePlayer.this) {
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
                mp.release();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        mediaPlayer = player;
        player.start();
        if (listener != null) {
            listener.onPlaying(filePath);
        }
    }

    /**
     * Stops and releases the current playback and reports onStop; does nothing when idle.
     */
    public synchronized void stop() {
        if (mediaPlayer == null) {
            return;
        }
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * 语音时长（秒，向上取整）；无法读取时为0
     */
    public static int getDuration(String filePath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            int millis = player.getDuration();
            return millis <= 0 ? 0 : (millis + 999) / 1000;
        } catch (Exception e) {
            Log.e(TAG, "cannot read duration of " + filePath, e);
            return 0;
        } finally {
            player.release();
        }
    }
}
