/*
 * Looks a key up in the wrapped map, and an absent key gives null.
 */
package stats.tracking

internal abstract class ValueMapLookup(private val valueMap: LinkedHashMap<*, *>) {
    fun fromString(text: Any?): Any? {
        return valueMap[text]
    }
}
