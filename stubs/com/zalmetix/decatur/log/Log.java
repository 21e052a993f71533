// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Writes through android.util.Log and, once init has named a folder, to core.log in it.
 */
public class Log {
    private static Writer file;

    public static synchronized void init(String path) throws IOException {
        final File folder = new File(path);
        folder.mkdirs();
        final Writer opened = new FileWriter(new File(folder, "core.log"), true);
        if (file != null) {
            file.close();
        }
        file = opened;
    }

    public static boolean isLoggingEnabled() {
        return true;
    }

    public static void d(String tag, String text) {
        android.util.Log.d(tag, text);
        write("D", tag, text);
    }

    public static void w(String tag, String text) {
        android.util.Log.w(tag, text);
        write("W", tag, text);
    }

    public static void e(String tag, String text) {
        android.util.Log.e(tag, text);
        write("E", tag, text);
    }

    public static void e(Throwable throwable) {
        e("Exception", android.util.Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String text, StackTraceElement[] trace) {
        final StringBuilder lines = new StringBuilder(text);
        for (StackTraceElement element : trace) {
            lines.append("\n\tat ").append(element);
        }
        e(tag, lines.toString());
    }

    public static void logNotification(String name, int type, int core, int identifier, int value) {
        d("Notification", name + ": type " + type + ", core " + core + ", id " + identifier + ", value " + value);
    }

    public static void appInfo(Context context) {
        d("AppInfo", context.getPackageName() + " started");
    }

    private static synchronized void write(String level, String tag, String text) {
        if (file == null) {
            return;
        }
        try {
            file.write(new Date() + " " + level + "/" + tag + ": " + text + "\n");
            file.flush();
        } catch (IOException e) {
            android.util.Log.w("Log", "Can't write the log file: " + e);
        }
    }
}
