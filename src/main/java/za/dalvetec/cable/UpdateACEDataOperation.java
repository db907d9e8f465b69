/*
 * Sends an activation's credit figures to the unit in a REQUEST_UPDATE_ACE message and emits the
 * unit's reply. The constructor loads the unit's hex secret key into the shared link, so requests
 * sent later by subscribe use that key. subscribe checks the audio volume, builds the eleven-field
 * body and sends it through the sequence-number retry.
 */
package za.dalvetec.cable;

import android.content.Context;

import io.reactivex.rxjava3.core.ObservableEmitter;

import za.AudioLevelsManager;
import za.renlenix.ActivatorException;
import za.renlenix.SupportCode;
import za.cyvevan.DecimalValue;
import za.cyvevan.activation.Activation;
import za.dalvetec.cable.apc.APCLinkLayer;
import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageType;
import za.calnovan.HexToByteArray;

public class UpdateACEDataOperation extends CableOperation {
    final Activation activation;
    final Context context;
    final AudioLevelsManager audioLevelsManager;

    public UpdateACEDataOperation(APCLinkLayer link, Activation activation, Context context, AudioLevelsManager audioLevelsManager) {
        super(link);

        // Set at construction, before subscribe, because the retry helper reads the key from the
        // link whenever the request type's code is non-negative.
        byte[] secretKeyBytes = new HexToByteArray().convert(activation.getEmbedded().getUnit().getSecretKey());
        this.link.setSecretKey(secretKeyBytes);

        this.activation = activation;
        this.context = context;
        this.audioLevelsManager = audioLevelsManager;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {

        if (this.audioLevelsManager.isVolumeLow()) {
            emitter.onError(new ActivatorException(SupportCode.AUDIO_VOLUME_MISMATCH));
            return;
        }

        // next message id after the last one, or 0 if there was none
        int nextNumberedCommittedActivation = (this.activation.getLastMessageId() == null ? 0 : this.activation.getLastMessageId().intValue() + 1);

        String[] bodyFields = prepareUpdateAceMessageBody(
                Integer.toString(nextNumberedCommittedActivation),
                this.aceValueFromDecimal(this.activation.getAppliedCredit()), // Applied Credit
                this.aceValueFromDecimal(this.activation.getConsumedCredit()), // Consumed Credit
                this.aceValueFromDecimal(this.activation.getEffectiveCredit()) // Effective Credit
        );

        // Any non-null reply is emitted, including a REPLY_REQUEST_FAILED one; only a null reply
        // becomes an error.
        APCMessage reply = this.makeRequestAndRetryOnSequenceNumberFailure(APCMessageType.REQUEST_UPDATE_ACE, bodyFields, this.context);

        if (reply != null) {
            emitter.onNext(reply);
            emitter.onComplete();
        }
        else {
            emitter.onError(new ActivatorException(SupportCode.APC_COMMUNICATION_FAILED, "Unable to complete cable operation: Update ACE Data"));
        }
    }

    private String aceValueFromDecimal(DecimalValue decimalValue) {
        // The cast truncates toward zero and drops the fraction, so 12.9 becomes 12 and -3.7
        // becomes -3.
        double value = decimalValue.getAsDouble();
        return Long.toString((long)value);
    }

    private String[] prepareUpdateAceMessageBody(String cid, String appliedCredit, String consumedCredit, String effectiveCredit) {
        // Fields 3, 6 and 9 carry applied, effective and consumed credit in that order, each after
        // two fixed fields. This order differs from the parameter order.
        String[] bodyFields = new String[11];

        bodyFields[0] = cid;
        bodyFields[1] = "01";
        bodyFields[2] = "00";
        bodyFields[3] = appliedCredit;
        bodyFields[4] = "04";
        bodyFields[5] = "00";
        bodyFields[6] = effectiveCredit;
        bodyFields[7] = "02";
        bodyFields[8] = "00";
        bodyFields[9] = consumedCredit;
        bodyFields[10] = "00";

        return bodyFields;
    }

}
