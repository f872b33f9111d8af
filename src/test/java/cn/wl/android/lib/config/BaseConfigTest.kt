package cn.wl.android.lib.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// the library on its own, without the app's Application
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseConfigTest {
    data class Item(val name: String, val count: Int)

    @Test
    fun storesTypedValuesObjectsAndListsUntilCleared() {
        val config = BaseConfig("job26")
        config.putString("s", "text")
        config.putInt("i", 7)
        config.putLong("l", 1L shl 40)
        config.putBoolean("b", true)
        config.putObject("o", Item("a", 2))
        config.putObject("list", listOf(Item("x", 1), Item("y", 2)))
        // a null object leaves the earlier value in place
        config.putObject("o", null)

        // a second store of the same name reads what the first wrote
        val again = BaseConfig("job26")
        assertEquals("text", again.getString("s"))
        assertEquals(7, again.getInt("i", 0))
        assertEquals(1L shl 40, again.getLong("l", 0))
        assertTrue(again.getBoolean("b", false))
        assertEquals(Item("a", 2), again.getObject("o", Item::class.java))
        val list = again.getList<Any>("list")!!
        assertEquals(2, list.size)
        assertEquals("y", (list[1] as Map<*, *>)["name"])
        // JSON that is not an Item reads as null
        again.putString("bad", "not json")
        assertNull(again.getObject("bad", Item::class.java))

        again.clear()
        assertEquals("none", config.getString("s", "none"))
        assertFalse(config.getBoolean("b", false))
        assertNull(config.getObject("o", Item::class.java))
        assertNull(config.getList<Any>("list"))
    }
}
