/*
 * Wraps an optional TransformationMethod and passes its output through EmojiSupport.
 * getTransformation applies the wrapped transformation first and then runs emoji processing over
 * the whole text, while focus changes are forwarded unchanged.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class EmojiTransformationMethod implements TransformationMethod {

    public final TransformationMethod transformation;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.transformation = transformationMethod;
    }

    @Override // android.text.method.TransformationMethod
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        // In the layout editor the text is returned as given, skipping even the wrapped
        // transformation.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.transformation;
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
        }
        // Emoji processing waits for EmojiSupport load state 1; until then, and for null text, the
        // wrapped result passes through unchanged.
        if (charSequence != null && EmojiSupport.get().getLoadState() == 1) {
            return EmojiSupport.get().process(charSequence, 0, charSequence.length());
        }
        return charSequence;
    }

    @Override // android.text.method.TransformationMethod
    public final void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect rect) {
        // A null wrapped method makes focus changes a no-op.
        TransformationMethod transformationMethod = this.transformation;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, focused, direction, rect);
        }
    }
}
