/*
 * Extends UnitData with the hardware id that identifies a unit.
 */
package za.cyvevan.activation.unit_data

interface SignedUnitData : UnitData {
    val hardwareId: String
}
