/*
 * Bundles account qid, client qid and attribute values; Gson skips all three as transient.
 */
package za.cyvevan

import za.cyvevan.attribute.AttributeValue

class ClientToFix(
    @Transient val accountQid: String,
    @Transient val attributeList: List<AttributeValue>?,
    @Transient val clientQid: String
)
