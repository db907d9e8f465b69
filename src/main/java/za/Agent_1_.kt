/*
 * Holds one agent row; qid is its only non-null property.
 */
package za

data class Agent_1_(
    val firstName: String?,
    val lastName: String?,
    val qid: String,
    val username: String?
)
