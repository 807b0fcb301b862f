package com.g.gysdk.app.cache;

import android.database.Cursor;

import java.io.Closeable;

public class CursorUtil {

    public static void close(Cursor cursor) {
        closeQuietly(cursor);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }
}
