/*
 * A Runnable that does one of three jobs, chosen by its task byte. Task 0 starts animation by
 * posting the view's frame callback. Task 1 prepares the shared off-screen bitmap and records its
 * size. Any other value runs the start-up loader.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Choreographer;

import dalvavan.radiocom30.MainActivity;
import dalvavan.radiocom30.graphic.PixelView;

/** 0: start the frame callback; 1: set up the canvas once the view is laid out; 2: start-up. */
public final class MainTask implements Runnable {
    private final MainActivity activity;
    private final byte task;

    public MainTask(MainActivity activity, byte task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        switch (task) {
            case 0:
                PixelView.animating = true;
                // postFrameCallback fires once, on the next frame; animating beyond that frame
                // relies on the callback posting itself again.
                Choreographer.getInstance().postFrameCallback(activity.pixelView.frameCallback);
                break;
            case 1:
                // Holding PixelView.lock keeps drawBitmap from seeing a canvas that is only half
                // made.
                synchronized (PixelView.lock) {
                    // Kept across activities, so a recreated view shows the same screen.
                    if (PixelView.canvas == null) {
                        PixelView.bitmap = Bitmap.createBitmap((int) PixelView.MICRODEV_SCREEN_WIDTH,
                                PixelView.MICRODEV_SCREEN_HEIGTH, Bitmap.Config.ARGB_8888);
                        PixelView.canvas = new Canvas(PixelView.bitmap);
                    }
                    // Both widths and the height are read back from the canvas, so they match the
                    // bitmap even when it was kept from an earlier activity.
                    PixelView.layoutWidth = PixelView.canvas.getWidth();
                    PixelView.mirrorWidth = PixelView.canvas.getWidth();
                    PixelView.height = PixelView.canvas.getHeight();
                    PixelView.shown = activity.pixelView;
                }
                break;
            default:
                StartupLoader.instance.run();
        }
    }
}
