/*
 * Represents a three-part version packed into one integer code, which alone drives ordering,
 * equality and hashing; each part is kept within 0..255 so the parts never overlap in the code.
 */
package core

/**
 * A version made of major, minor and patch components.
 */
class Version(
    val major: Int,
    val minor: Int,
    val patch: Int
) : Comparable<Version> {

    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
    }

    /**
     * Example: 1.9.22 gives 65536 + 2304 + 22 = 67862.
     */
    val code: Int = (major shl 16) + (minor shl 8) + patch

    override fun compareTo(other: Version): Int {
        // Plain subtraction cannot overflow because every code stays below 2^24.
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other as? Version)?.code == code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        val current = Version(1, 9, 22)
    }
}
