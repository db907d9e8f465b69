package com.privorix.agent.seldeRen

import java.util.Comparator

public class SchemaComparator : Comparator<Any?> {
    /**
     * Never returns: every call throws, even when both arguments are null.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        // No element is expected here: a non-null one is of the wrong type
        if (o1 != null) throw ClassCastException()
        throw NullPointerException()
    }
}
