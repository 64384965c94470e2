/*
 * Plays one of nine preset system tones, chosen by index, for a fixed time, with one tone sounding
 * at a time. A static initializer picks the emulator or device tone table from Build.HARDWARE once
 * per process. Each play() call hands off to a short-lived launcher thread, which under a shared
 * lock interrupts the current ToneThread, waits for it to release its ToneGenerator, then starts a
 * new ToneThread. The ToneThread signals its end through a flag and notifyAll.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;

/**
 * Buzzer.
 */
public class Buzzer {
    private static final String TAG = Buzzer.class.getSimpleName();
    private static final String EMULATOR_HARDWARE = "goldfish"; // emulator hardware name

    /**
     * machine tone type.
     */
    private static final int[] MACHINE_TONE_TYPES = new int[]{
        107,
        108,
        109,
        110,
        111,
        112,
        113,
        114,
        115
    };
    /**
     * emulator tone type.
     */
    private static final int[] EMULATOR_TONE_TYPES = new int[]{
        88,
        95,
        25,
        42,
        27,
        22,
        18,
        21,
        53
    };
    
    /**
     * Playback time in milliseconds for each index, shared by both tone tables.
     */
    private static final int[] MAX_SLEEP_TIME = new int[] {200, 800, 250, 1100, 1350, 3600, 10100, 20100, 11100};
    
    /**
     * tone type.
     */
    private static int[] toneTypes;

    /**
     * thread object.
     */
    private static ToneThread toneThread;

    static {
        Log.d(TAG, "Build.HARDWARE=" + Build.HARDWARE);
        // Any hardware name other than the emulator's uses the machine table; both tables have
        // nine entries, matching MAX_SLEEP_TIME.
        if (EMULATOR_HARDWARE.equals(Build.HARDWARE)) {
            toneTypes = EMULATOR_TONE_TYPES;
        } else {
            toneTypes = MACHINE_TONE_TYPES;
        }
    }

    /**
     * instance.
     */
    private static Buzzer instance = new Buzzer();

    /**
     * sync object.
     */
    private static final Object lockObj = new Object();

    /**
     * constructor.
     */
    private Buzzer() {
    }

    /**
     * get instance.
     */
    public static Buzzer getInstance() {
        return instance;
    }
    public void play(int toneType) {
        // Valid indexes are 0 to 8; for example play(2) on a device plays tone 109 for 250 ms, and
        // play(9) throws.
        if (toneType < 0 || toneType >= toneTypes.length) {
            Log.d(TAG, "toneType is invalid. toneType[" + toneType + "]");
            throw new IllegalArgumentException("toneType is invalid. toneType[" + toneType + "]");
        }
        
        final int tone = toneTypes[toneType];
        final int sleepTime = MAX_SLEEP_TIME[toneType];
        // Stopping the old tone blocks until it ends, so that wait runs on a new thread and play()
        // returns at once.
        new Thread(new Runnable() {
            public void run() {
                // stop the tone in progress before starting the new one
                synchronized (lockObj) {
                    if (toneThread != null) {
                        toneThread.interrupt();
                        // Waiting here keeps two ToneGenerator instances from being active
                        // together; the interrupt cuts the old sleep short.
                        toneThread.waitForFinished();
                    }
                    toneThread = new ToneThread(tone, sleepTime);
                    toneThread.start();
                }
            }
        }).start();
    }

    /**
     * thread for tone.
     *
     */
    private static class ToneThread extends Thread {
        private final int mTone;
        private final int mSleepTime;
        private boolean isFinished = false;

        ToneThread(int tone, int sleepTime) {
            mTone = tone;
            mSleepTime = sleepTime;
        }
        public void run() {
            ToneGenerator tone = null;
            try {
                tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
                boolean isStarted = tone.startTone(mTone);
                Log.d(TAG, "start tone " + mTone + ", " + isStarted);
                if (isStarted) {
                    try {
                        // The sleep keeps the tone sounding; an interrupt from play() ends it
                        // early, and a failed startTone skips the wait.
                        Thread.sleep(mSleepTime);
                    } catch (InterruptedException e) {
                        Log.i(TAG, "tone abort");
                    }
                }
            } finally {
                if (tone != null) {
                    tone.release();
                }
                // Set in finally so waitForFinished() returns even if creating or starting the
                // tone throws.
                synchronized (this) {
                    isFinished = true;
                    notifyAll();
                }
            }
            Log.d(TAG, "tone finished");
        }

        void waitForFinished() {
            synchronized (this) {
                // Looping guards against spurious wakeups; an interrupt of the waiting thread
                // gives up the wait.
                while (!isFinished) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }
}
