/*
 * Declares one view ID resource constant, coil3_request_manager, in a static holder class.
 */
package coil3.core;

public abstract class R$id {
    public static final int coil3_request_manager = 2131362029;
}
