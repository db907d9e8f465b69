/*
 * Common contract for form attributes. Each one exposes a qid and a FormType and can build a
 * FormField, either for client editing or from a registration input; the Context may be null.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcelable
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.inputs.RegistrationInput

interface Attribute : TaskAttributeDeterminant, Parcelable {

    val qid: String
    val type: FormType
    override val name: String?

    fun toFieldForClientEdit(clientIdentifier: String, context: Context?): FormField

    fun toFieldForAsync(
            registrationInput: RegistrationInput,
            registrationUuid: String,
            context: Context?
    ): FormField
}
