/*
 * Tests PermissionManager against a real AppCompatActivity, answering system requests by calling
 * onRequestPermissionsResult with chosen results. answers gathers each callback into a list, so a
 * test sees both the values and that exactly one answer came. The manager must be built before the
 * activity is set up. all fixes the order in which permissions are requested and compared.
 */
package ru.cyridex.hike_walkie_talkie.domain.permissions

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The permission requests MainActivity makes, through a real activity's result registry. */
@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {
    /**
     * Built but not created yet. androidx throws IllegalStateException when a result launcher is
     * registered after the activity has started, so the manager must come before setup().
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    private val manager = PermissionManager(controller.get()) // registered before the activity starts
    private val activity = controller.setup().get()
    /**
     * Shadow of the application, used to grant and deny permissions.
     */
    private val app = shadowOf(activity.application)
    /**
     * Optional permissions first, then required; request arrays and result arrays follow this
     * order.
     */
    private val all = manager.getOptionalPermissions() + manager.getRequiredPermissions()

    private fun answers(request: (Array<String>, (Map<String, Boolean>) -> Unit) -> Unit): MutableList<Map<String, Boolean>> =
        mutableListOf<Map<String, Boolean>>().also { list -> request(all) { list += it } }

    @Test fun allGrantedAnswersAtOnceWithoutAsking() {
        app.grantPermissions(*all)
        val got = answers(manager::requestPermissions)
        assertEquals(listOf(all.associateWith { true }), got)
        // No system request was made.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test fun deniedRequestAnswersWithEveryKey() {
        app.grantPermissions(BLUETOOTH_CONNECT)
        val got = answers(manager::requestPermissions)
        val request = shadowOf(activity).lastRequestedPermission
        // The request covers every permission in all, even the one already granted.
        assertEquals(all.toList(), request.requestedPermissions.toList())
        val results = IntArray(all.size) { if (all[it] == RECORD_AUDIO) PERMISSION_DENIED else PERMISSION_GRANTED }
        // Answers the system request with every permission granted except RECORD_AUDIO.
        activity.onRequestPermissionsResult(request.requestCode, all, results)
        assertEquals(listOf(all.associateWith { it != RECORD_AUDIO }), got)

        // An interrupted request (empty result) still answers with every key, from the current state.
        app.denyPermissions(*all)
        app.grantPermissions(BLUETOOTH_CONNECT)
        val again = answers(manager::requestPermissionsSilently)
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        // With no results in the callback, the values come from the granted state: only
        // BLUETOOTH_CONNECT is true.
        assertEquals(listOf(all.associateWith { it == BLUETOOTH_CONNECT }), again)
    }

    @Test fun voiceCheckAndBluetoothGateAnswerSynchronously() {
        val calls = mutableListOf<String>()
        // Each outcome appends its own label, so calls records which branch ran and in what order.
        fun check() = manager.checkVoiceRecordPermissionIfNeeded({ calls += "granted" }, { calls += "settings" }, { calls += "rationale" })
        fun gate() = manager.onPermissionResult({ calls += "bt" }, { calls += "no-bt" })
        // With nothing granted and no rationale, the voice check goes to settings and the
        // Bluetooth gate fails.
        check(); gate()
        activity.packageManager.let { shadowOf(it).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true) }
        // With a rationale requested for RECORD_AUDIO, the same check takes the rationale branch.
        check()
        app.grantPermissions(RECORD_AUDIO, BLUETOOTH_CONNECT)
        // Once both are granted, each check succeeds.
        check(); gate()
        assertEquals(listOf("settings", "no-bt", "rationale", "granted", "bt"), calls)
        // None of these calls asks the system for a permission.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test fun attachToActivityOpensAppSettings() {
        manager.attachToActivity(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The settings intent points at this app's own package.
        assertEquals("package:${activity.packageName}", intent.dataString)
    }
}
