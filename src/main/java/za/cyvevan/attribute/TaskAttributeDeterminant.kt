/*
 * Classifies a named attribute as task channel or type by exact name.
 */
package za.cyvevan.attribute

interface TaskAttributeDeterminant {

    val name: String?

    val isTaskChannel: Boolean get() = name == "Channel"

    val isTaskType: Boolean get() = name == "Type"
}
