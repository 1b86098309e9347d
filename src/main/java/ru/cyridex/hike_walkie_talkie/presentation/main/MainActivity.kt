/*
 * Runs the main screen of a Bluetooth voice link: it obtains runtime permissions, creates a
 * Bluetooth manager, lets the user find and pick nearby devices in a bottom sheet, sends
 * microphone audio while the talk button is held, and plays incoming voice. Control starts in
 * onCreate, passes through checkPermissions and the permission handlers to initBluetooth, which
 * builds the manager and then binds UI and Bluetooth listeners. After that, onConnectionChanged
 * decides whether the screen shows a connected or an idle state. The binding is swapped on every
 * theme change, so any lambda that reads the binding property sees the new views, while bind*
 * helpers hold the binding they were given. bluetoothManager, distance and currentAnimal are
 * shared state that many callbacks read.
 */
package ru.cyridex.hike_walkie_talkie.presentation.main

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.coroutines.launch

import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import ru.cyridex.hike_walkie_talkie.databinding.ActivityMainBinding
import ui.binding.SorryBinding
import ru.cyridex.hike_walkie_talkie.domain.audio.AudioController
import ru.cyridex.hike_walkie_talkie.domain.audio.AudioManager
import ru.cyridex.hike_walkie_talkie.domain.location.NearbyLocationManager
import ru.cyridex.hike_walkie_talkie.domain.permissions.PermissionManager
import ru.cyridex.hike_walkie_talkie.domain.permissions.PermissionRequester
import ru.cyridex.hike_walkie_talkie.presentation.dialogs.DialogManager

import animals.Animal
import blob.Blob
import app.bluetooth.BluetoothApi
import app.bluetooth.BluetoothModule
import colors.resolveColorAttr
import socket.SocketConnector
import logging.CrashLogger
import app.devices.DeviceAdapter
import dialogs.DialogController
import providers.LocationProvider
import receive.DeviceNameReceiveEvent
import receive.DisconnectReceiveEvent
import receive.VoiceReceiveEvent
import app.settings2.SettingsFragment
import theming.SettingsHost
import events.TransmitEvents

import kotlin.properties.Delegates
import kotlin.random.Random

/**
 * As a ConnectionListener it receives onConnectionChanged from the manager it registers with. As a
 * SettingsHost it rebuilds its whole layout in onThemeChanged.
 */
class MainActivity : AppCompatActivity(), SocketConnector.ConnectionListener, SettingsHost {

    /**
     * Delegates.notNull throws if this is read before onCreate assigns it. recreateLayout replaces
     * it, so code holding an older binding keeps pointing at views that are no longer shown.
     */
    private var binding by Delegates.notNull<ActivityMainBinding>()
    /**
     * Filled by saveViewStates and read by restoreViewStates within one onThemeChanged call, then
     * cleared, so it is empty outside that call.
     */
    private val stubViews = mutableMapOf<Int, View>()
    /**
     * Assigned in setupBottomSheet. onBackPressed reads it, so it must be set before the first
     * back press.
     */
    private var bottomSheetBehavior by Delegates.notNull<BottomSheetBehavior<*>>()
    private val permissionManager: PermissionRequester = PermissionManager(this)
    private val fadeAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.view_fade_anim) }
    private val fadeWithScaleAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.view_fade_with_scale_anim) }
    private val audioManager: AudioController by lazy { AudioManager.create(applicationContext, this) }
    /**
     * Stays null until initBluetooth runs. handleCheckMultiplyPermissions treats a non-null value
     * as already initialised and returns early.
     */
    var bluetoothManager: BluetoothApi? = null
    /**
     * Set from the remote location in updateConnectedDevice and reset to null on every connection
     * change. While it is non-null, onDeviceConnected leaves the connected text alone, and
     * showConnectedState may show the distance warning.
     */
    private var distance: Float? = null
    private val nearbyLocationManager: LocationProvider by lazy { NearbyLocationManager(this) }
    private val dialogManager: DialogController by lazy { DialogManager(this) }
    /**
     * The last animal shown. It lets updateAnimalImage avoid repeating an animal and lets a
     * recreated layout show the same one again.
     */
    private var currentAnimal: Animal? = null

    /**
     * The first lambda receives a count, and any value above zero shows the list. The second
     * handles a tapped device: a device whose address matches the current remote device only
     * produces a toast.
     */
    private val deviceAdapter = DeviceAdapter(
        this,
        { updateDeviceList(it > 0) },
        { device ->
            if (device.address == socket?.remoteDevice?.address) {
                showMessage(R.string.already_connected)
            } else {
                // Any existing socket is closed, discovery is stopped and the sheet collapses
                // before the new connect attempt starts.
                socket?.close()
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED)
                bluetoothManager?.stopDiscovery()
                // The block given to connect re-runs the Bluetooth and location checks through
                // connectOrDiscover, using whatever manager is current when the block runs.
                bluetoothManager?.connect(device) {
                    bluetoothManager?.let { bluetooth ->
                        connectOrDiscover(bluetooth)
                    }
                }
            }
        }
    )

    /**
     * Read again from the manager on every access. Two reads in a row can therefore differ, which
     * is why each use goes through a safe call.
     */
    private val socket: BluetoothSocket?
        get() = bluetoothManager?.socket

    /**
     * Raises the flag that onResume checks. This makes the permission check run once more when the
     * user comes back to the activity.
     */
    private fun deferPermissionRequest() {
        permissionsPending = true
        permissionManager.attachToActivity(this)
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before the theme is applied. When it is true, the normal content stays hidden
        // behind the stub screen until the user taps its button.
        val hasCrashLog = AppDelegate.getSettingsStore().consumeNotificationFlag()
        // Theme and splash screen are set before super.onCreate and before any inflation, so the
        // first inflated views already use the selected theme.
        setTheme(AppDelegate.getSelectedTheme().resId)
        installSplashScreen()

        super.onCreate(savedInstanceState)

        binding = inflateLayout(layoutInflater)

        if (topInset == null) {
            // Records the top system bar inset. SettingsFragment later receives it as its top
            // offset.
            ViewCompat.setOnApplyWindowInsetsListener(binding.mainContentRootContainer) { _, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                topInset = insets.top
                // Returning CONSUMED stops the insets from being passed to the container's
                // children.
                WindowInsetsCompat.CONSUMED
            }
        }
        bindInfoButton(binding)
        // Passing false picks a fresh random animal for the collapsed sheet.
        setupBottomSheet(false)
        // On this path permissions are not requested until the stub's button is tapped. That tap
        // restores the content, runs checkPermissions and removes the stub view.
        if (hasCrashLog) {
            binding.apply {
                mainContentRootContainer.visibility = View.INVISIBLE
                bshFindDevices.visibility = View.INVISIBLE
            }
            CrashLogger.startLogging(this)
            val soSorryBinding = SorryBinding.bind(binding.soSorryStub.inflate())
            soSorryBinding.runAppButton.setOnClickListener {
                binding.mainContentRootContainer.visibility = View.VISIBLE
                binding.bshFindDevices.visibility = View.VISIBLE
                checkPermissions()
                binding.root.removeView(soSorryBinding.root)
            }
        } else {
            // Normal start: the permission flow begins right away.
            checkPermissions()
        }
    }

    override fun onDestroy() {
        bluetoothManager?.refresh()
        super.onDestroy()
    }

    /**
     * Every call also calls setContentView, so it replaces whatever content the activity showed.
     * onCreate passes the activity's inflater, and recreateLayout passes a themed clone.
     */
    override fun inflateLayout(themedInflater: LayoutInflater): ActivityMainBinding {
        return ActivityMainBinding.inflate(themedInflater).apply {
            setContentView(root)
        }
    }

    private var topInset: Int? = null

    private fun bindInfoButton(binding: ActivityMainBinding) {
        binding.infoButton.setOnClickListener {
            // Falls back to 0 when the insets listener has not yet fired.
            SettingsFragment.newInstance(topInset ?: 0).show(supportFragmentManager, null)
        }
    }

    /**
     * changeAnim false draws a new animal, while true shows currentAnimal again, as recreateLayout
     * needs. Each call gets the behavior from the current sheet view and adds a fresh callback to
     * it.
     */
    private fun setupBottomSheet(changeAnim: Boolean, state: Int = BottomSheetBehavior.STATE_COLLAPSED) {
        if (!changeAnim) {
            updateAnimalImage()
        }
        else currentAnimal?.let {
            binding.imgAnimal.setImageResource(it.imageRes)
            binding.txtAnimalSays.setText(it.text)
        }

        bottomSheetBehavior = BottomSheetBehavior.from(binding.bshFindDevices).apply {
            this.state = state
        }

        bottomSheetBehavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Each time the sheet collapses, a new animal replaces the old one.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) updateAnimalImage()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The image offset is height × (slideOffset − 1). With height 200: collapsed
                    // (0) gives −200, halfway (0.5) gives −100, expanded (1) gives 0. The text
                    // moves 1.5 times as far, so at 0.5 it sits at −150.
                    binding.imgAnimal.translationY =
                        -binding.imgAnimal.height + binding.imgAnimal.height * slideOffset
                    binding.txtAnimalSays.translationY = binding.imgAnimal.translationY * 1.5f
                }
            }
        )
    }

    private var isRecording = false
    private var permissionsPending = false

    override fun onResume() {
        super.onResume()
        // The flag is cleared before checking, so one deferral leads to exactly one re-check.
        if (permissionsPending) {
            permissionsPending = false
            checkPermissions()
        }
    }

    private fun checkPermissions() {
        val required = permissionManager.getRequiredPermissions()
        val optional = permissionManager.getOptionalPermissions()

        // Optional and required permissions go out in one request. The handler applies all() to
        // the whole result map, so a false entry from either list leads to the dialog.
        val allNeeded = optional + required
        permissionManager.requestPermissions(allNeeded, ::handleCheckMultiplyPermissions)

    }

    private fun handleCheckMultiplyPermissions(results: Map<String, Boolean>) {
        // Prevents a second initialisation when permission results arrive again after Bluetooth is
        // already set up.
        if (bluetoothManager != null) return

        // all() is true for an empty map, so a result with no entries also goes straight to
        // initBluetooth.
        if (results.all { it.value }) {
            initBluetooth()
        } else {
            // onRequest asks again for every key in the map. onOpenSettings passes the same
            // results to handlePermissionResult, which shows a rationale or starts Bluetooth.
            dialogManager.showPermissionDialog(
                onRequest = { requestMissingPermissions(results) },
                onOpenSettings = { handlePermissionResult(results) }
            )
        }
    }

    /**
     * Only when Bluetooth and GPS are both on does it wait for an incoming connection. Otherwise
     * it shows the dialog for whichever check failed first.
     */
    private fun connectOrDiscover(
        bluetoothManager: BluetoothApi,
    ) {
        // Bluetooth must be on before location is checked.
        if (bluetoothManager.isBluetoothEnabled().not()) requestBluetoothPermission()
        else if (nearbyLocationManager.isGpsEnabled().not()) requestLocationEnable()
        else bluetoothManager.acceptConnection(object : SocketConnector.ConnectCallback {
            // When the user confirms, the wait for a connection is started again, and the status
            // text is set to failed at once.
            override fun onError(error: Throwable) {
                dialogManager.showConnectConfirm(
                    onConfirm = {
                        connectOrDiscover(bluetoothManager)
                        // Not waiting until the retry's own callback reports success.
                        showConnectStatus(false)
                    },
                    onDismiss = {
                        showConnectStatus(false)
                    }
                )
            }

            // Success disables the connect-to-me text, so tapping it cannot start another wait.
            override fun onSuccess() {
                showConnectStatus(true)
            }
        })
    }

    /**
     * The result is the local flag at the moment the check returns. It is true only if the granted
     * callback has already run by then; if that callback runs later, this returns false.
     */
    private fun voiceRecordRequest(): Boolean {
        var permissionGranted = false

        permissionManager.checkVoiceRecordPermissionIfNeeded(
            { permissionGranted = true },
            {
                // This branch sends the user to settings. The deferred request then re-runs
                // checkPermissions on the next onResume.
                dialogManager.showSettingsRedirect {
                    deferPermissionRequest()
                }
            },
            {
                // The repeat request ignores its own result, so recording does not start from it;
                // the user has to press the button again.
                dialogManager.showRecordAudioRationale {
                    // повторный запрос
                    permissionManager.requestPermissionsSilently(
                        arrayOf("android.permission.RECORD_AUDIO")
                    ) {}
                }
            }
        )

        return permissionGranted
    }

    /**
     * Reads the binding property when it runs, so it resets the views currently shown. It is
     * passed to every transmit call and ends with onConnectionChanged(null), which also stops
     * recording.
     */
    private val resetUiCallback = {
        binding.talkButton.clearFocus()
        binding.talkButton.isActivated = false
        binding.noiseLevel.visibility = View.INVISIBLE
        binding.blobRenderView.visibility = View.INVISIBLE
        binding.talkButton.isEnabled = false
        onConnectionChanged(null)
    }

    /**
     * Returns false and starts nothing when voiceRecordRequest does not report permission. The
     * session runs in lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    private fun startRecording(bluetoothManager: BluetoothApi): Boolean {
        if (voiceRecordRequest().not()) return false
        audioManager.start()
        lifecycleScope.launch {
            // Each audio chunk is sent as a Voice event. A null level is shown as 0 on the noise
            // indicator.
            audioManager.runSession(
                { data ->
                    bluetoothManager.transmit(TransmitEvents.Voice(data), resetUiCallback)
                },
                { level ->
                    binding.noiseLevel.setProgressWithAnimation(level?.value ?: 0.0f)
                }
            )
        }
        return true
    }

    // Останавливает запись после проверки разрешения на микрофон
    private fun stopRecording(onStopped: () -> Unit = {}) {
        // Only the granted callback does anything. Without permission nothing is flushed and
        // onStopped never runs.
        permissionManager.checkVoiceRecordPermissionIfNeeded(
            {
                audioManager.flush()
                onStopped()
            }, {}, {}
        )
    }

    /**
     * Closes the socket only while it is connected and stops discovery only while discovery is
     * running. Exceptions are logged and reported but not rethrown, so the back navigation that
     * calls this still goes on.
     */
    private fun closeConnection() {
        try {
            if (socket?.isConnected == true) socket?.close()
            bluetoothManager?.apply {
                if (isDiscovering()) stopDiscovery()
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
            CrashLogger.report(this@MainActivity)
        }
    }

    override fun onStop() {
        // Flushes any recorded audio when the activity leaves the foreground.
        stopRecording()
        super.onStop()
    }

    override fun onBackPressed() {
        // The first back press only collapses an expanded sheet. Leaving needs a second press.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            // A non-null socket asks for confirmation, even when the socket is not connected.
            // super.onBackPressed then runs only from the dialog's confirm block.
            if (socket != null) {
                dialogManager.showExitDialog {
                    closeConnection()
                    super.onBackPressed()
                }
            } else {
                closeConnection()
                super.onBackPressed()
            }
        }
    }

    private fun setBottomSheetState(state: Int) {
        // Skips the assignment when the sheet is already in that state.
        if (bottomSheetBehavior.state != state) bottomSheetBehavior.state = state
    }

    private fun createBluetoothManager() {
        // Registers this activity as a listener, which is how onConnectionChanged gets called.
        bluetoothManager = BluetoothModule.INSTANCE.getInstance(this).apply {
            addListener(this@MainActivity)
        }
    }

    /**
     * Clears the old views, then inflates with an inflater cloned into the themed context so the
     * new theme's attributes resolve. It then binds the button and the sheet again. The old sheet
     * state is read as an argument before setupBottomSheet replaces bottomSheetBehavior.
     */
    private fun recreateLayout(context: Context) {
        binding.root.removeAllViews()
        findViewById<ViewGroup>(android.R.id.content).removeAllViews()
        val clonedInflater = layoutInflater.cloneInContext(context)
        binding = inflateLayout(clonedInflater)
        bindInfoButton(binding)
        setupBottomSheet(
            changeAnim = true,
            state = bottomSheetBehavior.state
        )
        // Only the UI bindings are redone. Bluetooth listeners from setupBluetoothListeners stay
        // registered and reach the new views through the binding property.
        bluetoothManager?.let { bindUiListeners(it) }
    }

    override fun onThemeChanged(themeId: Int) {
        // The sorry stub's id is passed to saveViewStates as a separate list, the only argument
        // beyond the map and root.
        saveViewStates(stubViews, binding.root, listOf(R.id.so_sorry_stub_view))
        setTheme(themeId)
        // Bar colours are resolved after setTheme, so they come from the new theme.
        window.statusBarColor = resolveColorAttr(R.attr.material_palette_900)
        window.navigationBarColor = resolveColorAttr(R.attr.material_palette_800)
        // setSearchingState(true) makes the main button unclickable, so clickability shows whether
        // a search is running. It is captured before the layout is replaced.
        val searching = !binding.mainButton.isClickable
        recreateLayout(ContextThemeWrapper(this, themeId))
        restoreViewStates(stubViews, binding.root)
        stubViews.clear()
        setSearchingState(searching)
    }

    /**
     * While searching, the main button and the animal image both stop taking clicks. The image
     * forwards its clicks to the main button, so this blocks a second search.
     */
    private fun setSearchingState(isActive: Boolean) {
        binding.pbSearchState.visibility = if (isActive) View.VISIBLE else View.GONE
        binding.txtSearchState.text = getString(
            if (isActive) {
                R.string.search_nearby_search_active_title_text
            } else {
                R.string.search_nearby_empty_title_text
            }
        )
        binding.mainButton.apply {
            isClickable = !isActive
            isFocusable = !isActive
            // The button text is blank while searching and shows the start-search label otherwise.
            text = if (isActive) "" else getString(R.string.start_search_nearby_title_text)
        }
        binding.imgAnimal.apply {
            isClickable = !isActive
            isFocusable = !isActive
        }
        if (isActive) {
            binding.imgAnimal.startAnimation(fadeWithScaleAnimation)
            binding.txtSearchState.startAnimation(fadeAnimation)
        } else {
            binding.imgAnimal.clearAnimation()
            binding.txtSearchState.clearAnimation()
        }
    }

    private fun requestLocationEnable() {
        dialogManager.showLocationRequiredDialog { nearbyLocationManager.openLocationSettings() }
    }

    private fun requestBluetoothPermission() {
        // Of the two callbacks, the first asks the manager to enable Bluetooth and shows an error
        // if that fails. The second fires a silent BLUETOOTH request, ignores its result and shows
        // the error right away.
        dialogManager.showBluetoothRequiredDialog {
            permissionManager.onPermissionResult(
                { bluetoothManager?.requestEnable(this) { dialogManager.showBluetoothError() } },
                {
                    permissionManager.requestPermissionsSilently(arrayOf("android.permission.BLUETOOTH")) { }
                    dialogManager.showBluetoothError()
                }
            )
        }
    }

    /**
     * Entries are walked in map order. The first denied Bluetooth or location entry shows its
     * rationale and stops the walk. Only when the walk finds no such denial does initBluetooth
     * run, once, after it.
     */
    private fun handlePermissionResult(result: Map<String, Boolean>) {
        result.forEach {
            // Matches on the whole key and value pair, so only denied entries hit the Bluetooth or
            // location branches. Granted entries and other keys, for example a denied
            // RECORD_AUDIO, fall to else. Example: {BLUETOOTH_SCAN=true,
            // ACCESS_FINE_LOCATION=false} shows the location rationale.
            when (it.key to it.value) {
                "android.permission.BLUETOOTH_SCAN" to false,
                "android.permission.BLUETOOTH_CONNECT" to false,
                "android.permission.BLUETOOTH_ADVERTISE" to false -> {
                    dialogManager.showPermissionRationale { deferPermissionRequest() }
                    // Because forEach is inline, this return leaves handlePermissionResult itself,
                    // so initBluetooth is skipped.
                    return
                }
                "android.permission.ACCESS_FINE_LOCATION" to false -> {
                    dialogManager.showLocationPermissionRationale { deferPermissionRequest() }
                    return
                }
                else -> Unit
            }
        }
        initBluetooth()
    }

    private fun initBluetooth() {
        // UI listeners are bound before the Bluetooth listeners, so views are ready when Bluetooth
        // callbacks first fire.
        createBluetoothManager()
        bluetoothManager?.let { manager ->
            bindUiListeners(manager)
            setupBluetoothListeners(manager)
        }
    }

    private fun setupBluetoothListeners(bluetoothManager: BluetoothApi) {
        bluetoothManager.apply {
            // Turning Bluetooth on starts the wait for a connection again. Turning it off shows
            // the failed status, resets the device UI and asks to enable it.
            setBluetoothStateListener { enabled ->
                if (enabled) connectOrDiscover(this@apply)
                else {
                    showConnectStatus(false)
                    resetDeviceUi()
                    requestBluetoothPermission()
                }
            }

            // Both callbacks change the visibility text only while there is no socket. The
            // disabled state makes the text enabled, and tapping it asks the system to make the
            // device discoverable.
            checkDiscoverability(
                onEnabled = {
                    if (socket == null) {
                        setStatusText(
                            binding.txtDeviceScanVisibility,
                            getString(
                                R.string.my_device_discovering_enabled_text
                            ),
                            false
                        )
                    }
                },
                onDisabled = {
                    if (socket == null) {
                        setStatusText(
                            binding.txtDeviceScanVisibility,
                            getString(
                                R.string.my_device_discovering_disabled_text
                            ),
                            true
                        )
                    }
                }
            )

            checkState()

            // The scheduled block acts only while a socket is connected. Without GPS it shows
            // not-sending. Otherwise it asks for the required permissions and sends the location
            // only if fine location is granted.
            nearbyLocationManager.scheduleRequest {
                if (socket?.isConnected == true) {
                    if (nearbyLocationManager.isGpsEnabled().not()) {
                        showLocationNotSending()
                    } else {
                        permissionManager.requestPermissions(
                            permissionManager.getRequiredPermissions()
                        ) { result ->
                            if (result["android.permission.ACCESS_FINE_LOCATION"] == true) {
                                socket?.remoteDevice?.let { device ->
                                    onDeviceConnected(device, this)
                                }
                            } else showLocationNotSending()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the location only when toPayload gives an event. The location status text is enabled
     * only when no location was obtained.
     */
    private fun onDeviceConnected(device: BluetoothDevice, manager: BluetoothApi) {
        val location = nearbyLocationManager.requestLocation()
        val transmitEvent = nearbyLocationManager.toPayload(location)

        // A location event is sent only when toPayload yields one.
        transmitEvent?.let { event ->
            manager.transmit(event, resetUiCallback)
        }
        setStatusText(
            binding.txtDeviceLocationVisibility,
            getString(
                if (location == null) {
                    R.string.connected_device_location_not_sending_text
                } else {
                    R.string.connected_device_location_sending_text
                }
            ),
            location == null,
            visible = true
        )
        // A known distance means updateConnectedDevice has already shown the name with the
        // distance, so that richer text is kept.
        if (distance == null) {
            showConnectedState(
                getString(R.string.connected_device_name_simple_text).format(device.name)
            )
        }
    }

    /**
     * Hides the talk visuals and disables the button, then flushes recording before stopping the
     * audio controller.
     */
    private fun handleRecordStop() {
        binding.apply {
            upperVolumeMsgView.visibility = View.INVISIBLE
            noiseLevel.visibility = View.INVISIBLE
            blobRenderView.visibility = View.INVISIBLE
            talkButton.isEnabled = false
            talkButton.isActivated = false
        }
        stopRecording()
        audioManager.stop()
    }

    private fun requestMissingPermissions(result: Map<String, Boolean>) {
        // Every key from the earlier result is requested again, granted ones included. The new
        // result then goes through handlePermissionResult.
        permissionManager.requestPermissionsSilently(result.keys.toTypedArray()) { newResult ->
            handlePermissionResult(newResult)
        }
    }

    /**
     * Picks a random animal that differs from the last one. Example: with 4 entries and one
     * already shown, 3 candidates remain and nextInt(3) gives an index from 0 to 2. Once an animal
     * has been shown, fewer than two entries makes nextInt(0) throw.
     */
    private fun updateAnimalImage() {
        val animals = Animal.entries
        val previous = currentAnimal

        val next = if (previous != null) {
            val candidates = animals.filter { it != previous }
            candidates[Random.nextInt(animals.size - 1)]
        } else {
            animals[Random.nextInt(animals.size)]
        }

        currentAnimal = next
        binding.imgAnimal.setImageResource(next.imageRes)
        binding.txtAnimalSays.setText(next.text)
    }

    /**
     * Runs after Bluetooth setup and after each layout rebuild. Every listener is bound to the
     * binding passed in. Blob setup waits for the first pre-draw, because it needs measured sizes.
     */
    private fun bindUiListeners(bluetoothManager: BluetoothApi) {
        setupDeviceList(binding)
        bindLocationButton(binding)
        bindDisconnectButton(binding)
        bindAnimalButton(binding)
        setTitleText(binding, bluetoothManager)
        bindMainButton(binding, bluetoothManager)
        bindStopButton(binding, bluetoothManager)
        bindConnectButton(binding, bluetoothManager)
        bindScanButton(binding, bluetoothManager)
        bindTouchButton(binding, bluetoothManager)
        OneShotPreDrawListener.add(binding.blobRenderView) { configureBlobRender(binding) }
    }


    /**
     * Enlarges the render view by twice the extra radius on each axis. Example: a 200×200 view
     * with halfPadding 24 becomes 248×248, with animFactor 24 + 100 = 124 and centre (124, 124).
     * The width read for animFactor is still the old one, because no layout pass has happened
     * since updateLayoutParams.
     */
    private fun configureBlobRender(binding: ActivityMainBinding) {
        val halfPadding = resources.getDimension(R.dimen.talk_btn_active_background_extra_radius)
        val padding = (halfPadding * 2).toInt()
        val desiredWidth = binding.blobRenderView.width + padding
        val desiredHeight = binding.blobRenderView.height + padding

        binding.blobRenderView.updateLayoutParams {
            width = desiredWidth
            height = desiredHeight
        }

        val animFactor: Float = halfPadding + binding.blobRenderView.width / 2f
        // Clears existing blobs before adding, so running this again does not stack them.
        binding.blobRenderView.clearBlobs()

        // Three blobs share the same centre and numbers and differ only in the colour attribute.
        binding.blobRenderView.addBlobs(
            Blob.Config(
                10,
                animFactor,
                10f,
                resolveColorAttr(R.attr.material_palette_300_alpha_50),
                center = PointF(desiredWidth / 2f, desiredHeight / 2f)
            ),
            Blob.Config(
                10,
                animFactor,
                10f,
                resolveColorAttr(R.attr.material_palette_500_alpha_50),
                center = PointF(desiredWidth / 2f, desiredHeight / 2f)
            ),
            Blob.Config(
                10,
                animFactor,
                10f,
                resolveColorAttr(R.attr.material_palette_700_alpha_50),
                center = PointF(desiredWidth / 2f, desiredHeight / 2f)
            )
        )
    }

    private fun bindMainButton(binding: ActivityMainBinding, bluetoothManager: BluetoothApi) {
        // Repeats the Bluetooth and GPS checks before searching. Each search clears the list and
        // expands the sheet, and found devices are appended as they arrive.
        binding.mainButton.setOnClickListener {
            if (!bluetoothManager.isBluetoothEnabled()) requestBluetoothPermission()
            else if (!nearbyLocationManager.isGpsEnabled()) requestLocationEnable()
            else {
                deviceAdapter.clearDevices()
                setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED)
                bluetoothManager.startDiscovery(
                    onStart = { setSearchingState(true) },
                    onFinish = { setSearchingState(false) },
                    onError = {
                        setSearchingState(false)
                        showToast(it.message, Toast.LENGTH_LONG)
                    },
                    onDeviceFound = { newDevice -> deviceAdapter.addDevice(newDevice) }
                )
            }
        }
    }

    private fun bindStopButton(binding: ActivityMainBinding, bluetoothManager: BluetoothApi) {
        binding.stopButton.setOnClickListener {
            bluetoothManager.stopDiscovery()
        }
    }

    private fun bindTouchButton(binding: ActivityMainBinding, bluetoothManager: BluetoothApi) {
        // Down starts the talk state and recording. Up or cancel ends both. Returning true
        // consumes those events; all other actions return false.
        binding.talkButton.setOnTouchListener { view, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isRecording = true
                    binding.talkButton.isActivated = true
                    binding.noiseLevel.visibility = View.VISIBLE
                    binding.blobRenderView.visibility = View.VISIBLE
                    startRecording(bluetoothManager)
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isRecording = false
                    binding.talkButton.isActivated = false
                    binding.noiseLevel.visibility = View.INVISIBLE
                    binding.blobRenderView.visibility = View.INVISIBLE
                    // Once the flush has run, start is called on the audio controller again.
                    stopRecording { audioManager.start() }
                    // performClick is called so the touch handling still counts as a click for
                    // accessibility.
                    view.performClick()
                    true
                }

                else -> false
            }
        }
    }

    /**
     * A non-empty list hides the animal, its speech text and the search state; an empty list shows
     * them again. Running animations are cleared in both cases.
     */
    private fun updateDeviceList(isVisible: Boolean) {
        binding.rvFindDevices.apply { visibility = if (isVisible) View.VISIBLE else View.GONE }
        val isVisibleRecyclerView = binding.rvFindDevices.visibility == View.VISIBLE
        binding.imgAnimal.clearAnimation()
        binding.txtSearchState.clearAnimation()
        binding.apply {
            imgAnimal.visibility = if (isVisibleRecyclerView) View.GONE else View.VISIBLE
            txtAnimalSays.visibility = if (isVisibleRecyclerView) View.GONE else View.VISIBLE
            txtSearchState.visibility = if (isVisibleRecyclerView) View.GONE else View.VISIBLE
        }
    }

    private fun bindAnimalButton(binding: ActivityMainBinding) {
        binding.imgAnimal.setOnClickListener {
            binding.mainButton.callOnClick()
        }
    }

    /**
     * Sets text, enabled state and visibility in one call. visible false gives GONE, not
     * INVISIBLE.
     */
    private fun setStatusText(
        view: TextView,
        message: String?,
        isEnabled: Boolean,
        visible: Boolean = true
    ) {
        view.text = message
        view.isEnabled = isEnabled
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides the connect-to-me and visibility texts. The warning appears only above 150, e.g. 151.2
     * shows it and 150 does not; a null distance leaves the warning as it is.
     */
    private fun showConnectedState(deviceName: String) {
        setStatusText(binding.txtConnectStates, deviceName, true)
        binding.apply {
            txtDeviceStateConnectToMe.visibility = View.GONE
            txtDeviceScanVisibility.visibility = View.GONE
            distance?.let {
                txtWrongDistanceState.visibility = if (it > 150f) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setupDeviceList(binding: ActivityMainBinding) {
        binding.rvFindDevices.apply {
            adapter = deviceAdapter
            layoutManager = LinearLayoutManager(this@MainActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this@MainActivity, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Undoes showConnectedState: hides the connected text and warning and shows the idle texts
     * again.
     */
    private fun resetDeviceUi() {
        setStatusText(binding.txtConnectStates, null, false, false)
        binding.txtDeviceStateConnectToMe.visibility = View.VISIBLE
        binding.txtDeviceScanVisibility.visibility = View.VISIBLE
        binding.txtWrongDistanceState.visibility = View.GONE
    }

    private fun enableSendButtonIfConnected() {
        if (socket?.isConnected == true) enableSendButton()
    }

    private fun bindDisconnectButton(binding: ActivityMainBinding) {
        binding.txtConnectStates.setOnClickListener {
            // Offers disconnect only while a socket exists. Confirming closes it through the
            // manager and resets the device UI.
            if (socket != null)
                dialogManager.showDisconnectConfirm {
                    bluetoothManager?.closeSocket()
                    resetDeviceUi()
                }
        }
    }

    private fun bindLocationButton(binding: ActivityMainBinding) {
        binding.txtDeviceLocationVisibility.setOnClickListener {
            dialogManager.showInfo(R.string.dialog_info_location_not_sending_text)
        }
    }

    private fun bindScanButton(binding: ActivityMainBinding, bluetoothManager: BluetoothApi) {
        binding.txtDeviceScanVisibility.setOnClickListener {
            bluetoothManager.requestDiscoverable(this)
        }
    }

    private fun setTitleText(binding: ActivityMainBinding, bluetoothManager: BluetoothApi) {
        // Fills the title string with the manager's serverName.
        binding.txtDeviceTitle.text = String.format(
            getString(R.string.my_device_state_title_text),
            bluetoothManager.serverName
        )
    }

    private fun bindConnectButton(binding: ActivityMainBinding, bluetoothManager: BluetoothApi) {
        binding.txtDeviceStateConnectToMe.setOnClickListener {
            connectOrDiscover(bluetoothManager)
        }
    }

    /**
     * Failure leaves the text enabled, so tapping it runs connectOrDiscover again through
     * bindConnectButton. Success disables it.
     */
    private fun showConnectStatus(isSuccess: Boolean) {
        setStatusText(
            view = binding.txtDeviceStateConnectToMe,
            message = getString(
                if (isSuccess) {
                    R.string.my_device_state_connect_to_me_success
                } else {
                    R.string.my_device_state_connect_to_me_failed
                }
            ),
            isEnabled = !isSuccess,
            visible = true
        )
    }

    private fun showLocationNotSending() {
        setStatusText(
            view = binding.txtDeviceLocationVisibility,
            message = getString(R.string.connected_device_location_not_sending_text),
            isEnabled = true,
            visible = true
        )
    }

    /**
     * Called with a socket on connect and with null on disconnect, including from resetUiCallback.
     * distance is cleared every time, so a distance from an earlier peer never carries over.
     */
    override fun onConnectionChanged(socket: BluetoothSocket?) {
        bluetoothManager?.stopDiscovery()
        distance = null
        binding.txtDeviceLocationVisibility.visibility =
            if (socket != null) View.VISIBLE else View.GONE
        socket?.let {
            // Starts receiving on the new socket before the connected state is shown and the talk
            // button is enabled.
            playVoice(it)
            showConnectedState(
                String.format(
                    getString(R.string.connected_device_name_simple_text),
                    it.remoteDevice?.name
                )
            )
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED)
            enableSendButton()
        } ?: run {
            resetDeviceUi()
            handleRecordStop()
        }
    }

    private fun showToast(text: String?, duration: Int) {
        Toast.makeText(this, text, duration).show()
    }

    private fun showMessage(@StringRes messageRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        showToast(getString(messageRes), duration)
    }

    private fun playVoice(socket: BluetoothSocket) {
        // The first callback handles incoming events. The second re-enables talking if still
        // connected. The third stops recording, reports the lost link, and resets only when the
        // socket is no longer connected.
        bluetoothManager?.receive(socket, { data ->
            when (data) {
                is VoiceReceiveEvent -> {
                    // The talk button is locked before the voice chunk is written to the audio
                    // output.
                    updateVoiceState()
                    audioManager.write(data.data)
                }

                is DeviceNameReceiveEvent -> {
                    updateConnectedDevice(data.name)
                }

                is DisconnectReceiveEvent -> {
                    enableSendButtonIfConnected()
                }
            }
        }, {
            if (this.socket?.isConnected == true) enableSendButton()
        }, { error ->
            stopRecording()
            showMessage(R.string.dialog_error_connect_was_lost)
            if (this.socket?.isConnected != true) {
                resetDeviceUi()
                handleRecordStop()
            }
        })
    }

    /**
     * The volume message appears only when the level is exactly 0. If the talk button is still
     * enabled, incoming voice disables it, stops recording and releases the audio controller until
     * enableSendButton runs.
     */
    private fun updateVoiceState() {
        binding.upperVolumeMsgView.visibility = if (audioManager.getLevel() == 0)
            View.VISIBLE
        else
            View.INVISIBLE

        if (binding.talkButton.isEnabled) {
            binding.apply {
                noiseLevel.visibility = View.INVISIBLE
                blobRenderView.visibility = View.VISIBLE
            }
            binding.talkButton.isEnabled = false
            stopRecording()
            audioManager.release()
        }
    }

    private fun updateConnectedDevice(deviceName: String) {
        // The device name is parsed as a location. If that parse or the local location gives null,
        // it returns and distance keeps its old value.
        val remoteLocation = nearbyLocationManager.parseLocation(deviceName) ?: return
        val currentLocation = nearbyLocationManager.getBestLocation() ?: return

        distance = nearbyLocationManager.distanceBetween(currentLocation, remoteLocation)

        socket?.remoteDevice?.let { device ->
            val message = getString(R.string.connected_device_name_simple_text, device.name) +
                getString(R.string.connected_device_distance_text, "%.1f".format(distance))
            showConnectedState(message)
        }
    }

    /**
     * Acts only when the button is disabled. Inside the binding block, isEnabled and isActivated
     * still refer to the talk button from the outer apply. Callers ignore the returned button.
     */
    private fun enableSendButton(): Button {
        return binding.talkButton.apply {
            if (!isEnabled)
                binding.apply {
                    upperVolumeMsgView.visibility = View.INVISIBLE
                    blobRenderView.visibility = View.INVISIBLE
                    noiseLevel.visibility = View.INVISIBLE

                    isEnabled = true
                    if (isActivated) {
                        isActivated = false
                        noiseLevel.visibility = View.INVISIBLE
                        blobRenderView.visibility = View.INVISIBLE
                    }
                    // The audio controller is stopped each time the button is enabled again.
                    audioManager.stop()
                }
        }
    }
}
