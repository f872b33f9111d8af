/*
 * Checks that WXPayEntryActivity, handed a PayResp through wxAnswer, finishes itself and posts
 * exactly one WechatPayEvent, found among the events collected by g and carrying the response's
 * prepayId.
 */
package net.cd1369.sjy.android.wxapi

import com.tencent.mm.opensdk.modelpay.PayResp
import net.cd1369.sjy.android.event.WechatPayEvent
import net.cd1369.sjy.android.ui.activity.got
import net.cd1369.sjy.android.ui.activity.wxAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {
    @Test
    fun payAnswerPostsPrepayId() {
        val g = got()
        val a = wxAnswer(PayResp().apply { prepayId = "wx42" }, WXPayEntryActivity::class.java)
        assertTrue(a.isFinishing)
        assertEquals(listOf("wx42"), g.off().filterIsInstance<WechatPayEvent>().map { it.prepayId })
    }
}
