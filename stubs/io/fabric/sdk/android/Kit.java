// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served here): the base type of the
// kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * This is empty. Fabric's Kit is generic and declares abstract members.
 */
public abstract class Kit {
}
