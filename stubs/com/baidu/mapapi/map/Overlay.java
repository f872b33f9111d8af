// Stand-in for the map SDK's overlay base.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) map.overlays.remove(this);
        map = null;
    }
}
