// Stand-in for the webdp platform: a cache in memory.
package hu.pridatra.webdp.api.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WebdpCache<K, V> {

    private final Map<K, V> entries = new HashMap<>();

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized void put(K key, V value) {
        entries.put(key, value);
    }

    public synchronized void remove(K key) {
        entries.remove(key);
    }

    public synchronized Collection<V> values() {
        return new ArrayList<>(entries.values());
    }
}
