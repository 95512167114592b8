/*
 * Maps each touch to canvas coordinates stored on the activity. On finger-up over the minus or
 * plus rectangle, it moves RadioNetwork.port one step within 30000..30010 and reapplies the USB
 * driver settings.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import dalvavan.radiocom30.MainActivity;
import dalvavan.radiocom30.graphic.PixelView;

/** Records touches in canvas coordinates; a tap on the drawn "-" / "+" steps the channel. */
public final class TouchHandler implements View.OnTouchListener {
    private final MainActivity activity;

    public TouchHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The canvas is shown stretched over the whole view.
        activity.lastX = event.getX() * PixelView.MICRODEV_SCREEN_WIDTH / view.getWidth();
        // Example: y 960 on a 1920-px-tall view maps to half of MICRODEV_SCREEN_HEIGTH; x is
        // scaled the same way.
        activity.lastY = event.getY() * PixelView.MICRODEV_SCREEN_HEIGTH / view.getHeight();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int port = RadioNetwork.port;
            if (hit(ButtonBounds.minus)) {
                port--;
            } else if (hit(ButtonBounds.plus)) {
                port++;
            }
            // A tap on neither button, or a step past either end, leaves port unchanged; for
            // example, minus at 30000 gives 29999, which is dropped.
            if (port != RadioNetwork.port && port >= 30000 && port <= 30010) {
                RadioNetwork.port = port;
                UsbDriverSetup.status = port == 30000 ? 0 : 1;
                UsbDriverSetup.apply();
            }
        }
        return true;
    }

    private boolean hit(Rect button) {
        return button != null && button.contains((int) activity.lastX, (int) activity.lastY);
    }
}
