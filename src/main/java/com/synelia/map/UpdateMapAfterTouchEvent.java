package com.synelia.map;

/**
 * Told when the user puts a finger on the map and lifts it.
 */
public interface UpdateMapAfterTouchEvent {
    void onActionUp();

    void onActionDown();
}
