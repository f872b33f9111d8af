/*
 * Caches the area list from the common API for an hour after its last subscriber leaves, and
 * answers lookups on it: name search, lookup by code, and grouping by each area's code field. Each
 * query maps over a fresh copy of the cached list.
 */
package net.cd1369.sjy.android.config

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import net.cd1369.sjy.android.data.entity.AreaCodeEntity
import net.cd1369.sjy.android.data.entity.AreaEntity

object AreaCacheHelper {
    private val globalArea by lazy {
        MyApi.common.getAreaListCode()
            .replay(1)
            .refCount(60, TimeUnit.MINUTES)
    }

    /**
     * toMutableList makes a new list for each emission, so changing the result does not touch the
     * replayed cache.
     */
    private fun globalAreaClone(): Observable<MutableList<AreaEntity>> = globalArea.map {
        it.toMutableList()
    }

    /**
     * An empty name returns an empty list without a request, instead of matching every area.
     */
    fun filterAreaByName(name: String): Observable<List<AreaEntity>> = if (name.isEmpty()) {
        Observable.just(ArrayList<AreaEntity>())
    } else {
        globalAreaClone()
            .map { list ->
                list.filter {
                    it.name.contains(name)
                }
            }
    }

    //根据地区码查找地区名字
    fun findAreaByCode(code: String): Observable<AreaEntity> = globalAreaClone()
        .observeOn(Schedulers.io())
        .map { res ->
            res.find {
                sameCity(it.id, code)
            } ?: AreaEntity.EMPTY
        }

    /**
     * Matches on the first four characters of two six-character codes: 110105 and 110101 match,
     * but 110105 and 120105 do not. Codes of any other length never match.
     */
    private fun sameCity(code: String, other: String): Boolean {
        if (code.length != 6) return false
        if (other.length != 6) return false
        for (i in 0 until 4) {
            if (code[i] != other[i])
                return false
        }
        return true
    }

    fun obtainAreaCode(): Observable<List<AreaCodeEntity>> = globalAreaClone().map { res ->
        val list = ArrayList<AreaCodeEntity>()
        // Groups areas in first-seen order. The map finds each code's group, and list holds one
        // AreaCodeEntity per code that shares the same mutable list, so later adds appear in it.
        val map = LinkedHashMap<String, MutableList<AreaEntity>>()
        res.forEach {
            val code = it.code
            var areaList = map[code]
            if (areaList == null) {
                areaList = ArrayList()
                areaList.add(it)
                val areaCodeEntity = AreaCodeEntity(code, areaList)
                map[code] = areaList
                list.add(areaCodeEntity)
            } else {
                areaList.add(it)
            }
        }
        list
    }
}
