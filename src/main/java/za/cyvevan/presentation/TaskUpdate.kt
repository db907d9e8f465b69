/*
 * Bundles the values of one task update and reuses Task's Priority, Resolution and Status enums.
 * Every field is nullable, and qid is private, so it cannot be read outside the class.
 */
package za.cyvevan.presentation

import za.cyvevan.Agent
import za.cyvevan.Iso8601Value
import za.cyvevan.registration.fields.UserStub

class TaskUpdate(
    val assignee: Agent?,
    val channel: String?,
    val createdWhen: Iso8601Value?,
    val dueWhen: Iso8601Value?,
    val instruction: String?,
    val isDueWhenRemoved: Boolean?,
    val isInstructionRemoved: Boolean?,
    val note: String?,
    val priority: Task.Priority?,
    private val qid: String?,
    val recorderStub: UserStub?,
    val resolution: Task.Resolution?,
    val status: Task.Status?,
    val type: String?,
    val version: Int?
)
