/*
 * Records microphone audio into an AMR-NB file in CrmAppContext.VOICEPATH, named after the start
 * time in milliseconds. startRecord has getMediaRecorder and getAudioFilePath pick the path and
 * configure a MediaRecorder, then prepares and starts it. It also launches a tick thread that
 * moves stopRecordTime forward about once a second until the thread is interrupted or
 * MAX_RECORD_TIME has passed. stopRecord interrupts that thread, then stops and releases the
 * recorder; cancelRecord also deletes the file. The duration checks compare stopRecordTime with
 * startRecordTime, so they are read after stopRecord. Callers use the shared getInstance object or
 * build their own with a RecordListener.
 */
package net.quarora.crm.util.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.quarora.crm.base.CrmAppContext;

public class VoiceRecorder {
    /**
     * Shared instance created on the first getInstance call; it starts without a RecordListener.
     */
    private static VoiceRecorder mInstance;
    private static final String TAG = VoiceRecorder.class
            .getSimpleName();
    private MediaRecorder mMediaRecorder;
    /**
     * True only from a successful start until stopRecord; stopRecord skips MediaRecorder.stop
     * while it is false.
     */
    private boolean isStart = false;
    //是否录音初始化成功
    private boolean initSuccess;
    //当前录音文件名（时间戳）
    private String currentVoiceFileName;
    //当前录音文件地址
    private String currentVoicePath;
    public static final int MAX_RECORD_TIME = 60000;//最长录音时长
    public static final int MIN_RECORDING_TIME = 500;//最短录音时长
    /**
     * Also becomes the file name; it is set in getAudioFilePath before prepare.
     */
    private long startRecordTime;//开始录音时间
    /**
     * Written by the tick thread. Until the first tick it still holds the value from the previous
     * recording, or 0.
     */
    private long stopRecordTime;//停止录音时间
    private RecordListener recordListener;

    public VoiceRecorder() {}

    private Thread tickThread;

    public VoiceRecorder(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public static VoiceRecorder getInstance() {
        if (mInstance == null) {
            synchronized (VoiceRecorder.class) {
                if (mInstance == null) {
                    mInstance = new VoiceRecorder();
                }
            }
        }
        return mInstance;
    }


    //取消语音录制
    public boolean cancelRecord() {
        // Returns true whatever stopRecord reports. When init failed the path is null, so nothing
        // is deleted.
        stopRecord();
        deleteCurrentAudioFile();
        return true;
    }

    /**
     * Returns false only when the last init failed. A recorder that was never started or is
     * already stopped still gives true.
     */
    public boolean stopRecord() {
        if (!initSuccess) {
            Log.i("mytest", "initSuccess 为false");
        } else {
            Log.i("mytest", "initSuccess 为true");
        }
        if (initSuccess) {
            if (tickThread == null) {
                Log.i("mytest", "tickThread为空");
            } else {
                Log.i("mytest", "tickThread不为空");
            }
            // Interrupting the tick thread freezes stopRecordTime at the moment of stopping.
            if (tickThread != null && tickThread.isAlive()) {
                tickThread.interrupt();
            }

            if (mMediaRecorder == null) {
                Log.i("mytest", "mMediaRecorder 为空");
            } else {
                Log.i("mytest", "mMediaRecorder 不为空");
            }

            if (isStart) {
                Log.i("mytest", "isStart 为true");
            } else {
                Log.i("mytest", "isStart 为false");
            }

            if (mMediaRecorder == null) {
                return true;
            } else {
                if (!isStart) {
                    return true;
                }
                isStart = false;
                // If stop throws, finally still releases and clears the recorder before the
                // exception reaches the caller.
                try {
                    mMediaRecorder.stop();
                } finally {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                return true;
            }
        } else
            return false;
    }

    /**
     * Returns false when no voice folder is available or when prepare or start throws; otherwise
     * the recorder is running and the tick thread has started.
     */
    public boolean startRecord(){
        try{
            Log.i("mytest", "tickThread已经开启--");
            getMediaRecorder();
            if (!initSuccess)
                return false;
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            tickThread = new Thread(){
                @Override
                public void run() {
                    // Example: when started at 10000 ms, it loops while stopRecordTime is below
                    // 70000, storing the current time after each one-second sleep.
                    while (startRecordTime + MAX_RECORD_TIME > stopRecordTime) {
                        try {
                            Thread.sleep(1000);
                            stopRecordTime = System.currentTimeMillis();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            stopRecordTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    // After a natural exit the thread only refreshes stopRecordTime, and only when
                    // a listener is set; the MediaRecorder keeps running until stopRecord.
                    if (recordListener != null) {
                        stopRecordTime = System.currentTimeMillis();
                    }
                }
            };
            Log.i("mytest", "tickThread已经开启");
            tickThread.start();
            // Set last, so a throw from prepare or start leaves isStart false.
            isStart = true;
            return initSuccess;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After prepare or start throws, the recorder is released and false is returned.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        return false;
    }


    public String getCurrentVoicePath() {
        return currentVoicePath;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    private MediaRecorder getMediaRecorder(){
        // Cleared first so that a failed path lookup leaves it null, and deleteCurrentAudioFile
        // then cannot remove the previous file.
        currentVoicePath = null;
        getAudioFilePath();
        if (!initSuccess){
            Log.i(TAG, "初始化录音参数失败：currentVoicePath为空");
            return null;
        } else {
            // MediaRecorder needs the source set before the output format, and the format before
            // the output file and the encoder.
            mMediaRecorder = new MediaRecorder();
            // 使用麦克风录音
            mMediaRecorder
                    .setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出格式
            mMediaRecorder
                    .setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            // 设置输出文件的路径
            mMediaRecorder
                    .setOutputFile(currentVoicePath);
            // 设置音频编码
            mMediaRecorder
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            return mMediaRecorder;
        }
    }


    private String getAudioFilePath() {
        //判断语音存储文件夹是否初始化完成
        if (RecordUtil.hasVoiceDefaultPath()) {
            // The same timestamp starts the duration count and names the file; for example, 12345
            // gives 12345.amr.
            startRecordTime = System.currentTimeMillis();
            currentVoiceFileName = startRecordTime + ".amr";
            File file = new File(CrmAppContext.VOICEPATH + "/"
                    + currentVoiceFileName);
            currentVoicePath = file.getPath();
            Log.d(TAG, "mAudioFilePath=" + currentVoicePath);
            initSuccess = true;
            return currentVoicePath;
        } else {
            initSuccess = false;
            return null;
        }
    }

    public void deleteCurrentAudioFile() {
        if (currentVoicePath != null) {
            File file = new File(currentVoicePath);
            // The result of delete is ignored. Clearing the path makes a repeat call do nothing.
            file.delete();
            currentVoicePath = null;
        }
    }

    public String getCurrentAudioFilePath() {
        return currentVoicePath;
    }

    public String getCurrentAudioFileName() {
        return currentVoiceFileName;
    }

    public long getTotalTime(){
        // Example: a start of 1000 and a stopRecordTime of 3400 after stopRecord give 2400 ms.
        return stopRecordTime - startRecordTime;
    }

    public boolean isRecordTimeLessthan2S() {
        // Compares with MIN_RECORDING_TIME, which is 500 ms; 2400 ms gives false and 300 ms gives
        // true.
        return stopRecordTime - startRecordTime < MIN_RECORDING_TIME;
    }

    public boolean isRecordTimeMorethan60S() {
        return stopRecordTime - startRecordTime > MAX_RECORD_TIME;
    }

    public int getAmplitude(){
        // getMaxAmplitude reports the peak since its previous call; this returns 0 while no
        // recorder exists.
        return mMediaRecorder == null ? 0 : mMediaRecorder.getMaxAmplitude();
    }
}
