/*
 * Holds another agent's identity details plus a mutable isSelected flag, with every field
 * defaulting to empty or null.
 */
package za.cyvevan

data class SecondaryAgent(
        val email: String = "",

        override val firstName: String? = null,

        var isSelected: Boolean = false,

        override val lastName: String? = null,

        val qid: String = "",

        private val username: String? = null
) : PersonBase
