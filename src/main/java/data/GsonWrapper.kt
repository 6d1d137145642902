/*
 * Lets Ktor encode and decode request and response bodies as JSON through one shared Gson
 * instance, so the same adapters serve both directions.
 */
package data

import com.google.gson.Gson

import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.withCharsetIfNeeded
import io.ktor.serialization.ContentConverter
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.reifiedType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readBuffer

import java.nio.charset.Charset

import kotlinx.io.readString

/** The app's [Gson], and Ktor's JSON converter through it. */
class GsonWrapper(val gson: Gson) : ContentConverter {

    override suspend fun serialize(
        contentType: ContentType,
        charset: Charset,
        typeInfo: TypeInfo,
        value: Any?
    ): OutgoingContent = TextContent(gson.toJson(value), contentType.withCharsetIfNeeded(charset))

    /**
     * Reads the whole body into memory as text in the given charset, then decodes it to typeInfo's
     * reified type, which keeps generic arguments.
     */
    override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any? =
        gson.fromJson(content.readBuffer().readString(charset), typeInfo.reifiedType)
}
