package events

/**
 * What one phone sends to the other over the socket. Each event becomes one frame (see
 * transmission.DiscoveryOptions): a type byte, a 4-byte big-endian length, then the body.
 */
sealed class TransmitEvents {
    /** Recorded PCM bytes; the sender copies them when it builds the frame. */
    class Voice(val data: ByteArray) : TransmitEvents()

    /** A text payload (the location JSON), sent as UTF-8. */
    data class Payload(val value: String) : TransmitEvents()

    /** Sent before the socket is closed on purpose. */
    data object Disconnect : TransmitEvents()
}
