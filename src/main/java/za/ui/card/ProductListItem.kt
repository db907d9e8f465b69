/*
 * One row's input: a product plus account number and unit condition lines, each hidden when null.
 */
package za.ui.card

import za.cyvevan.BaseProduct

class ProductListItem (
  val product: BaseProduct,
  val accountNumber: String? = null,
  val unitCondition: String? = null
)
