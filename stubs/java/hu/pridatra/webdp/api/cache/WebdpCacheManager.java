// Stand-in for the webdp platform: named caches.
package hu.pridatra.webdp.api.cache;

public interface WebdpCacheManager {

    <K, V> WebdpCache<K, V> getCache(String name);
}
