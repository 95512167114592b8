package unnamed

/** The header of a file sent by the server: its name, block count, size and request id. */
data class NetworkInfo(@JvmField val label: String, val blockCount: Int, val size: Int, val reqId: Int)
