/*
 * Runs as a background worker that waits for a start or connect request flag in ConnectionState,
 * performs one transfer, and draws an error message if the transfer fails. It then clears the flag
 * it served. A start request calls RadioUsbUtils.receiveFile. A connect request reconnects a
 * socket, sends the ResourceLoader request and reads a packet header, then streams chunks through
 * writeFile and appendFile. The instance registers itself as owner.worker while running and clears
 * it when the loop exits.
 */
package unnamed

import kotlinx.coroutines.delay
import unnamed.CommonUtils.receiveBuffer as receive_buffer
import unnamed.CoroutineUtils.appendFile as continueReceive
import unnamed.CoroutineUtils.writeFile as startReceive
import unnamed.UsbDriverSetup.drawText
import kotlin.time.Duration.Companion.milliseconds

internal class LinkMonitor(private val owner: ConnectionState, continuation: Any?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * owner.worker is set before the loop starts, so it points at this instance for the whole run.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) { owner.worker = this; runLinkMonitor() }

    suspend fun runLinkMonitor() {
        try {
            while (true) {
                // The idle wait suspends, so the monitor can be cancelled while no request is pending.
                while (!ConnectionState.startRequested && !ConnectionState.connectRequested) {
                    delay(100.milliseconds)
                }

                // A start request wins when both flags are set. A connect request is served on a
                // later pass, because only the flag of the served action is cleared.
                val action = when {
                    ConnectionState.startRequested -> 1
                    ConnectionState.connectRequested -> 2
                    else -> 3
                }

                val success = when (action) {
                    1 -> RadioUsbUtils.receiveFile()
                    2 -> {
                        // The host value is taken from receive_buffer before reconnecting and
                        // passed to every file write.
                        val host = receive_buffer
                        if (RadioUsbUtils.reconnectSocket()) {
                            RadioUsbUtils.sendBytes(ResourceLoader.requestLength, ResourceLoader.requestData)

                            val header = RadioUsbUtils.readPacketHeader()
                            // A missing header, or -1 or -2 on the first chunk, counts as failure.
                            // After that, a read of 0 or -1 ends the transfer as success, a read
                            // error (-2) as failure.
                            header?.let { (type, _) ->
                                var bytesRead = RadioUsbUtils.readChunk()
                                if (bytesRead < 0) return@let false

                                // The first chunk creates the file and each later positive read is
                                // appended. For example, reads of 512, 512 and then 0 write 512
                                // bytes, append 512, stop, and count as success.
                                startReceive(bytesRead, type, host)
                                while(run {
                                        bytesRead = RadioUsbUtils.readChunk()
                                        bytesRead
                                    } > 0) {
                                    continueReceive(bytesRead, type, host)
                                }
                                bytesRead != -2
                            } ?: false
                        } else false
                    }
                    else -> false
                }

                // On failure the error text is drawn directly over whatever screen is currently
                // shown.
                if (!success) {
                    drawText("----> ERREUR DE CONNEXION <----", 0xFFFFFF00, 200, 200, 100, 0)
                    drawText("Il n'y a pas de connexion à l'Internet", 0xFFFFFF00, 400, 310, 70, 0)
                    drawText("Vérifier votre accès à l'Internet", 0xFFFFFF00, 400, 420, 70, 0)
                    drawText("Quitter et relancer l'application", 0xFFFFFF00, 400, 530, 70, 0)
                }

                delay(50.milliseconds)

                // The flag is cleared only after the attempt and the 50 ms pause. A failed request
                // is therefore not retried, and a repeat request for the same action made during
                // the transfer is absorbed.
                when (action) {
                    1 -> ConnectionState.startRequested = false
                    2 -> ConnectionState.connectRequested = false
                }
            }
        } finally {
            // Runs on normal exit, on an exception and on cancellation, so owner.worker never
            // keeps pointing at a stopped monitor.
            owner.worker = null
        }
    }
}
