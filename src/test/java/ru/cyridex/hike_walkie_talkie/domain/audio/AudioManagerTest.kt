/*
 * Drives AudioManager through Robolectric's audio shadows. mic feeds chosen samples into
 * AudioRecord, and session runs runSession as a coroutine on Main and flushes it once enough
 * levels came. A media-player create listener captures the beep player, and an AudioTrack data
 * listener records what playback received. The recording tests idle the main looper by hand
 * because the coroutine is dispatched there. Tests that replace an Rx scheduler rely on resetRx to
 * undo it.
 */
package ru.cyridex.hike_walkie_talkie.domain.audio

import android.media.AudioFormat.CHANNEL_OUT_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioTrack
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.domain.audio.AudioController.Level.Level10
import ru.cyridex.hike_walkie_talkie.domain.audio.AudioController.Level.Level3
import ru.cyridex.hike_walkie_talkie.domain.audio.AudioController.Level.Level6
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import java.io.IOException
import java.util.Collections

/** Recording, the beep and playback through AudioManager on Robolectric's audio shadows. */
@RunWith(RobolectricTestRunner::class)
class AudioManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The minimum buffer for 16 kHz mono 16-bit PCM. The tests expect each recorded chunk to be
     * this long and playback to accept up to twice it.
     */
    private val minBuffer = AudioTrack.getMinBufferSize(16000, CHANNEL_OUT_MONO, ENCODING_PCM_16BIT)

    /**
     * Undoes the scheduler handler set in writtenChunksReachTrackAndOversizeIsDropped, so later
     * tests get the normal computation scheduler.
     */
    @After fun resetRx() = RxJavaPlugins.reset()

    /** The microphone says [samples] in turn, one 16-bit little-endian value per read. */
    private fun mic(vararg samples: Int) {
        // Counts reads across calls. Read n returns samples[n % samples.size], so mic(100, 1000,
        // 10000) cycles 100, 1000, 10000, 100 and so on.
        var reads = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    val s = samples[reads++ % samples.size]
                    // Fills every byte pair of the request with the same sample, low byte first;
                    // 1000 (0x03E8) is written as E8 03.
                    for (i in offset until offset + size step 2) { data[i] = s.toByte(); data[i + 1] = (s shr 8).toByte() }
                    // Reports the full size as read, so every read yields a whole chunk.
                    return size
                }
            }
        }
    }

    /** Runs a session on Main, calls flush() once [levels] levels came, waits for the session to end. */
    private fun session(audio: AudioController, levels: Int, listener: (ByteArray) -> Unit): List<AudioController.Level?> {
        val got = mutableListOf<AudioController.Level?>()
        // Launched on Main, so the session only advances while the test idles the main looper.
        val job = CoroutineScope(Dispatchers.Main).launch { audio.runSession(listener) { got += it } }
        val deadline = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // flush is called on every pass once enough levels came, until the job ends. The
            // 10-second deadline and the assertion below turn a session that never stops into a
            // failure.
            if (got.size >= levels) audio.flush()
            // Gives the recording side time to produce the next read between idles.
            Thread.sleep(2)
        }
        assertTrue("session ended", job.isCompleted)
        return got
    }

    @Test fun recordingHandsEveryChunkAndItsLevelUntilFlush() {
        mic(100, 1000, 10000) // levels 3, 6 and 10 of the meter
        // Synchronized because the listener is not known to run on the test thread; each chunk is
        // copied so the stored bytes are those handed in at that moment.
        val chunks = Collections.synchronizedList(mutableListOf<ByteArray>())
        val levels = session(AudioManager.create(app, null), 3) { chunks += it.copyOf() }
        // Only the first three levels are checked, since more reads may complete before flush ends
        // the session.
        assertEquals(listOf(Level3.INSTANCE, Level6.INSTANCE, Level10.INSTANCE), levels.take(3))
        assertEquals(levels.size, chunks.size)
        // One read fills one chunk of minBuffer bytes.
        assertEquals(minBuffer, chunks[0].size)
        assertEquals(listOf<Byte>(0x10, 0x27), chunks[2].take(2)) // 10000 = 0x2710
    }

    @Test fun failingSendEndsSessionWithError() {
        mic(1000)
        var calls = 0
        // With Int.MAX_VALUE, flush is never called, so the session must end on its own after the
        // listener throws. One call shows it stops sending after the first failure.
        session(AudioManager.create(app, null), Int.MAX_VALUE) { calls++; throw IOException("socket closed") }
        assertEquals(1, calls)
        // The failure is shown to the user as a toast with the send-error string.
        assertEquals(app.getString(R.string.fatal_send_data_error), ShadowToast.getTextOfLatestToast())
    }

    @Test fun beepPlaysSelectedSound() {
        // Every created player reports a 100 ms clip with no preparation delay, so it can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val audio = AudioManager.create(app, null)
        audio.start()
        audio.start() // the same sound: the player is reused, not made again
        val sound = "android.resource://${app.packageName}/${AppDelegate.getSelectedSound().resId}"
        // single() fails if the second start made another player. The data source must be the
        // selected sound as an android.resource URI.
        assertEquals(DataSource.toDataSource(sound), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }

    @Test fun writtenChunksReachTrackAndOversizeIsDropped() {
        // A trampoline computation scheduler runs the write work at once on the test thread, so
        // written is complete when write returns.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        val written = mutableListOf<Int>()
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data.size }
        val audio = AudioManager.create(app, null)
        audio.release() // what MainActivity calls on the first voice packet: playback starts
        listOf(640, 2 * minBuffer + 1, 2 * minBuffer).forEach { audio.write(ByteArray(it)) }
        // A chunk of 2 * minBuffer + 1 bytes is dropped while exactly 2 * minBuffer passes, so the
        // limit is inclusive; a small chunk of 640 passes whole.
        assertEquals(listOf(640, 2 * minBuffer), written)
    }
}
