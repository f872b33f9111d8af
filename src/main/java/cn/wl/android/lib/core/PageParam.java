package cn.wl.android.lib.core;

/**
 * The page a list asks for (1-based) and its size; sent as "page" and "size".
 */
public class PageParam {
    public static final int DEFAULT_SIZE = 10;

    private int page = 1;
    private final int size;

    public PageParam() {
        this(DEFAULT_SIZE);
    }

    public PageParam(int size) {
        this.size = size;
    }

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
