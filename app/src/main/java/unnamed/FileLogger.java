/*
 * Appends messages to a text log on external storage by reading the whole file, adding the new
 * entry and rewriting it. Each entry is "_$_" followed by the message and a newline; logFile
 * returns the same path.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileLogger {

    public static void log(String message) {
        writeLog(new Throwable(message), "");
    }

    public static File logFile() {
        String store = Environment.getExternalStorageDirectory().getPath() + "/telbenex/chat/log.txt";
        return new File(store);
    }

    private static void writeLog(Throwable throwable, String refresh) {
        appendLog(throwable, refresh);
    }

    private static void appendLog(Throwable throwable, String refresh) {
        String store = Environment.getExternalStorageDirectory().getPath() + "/telbenex/chat/log.txt";
        File file = new File(store);
        String pre = "";
        // When the file is absent the previous text stays empty, so the file ends up holding only
        // the new entry.
        if (file.exists()) {
            pre = IoUtils.readText(file, "utf8");
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            IoUtils.writeText(file, pre + "_$_" + throwable.getMessage() + refresh + "\n", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
