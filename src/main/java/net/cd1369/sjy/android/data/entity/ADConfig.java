/*
 * Plain holder for one ad configuration: app and position ids, an on/off flag, the unit ids for
 * each ad format, and two timing values. Equality and hashing compare every field except id and
 * createTime, so two configs loaded at different times with the same settings are equal. toString
 * is the reverse: it prints id and createTime but leaves out both timing values.
 */
package net.cd1369.sjy.android.data.entity;

import java.util.Objects;

public class ADConfig {

    /**
     * One shared instance built with the no-arg constructor, so every reference field is null,
     * openStatus is false and both times are 0. The setters are public, so setting a field on it
     * changes the value every holder of EMPTY sees.
     */
    public static final ADConfig EMPTY = new ADConfig();

    private String id;
    private String appId;
    private String posId;
    private boolean openStatus;
    /**
     * type and temp are boxed and stay null until set, unlike openStatus, which defaults to false.
     */
    private Integer type;
    private Integer temp;
    private String splashId;
    private String flowId;
    private String videoId;
    private String bannerId;
    private String plaqueId;

    /**
     * 开屏广告的延迟时间
     */
    private long adDaleyTime;

    /**
     * 信息流, 激励视频, 插屏广告的切换时间
     */
    private long adIntervalTime;

    /**
     * createTime is boxed and may be null, while the two timing fields above are primitive and
     * read 0 when unset.
     */
    private Long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public boolean isOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getTemp() {
        return temp;
    }

    public void setTemp(Integer temp) {
        this.temp = temp;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getPlaqueId() {
        return plaqueId;
    }

    public void setPlaqueId(String plaqueId) {
        this.plaqueId = plaqueId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public long getAdDaleyTime() {
        return adDaleyTime;
    }

    public void setAdDaleyTime(long adDaleyTime) {
        this.adDaleyTime = adDaleyTime;
    }

    public long getAdIntervalTime() {
        return adIntervalTime;
    }

    public void setAdIntervalTime(long adIntervalTime) {
        this.adIntervalTime = adIntervalTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares classes with getClass rather than instanceof, so an instance of a subclass is
        // never equal to a plain ADConfig.
        if (o == null || getClass() != o.getClass()) return false;
        ADConfig adConfig = (ADConfig) o;
        // Objects.equals on the two long fields autoboxes them and compares their values, which
        // gives the same result as ==.
        return openStatus == adConfig.openStatus &&
                Objects.equals(appId, adConfig.appId) &&
                Objects.equals(posId, adConfig.posId) &&
                Objects.equals(type, adConfig.type) &&
                Objects.equals(temp, adConfig.temp) &&
                Objects.equals(splashId, adConfig.splashId) &&
                Objects.equals(flowId, adConfig.flowId) &&
                Objects.equals(videoId, adConfig.videoId) &&
                Objects.equals(bannerId, adConfig.bannerId) &&
                Objects.equals(plaqueId, adConfig.plaqueId) &&
                Objects.equals(adDaleyTime, adConfig.adDaleyTime) &&
                Objects.equals(adIntervalTime, adConfig.adIntervalTime);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the twelve fields that equals compares, leaving out id and createTime, so
        // equal configs always get equal hash codes.
        return Objects.hash(appId, posId, openStatus, type, temp, splashId, flowId, videoId, bannerId, plaqueId, adDaleyTime, adIntervalTime);
    }

    @Override
    public String toString() {
        // Unlike equals, this prints id and createTime but omits adDaleyTime and adIntervalTime,
        // so two printed configs can look the same yet differ in their timing values.
        return "ADConfig{" +
                "id='" + id + '\'' +
                ", appId='" + appId + '\'' +
                ", posId='" + posId + '\'' +
                ", openStatus=" + openStatus +
                ", type=" + type +
                ", temp=" + temp +
                ", splashId='" + splashId + '\'' +
                ", flowId='" + flowId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", bannerId='" + bannerId + '\'' +
                ", plaqueId='" + plaqueId + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
