/*
 * Wraps an optional Zendevan auth object, user and organization, and derives the login token and
 * many read-only settings from them. The token is a debug token in dev mode; otherwise it requires
 * a Zendevan access token. Nearly every permission flag reads the user's mobile settings on each
 * access and is false when anything along the way is missing. Organization links supply the logo,
 * registration input and unit condition URLs.
 */
package za.cyvevan

import com.zendevan.android.ZendevanAuth
import za.Currency

class Session(
    @Transient private val zendevanAuth: ZendevanAuth? = null,
    @Transient val user: User? = null,
    @Transient val organization: Organization? = null,
    @Transient private val isDevMode: Boolean = false) {

    /**
     * Computed once at construction; a null anywhere in the link chain yields false.
     */
    private val demoSite = organization?.links?.self?.href?.startsWith("https://payg.demo.company.example/api") == true

    /**
     * Dev mode wins over any real login. Otherwise there is no token without a Zendevan access
     * token, even if a user is present.
     */
    val token: LoginToken? get() {
        // Prefers the email address and falls back to the user name; the result may still be null.
        val email = user?.emailAddress ?: user?.userName
        val zendevanToken = zendevanAuth?.accessToken?.value
        return if (isDevMode) {
            LoginToken.debugToken()
        } else if (zendevanToken != null) {
            LoginToken(email, zendevanToken)
        } else {
            null
        }
    }

    /**
     * UNKNOWN when there is no user or no mobile settings.
     */
    val interfaceLocale get() = user?.mobileSettings?.interfaceLocale ?: InterfaceLocale.UNKNOWN

    val defaultCurrency get() = user?.mobileSettings?.currency ?: Currency.UNKNOWN

    val defaultPhoneRegion get() = user?.mobileSettings?.phoneRegion

    /**
     * Comparing with true turns a missing user, missing settings or null flag into false; the
     * flags below follow the same rule.
     */
    val isPaymentAllowed get() = user?.mobileSettings?.isPaymentAllowed == true

    val isReplacementAllowed get() = user?.mobileSettings?.isReplacementAllowed == true

    /**
     * True if any one of the three stock flags below holds.
     */
    val isAnyStockActionAllowed get()
        = isStockAddAllowed || isStockSendAllowed || isStockAcceptAllowed

    val isStockAddAllowed get() = user?.mobileSettings?.isStockAddAllowed == true

    val isStockSendAllowed get() = user?.mobileSettings?.isStockSendAllowed == true

    val isStockAcceptAllowed get() = user?.mobileSettings?.isStockAcceptAllowed == true

    val isClientEditAllowed get() = user?.mobileSettings?.isClientEditAllowed == true

    val isNoteCreationAllowed get() = user?.mobileSettings?.isNoteCreateAllowed == true

    val isPaymentCategoryUsed get() = user?.mobileSettings?.isPaymentCategoryUsed == true

    val isProspectCreateAllowed get() = user?.mobileSettings?.isProspectCreateAllowed == true

    val isProspectReadAllowed get() = user?.mobileSettings?.isProspectReadAllowed == true

    val isProspectEditAllowed get() = user?.mobileSettings?.isProspectEditAllowed == true

    val isRegistrationAllowed get() = user?.mobileSettings?.isRegistrationAllowed == true

    /**
     * Reads the settings' isKeycodeRemeterAllowed flag.
     */
    val isKeycodeResetAllowed get() = user?.mobileSettings?.isKeycodeRemeterAllowed == true

    val isOfflineAllowed get() = user?.mobileSettings?.isOfflineAllowed == true

    val isTaskCreateAllowed get() = user?.mobileSettings?.isTaskCreateAllowed == true

    val isTaskCloseAllowed get() = user?.mobileSettings?.isTaskCloseAllowed == true

    val isTaskEditAllowed get() = user?.mobileSettings?.isTaskEditAllowed == true

    val isTaskViewAllowed get() = user?.mobileSettings?.isTaskViewAllowed == true

    val isUnitConditionEditAllowed get() = user?.mobileSettings?.isUnitConditionEditAllowed == true

    val userCanEdit get() = user?.mobileSettings?.userCanEdit == true

    val isDebug get() = user?.mobileSettings?.isDebug == true

    val organizationQid get() = organization?.qid

    val organizationLogoUrl get() = organization?.links?.logoLink?.href

    val registrationInputUrl get() = organization?.links?.registrationInputs?.href

    val unitConditionOptionsUrl get() = organization?.links?.unitConditionOptions?.href

    /**
     * Falls back to the token's authName, which is rebuilt on every call, and then to an empty
     * string.
     */
    val userFullName get() = user?.fullName ?: token?.authName ?: ""

    val userQid get() = user?.qid

    val isMerchant get() = organization?.isMerchant == true

    val isDemoSite get() = demoSite

    /**
     * Passes the user's protocol list, possibly null, and SyncProtocol.SUPPORTED to findBest.
     */
    val syncProtocolList get()
        = SyncProtocol.findBest(user?.mobileSettings?.syncProtocolList, SyncProtocol.SUPPORTED)

    companion object
}
