/*
 * Collects a unit's usage data, starting from a usage-data reply already received, and emits it as
 * a UnitUsage. While the latest reply reports version 3, it requests further chunks with
 * REQUEST_UNIT_DATA and appends each chunk's data as hex. An invalid reply ends the stream with an
 * error. After completing, it may send a REQUEST_EVINCE_SUCCESS message, depending on the account
 * state and the sync protocol.
 */
package za.dalvetec.cable;

import android.content.Context;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.Arrays;
import java.util.Collections;

import timber.log.Timber;

import za.RennezoAgentApp;
import za.cyvevan.Account;
import za.cyvevan.AccountState;
import za.cyvevan.SyncProtocol;
import za.cyvevan.UnitUsage;
import za.cyvevan.activation.Activation;
import za.dalvetec.cable.apc.APCLinkLayer;
import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageField;
import za.dalvetec.cable.apc.APCMessageType;

public class ExtractUsageDataOperation extends CableOperation {

    private final Activation activation;
    /**
     * The usage-data reply that starts the sequence. Its body supplies both the first chunk and
     * the starting version.
     */
    private final APCMessage apcMessage;
    private final SyncProtocol syncProtocol;
    private final Context context;

    private String getDataAsHexString(byte[] bodyBytes) {
        byte[] dataBytes = getDataBytes(bodyBytes);
        return byteArrayToHexString(dataBytes);
    }

    /**
     * Reads the first field of the REPLY_USAGE_DATA body layout as an integer. The loop in
     * subscribe uses it to decide whether more chunks follow.
     */
    private int getVersionInt(byte[] bodyBytes) {
        APCMessageType messageType = APCMessageType.REPLY_USAGE_DATA;
        APCMessageField[] fields = messageType.getBodyFields();
        byte[][] byteFields = messageType.getBodyValues(bodyBytes);
        APCMessageField versionField = fields[0];
        byte[] versionBytes = byteFields[0];
        return versionField.valueToInt(versionBytes);
    }

    /**
     * The second field of the REPLY_USAGE_DATA layout holds the chunk's payload.
     */
    private byte[] getDataBytes(byte[] bodyBytes) {
        byte[][] byteFields = APCMessageType.REPLY_USAGE_DATA.getBodyValues(bodyBytes);
        return byteFields[1];
    }

    private String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b: bytes) {
            // Each byte becomes exactly two lowercase hex digits. A negative byte is formatted as
            // unsigned, so -1 gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public ExtractUsageDataOperation(APCLinkLayer link, Activation activation, APCMessage apcMessage, SyncProtocol syncProtocol, Context context) {
        super(link);
        this.activation = activation;
        this.apcMessage = apcMessage;
        this.syncProtocol = syncProtocol;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {

        byte[] replyBodyBytes = this.apcMessage.getBody();
        int version = this.getVersionInt(replyBodyBytes);
        StringBuilder usageDataHexString = new StringBuilder(this.getDataAsHexString(replyBodyBytes));

        APCMessageType requestType = APCMessageType.REQUEST_UNIT_DATA;
        int nRequests = 1;

        // keep requesting further chunks for up to 40 seconds while the unit reports version 3
        long endNano = System.nanoTime() + 40000000000L;
        while (version == 3 && endNano > System.nanoTime()) {
            // nRequests starts at 1 because the initial reply counts as request 0. Offsets
            // therefore run 20, 40, 60 and so on.
            int startingByte = (nRequests * 20);
            // The desired-reply field carries the REPLY_USAGE_DATA code, with priority index 0.
            String[] body = prepareUnitDataMessageBody(APCMessageType.REPLY_USAGE_DATA.getCode(), 0, startingByte);

            // Each chunk request goes through the shared sequence-number retry, so a mismatch is
            // corrected before the reply is checked here.
            APCMessage reply = this.makeRequestAndRetryOnSequenceNumberFailure(requestType, body, this.context);
            if (!this.isUsageDataReplyValid(reply)) {
                emitter.onError(new ExtractUsageDataFailedException());
                return;
            }

            byte[] replyBytes = reply.getBody();
            // The newest chunk's version decides whether the loop continues; any value other than
            // 3 stops it.
            version = this.getVersionInt(replyBytes);
            String hexString = this.getDataAsHexString(replyBytes);
            usageDataHexString.append(hexString);

            nRequests++;
        }

        // If the first reply announced version 3, the last chunk must report 103. Running out of
        // time while still at 3, or closing with any other version, fails the whole extraction. A
        // first reply with a different version skips the loop and passes straight through.
        if (this.getVersionInt(replyBodyBytes) == 3 && version != 103) {
            emitter.onError(new ExtractUsageDataFailedException());
            return;
        }

        // The emitted version is the last one seen, for example 103 after a multi-chunk read.
        emitter.onNext(new UnitUsage(version, usageDataHexString.toString()));
        emitter.onComplete();

        // Runs after onComplete, so the emitted result never waits on this exchange or depends on
        // its outcome.
        Account account = this.activation.getEmbedded().getAccount();
        if (account != null) {
            // Sent when the account is ENABLED or the protocol is CABLE_ACE. A null account sends
            // nothing.
            if (AccountState.ENABLED.equals(account.getState()) || this.syncProtocol.equals(SyncProtocol.CABLE_ACE)) {
                int replyCode = APCMessageType.REQUEST_EVINCE_SUCCESS.getCode();
                byte[] replyBodyField = new byte[21];
                // Uses a zero-filled 21-byte body, sequence 0 and the constant key. The exchange's
                // return value is ignored.
                APCMessage msg = new APCMessage(replyCode, 0, replyBodyField, APCLinkLayer.ALL_ZEROS_HASH_KEY);
                this.link.exchange(msg, 3, false, true, this.context);
            }
        }
    }

    private static class ExtractUsageDataFailedException extends Exception { ExtractUsageDataFailedException() {} };

    private String[] prepareUnitDataMessageBody(int desiredReply, int priorityIndex, int startingByte) {
        String[] bodyFields = new String[4];

        bodyFields[0] = Integer.toString(desiredReply);
        bodyFields[1] = Integer.toString(priorityIndex);
        bodyFields[2] = Integer.toString(startingByte);
        bodyFields[3] = "00000000000000000000000000000000";

        return bodyFields;
    }

    /**
     * Rejects a null reply, a REPLY_REQUEST_FAILED reply, and any reply type other than
     * REPLY_USAGE_DATA. A failed reply is logged with its body bytes and recorded as a breadcrumb
     * with the app's reporter.
     */
    private boolean isUsageDataReplyValid(APCMessage reply) {

        String errorMessageConstant = "Timed out waiting for reply";
        String errorMessageApiReport = "REPLY_REQUEST_FAILED with Error Code as %s";

        if (reply == null) {
            Timber.d(errorMessageConstant);
            return false;
        } else {
            if (this.requestFailed(reply)) {
                String logMessage = String.format(errorMessageApiReport, Arrays.toString(reply.getBody()));
                Timber.d(logMessage);
                RennezoAgentApp.getReporter().breadcrumbInfo(Collections.singletonMap(ExtractUsageDataOperation.class.getSimpleName(), logMessage));

                return false;
            }
            if (reply.getRawType() != APCMessageType.REPLY_USAGE_DATA.getCode()) {
                Timber.d(String.format("Received unexpected reply of type: %d", reply.getRawType()));
                return false;
            }
            return true;
        }
    }
}
