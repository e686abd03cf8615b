// Stand-in for AMap's PoiResult (the real SDK is not used here).
package com.amap.api.services.poisearch

import com.amap.api.services.core.PoiItem

class PoiResult(val pois: ArrayList<PoiItem>)
