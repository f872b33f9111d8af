/*
 * Immutable failure event holding an int location-type code, set once in the constructor.
 */
package net.cd1369.sjy.android.event;

/**
 * 定位失败后的失败事件
 */
public class LocationErrorEvent {

    private final int locType;

    public LocationErrorEvent(int locType) {
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }
}
