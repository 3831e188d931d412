package com.obdaro.android.mln.content.navigation;

import com.obdaro.android.common.Log;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public class MlnUri implements Serializable {

    public static final String TAG = MlnUri.class.getSimpleName();
    /**
     * Built from the simple class name, giving "MlnUri.mln_open_uri_key".
     */
    public static final String MLN_OPEN_URI_KEY = TAG + ".mln_open_uri_key";

    /*
        BNF for the navigation URI's we need to support:

        navnode ::=     category-guid
                |       category-guid '/' subcategory-guid
                |       category-guid '/' subcategory-guid '/' article-guid
                |       category-guid '/' subcategory-guid '/' article-guid '/' media-item-idx
                |       category-guid '/' subcategory-guid '/' article-guid '/' media-item-idx '/' media-entry-idx

        example: mln://local/nav/DEADF00D-DEAF-BEEF-FEED-CAFEBABEC0DE/

        at this point, only 'local' URI's will be supported. 'local/nav' paths are the only URI paths currently supported.
     */

    private static String URI_BEGIN = "mln://local/nav/";

    private String      category = null;
    private String      subcategory = null;
    private String      article = null;
    private Integer     mediaItem = -1;
    private Integer     mediaEntry = -1;

    public Optional<String> getCategoryId() {
        return Optional.fromNullable(category);
    }
    public Optional<String> getSubcategoryId() {
        return Optional.fromNullable(subcategory);
    }
    public Optional<String> getArticleGuid() {
        return Optional.fromNullable(article);
    }
    public Optional<Integer> getMediaItemIndex() {
        // Both null from create and the -1 default from parse or the constructor read as absent.
        return (mediaItem == null || mediaItem == -1) ? Optional.<Integer>absent() : Optional.of(mediaItem);
    }
    public Optional<Integer> getMediaEntryIndex() {
        return (mediaEntry == null || mediaEntry == -1) ? Optional.<Integer>absent() : Optional.of(mediaEntry);
    }

    /**
     * This is the inverse operation of the {@link #parse(String)} method.
     *
     * @return  the {@code String} representation of this URI object.
     */
    public String toString() {
        StringBuilder retval = new StringBuilder(URI_BEGIN);

        if (category != null) {
            retval.append(category);
            retval.append('/');

            if (subcategory != null) {
                retval.append(subcategory);
                retval.append('/');

                if (article != null) {
                    retval.append(article);
                    retval.append('/');

                    if (getMediaItemIndex().isPresent()) {
                        retval.append(mediaItem.toString());
                        retval.append('/');

                        // The entry is written only after a present media item, and no slash
                        // follows it.
                        if (getMediaEntryIndex().isPresent()) {
                            retval.append(mediaEntry.toString());
                        }
                    }
                }
            }
        }

        return retval.toString();
    }

    /**
     * Parses the given {@code String} representation of a navigation URI
     * and returns a {@code MlnUri} object.
     *
     * @param uriString the URI to parse.
     *
     * @return an {@code Optional<MlnUri>} that will contain a {@code MlnUri}
     *              object if it could be successfully parsed, otherwise
     *              an {@code Optional.absent()}.
     *
     * @see #toString()
     */
    public static Optional<MlnUri> parse(String uriString) {
        MlnUri retval = null;

        // A null string throws here, and a string without the exact prefix gives absent.
        if (uriString.startsWith(URI_BEGIN)) {
            retval = new MlnUri();

            // split drops trailing empty strings, so "C/S/" and "C/S" both give two elements; the
            // bare prefix gives one empty element, which leaves category null.
            List<String> navElements = Arrays.asList( uriString.substring(URI_BEGIN.length(), uriString.length()).split("/") );

            retval.category = Strings.emptyToNull( Iterables.get(navElements, 0, null) );

            if (retval.category != null) {
                retval.subcategory = Strings.emptyToNull( Iterables.get(navElements, 1, null) );

                if (retval.subcategory != null) {
                    // Unlike the category and subcategory, the article segment is not passed
                    // through emptyToNull, so an empty segment such as "C/S//3" sets an empty
                    // article and parsing continues.
                    String tArticleId = Iterables.get(navElements, 2, null);

                    if (tArticleId != null) {
                        try {
                            // Only the article is URL-decoded; the numeric parts are read as is.
                            retval.article = URLDecoder.decode(tArticleId, "UTF-8");

                            String tMediaItem = Iterables.get(navElements, 3, null);

                            if (tMediaItem != null) {
                                // A non-numeric index throws into the catch below, so fields
                                // already set are kept and the URI is still returned, with that
                                // index left at -1.
                                retval.mediaItem = Integer.valueOf(tMediaItem);

                                String tMediaEntry = Iterables.get(navElements, 4, null);

                                if (tMediaEntry != null) {
                                    retval.mediaEntry = Integer.valueOf(tMediaEntry);
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            Log.d(TAG, "Unable to parse article guid, media item or media entry index");
                        }
                    }
                }
            }
        }

        return Optional.fromNullable(retval);
    }

    public static MlnUri createFrontPageUri() {
        // All levels are null, so toString gives just the prefix.
        return create(null, null, null, null, null);
    }

    public static MlnUri create(String categoryId) {
        return create(categoryId, null, null, null, null);
    }

    public static MlnUri create(String categoryId, String subcategoryId) {
        return create(categoryId, subcategoryId, null, null, null);
    }

    public static MlnUri create(String categoryId, String subcategoryId, String articleGuid) {
        return create(categoryId, subcategoryId, articleGuid, null, null);
    }
    public static MlnUri create(String categoryId, String subcategoryId, String articleGuid, Integer mediaItem) {
        return create(categoryId, subcategoryId, articleGuid, mediaItem, null);
    }
    public static MlnUri create(String categoryId, String subcategoryId, String articleGuid, Integer mediaItem, Integer mediaEntry) {
        MlnUri retval = new MlnUri();

        // Empty strings become null, so they end the path in toString as a missing level would.
        retval.category = Strings.emptyToNull(categoryId);
        retval.subcategory = Strings.emptyToNull(subcategoryId);
        retval.article = Strings.emptyToNull(articleGuid);
        retval.mediaItem = mediaItem;
        retval.mediaEntry = mediaEntry;

        return retval;
    }
}
