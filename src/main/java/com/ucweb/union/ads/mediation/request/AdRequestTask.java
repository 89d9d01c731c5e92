/*
 * Runs one ad request for a placement as a state machine: runStateMachine executes numbered states
 * until a step must wait, and the main-thread event handlers and three delayed timers resume it by
 * setting state and passing a result. After start, the task resolves the placement and reads the
 * mediation config. It then serves a cached ad from AdCacheController, loads entries one at a
 * time, or loads batches of entries in parallel. The fields state, currentEntry, currentAdapter
 * and failReason are shared by all of these paths. The final state 12 unregisters the task,
 * cancels its timers and reports success or failure to the host.
 */
package com.ucweb.union.ads.mediation.request;

import android.content.Context;
import android.support.annotation.Nullable;

import com.insight.sdk.ads.AdError;
import com.insight.sdk.base.Params;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.backend.BackendExecutor;
import com.ucweb.union.ads.common.config.AppConfig;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.controller.AdCacheController;
import com.ucweb.union.ads.mediation.factory.AdAdapterFactory;
import com.ucweb.union.ads.mediation.report.AdFailureReport;
import com.ucweb.union.ads.mediation.report.AdRequestReport;
import com.ucweb.union.ads.mediation.report.SlotStatsReportTask;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.mediation.request2.entry.AdEntryCache;
import com.ucweb.union.ads.mediation.request2.model.ConfigStore;
import com.ucweb.union.ads.mediation.request2.config.MediationConfig;
import com.ucweb.union.ads.mediation.request2.config.MediationDataParser;
import com.ucweb.union.base.component.TaskScheduler;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.thread.BackgroundExecutors;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.util.AdSwitchConfig;
import com.ucweb.union.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Implements AdRequestContext so a RequestLoopTask can reach the ad id, params, event bus and
 * backend executor through this task; T is the adapter type built by the host's factory.
 */
public class AdRequestTask<T extends AdAdapter> implements AdRequestContext {

    private static final String TAG = AdRequestTask.class.getSimpleName();
    private final String  adId;
    private final Params  params;
    private final Context context;
    public final  AdTaskHost<T> host;
    /**
     * keepInCache, cacheEnabled and isBanner are set in state 5 from params 125, 124 and 122;
     * keepInCache is passed to AdCacheController.cacheAdapter whenever a loaded adapter is cached.
     */
    public  boolean keepInCache;
    public  boolean cacheEnabled;
    public  boolean isBanner;

    /**
     * A value of 2 runs parallel batches (state 7) and any other value loads one entry at a time
     * (state 6); preload and appwall force 1, and cache use forces 2.
     */
    private int     requestMode;
    private String  placementId;
    private String  networkType;
    private String  productId         = "";
    /**
     * Set only when state 12 reports success; the cache timer and the parallel timeout check it
     * before taking a cached ad.
     */
    private boolean succeeded;
    private boolean isPreload;
    private boolean appwallPreload;
    private boolean isAppwall;

    /**
     * Ordered mediation entries for the placement; state 6 and each parallel batch poll from its
     * head, and its emptiness decides whether a failure moves on or ends the task.
     */
    private Queue<AdEntry> entryQueue;
    private AdEntry        currentEntry;
    private T              currentAdapter;
    /**
     * Per-adapter limit for sequential loads; it is 15 s until state 5 replaces it with the
     * AppConfig value "time_out" (default 15000 ms).
     */
    private long           timeoutMillis  = TimeUnit.SECONDS.toMillis(15L);
    /**
     * Delay in milliseconds before a parallel batch is judged by handleParallelTimeout.
     */
    private long           parallelTimeout;
    /**
     * Next state to run; 0 means nothing is queued, which ends the loop in runStateMachine.
     */
    private int            state;
    /**
     * Collects bracketed fragments such as "[gd/Timeout]", which are appended after the numeric
     * code in the failure report and passed to onTaskFail.
     */
    private String         failReason     = "";
    private String         groupId;
    /**
     * Created in state 1 and registered on the event bus in state 2.
     */
    private RequestLoopTask loopTask;

    /**
     * entryList and adapterList hold the current parallel batch; adapterList only receives entries
     * that were enabled and got an adapter, so the two lists can differ in length.
     */
    private final List<AdEntry> entryList      = new ArrayList<>();
    private       List<T>       adapterList    = new ArrayList<>();
    /**
     * Size of the next parallel batch, the smaller of queue size and maxEntries; for example, 5
     * queued entries with a parallel number of 2 give 2.
     */
    private       int           entryCount;
    private       int           maxEntries;
    /**
     * The timers are kept as fields so that TaskScheduler.remove cancels the same instance that
     * was posted.
     */
    private final Runnable      singleTimeoutTask;
    private final Runnable      parallelTimeoutTask;
    private final Runnable      cacheTimeoutTask;

    /**
     * Only builds the timer runnables and stores the collaborators; nothing runs until start,
     * failWith or a LoopEvent sent by this task.
     */
    public AdRequestTask(AdTaskHost<T> host, String adId, Params params, Context context){
        singleTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Sequential timeout: state 8 records the timeout for the current entry and moves
                // on through state 10.
                state = 8;
                runStateMachine(0);
            }
        };
        parallelTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Parallel timeout: state 9 inspects which entries of the batch have loaded.
                state = 9;
                runStateMachine(0);
            }
        };
        // Fires after the waiting duration when a cached ad exists but a higher priority source was tried first.
        cacheTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Result 0 finishes as success with the cached adapter, and 2 finishes as failure.
                int result = 0;
                // Does nothing when the cache is empty or the task has already succeeded, so a
                // late firing cannot override an earlier outcome.
                if (AdCacheController.getInstance().hasCachedAd(placementId) && !succeeded) {
                    currentAdapter = (T) AdCacheController.getInstance().getCachedAd(placementId);
                    if (currentAdapter != null) {
                        currentAdapter.isFromCache = true;
                        currentEntry = currentAdapter.adnEntry();
                        ImageDownloadUtils.log(TAG, "\u8d85\u65f6 \u83b7\u53d6\u7f13\u5b58adapter :" + currentAdapter.toString());
                    } else {
                        failReason = "waiting Timeout";
                        result = 2;
                    }
                    // Jumps straight to the final state; because cacheEnabled is set and succeeded
                    // is false, state 12 fetches the cached ad again using the params.
                    state = 12;
                    runStateMachine(result);
                }
            }
        };
        this.host = host;
        this.adId = adId;
        this.params = params;
        this.context = context;
    }

    /**
     * Only reports whether the host's event bus has this task registered; it registers nothing.
     */
    public final boolean register() {
        return host.eventBus().isRegistered(this);
    }

    /**
     * Picks a factory method by the lowercased network name, using the appwall table when param
     * 122 is "appwall" and the normal table otherwise. It returns null for names it does not
     * handle, when the factory throws, or for an unnamed network whose "advertiser" value is below
     * 1000. Callers treat null as a missing adapter in sequential mode and skip the entry in a
     * parallel batch.
     */
    @Nullable
    private T createAdapter(AdEntry entry) {
        AdAdapter adapter = null;
        AdAdapterFactory<T> factory = host.factory();
        try {
            if (!"appwall".equals(params.get(122))) {
                switch (entry.getAdnName().toLowerCase()) {
                    case "union":
                        // networkType is read from ConfigStore in state 5 (default "union") before
                        // any adapter is created, so a union entry builds a union adapter unless
                        // the slot is configured with another type.
                        if ("union".equals(networkType)) {
                            adapter = factory.createUnionAdapter(adId, entry, params);
                        } else {
                            adapter = factory.createAdvertiserAdapter(adId, entry, params);
                        }
                        break;
                    case "facebook":
                        if (AdSwitchConfig.getInstance().facebookSwitch) {
                            adapter = null;
                        }
                        break;
                    case "admob":
                        if (AdSwitchConfig.getInstance().admobSwitch) {
                            adapter = null;
                        }
                        break;
                    case "wemob":
                        adapter = factory.createWemobAdapter(adId, entry);
                        break;
                    case "mobvista":
                        adapter = factory.createMobvistaAdapter(adId, entry);
                        break;
                    // These network names build no adapter, so their entries fail as missing.
                    case "unity":
                    case "adcolony":
                    case "vungle":
                        break;
                    case "umeng":
                        adapter = factory.createUnionAdapter(adId, entry, params);
                        break;
                    case "altamobi":
                        adapter = factory.createAltamobiAdapter(adId, entry);
                        break;
                    case "gd":
                        adapter = factory.createGdAdapter(adId, entry);
                        break;
                    case "mobpower":
                        adapter = factory.createMobpowerAdapter(adId, entry);
                        break;
                    case "ylmobi":
                        adapter = factory.createYlmobiAdapter(adId, entry);
                        break;
                    case "hopemobi":
                        adapter = factory.createHopemobiAdapter(adId, entry);
                        break;
                    // Unlisted names fall back on the entry's "advertiser" number: 1200 builds an
                    // advertiser adapter, while 999 leaves the adapter null.
                    default:
                        int advertiserId = entry.getInt("advertiser");
                        ImageDownloadUtils.log(TAG, "advertiserId:" + advertiserId);
                        if (advertiserId >= 1000) {
                            adapter = factory.createAdvertiserAdapter(adId, entry, params);
                        }
                        break;
                }
            } else {
                switch (entry.getAdnName().toLowerCase()) {
                    case "mob_appwall":
                        adapter = factory.createMobvistaAdapter(adId, entry);
                        break;
                    case "arrkii_appwall":
                        adapter = factory.createArrkiiAdapter(adId, entry);
                        break;
                    case "adxmi_appwall":
                        adapter = factory.createAdxmiAdapter(adId, entry);
                        break;
                    case "avazu_appwall":
                        adapter = factory.createAvazuAdapter(adId, entry);
                        break;
                    default:
                        int advertiserId = entry.getInt("advertiser");
                        ImageDownloadUtils.log(TAG, "advertiserId:" + advertiserId);
                        if (advertiserId >= 1000) {
                            adapter = factory.createAdvertiserAdapter(adId, entry, params);
                        }
                        break;
                }
            }

            // Wiring the adapter to the host's bus lets its loaded and error events reach
            // onEventMainThread(AdAdapter.Event).
            if (null != adapter) {
                adapter.eventBus(host.eventBus());
                adapter.context(context);
            }
        } catch (Throwable e) {
            adapter = null;
        }

        return (T) adapter;
    }

    @Override
    public final String getAdId() {
        return this.adId;
    }

    @Override
    public final String getAppId() {
        return this.host.appId();
    }

    @Override
    public final EventBus getEventBus() {
        return this.host.eventBus();
    }

    @Override
    public final BackendExecutor getBackendExecutor() {
        return this.host.backendExecutor();
    }

    @Override
    public final Params getParams() {
        return this.params;
    }

    @Override
    public final void start() {
        // State 3 with result 0 moves straight on to placement resolution in state 4.
        this.state = 3;
        this.runStateMachine(0);
    }

    @Override
    public final void failWith(String error) {
        // State 3 with -1 tags the reason "[task part error(-1)]" and jumps to state 12, which
        // fails with code 1002.
        this.state = 3;
        this.failReason += error;
        this.runStateMachine(-1);
    }

    // Runs states until a step waits for a callback (result 1) or no next state is set.
    private int runStateMachine(int result) {
        // Each pass clears state before running a case, so a case that sets no next state ends the
        // loop; result carries the outcome of one step into the next.
        do {
            int curState = this.state;
            this.state = 0;
            switch(curState) {
                case 1:
                    // State 1 stores the host's advertising id in param 105 and creates the loop
                    // task that state 2 registers.
                    this.params.put(105, this.host.advertisingId());
                    this.loopTask = new RequestLoopTask(this);
                    this.state = 2;
                    result = 0;
                    break;
                case 2: {
                    // Registers the loop task only once and posts its first LoopEvent, then
                    // returns 1 so the machine waits.
                    RequestLoopTask loopTask = this.loopTask;
                    EventBus eventBus = loopTask.requestContext.getEventBus();
                    if (!eventBus.isRegistered(loopTask)) {
                        eventBus.register(loopTask);
                        eventBus.post(new LoopEvent(loopTask, 1, 0));
                    }
                    result = 1;
                    break;
                }
                case 3:
                    switch(result) {
                        case 0:
                            this.state = 4;
                            // continue in a do-while jumps to the loop condition, so state 4 runs
                            // in the same call.
                            continue;
                        default: {
                            this.failReason += "[task part error(" + result + ")]";
                            // The error tag uses the product id in param 115 when present and the
                            // slot id in param 101 otherwise.
                            String product = (String) this.params.get(115);
                            String slotId = (String) this.params.get(101);
                            if (!StringUtils.isEmpty(product)) {
                                slotId = product;
                            }

                            ImageDownloadUtils.pegAdError("200002", "pub/" + slotId);
                            this.state = 12;
                            continue;
                        }
                    }
                case 4:
                    // Request type 11 reads the placement from the map in param 103 through
                    // MediationDataParser and the product id from param 115; other types use param
                    // 101 for both.
                    if (this.loopTask.requestType == 11) {
                        Map product = (Map) this.params.get(103, null);
                        MediationDataParser parser = ComponentLocator.get(MediationDataParser.class);
                        this.placementId = parser.parsePlacementId(product);
                        this.productId = (String) this.params.get(115);
                    } else {
                        this.placementId = (String) this.params.get(101);
                        this.productId = (String) this.params.get(101);
                    }

                    if (!StringUtils.isEmpty(this.placementId)) {
                        this.state = 5;
                        result = 0;
                        break;
                    }

                    // An empty placement ends the task as a failure with -1, which becomes code
                    // 1002.
                    this.failReason = "[invalid PlacementId]";
                    ImageDownloadUtils.log(TAG, "Ad Error [%s] [invalid PlacementId]", this.adId);
                    ImageDownloadUtils.pegAdError("200003", "");
                    this.state = 12;
                    result = -1;
                    break;
                case 5: {
                    // This first config read only builds the log line; the queue and settings are
                    // read below.
                    MediationConfig logConfig = ComponentLocator.get(MediationConfig.class);
                    String slot = this.placementId;
                    String mediationInfo = "slotId:" + slot + " adSlot:" + logConfig.getInt("ad_slot_" + slot, 0)
                            + " cache_num:" + logConfig.getCacheNum(slot)
                            + " requestMode:" + logConfig.getRequestMode(slot)
                            + " parelNum:" + logConfig.getParallelNum(slot)
                            + " waitingDur:" + logConfig.getWaitingDuration(slot)
                            + " cacheDurFb:" + logConfig.getLong("cache_dur_fb_" + slot, 0L)
                            + " cacheDurAdmob:" + logConfig.getLong("cache_dur_admob_" + slot, 0L)
                            + " parel_waiting_dur:" + logConfig.getParallelWaitingDuration(slot)
                            + " cacheDurUnion:" + logConfig.getCacheDurationUnion(slot);
                    ImageDownloadUtils.log(TAG, "mediation: " + mediationInfo);
                    MediationConfig config = ComponentLocator.get(MediationConfig.class);
                    this.entryQueue = config.getEntryQueue(this.placementId);
                    // Params 123, 124 and 125 act as flags by their presence alone; their values
                    // are not read.
                    this.isPreload = this.params.get(123) != null;
                    this.cacheEnabled = this.params.get(124) != null;
                    this.keepInCache = this.params.get(125) != null;
                    this.isAppwall = "appwall".equals(this.params.get(122));
                    this.isBanner = "banner".equals(this.params.get(122));
                    // An appwall preload is tracked apart from isPreload, so the cache-sufficiency
                    // shortcut below does not apply, while state 6 still calls preload for it.
                    if (this.isAppwall && this.isPreload) {
                        this.appwallPreload = true;
                        this.isPreload = false;
                    }

                    // A preload with enough cached ads has nothing to load and ends as a success.
                    if (this.isPreload && AdCacheController.getInstance().isCacheSufficient(this.placementId)) {
                        this.state = 12;
                        result = 0;
                    } else {
                        if (this.cacheEnabled && AdCacheController.getInstance().hasCachedAd(this.placementId)) {
                            AdAdapter cached = AdCacheController.getInstance().getCachedAd(this.placementId);
                            if (cached != null) {
                                AdEntry cachedEntry = cached.adnEntry();
                                if (this.entryQueue != null && this.entryQueue.size() > 0) {
                                    // poll removes the head entry so its priority can be compared
                                    // with the cached ad's entry.
                                    AdEntry e = this.entryQueue.poll();
                                    if (cachedEntry != null && e != null) {
                                        // Use the cached ad right away unless a higher priority source should be tried first.
                                        if (cachedEntry.getInt("priority") >= e.getInt("priority") || config.getWaitingDuration(this.placementId) == 0L) {
                                            cached.isFromCache = true;
                                            this.state = 12;
                                            result = 0;
                                            break;
                                        }

                                        // The cached ad becomes a fallback: with cached priority
                                        // 2, head priority 3 and a waiting duration of 500 ms,
                                        // cacheTimeoutTask is posted for 500 ms while the queue is
                                        // tried.
                                        this.succeeded = false;
                                        TaskScheduler.postDelayed(this.cacheTimeoutTask, config.getWaitingDuration(this.placementId));
                                    }

                                    // The queue is fetched again because the comparison removed
                                    // its head.
                                    this.entryQueue = config.getEntryQueue(this.placementId);
                                }
                            }
                        }

                        AppConfig appConfig = ComponentLocator.get(AppConfig.class);
                        this.host.onTaskBegin(this.adId);
                        this.networkType = ComponentLocator.get(ConfigStore.class).getString("type" + this.placementId, "union");
                        // This replaces the 15 s default before any sequential timer is posted.
                        this.timeoutMillis = appConfig.getLong("time_out", 15000L);
                        this.maxEntries = config.getParallelNum(this.placementId);
                        this.updateEntryCount();
                        // Override order: preload with cacheEnabled gives 1, cacheEnabled alone
                        // gives 2, and an appwall gives 1 whatever the others say.
                        this.requestMode = config.getRequestMode(this.placementId);
                        if (this.isPreload) {
                            this.requestMode = 1;
                        } else if (this.cacheEnabled) {
                            this.requestMode = 2;
                        }

                        if (this.isAppwall) {
                            this.requestMode = 1;
                        }

                        this.parallelTimeout = config.getParallelWaitingDuration(this.placementId);
                        this.groupId = config.getString("group_id_" + this.placementId, "");
                        Map extra = (Map) this.params.get(1);
                        // A non-empty queue starts loading in state 7 for mode 2 and in state 6
                        // otherwise.
                        if (this.entryQueue != null && !this.entryQueue.isEmpty()) {
                            ImageDownloadUtils.log(TAG, "Ad[%s] SlotId[%s] Mediation{%s}", this.adId, this.placementId, this.entryQueue.toString());
                            ImageDownloadUtils.pegProductAdRequest(this.adId, this.productId, "s", this.placementId, (String) this.params.get(116), this.groupId, extra);
                            switch (this.requestMode) {
                                case 2:
                                    this.state = 7;
                                    break;
                                default:
                                    this.state = 6;
                            }

                            result = 0;
                        } else {
                            // An empty queue ends the task as a failure with -1.
                            this.failReason = "[empty mediation]";
                            ImageDownloadUtils.log(TAG, "Ad Error [%s] empty mediation", this.adId);
                            ImageDownloadUtils.pegAdError("200001", "", extra);
                            this.state = 12;
                            result = -1;
                        }

                        ImageDownloadUtils.log(TAG, "mParallelTimeout:" + this.parallelTimeout + " mRequestMode:" + this.requestMode);
                    }
                    break;
                }
                case 6: {
                    // pollEntry is safe to call here because state 6 is entered only when the
                    // queue is non-empty, from state 5 or from state 10.
                    this.currentEntry = this.pollEntry();
                    // A disabled entry takes result 2 and state 10, which moves to the next entry
                    // or ends as a failure if none is left.
                    if (!this.currentEntry.isEnabled()) {
                        this.failReason += "[" + this.currentEntry.getAdnName() + "/disable]";
                        ImageDownloadUtils.log(TAG, "Ad[%s][%s] [%s](%s/%s) is disable", this.adId, this.currentEntry.getString("slotId"), this.currentEntry.getAdnName(), this.currentEntry.getString("app_id"), this.currentEntry.getString("placement_id"));
                        ImageDownloadUtils.pegAdError("300002", "M/" + this.currentEntry.getAdnName() + this.currentEntry.getString("slotId"));
                        result = 2;
                        this.state = 10;
                        break;
                    }

                    this.currentAdapter = this.createAdapter(this.currentEntry);
                    String slotId = this.currentEntry.getString("slotId");
                    String adnName = this.currentEntry.getAdnName();
                    String entryPlacementId = this.currentEntry.getString("placement_id");
                    String switchTag = "" + AdSwitchConfig.getInstance().statsTag;
                    // A stats report is sent for every attempted entry, including one whose
                    // adapter could not be built.
                    BackgroundExecutors.worker.execute(new SlotStatsReportTask(slotId, adnName, entryPlacementId, switchTag));
                    if (this.currentAdapter == null) {
                        this.failReason += "[" + this.currentEntry.getAdnName() + "/missing adapter ]";
                        ImageDownloadUtils.pegAdError("300003", "M/" + this.currentEntry.getAdnName() + this.currentEntry.getString("slotId"));
                        result = 2;
                        this.state = 10;
                        break;
                    }

                    ImageDownloadUtils.log(TAG, "Ad[%s][%s] start to load ad[%s](%s/%s)", this.adId, this.currentEntry.getString("slotId"), this.currentEntry.getAdnName(), this.currentEntry.getString("app_id"), this.currentEntry.getString("placement_id"));
                    this.host.onTaskAdRequestBegin(this.adId, this.currentAdapter);
                    // Both kinds of preload call preload; a normal request calls loadAd.
                    if (!this.isPreload && !this.appwallPreload) {
                        this.currentAdapter.loadAd();
                    } else {
                        this.currentAdapter.preload();
                    }

                    // Result 1 stops the loop; the task resumes from the adapter's event or from
                    // singleTimeoutTask.
                    TaskScheduler.postDelayed(this.singleTimeoutTask, this.timeoutMillis);
                    result = 1;
                    break;
                }
                case 7:
                    // loadParallelAdapters always returns 1, so the machine waits for adapter
                    // events or the parallel timer.
                    result = this.loadParallelAdapters();
                    break;
                case 8:
                    this.failReason += "[" + this.currentEntry.getAdnName() + "/Timeout]";
                    ImageDownloadUtils.pegAdError("100005", "T/" + this.currentEntry.getAdnName() + this.currentEntry.getString("slotId"));
                    // Drops the timed-out adapter so state 10 neither caches nor reports it.
                    this.currentAdapter = null;
                    this.state = 10;
                    result = 2;
                    break;
                case 9:
                    result = this.handleParallelTimeout();
                    break;
                case 10: {
                    boolean loop = true;
                    switch(result) {
                        case 0:
                            // On success the adapter is cached unless the request is an appwall or
                            // a banner, and the task finishes in state 12.
                            if (!this.isAppwall && !this.isBanner) {
                                AdCacheController.getInstance().cacheAdapter(this.currentAdapter, this.keepInCache);
                            }

                            loop = false;
                            break;
                        default:
                            ImageDownloadUtils.pegAdError("300004", "F/" + this.currentEntry.getAdnName() + this.currentEntry.getString("slotId"));
                            // On any other result the task moves on if entries remain, and resets
                            // result to 0 so the loop runs state 6; otherwise the result is kept,
                            // and for example 2 becomes code 1001 in state 12.
                            loop = !this.entryQueue.isEmpty();
                            if (loop) {
                                result = 0;
                            }
                    }

                    if (this.currentEntry.isEnabled()) {
                        ImageDownloadUtils.pegAdnEnd(this.adId, this.currentEntry, this.placementId);
                    }

                    // Cancels the per-entry timers before the next entry posts its own.
                    TaskScheduler.remove(this.singleTimeoutTask);
                    TaskScheduler.remove(this.cacheTimeoutTask);
                    this.state = loop ? 6 : 12;
                    break;
                }
                case 11:
                    result = this.finishParallelRequest(result);
                    break;
                case 12: {
                    // The task stops receiving adapter and loop events, and its timers, once it
                    // reaches the final state.
                    this.host.eventBus().unregister(this);
                    TaskScheduler.remove(this.singleTimeoutTask);
                    TaskScheduler.remove(this.parallelTimeoutTask);
                    TaskScheduler.remove(this.cacheTimeoutTask);
                    // When the cache holds an ad, a cache-enabled task that has not succeeded
                    // serves the ad chosen with the params, even if a network adapter just loaded,
                    // and a null from the cache turns the outcome into -1. A preload task reports
                    // the cached adapter instead.
                    if (AdCacheController.getInstance().hasCachedAd(this.placementId)) {
                        AdAdapter cachedAdapter = null;
                        if (this.cacheEnabled && !this.succeeded) {
                            cachedAdapter = AdCacheController.getInstance().getCachedAd(this.placementId, this.params);
                            this.currentAdapter = (T) cachedAdapter;
                            if (this.currentAdapter == null) {
                                result = -1;
                            }
                        } else if (this.isPreload) {
                            cachedAdapter = AdCacheController.getInstance().getCachedAd(this.placementId);
                        }

                        if (cachedAdapter != null) {
                            this.currentAdapter = (T) cachedAdapter;
                            this.currentEntry = this.currentAdapter.adnEntry();
                        }
                    }

                    if (this.currentAdapter != null) {
                        // Set before succeeded changes below, so it reflects whether success was
                        // already reported before this pass.
                        this.currentAdapter.isNeedRetrun = !this.succeeded;
                    }

                    switch(result) {
                        case 0:
                            this.succeeded = true;
                            this.host.onTaskSuccess(this.adId, this.currentAdapter);
                            // A request report is sent only for a success in request mode 1 with a
                            // known entry.
                            if (this.currentEntry != null && this.requestMode == 1) {
                                BackgroundExecutors.worker.execute(new AdRequestReport(this.currentEntry, this.placementId, this.adId, System.currentTimeMillis()));
                            }
                            break;
                        default:
                            int errorCode;
                            // Result 2 (timeouts, disabled or missing entries, adapter error 1001)
                            // maps to 1001 and anything else to 1002; the report reason then
                            // reads, for example, "1001[gd/Timeout]".
                            if (result == 2) {
                                errorCode = 1001;
                            } else {
                                errorCode = 1002;
                            }

                            if (this.currentEntry != null) {
                                BackgroundExecutors.worker.execute(new AdFailureReport(this.currentEntry, this.currentEntry.getString("slotId"), errorCode + this.failReason, this.adId, System.currentTimeMillis()));
                            }

                            ImageDownloadUtils.pegAdError("400000", "");
                            this.host.onTaskFail(this.adId, this.currentAdapter, errorCode, this.failReason);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } while (result != 1 && this.state != 0);

        return result;
    }

    /**
     * Caps the batch at the parallel number; for example, 3 queued entries with a parallel number
     * of 5 give 3.
     */
    private void updateEntryCount() {
        if (this.entryQueue.size() > this.maxEntries) {
            this.entryCount = this.maxEntries;
        } else {
            this.entryCount = this.entryQueue.size();
        }

    }

    /**
     * Polls entryCount entries as one batch and starts each enabled entry that gets an adapter,
     * using preload or loadAd. It returns 1 so the machine waits. Entries that are disabled or
     * have no adapter stay in entryList but never reach adapterList.
     */
    private int loadParallelAdapters() {
        int result = 1;

        int i;
        for (i = 0; i < this.entryCount; ++i) {
            this.entryList.add(this.pollEntry());
        }

        ImageDownloadUtils.log(TAG, "handleLoadAdParel mCurrentEntryList:" + this.entryList.toString());

        for (i = 0; i < this.entryList.size(); ++i) {
            AdEntry entry = this.entryList.get(i);
            if (entry.isEnabled()) {
                T adapter = this.createAdapter(entry);
                if (adapter != null) {
                    this.adapterList.add(adapter);
                    ImageDownloadUtils.log(TAG, "Ad[%s][%s] start to load ad[%s](%s/%s)", this.adId, entry.getString("slotId"), entry.getAdnName(), entry.getString("app_id"), entry.getString("placement_id"));
                    this.host.onTaskAdRequestBegin(this.adId, adapter);
                    // loadState 0 means pending; handleParallelTimeout counts entries still in
                    // this state as timed out.
                    entry.loadState = 0;
                    // Only isPreload is checked here, because appwall requests are forced to mode
                    // 1 and never reach parallel loading.
                    if (this.isPreload) {
                        adapter.preload();
                    } else {
                        adapter.loadAd();
                    }
                }
            }

            // The timer is posted once for each entry, even a disabled one or one with no
            // adapter, so a batch with nothing loading still ends at the timeout.
            TaskScheduler.postDelayed(this.parallelTimeoutTask, this.parallelTimeout);
        }


        return result;
    }

    /**
     * Removes the queue head and overlays any per-request overrides found in params 106 to 120, so
     * values from the caller win over config values. The extras map from param 1 is always
     * assigned, even when absent. SDK version, ad version and psid overrides are also saved in
     * AdEntryCache under its current key.
     */
    private AdEntry pollEntry() {
        AdEntry entry = this.entryQueue.poll();
        AdEntryCache cache = ComponentLocator.get(AdEntryCache.class);
        entry.extras = (Map) this.params.get(1);
        String appId = (String) this.params.get(106);
        if (appId != null) {
            entry.appId = appId;
        }

        String slotId = (String) this.params.get(112);
        if (slotId != null) {
            entry.slotId = slotId;
        }

        String adnName = (String) this.params.get(107);
        if (adnName != null) {
            entry.adnName = adnName;
        }

        String adnId = (String) this.params.get(108);
        if (adnId != null) {
            entry.adnId = adnId;
        }

        String advertiserId = (String) this.params.get(111);
        if (advertiserId != null) {
            entry.advertiserId = advertiserId;
        }

        String appAdxKey = (String) this.params.get(109);
        if (appAdxKey != null) {
            entry.setAppAdxKey(appAdxKey);
        }

        String slotAdxKey = (String) this.params.get(110);
        if (slotAdxKey != null) {
            entry.setSlotAdxKey(slotAdxKey);
        }

        String unit = (String) this.params.get(113);
        if (unit != null) {
            entry.unit = unit;
        }

        String type = (String) this.params.get(114);
        if (type != null) {
            entry.type = type;
        }

        String sdkversion = (String) this.params.get(117);
        if (sdkversion != null) {
            entry.sdkVersion = sdkversion;
            cache.saveSdkVersion(cache.currentKey(), sdkversion);
        }

        String fbad_version = (String) this.params.get(118);
        if (fbad_version != null) {
            entry.fbAdVersion = fbad_version;
            cache.saveFbAdVersion(cache.currentKey(), fbad_version);
        }

        String psid = (String) this.params.get(119);
        if (psid != null) {
            entry.psid = psid;
            cache.savePsid(cache.currentKey(), psid);
        }

        String appId_Admob = (String) this.params.get(120);
        if (null != appId_Admob) {
            entry.admobAppId = appId_Admob;
        }

        ImageDownloadUtils.log(TAG, " ANDENTRY:" + entry.toString());
        return entry;
    }

    private int handleParallelTimeout() {
        // Walks the started adapters in start order and picks the first whose entry has loaded.
        // For example, in batch [A, B] with A pending and B loaded, "[A/Timeout]" is appended and
        // B is chosen. A cached ad is preferred when one exists and the task has not succeeded.
        if (!this.entryList.isEmpty() && !this.adapterList.isEmpty()) {
            ImageDownloadUtils.log(TAG, "Ad[%s][%s] load parallel timeout.", this.adId, this.placementId);
            Iterator<T> itor = this.adapterList.iterator();

            while (itor.hasNext()) {
                T adapter = itor.next();
                // currentAdapter follows the walk so that the chosen adapter is the one left in
                // place when state 11 runs.
                this.currentAdapter = adapter;
                AdEntry entry = adapter.adnEntry();
                if (entry.loadState == 1) {
                    ImageDownloadUtils.log(TAG, "Ad[%s][%s] parallel load [%s](%s/%s) loaded.", this.adId, entry.getString("slotId"), entry.getAdnName(), entry.getString("app_id"), entry.getString("placement_id"));
                    if (AdCacheController.getInstance().hasCachedAd(this.placementId) && !this.succeeded) {
                        this.currentAdapter = (T) AdCacheController.getInstance().getCachedAd(this.placementId);
                        if (this.currentAdapter != null) {
                            this.currentEntry = this.currentAdapter.adnEntry();
                            ImageDownloadUtils.log(TAG, "handleLoadAdTimeoutParallel \u83b7\u53d6\u7f13\u5b58adapter :" + this.currentAdapter.toString());
                            this.state = 11;
                            return 0;
                        }

                        // The cache reported an ad but returned none, so the reason is replaced
                        // and the next adapter is considered.
                        this.failReason = "handleLoadAdTimeoutParallel Timeout";
                        continue;
                    }

                    this.currentAdapter = adapter;
                    this.state = 11;
                    return 0;
                } else if (entry.loadState == 0) {
                    this.failReason += "[" + entry.getAdnName() + "/Timeout]";
                }
            }
        }

        // With nothing usable, result 2 lets finishParallelRequest try the next batch or end as a
        // failure.
        this.state = 11;
        return 2;
    }

    private int finishParallelRequest(int result) {
        // Success goes to state 12. On failure, every batch entry is tagged, and if entries remain
        // the next batch starts in state 7 with a recomputed size; for example, 5 entries with a
        // parallel number of 2 run as batches of 2, 2 and 1.
        int nextState = 12;
        switch (result) {
            case 0:
                break;
            default:
                Iterator<AdEntry> itor = this.entryList.iterator();

                while (itor.hasNext()) {
                    AdEntry entry = itor.next();
                    ImageDownloadUtils.pegAdError("300004", "F/" + entry.getAdnName() + entry.getString("slotId"));
                }

                if (!this.entryQueue.isEmpty()) {
                    nextState = 7;
                    result = 0;
                    this.updateEntryCount();
                }
        }

        Iterator<AdEntry> itor = this.entryList.iterator();

        while (itor.hasNext()) {
            AdEntry entry = itor.next();
            ImageDownloadUtils.pegAdnEnd(this.adId, entry, this.placementId);
        }

        // Cancels the parallel timer, which loadParallelAdapters posted once per entry, before the
        // lists are reset.
        TaskScheduler.remove(this.parallelTimeoutTask);
        // Clearing both lists resets the next batch and the entryList.contains check in the
        // adapter event handler.
        this.entryList.clear();
        this.adapterList.clear();
        this.state = nextState;
        return result;
    }

    /**
     * Handles only LoopEvents sent by this task, resuming at the event's state with the event's
     * result.
     */
    public void onEventMainThread(LoopEvent event) {
        if (event.isSameSender(this)) {
            this.state = event.state;
            this.runStateMachine(event.result);
        }

    }

    /**
     * Feeds adapter outcomes into the machine: parallel mode records per-entry load states, and
     * sequential mode moves to state 10 with the outcome.
     */
    public void onEventMainThread(AdAdapter.Event event) {
        AdEntry entry;
        int result;
        if (this.requestMode == 2) {
            AdAdapter adapter = (AdAdapter) event.sender();
            // In parallel mode, events are accepted when they carry this ad id or come from an
            // adapter whose entry is in the current batch.
            if (event.adId.equals(this.adId) || this.entryList.contains(adapter.adnEntry())) {
                entry = adapter.adnEntry();
                switch (event.eventType) {
                    case AdAdapter.EVENT_ERROR:
                        AdError error = event.adError;
                        // loadState 2 marks the entry as failed, so the timeout check neither
                        // picks it nor counts it as a timeout.
                        entry.loadState = 2;
                        if (null != error) {
                            this.failReason += "[" + entry.getAdnName() + "/" + error.getErrorCode() + ":" + error.getErrorMessage() + "]";
                            ImageDownloadUtils.log(TAG, "onParallelRequestLoaded Ad[%s][%s] load [%s](%s/%s) error, error msg[%d][%s]", this.adId, entry.getString("slotId"), entry.getAdnName(), entry.getString("app_id"), entry.getString("placement_id"), error.getErrorCode(), error.getErrorMessage());
                            ImageDownloadUtils.pegAdError("400001", "F/" + error.getErrorCode() + error.getErrorMessage());
                        }
                        break;
                    case AdAdapter.EVENT_LOADED:
                        entry.loadState = 1;
                        ImageDownloadUtils.log(TAG, "onParallelRequestLoaded Ad[%s][%s] load [%s](%s/%s) loaded", this.adId, entry.getString("slotId"), entry.getAdnName(), entry.getString("app_id"), entry.getString("placement_id"));
                        if (!this.isAppwall && !this.isBanner) {
                            // Each loaded adapter is cached at once, even when it does not end up
                            // as the batch's result.
                            AdCacheController.getInstance().cacheAdapter(adapter, this.keepInCache);
                        }
                        break;
                }

                // The first parallel entry wins as soon as it has loaded.
                if (!this.entryList.isEmpty() && !this.adapterList.isEmpty()) {
                    AdEntry curEntry = this.entryList.get(0);
                    // Only the first batch entry can finish the batch early; a later entry that
                    // loads first waits for the parallel timeout to be picked.
                    if (curEntry.loadState == 1) {
                        this.currentEntry = curEntry;
                        this.currentAdapter = this.adapterList.get(0);
                        this.state = 11;
                        this.runStateMachine(0);
                    }
                }
            }
        } else if (event.adId.equals(this.adId) && event.isSameSender(this.currentAdapter)) {
            // Stays -1 for an error without details or for any other event type, which state 10
            // treats as a failure of this entry.
            result = -1;
            switch (event.eventType) {
                case AdAdapter.EVENT_ERROR:
                    if (null != event.adError) {
                        AdError e = event.adError;
                        this.failReason += "[" + this.currentEntry.getAdnName() + "/" + e.getErrorCode() + ":" + e.getErrorMessage() + "]";
                        ImageDownloadUtils.log(TAG, "Ad[%s][%s] load [%s](%s/%s) error, error msg[%d][%s]", this.adId, this.currentEntry.getString("slotId"), this.currentEntry.getAdnName(), this.currentEntry.getString("app_id"), this.currentEntry.getString("placement_id"), e.getErrorCode(), e.getErrorMessage());
                        // Adapter error code 1001 maps to result 2, which becomes final code 1001
                        // if no entries remain.
                        if (e.getErrorCode() == 1001) {
                            result = 2;
                        }

                        ImageDownloadUtils.pegAdError("400001", "F/" + e.getErrorCode() + e.getErrorMessage());
                    }
                    break;
                case AdAdapter.EVENT_LOADED:
                    result = 0;
            }

            // Any matching event ends the wait: state 10 cancels the sequential timer and decides
            // whether to cache, move on or fail.
            this.state = 10;
            this.runStateMachine(result);
        }

    }


}
