/*
 * Turns the location SDK's listener into one shared Observable. The first subscriber starts a
 * LocationClient that reports every SCAN_SPAN ms, later subscribers join the same stream, and the
 * client stops once the last subscriber leaves. Each good fix is also kept in last for getLast. A
 * failed fix ends the stream for every subscriber, and a later subscription starts a new client.
 */
package net.cd1369.sjy.android.util

import cn.wl.android.lib.miss.BaseMiss
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import io.reactivex.Observable
import net.cd1369.sjy.android.config.MyApp
import net.cd1369.sjy.android.event.LocationErrorEvent
import org.greenrobot.eventbus.EventBus

/**
 * The device's location fixes, one client shared by all subscribers.
 */
object LocationManager {
    /**
     * Milliseconds between fixes while the client runs.
     */
    private const val SCAN_SPAN = 10_000

    /**
     * Written in the listener and read by getLast from any thread, hence volatile.
     */
    @Volatile
    private var last: LatLng? = null

    /**
     * Fixes while subscribed; a failed fix posts LocationErrorEvent and ends the stream with an error.
     */
    private val global: Observable<BDLocation> by lazy {
        Observable.create<BDLocation> { emitter ->
            val client = LocationClient(MyApp.getContext())
            client.setLocOption(LocationClientOption().apply {
                setIsNeedAddress(true)
                setScanSpan(SCAN_SPAN)
            })
            client.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation) {
                    val type = location.locType
                    // Only GPS and network fixes count as success; any other locType is treated as
                    // an error.
                    if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                        last = LatLng(location.latitude, location.longitude)
                        emitter.onNext(location)
                    } else {
                        EventBus.getDefault().post(LocationErrorEvent(type))
                        // tryOnError does not throw if the stream has already ended. Ending the
                        // stream runs the cancellable, which stops the client.
                        emitter.tryOnError(BaseMiss(type, "定位失败"))
                    }
                }
            })
            emitter.setCancellable { client.stop() }
            client.start()
        }.share()
    }

    fun globalLocEvent(): Observable<BDLocation> = global

    /**
     * The last fix, or null before the first.
     */
    fun getLast(): LatLng? = last
}
