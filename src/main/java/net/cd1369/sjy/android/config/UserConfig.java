/*
 * Keeps the signed-in state, the user and the map area choices in the "user_config" store, behind
 * a lazily created singleton. getUser falls back to UserEntity's empty value, while getLastArea
 * and getAreaHistory may return null when nothing is stored. addAreaHistory reads the history,
 * edits it and writes back a list cut to HISTORY_SIZE entries, so that method never saves more
 * than nine areas.
 */
package net.cd1369.sjy.android.config;

import cn.wl.android.lib.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

import net.cd1369.sjy.android.data.entity.AreaEntity;
import net.cd1369.sjy.android.data.entity.UserEntity;

/**
 * The signed-in user and the areas chosen on the map.
 */
public class UserConfig extends BaseConfig {
    private static final String KEY_LOGIN = "login_status";
    private static final String KEY_USER = "user";
    private static final String KEY_LAST_AREA = "last_area";
    private static final String KEY_AREA_HISTORY = "area_history";
    /**
     * The cap on saved history; addAreaHistory keeps only the newest nine.
     */
    private static final int HISTORY_SIZE = 9;

    private static UserConfig instance;

    private UserConfig() {
        super("user_config");
    }

    public static synchronized UserConfig get() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }

    public boolean getLoginStatus() {
        return getBoolean(KEY_LOGIN, false);
    }

    public void setLoginStatus(boolean status) {
        putBoolean(KEY_LOGIN, status);
    }

    /**
     * The stored user, or UserEntity.Empty.
     */
    public UserEntity getUser() {
        UserEntity user = getObject(KEY_USER, UserEntity.class);
        return user == null ? UserEntity.Companion.getEmpty() : user;
    }

    public void setUser(UserEntity user) {
        putObject(KEY_USER, user);
    }

    public AreaEntity getLastArea() {
        return getObject(KEY_LAST_AREA, AreaEntity.class);
    }

    public void setLastArea(AreaEntity area) {
        putObject(KEY_LAST_AREA, area);
    }

    public List<AreaEntity> getAreaHistory() {
        // Null when no history has been stored; addAreaHistory treats that as an empty list.
        return getList(KEY_AREA_HISTORY, AreaEntity.class);
    }

    /**
     * Newest first, each area once.
     */
    public void addAreaHistory(AreaEntity area) {
        List<AreaEntity> history = getAreaHistory();
        if (history == null) {
            history = new ArrayList<>();
        }
        // Walks backwards so that remove(i) does not shift entries still to be checked; every
        // entry with the same id is removed, not only the first.
        for (int i = history.size() - 1; i >= 0; i--) {
            // Matches on id alone, so an area with a new name or centre replaces the older entry.
            if (history.get(i).getId().equals(area.getId())) {
                history.remove(i);
            }
        }
        // Example: history [B, A, C] plus A gives [A, B, C]. With nine stored and a new tenth
        // area, the subList below drops the oldest, last entry.
        history.add(0, area);
        putObject(KEY_AREA_HISTORY, history.subList(0, Math.min(HISTORY_SIZE, history.size())));
    }
}
