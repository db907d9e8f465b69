package za.ui.fragment.menu.development

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import com.privorix.agent.R
import java.math.BigInteger
import timber.log.Timber
import za.RennezoAgentApp
import za.AudioLevelsManager
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.torteren.PhoneManager
import za.dalvetec.cable.apc.APCLinkLayer
import za.dalvetec.cable.apc.APCMessage
import za.dalvetec.cable.apc.APCMessageField
import za.dalvetec.cable.apc.APCMessageType
import za.dalvetec.cable.apc.APCPhysicalLayer
import za.dalvetec.cable.apc.BytesMessageField
import za.ui.MainActivity
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.ui.dialog.OptionListDialog
import za.ui.fragment.BaseFragment

class InjectMessageFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_inject_message

    private val messageTemplates = ArrayList<MessageTemplate>()
    private var bodyFields = arrayOf<APCMessageField>()
    private var chooseButton: Button? = null
    private var loadButton: Button? = null
    private var recheckButton: Button? = null
    private var sendButton: Button? = null
    private var editTextTypeId: EditText? = null
    private var editTextSequence: EditText? = null
    private var editTextCheck: EditText? = null
    private var tableLayoutInject: TableLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chooseButton = view.findViewById(R.id.button_choose)
        loadButton = view.findViewById(R.id.button_load)
        recheckButton = view.findViewById(R.id.button_recheck)
        sendButton = view.findViewById(R.id.button_send)
        editTextCheck = view.findViewById(R.id.editTextCheck)
        editTextTypeId = view.findViewById(R.id.editTextTypeId)
        editTextSequence = view.findViewById(R.id.editTextSequence)
        tableLayoutInject = view.findViewById(R.id.tableLayoutInject)
        toolbarBuilder
                .clearMenu()
                .withBackButton()
                .title(R.string.dev_apc_inject)
        // The init block has already filled messageTemplates, and "Empty Message" is added first,
        // so first() returns it. It is shown with the generic body field, not its type's fields.
        setDraftMessage(messageTemplates.first().message, false)
        chooseButton?.setOnClickListener { onButtonChooseTypeClick() }
        loadButton?.setOnClickListener { onButtonLoadClick() }
        recheckButton?.setOnClickListener { onButtonRecheckClick() }
        sendButton?.setOnClickListener { onButtonSendClick() }
    }

    private fun onButtonChooseTypeClick() {
        val requestTypes = APCMessageType.values()
        // Only REQUEST types can be drafted. valueOf below works because the list shows enum names
        // unchanged.
        val allowedTypes = requestTypes.filter { it.direction == APCMessageType.Direction.REQUEST }
        val displayValues = allowedTypes.map { it.name }

        val okButtonParameters = ButtonParameters(R.id.choose_message_type_ok_button, getString(R.string.button_ok)) { selected: String? ->
            if(selected != null) {
                val type = APCMessageType.valueOf(selected)
                setEmptyDraftMessage(type)
            }
        }

        val dialog = OptionListDialog(requireActivity() as MainActivity, null, okButtonParameters, displayValues, "Select Message Type")
        dialog.show()
    }

    private fun onButtonLoadClick() {
        val displayValues = messageTemplates.map { it.title }

        val main = activity as MainActivity?
        if(main != null) {
            val okButtonParameters = ButtonParameters(R.id.load_message_type_ok_button, getString(R.string.button_ok)) { selectedTitle: String? ->
                if(selectedTitle != null) {
                    messageTemplates.forEach {
                        // "Empty Message" loads with the generic single body field. Every other
                        // template shows its type's own fields. If two templates shared a title,
                        // the later one would win.
                        if (selectedTitle == it.title) setDraftMessage(it.message, selectedTitle != "Empty Message")
                    }
                }
            }

            val dialog = OptionListDialog(main, null, okButtonParameters, displayValues.toList(), "Select Message Type")
            dialog.show()
        }
    }

    private fun onButtonRecheckClick() {
        val draft: APCMessage? = try {
            getDraftMessage()
        } catch (e: ActivatorException) {

            ComplexExceptionReporter().errorDialog(requireActivity(), e)
            return
        } catch (e: Exception) {
            // Interruption is rethrown rather than turned into an error dialog, so the thread's
            // interrupt is not swallowed.
            if (e is InterruptedException) throw e

            ComplexExceptionReporter().errorDialog(requireActivity(), ActivatorException(SupportCode.APC_MESSAGE_DRAFT_INVALID,
                    "Could not create message", e))
            return
        }

        // Authenticated messages are checked with the dev key, all others with the all-zeros key.
        // The toast below reports which key was used.
        val key = if(draft != null && draft.isAuthenticated()) {
            APCLinkLayer.DEV_HASH_KEY!!
        } else {
            APCLinkLayer.ALL_ZEROS_HASH_KEY!!
        }
        val check = draft?.computeCheck(key)
        check?.let { editTextCheck?.setText(it.checkToHexString()) }
        Toast.makeText(context, if (draft != null && draft.isAuthenticated()) "Used dev key." else "Used all-zeros key.", Toast.LENGTH_SHORT).show()
    }

    private fun onButtonSendClick() {
        val draft: APCMessage? = try {
            getDraftMessage()
        } catch (e: ActivatorException) {

            ComplexExceptionReporter().errorDialog(requireActivity(), e)
            return
        } catch (e: Exception) {
            if (e is InterruptedException) throw e

            ComplexExceptionReporter().errorDialog(requireActivity(), ActivatorException(SupportCode.APC_MESSAGE_DRAFT_INVALID,
                    "Could not get message", e))
            return
        }

        // getDraftMessage already parsed this same field and returned on failure, so this parse
        // succeeds here.
        val typeId = editTextTypeId?.text.toString().toInt()

        // A wrong direction only raises a toast; the message is still sent.
        if(draft?.direction() != APCMessageType.Direction.REQUEST) {
            Toast.makeText(context, "Message direction was reply instead of request", Toast.LENGTH_SHORT).show()
        }

        // Only echo tests must verify against the all-zeros key before sending. Every other type
        // is sent with whatever check the user typed.
        if (draft != null && (draft.type != APCMessageType.REQUEST_ECHO_TEST || draft.isValid(APCLinkLayer.ALL_ZEROS_HASH_KEY))) {
            val reporter = RennezoAgentApp.reporter
            val audioLevelsManager = AudioLevelsManager(this.context, reporter, PhoneManager.audioSettings())
            audioLevelsManager.setVolume()
            val physicalLayer = APCPhysicalLayer()
            val linkLayer = APCLinkLayer(physicalLayer)
            val txRxResult = linkLayer.exchange(draft, true, true, context, PhoneManager.audioSettings().initialVolumeIndex, PhoneManager.audioSettings().initialWaveformIndex)
            val reply = txRxResult.replyMessage
            var title = "No Reply"
            var description = "No APC reply received."
            if (reply != null) {
                // The reply is validated with the key that matches its own authentication flag,
                // not the key used for the request.
                val key = if(reply.isAuthenticated()) {
                    APCLinkLayer.DEV_HASH_KEY!!
                } else {
                    APCLinkLayer.ALL_ZEROS_HASH_KEY!!
                }
                title = if (reply.isValid(key)) "Valid Reply" else "Invalid Reply"
                description = describeMessage(reply)
            }

            val okButtonParameters = ButtonParameters(R.id.message_reply_ok_button, getString(R.string.button_ok), null)
            DialogBuilder(RennezoAgentApp.eventProcessor).show(activity, description, null, okButtonParameters, title)
        } else if(typeId == APCMessageType.REQUEST_ECHO_TEST.code) {
            val okButtonParameters = ButtonParameters(R.id.invalid_echo_message_ok_button, getString(R.string.button_ok), null)
            DialogBuilder(RennezoAgentApp.eventProcessor).show(activity,
                    "Could not construct message from draft, restoring default message contents.  Try again.",
                    null, okButtonParameters, "Invalid Echo Message")
            val defaultMessage = APCMessageType.REQUEST_ECHO_TEST.create(0, arrayOf("000102030405060708091011121314151617181920"),
                    APCLinkLayer.ALL_ZEROS_HASH_KEY)!!
            setDraftMessage(defaultMessage, true)
            onButtonRecheckClick()
        } else {
            val okButtonParameters = ButtonParameters(R.id.invalid_message_ok_button, getString(R.string.button_ok), null)
            DialogBuilder(RennezoAgentApp.eventProcessor).show(activity,
                    "Could not construct message from draft.", null, okButtonParameters, "Invalid Message")
        }
    }

    private fun addMessageTemplate(name: String, type: APCMessageType, bodyStrings: Array<String>) {
        // The key is chosen from the type code, so each template's stored check is valid for its
        // type. All templates use sequence 0.
        val key = if (APCMessageType.codeIsAuthenticated(type.code)) {
            APCLinkLayer.DEV_HASH_KEY!!
        } else {
            APCLinkLayer.ALL_ZEROS_HASH_KEY!!
        }
        val message = type.create(0, bodyStrings, key)
        messageTemplates.add(MessageTemplate(name, message))
    }

    /**
     * Negative checks print as 64-bit two's complement, e.g. -1 gives 0xffffffffffffffff, so the
     * field always shows 16 hex digits.
     */
    private fun Long.checkToHexString(): String = String.format("0x%016x", this)

    @Throws(ActivatorException::class)
    private fun String.hexStringToCheck(): Long {
        if (!this.startsWith("0x")) {
            throw ActivatorException(SupportCode.APC_MESSAGE_DRAFT_MISSING_LEADING_HEX, "Missing leading 0x")
        }
        return try {
            // toLong keeps the low 64 bits, so "0xffffffffffffffff" becomes -1. This round-trips
            // with checkToHexString. An input of just "0x" leaves an empty digit string, which
            // BigInteger rejects with NumberFormatException.
            BigInteger(substring(2), 16).toLong()
        } catch (e: NumberFormatException) {
            throw ActivatorException(SupportCode.APC_MESSAGE_CHECKSUM_INVALID,
                    "Could not parse string to number", e)
        } catch (e: IndexOutOfBoundsException) {
            throw ActivatorException(SupportCode.APC_MESSAGE_CHECKSUM_INVALID,
                    "String not long enough", e)
        }
    }

    private fun setDraftMessage(message: APCMessage, useMessageBody: Boolean) {
        editTextTypeId?.setText(message.rawType.toString())
        editTextSequence?.setText(message.sequence.toString())
        editTextCheck?.setText(message.check.checkToHexString())

        val bodyFields: Array<APCMessageField>
        val bodyValues: Array<ByteArray>
        if (useMessageBody) {
            bodyFields = message.type.bodyFields
            bodyValues = message.type.getBodyValues(message.body)
            Timber.d("setting draft body: ${message.body.contentToString()}")
        } else {
            // empty body
            bodyFields = arrayOf<APCMessageField>(
                    BytesMessageField("Body", 168)
            )
            // 21 bytes hold the 168 bits declared for the generic "Body" field (21 * 8 = 168).
            bodyValues = arrayOf(ByteArray(21))
        }

        // remove old dynamic fields
        tableLayoutInject?.removeViews(2, this@InjectMessageFragment.bodyFields.size)

        // add all body fields to UI
        var f = 0
        var v = 0
        for(field in bodyFields) {
            val message: ByteArray = bodyValues[v++]
            val row = LayoutInflater.from(context).inflate(R.layout.dev_row_inject, null) as TableRow
            val title = row.findViewById<TextView>(R.id.textViewFieldTitle)
            val value = row.findViewById<EditText>(R.id.editTextFieldValue)

            title.text = field.title
            Timber.d("set draft field ${field.title}: ${message.contentToString()}")
            value.setText(field.valueToString(message))
            value.setSingleLine(true)
            value.setHorizontallyScrolling(false)
            value.imeOptions = EditorInfo.IME_ACTION_DONE
            // One extra line per 4 bytes, e.g. a 21-byte field allows 21 / 4 + 1 = 6 lines.
            value.maxLines = field.sizeInBytes / 4 + 1
            value.setInputType(if(field.isNumeric()) { InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED }
                else { InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS })
            tableLayoutInject?.addView(row, f + 2)
            ++f

        }

        // This must run after the old rows are removed, because removeViews above counts rows by
        // the previous field list.
        this@InjectMessageFragment.bodyFields = bodyFields
    }

    private fun setEmptyDraftMessage(type: APCMessageType) {
        // Drafts start with sequence 0 and the type's default contents.
        val message = type.createDefault(0, 0)!!
        setDraftMessage(message, true)
    }

    @Throws(ActivatorException::class)
    private fun getDraftMessage(): APCMessage {
        val typeId = editTextTypeId?.text.toString().toInt()
        val sequenceNumber = editTextSequence?.text.toString().toInt()
        val checksum: Long = editTextCheck?.text.toString().hexStringToCheck()

        // read each body field's value back from its row
        val body: Array<ByteArray?> = arrayOfNulls(bodyFields.size)
        var f = 0
        var v = 0
        for(field in bodyFields) {
            // Row index v + 2 matches the insertion index f + 2 in setDraftMessage. Changing
            // either offset makes fields read the wrong rows.
            val row = tableLayoutInject?.getChildAt(v++ + 2) as TableRow
            val value = row.findViewById<EditText>(R.id.editTextFieldValue)
            // A field whose text cannot be converted stops the whole draft with an
            // ActivatorException. No partial message is built.
            body[f] = field.stringToValue(value.text.toString())
                    ?: throw ActivatorException(SupportCode.APC_MESSAGE_BODY_INVALID, "A body field resolved to null")

            Timber.d("got draft field ${field.title}: ${body[f]!!.contentToString()}")
            f++
        }

        // add data to draft message
        val bodyData = APCMessageField.joinFieldValues(bodyFields, body)
        Timber.d("returning draft body ${bodyData.contentToString()}")

        return APCMessage(typeId, sequenceNumber, bodyData, checksum)
    }

    private fun describeMessage(message: APCMessage): String {
        val description = StringBuilder()

        val type = message.type
        val typeTitle = if (type != null) {
            String.format("Type ID: %d (%s)\n", message.rawType, type.name)
        } else {
            String.format("Type ID: %d (Unrecognized)\n", message.rawType)
        }
        description.append(typeTitle)

        val sequence = String.format("Sequence: %d\n", message.sequence)
        description.append(sequence)

        // Unrecognized types have no field layout, so the whole body is printed as raw hex.
        if (type == null) {
            description.append(String.format("Body: %s\n", bytesToHexString(message.body)))
        } else {
            val fields = type.bodyFields
            val values = type.getBodyValues(message.body)
            for (i in fields.indices) {
                val field = fields[i]
                val value = values[i]
                description.append(String.format("%s: %s\n", field.title, field.valueToString(value)))
            }
        }

        // Unlike the check edit field, this hex has no 0x prefix or zero padding.
        description.append(String.format("Check: %s\n", java.lang.Long.toHexString(message.check)))

        return description.toString()
    }

    private class MessageTemplate(val title: String, val message: APCMessage)

    companion object {
        fun bytesToHexString(bytes: ByteArray): String {
            val buffer = StringBuilder()
            for (i in bytes.indices) {
                // Formatter treats a negative Byte as unsigned, so -1 prints as "ff" and every
                // byte gives exactly two digits.
                buffer.append(String.format("%02x", bytes[i]))
            }
            return buffer.toString()
        }
    }

    init {
        // Built directly rather than through addMessageTemplate: type 0, sequence 0, zero check
        // and a 21-byte zero body. This matches the size of the generic body field.
        messageTemplates.add(MessageTemplate("Empty Message", APCMessage(0, 0, ByteArray(21), 0)))
        addMessageTemplate("Echo Test", APCMessageType.REQUEST_ECHO_TEST, arrayOf("000102030405060708091011121314151617181920"))
        addMessageTemplate("Board Test", APCMessageType.REQUEST_BOARD_TEST, arrayOf("40", "0000000000000000000000000000000000000000"))
        addMessageTemplate("Signature (Auth)", APCMessageType.REQUEST_UNIT_DATA, arrayOf(APCMessageType.REPLY_SIGNATURE_AUTH.code.toString(), "0", "0", "00000000000000000000000000000000"))
        addMessageTemplate("Signature (No Auth)", APCMessageType.REQUEST_UNIT_DATA, arrayOf(APCMessageType.REPLY_SIGNATURE_NOAUTH.code.toString(), "0", "0", "00000000000000000000000000000000"))
        addMessageTemplate("Usage Data", APCMessageType.REQUEST_UNIT_DATA, arrayOf(APCMessageType.REPLY_USAGE_DATA.code.toString(), "0", "0", "00000000000000000000000000000000"))
        addMessageTemplate("Lock Flash", APCMessageType.REQUEST_SET_RWLOCK, arrayOf("01", "0000000000000000000000000000000000000000"))
        addMessageTemplate("Set Identity", APCMessageType.REQUEST_SET_IDENTITY, arrayOf("ffffffff", "ffffffffffffffffffffffffffffffff", "00"))
        addMessageTemplate("Update ACE (ID:1, Time +1)", APCMessageType.REQUEST_UPDATE_ACE, arrayOf("1","01","10","86400","04","80","86400","00","00","0","00"))
        addMessageTemplate("Update ACE (ID:1, Time +14)", APCMessageType.REQUEST_UPDATE_ACE, arrayOf("1","01","10","1209600","04","80","1209600","00","00","0","00"))
        addMessageTemplate("Update ACE (ID:5, Time +1)", APCMessageType.REQUEST_UPDATE_ACE, arrayOf("5","01","10","86400","04","80","86400","00","00","0","00"))
        addMessageTemplate("Update ACE (ID:5, Time +14)", APCMessageType.REQUEST_UPDATE_ACE, arrayOf("5","01","10","1209600","04","80","1209600","00","00","0","00"))
        addMessageTemplate("Update ACE (ID: 31, Unlock)", APCMessageType.REQUEST_UPDATE_ACE, arrayOf("31","01","00","4294967295","04","00","4294967295","00","00","0","00"))
        addMessageTemplate("Update Cutoff (Far)", APCMessageType.REQUEST_UPDATE_CUTOFF, arrayOf("1", "12", "15", "1", "2", "3", "1", "12", "22", "4", "5", "6", "0000000000000000000000"))
        addMessageTemplate("Update Cutoff (Close to Near)", APCMessageType.REQUEST_UPDATE_CUTOFF, arrayOf("2", "3", "1", "1", "0", "0", "2", "3", "2", "13", "1", "0", "0000000000000000000000"))
        addMessageTemplate("Update Cutoff (Near)", APCMessageType.REQUEST_UPDATE_CUTOFF, arrayOf("2", "5", "3", "0", "0", "0", "2", "5", "4", "11", "0", "0", "0000000000000000000000"))
        addMessageTemplate("Update Cutoff (Very Near)", APCMessageType.REQUEST_UPDATE_CUTOFF, arrayOf("2", "10", "10", "12", "2", "1", "2", "10", "10", "12", "3", "1", "0000000000000000000000"))
        addMessageTemplate("Update Cutoff (After)", APCMessageType.REQUEST_UPDATE_CUTOFF, arrayOf("3", "11", "11", "9", "5", "59", "3", "11", "11", "9", "0", "0", "0000000000000000000000"))
        addMessageTemplate("Update Cutoff (Unlocked)", APCMessageType.REQUEST_UPDATE_CUTOFF, arrayOf("1", "12", "1", "8", "0", "0", "15", "1", "1", "8", "0", "0", "0000000000000000000000"))
        addMessageTemplate("Update Cutoff (Shelved)", APCMessageType.REQUEST_UPDATE_CUTOFF,arrayOf("0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0000000000000000000000"))
    }
}
