/*
 * Opens HttpURLConnections that carry the app user agent and a 10-second read timeout, and closes
 * them while swallowing IO errors. getUrl combines the two to make one request and keep only its
 * status code.
 */
package com.obdaro.android.tools.data;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.utils.url.ModifiableURL;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class NetworkUtils {

    public static void closeHttpConnectionQuietly(HttpURLConnection urlConnection) {
        if(urlConnection != null){
            try {
                // getInputStream can itself run the request, and it throws for error statuses; the
                // exception is ignored, so disconnect still happens.
                InputStream inputStream = urlConnection.getInputStream();
                if(inputStream != null){
                    IOUtils.closeQuietly(inputStream);
                }
            } catch (IOException e) {
                // Intentionally ignored
            }
            urlConnection.disconnect();
        }
    }

    public static HttpURLConnection getHttpConnection(ModifiableURL url) throws IOException {
        return getHttpConnection(url.toString());
    }

    public static HttpURLConnection getHttpConnection(final String url) throws IOException {

        URL newUrl = new URL(url);
        // openConnection does not connect yet. The cast assumes an http or https URL; other
        // schemes raise ClassCastException.
        HttpURLConnection urlConnection = (HttpURLConnection) newUrl.openConnection();
        urlConnection.setRequestProperty("User-Agent", MobileLocalNews.getUserAgent());
        // Only the read timeout is set, so connecting waits as long as the platform default
        // allows.
        urlConnection.setReadTimeout(10000);
        return urlConnection;
    }

    public static int getUrl(ModifiableURL url) {
        HttpURLConnection urlConnection = null;
        // Stays -1 if opening or requesting throws IOException; HttpURLConnection also reports -1
        // when the response is not valid HTTP.
        int responseCode = -1;
        try {
            urlConnection = getHttpConnection(url.toString());
            responseCode = urlConnection.getResponseCode();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            closeHttpConnectionQuietly(urlConnection);
        }
        return responseCode;
    }
}
