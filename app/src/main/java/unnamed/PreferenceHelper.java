/*
 * Writes boolean and string values into one private shared-preferences file; with a null context
 * nothing is saved, apart from a string being recorded in an in-memory map.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class PreferenceHelper {

    /**
     * Holds the last string passed to putString for each key, even when no preferences could be
     * opened.
     */
    private static Map<String, String> cache = new ArrayMap<>();

    public static synchronized SharedPreferences getPrefs(Context context) {
        if (context != null) {
            return context.getSharedPreferences("com.telbenex.main", Context.MODE_PRIVATE);
        }
        return null;
    }

    public static synchronized void putBoolean(Context context, String key, boolean b) {
        SharedPreferences sharedPreferences = getPrefs(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, b);
            // apply saves asynchronously: the new value is visible in memory at once while the
            // disk write may still be pending.
            editor.apply();
        }
    }

    public static synchronized void putString(Context context, String key, String s) {
        SharedPreferences sharedPreferences = getPrefs(context);
        cache.put(key, s);
        if (sharedPreferences != null) {
            synchronized (key) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, s);
                editor.apply();
            }
        }
    }
}
