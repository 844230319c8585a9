package com.android.soundrecorder;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Taps a link inside a text, as a finger on the linked words does.
 */
public final class TextLinks {
    private TextLinks() {
    }

    /**
     * Taps the link that covers the last appearance of the words.
     */
    public static void tap(TextView view, String words) {
        CharSequence text = view.getText();
        int start = text.toString().lastIndexOf(words);
        if (start < 0 || !(text instanceof Spanned)) {
            throw new AssertionError("no link \"" + words + "\" in \"" + text + "\"");
        }
        ClickableSpan[] links = ((Spanned) text).getSpans(start, start + words.length(), ClickableSpan.class);
        if (links.length == 0) {
            throw new AssertionError("\"" + words + "\" is not a link in \"" + text + "\"");
        }
        links[0].onClick(view);
    }
}
