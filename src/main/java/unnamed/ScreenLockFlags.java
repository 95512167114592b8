/*
 * Streams received audio to an AudioTrack and refreshes the peak display while the static running
 * flag is set. Each round fetches and plays the four receive frames in order, then draws the peaks
 * once.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

// The receive thread that UsbDriverSetup.startThread/stopThread manage: while running, it takes the 4 receive
// frames from the server (RadioNetwork.receiveLoop), plays them and shows their peaks on the legend bars.
public final class ScreenLockFlags extends Thread {
    public static volatile boolean running;
    public static Thread thread;

    @Override
    public void run() {
        // 16-bit mono at 16 kHz: a 640-byte frame is 20 ms, a 1000-byte frame 31.25 ms.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 4 * 1000), AudioTrack.MODE_STREAM);
        track.play();
        try {
            while (running) {
                for (int i = 0; i < 4 && running; i++) {
                    RadioNetwork.receiveLoop(i);
                    // running is checked again after receiveLoop, so a stop during a fetch leaves
                    // without writing that frame.
                    if (running) {
                        track.write(RxBuffers.frames[i], 0, RxBuffers.frames[i].length);
                    }
                }
                RadioUsbUtils.updatePeaks(0);
                RadioUsbUtils.drawLegend();
            }
        } finally {
            // Runs even when a call throws, so the track is always stopped and released.
            track.stop();
            track.release();
        }
    }
}
