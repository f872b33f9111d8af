/*
 * Shows a static about page: getLayoutResource supplies the layout, initViewCreated sets the top
 * bar title, bolds the name text and wires the back arrow, and start launches the screen from any
 * context.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.wl.android.lib.ui.BaseActivity

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

class AboutAppActivity : BaseActivity(){
    override fun getLayoutResource(): Any? {
        return R.layout.activity_about_app
    }

    override fun initViewCreated(savedInstanceState: Bundle?) {

        findViewById<View>(R.id.item_top_bar).findViewById<TextView>(R.id.text_page).text = "关于我们"
        findViewById<TextView>(R.id.text_name).paint.isFakeBoldText = true
        // The back arrow calls onBackPressed, so it behaves like the system back key.
        findViewById<View>(R.id.item_top_bar).findViewById<ImageView>(R.id.image_back)
                .doClick {
                    onBackPressed()
                }


    }
    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, AboutAppActivity::class.java)
            // NEW_TASK lets a context that is not an activity start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // A null context throws here through the !! assertion.
            context!!.startActivity(intent)
        }
        }
    }
