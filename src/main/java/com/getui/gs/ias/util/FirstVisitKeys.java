/*
 * Single-element list holding the "$firstvisittime" key, filled on construction.
 */
package com.getui.gs.ias.util;

import java.util.ArrayList;

final class FirstVisitKeys extends ArrayList {
    FirstVisitKeys() {
        this.add("$firstvisittime");
    }
}
