// Stand-in for the Fabric crash-reporting SDK, which no registry serves: it keeps the kits it is
// given and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Object[] kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = kits;
    }
}
