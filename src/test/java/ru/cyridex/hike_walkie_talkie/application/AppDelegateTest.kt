/*
 * Checks application-level behaviour on Robolectric's AppDelegate instance. It covers theme and
 * sound choices saved through the settings store and picked up again on start, and the one-shot
 * crash flag. It also covers id lookup in SettingItems, the io scheduler's thread names and the
 * main-thread watchdog. The first test expects the first theme and sound to be selected before
 * anything is saved.
 */
package ru.cyridex.hike_walkie_talkie.application

import app.settings.SettingItems
import app.settings3.PrefSettingsStore
import app.sound.SoundDefaults
import app.theme.ThemeRepository
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.cyridex.hike_walkie_talkie.R
import watchdog.CrashInfo
import watchdog.ThreadBuilder

/** AppDelegate is started from the manifest, with the keystore stand-in from stubs/. */
@RunWith(RobolectricTestRunner::class)
class AppDelegateTest {
    /**
     * The cast fails with ClassCastException if the manifest names another application class.
     */
    private val app = RuntimeEnvironment.getApplication() as AppDelegate

    @Test
    fun startMarksTheSavedThemeAndSoundInTheLists() {
        // With nothing saved yet, the first of the four themes and the first of the four sounds
        // are the selected ones.
        assertEquals(listOf(true, false, false, false), AppDelegate.loadThemes().map { it.isSelected })
        assertEquals(listOf(true, false, false, false), AppDelegate.loadSounds().map { it.isSelected })
        AppDelegate.getSettingsStore().saveThemeSetting(ThemeRepository.INSTANCE.items[2] as app.settings.SettingItem)
        AppDelegate.getSettingsStore().saveSoundSetting(SoundDefaults.INSTANCE.items[1])
        // Saving alone does not move the selection flags. Running onCreate again re-reads the
        // store and marks theme index 2 and sound index 1.
        app.onCreate()
        assertEquals(listOf(false, false, true, false), AppDelegate.loadThemes().map { it.isSelected })
        assertEquals(listOf(false, true, false, false), AppDelegate.loadSounds().map { it.isSelected })
        // Sound index 1 maps to R.raw.sound_2, so the raw names count from one.
        assertEquals(R.raw.sound_2, AppDelegate.getSelectedSound().resId)
    }

    @Test
    fun savedThemeAndSoundComeBackFromAFreshStore() {
        AppDelegate.getSettingsStore().saveThemeSetting(AppDelegate.loadThemes()[1])
        AppDelegate.getSettingsStore().saveSoundSetting(AppDelegate.loadSounds()[2])
        // A second store over the same context must read back what the shared store wrote: theme
        // index 1 gives the blue-grey style, and sound index 2 gives item id 103.
        val fresh = PrefSettingsStore(app)
        assertEquals(R.style.ApplicationBaseTheme_BlueGreyTheme, fresh.themeSetting.resId)
        assertEquals(103, fresh.soundSetting.itemId)
    }

    @Test
    fun recordedErrorIsReportedOnce() {
        val store = AppDelegate.getSettingsStore()
        // consumeNotificationFlag reads and clears: false with nothing recorded, true once after
        // recordError, then false again.
        assertFalse(store.consumeNotificationFlag())
        store.recordError(IllegalStateException("crash"))
        assertTrue(store.consumeNotificationFlag())
        assertFalse(store.consumeNotificationFlag())
    }

    @Test
    fun settingItemsResolvesThemeAndSoundIdsOnly() {
        assertEquals(R.style.ApplicationBaseTheme_CyanTheme, SettingItems.INSTANCE.findItem(3)!!.resId)
        assertEquals(R.raw.sound_3, SettingItems.INSTANCE.findItem(103)!!.resId)
        // The probes sit below the theme ids, between themes and sounds, and past the sounds; each
        // one must give null.
        for (id in listOf(-1, 0, 99, 100, 105, 200)) assertNull(SettingItems.INSTANCE.findItem(id))
    }

    @Test
    fun ioWorkRunsOnTheAppPool() {
        // name is written on an io thread and read only after await, which orders the write before
        // the read.
        var name = ""
        val done = CountDownLatch(1)
        Schedulers.io().scheduleDirect { name = Thread.currentThread().name; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The thread name is the failure message, so a failure shows the name actually seen.
        assertTrue(name, name.startsWith("WalkieTalkie-RxCachedThreadScheduler"))
    }

    @Test
    fun watchdogReportsABlockedMainThread() {
        var info: CrashInfo? = null
        val reported = CountDownLatch(1)
        // The watchdog is a daemon, so one left running cannot hold the JVM open; onCrash fills
        // info and releases the latch.
        val watchdog = ThreadBuilder(50).daemon().onCrash { info = it; reported.countDown() }.start()
        // The test runs on the main thread: waiting here blocks it.
        assertTrue(reported.await(5, TimeUnit.SECONDS))
        // Stops the watchdog so it reports nothing during later tests.
        watchdog.interrupt()
        // The report must hold this test method's frame, which shows it sampled the thread blocked
        // in await.
        assertTrue(info!!.stackTrace.any { it.methodName == "watchdogReportsABlockedMainThread" })
    }
}
