package za.cyvevan

/**
 * Where a merchant order stands; the order screens follow it in this order.
 */
enum class OrderState {
    SIGNING_CONTRACT,
    ADDING_UNIT,
    WAITING_FOR_PAYMENT,
    FULFILLED,
}
