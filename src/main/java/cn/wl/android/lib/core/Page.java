package cn.wl.android.lib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: its items and where it stands.
 */
public class Page<T> {
    private List<T> list;
    private int page;
    private int size;
    private int total;

    public List<T> getList() {
        return list == null ? new ArrayList<>() : list;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }
}
