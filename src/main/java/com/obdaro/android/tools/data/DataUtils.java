/*
 * Shared data helpers: one lazily built Gson that handles Article and only @Expose fields, a
 * factory for a fixed date pattern, parsing that gives null instead of failing, and comparison of
 * a dotted version string against the running app version.
 */
package com.obdaro.android.tools.data;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.Article;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;

public class DataUtils {


	/**
	 * Holder idiom: JVM class initialization builds GSON once, on the first access to this holder.
	 */
	private static class SingletonHolder {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Article.class, new Article.ArticleGsonTypeAdapter())
            .excludeFieldsWithoutExposeAnnotation()
            .create();
	}
	public static Gson gson() {
		return SingletonHolder.GSON;
	}

    public static SimpleDateFormat getSimpleDateFormat() {
        // A new instance per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SingletonHolder.DATE_FORMAT);
        return simpleDateFormat;
    }

    public static Integer quietlyParseInteger(String s) {
        Integer integer = null;
        try{
            // Null, blank or non-numeric input throws NumberFormatException here, which leaves the
            // result null.
            integer = Integer.parseInt(s);
        }catch (Exception e){
            // Intentionally ignored
        }
        return integer;
    }
    /**
     * @return the comparison of the current app version to the given version
     *
     * */
    public static int compareToCurrentAppVersion(String otherAppVersion) {
        // Only the sign matters. "2.10.1" vs "2.9" stops at the second chunk, where 10 compares to
        // 9 and gives a positive result. "2.1" vs "2.1.0" is a prefix case giving 2 - 3 = -1. A
        // differing chunk that is not numeric throws NumberFormatException.
        String[] currentChunks = MobileLocalNews.getAppVersion().split("\\.");
        String[] otherChunks = otherAppVersion.split("\\.");
        int index=0;
        for (; index < currentChunks.length && index < otherChunks.length; index++) {
            if (!currentChunks[index].equals(otherChunks[index])) {
                break;
            }
        }

        int comparison;
        if (index < currentChunks.length && index < otherChunks.length) {
            Integer current = Integer.valueOf(currentChunks[index]);
            Integer other = Integer.valueOf(otherChunks[index]);
            comparison = current.compareTo(other);
        } else {
            // one version is a prefix of the other, compare by number of parts: the longer is newer
            comparison = currentChunks.length - otherChunks.length;
        }
        return comparison;
    }
}
