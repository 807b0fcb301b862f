package com.g.gysdk.did.cache;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件中的键值表, 以 JSON 保存
 */
public class MapFileStore {

    public static HashMap<String, String> readMap(String path, String charset) {
        HashMap<String, String> map = new HashMap<>();
        File file = new File(path);
        if (!file.isFile()) {
            return map;
        }
        try (FileInputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = input.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(data.toString(charset));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return map;
    }

    public static boolean writeMap(String path, HashMap<String, String> map) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(new JSONObject(map).toString().getBytes("UTF-8"));
            return true;
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }
}
