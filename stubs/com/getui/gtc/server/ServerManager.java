/*
 * Stand-in for the Getui GTC core's server table (com.getui.gtc, not served by any registry).
 * Only the members GY and GS call. A server key ("gy.as", "gs.as", "gs.as.https", "gs.cs") maps to
 * a list of addresses: the setting, system property "gtc.server.<key>" (addresses joined by ","),
 * comes first; the built-in map an SDK adds is used where no setting is made.
 */
package com.getui.gtc.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerManager {
    private static final Map<String, List<String>> buildIn = new ConcurrentHashMap<>();
    // 每个 key 当前使用的地址下标
    private static final Map<String, Integer> current = new ConcurrentHashMap<>();

    public static void addBuildInServerMap(Map<String, List<String>> map) {
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            buildIn.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            current.remove(entry.getKey());
        }
    }

    /** The real core loads its cached server table here; the stand-in keeps its table in memory only. */
    public static void initServerMap(Context context) {
    }

    public static String getServer(String key) {
        List<String> servers = servers(key);
        if (servers.isEmpty()) {
            return null;
        }
        Integer index = current.get(key);
        return servers.get(index == null || index >= servers.size() ? 0 : index);
    }

    public static void confirmServer(String key, String server) {
        int index = servers(key).indexOf(server);
        if (index >= 0) {
            current.put(key, index);
        }
    }

    /** Moves past a server that failed; false when it was the last one, so the caller stops retrying. */
    public static boolean switchServer(String key, String server) {
        int next = servers(key).indexOf(server) + 1;
        if (next <= 0 || next >= servers(key).size()) {
            current.remove(key);
            return false;
        }
        current.put(key, next);
        return true;
    }

    private static List<String> servers(String key) {
        String setting = System.getProperty("gtc.server." + key);
        if (setting != null && !setting.isEmpty()) {
            return Arrays.asList(setting.split(","));
        }
        List<String> servers = buildIn.get(key);
        return servers == null ? new ArrayList<String>() : servers;
    }
}
