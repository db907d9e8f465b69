/*
 * Holds an account qid, serialized by Gson as account_qid.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class ReplacementData(
        @SerializedName("account_qid")
        private val accountQid: String?
) {

}
