package unnamed

/**
 * Neither callback carries a reason or a result.
 */
interface DownloadCallback {
    fun onSuccess()
    fun onFailure()
}
