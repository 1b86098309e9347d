package transmission

import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Looper
import events.TransmitEvents
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import receive.DeviceNameReceiveEvent
import receive.DisconnectReceiveEvent
import receive.ReceiveEvent
import receive.VoiceReceiveEvent

/**
 * The frame writer and reader. A frame is one type byte, a 4-byte big-endian body length, then
 * the body: 0x01 voice (PCM bytes), 0x02 payload (UTF-8 text), 0x03 disconnect (no body).
 */
class DiscoveryOptions : TransmissionHandler {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The output of the socket given to the last receive, or null. */
    @Volatile
    private var output: OutputStream? = null
    /** Whether the loss of the current socket was already reported by transmit. */
    private val lossReported = AtomicBoolean(false)
    @Volatile
    private var reader: Thread? = null
    private var burstEnd: Runnable? = null

    override fun transmit(transmitEvents: TransmitEvents, ifOtherDeviceDisconnectedAction: () -> Unit) {
        try {
            writeFrame(output ?: throw IOException("No connection to write to"), transmitEvents)
        } catch (e: IOException) {
            if (lossReported.compareAndSet(false, true)) mainHandler.post(ifOtherDeviceDisconnectedAction)
        }
    }

    override fun receive(
        connectionSocket: BluetoothSocket,
        onReceiveEventObtainedAction: (ReceiveEvent) -> Unit,
        onEndIncomingTransmissionAction: () -> Unit,
        onErrorAction: (Throwable) -> Unit,
    ) {
        refresh()
        lossReported.set(false)
        output = try {
            connectionSocket.outputStream
        } catch (e: IOException) {
            null
        }
        lateinit var current: Thread
        // Ends a talk burst: the sender marks no end, so silence for BURST_END_MS ends it.
        val endOfBurst = Runnable { if (reader === current) onEndIncomingTransmissionAction() }
        burstEnd = endOfBurst
        current = thread(start = false, isDaemon = true, name = "bt-reader") {
            try {
                val input = DataInputStream(BufferedInputStream(connectionSocket.inputStream))
                while (true) {
                    val event = readEvent(input) ?: continue
                    mainHandler.post { if (reader === current) onReceiveEventObtainedAction(event) }
                    if (event is VoiceReceiveEvent) {
                        mainHandler.removeCallbacks(endOfBurst)
                        mainHandler.postDelayed(endOfBurst, BURST_END_MS)
                    }
                }
            } catch (e: Exception) {
                mainHandler.removeCallbacks(endOfBurst)
                // Stopped here, or the socket was closed on this side: nothing to report.
                if (reader === current && connectionSocket.isConnected) {
                    try {
                        connectionSocket.close()
                    } catch (closeError: IOException) {
                        // The socket is lost either way.
                    }
                    mainHandler.post { if (reader === current) onErrorAction(e) }
                }
            }
        }
        reader = current
        current.start()
    }

    override fun refresh() {
        burstEnd?.let(mainHandler::removeCallbacks)
        burstEnd = null
        reader?.interrupt()
        reader = null
        output = null
    }

    companion object {
        const val TYPE_VOICE = 0x01
        const val TYPE_PAYLOAD = 0x02
        const val TYPE_DISCONNECT = 0x03
        const val MAX_BODY = 64 * 1024
        /** Voice goes in frames no larger than this, so a phone with a small play buffer takes them. */
        const val MAX_VOICE_FRAME = 640
        const val BURST_END_MS = 500L

        /**
         * Writes the event's frames whole, under the stream's lock, and flushes. The voice bytes
         * are copied first: the recorder refills its buffer on the next read.
         */
        @JvmStatic
        fun writeFrame(out: OutputStream, event: TransmitEvents) {
            val frames = ByteArrayOutputStream()
            DataOutputStream(frames).apply {
                when (event) {
                    is TransmitEvents.Voice -> for (start in event.data.indices step MAX_VOICE_FRAME) {
                        val length = minOf(MAX_VOICE_FRAME, event.data.size - start)
                        writeByte(TYPE_VOICE)
                        writeInt(length)
                        write(event.data, start, length)
                    }
                    is TransmitEvents.Payload -> {
                        val body = event.value.toByteArray(Charsets.UTF_8)
                        writeByte(TYPE_PAYLOAD)
                        writeInt(body.size)
                        write(body)
                    }
                    TransmitEvents.Disconnect -> {
                        writeByte(TYPE_DISCONNECT)
                        writeInt(0)
                    }
                }
            }
            synchronized(out) {
                frames.writeTo(out)
                out.flush()
            }
        }

        /** Reads one frame; null for a type this side does not know (its body is skipped). */
        private fun readEvent(input: DataInputStream): ReceiveEvent? {
            val type = input.readUnsignedByte()
            val length = input.readInt()
            if (length < 0 || length > MAX_BODY) throw IOException("Bad frame length $length")
            val body = ByteArray(length).also(input::readFully)
            return when (type) {
                TYPE_VOICE -> VoiceReceiveEvent(body)
                TYPE_PAYLOAD -> DeviceNameReceiveEvent(String(body, Charsets.UTF_8))
                TYPE_DISCONNECT -> DisconnectReceiveEvent
                else -> null
            }
        }
    }
}
