/*
 * Names the web documents by code and title, resolves a code to a document, and supplies each
 * document's page address.
 */
package net.cd1369.sjy.android.util

enum class WebDoc(val code: String, val title: String, private val url: String) {
    SERVICE("0", "用户协议", "http://file.docs.example/world/serviceProtocol.html"),
    PRIVACY("1", "隐私政策", "");

    /**
     * Returns a fixed fallback address when url is empty, as it is for PRIVACY.
     */
    fun getActualUrl(): String {
        return if (url.isEmpty())
            "http://file.docs.example/world/privacyService.html"
        else url
    }

    companion object {

        operator fun get(code: String): WebDoc {
            for (doc in values()) {
                if (doc.code == code) {
                    return doc
                }
            }
            return SERVICE
        }
    }

}
