/*
 * Holds one boolean in a single instance created when the class loads; the value is false until
 * setEnabled changes it.
 */
package com.cybozu.kunailite.common;

public class SingletonFlag {
    private static SingletonFlag instance = new SingletonFlag();
    private boolean enabled = false;

    private SingletonFlag() {
    }

    public static SingletonFlag getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
