package receive

/** What the reader turns each frame from the peer into. */
sealed interface ReceiveEvent

/** A chunk of the peer's voice (16-bit PCM). */
class VoiceReceiveEvent(val data: ByteArray) : ReceiveEvent

/** The peer's text payload; it carries the peer's location JSON. */
data class DeviceNameReceiveEvent(val name: String) : ReceiveEvent

/** The peer is closing the connection. */
data object DisconnectReceiveEvent : ReceiveEvent
