/*
 * Sets up process-wide state when Android creates the Application. It installs a preference-backed
 * SettingsStore in a not-null delegate, creates a main-thread Handler, replaces RxJava's IO
 * scheduler with a fixed pool, builds in-memory theme and sound lists flagged with the current
 * selection, applies the selected theme and then hooks crash logging. Companion and the static
 * forwarders read and write the same static fields, so every getter depends on onCreate having run
 * first: the store delegate throws until it is set, the lists throw while null, and post drops
 * work while the handler is null.
 */
package ru.cyridex.hike_walkie_talkie.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import logging.CrashLogger;

import io.reactivex.Scheduler;

import io.reactivex.plugins.RxJavaPlugins;

import app.settings.SettingItem;

import app.sound.SoundDefaults;

import app.settings3.PrefSettingsStore;
import app.settings3.SettingsStore;

import app.theme.ThemeRepository;

import watchdog.CrashInfo;
import watchdog.ThreadBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Main Application class responsible for initializing global components.
 *
 * Provides access to the preference-based settings storage,
 * sets up theming, crash logging, and the thread pool used by the Rx schedulers.
 */
public final class AppDelegate extends Application {

    /**
     * Companion object containing global utility methods and access to the settings store.
     */
    public final static class Companion {
        /**
         * Property descriptor passed to the notNull delegate on each get and set; the delegate
         * uses its name in the error it throws when read before being set.
         */
        static final KProperty[] delegatedProperties = {
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(Companion.class, "sharedPrefService", "getSharedPrefService()Lru/cyridex/hike_walkie_talkie/domain/storage/SharedPrefService;", 0))
        };

        /**
         * Returns the list of local sound settings from memory.
         */
        public final List<SettingItem> getLocalSoundSettings() {
            List<SettingItem> list = localSoundSettings;
            // Null until onCreate or setLocalSoundSettings stores a list; an earlier read throws
            // UninitializedPropertyAccessException naming the property instead of returning null.
            if (list != null) {
                return list;
            }
            Intrinsics.throwUninitializedPropertyAccessException("localSoundSettings");
            return null;
        }
        /**
         * Returns the list of local theme settings from memory.
         */
        public final List<SettingItem> getLocalThemeSettings() {
            List<SettingItem> list = localThemeSettings;
            if (list != null) {
                return list;
            }
            Intrinsics.throwUninitializedPropertyAccessException("localThemeSettings");
            return null;
        }
        /**
         * Returns the currently selected sound setting.
         */
        public final SettingItem getSelectedSound() {
            // Reads through to the store on every call rather than caching, so it reflects the
            // latest saved selection and throws if no store has been set yet.
            return getSettingsStore().getSoundSetting();
        }
        /**
         * Returns the currently selected theme setting.
         */
        public final SettingItem getSelectedTheme() {
            return getSettingsStore().getThemeSetting();
        }
        /**
         * Returns the current {@link SettingsStore}.
         */
        public final SettingsStore getSettingsStore() {
            // The notNull delegate throws IllegalStateException when read before setSettingsStore,
            // which onCreate calls before anything else.
            return (SettingsStore) AppDelegate.getSharedPrefDelegate().getValue(this, delegatedProperties[0]);
        }

        /**
         * Posts a {@link Runnable} to the main looper.
         */
        public final void post(Runnable runnable) {
            // mainHandler is null until onCreate, so a runnable posted before then is dropped
            // rather than queued.
            Handler handler = AppDelegate.getMainHandler();
            if (handler != null) {
                handler.post(runnable);
            }
        }
        /**
         * Sets the in-memory sound settings list.
         */
        public final void setLocalSoundSettings(List<SettingItem> list) {
            AppDelegate.localSoundSettings = list;
        }
        /**
         * Sets the in-memory theme settings list.
         */
        public final void setLocalThemeSettings(List<SettingItem> list) {
            AppDelegate.localThemeSettings = list;
        }
        /**
         * Replaces the current {@link SettingsStore}
         */
        public final void setSettingsStore(SettingsStore settingsStore) {
            AppDelegate.getSharedPrefDelegate().setValue(this, delegatedProperties[0], settingsStore);
        }

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private final static ReadWriteProperty sharedPrefDelegate = Delegates.INSTANCE.notNull();
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile because onCreate writes it on the main thread while post may read it from other
     * threads.
     */
    private static volatile Handler mainHandler;
    /**
     * Raw public lists shared by Companion and the static forwarders; they stay null until
     * onCreate or a setter fills them.
     */
    public static List localThemeSettings;
    public static List localSoundSettings;

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    public static final ReadWriteProperty getSharedPrefDelegate() {
        return sharedPrefDelegate;
    }

    private final void startCrashLogging() {
        // Starts a thread built with daemon() whose crash callback forwards each CrashInfo to
        // logCrash.
        new ThreadBuilder().daemon().onCrash(AppDelegate::logCrash).start();
    }

    private static final void logCrash(CrashInfo crashInfo) {
        CrashLogger crashLogger = CrashLogger.INSTANCE;
        crashLogger.log(crashInfo);
    }

    private final void installCrashHandler() {
        // The previous default handler is captured before it is replaced so it can be chained;
        // without it the platform's own crash handling would never run.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                AppDelegate.handleUncaughtException(AppDelegate.this, defaultUncaughtExceptionHandler, thread, throwable);
            }
        });
    }

    private static final void handleUncaughtException(AppDelegate app, Thread.UncaughtExceptionHandler uncaughtExceptionHandler, Thread thread, Throwable throwable) {
        // Timeouts reported by the finalizer watchdog are ignored.
        if ((throwable instanceof TimeoutException) && Intrinsics.areEqual(thread.getName(), "FinalizerWatchdogDaemon")) {
            return;
        }
        // Any other throwable is logged to CrashLogger and recorded in the settings store before
        // being passed on; recording needs the store, which onCreate sets before installing this
        // handler.
        CrashLogger crashLogger = CrashLogger.INSTANCE;
        crashLogger.log(throwable);
        app.logError(throwable);
        // Chains to whatever handler was default when installCrashHandler ran; if there was none,
        // nothing happens after logging.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    private final void applyTheme() {
        // Uses the resource id of the stored selection, read from the store rather than from
        // localThemeSettings.
        setTheme(Companion.getSelectedTheme().getResId());
    }

    public static final void postToMainThread(Runnable runnable) {
        Companion.post(runnable);
    }

    // Static forwarders for Kotlin callers, which cannot reach the Companion's members.
    public static final List<SettingItem> loadThemes() {
        return Companion.getLocalThemeSettings();
    }

    public static final List<SettingItem> loadSounds() {
        return Companion.getLocalSoundSettings();
    }

    public static final void saveThemes(List<SettingItem> list) {
        Companion.setLocalThemeSettings(list);
    }

    public static final void saveSounds(List<SettingItem> list) {
        Companion.setLocalSoundSettings(list);
    }

    public static final SettingsStore getSettingsStore() {
        return Companion.getSettingsStore();
    }

    public static final SettingItem getSelectedTheme() {
        return Companion.getSelectedTheme();
    }

    public static final SettingItem getSelectedSound() {
        return Companion.getSelectedSound();
    }

    private final void logError(Throwable throwable) {
        Companion.getSettingsStore().recordError(throwable);
    }

    private final void initRxSchedulers() {
        // ThreadPoolFactory ignores the callable Rx passes in, so the default IO scheduler is
        // replaced by a pool of 48 threads named with this prefix.
        final Function1 threadPoolFactory = new ThreadPoolFactory(48, "WalkieTalkie-RxCachedThreadScheduler");
        // RxJava applies init handlers when Schedulers is first initialized, so this must run
        // before any code touches Schedulers.io().
        RxJavaPlugins.setInitIoSchedulerHandler(callable -> invokeSchedulerFactory(threadPoolFactory, callable));
    }

    private static final Scheduler invokeSchedulerFactory(Function1 threadPoolFactory, Object callable) {
        return (Scheduler) threadPoolFactory.invoke(callable);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The store must be set first: the selection lookups and crash recording below all read it
        // through the notNull delegate.
        Companion.setSettingsStore(new PrefSettingsStore(this));
        mainHandler = new Handler(Looper.getMainLooper());
        initRxSchedulers();

        SettingsStore themeStore = Companion.getSettingsStore();
        Iterable themeItems = ThemeRepository.INSTANCE.getItems();
        // Initial capacity is the collection's size, or 10 when the iterable is not a Collection;
        // for example, three theme items give capacity 3.
        ArrayList themeIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(themeItems, 10));
        Iterator itIds = themeItems.iterator();
        while (itIds.hasNext()) {
            themeIds.add(((SettingItem) itIds.next()).getItemId());
        }
        // Loads stored settings for the collected ids; each loaded item is then copied with its
        // selected flag true only when its id equals the selected theme's id, so with ids 1, 2, 3
        // and selection 2 only the second copy is flagged.
        Iterable iterableLoadSettings = themeStore.loadSettings(themeIds);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableLoadSettings, 10));
        Iterator it = iterableLoadSettings.iterator();
        while (it.hasNext()) {
            SettingItem byItem = (SettingItem) it.next();
            // Copy of the item with only its selection flag set.
            arrayList.add(SettingItem.copyWithDefaults(byItem, 0, 0, null, false, false, byItem.getItemId() == Companion.getSelectedTheme().getItemId(), null, 95, null));
        }
        Companion.setLocalThemeSettings(arrayList);
        SettingsStore settingsStore = Companion.getSettingsStore();
        Iterable items = SoundDefaults.INSTANCE.getItems();
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
        Iterator it2 = items.iterator();
        while (it2.hasNext()) {
            arrayList2.add(((SettingItem) it2.next()).getItemId());
        }
        // Same pass for sounds: ids come from SoundDefaults, stored settings are loaded for them,
        // and each is copied with selected set when its id matches the selected sound.
        Iterable iterableLoadSettings2 = settingsStore.loadSettings(arrayList2);
        ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableLoadSettings2, 10));
        Iterator it3 = iterableLoadSettings2.iterator();
        while (it3.hasNext()) {
            SettingItem byItem2 = (SettingItem) it3.next();
            arrayList3.add(SettingItem.copyWithDefaults(byItem2, 0, 0, null, false, false, byItem2.getItemId() == Companion.getSelectedSound().getItemId(), null, 95, null));
        }
        Companion.setLocalSoundSettings(arrayList3);
        // The theme is applied only once the store exists; crash logging and the handler are
        // installed last, so failures earlier in onCreate do not pass through them.
        applyTheme();
        startCrashLogging();
        installCrashHandler();
    }
}
