/*
 * Static helpers that gzip-compress and decompress whole byte arrays in memory. Both methods log
 * any exception and return null instead of throwing, so callers must check for null, and every
 * stream they open is closed in the finally block whether or not the work succeeded.
 */
package com.getui.gs.ias.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static byte[] compress(byte[] data) {
        byte[] compressed = null;
        ByteArrayOutputStream byteOutput = null;
        GZIPOutputStream gzipOutput = null;

        byte[] result;
        try {
            byteOutput = new ByteArrayOutputStream();
            gzipOutput = new GZIPOutputStream(byteOutput);
            gzipOutput.write(data);
            // finish writes the gzip trailer into byteOutput; without it toByteArray would return
            // an incomplete stream.
            gzipOutput.finish();
            compressed = byteOutput.toByteArray();
            return compressed;
        } catch (Exception e) {
            Logger.logThrowable(e);
            // compressed is still null here because toByteArray is the last step and assigns it
            // only on success, so a failure such as null data yields null.
            result = compressed;
        } finally {
            if (gzipOutput != null) {
                try {
                    gzipOutput.close();
                } catch (Exception closeError) {
                    Logger.logThrowable(closeError);
                }
            }

            if (byteOutput != null) {
                try {
                    byteOutput.close();
                } catch (Exception closeError) {
                    Logger.logThrowable(closeError);
                }
            }

        }

        return result;
    }

    public static byte[] decompress(byte[] data) {
        byte[] decompressed = null;
        ByteArrayInputStream byteInput = null;
        GZIPInputStream gzipInput = null;
        ByteArrayOutputStream byteOutput = null;

        byte[] result;
        try {
            byteInput = new ByteArrayInputStream(data);
            // An empty or non-gzip array fails right in this constructor, which lands in the catch
            // and gives a null result.
            gzipInput = new GZIPInputStream(byteInput);
            byteOutput = new ByteArrayOutputStream();

            int read;
            // Copies one byte at a time until read returns -1 at the end of the decompressed data.
            while((read = gzipInput.read()) != -1) {
                byteOutput.write(read);
            }

            decompressed = byteOutput.toByteArray();
            return decompressed;
        } catch (Exception e) {
            Logger.logThrowable(e);
            result = decompressed;
        } finally {
            // Closing gzipInput also closes byteInput under it; closing a ByteArrayInputStream has
            // no effect, so the later close is harmless.
            if (gzipInput != null) {
                try {
                    gzipInput.close();
                } catch (Exception closeError) {
                    Logger.logThrowable(closeError);
                }
            }

            if (byteOutput != null) {
                try {
                    byteOutput.close();
                } catch (Exception closeError) {
                    Logger.logThrowable(closeError);
                }
            }

            if (byteInput != null) {
                try {
                    byteInput.close();
                } catch (Exception closeError) {
                    Logger.logThrowable(closeError);
                }
            }

        }

        return result;
    }
}
