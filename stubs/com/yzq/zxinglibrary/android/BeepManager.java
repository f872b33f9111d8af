// Stand-in for zxinglibrary's BeepManager: keeps the scan tone ready as the settings say.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class BeepManager {

    private final Activity mActivity;
    private boolean mVibrate;
    private boolean mPlayBeep;
    private ToneGenerator mTone;

    public BeepManager(Activity activity) {
        mActivity = activity;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    public void setPlayBeep(boolean playBeep) {
        mPlayBeep = playBeep;
    }

    /** Makes the tone ready when beeping is on and the ringer is normal; else releases it. */
    public synchronized void updatePrefs() {
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        boolean beep = mPlayBeep && (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        if (beep && mTone == null) {
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                mTone = null;
            }
        } else if (!beep) {
            close();
        }
    }

    public synchronized void close() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
    }
}
