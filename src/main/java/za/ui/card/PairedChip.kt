/*
 * A named value shown as a chip, optionally carrying an account state or task priority.
 */
package za.ui.card

import za.cyvevan.AccountState
import za.cyvevan.presentation.Task

class PairedChip(
  val accountState: AccountState? = null,
  name: String?,
  val value: String?,
  val taskPriority: Task.Priority? = null
):  PairedInfo(name)
