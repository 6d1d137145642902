package app.di

import java.net.InetAddress

import okhttp3.Dns

/** An OkHttp [Dns] over [dns], the DoH resolver that remote config chose; the system's when it chose none. */
class DohDns(private val dns: Dns?) : Dns {

    override fun lookup(hostname: String): List<InetAddress> = (dns ?: Dns.SYSTEM).lookup(hostname)
}
