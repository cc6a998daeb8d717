package unnamed

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

object UriPathResolver {

    /**
     * The file path of a picked image: a file uri gives its own path, any other uri is copied into
     * the cache directory first.
     */
    fun getPath(context: Context, uri: Uri): String {
        if ("file" == uri.scheme) return uri.path ?: ""
        // Every picked uri is copied to the same file name, so each call overwrites the previous
        // copy.
        val file = File(context.cacheDir, "picked_image")
        // When no stream is returned, the path is still returned and points to an older copy or to
        // no file.
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    /**
     * The named directory under the external cache when external storage is mounted, else under
     * the internal cache.
     */
    fun getDiskCacheDir(context: Context, name: String): String {
        val external = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) context.externalCacheDir else null
        return (external ?: context.cacheDir).path + File.separator + name
    }
}
