/*
 * Event object carrying one prepayId string and no other state.
 */
package net.cd1369.sjy.android.event

class WechatPayEvent(val prepayId: String)
