/*
 * Stand-in for the proxy core, a native library in the real app. It keeps the calls the project
 * makes and does their work in plain Kotlin: it parses a profile's config.yaml (proxies and
 * proxy-groups) and refuses an invalid one, fetches a profile's source, measures a proxy's delay
 * as the time to open a TCP connection to its server and port, keeps the selection of each group,
 * and counts the bytes that pass its tun. It routes no traffic. Where the host has no tun device (the
 * test host), its tun is a pipe in this process, whose far end is [tunPeer]. It logs a line,
 * "<level> <text>", for each of these pieces of work to the LogcatInterface subscribed.
 */
package com.cyralix.power.core.bridge

import android.os.ParcelFileDescriptor
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.yaml.snakeyaml.Yaml

object Bridge {
    /** The delay reported for a proxy that cannot be reached. */
    const val UNREACHABLE = 65535

    class Proxy(val name: String, val type: String, val server: String, val port: Int) {
        @Volatile
        var delay = UNREACHABLE
    }

    class Group(val name: String, val type: String, val proxies: List<String>) {
        @Volatile
        var now: String = proxies.first()
    }

    /** A proxy-provider or rule-provider ([kind] Proxy or Rule); [url] is an http provider's source. */
    class Provider(val name: String, val kind: String, val vehicle: String, val url: String?) {
        @Volatile
        var updatedAt = 0L
    }

    class Config(val mode: String, val proxies: Map<String, Proxy>, val groups: Map<String, Group>, val providers: List<Provider> = emptyList())

    /** What the core answers from before a profile is loaded: no proxies, rule mode. */
    private val IDLE = Config("rule", emptyMap(), emptyMap())

    @Volatile
    private var config: Config? = null
    private val traffic = AtomicLong()
    private var tun: Closeable? = null
    private var standIn: Pipe? = null
    @Volatile
    private var logcat: LogcatInterface? = null

    /** Hands each line the core logs to [callback] from now on. */
    @JvmStatic
    fun nativeSubscribeLogcat(callback: LogcatInterface) {
        logcat = callback
    }

    /** Logs to no one from now on. */
    @JvmStatic
    fun nativeUnsubscribeLogcat() {
        logcat = null
    }

    private fun log(level: String, text: String) = logcat?.received("$level $text")

    /** The far end of the stand-in tun: the bytes written here pass the tun. */
    @Volatile
    var tunPeer: Pipe.SinkChannel? = null
        private set

    /** Drops the loaded config, the tun and the counted traffic. */
    @JvmStatic
    fun nativeReset() {
        nativeStopTun()
        config = null
        traffic.set(0)
    }

    /** Parses and checks a config, throwing ClashException with what is wrong. */
    @JvmStatic
    fun nativeValidate(text: String): Config {
        val root = try {
            Yaml().load<Any?>(text)
        } catch (e: Exception) {
            throw ClashException("Invalid YAML: ${e.message}")
        } as? Map<*, *> ?: throw ClashException("Config is not a mapping")
        val proxies = LinkedHashMap<String, Proxy>()
        for (item in root["proxies"] as? List<*> ?: emptyList<Any>()) {
            val map = item as? Map<*, *> ?: throw ClashException("Invalid proxy: $item")
            val name = map["name"] as? String ?: throw ClashException("Proxy without name")
            val server = map["server"] as? String ?: throw ClashException("Proxy $name without server")
            val port = map["port"] as? Int ?: throw ClashException("Proxy $name without port")
            proxies[name] = Proxy(name, map["type"] as? String ?: throw ClashException("Proxy $name without type"), server, port)
        }
        val groups = LinkedHashMap<String, Group>()
        val groupItems = root["proxy-groups"] as? List<*> ?: emptyList<Any>()
        val groupNames = groupItems.mapNotNull { (it as? Map<*, *>)?.get("name") as? String }.toSet()
        for (item in groupItems) {
            val map = item as? Map<*, *> ?: throw ClashException("Invalid proxy group: $item")
            val name = map["name"] as? String ?: throw ClashException("Proxy group without name")
            val members = (map["proxies"] as? List<*>)?.map { it.toString() }
            if (members.isNullOrEmpty()) throw ClashException("Proxy group $name has no proxies")
            for (member in members) {
                if (member !in proxies && member !in groupNames && member != "DIRECT" && member != "REJECT")
                    throw ClashException("Proxy group $name: unknown proxy $member")
            }
            groups[name] = Group(name, map["type"] as? String ?: "select", members)
        }
        if (proxies.isEmpty() && groups.isEmpty()) throw ClashException("Config has no proxies")
        val providers = listOf("proxy-providers" to "Proxy", "rule-providers" to "Rule").flatMap { (key, kind) ->
            (root[key] as? Map<*, *>).orEmpty().map { (name, value) ->
                val map = value as? Map<*, *> ?: throw ClashException("Invalid provider $name")
                Provider(name.toString(), kind, map["type"] as? String ?: throw ClashException("Provider $name without type"), map["url"] as? String)
            }
        }
        return Config((root["mode"] as? String ?: "rule").lowercase(), proxies, groups, providers)
    }

    /** Loads the config.yaml of a profile's folder. */
    @JvmStatic
    fun nativeLoad(path: String) {
        val file = File(path, "config.yaml")
        if (!file.exists()) throw ClashException("No config.yaml in $path")
        config = nativeValidate(file.readText()).also { log("info", "Loaded $path: ${it.proxies.size} proxies, ${it.groups.size} groups") }
    }

    /** Fetches a source (http, https or content), validates it and hands the text to the callback. */
    @JvmStatic
    fun nativeFetchAndValid(callback: FetchCallback, url: String) {
        callback.report(url)
        val text = if (url.startsWith("content:")) {
            ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.adoptFd(Content.open(url))).use { it.readBytes().decodeToString() }
        } else {
            val connection = URL(url).openConnection().apply { connectTimeout = 10_000; readTimeout = 10_000 }
            connection.getInputStream().use { it.readBytes().decodeToString() }
        }
        nativeValidate(text)
        log("info", "Fetched $url: ${text.length} characters")
        callback.complete(text)
    }

    private fun loaded() = config ?: IDLE

    @JvmStatic
    fun nativeQueryMode(): String = loaded().mode

    @JvmStatic
    fun nativeQueryGroupNames(excludeNotSelectable: Boolean): List<String> =
        loaded().groups.values.filter { !excludeNotSelectable || it.type == "select" }.map { it.name }

    @JvmStatic
    fun nativeQueryGroup(name: String): Group = loaded().groups[name] ?: throw ClashException("No proxy group $name")

    /** A member of a group: a proxy, or DIRECT, REJECT or another group, which have no server. */
    @JvmStatic
    fun nativeQueryProxy(name: String): Proxy? = loaded().proxies[name]

    /** Measures the delay of every proxy of a group, in parallel. */
    @JvmStatic
    fun nativeHealthCheck(name: String) {
        val group = nativeQueryGroup(name)
        val proxies = group.proxies.mapNotNull { loaded().proxies[it] }
        proxies.map { proxy -> thread { proxy.delay = measure(proxy) } }.forEach { it.join() }
        for (proxy in proxies) {
            if (proxy.delay == UNREACHABLE) log("warning", "${proxy.name} in $name: unreachable")
            else log("info", "${proxy.name} in $name: ${proxy.delay} ms")
        }
    }

    private fun measure(proxy: Proxy): Int {
        val start = System.nanoTime()
        return try {
            // Only a TCP connect to the server is timed here, capped at 3000 ms, whereas the real
            // core times a test request sent through the proxy.
            Socket().use { it.connect(InetSocketAddress(proxy.server, proxy.port), 3000) }
            ((System.nanoTime() - start) / 1_000_000).toInt().coerceIn(1, UNREACHABLE - 1)
        } catch (e: Exception) {
            UNREACHABLE
        }
    }

    /** Selects a member of a select group; false when the group or the member is not there. */
    @JvmStatic
    fun nativePatchSelector(group: String, name: String): Boolean {
        val target = loaded().groups[group] ?: return false
        if (target.type != "select" || name !in target.proxies) return false
        target.now = name
        log("info", "$group selected $name")
        return true
    }

    @JvmStatic
    fun nativeQueryProviders(): List<Provider> = loaded().providers

    /** Fetches an http provider's source again; stamps the provider's update time. */
    @JvmStatic
    fun nativeUpdateProvider(kind: String, name: String) {
        val provider = loaded().providers.firstOrNull { it.kind == kind && it.name == name } ?: throw ClashException("No provider $name")
        // The fetched bytes are dropped here, so the provider's proxies or rules stay as they
        // were, unlike the real core, which loads the new source.
        provider.url?.let { url -> URL(url).openStream().use { it.readBytes() } }
        provider.updatedAt = System.currentTimeMillis()
    }

    @JvmStatic
    fun nativeQueryTraffic(): Long = traffic.get()

    /** A tun where the host has none: a pipe whose far end is [tunPeer]. Returns its descriptor for nativeStartTun. */
    @JvmStatic
    fun standInTun(): Int = synchronized(this) {
        standIn = Pipe.open().also { tunPeer = it.sink() }
        STAND_IN_TUN
    }

    private const val STAND_IN_TUN = -2

    /** Starts reading the tun: every byte that passes it is counted as traffic. */
    @JvmStatic
    fun nativeStartTun(fd: Int, callback: TunInterface) {
        if (config == null) throw ClashException("No config loaded")
        val stream: InputStream = synchronized(this) {
            val pipe = standIn
            if (fd == STAND_IN_TUN && pipe != null) {
                tun = pipe.source()
                Channels.newInputStream(pipe.source())
            } else {
                val descriptor = ParcelFileDescriptor.adoptFd(fd)
                tun = descriptor
                FileInputStream(descriptor.fileDescriptor)
            }
        }
        thread(isDaemon = true, name = "tun") {
            try {
                stream.use { input ->
                    val buffer = ByteArray(4096)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        traffic.addAndGet(n.toLong())
                    }
                }
            } catch (e: Exception) {
                // the tun was closed
            }
        }
        log("info", "Tun started")
    }

    @JvmStatic
    fun nativeStopTun() {
        synchronized(this) {
            if (tun != null) log("info", "Tun stopped after ${traffic.get()} bytes")
            tun?.close()
            tunPeer?.close()
            tun = null
            tunPeer = null
            standIn = null
        }
    }
}
