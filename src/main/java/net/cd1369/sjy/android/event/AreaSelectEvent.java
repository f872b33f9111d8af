/*
 * Immutable event that carries one AreaEntity, fixed at construction and read back through its
 * getter.
 */
package net.cd1369.sjy.android.event;

import net.cd1369.sjy.android.data.entity.AreaEntity;

public class AreaSelectEvent {

    private final AreaEntity area;

    public AreaSelectEvent(AreaEntity area) {
        this.area = area;
    }

    public AreaEntity getArea() {
        return area;
    }
}
