/*
 * Sends an activation's current time and cutoff time to the unit in a REQUEST_UPDATE_CUTOFF
 * message and emits the unit's reply. The constructor loads the unit's hex secret key into the
 * shared link. subscribe checks the audio volume, splits both timestamps into date and time
 * fields, and sends them through the sequence-number retry. For unlocked activations, a fixed year
 * replaces the cutoff year.
 */
package za.dalvetec.cable;

import android.content.Context;

import io.reactivex.rxjava3.core.ObservableEmitter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

import za.AudioLevelsManager;
import za.renlenix.ActivatorException;
import za.renlenix.SupportCode;
import za.cyvevan.activation.Activation;
import za.dalvetec.cable.apc.APCLinkLayer;
import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageType;
import za.calnovan.HexToByteArray;

public class UpdateLegacyDataOperation extends CableOperation {
    final Activation activation;
    final Context context;
    final AudioLevelsManager audioLevelsManager;

    public UpdateLegacyDataOperation(APCLinkLayer link, Activation activation, Context context, AudioLevelsManager audioLevelsManager) {
        super(link);
        this.activation = activation;
        this.context = context;
        this.audioLevelsManager = audioLevelsManager;

        byte[] secretKeyBytes = new HexToByteArray().convert(activation.getEmbedded().getUnit().getSecretKey());
        // Set before subscribe, since the request built there uses the link's key when its type
        // code is non-negative.
        this.link.setSecretKey(secretKeyBytes);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {

        if (this.audioLevelsManager.isVolumeLow()) {
            emitter.onError(new ActivatorException(SupportCode.AUDIO_VOLUME_MISMATCH));
            return;
        }

        String[] bodyFields = prepareUpdateCutoffMessageBody(
                this.activation.getTimestampToUnit().getValue(), // Time now
                this.activation.getTimestampCutoff().getValue(), // Time at which we want unit to stop
                this.activation.isUnlocked()
        );

        // Any non-null reply is emitted, even a failure reply; only a null reply becomes an error.
        APCMessage reply = this.makeRequestAndRetryOnSequenceNumberFailure(APCMessageType.REQUEST_UPDATE_CUTOFF, bodyFields, this.context);

        if (reply != null) {
            emitter.onNext(reply);
            emitter.onComplete();
        }
        else {
            emitter.onError(new ActivatorException(SupportCode.APC_COMMUNICATION_FAILED, "Unable to complete cable operation: Update Legacy Cutoff data"));
        }
    }

    private String[] prepareUpdateCutoffMessageBody(DateTime now, DateTime cutoff, boolean unlocked) {

        int cutoffYear;
        // When unlocked, only the year is replaced. Month, day and time still come from cutoff, so
        // cutoff must not be null.
        if (unlocked){
            cutoffYear = UNLOCK_YEAR;
        } else {
            cutoffYear = cutoff.getYear();
        }

        String[] bodyFields = new String[13];

        // Years are sent as offsets from 2012, so 2024 becomes 12 and UNLOCK_YEAR becomes 15.
        bodyFields[0] = Integer.toString(now.getYear() - 2012);
        // Fields are read in each DateTime's own zone, so the unit receives the wall-clock values
        // of whatever zone the timestamps carry.
        bodyFields[1] = Integer.toString(now.get(DateTimeFieldType.monthOfYear()));
        bodyFields[2] = Integer.toString(now.get(DateTimeFieldType.dayOfMonth()));
        bodyFields[3] = Integer.toString(now.get(DateTimeFieldType.hourOfDay()));
        bodyFields[4] = Integer.toString(now.get(DateTimeFieldType.minuteOfHour()));
        bodyFields[5] = Integer.toString(now.get(DateTimeFieldType.secondOfMinute()));
        bodyFields[6] = Integer.toString(cutoffYear - 2012);
        bodyFields[7] = Integer.toString(cutoff.get(DateTimeFieldType.monthOfYear()));
        bodyFields[8] = Integer.toString(cutoff.get(DateTimeFieldType.dayOfMonth()));
        bodyFields[9] = Integer.toString(cutoff.get(DateTimeFieldType.hourOfDay()));
        bodyFields[10] = Integer.toString(cutoff.get(DateTimeFieldType.minuteOfHour()));
        bodyFields[11] = Integer.toString(cutoff.get(DateTimeFieldType.secondOfMinute()));
        bodyFields[12] = "0000000000000000000000";

        return bodyFields;
    }

    private final static int UNLOCK_YEAR = 2027;
}
