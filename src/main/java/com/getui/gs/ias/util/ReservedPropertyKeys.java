/*
 * List of 17 "$"-prefixed property keys covering location, app, device, network and duration
 * fields, built in the constructor; lookups through ArrayList.contains compare by equals, so
 * matching is exact and case-sensitive.
 */
package com.getui.gs.ias.util;

import java.util.ArrayList;

final class ReservedPropertyKeys extends ArrayList {

    ReservedPropertyKeys() {
        this.add("$country");
        this.add("$city");
        this.add("$province");
        this.add("$app_version");
        this.add("$channelId");
        this.add("$time");
        this.add("$lib_version");
        this.add("$manufacturer");
        this.add("$model");
        this.add("$os");
        this.add("$os_version");
        this.add("$screen_height");
        this.add("$screen_width");
        this.add("$wifi");
        this.add("$carrier");
        this.add("$network_type");
        this.add("$duration");
    }
}
