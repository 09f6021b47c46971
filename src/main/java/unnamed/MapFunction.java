/*
 * A Kotlin one-argument function backed by a map: invoking it returns map.get(key), so absent keys
 * and null values both give null, and id plays no part.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Looks its argument up in the map. */
public final class MapFunction implements Function1<Object, Object> {
    public final int id;
    public final Map<?, ?> map;

    public MapFunction(int id, Map<?, ?> map) {
        this.id = id;
        this.map = map;
    }

    @Override
    public Object invoke(Object key) {
        return map.get(key);
    }
}
