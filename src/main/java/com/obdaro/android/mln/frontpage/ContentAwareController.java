/*
 * Holds items that each want one subcategory's content kept current and a periodic tick. While the
 * controller is active, each item's request has its watcher registered on the content bus and a
 * subcategory update asked of the content warden. setInactive unregisters the watchers and cancels
 * the tick. The bus and the warden are found through the application context of the context given
 * to setActive. That context is held only weakly, so the controller does not keep an activity
 * alive.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.bus.content.ContentBusWatcher;
import com.obdaro.android.mln.bus.content.NotifyingContentContainer;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContentAwareController implements Runnable {
    /**
     * Tick interval in milliseconds, passed to postDelayed.
     */
    private static final int TICK_DELAY = 4000;
    /**
     * Bound to the main looper, so ticks run on the UI thread, where items touch their views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Empty until setActive and cleared again by setInactive; while it is empty, the bus and
     * warden lookups return null.
     */
    private WeakReference<Context> wContext = new WeakReference<Context>(null);
    private boolean isActive = false;
    /**
     * Items and their requests are kept side by side. Each request is taken once from its item in
     * addItem, so every activation reuses the same watchers.
     */
    private List<Item> mItems = new ArrayList<Item>();
    private List<Request> mRequests = new ArrayList<Request>();

    public void addItem(Item item) {
        mItems.add(item);
        Request request = item.getRequest();
        mRequests.add(request);
        // While inactive, the request is only stored; the next setActive services it.
        if(isActive) {
            ContentWarden warden = getContentWarden();
            Bus contentBus = getContentBus();
            serviceRequest(contentBus, warden, request);
        }
    }

    /**
     * Registers the watcher first, so it is already on the bus when the warden is asked for the
     * update.
     */
    private void serviceRequest(Bus contentBus,
                                ContentWarden warden,
                                Request request) {
        contentBus.register(request.watcher);
        warden.requestSubcategoryUpdate(request.subcategory);
    }


    /**
     * Pair with setInactive. Each activation registers every stored watcher again, requests every
     * update again, and posts a tick.
     */
    public void setActive(Context context) {
        isActive = true;
        wContext = new WeakReference<Context>(context);
        ContentWarden warden = getContentWarden();
        Bus contentBus = getContentBus();
        for(Request request : mRequests) {
            serviceRequest(contentBus, warden, request);
        }
        mHandler.postDelayed(this, TICK_DELAY);
    }

    public void setInactive() {
        isActive = false;
        Bus contentBus = getContentBus();
        for(Request request : mRequests) {
            contentBus.unregister(request.watcher);
        }
        // Dropping the context makes later bus and warden lookups return null.
        wContext = new WeakReference<Context>(null);
        mHandler.removeCallbacks(this);
    }

    /**
     * Returns null when no context is held; the cast requires the application object to be
     * MobileLocalNews.
     */
    private MobileLocalNews getAppContext() {
        MobileLocalNews appContext = null;
        Context context = wContext.get();
        if(context != null) {
            appContext = (MobileLocalNews) context.getApplicationContext();
        }
        return appContext;
    }

    private Bus getContentBus() {
        Bus contentBus = null;
        MobileLocalNews appContext = getAppContext();
        if(appContext != null) {
            contentBus = appContext.getContentBus();
        }
        return contentBus;
    }

    private ContentWarden getContentWarden() {
        ContentWarden warden = null;
        MobileLocalNews appContext = getAppContext();
        if(appContext != null) {
            warden = appContext.getContentWarden();
        }
        return warden;
    }

    // ticks every item and reschedules itself until deactivated
    @Override
    public void run() {
        for(Item item : mItems) {
            item.onTick();
        }
        mHandler.postDelayed(this, TICK_DELAY);
    }

    /**
     * Something the controller keeps current: getRequest is called once, in addItem, and onTick on
     * every tick.
     */
    public static interface Item {
        public Request getRequest();
        public void onTick();
    }

    /**
     * Pairs a subcategory with a new watcher built around the given container.
     */
    public static class Request {
        private final Subcategory subcategory;
        private final ContentBusWatcher watcher;
        public Request(final Subcategory subcategory,
                       final NotifyingContentContainer container) {
            this.subcategory = subcategory;
            this.watcher = new ContentBusWatcher(container);
        }
    }
}
