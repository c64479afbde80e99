// Stand-in for the Fabric SDK: a kit (feature module) Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
