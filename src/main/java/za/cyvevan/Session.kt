package za.cyvevan

import com.zendevan.android.ZendevanAuth
import za.Currency

class Session(
    @Transient private val zendevanAuth: ZendevanAuth? = null,
    @Transient val user: User? = null,
    @Transient val organization: Organization? = null,
    @Transient private val isDevMode: Boolean = false) {

    /**
     * Computed once at construction: true only when the organization's self link starts with the
     * demo API prefix, and false when any link is missing.
     */
    private val demoSite = organization?.links?.self?.href?.startsWith("https://payg.demo.company.example/api") == true

    /**
     * Dev mode wins over any real login. Otherwise there is no token without a Zendevan access
     * token, even if a user is present.
     */
    fun getToken(): LoginToken? {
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
     * With no user or mobile settings this is UNKNOWN. Each permission check below is then false.
     */
    fun getInterfaceLocale() = user?.mobileSettings?.interfaceLocale ?: InterfaceLocale.UNKNOWN

    fun getDefaultCurrency() = user?.mobileSettings?.currency ?: Currency.UNKNOWN

    fun getDefaultPhoneRegion() = user?.mobileSettings?.phoneRegion

    fun isPaymentAllowed() = user?.mobileSettings?.isPaymentAllowed == true

    fun isReplacementAllowed() = user?.mobileSettings?.isReplacementAllowed == true

    fun isAnyStockActionAllowed()
        = isStockAddAllowed() || isStockSendAllowed() || isStockAcceptAllowed()

    fun isStockAddAllowed() = user?.mobileSettings?.isStockAddAllowed == true

    fun isStockSendAllowed() = user?.mobileSettings?.isStockSendAllowed == true

    fun isStockAcceptAllowed() = user?.mobileSettings?.isStockAcceptAllowed == true

    fun isClientEditAllowed() = user?.mobileSettings?.isClientEditAllowed == true

    fun isNoteCreationAllowed() = user?.mobileSettings?.isNoteCreateAllowed == true

    fun isPaymentCategoryUsed() = user?.mobileSettings?.isPaymentCategoryUsed == true

    fun isProspectCreateAllowed() = user?.mobileSettings?.isProspectCreateAllowed == true

    fun isProspectReadAllowed() = user?.mobileSettings?.isProspectReadAllowed == true

    fun isProspectEditAllowed() = user?.mobileSettings?.isProspectEditAllowed == true

    fun isRegistrationAllowed() = user?.mobileSettings?.isRegistrationAllowed == true

    fun isKeycodeResetAllowed() = user?.mobileSettings?.isKeycodeRemeterAllowed == true

    fun isOfflineAllowed() = user?.mobileSettings?.isOfflineAllowed == true

    fun isTaskCreateAllowed() = user?.mobileSettings?.isTaskCreateAllowed == true

    fun isTaskCloseAllowed() = user?.mobileSettings?.isTaskCloseAllowed == true

    fun isTaskEditAllowed() = user?.mobileSettings?.isTaskEditAllowed == true

    fun isTaskViewAllowed() = user?.mobileSettings?.isTaskViewAllowed == true

    fun isUnitConditionEditAllowed() = user?.mobileSettings?.isUnitConditionEditAllowed == true

    fun getUserCanEdit() = user?.mobileSettings?.userCanEdit == true

    fun isDebug() = user?.mobileSettings?.isDebug == true

    fun getOrganizationQid() = organization?.qid

    fun getOrganizationLogoUrl() = organization?.links?.logoLink?.href

    fun getRegistrationInputUrl() = organization?.links?.registrationInputs?.href

    fun getUnitConditionOptionsUrl() = organization?.links?.unitConditionOptions?.href

    /**
     * Falls back to the token's authName, then to "". In dev mode that name comes from the debug
     * token.
     */
    fun getUserFullName() = user?.fullName ?: getToken()?.authName ?: ""

    fun getUserQid() = user?.qid

    fun isMerchant() = organization?.isMerchant == true

    fun isDemoSite() = demoSite

    /**
     * Chooses from the user's protocol list against SUPPORTED. The list is null when there is no
     * user or settings.
     */
    fun getSyncProtocolList()
        = SyncProtocol.findBest(user?.mobileSettings?.syncProtocolList, SyncProtocol.SUPPORTED)

    companion object
}
