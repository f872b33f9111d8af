/*
 * Keeps app-wide values in the "data_config" BaseConfig store, reached through the lazily created
 * singleton that get() returns. Each reader has a fallback when nothing is stored: getFirstUse
 * answers true, getADConfig gives ADConfig.EMPTY and getVipList a new empty list. isOpenAds reads
 * through getADConfig, so before any config is saved it answers with ADConfig.EMPTY's status.
 */
package net.cd1369.sjy.android.config;

import cn.wl.android.lib.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

import net.cd1369.sjy.android.data.entity.ADConfig;
import net.cd1369.sjy.android.data.entity.VipEntity;

/**
 * App data kept between runs: first use, the ad config and the VIP plans.
 */
public class DataConfig extends BaseConfig {
    private static final String KEY_FIRST_USE = "first_use";
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_VIP_LIST = "vip_list";

    private static DataConfig instance;

    private DataConfig() {
        // The store name ties this object to the same saved data on every run, so changing it
        // would leave earlier values unread.
        super("data_config");
    }

    public static synchronized DataConfig get() {
        if (instance == null) {
            instance = new DataConfig();
        }
        return instance;
    }

    public boolean getFirstUse() {
        // Defaults to true, so a fresh install counts as first use until setFirstUse(false) is
        // stored.
        return getBoolean(KEY_FIRST_USE, true);
    }

    public void setFirstUse(boolean firstUse) {
        putBoolean(KEY_FIRST_USE, firstUse);
    }

    /**
     * The stored config, or ADConfig.EMPTY.
     */
    public ADConfig getADConfig() {
        ADConfig config = getObject(KEY_AD_CONFIG, ADConfig.class);
        return config == null ? ADConfig.EMPTY : config;
    }

    public void setADConfig(ADConfig config) {
        putObject(KEY_AD_CONFIG, config);
    }

    public boolean isOpenAds() {
        return getADConfig().isOpenStatus();
    }

    public List<VipEntity> getVipList() {
        List<VipEntity> list = getList(KEY_VIP_LIST, VipEntity.class);
        // When nothing is stored, each call gives a new list, so adding to it saves nothing;
        // setVipList must be called to persist changes.
        return list == null ? new ArrayList<>() : list;
    }

    public void setVipList(List<VipEntity> list) {
        putObject(KEY_VIP_LIST, list);
    }
}
