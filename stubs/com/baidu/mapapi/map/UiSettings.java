// Stand-in for the map SDK's gesture settings.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean overlooking = true, rotate = true;

    UiSettings() {
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlooking;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotate;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }
}
