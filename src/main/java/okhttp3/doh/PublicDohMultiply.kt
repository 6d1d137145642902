/*
 * Resolves host names over DNS-over-HTTPS by trying the resolver's servers in turn, then telling
 * the resolver which server answered.
 */
package okhttp3.doh

import com.priravik.priravik.api.PriorityDnsResolver

import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/** Asks the DoH servers in [resolver]'s order through [client]; the first one that answers gives the addresses. */
class PublicDohMultiply(private val client: OkHttpClient, private val resolver: PriorityDnsResolver) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        // Built before the loop so that every server's IOException, UnknownHostException included,
        // is attached as suppressed; with no servers it is thrown bare.
        val failure = UnknownHostException(hostname)
        for (server in resolver.servers()) {
            try {
                val dns = DnsOverHttps.Builder().client(client).url(server.toHttpUrl()).build()
                return dns.lookup(hostname).also { resolver.onAnswered(server) }
            } catch (e: IOException) {
                failure.addSuppressed(e)
            }
        }
        throw failure
    }
}
