package net.cd1369.sjy.android.event;

/**
 * 广告已经播放完成
 */
public class ADFinishEvent {
}
