package com.obdaro.android.mln.debug;

/**
 * One file of a gist: its name and content.
 */
public class GistFile {
    private String filename;
    private String content;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
