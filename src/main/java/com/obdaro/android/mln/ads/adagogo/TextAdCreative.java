package com.obdaro.android.mln.ads.adagogo;

/**
 * A title and a line of text, shown like an article in a list.
 */
public class TextAdCreative extends PositionableAdCreative {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String text;

    public TextAdCreative(int position, String title, String text) {
        super(position);
        // Either may be null when its field is missing or JSON null in the answer.
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
