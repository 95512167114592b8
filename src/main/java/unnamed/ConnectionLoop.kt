/*
 * Redraws one of several screens every half second, picking the screen from the shared
 * ScreenRegistry.statusScreen value on each pass and looping until the coroutine is cancelled.
 * Each branch paints images and text through the ImageRenderer, RadioUsbUtils and UsbDriverSetup
 * helpers. Most branches then call sync() and outline the whole screen with a yellow stroke frame.
 * Screens 0 and 5 to 9 also reset the shared RadioNetwork port to 30000 and call stopThread() on
 * every pass. Screen 1 reads the client list, the speaker fields and that port. ConnectionLoop
 * wraps the loop as a suspend block so it can be launched on a coroutine scope.
 */
package unnamed

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import dalvavan.radiocom30.graphic.PixelView
import kotlinx.coroutines.delay
import unnamed.ImageRenderer.fileExists
import unnamed.RadioNetwork.drawMinusButton
import unnamed.RadioNetwork.drawPlusButton
import unnamed.RadioNetwork.port as port_computer
import unnamed.RadioNetwork.speakerCity
import unnamed.RadioNetwork.speakerFirstName
import unnamed.RadioNetwork.speakerFolder
import unnamed.RadioNetwork.speakerPhrase
import unnamed.RadioNetwork.userFirstName
import unnamed.ScreenRegistry.statusScreen
import unnamed.UsbDriverSetup.drawMultilineText as actionMessagesUsb
import unnamed.UsbDriverSetup.drawText
import unnamed.UsbDriverSetup.drawText as drawTextAt
import unnamed.UsbDriverSetup.log
import unnamed.UsbDriverSetup.stopThread
import kotlin.time.Duration.Companion.milliseconds

/**
 * statusScreen is read again on every pass, so a change shows within about 500 ms. A value outside
 * 0 to 9 draws nothing and only waits; the loop ends only when cancellation reaches the delay at
 * the bottom.
 */
internal suspend fun runConnectionLoop() {
    while (true) {
        // Draw the currently selected screen
        when (statusScreen) {
            // Main Home Data User Screen
            0 -> {
                // Screen 1 shows port_computer - 30000, so this reset makes that figure 0 until
                // the port is set again.
                port_computer = 30000
                stopThread()
                ImageRenderer.drawImage("radiocom_home.webp", 0, 0, 1.0f)
                // A dark blue band 40 px tall fills the bottom edge. The red bar starts 30 px
                // above the bottom and is 20 px tall, leaving a 10 px margin above and below it
                // inside the band; its width comes from RadioUsbUtils.statusBarWidth.
                RadioUsbUtils.fillRect(0xFF2A2E85, 0, PixelView.MICRODEV_SCREEN_HEIGTH - 40, PixelView.MICRODEV_SCREEN_WIDTH.toInt(), 40)
                RadioUsbUtils.fillRect(0xFFFF0000, 0, PixelView.MICRODEV_SCREEN_HEIGTH - 30, RadioUsbUtils.statusBarWidth, 20)
                sync()
                val textSize = 40
                // The six info lines sit at x=20, 50 px apart, from y=700 down to y=950.
                drawText("USER INFORMATIONS", 0xFFFFFFFF, 20, 700, textSize, 0)
                drawText("USER: " + userFirstName, 0xFFFFFFFF, 20, 750, textSize, 0)
                drawText(string_version_number_file_action, 0xFFFFFFFF, 20, 800, textSize, 0)
                drawText(string_number_files_on_computer_send, 0xFFFFFFFF, 20, 850, textSize, 0)
                drawText(string_number_files_on_computer_receive, 0xFFFFFFFF, 20, 900, textSize, 0)
                drawText(string_number_files_on_computer_different, 0xFFFFFFFF, 20, 950, textSize, 0)
                RadioUsbUtils.drawRect(0xFFFFFF00, 0, 0, PixelView.MICRODEV_SCREEN_WIDTH.toInt(), PixelView.MICRODEV_SCREEN_HEIGTH.toInt(), Paint.Style.STROKE)
                drawText("Build : 2026-11-12 10:24:30", 0xFFFFFF00, 1200, 960, textSize, 0)
                drawText("Version : 1.2.7", 0xFFFFFF00, 1200, 1000, textSize, 0)
            }

            // MainScreen : Dipslay Image Group
            1 -> {
                var y: Int
                // The value returned by drawImage is kept in image_group and handed to
                // ScreenRegistry.show once the overlays and sync() are done.
                image_group = ImageRenderer.drawImage("radiocom_group.webp", 0, 0, 1.0f)
                drawText("Réseau technique et expérimental", 0xFFFFFF00, 900, 60, 40, 1)
                drawText("de télécommunications de loisir", 0xFFFFFF00, 900, 100, 40, 1)
                y = 40
                var pospl = 50
                // Sixteen slots form two rows of eight. x starts at 50 and steps by 80; after slot
                // 7, y moves from 40 to 140 and x goes back to 50, so slot 9 lands at (130, 140).
                // Slots at or beyond max_client get the green square instead of a client image.
                for (i in 0..15) {
                    if (i < max_client) {
                        val txt = client_different[i].toString() + ".png"
                        // A missing image is requested from ResourceLoader. Existence is checked
                        // again afterwards, so a load that yields no file falls back to
                        // user_test.png.
                        if (!fileExists(txt)) {
                            ResourceLoader.load(
                                txt,
                                client_different[i],
                                1
                            )
                        }
                        if (fileExists(txt)) {
                            ImageRenderer.drawImage(txt, pospl, y, 0.3f)
                        } else ImageRenderer.drawImage(
                            "user_test.png",
                            pospl,
                            y,
                            0.3f
                        )
                    } else {
                        ImageRenderer.drawImage("green_square.png", pospl, y, 0.3f)
                    }

                    pospl += 80
                    if (i == 7) {
                        y += 100
                        pospl = 50
                    }
                }

                drawText( "Présents: $max_client", 0xFFFFFF00, 235, 312, 50, 1)
                // Shows the port as an offset from 30000; for example, port 30005 is drawn as "5".
                drawText("${port_computer - 30000}", 0xFFFF0000, 1210, 550, 80, 1)
                // The large 2.png image at scale 2.0 is drawn only when FileChecker.check returns
                // false.
                if (!FileChecker.check("2.png")) {
                    ImageRenderer.drawImage("2.png", 50, 350, 2.0f)
                }
                drawText(speakerFirstName, 0xFFFF0000, 700, 600, 40, 1)
                drawText(speakerCity, 0xFFFF0000, 700, 650, 40, 1)
                drawText(speakerPhrase, 0xFFFF0000, 700, 700, 40, 1)
                drawText(speakerFolder, 0xFFFFFFFF, 50, PixelView.MICRODEV_SCREEN_HEIGTH - 50, 50, 1)
                // Configuration and display of the "+" "-" buttons, except on leanback (TV) devices
                if (!ImageRenderer.getContext().packageManager.hasSystemFeature("android.software.leanback")) {
                    drawMinusButton(0xFFD1FF2D)
                    drawPlusButton(0xFFD1FF2D)
                }
                sync()
                ScreenRegistry.show(image_group)
                RadioUsbUtils.drawRect(0xFFFFFF00, 0, 0, PixelView.MICRODEV_SCREEN_WIDTH.toInt(), PixelView.MICRODEV_SCREEN_HEIGTH.toInt(), Paint.Style.STROKE)
            }

            // QrCode screen for Radiocom download page
            2 -> {
                // The counter advances once per pass, so the rectangle cycles through four
                // colours, changing every 500 ms; a counter of 6 gives 6 % 4 = 2, which is green.
                RadioUsbUtils.qrCodeClear2++
                val color = when (RadioUsbUtils.qrCodeClear2 % 4) {
                    0 -> 0xFFFF0000 // Rouge
                    1 -> 0xFFFFFF00 // Jaune
                    2 -> 0xFF00FF00 // Vert
                    else -> 0xFF0000FF // Bleu
                }
                RadioUsbUtils.fillRect(color, 1200, 300, 300, 200)
                // 1. Créer les positions du texte
                val textPosition = Point(100, 80)
                val textDimensions = Point(100, 150)
                // 2. Appel de drawTextAt
                drawTextAt("RADIOCOM 3.0", textPosition, 80)
                drawTextAt("QR Code de téléchargement", textDimensions, 50)
                ImageRenderer.drawImage("qr_code_radiocom.png", 400, 200, 2.0f)
                sync()
                RadioUsbUtils.drawRect(0xFFFFFF00, 0, 0, PixelView.MICRODEV_SCREEN_WIDTH.toInt(), PixelView.MICRODEV_SCREEN_HEIGTH.toInt(), Paint.Style.STROKE)
            }

            // USB Control Screen
            3 -> {
                val textPosition = Point(100, 80)
                val textDimensions = Point(100, 150)
                drawTextAt("RADIOCOM 3.0", textPosition, 80)
                drawTextAt("Ecran de gestion USB", textDimensions, 50)
                // The line length is always the screen width, whichever way the canvas is
                // oriented.
                val lineLength = PixelView.MICRODEV_SCREEN_WIDTH
                // Drawing takes PixelView.lock. If the canvas is null, no separator is drawn, but
                // the text and log are still drawn.
                synchronized(PixelView.lock) {
                    PixelView.canvas?.let { canvas ->
                        Paint().apply {
                            color = Color.YELLOW
                            style = Paint.Style.STROKE
                            strokeWidth = 5f
                            isAntiAlias = true

                            val separatorOffset = 200

                            // draw the separator line along the longer side of the canvas
                            if (canvas.height < canvas.width) {
                                // draw horizontal line

                                canvas.drawLine(0f, separatorOffset.toFloat(), 0f + lineLength, separatorOffset.toFloat(), this)
                            } else {
                                // draw vertical line
                                canvas.drawLine(separatorOffset.toFloat(),
                                    canvas.height - 0f,
                                    separatorOffset.toFloat(),
                                    canvas.height - 0f - lineLength,this
                                )


                            }

                        }
                    }
                }
                // The USB log starts at y=350, below the separator.
                actionMessagesUsb(log, 20, 350)
                sync()
                RadioUsbUtils.drawRect(0xFFFFFF00, 0, 0, PixelView.MICRODEV_SCREEN_WIDTH.toInt(), PixelView.MICRODEV_SCREEN_HEIGTH.toInt(), Paint.Style.STROKE)
            }

            // Listing Folders Screens
            4 -> {
                // The screen is first filled with black, since this screen draws no background
                // image.
                RadioUsbUtils.fillRect(0xFF000000, 0, 0, PixelView.MICRODEV_SCREEN_WIDTH.toInt(), PixelView.MICRODEV_SCREEN_HEIGTH.toInt())
                val textPosition = Point(380, 100)
                val textDimensions = Point(0, 0)
                drawTextAt("** Ecran technique **", textPosition, 80)
                drawTextAt("", textDimensions, 50)
                // Three columns at x=100, 600 and 1100, starting at y=150, list the contents of
                // /data, /images and /user.
                actionMessagesUsb(RadioUsbUtils.listExternalFiles("/data"), 100, 150)
                // List files for each directory
                actionMessagesUsb(RadioUsbUtils.listExternalFiles("/images"), 600, 150)
                actionMessagesUsb(RadioUsbUtils.listExternalFiles("/user"), 1100, 150)
                sync()
            }

            // Locked screen
            5 -> {
                // Screens 5 to 9 repaint the background and text on every pass and repeat the port
                // reset and stopThread() each time; none of them calls sync().
                ImageRenderer.drawImage("radiocom_group.webp", 0, 0, 1.0f)
                drawText("LOCKED SCREEN", 0xFFFFFF00, 200, 80, 70, 0)
                // The current statusScreen value is drawn so the active lock screen number is
                // visible.
                drawText("Variable screen_selection => " + statusScreen, 0xFFFF0000, 200, 250, 50, 0)
                port_computer = 30000
                stopThread()
            }

            // Screen locked for Desole des Travaux
            6 -> {
                ImageRenderer.drawImage("radiocom_group.webp", 0, 0, 1.0f)
                drawText("DESOLE DES TRAVAUX", 0xFFFFFF00, 200, 500, 70, 1)
                drawText("SONT EN COURS MERCI", 0xFFFF0000, 200, 750, 70, 1)
                port_computer = 30000
                stopThread()
            }

            // Screen locked for Update Message
            7 -> {
                ImageRenderer.drawImage("radiocom_group.webp", 0, 0, 1.0f)
                drawText( "MISE A JOUR", 0xFFFFFF00, 350, 400, 70, 1)
                drawText("OBLIGATOIRE", 0xFFFF0000, 350, 720, 70, 1)
                port_computer = 30000
                stopThread()
            }

            // Screen locked for Application Locked
            8 -> {
                ImageRenderer.drawImage("radiocom_group.webp", 0, 0, 1.0f)
                drawText("LOCKED APPLI", 0xFFFFFF00, 200, 80, 70, 0)
                drawText("Variable screen_selection => " + statusScreen, 0xFFFF0000, 200, 250, 50, 0)
                port_computer = 30000
                stopThread()
            }

            // Locked message screen
            9 -> {
                ImageRenderer.drawImage("radiocom_group.webp", 0, 0, 1.0f)
                drawText("LOCKED MESSAGE", 0xFFFFFF00, 200, 80, 70, 0)
                drawText("Variable screen_selection => " + statusScreen, 0xFFFF0000, 200, 250, 50, 0)
                port_computer = 30000
                stopThread()
            }
        }
        // Sets the redraw period of 500 ms, and is also the point where cancellation can end the
        // loop.
        delay(500.milliseconds)
    }
}

// The block MainActivity launches on the view model's scope.
internal class ConnectionLoop(owner: Any?, continuation: Any?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * invoke runs the endless loop directly, so the launched coroutine lasts until it is
     * cancelled.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = runConnectionLoop()
}
