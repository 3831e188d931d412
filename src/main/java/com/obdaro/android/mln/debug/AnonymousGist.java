package com.obdaro.android.mln.debug;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The body of a gist post: its description, whether it is public, and its files by name.
 */
public class AnonymousGist {
    private String description;
    @SerializedName("public")
    private boolean isPublic;
    private Map<String, GistFile> files;

    public AnonymousGist setDescription(String description) {
        this.description = description;
        return this;
    }

    public AnonymousGist setPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }

    public AnonymousGist setFiles(Map<String, GistFile> files) {
        this.files = files;
        return this;
    }
}
