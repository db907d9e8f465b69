package za

import android.content.Context
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.zendevan.android.getZendevanAuth

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import za.cyvevan.BasePage
import za.cyvevan.LoginToken
import za.cyvevan.SupportMetadata
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.zalneren.Persistence

/**
 * The app's calls to its API. A path is relative to [baseUrl] ("users/me"); a HAL href or an upload URL is taken
 * as it is. Calls to the API's host carry the session's bearer token, models go out and come back through the
 * app's Gson, and every failure reaches the subscriber as an [ActivatorException] with its support code. Calls
 * run on the io scheduler.
 */
class RequestMaker(
    context: Context,
    private val gson: Gson,
    private val persistence: Persistence,
    private val client: OkHttpClient = OkHttpClient(),
) {
    private val context = context.applicationContext

    /**
     * The API root: the setting [Environments.API_ENDPOINT_SETTING] when it is given, else the environment picked
     * in the development menu, else the built-in endpoint.
     */
    val baseUrl: String
        get() = System.getProperty(Environments.API_ENDPOINT_SETTING)
            ?: persistence.environment?.baseUrl?.takeIf { it.isNotEmpty() }
            ?: BuildConfig.API_ENDPOINT

    fun <T : Any> get(path: String, type: Type, query: Map<String, String> = emptyMap()): Single<T> =
        call { send(request(path, query).get(), type) }

    fun <T : Any> put(path: String, body: Any?, type: Type): Single<T> =
        call { send(request(path).put(json(body)), type) }

    fun <T : Any> post(path: String, body: Any?, type: Type): Single<T> =
        call { send(request(path).post(json(body)), type) }

    fun <T : Any> patch(path: String, body: Any?, type: Type): Single<T> =
        call { send(request(path).patch(json(body)), type) }

    /** The items of the page at [path] and of every page its `next` links lead to, in order. */
    fun <T : Parcelable> getAllPages(path: String, itemType: Type, query: Map<String, String> = emptyMap()): Single<List<T>> =
        call {
            val pageType = TypeToken.getParameterized(BasePage::class.java, itemType).type
            val items = mutableListOf<T>()
            var page: BasePage<T>? = send(request(path, query).get(), pageType)
            while (page != null) {
                items += page.items.orEmpty()
                page = page.links?.next?.href?.let { send(request(it).get(), pageType) }
            }
            items
        }

    /** Puts [file] to an upload URL that a model gave (`upload_url`); emits the server's (consumed) response. */
    fun upload(url: String, file: File, contentType: String = "image/jpeg"): Observable<Response> =
        call { execute(request(url).put(file.asRequestBody(contentType.toMediaType()))).also { it.close() } }
            .toObservable()

    /** Saves what [url] serves (a logo, an image, an APK) into [into]; a failed download leaves [into] as it was. */
    fun download(url: String, into: File): Completable =
        call {
            execute(request(url).get()).use { response ->
                val part = File(into.path + ".part")
                part.outputStream().use { response.body!!.byteStream().copyTo(it) }
                if (!part.renameTo(into)) throw ActivatorException(SupportCode.UNKNOWN, "cannot write $into")
            }
        }.ignoreElement()

    /** A request's failure after its caller has gone (cancelled as a screen pauses) is dropped, not thrown on its thread. */
    private fun <T : Any> call(block: () -> T): Single<T> = Single.create<T> { emitter ->
        try { emitter.onSuccess(block()) } catch (e: Exception) { emitter.tryOnError(e) }
    }.subscribeOn(Schedulers.io())

    private fun json(body: Any?) = gson.toJson(body).toRequestBody(JSON)

    private fun request(path: String, query: Map<String, String> = emptyMap()): Request.Builder {
        val api = baseUrl.toHttpUrl()
        val url = (if (path.startsWith("http://") || path.startsWith("https://")) path.toHttpUrl()
            else "${baseUrl.trimEnd('/')}/${path.trimStart('/')}".toHttpUrl())
            .newBuilder().apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }.build()
        val builder = Request.Builder().url(url).header("Accept", "application/json")
        // The token goes to the API alone, not to the hosts of logos, images or uploads.
        if (url.host == api.host && url.port == api.port) token()?.let { builder.header("Authorization", it.makeOAuth2Header()) }
        return builder
    }

    /** The session's token; before the first session is stored, the sign-in service's own. */
    private fun token(): LoginToken? =
        persistence.session?.token ?: context.getZendevanAuth().accessToken.value?.let { LoginToken(authToken = it) }

    private fun execute(builder: Request.Builder): Response {
        val request = builder.build()
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            val code = when (e) {
                is SocketException, is SocketTimeoutException, is UnknownHostException -> SupportCode.COMMUNICATION_EXCEPTION
                else -> SupportCode.TRANSPORT_EXCEPTION
            }
            throw ActivatorException(code, e.message, e)
        }
        if (!response.isSuccessful) response.use { throw error(it) }
        if (response.request.url.host != request.url.host) {
            response.close()
            throw ActivatorException(SupportCode.CAPTIVE_PORTAL_DETECTED, "redirected to ${response.request.url.host}")
        }
        return response
    }

    /**
     * The support code of an error answer: 401 (or the body's "authentication_error") is an expired session, which logs the agent out;
     * else the code the body names, else the one of the HTTP status (500, 502, 504), else UNKNOWN.
     */
    private fun error(response: Response): ActivatorException {
        val metadata = try {
            gson.fromJson(response.body?.string(), SupportMetadata::class.java)
        } catch (e: JsonParseException) {
            null
        } catch (e: IOException) {
            null
        }
        val code = if (response.code == 401 || metadata?.errorCode == SupportCode.SESSION_EXPIRED.errorCode) {
            SupportCode.SESSION_EXPIRED.also { if (persistence.session != null) persistence.logOut(forced = true) }
        } else {
            SupportCode.fromSupportMetadata(metadata)?.takeIf { it != SupportCode.UNKNOWN }
                ?: SupportCode.entries.find { it.codeNumber == response.code }
                ?: SupportCode.UNKNOWN
        }
        return ActivatorException(
            code,
            metadata?.getDelegatedReason() ?: "HTTP ${response.code} from ${response.request.url}",
            supportCodeExtra = SupportCode.supportCodeExtraFromSupportMetadata(persistence, metadata),
        )
    }

    private fun <T : Any> send(builder: Request.Builder, type: Type): T =
        execute(builder).use { response ->
            val isJson = response.body?.contentType()?.subtype == "json"
            val body = response.body!!.string()
            val value: T? = if (!isJson) null else try {
                gson.fromJson(body, type)
            } catch (e: JsonParseException) {
                null
            }
            value ?: throw ActivatorException(SupportCode.CONTENT_TYPE_EXCEPTION, "not the JSON asked for: ${response.request.url}")
        }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
