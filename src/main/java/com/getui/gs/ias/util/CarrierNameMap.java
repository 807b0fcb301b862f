/*
 * Lookup table from five-digit operator code strings to carrier display names, filled once in the
 * constructor; several codes share one name, and get returns null for unlisted codes.
 */
package com.getui.gs.ias.util;

import java.util.HashMap;

final class CarrierNameMap extends HashMap {
    CarrierNameMap() {
        this.put("46000", "中国移动");
        this.put("46002", "中国移动");
        this.put("46007", "中国移动");
        this.put("46008", "中国移动");
        this.put("46001", "中国联通");
        this.put("46006", "中国联通");
        this.put("46009", "中国联通");
        this.put("46003", "中国电信");
        this.put("46005", "中国电信");
        this.put("46011", "中国电信");
        this.put("46004", "中国卫通");
        this.put("46020", "中国铁通");
    }
}
