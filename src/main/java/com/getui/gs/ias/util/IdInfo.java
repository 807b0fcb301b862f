/*
 * Immutable pair of an ID string and a tracking-limited flag, creatable only inside this package.
 */
package com.getui.gs.ias.util;

public final class IdInfo {

    private final String id;
    private final boolean trackingLimited;

    IdInfo(String id, boolean trackingLimited) {
        this.id = id;
        this.trackingLimited = trackingLimited;
    }

    public String getId() {
        return this.id;
    }
}
