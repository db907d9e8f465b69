/*
 * Base for cable operations that run as RxJava observable sources over a shared APCLinkLayer.
 * Subclasses build a request body and call makeRequestAndRetryOnSequenceNumberFailure. It picks
 * the key and sequence number, exchanges the message, and resends with the sequence number the
 * unit reported when a failure reply signals a sequence mismatch.
 */
package za.dalvetec.cable;

import android.content.Context;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import timber.log.Timber;

import za.dalvetec.cable.apc.APCLinkLayer;
import za.dalvetec.cable.apc.APCMessage;
import za.dalvetec.cable.apc.APCMessageType;

public abstract class CableOperation implements ObservableOnSubscribe {

    /**
     * Shared by every exchange. Its secret key and sequence number are read when a request is
     * built, so a subclass that sets the key must do so before subscribe runs.
     */
    final APCLinkLayer link;

    CableOperation(APCLinkLayer link) { this.link = link; }

    APCMessage makeRequestAndRetryOnSequenceNumberFailure(APCMessageType messageType, String[] body, Context context) {

        byte[] secretKey;
        int seqNumber;
        // Types with a negative code use APCLinkLayer.ALL_ZEROS_HASH_KEY and sequence 0 instead of
        // the link's own key and counter.
        if (messageType.getCode() < 0) {
            secretKey = APCLinkLayer.ALL_ZEROS_HASH_KEY;
            seqNumber = 0;
        } else {
            secretKey = link.getSecretKey();
            seqNumber = link.getSequenceNumber();
        }

        APCMessage request = messageType.create(seqNumber, body, secretKey);
        APCMessage reply = link.exchange(request, 3, true, true, context);

        // could not get a reply
        if (reply == null) {
            Timber.d("No reply received to update request");
            return null;
        }

        // try again in case the sequence number was wrong
        for (int tries = 0; requestFailedDueToBadSequenceNumber(reply) && tries < 2; tries++) {
            APCMessage request2 = messageType.create(reply.getSequence(), body, secretKey);
            Timber.d("Sequence number mismatch; retrying with corrected sequence number: %d", request2.getSequence());
            reply = link.exchange(request2, 3, true, true, context);
            // could not get a reply
            if (reply == null) {
                Timber.d("No reply received to update request");
                return null;
            }
        }

        return reply;
    }

    private boolean requestFailedDueToBadSequenceNumber(APCMessage reply) {
        // A failure reply whose first body byte is 1 is read as a sequence mismatch; any other
        // failure is returned to the caller as is.
        return requestFailed(reply) && reply.getBody()[0] == 1;
    }

    protected boolean requestFailed(APCMessage reply) {
        return reply.getRawType() == APCMessageType.REPLY_REQUEST_FAILED.getCode();
    }
}
