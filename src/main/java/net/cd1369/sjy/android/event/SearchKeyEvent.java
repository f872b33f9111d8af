/*
 * Immutable event carrying one search key string, set at construction.
 */
package net.cd1369.sjy.android.event;

/**
 * 搜索输入内容监听事件
 */
public class SearchKeyEvent {
    private final String key;

    public SearchKeyEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
