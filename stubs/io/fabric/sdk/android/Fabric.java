// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served here): with() starts no
// kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
