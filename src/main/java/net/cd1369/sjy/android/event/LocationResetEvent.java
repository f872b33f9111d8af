/*
 * Immutable reset event; its constructor argument is stored as the delay flag that isDelay
 * returns.
 */
package net.cd1369.sjy.android.event;

/**
 * 定位地址重置事件
 */
public class LocationResetEvent {
    private final boolean delay;

    public LocationResetEvent(boolean fromRegister) {
        this.delay = fromRegister;
    }

    public boolean isDelay() {
        return delay;
    }
}
