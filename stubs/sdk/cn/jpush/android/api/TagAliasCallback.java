package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for JPush's TagAliasCallback: the answer to JPushInterface.setAliasAndTags. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
