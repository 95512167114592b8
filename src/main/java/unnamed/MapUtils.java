/*
 * Sizes and builds maps, choosing by entry count between the shared empty mapping, a single-entry
 * map and an order-keeping LinkedHashMap.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils extends CoroutineUtils {
    /**
     * Returns a capacity that holds i entries under the 0.75 load factor without resizing: 12
     * gives 12 / 0.75 + 1 = 17. Below 3 it just adds one, negatives pass through unchanged, and
     * from 2^30 up it saturates at Integer.MAX_VALUE.
     */
    public static final int initialCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) ((i / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Every element must be a ValuePair. With duplicate keys the later value wins, while the key
     * keeps its first position; the zero- and one-element results are immutable.
     */
    public static Map listToMap(ArrayList arrayList) {
        int size = arrayList.size();
        if (size != 0) {
            if (size != 1) {
                Map map = new LinkedHashMap(initialCapacity(arrayList.size()));
                int count = arrayList.size();
                for (int index = 0; index < count; index++) {
                    ValuePair pair = (ValuePair) arrayList.get(index);
                    map.put(pair.first, pair.second);
                }
                return map;
            }
            ValuePair onlyPair = (ValuePair) arrayList.get(0);
            return Collections.singletonMap(onlyPair.first, onlyPair.second);
        }
        return EmptyMapping.INSTANCE;
    }

    /**
     * Copies in iteration order; as in listToMap, sizes 0 and 1 get immutable results.
     */
    public static Map copyMap(LinkedHashMap linkedHashMap) {
        int size = linkedHashMap.size();
        if (size != 0) {
            if (size != 1) {
                return new LinkedHashMap(linkedHashMap);
            }
            Map.Entry entry = (Map.Entry) linkedHashMap.entrySet().iterator().next();
            return Collections.singletonMap(entry.getKey(), entry.getValue());
        }
        return EmptyMapping.INSTANCE;
    }
}
