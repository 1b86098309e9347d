/*
 * Captures 16 kHz mono 16-bit PCM from the microphone, plays received PCM chunks through a
 * streaming AudioTrack, and plays a selected sound through a MediaPlayer. runSession reads the
 * recorder in a loop on the IO dispatcher. It hands each chunk to the listener and posts a coarse
 * loudness level on the main thread, until flush clears the shared recording flag. Chunks passed
 * to write go through an Rx emitter and are written to the track on the computation scheduler.
 * stop and release pause and resume the track, and the lifecycle observer frees every resource on
 * ON_DESTROY.
 */
package ru.cyridex.hike_walkie_talkie.domain.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.CrashLogger
import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import utils.Disposer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.log10

@SuppressLint("MissingPermission")
internal class AudioManager(applicationContext: Context, private var lifecycleOwner: LifecycleOwner?) :
    AudioController, LifecycleEventObserver {

    companion object {

        /**
         * Returns the instance typed only as the AudioController interface.
         */
        fun create(applicationContext: Context, lifecycleOwner: LifecycleOwner?): AudioController = AudioManager(applicationContext, lifecycleOwner)

        // 16 kHz, mono, PCM 16 bit
        private val minBufferSize by lazy {
            // Computed once for all instances from the playback format; the recorder's sizes are
            // derived from this same value.
            AudioTrack.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
        }

        private fun getBufferSize(): Int {
            return minBufferSize
        }

    }

    private val context = applicationContext

    /**
     * Twice the minimum, used as the internal buffer size of both recorder and track and as the
     * largest incoming chunk that gets played; for example, a minimum of 1280 gives 2560.
     */
    private val bufferSize by lazy { getBufferSize() * 2 }

    /**
     * The nullable cast lets getLevel yield null when the service is unavailable.
     */
    private val audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager?

    private var player: MediaPlayer? = null

    /** The sound resource that [player] was made from. */
    private var playerResId = 0

    /**
     * Shared between the runSession loop, which runs while it is true, and flush, which clears it
     * to end the loop.
     */
    private var recording = false

    /**
     * Set when the Observable below is subscribed during construction; write drops chunks while it
     * is null.
     */
    private var chunkConsumer: ObservableEmitter<ByteArray>? = null

    private var audioRecord: AudioRecord? = null

    /**
     * Holds one minimum-size block per read, half the recorder's internal buffer; runSession
     * replaces it at each session start.
     */
    private var buffer = ByteArray(getBufferSize())

    /**
     * Uses the legacy constructor below API 23 and the builder otherwise. Any exception is logged
     * and shown to the user, and yields null. The result is cached in audioRecord, so later
     * sessions reuse the same recorder.
     */
    private fun createAudioRecord(): AudioRecord? {
        var result: AudioRecord?
        try {
            result = when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                    @Suppress("DEPRECATION")
                    AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize
                    )
                }
                else -> AudioRecord.Builder().apply {
                    AudioFormat.Builder().run {
                        setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        setSampleRate(16000)
                        setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        build()
                    }.let { setAudioFormat(it) }
                    setBufferSizeInBytes(bufferSize)
                }.build()
            }
        } catch (e: Exception) {
            CrashLogger.log(e)
            CrashLogger.showError(context)
            result = null
        }
        audioRecord = result

        return result
    }

    /**
     * Created on first use by the playback path, stop, release or teardown; stream mode lets
     * chunks be written as they arrive.
     */
    private val audioTrack by lazy {
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M ->
                AudioTrack(
                    android.media.AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM
                )

            else -> AudioTrack.Builder().apply {
                setAudioAttributes(AudioAttributes.Builder().also {
                    @Suppress("DEPRECATION")
                    it.setLegacyStreamType(android.media.AudioManager.STREAM_MUSIC)
                }.build())
                AudioFormat.Builder().also {
                    it.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    it.setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    it.setSampleRate(16000)
                }.build().let { setAudioFormat(it) }
                setBufferSizeInBytes(bufferSize)
                setTransferMode(AudioTrack.MODE_STREAM)
            }.build()
        }
    }

    init {
        // Registers this object so onStateChanged can free resources when the owner is destroyed.
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    // Incoming chunks are played back through the audio track
    private val subscription = Observable.create<ByteArray> {
        chunkConsumer = it
    }.observeOn(Schedulers.computation()).subscribe {
        // Chunks longer than bufferSize are dropped instead of being written.
        if (it.size <= bufferSize) {
            audioTrack.write(it, 0, it.size)
        }
    }

    /**
     * Picks the first band whose upper bound the estimate does not exceed; for example, 38.0 is
     * above 35 and at most 40, giving Level4. A null estimate stays null.
     */
    private fun toVolumeLevel(volume: Double?) = when {
        volume == null -> null
        volume <= 15 -> AudioController.Level.Level1.INSTANCE
        volume <= 25 -> AudioController.Level.Level2.INSTANCE
        volume <= 35 -> AudioController.Level.Level3.INSTANCE
        volume <= 40 -> AudioController.Level.Level4.INSTANCE
        volume <= 45 -> AudioController.Level.Level5.INSTANCE
        volume <= 50 -> AudioController.Level.Level6.INSTANCE
        volume <= 55 -> AudioController.Level.Level7.INSTANCE
        volume <= 60 -> AudioController.Level.Level8.INSTANCE
        volume <= 65 -> AudioController.Level.Level9.INSTANCE
        else -> AudioController.Level.Level10.INSTANCE
    }

    /**
     * Reports the music stream volume index, not the microphone level.
     */
    override fun getLevel() = audioManager?.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)

    /**
     * Suspends until recording becomes false, and returns at once when no recorder can be created.
     * Any exception inside the loop calls flush, so the loop ends after the error toast.
     */
    override suspend fun runSession(
        listener: (ByteArray) -> Unit,
        levelConsumer: (AudioController.Level?) -> Unit
    ) {
        recording = true
        buffer = ByteArray(getBufferSize())
        val audioRecord = getOrCreateRecord() ?: return

        audioRecord.apply {
            startRecording()
        }

        withContext(Dispatchers.IO) {
            while (recording) {
                try {
                    val read = audioRecord.read(buffer, 0, buffer.size)
                    // A negative count is an error code: it ends the session as an exception does.
                    check(read >= 0) { "AudioRecord.read returned $read" }
                    // A full read passes the shared buffer itself, so the listener must finish
                    // with it or copy it before the next read overwrites it; a short read passes a
                    // copy holding only the bytes read.
                    val chunk = if (read == buffer.size) buffer else buffer.copyOf(read)
                    listener(chunk)
                    // The level is computed off the IO thread and delivered on the main thread,
                    // after the listener has already received the chunk.
                    val level = withContext(Dispatchers.Default) { toVolumeLevel(calculateVolume(toShortArray(chunk))) }
                    withContext(Dispatchers.Main) { levelConsumer(level) }
                } catch (e: Exception) {
                    CrashLogger.log(e)
                    flush()
                    withContext(Dispatchers.Main)  {
                        Toast.makeText(context, context.getString(R.string.fatal_send_data_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Decodes little-endian 16-bit samples; an odd trailing byte is ignored, so 5 bytes give 2
     * samples.
     */
    private fun toShortArray(value: ByteArray): ShortArray {
        val result = ShortArray(value.size / 2)
        ByteBuffer.wrap(value)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()
            .get(result)
        return result
    }

    // Sum of positive samples over the buffer size, converted to decibels
    private fun calculateVolume(audio: ShortArray): Double? {
        // Only positive samples are summed, and the sum is divided by bufferSize rather than by
        // the number of samples.
        val amplitude = audio
            .fold(0.0) { acc, element ->
                if (element > 0) acc + abs(element.toDouble())
                else {
                    bufferSize
                    acc
                }
            } / bufferSize
        val standardRef = 51805.5336

        // A result of zero or below becomes null, which includes silence, where log10 of zero is
        // negative infinity.
        return (20 * log10((amplitude / standardRef) / 0.00002)).takeIf { it > 0 }
    }

    /**
     * MediaPlayer.create returns null on failure, so callers go through safe calls.
     */
    private fun createPlayer(resId: Int) = MediaPlayer.create(context, resId)?.apply { isLooping = false }

    private fun getOrCreateRecord() =
        audioRecord ?: createAudioRecord()

    /**
     * The player is reused only while it was made from the selected sound. Otherwise the old
     * player is released before a new one is made.
     */
    private fun getPlayer(): MediaPlayer? {
        val soundResId = AppDelegate.getSelectedSound().resId
        val player = when {
            this.player != null && playerResId == soundResId -> this.player
            else -> {
                this.player?.release()
                createPlayer(soundResId)
            }
        }
        this.player = player
        playerResId = soundResId

        return player
    }

    override fun start() {
        getPlayer()?.start()
    }

    override fun stop() {
        // Stopping only while playing leaves the track in a state that release can resume from.
        if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) audioTrack.stop()
    }

    override fun release() {
        // A new track starts in the stopped state, so the first call to this method starts
        // playback.
        if (audioTrack.playState == AudioTrack.PLAYSTATE_STOPPED) audioTrack.play()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            stop()
            // Stops the recorder and ends any running session before the recorder is released.
            flush()
            audioRecord?.release()
            audioTrack.release()
            getPlayer()?.release()
            Disposer.dispose(subscription)
            lifecycleOwner?.lifecycle?.removeObserver(this)
            lifecycleOwner = null
        }
    }

    override fun write(audioStreamChunk: ByteArray) {
        // Playback happens asynchronously on the computation scheduler, not on the caller's
        // thread.
        chunkConsumer?.onNext(audioStreamChunk)
    }

    override fun flush() {
        recording = false
        audioRecord?.also {
            // Calling stop on a recorder that failed to initialize throws IllegalStateException,
            // hence the state check.
            if (it.state == AudioRecord.STATE_INITIALIZED) it.stop()
        }
    }

}
