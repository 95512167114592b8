/*
 * Collects string-keyed values in the order they are first put, and can then be frozen by setting
 * readOnly. Each mutating override calls checkMutable before it touches the map, so reads still
 * work on a frozen map.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a map in insertion order: put while building (count is the number of entries), then set
 * readOnly, after which put, remove, putAll and clear throw. EMPTY is the shared empty, read-only one.
 */
public final class EntryMapBuilder extends LinkedHashMap<String, Object> {
    public static final EntryMapBuilder EMPTY = new EntryMapBuilder(0);

    static {
        // EMPTY is frozen here, after construction, because readOnly is a plain field and not a
        // constructor argument.
        EMPTY.readOnly = true;
    }

    public boolean readOnly;
    /**
     * Set to size() after each put, so it equals the entry count as long as entries arrive only
     * through put.
     */
    public int count;

    public EntryMapBuilder(int capacity) {
        super(MapUtils.initialCapacity(capacity));
    }

    public void checkMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Object put(String key, Object value) {
        checkMutable();
        // super.put returns the replaced value, so a duplicate key keeps the count: putting "a"
        // twice leaves size, and count, at 1.
        Object previous = super.put(key, value);
        count = size();
        return previous;
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> entries) {
        checkMutable();
        super.putAll(entries);
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }
}
