package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Marks a Java type that Kotlin sees as its read-only collection type (here: Iterator). */
public interface MappedMarker extends KMappedMarker {
}
