/*
 * Creates a public GitHub gist holding one file and returns the gist's web URL, or null when the
 * API answers with an error status. It builds the request body from a single GistFile wrapped in
 * an AnonymousGist, serializes it with Gson, and posts it. It then reads only the page URL back
 * from the JSON reply.
 */
package com.obdaro.android.mln.debug;

import com.obdaro.android.common.Log;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GistUtils {

    private final static String GIST_POST_URL = "https://api.github.com/gists";

    public static String postGist(final String description, final String filename, final String content) {
        Log.d("Gist", "Starting post");
        final GistFile f = new GistFile();
        f.setFilename(filename);
        f.setContent(content);
        final AnonymousGist gist = new AnonymousGist();
        // The files map has a single entry keyed by the same filename stored inside the file
        // object.
        gist.setDescription(description).setFiles(ImmutableMap.of(filename, f)).setPublic(true);
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        final HttpRequest request = HttpRequest.post(GIST_POST_URL);
        final String json = gson.toJson(gist, AnonymousGist.class);
        request.send(json);
        final int statusCode = request.code();
        // Any status below 400, including 3xx, is treated as success and its body is parsed.
        if (statusCode < 400) {
            final GistResponse response = gson.fromJson(request.reader(), GistResponse.class);
            Log.d("Gist", "Post at: " + response.html_url);
            return response.html_url;
        } else {
            Log.d("Gist", "Status code: " + statusCode);
        }
        return null;
    }
    /**
     * Gson fills only html_url; other fields in the reply are ignored.
     */
    private static class GistResponse {
        public String html_url;
    }
}
