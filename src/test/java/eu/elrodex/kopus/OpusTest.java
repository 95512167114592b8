/*
 * Creates an Opus encoder and decoder, checks that each has its own nonzero native handle, then
 * closes them and checks that both handles are back to 0.
 */
package eu.elrodex.kopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class OpusTest {
    @Test
    public void encoderAndDecoderCreateRealOpusStatesAndClose() {
        OpusEncoder encoder = new OpusEncoder();
        OpusDecoder decoder = new OpusDecoder();
        assertNotEquals(0, encoder.handle);
        assertNotEquals(0, decoder.handle);
        assertNotEquals(encoder.handle, decoder.handle);

        encoder.close();
        // A second close on a handle that is already 0 must not throw.
        encoder.close();
        decoder.close();
        assertEquals(0, encoder.handle);
        assertEquals(0, decoder.handle);
    }
}
