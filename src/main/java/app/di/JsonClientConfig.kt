package app.di

import data.GsonWrapper

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType

import okhttp3.OkHttpClient

/** Sets a Ktor client on [baseOkHttp] up to send and read JSON through [gson]. */
class JsonClientConfig(
    private val baseOkHttp: OkHttpClient,
    private val gson: GsonWrapper
) : (HttpClientConfig<OkHttpConfig>) -> Unit {

    override fun invoke(config: HttpClientConfig<OkHttpConfig>) {
        config.engine {
            preconfigured = baseOkHttp
        }
        config.install(ContentNegotiation) {
            register(ContentType.Application.Json, gson)
        }
    }
}
