/*
 * Kotlin versions of Collection.toArray, exposed to Java as static methods of CollectionToArray.
 * Both treat size only as a first guess and copy whatever the iterator yields. The result
 * therefore holds exactly the elements seen, even when the count and the iteration disagree. When
 * the array fills and more elements follow, both grow it the same way, and when the iterator ends
 * early, both trim the copy or mark the end.
 */
@file:JvmName("CollectionToArray")

package v6

/**
 * A single zero-length array that every empty result returns, so callers may get the same instance
 * each time.
 */
@JvmField
public val EMPTY: Array<Any?> = arrayOfNulls<Any?>(0)

/**
 * Sizes the copy from size but trusts the iterator: fewer elements trim it, more grow it.
 */
public fun Collection<*>.toArray(): Array<Any?> {
    var result: Array<Any?>
    val size = this.size
    // Every empty result is the shared zero-length array EMPTY.
    if (size == 0) return EMPTY
    val it = this.iterator()
    // Covers a collection that reported a non-zero size while its iterator was already empty.
    if (!it.hasNext()) return EMPTY
    result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        // The array is full here. Either size was exact, or the collection has more elements than
        // size promised.
        if (i >= result.size) {
            if (!it.hasNext()) return result;
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            // i = 10 grows to 15; when i * 3 + 1 overflows, newSize is not above i and the cap
            // applies.
            if (newSize <= i) {
                // The array is already at the cap and more elements follow, so no larger array can
                // be made.
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            // Fewer elements than size: the copy is trimmed to the count read, so a size of 5 with
            // only 3 elements gives an array of length 3.
            if (!it.hasNext()) return result.copyOf(i)
        }
    }
}

/**
 * Reuses array when it can hold size elements, else makes one of its component type.
 */
public fun Collection<*>.toArray(array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = this.size
    var result: Array<Any?> = array
    if (size == 0) {
        // An empty collection leaves the caller's array unchanged except for null in slot 0, which
        // marks that no elements were written.
        if (result.size > 0) result[0] = null
        return result
    }

    val it = this.iterator()
    if (!it.hasNext()) {
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }

    // An array big enough is filled in place. Otherwise a new array of the same component type is
    // sized to the collection, so a String[] stays a String[].
    result = if (size <= result.size)
        result
    else
        java.lang.reflect.Array.newInstance(result::class.java.componentType, size) as Array<Any?>

    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            // when filling the caller's array, mark the end with null
            if (!it.hasNext()) return if (result === array) {
                // For example, a 10-slot array given 3 elements ends with slots 0 to 2 filled,
                // slot 3 set to null, and slots 4 to 9 untouched.
                array[i] = null
                array
            } else {
                result.copyOf(i)
            }
        }
    }
}
