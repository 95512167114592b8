/*
 * Loads the emoji font on the first get() and marks the emoji code points of a text with it. get()
 * is synchronized, so the file check and font creation run once per process. Every later call
 * shares that instance, even when the font could not be loaded.
 */
package unnamed;

import android.graphics.Typeface;
import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import java.io.File;

/**
 * The app's emoji support: the system's colour emoji font, loaded once. getLoadState() is 1 when
 * it loaded and 2 when it could not; process() sets that font on each emoji of the text.
 */
public final class EmojiSupport {
    private static final File FONT = new File("/system/fonts/NotoColorEmoji.ttf");
    private static EmojiSupport instance;

    private final Typeface font;

    private EmojiSupport(Typeface font) {
        this.font = font;
    }

    public static synchronized EmojiSupport get() {
        if (instance == null) {
            // When the file is absent the font stays null, and because the instance is cached the
            // file is never looked for again.
            instance = new EmojiSupport(FONT.isFile() ? Typeface.createFromFile(FONT) : null);
        }
        return instance;
    }

    public int getLoadState() {
        return font != null ? 1 : 2;
    }

    /** The text with the emoji font spanned over each emoji code point in [start, end). */
    public CharSequence process(CharSequence text, int start, int end) {
        SpannableString spanned = new SpannableString(text);
        // Steps by code point, not by char, so a surrogate pair such as U+1F600 (two chars) gets
        // one span covering i to i + 2.
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            int next = i + Character.charCount(codePoint);
            // Only code points that show as emoji by default get the span; characters with merely
            // optional emoji forms keep the text's font.
            if (UCharacter.hasBinaryProperty(codePoint, UProperty.EMOJI_PRESENTATION)) {
                spanned.setSpan(new TypefaceSpan(font), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
        return spanned;
    }
}
