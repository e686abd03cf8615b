package com.dorraro.rccx.net

import java.io.File

import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * One request over xUtils. Params go on the query string for GET, as a form body for POST,
 * as multipart once a file is added, and as a JSON body when [form] is false. Content set with
 * setContent is the whole body; params added beside it go on the query string.
 */
class HttpParams(url: String, form: Boolean = true) {
    private val params = RequestParams(url).apply { isAsJsonContent = !form }

    fun addParams(key: String, value: String): HttpParams = apply { params.addParameter(key, value) }

    fun addParams(map: Map<String, String>): HttpParams = apply { map.forEach { (k, v) -> params.addParameter(k, v) } }

    fun setContent(content: String): HttpParams = apply { params.bodyContent = content }

    /** The map goes out as one JSON object; JSONArray values stay JSON arrays. */
    fun setContent(map: Map<String, Any>): HttpParams = setContent(JSONObject(map).toString())

    fun addFile(file: File): HttpParams = apply {
        params.isMultipart = true
        params.addBodyParameter("file", file)
    }

    fun <T> post(callback: Callback.CommonCallback<T>) {
        x.http().post(params, callback)
    }

    fun <T> get(callback: Callback.CommonCallback<T>) {
        x.http().get(params, callback)
    }

    /** Writes the answer to [path]; the callback gets the saved file. */
    fun <T> download(path: String, callback: Callback.CommonCallback<T>) {
        params.saveFilePath = path
        x.http().get(params, callback)
    }
}
