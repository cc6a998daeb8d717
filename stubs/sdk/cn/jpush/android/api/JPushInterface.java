package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface): no push server here,
 * so it keeps the registration in the log and accepts every alias and tag set.
 */
public class JPushInterface {

    public static void init(Context context) {
        Log.i("JPush", "init " + context.getPackageName());
    }

    /** Accepts the alias and tags and answers the callback with code 0 (success). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Log.i("JPush", "alias " + alias + " tags " + tags);
        // Calls back at once; JPush answers asynchronously.
        callback.gotResult(0, alias, tags);
    }
}
