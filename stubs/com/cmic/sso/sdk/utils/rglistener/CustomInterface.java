/*
 * Stand-in for the China Mobile one-click-login SDK (a sign-in service, not served by any
 * registry): the click listener of a view added to the authorization page.
 */
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
