package com.obdaro.android.mln.settings;

import com.obdaro.android.mln.content.data.SettingsData;
import com.obdaro.android.tools.data.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Reads settings.gz: gzip-compressed JSON of the app header and its setting values.
 */
public class SettingsParser {

    private SettingsParser() {
    }

    /**
     * Every setting by its id, with the header fields under their names ("name", "linkid" ...).
     * The stream is left open.
     */
    public static Map<String, String> parseApplicationSettings(InputStream is) throws IOException {
        // GZIPInputStream reads the header at once, so a stream that is not gzip fails here with
        // an IOException.
        InputStreamReader reader = new InputStreamReader(new GZIPInputStream(is), StandardCharsets.UTF_8);
        SettingsData data = DataUtils.gson().fromJson(reader, SettingsData.class);
        // Gson gives null for an empty document, which is reported as an IOException instead of
        // returned.
        if (data == null) {
            throw new IOException("Empty settings");
        }
        return data.getSettingsAsMap();
    }
}
