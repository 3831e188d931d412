package com.obdaro.android.mln.bus.content;

import com.obdaro.android.mln.content.warden.ContentWarden;
import com.squareup.otto.Subscribe;

/**
 * Registered on the content bus for a container: hands the warden's navigation and subcategory
 * events to it.
 */
public class ContentBusWatcher {
    private final NotifyingContentContainer mContainer;

    public ContentBusWatcher(NotifyingContentContainer container) {
        mContainer = container;
    }

    /**
     * Otto calls each of these for every posted event of the parameter type, so every container
     * hears every event. The container drops content events that belong to other subcategories.
     */
    @Subscribe
    public void onNavigation(ContentWarden.NavigationEvent event) {
        mContainer.onNavigation(event);
    }

    @Subscribe
    public void onSubcategoryContent(ContentWarden.SubcategoryContentEvent event) {
        mContainer.onSubcategoryContent(event);
    }
}
