/*
 * Turns a city and an address into coordinates by wrapping the Baidu GeoCoder callback in an
 * RxJava Observable. Each subscription creates its own coder, registers the listener, then starts
 * the geocode request. The listener emits one value and then completes. A failed or empty lookup
 * arrives as EMPTY rather than through onError. Disposing the subscription destroys the coder.
 */
package net.cd1369.sjy.android.util

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import io.reactivex.Observable

object GeoHelper {
    val EMPTY: LatLng = LatLng(.0, .0)

    fun getGeo(city: String, cityName: String): Observable<LatLng> {
        return Observable.create<LatLng> { op ->
            val coder = GeoCoder.newInstance()
            // Destroying the coder on disposal releases it even when the subscriber leaves before
            // any result arrives.
            op.setCancellable {
                coder.destroy()
            }
            coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {
                    val result: LatLng? = geoCodeResult.location
                    // A missing location or any error code both produce EMPTY, so subscribers must
                    // compare against it to detect failure.
                    if (result == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        op.onNext(EMPTY)
                        op.onComplete()
                    } else {
                        val latitude = result.latitude
                        val longitude = result.longitude
                        op.onNext(LatLng(latitude, longitude))
                        op.onComplete()
                    }
                }

                override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {

                }

            })
            coder.geocode(GeoCodeOption().city(city).address(cityName))
        }
    }
}
