/*
 * Holds top-level screen values, each starting empty, zero or null, and a helper that asks the
 * shown PixelView to redraw.
 */
package unnamed

import android.graphics.Rect
import dalvavan.radiocom30.graphic.PixelView

// The names ConnectionLoop's screens read that nothing in the app writes yet (screen 0's file
// counts, screen 1's clients), and the group picture's place on screen 1.
internal var string_version_number_file_action = ""
internal var string_number_files_on_computer_send = ""
internal var string_number_files_on_computer_receive = ""
internal var string_number_files_on_computer_different = ""
internal var max_client = 0
internal val client_different = IntArray(16)
internal var image_group: Rect? = null

/** Shows what the screen loop has drawn now, rather than at the next frame. */
internal fun sync() {
    // postInvalidate may be called off the main thread; with no view shown, the ?. call does
    // nothing.
    PixelView.shown?.postInvalidate()
}
