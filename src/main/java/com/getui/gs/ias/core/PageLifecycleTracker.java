/*
 * Records which page the user is on and for how long by listening to every activity's lifecycle
 * callbacks, and decides when a new session starts. On resume it resolves a page name, compares it
 * with the current one and, on a change, writes the finished page as a PageEvent. On pause it
 * snapshots the page into shared SdkState fields, and on stop it turns that snapshot into an event
 * that is stored directly or stashed with StatStore when the app is hidden or the screen is off.
 * Separately, it wraps clickable views in an accessibility delegate and can draw highlight
 * rectangles over views whose view path matches a configured viewId. Delayed checks run through
 * ScheduledTaskPool futures that are cancelled and replaced on each new request, so bursts of
 * calls collapse into one run.
 */
package com.getui.gs.ias.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.getui.gs.ias.bean.config.ComponentConfig;
import com.getui.gs.ias.floatwindow.FloatWindow;
import com.getui.gs.ias.floatwindow.FloatWindowManager;
import com.getui.gs.ias.floatwindow.LineAggregate;
import com.getui.gs.ias.floatwindow.OverlayListener;
import com.getui.gs.ias.floatwindow.ViewHookCallback;
import com.getui.gs.ias.floatwindow.ViewPathUtils;
import com.getui.gs.ias.db.table.PageEventDao;
import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.db.entry.EntryBuilder;
import com.getui.gs.ias.db.entry.PageEvent;
import com.getui.gs.ias.prefs.SpUtils;
import com.getui.gs.ias.thread.HandlerDispatcher;
import com.getui.gs.ias.thread.ScheduledTaskPool;
import com.getui.gs.ias.util.ContextUtils;
import com.getui.gs.ias.util.DeviceInfo;
import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.RomUtils;
import com.getui.gs.ias.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * 页面管理类，用来跟踪activity的生命周期
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PageLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set when a page becomes current, either through a real switch or through the recover path in
     * checkPageChange; savePageInfo copies it into SdkState.pageEnterTime.
     */
    private long enterTime;//入页时间
    /**
     * Written only in checkPageChange, just before the finished page is reported.
     */
    private long exitTime; //出页时间
    /**
     * Starts empty so the first page change reports nothing: the first resolved name "A" differs
     * from "", reportPage returns early on the empty currentPage, and then currentPage becomes
     * "A".
     */
    private String currentPage = ""; // 当前页面标识
    /**
     * Becomes the "from" page of the next report and of the pause snapshot.
     */
    private String previousPage = ""; // 上一个页面标识

    /**
     * Replaced on every resume, so it tracks the latest resumed activity without keeping it alive.
     */
    public WeakReference activityRef;
    /* 页面名称解析，获取activity的顶层 页面名称字符串 */
    PageTracker pageSigner;
    /* 悬浮窗 type，-1 表示尚未计算；api 25 使用 2002，api 26 以上使用 2038 */
    private int overlayType;
    /**
     * Handed to FloatWindowManager by enableHookOverlay.
     */
    private OverlayListener floatWindowListener;
    /**
     * Pending delayed page check; each schedulePageCheck cancels the previous one before storing
     * the new future.
     */
    ScheduledFuture pageCheckTask;
    /**
     * Read once in the constructor and subtracted from every on-screen y coordinate in
     * getViewRect.
     */
    private int statusBarHeight; // 缓存 statusBar的高度

    /* 最近一次app退入后台时间 */
    private long appStopTime;

    /**
     * Draws the highlight rectangles; cleared when nothing matches and on pause.
     */
    FloatWindow floatWindow;
    /**
     * Passed into PageTracker, so it must be created before pageSigner.
     */
    private Callback pageListener;
    /**
     * Pending highlight refresh; rescheduleHookCheck and stopHookOverlay cancel it.
     */
    ScheduledFuture hookCheckTask;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the tracker must be
     * built on a thread that has one.
     */
    Handler mainHandler;
    /* accessibility for hook controls */
    AccessibilityHookDelegate hookDelegate;
    private ViewHookCallback viewHook;
    /**
     * "1" and "0" serve both as the exit flag of a PageEvent and as the background flag.
     */
    private final String enabledFlag = "1";
    private final String disabledFlag = "0";


    /**
     * Order matters: pageListener is built before PageTracker and viewHook before FloatWindow,
     * because each is passed to the next; overlayType -1 defers choosing the window type until
     * first use.
     */
    public PageLifecycleTracker() {
        pageListener = new PageScheduler(this);
        pageSigner = new PageTracker(pageListener);
        viewHook = new ViewHookCallbackImpl(this);
        overlayType = -1;
        Logger.d("activity life start listen,first init");
        mainHandler = new Handler();
        statusBarHeight = ContextUtils.getStatusBarHeight();
        floatWindow = new FloatWindow(viewHook, 1);
        floatWindowListener = new OverlayListenerImpl(this);
    }

    /**
     * Builds the event only from the SdkState snapshot written by savePageInfo; if the builder
     * throws, the error is logged and null is returned to the caller unchecked.
     */
    private PageEvent buildPageEvent(String exitFlag) {
        PageEvent pageEvent = null;
        try {
            pageEvent = new EntryBuilder()
                    .setFromPage(SdkState.pageFromName)
                    .setEnterTime(SdkState.pageEnterTime)
                    .setExitTime(SdkState.pageExitTime)
                    .setPageName(SdkState.pageName)
                    .setTitle(SdkState.pageTitle)
                    .setWebViewTitle(SdkState.pageWebViewTitle)
                    .setExitFlag(exitFlag)
                    .build();
        } catch (Exception e) {
            Logger.e(e);
        }
        return pageEvent;
    }

    /**
     * 将页面信息保存到数据库
     */
    private void reportPage(Activity activity, String pageName, long enterT, long exitT, String from) {
        // The emptiness check is on the currentPage field, not the pageName argument; the only
        // caller passes currentPage, so the two agree.
        try {
            if (activity == null || TextUtils.isEmpty(currentPage)) {
                Logger.d("activity is null or page name is null,save return...");
                return;
            }
            // Two titles are kept: the web view title tracked by pageSigner and the activity's own
            // title.
            String title = pageSigner.title;
            String activityTitle = activity.getTitle().toString();
            EntryBuilder builder = new EntryBuilder();
            builder.setPageName(pageName);
            builder.setFromPage(from);
            builder.setExitTime(exitT);
            builder.setEnterTime(enterT);
            builder.setTitle(activityTitle);
            builder.setWebViewTitle(title);
            // In-app page switches are always saved with exit flag "0".
            builder.setExitFlag(disabledFlag);
            PageEvent entry = builder.build();
            PageEventDao.getInstance().insertPage(entry);
            Logger.d("pageName:" + pageName + ", enterTime:" + enterT + ", exitTime:" + exitT + ", from:" + from + " title : " + activityTitle + ", isExit : " + disabledFlag + (title == null ? "" : ", webview title:" + title));
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    /**
     * 在悬浮窗中高亮当前页面上与配置匹配的可点击控件
     */
    void showClickableHighlights(ViewGroup contentView) {
        // A null result means no configs for this page, so any stale highlights are removed and
        // nothing is drawn.
        List<ComponentConfig> baseConfList = filterHookConfigs();
        if (baseConfList == null || baseConfList.size() == 0) {
            floatWindow.clear();
            return;
        }
        List<View> clickableViews = new ArrayList<>();
        collectMatchingViews(contentView, baseConfList, clickableViews);
        // The overlay is cleared only after the new matches are collected, just before drawing
        // them.
        floatWindow.clear();
        List<LineAggregate> controls = new ArrayList<>();
        for (View control : clickableViews) {
            RectF rect = getViewRect(control);
            // Each match becomes one pale-yellow rectangle.
            controls.add(new LineAggregate(SdkState.appContext, rect, Color.rgb(242, 235, 169)));
        }

        floatWindow.show(controls, createOverlayParams());
    }

    /**
     * Walks the tree depth first. A child counts only if it is clickable, has a non-empty global
     * visible rect, is VISIBLE and is shown, and its view path equals a config's non-empty viewId.
     * A view is added once per matching config, so two configs with the same viewId add it twice.
     * ViewGroups are descended whether or not they matched.
     */
    private void collectMatchingViews(ViewGroup contentView, List<ComponentConfig> baseConfList, List<View> clickableViews) {
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (contentView.getChildAt(i).isClickable()) {
                Rect rect = new Rect();
                boolean localRect = contentView.getChildAt(i).getGlobalVisibleRect(rect);
                if (localRect && contentView.getChildAt(i).getVisibility() == View.VISIBLE && contentView.getChildAt(i).isShown()) {
                    String nodePath = ViewPathUtils.getViewPath(contentView.getChildAt(i));
                    for (ComponentConfig baseConf : baseConfList) {
                        if (!TextUtils.isEmpty(baseConf.getViewId()) && baseConf.getViewId().equals(nodePath)) {
                            clickableViews.add(contentView.getChildAt(i));
                        }
                    }
                }
            }
            if (contentView.getChildAt(i) instanceof ViewGroup) {
                collectMatchingViews((ViewGroup) contentView.getChildAt(i), baseConfList, clickableViews);
            }
        }
    }

    /**
     * 重新调度定时任务
     */
    final void rescheduleHookCheck() {
        /* 取消前一次 高亮框定时任务，开启最新一轮 */
        if (hookCheckTask != null) {
            // cancel(true) also interrupts a run already in progress.
            hookCheckTask.cancel(true);
        }
        // With the overlay disabled, the previous task is still cancelled but no new one is
        // started.
        if (!SdkState.floatWindowEnabled) {
            return;
        }
        // A call made while a refresh is pending replaces it, so rapid layout or scroll events
        // produce a single refresh after the last one.
        hookCheckTask = ScheduledTaskPool.getInstance().schedule(new HookCheckTask(this), 300);
    }

    /**
     * Each call adds another layout and scroll listener pair, so calling it twice on one view
     * makes both fire twice.
     */
    void registerViewListeners(View view) {
        /* registerLayoutListener */
        view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        /* registerScrollListener */
        view.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));
    }

    /**
     * Unlike collectMatchingViews, this skips any non-VISIBLE child together with its whole
     * subtree; an exception ends the rest of the walk.
     */
    void hookClickableChildren(ViewGroup contentView) {
        try {
            int childCount = contentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = contentView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (child.isClickable()) {
                    setAccessibilityHook(child);
                }
                if (child instanceof ViewGroup) {
                    hookClickableChildren((ViewGroup) child);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Converts to coordinates measured below the status bar. Example: location (100, 300), status
     * bar 60, size 200x50 gives RectF(100, 240, 300, 290).
     */
    private RectF getViewRect(View control) {
        int[] location = new int[2];
        control.getLocationOnScreen(location);
        return new RectF(location[0], location[1] - statusBarHeight, location[0] + control.getWidth(), location[1] + control.getHeight() - statusBarHeight);
    }

    /**
     * 取 控件集页面层级与当前页匹配的交集 - 配置项
     */
    private List<ComponentConfig> filterHookConfigs() {
        List<ComponentConfig> baseConfs = SdkState.completeConfs;
        if (baseConfs == null) {
            return null;
        }
        List<ComponentConfig> pageConfList = new ArrayList<>();
        for (int i = 0; i < baseConfs.size(); i++) {
            // Each config is compared with every name in the page hierarchy, so a name appearing
            // twice in the hierarchy adds that config twice.
            for (String pageName : ContextUtils.getPageHierarchy()) {
                if (baseConfs.get(i).getPageId().equals(pageName)) {
                    pageConfList.add(baseConfs.get(i));
                }
            }
        }
        // An empty list is returned as null, so callers need only one check.
        return pageConfList.size() < 1 ? null : pageConfList;
    }

    /**
     * 取 view 现有的 accessibilityDelegate
     */
    private static View.AccessibilityDelegate getViewDelegate(View view) {
        // The getter is looked up reflectively; any failure is logged and yields null, which
        // setAccessibilityHook then treats as having no previous delegate.
        View.AccessibilityDelegate oldDelegate = null;
        try {
            Method method = view.getClass().getMethod("getAccessibilityDelegate");
            oldDelegate = (View.AccessibilityDelegate) method.invoke(view);
        } catch (Throwable throwable) {
            Logger.e(throwable);
        }
        return oldDelegate;
    }

    private WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // The overlay takes neither focus nor touches, so the app underneath keeps receiving
        // input; NO_LIMITS lets rectangles extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.windowAnimations = 0;
        // Computed once and cached in the field.
        if (overlayType == -1) {
            overlayType = getOverlayType();
        }
        params.type = overlayType;

        return params;
    }

    /**
     * 根据系统版本选择悬浮窗 type
     */
    private int getOverlayType() {
        // API 26 and up uses TYPE_APPLICATION_OVERLAY and API 25 uses TYPE_PHONE; below 25,
        // RomUtils.isLegacyRom picks TYPE_PHONE or TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 25) {
            return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (RomUtils.isLegacyRom()) {
                return WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                return WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

    }

    /**
     * 确保 控件 hook 在 ui线程中执行
     */
    private void hookActivityOnUi(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // runOnUiThread runs the hook at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(new HookActivityRunnable(this, activity));
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    private void stopHookOverlay() {
        // With the overlay disabled, nothing is cancelled or cleared here.
        if (SdkState.floatWindowEnabled) {
            if (hookCheckTask != null) {
                hookCheckTask.cancel(true);
            }
            floatWindow.clear();
        }
    }


    /**
     * 保存页面信息
     */
    final void savePageInfo(Activity activity) {
        // The exit time is the moment of this call. On an exception, such as a null activity,
        // fields assigned before the failing line stay updated.
        try {
            SdkState.pageEnterTime = enterTime;
            SdkState.pageExitTime = System.currentTimeMillis();
            SdkState.pageName = currentPage;
            SdkState.pageFromName = previousPage;
            SdkState.pageTitle = activity.getTitle().toString();
            SdkState.pageWebViewTitle = pageSigner.title;
            Logger.d("page... savePageInfo from" + previousPage);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 记录最后页面的停留信息：前台且亮屏时直接入库，否则暂存并记录结束时间
     */
    final void reportPageStopped() {
        try {
            // An empty from page, or one equal to the page itself, is stored as the literal string
            // "null".
            if (TextUtils.isEmpty(SdkState.pageFromName) || SdkState.pageFromName.equals(SdkState.pageName)) {
                SdkState.pageFromName = "null";
            }
            PageEvent pageEvent = buildPageEvent(disabledFlag);
            Logger.d("page... stoppedOfPageInfo from :" + SdkState.pageFromName + " , time interval : " + (SdkState.pageExitTime - SdkState.pageEnterTime));
            PowerManager powermanager = ((PowerManager) SdkState.appContext.getSystemService(Context.POWER_SERVICE));
            boolean isScreenOn = powermanager.isScreenOn();
            boolean AppIsOnForeground = DeviceInfo.isAppInForeground(SdkState.appContext);
            // If the app is in the background or the screen is off, the overlay is stopped, the
            // event is stashed with StatStore together with an end time and a background mark of
            // "1"; otherwise it is inserted into the page table directly.
            if (!AppIsOnForeground || !isScreenOn) {
                FloatWindowManager.getInstance().stop();
                StatStore.getInstance().savePageInfo(pageEvent);
                Logger.d("save type11 endtime isAppOnForeground");
                StatStore.getInstance().saveSdkEndTime(System.currentTimeMillis());
                StatStore.getInstance().saveBackgroundStart(enabledFlag);
            } else {
                PageEventDao.getInstance().insertPage(pageEvent);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 异步检查 activity
     */
    final void checkActivityAsync(Activity activity) {
        // Posts the check through HandlerDispatcher instead of running it on the calling thread.
        HandlerDispatcher.getInstance().post(new AsyncCheckRunnable(this, activity));
    }

    /**
     * 记录 app 暂停的时间
     */
    final void recordAppPause() {
        try {
            // Kept in memory for recordAppResume and also persisted under key "ae".
            appStopTime = System.currentTimeMillis();
            SpUtils.putLong(SdkState.appContext, "ae", appStopTime);
            Logger.d("RecoredApplicationPause ...,application pause");
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 根据后台停留时长确定新会话是否要开启
     */
    final void recordAppResume() {
        try {
            long currentTime = System.currentTimeMillis();
            Logger.d("currentTime - applicationStopTime" + (currentTime - appStopTime));
            boolean newSession;
            //session时效
            newSession = (appStopTime > 0 && currentTime - appStopTime > SdkState.sessionTimeoutMillis) || enabledFlag.equals(SdkState.backgroundFlag);
            if (newSession) {
                // The last page's stay is written before the new session begins, and only while
                // the SDK is enabled.
                if (SdkState.sdkEnabled) {
                    reportStayEvent();
                }
                CoreController.getInstance().startNewSession();//开启新的会话
            }

            // Reset both in memory and in StatStore, so the background mark triggers at most one
            // new session.
            SdkState.backgroundFlag = disabledFlag;
            StatStore.getInstance().saveBackgroundStart(disabledFlag);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void reportStayEvent() {
        try {
            // 停留不超过5秒时标记为 1
            String exitFlag = SdkState.pageExitTime - SdkState.pageEnterTime <= 5000 ? enabledFlag : disabledFlag;
            PageEvent pageEvent = buildPageEvent(exitFlag);
            PageEventDao.getInstance().insertPage(pageEvent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    public void enableHookOverlay() {
        try {
            // The listener is registered only when both the overlay and the SDK are enabled.
            if (SdkState.floatWindowEnabled && SdkState.sdkEnabled) {
                FloatWindowManager.getInstance().setListener(floatWindowListener);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /* 延时 500ms 检查页面是否变化 */
    public void schedulePageCheck(Activity activity) {
        try {
            // Cancelling first means only the last call within 500 ms runs its check.
            if (pageCheckTask != null) {
                pageCheckTask.cancel(true);
            }
            pageCheckTask = ScheduledTaskPool.getInstance().schedule(new PageCheckRunnable(this, activity), 500);
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    /**
     * 页面发生切换 处理
     *
     * @param activity 当前 activity
     * @param recover  为 true 时不上报，只重置进页时间与页面标识
     */
    public void checkPageChange(Activity activity, boolean recover) {
        // Does nothing when the SDK is disabled or the activity is null. A null page name counts
        // as no change. On a real change the finished page is reported and the names shift:
        // current becomes previous and the new name becomes current.
        try {
            if (!SdkState.sdkEnabled) {
                return;
            }
            if (activity == null) {
                Logger.d("error: activity null...");
                return;
            }
            String newPageTag = pageSigner.resolvePageName(activity);
            SdkState.currentPageName = newPageTag;
            Logger.d("current page sign:" + newPageTag);
            if (newPageTag != null && !newPageTag.equals(currentPage)) {
                Logger.d(">>>>>> page changed <<<<<<<");
                /*
                 * 切换类事件，如果是处于恢复状态，则不上报，直接切换
                 */
                if (!recover) {
                    // The exit time is taken before reportPage so the saved event covers the whole
                    // stay on the old page.
                    exitTime = System.currentTimeMillis();
                    reportPage(activity, currentPage, enterTime, exitTime, previousPage);
                    previousPage = currentPage;
                    currentPage = newPageTag;
                    enterTime = System.currentTimeMillis();
                    pageSigner.restartScan(activity);
                }
                // Controls are re-hooked on every change, including in recover mode.
                hookActivityControls(activity);

            } else {
                Logger.d("<<<<<< page not changed >>>>>>");
            }
            // Runs whether or not the name changed: the enter time is reset and the names shift
            // without writing any event.
            if (recover) {
                enterTime = System.currentTimeMillis();
                previousPage = currentPage;
                currentPage = newPageTag;
                pageSigner.restartScan(activity);
            }
            // Always reached after a successful check, so each page check also refreshes the
            // highlights.
            rescheduleHookCheck();
        } catch (Throwable t) {
            Logger.e(t);
        }
    }


    public void setAccessibilityHook(View child) {
        // Wrapping only when the current delegate is not already an AccessibilityHookDelegate
        // keeps repeated hooks from stacking. The previous delegate is passed to the new one, and
        // hookDelegate keeps the last one created.
        View.AccessibilityDelegate oldDelegate = getViewDelegate(child);
        if (!(oldDelegate instanceof AccessibilityHookDelegate)) {
            hookDelegate = new AccessibilityHookDelegate(oldDelegate);
            child.setAccessibilityDelegate(hookDelegate);
        }
    }


    public void hookActivityControls(Activity activity) {
        // Without base configs no controls are hooked; the actual walk runs on the UI thread.
        if (SdkState.baseConfs == null) {
            Logger.d("当baseConfs为null 不对控件进行hook");
            return;
        }
        activity.runOnUiThread(new HookControlsRunnable(this, activity));
    }


    /**
     * 滚动后由 handler 延时调用
     */
    public void checkControlHook(Activity activity) {
        // Auto click tracking and the SDK must both be on. Null base configs are accepted only
        // when full collection is enabled.
        if (!SdkState.autoClickTrack) {
            Logger.d("sdk.component.always.hook.enable 字段为 false 不对控件进行hook");
            return;
        }
        if (!SdkState.sdkEnabled) {
            return;
        }
        if (SdkState.baseConfs == null && !SdkState.alwaysCollectEnable) {
            Logger.d("非全量采集的情况下 当baseConfs为null 不对控件进行hook");
            return;
        }
        hookActivityOnUi(activity);
    }

    /**
     * Treats intent data whose scheme contains "geshu" as a login link and uses its host as the
     * token, then hands the token to the pool.
     */
    public void handleLoginIntent(Activity activity) {
        try {
            if (!SdkState.sdkEnabled) {
                return;
            }
            if (activity.getIntent() == null) {
                return;
            }
            Uri data = activity.getIntent().getData();
            if (data == null || data.getHost() == null) {
                Logger.d("getLoginToken: data == null || data.getHost() == null");
                return;
            }
            if (!data.getScheme().toString().contains("geshu")) {
                Logger.d("getLoginToken: !data.getScheme().toString().contains(\"geshu\")");
                return;
            }
            // The data is cleared before the network check, so a token rejected for lack of
            // network is not retried on a later resume.
            activity.getIntent().setData(null);
            String loginToken = data.getHost();
            if (!FlagUtil.isNetworkAvailable(SdkState.appContext)) {
                ToastUtil.show("操作失败，请检查网络连接");
                return;
            }
            ScheduledTaskPool.getInstance().execute(new LoginTokenRunnable(this, loginToken, activity));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Create, start, save-state and destroy are unused; tracking relies on resume, pause and stop.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Queued before the enabled check, so it runs even when the SDK is off.
        ScheduledTaskPool.getInstance().execute(new ResumeRunnable(this));
        if (!SdkState.sdkEnabled) {
            return;
        }

        handleLoginIntent(activity);

        if (SdkState.floatWindowEnabled) {
            // SdkState.weakRef gives the overlay access to the foreground activity without keeping
            // it alive.
            SdkState.weakRef = new WeakReference<>(activity);
            enableHookOverlay();
            FloatWindowManager.getInstance().start();
        }

        // The list of hooked views starts empty for each resumed activity.
        SdkState.hookedViews = new ArrayList<>();
        hookActivityControls(activity);
        activityRef = new WeakReference<Activity>(activity);
        try {
            // The page check is posted through HandlerDispatcher after hooking, so a failure here
            // does not undo the steps above.
            HandlerDispatcher.getInstance().post(new CheckActivityRunnable(this, activity));
        } catch (Throwable t) {
            Logger.e(t);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.d("page... onPaused");
        // Polling for page names stops at once on the calling thread, while the pause bookkeeping
        // runs on the pool.
        pageSigner.stopPolling();
        ScheduledTaskPool.getInstance().execute(new PausePageRunnable(this, activity));
        stopHookOverlay();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the SDK is disabled, nothing about the stop is recorded.
        if (!SdkState.sdkEnabled) {
            return;
        }
        ScheduledTaskPool.getInstance().execute(new StopRecordRunnable(this));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
