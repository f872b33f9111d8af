/*
 * Starts file downloads through a lazily created DownloadUtils and resolves where a named file is
 * saved.
 */
package net.cd1369.sjy.android.util

import cn.wl.android.lib.utils.DownloadUtils
import cn.wl.android.lib.utils.Toasts

import net.cd1369.sjy.android.config.MyApp

object DownloadHelper {

    val mManager by lazy { DownloadUtils(MyApp.getContext()) }

    //请求下载
    fun requestDownload(path: String, name: String) {
        // Any exception from starting the download shows a failure toast and is not rethrown to
        // the caller.
        try {
            mManager.start(path, name)
        } catch (e: Exception) {
            Toasts.show("下载失败")
            e.printStackTrace()
        }
    }

    fun getApkPath(name: String): String = mManager.getCurrentDownloadPath(name)

}
