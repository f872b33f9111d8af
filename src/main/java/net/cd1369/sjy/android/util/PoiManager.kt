/*
 * Runs a keyword place search limited to one city through Baidu PoiSearch and exposes the first
 * result page as an RxJava Observable. Each subscription creates its own PoiSearch, attaches a
 * PoiCallback bound to the emitter, then issues the city search. The callback pushes the single
 * result and completes. Disposal destroys the search object.
 */
package net.cd1369.sjy.android.util

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import io.reactivex.Emitter
import io.reactivex.Observable

object PoiManager {
    fun search(cityName: String, key: String): Observable<PoiResult> {
        return Observable.create<PoiResult> { op ->
            val search = PoiSearch.newInstance()
            op.setCancellable {
                search.destroy()
            }

            search.setOnGetPoiSearchResultListener(PoiCallback(op))
            search.searchInCity(
                PoiCitySearchOption()
                    .city(cityName)
                    .keyword(key)
                    .cityLimit(true)
                    .isReturnAddr(true)
                    .pageNum(0)
            )
        }
    }

    /**
     * Only the plain POI result is forwarded to the emitter; the detail and indoor callbacks are
     * left empty and emit nothing.
     */
    class PoiCallback(val op: Emitter<PoiResult>) : OnGetPoiSearchResultListener {
        override fun onGetPoiResult(result: PoiResult?) {
            op.onNext(result!!)
            op.onComplete()
        }

        override fun onGetPoiDetailResult(result: PoiDetailResult?) {

        }

        override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {

        }

        override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {

        }

    }
}
