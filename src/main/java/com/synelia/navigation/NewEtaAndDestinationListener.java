/*
 * Callback interface that receives an updated ETA value together with a distance.
 */
package com.synelia.navigation;

public interface NewEtaAndDestinationListener {
    void onNewEtaDistance(long eta, int distance);
}
