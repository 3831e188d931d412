/*
 * Shows one article, chosen by the guid in its arguments, in a WebView whose JavaScript fills an
 * HTML template with the article's JSON. The activity, acting as ArticlePageManager, registers the
 * page once its view exists and passes it content and text size through setContent and
 * setFontSizeIndex. Both calls reload the page through loadArticle, which waits on a template
 * download that all instances share through static fields. When the user sees the page, onShown
 * checks the paywall and records a view once per showing. URLs the page opens go through two
 * client extensions: signal URLs come back here as signals, and http and https links open the
 * in-app browser.
 */
package com.obdaro.android.mln.articles.web;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obdaro.android.common.Log;
import com.obdaro.android.common.rcs.ResourceManager;
import com.obdaro.android.common.rcs.ResourceResponse;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.NavigationDependentActivity;
import com.obdaro.android.mln.articles.web.extensions.ExtensibleWebClient;
import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.web.FirstPageFinishWebClient;
import com.obdaro.android.mln.web.browser.WebBrowserActivity;
import com.obdaro.android.mln.web.signals.AdSignal;
import com.obdaro.android.mln.web.signals.AppEventSignal;
import com.obdaro.android.mln.web.signals.NavigationSignal;
import com.obdaro.android.mln.web.signals.OpenSignal;
import com.obdaro.android.mln.web.signals.PreSignal;
import com.obdaro.android.mln.web.signals.SignalReceiver;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * One article of the pager in a WebView: the article HTML template of setting 100123 shows the
 * article's JSON at the chosen text size. Before an article of a metered subcategory shows, the
 * activity checks it against the paywall. Links leave the app for the in-app browser; signal
 * URLs go to this page as signals.
 */
public class WebViewArticlePageFragment extends Fragment implements ArticlePage, SignalReceiver,
        FirstPageFinishWebClient.FirstPageCallback {
    private static final String TAG = WebViewArticlePageFragment.class.getSimpleName();
    /**
     * The guid is kept in the arguments, so it survives the framework rebuilding the fragment.
     */
    private static final String ARG_GUID = TAG + ".ARG_GUID";

    /**
     * Checks an article against the paywall before it shows, and shows the paywall on a denial.
     */
    public interface PaywallChecker {
        void checkPaywall(String guid);
    }

    /**
     * The template of the URL last asked for, fetched once: the pages that show meanwhile wait
     * for the same fetch.
     */
    private static String sTemplateUrl = null;
    /**
     * This starts as a finished future holding null, so when no template URL has ever been set,
     * loadArticle finds it done and falls back to the article's own HTML.
     */
    private static ListenableFuture<String> sTemplate = Futures.immediateFuture(null);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private Subcategory mSubcategory;
    private ImmutableList<Article> mArticles = ImmutableList.of();
    private Article mArticle;
    private int mFontSizeIndex = 0;
    /**
     * This is set once the current showing has been reported, and cleared when the hint turns
     * false. As a result, each return to the page checks the paywall and records a view again.
     */
    private boolean mShown = false;

    public static WebViewArticlePageFragment newInstance(String guid) {
        Bundle args = new Bundle();
        args.putString(ARG_GUID, guid);
        WebViewArticlePageFragment fragment = new WebViewArticlePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getGuid() {
        return getArguments().getString(ARG_GUID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The text size starts from the saved setting; setFontSizeIndex later replaces it for this
        // page only.
        mFontSizeIndex = MobileLocalNews.getSharedPreferences(activity)
                .getInt(AppSettings.ARTICLE_FONT_SIZE_INDEX, AppSettings.DEFAULT_ARTICLE_FONT_SIZE_INDEX);
        mWebView = new WebView(activity);
        // JavaScript must run for the template's showArticle call to fill the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        FirstPageFinishWebClient client = new FirstPageFinishWebClient(this);
        // Signal URLs are tried first, so a signal never reaches the browser extension. A URL that
        // neither extension takes makes the client return false, and the WebView loads it itself.
        client.addExtension(new ExtensibleWebClient.Extension() {
            @Override
            public boolean handleUrl(WebView view, String url) {
                Optional<PreSignal> signal = PreSignal.parse(url);
                return signal.isPresent() && signal.get().sendTo(WebViewArticlePageFragment.this);
            }
        }).addExtension(new ExtensibleWebClient.Extension() {
            @Override
            public boolean handleUrl(WebView view, String url) {
                // Only web links go to the in-app browser; any other scheme is left to the
                // WebView.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return false;
                }
                startActivity(new Intent(activity, WebBrowserActivity.class).setData(Uri.parse(url)));
                return true;
            }
        });
        mWebView.setWebViewClient(client);
        // The page is the web view in a frame that fills the pager.
        FrameLayout page = new FrameLayout(activity);
        page.addView(mWebView);
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration happens after the view from onCreateView exists, so the content and text
        // size the manager pushes always find a WebView.
        super.onActivityCreated(savedInstanceState);
        ((ArticlePageManager) getActivity()).registerArticlePage(this);
    }

    @Override
    public void onDestroyView() {
        ((ArticlePageManager) getActivity()).unregisterArticlePage(this);
        // loadArticle and shouldOverrideBackPressed check for null, so calls that arrive after the
        // view is gone do nothing.
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    public void setContent(Subcategory subcategory, VersionedSubcategoryContent content) {
        mSubcategory = subcategory;
        mArticles = content.getArticles();
        Article article = null;
        // The loop has no break, so if two articles share the guid the last one wins. If no
        // article matches, the page keeps its previous article.
        for (Article a : mArticles) {
            if (Objects.equal(getGuid(), a.getGuid())) {
                article = a;
            }
        }
        // The page reloads only when the article itself changed, so a refresh carrying an equal
        // article leaves the loaded page as it is.
        if (article != null && !article.equals(mArticle)) {
            mArticle = article;
            loadArticle();
        }
        // Content can arrive after the page became visible, when onShown returned early for lack
        // of an article; this call catches up.
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    @Override
    public void setFontSizeIndex(int fontSizeIndex) {
        mFontSizeIndex = fontSizeIndex;
        // The page always reloads, even for an unchanged size, because the size is written into
        // the template's script call.
        loadArticle();
    }

    @Override
    public boolean shouldOverrideBackPressed() {
        // Only the page the user sees handles back, and only when its WebView has history to go
        // back to; otherwise the activity handles back.
        if (getUserVisibleHint() && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onShown();
        } else {
            mShown = false;
        }
    }

    /**
     * The user sees this page: once per showing, the paywall is checked and the view recorded.
     */
    private void onShown() {
        Activity activity = getActivity();
        // setUserVisibleHint can run before the fragment is attached or before content arrives. In
        // those cases the check is put off until setContent.
        if (mShown || mArticle == null || activity == null) {
            return;
        }
        mShown = true;
        // mSubcategory is set together with mArticle in setContent, so it is not null here. For
        // metered subcategories, the activity must implement PaywallChecker.
        if (mSubcategory.isMetered()) {
            ((PaywallChecker) activity).checkPaywall(mArticle.getGuid());
        }
        MLNSession session = MLNSession.getExistingInstance(activity);
        session.recordEvent(session.getEventFactory().createArticleViewEvent(
                mSubcategory.getParent(), mSubcategory, mArticle));
    }

    /**
     * Shows the article in the template, fetching the template first when it is not at hand.
     */
    private void loadArticle() {
        final Activity activity = getActivity();
        // This method is called from setContent, setFontSizeIndex and the template listener. Any
        // of these can run before the view or article exists, or after the view is gone.
        if (mWebView == null || mArticle == null || activity == null) {
            return;
        }
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(activity);
        final String templateUrl = prefs.getString(AppSettings.ARTICLE_HTML_TEMPLATE_URL, null);
        String baseUrl = prefs.getString(AppSettings.ARTICLE_BASE_URL, null);
        // A fetch starts only when the configured URL differs from the one last fetched, and every
        // page that loads meanwhile shares that future. With no URL set, whatever sTemplate
        // already holds is used.
        if (templateUrl != null && !templateUrl.equals(sTemplateUrl)) {
            ListeningExecutorService executor = ((NavigationDependentActivity) activity).getApplicationExecutor();
            final ResourceManager resources = ((MobileLocalNews) activity.getApplication()).getResourceManager();
            sTemplateUrl = templateUrl;
            sTemplate = executor.submit(new Callable<String>() {
                @Override
                public String call() {
                    return fetch(resources, templateUrl);
                }
            });
        }
        // The listener posts back to the main thread and calls loadArticle again, which rereads
        // every field, so a page whose view went away meanwhile does nothing.
        if (!sTemplate.isDone()) {
            sTemplate.addListener(new Runnable() {
                @Override
                public void run() {
                    loadArticle();
                }
            }, mMainHandler::post);
            return;
        }
        String template = Futures.getUnchecked(sTemplate);
        // A null result while a URL is set means the fetch failed. Forgetting that URL makes the
        // next loadArticle start a new fetch.
        if (template == null && templateUrl != null) {
            // The fetch failed: the page stays empty, and its next load fetches again.
            sTemplateUrl = null;
            return;
        }
        mWebView.loadDataWithBaseURL(baseUrl, fillTemplate(template, mArticle, mFontSizeIndex),
                "text/html", "utf-8", null);
    }

    private static String fetch(ResourceManager resources, String url) {
        try {
            // This runs on the executor, so blocking on get() keeps the main thread free. Any
            // exception, from the request or the read, ends in a null result.
            ResourceResponse response = resources.requestResource(url).get();
            try (InputStream in = response.getInputStream()) {
                // An error response also returns null, and the stream is still closed by the try
                // block.
                if (!response.isError()) {
                    return IOUtils.toString(in, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Article template not loaded from " + url, e);
        }
        return null;
    }

    /**
     * The template's page, which calls its showArticle(article, sizeIndex) with the article's
     * JSON once the body is there; without a template, the article's own HTML.
     */
    static String fillTemplate(String template, Article article, int fontSizeIndex) {
        // Without a template or raw JSON, the title and content are placed in a plain page as they
        // are.
        if (template == null || article.getRawJson() == null) {
            return "<html><body><h1>" + article.getTitle() + "</h1>" + article.getContent() + "</body></html>";
        }
        // Escaping each </ as <\/ keeps a </script> inside the JSON from ending the script early,
        // and JavaScript reads <\/ as the same text. For example, {"a":"</b>"} becomes
        // {"a":"<\/b>"}.
        String call = "<script>showArticle(" + article.getRawJson().replace("</", "<\\/") + ", "
                + fontSizeIndex + ");</script>";
        // The call goes just before the last </body>, so it runs once the body exists: for
        // X</body></html>, the result is X<script>…</script></body></html>. If there is no
        // </body>, the call is appended at the end.
        int end = template.lastIndexOf("</body>");
        return end < 0 ? template + call : template.substring(0, end) + call + template.substring(end);
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        Log.d(TAG, "Article page loaded " + url);
    }

    @Override
    public void onOpenSignal(OpenSignal signal) {
        Activity activity = getActivity();
        if (activity != null && mArticle != null) {
            // The signal receives the whole article list along with the current article to build
            // its intent; an absent intent means nothing opens.
            Optional<Intent> intent = signal.getIntent(activity, mSubcategory, mArticle, mArticles);
            if (intent.isPresent()) {
                signal.handleIntent(activity, intent.get());
            }
        }
    }

    @Override
    public void onAppEvent(AppEventSignal signal) {
        MLNSession session = MLNSession.getExistingInstance(getActivity());
        session.recordEvent(session.getEventFactory().createInternalEvent(signal.getCategory(), signal.getName()));
    }

    @Override
    public void onNavigationSignal(NavigationSignal signal) {
        // In FRONT_PAGE mode, this restarts the launcher in a new, cleared task with the target as
        // its open uri, so this screen goes away.
        MobileLocalNews.getMode(getActivity()).launchStackForUri(getActivity(), signal.getTarget());
    }

    @Override
    public void onReady() {
        Log.d(TAG, "Article page ready: " + getGuid());
    }

    @Override
    public void onAdSignal(AdSignal signal) {
        Log.d(TAG, "Article page ad signal: " + signal.getClass().getSimpleName());
    }
}
