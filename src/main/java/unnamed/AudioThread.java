/*
 * Runs until the push-to-talk state leaves 2. It opens the microphone, fills the four shared
 * transmit frames in turn, and hands each one to RadioNetwork as soon as it is full. It then
 * always releases the recorder.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

// Push-to-talk: records into the transmit frames and sends each one while the screen state is 2 (key held).
public final class AudioThread extends Thread {
    public static Thread current;
    public static final byte[][] buffers = TxBuffers.frames;

    @Override
    public void run() {
        int rate = 16000; // the rate ScreenLockFlags plays at
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4 * 1000));
        recorder.startRecording();
        try {
            while (ScreenRegistry.instance.getState() == 2) {
                // The state is checked again before each frame, so releasing the key stops within
                // one frame rather than after all four.
                for (int i = 0; i < 4 && ScreenRegistry.instance.getState() == 2; i++) {
                    // At 16 bits mono and 16000 Hz the microphone gives 32000 bytes a second, so,
                    // for example, a 640-byte frame holds 20 ms of sound.
                    recorder.read(buffers[i], 0, buffers[i].length);
                    RadioNetwork.sendAudio(i);
                }
            }
        } finally {
            // Runs even when read or send throws, so the microphone is not left held.
            recorder.stop();
            recorder.release();
        }
    }
}
