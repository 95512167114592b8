/*
 * An immutable carrier of a single flag, set once in the constructor, for changes of
 * picture-in-picture mode.
 */
package unnamed;

/** A change of picture-in-picture mode: whether the activity is now in it. */
public final class PictureInPictureModeInfo {
    public final boolean isInPictureInPictureMode;

    public PictureInPictureModeInfo(boolean isInPictureInPictureMode) {
        this.isInPictureInPictureMode = isInPictureInPictureMode;
    }
}
