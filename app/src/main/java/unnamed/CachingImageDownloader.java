/*
 * Picasso downloader that fetches image URLs with OkHttp backed by an on-disk HTTP cache. The
 * constructors chain: a directory alone gets a size derived from the disk, a directory and size
 * build a client with that cache, and a ready client is used as is with whatever cache it carries.
 * load turns Picasso's policy flags into cache-control, runs the call synchronously and returns
 * the body stream.
 */
package unnamed;

import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * A download which downloads and caches images from the network using {@link OkHttpClient}.
 */
public final class CachingImageDownloader implements Downloader {

    private final Call.Factory httpClient;
    private final Cache cache;

    public CachingImageDownloader(File directory) {
        this(directory, calculateCacheSize(directory));
    }

    public CachingImageDownloader(File directory, long maxSize) {
        this(createClient(directory, maxSize));
    }

    public CachingImageDownloader(OkHttpClient client) {
        httpClient = client;
        // May be null when the client was built without a cache, which is why shutdown checks it.
        cache = client.cache();

    }

    private static OkHttpClient createClient(File directory, long maxSize) {
        final Cache cache = new Cache(directory, maxSize);
        return new OkHttpClient.Builder().cache(cache).build();
    }

    /**
     * Example: a 16 GiB volume gives 2% ≈ 327 MiB, clamped to 50 MiB; a 100 MiB volume gives 2
     * MiB, raised to 5 MiB; a StatFs failure keeps 5 MiB.
     */
    private static long calculateCacheSize(File directory) {
        long size = 5 * 1024 * 1024; // Default cache size is 5M.
        try {
            StatFs statFs = new StatFs(directory.getAbsolutePath());
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
            // Fall through and use default size.
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
    }

    /**
     * Open an input stream for the specified URL.
     *
     * @param uri          The URI to be loaded.
     * @param networkFlags Flags controlling cache reads and writes.
     */
    @Override
    public Downloader.Response load(Uri uri, int networkFlags)
            throws IOException {
        CacheControl cacheControl = null;
        if (networkFlags != 0) {
            // Offline-only forces a cache read; with nothing cached OkHttp answers 504, which the
            // code below turns into a ResponseException.
            if (NetworkPolicy.isOfflineOnly(networkFlags)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (NetworkPolicy.shouldReadFromDiskCache(networkFlags)) {
                    // noop
                } else {
                    builder.noCache();
                }

                if (NetworkPolicy.shouldWriteToDiskCache(networkFlags)) {
                    // noop
                } else {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        Request request = builder.build();
        okhttp3.Response response = httpClient.newCall(request).execute();
        int responseCode = response.code();
        // Any code of 300 or more, redirects included, closes the body and fails the load with the
        // code and flags.
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(),
                    networkFlags,
                    responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // The body stream stays open for Picasso to read; contentLength is -1 when unknown.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
