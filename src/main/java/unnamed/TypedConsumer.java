/*
 * Forwards one kind of Android callback value to the owner's stored entries, with the kind fixed
 * at construction: 0 for configuration changes, 1 for memory trims, 2 for multi-window changes and
 * any other value for picture-in-picture changes. Each case casts the value to its expected type,
 * so a mismatched value throws ClassCastException, and then walks the owner's store.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.util.Iterator;

public final class TypedConsumer implements ValueConsumer {
    public final byte kind;
    public final ChildManager owner;

    public TypedConsumer(ChildManager manager, byte kind) {
        this.kind = kind;
        this.owner = manager;
    }

    @Override // unnamed.ValueConsumer
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                Configuration configuration = (Configuration) obj;
                Iterator configIterator = this.owner.store.getAll().iterator();
                // An empty store, or one holding only nulls, finishes without effect; the first
                // non-null entry goes to Logger.unreachable.
                while (configIterator.hasNext()) {
                    if (configIterator.next() != null) {
                        Logger.unreachable();
                        return;
                    }
                }
                return;
            case 1:
                // Only TRIM_MEMORY_COMPLETE reaches the store; other trim levels return at once.
                if (((Integer) obj).intValue() == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    Iterator trimIterator = this.owner.store.getAll().iterator();
                    while (trimIterator.hasNext()) {
                        if (trimIterator.next() != null) {
                            Logger.unreachable();
                            return;
                        }
                    }
                    return;
                }
                return;
            case 2:
                boolean inMultiWindow = ((MultiWindowModeInfo) obj).isInMultiWindowMode;
                Iterator multiWindowIterator = this.owner.store.getAll().iterator();
                while (multiWindowIterator.hasNext()) {
                    if (multiWindowIterator.next() != null) {
                        Logger.unreachable();
                        return;
                    }
                }
                return;
            default:
                boolean inPictureInPicture = ((PictureInPictureModeInfo) obj).isInPictureInPictureMode;
                Iterator pipIterator = this.owner.store.getAll().iterator();
                while (pipIterator.hasNext()) {
                    if (pipIterator.next() != null) {
                        Logger.unreachable();
                        return;
                    }
                }
                return;
        }
    }
}
