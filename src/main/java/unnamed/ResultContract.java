/*
 * Turns a permission request's grant results into what its caller reads: a Boolean for kind 1,
 * else the array itself.
 */
package unnamed;

import android.content.pm.PackageManager;

/** How a result is read; kind 1 is the request of one permission: granted or not. */
public final class ResultContract {
    private final byte kind;

    public ResultContract(byte kind) {
        this.kind = kind;
    }

    public Object parseResult(int[] grantResults) {
        if (kind == 1) {
            // Only the first entry counts; an empty array gives false.
            return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        return grantResults;
    }
}
