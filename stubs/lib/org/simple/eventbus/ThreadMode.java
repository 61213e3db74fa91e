/*
 * Stand-in for AndroidEventBus (org.simple.eventbus): where a subscriber is called.
 */
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper. */
    MAIN
}
