/*
 * Carries only the enum class through Java serialization and rebuilds the entries list from that
 * class when it is read back.
 */
package app.enums

import java.io.Serializable

class EnumEntriesSerialized<E : Enum<E>>(entries: Array<E>) : Serializable {
    private val enumClass: Class<E>

    init {
        @Suppress("UNCHECKED_CAST")
        enumClass = entries::class.java.componentType!! as Class<E>
    }

    @Suppress("unused")
    private fun readResolve(): Any {
        // Builds a new list from the class's constants in declaration order.
        return enumEntries(enumClass.enumConstants)
    }

    companion object {
        private const val serialVersionUID: Long = 0
    }
}
