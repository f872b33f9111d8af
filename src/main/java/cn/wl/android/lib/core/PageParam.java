package cn.wl.android.lib.core;

/**
 * The page a list asks for (1-based) and its size; sent as "page" and "size".
 */
public class PageParam {
    private int page = 1;
    private final int size = 10;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }
}
