/*
 * Reads the unit's identity over the cable link and emits it as SignedUnitData. subscribe first
 * checks the audio volume, then sends one REQUEST_UNIT_DATA request and maps the reply to
 * LegacyUnitData or AceUnitData according to its type. Low volume, or a missing or unrecognised
 * reply, ends the stream with an ActivatorException.
 */
package za.dalvetec.cable;

import android.content.Context;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import za.AudioLevelsManager;
import za.renlenix.ActivatorException;
import za.renlenix.SupportCode;
import za.cyvevan.AceData;
import za.cyvevan.activation.unit_data.AceUnitData;
import za.cyvevan.activation.unit_data.LegacyUnitData;
import za.cyvevan.activation.unit_data.SignedUnitData;
import za.dalvetec.cable.apc.APCLinkLayer;
import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageField;
import za.dalvetec.cable.apc.APCMessageType;

public class FetchCableUnitOperation implements ObservableOnSubscribe {

    final APCLinkLayer link;
    final Context context;
    final AudioLevelsManager audioLevelsManager;

    public FetchCableUnitOperation(APCLinkLayer link, Context context, AudioLevelsManager audioLevelsManager) {
        this.link = link;
        this.context = context;
        this.audioLevelsManager = audioLevelsManager;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {

        // Checked before any exchange, so low volume is reported as AUDIO_VOLUME_MISMATCH rather
        // than as a communication failure.
        if (audioLevelsManager.isVolumeLow()) {
            emitter.onError(new ActivatorException(SupportCode.AUDIO_VOLUME_MISMATCH));
            return;
        }

        SignedUnitData initialData = getInitialInfoFromUnit();

        if (initialData != null) {
            emitter.onNext(initialData);
            emitter.onComplete();
        }
        else {
            emitter.onError(new ActivatorException(SupportCode.APC_COMMUNICATION_FAILED));
        }
    }

    private SignedUnitData getInitialInfoFromUnit() {

        byte[] secretKey = APCLinkLayer.ALL_ZEROS_HASH_KEY;
        // Built directly with sequence 0 and the constant key. Unlike CableOperation subclasses,
        // this request has no sequence-number retry.
        APCMessage request = APCMessageType.REQUEST_UNIT_DATA.create(0, new String[]{"-4", "0", "0", "00000000000000000000000000000000"}, secretKey);
        APCMessage reply = link.exchange(request, 3, true, true, context);
        if (reply != null) {
            byte[] body;
            int type = reply.getRawType();
            String unitSerial;
            if (type == APCMessageType.REPLY_SIGNATURE_NOAUTH.getCode()) {
                body = reply.getBody();
                // The serial is body field 1 read as a big-endian int and printed as eight
                // lowercase hex digits, so bytes 00 00 01 2c give 0000012c.
                unitSerial = String.format("%08x", ByteBuffer.wrap(APCMessageField.splitFieldValues(reply.getType().getBodyFields(), body)[1]).order(ByteOrder.BIG_ENDIAN).getInt());
                return new LegacyUnitData(unitSerial);
            } else if (type == APCMessageType.REPLY_SIGNATURE_ACE_NOAUTH.getCode()) {
                byte[][] unitData = APCMessageField.splitFieldValues(reply.getType().getBodyFields(), reply.getBody());
                unitSerial = String.format("%08x", ByteBuffer.wrap(unitData[1]).order(ByteOrder.BIG_ENDIAN).getInt());
                // AceData takes field 2, then field 4, then field 3, in that order.
                AceData aceData = new AceData(unitData[2], unitData[4], unitData[3]);
                return new AceUnitData(unitSerial, aceData);
            }
        }
        // Reached for a null reply or for any reply type other than the two signature replies.
        return null;
    }
}
