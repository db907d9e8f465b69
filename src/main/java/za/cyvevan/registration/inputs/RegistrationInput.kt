/*
 * Declares the properties that every registration input shares and the conversion to a form field.
 * Implementations are Parcelable, and the three shown write these properties in one common order
 * before their own extras.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcelable
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.RegistrationType

interface RegistrationInput : Parcelable {
    val links: RegistrationInputLinks
    val isInAllGroups: Boolean
    val description: String
    val displayName: String
    val inputName: String
    val isEnabled: Boolean
    val isOptional: Boolean
    val isSearchable: Boolean?
    val position: Int
    val qid: String
    val registrationType: RegistrationType?
    fun toFieldForAsync(group: Group, uuid: String, context: Context?): FormField

}
