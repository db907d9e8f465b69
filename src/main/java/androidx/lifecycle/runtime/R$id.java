/*
 * Declares one Android view ID resource constant, view_tree_lifecycle_owner, in a static holder
 * class.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static final int view_tree_lifecycle_owner = 2131362917;
}
