// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit (not served here): a Fabric kit
// that collects nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
