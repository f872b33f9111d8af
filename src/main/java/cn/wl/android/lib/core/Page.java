package cn.wl.android.lib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list.
 */
public class Page<T> {
    private List<T> list;

    public List<T> getList() {
        return list == null ? new ArrayList<>() : list;
    }
}
