/*
 * Bundles a button's view id, label and click handler for the dialogs.
 */
package za.ui.dialog

class ButtonParameters(val id : Int , val text : String , val onClick : Any?)
