package proxy

/** The order in which a group's proxies are listed. */
enum class ProxySort { Default, Title, Delay }
