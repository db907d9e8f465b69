/*
 * Converts rows read from the local database into the app's domain and presentation models,
 * parsing JSON text columns with the single shared Gson instance and turning Long flag columns
 * into booleans. Most methods map one row to one object, and composite builders such as account
 * and group call the smaller mappers (unit, upgrade, note, client, toProductList) to fill their
 * embedded parts. The list builders toProductList, groupChoice, accountElementList,
 * portfolioClient and salesElementList walk runs of adjacent rows that share a key and emit one
 * result per run, usually taking that result's fields from the run's last row. They therefore need
 * their input already ordered by that key, while toFlexibleProductList collates through a map and
 * does not. The mapper keeps no state besides gson, so its methods can be called in any order.
 */
package za.zalneren

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import extensions.orFalse

import za.AccountForClientDetails
import za.Account_1_
import za.Agent_1_
import za.Balance_1_
import za.Client_1_
import za.ConditionByGroup
import za.Currency
import za.FlexibleProductByGroup
import za.GetAllClientToFix
import za.GroupChoice
import za.Group_1_
import za.Job_4_
import za.Keycode_reservation_1_
import za.Note_1_
import za.Organization_2_
import za.PortfolioClient
import za.ProductByGroup
import za.ProductForAccount
import za.Prospect_1_
import za.SalesElement
import za.SelectAllRecentAgent
import za.SelectByAccountIdentifier
import za.SelectForProspectList
import za.Stock_unit_status_1_
import za.Task_1_
import za.Task_update_1_
import za.Time_cache_1_
import za.Transaction_1_
import za.UnitProduct
import za.Unit_condition_option_1_
import za.Upgrade_1_
import za.User_4_
import za.miratra.orOne
import za.miratra.toDecimalValue
import za.miratra.toIso8601
import za.miratra.toTimeDeltaValue
import za.cyvevan.Account
import za.cyvevan.AccountElement
import za.cyvevan.AccountLinks
import za.cyvevan.AccountProductSource
import za.cyvevan.AccountState
import za.cyvevan.Agent
import za.cyvevan.Balance
import za.cyvevan.BasePage
import za.cyvevan.BillingType
import za.cyvevan.Client
import za.cyvevan.ClientToFix
import za.cyvevan.DecimalValue
import za.cyvevan.HalLink
import za.cyvevan.Iso8601Value
import za.cyvevan.MobileSettings
import za.cyvevan.Note
import za.cyvevan.NoteUpdate
import za.cyvevan.Organization
import za.cyvevan.OrganizationLinks
import za.cyvevan.PendingJobInfo
import za.cyvevan.Product
import za.cyvevan.ProductVariant
import za.cyvevan.StockUnitStatus
import za.cyvevan.SyncProtocol
import za.cyvevan.TimeCache
import za.cyvevan.Transaction
import za.cyvevan.Unit
import za.cyvevan.UnitConditionOption
import za.cyvevan.User
import za.cyvevan.UserLinks
import za.cyvevan.activation.Keycode
import za.cyvevan.activation.KeycodeReservation
import za.cyvevan.attribute.Attribute
import za.cyvevan.attribute.AttributeValue
import za.cyvevan.presentation.PortfolioProspect
import za.cyvevan.presentation.Task
import za.cyvevan.presentation.TaskUpdate
import za.cyvevan.registration.BillingProperties
import za.cyvevan.registration.FlexibleProduct
import za.cyvevan.registration.Group
import za.cyvevan.registration.IdentityLinks
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.Upgrade
import za.cyvevan.registration.fields.UserStub
import za.cyvevan.registration.inputs.RegistrationInput
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType

/**
 * Maps database query results to models.
 */
class PersistenceMapper(
    val gson: Gson,
) {


    /**
     * Builds products from rows that each carry one variant, grouping adjacent rows with the same
     * qid. For example, rows [A/v1, A/v2, B/v3], where the run for A ends with quantity 2 and B
     * has quantity 1, give two Product entries for A that share the variant list [v1, v2], then
     * one for B. Rows of the same qid that are not adjacent form separate runs, so callers must
     * pass the list ordered by qid.
     */
    private fun toProductList(
        productList: List<ProductByGroup>,
    ): BasePage<Product> {

        // Collects the expanded products, including repeated copies, in input order; it is
        // returned wrapped in a BasePage.
        val products = mutableListOf<Product>()

        // We traverse the list, and create groups of rows where the product QID is the same
        if (productList.isNotEmpty()) {

            // Shared cursor. Each pass of the outer loop starts on the first row of a new run, and
            // the inner loop leaves it on the first row of the next run.
            var rowIndex = 0

            while (rowIndex < productList.size) {

                // A new list for each run. Every copy of the product added below holds this same
                // list object, not a copy of it.
                val productVariantList = mutableListOf<ProductVariant>()

                // Add the first product variant to the list
                productVariantList.add(
                    productVariant(productList[rowIndex++])
                )

                // rowIndex has already moved past the run's first row, so each row is compared
                // with the one before it. The loop stops at the end of the list or at the first
                // change of qid.
                while (rowIndex < productList.size && productList[rowIndex-1].qid == productList[rowIndex].qid) {
                    // Add the product variant to the list
                    productVariantList.add(
                        productVariant(productList[rowIndex++])
                    )
                }

                // The last row of the run supplies the product fields and the quantity. Differing
                // values in earlier rows of the same run are ignored.
                val row = productList[rowIndex - 1]

                // We now need to add the number X of products depending on the quantity
                var qty = row.quantity

                // A quantity of 3 appends three equal Product objects. A quantity of zero or below
                // appends none, although the run's rows are still consumed.
                while (qty > 0) {

                    // Create the product
                    products.add(
                        product(
                            row,
                            productVariantList,
                        )
                    )

                    // Reduce the qty
                    qty--
                }

            }

        }

        // Empty input skips the loops and yields an empty page.
        return BasePage(products)
    }

    /**
     * Collates flexible product rows by productQid, so the input does not need to be sorted.
     * mutableMapOf keeps insertion order, so products come out in the order their QIDs first
     * appear. Rows with a null productQid all share the null key and become one product.
     */
    private fun toFlexibleProductList(
        flexibleProductList: List<FlexibleProductByGroup>,
    ): BasePage<FlexibleProduct> {
        // One entry is added per distinct productQid in the map.
        val products = mutableListOf<FlexibleProduct>()

        // First, we need to collate the variants into a map, so that we can construct the product's embedded variants
        val map = mutableMapOf<String?, Pair<FlexibleProductByGroup, MutableList<ProductVariant>>>()

        // Build the map...
        for (row in flexibleProductList) {
            // The grouping key. Each row also supplies one variant through
            // productVariant(FlexibleProductByGroup).
            val productQid = row.productQid

            // The pair holds the first row seen for this QID and the growing list of its variants.
            val entry = map[productQid]

            // A later row for a known QID only adds its variant. Its product fields, such as price
            // or count, are not used.
            if (entry != null) {

                // Add the variant to the list
                entry.second.add(productVariant(row))

            } else {
                // The first row seen for a QID supplies the product fields and its first variant.
                map[productQid] = Pair(row, mutableListOf(productVariant(row)))
            }
        }

        // Now go through the list of pairs
        for (pair in map.values) {

            // Each map entry becomes one product whose embedded variants are every variant
            // collected for that QID.
            products.add(
                flexibleProduct(
                    pair.first,
                    pair.second,
                )
            )

        }

        // Empty input produces an empty page.
        return BasePage(products)
    }

    /**
     * Creates group choices, one for each run of rows with the same group QID.
     */
    fun groupChoice(groupChoiceList: List<GroupChoice>): List<za.cyvevan.presentation.GroupChoice>  {

        // One GroupChoice is added per run of adjacent rows sharing groupQid, so the input must be
        // ordered by group.
        val groupChoices = mutableListOf<za.cyvevan.presentation.GroupChoice>()

        // On empty input the method returns an empty list.
        if (groupChoiceList.isNotEmpty()) {

            // The cursor is shared by the outer loop and the run loop. Each outer pass begins on
            // the first row of a group.
            var rowIndex = 0

            while (rowIndex < groupChoiceList.size) {

                // Counts rows of the run with a positive meteredProductCount, not the sum of those
                // counts. Counts [3, 0, 1] give 2, so isMultiMetered is true; a single row with
                // count 5 gives 1, so it is false.
                var meteredCount = 0
                // Raw names may carry "#quantity" suffixes and are expanded later by
                // getDisassociatedProductNames.
                val productNameList = mutableListOf<String>()

                // Accumulate the total metered count and a non-distinct list of product names
                if (groupChoiceList[rowIndex].meteredProductCount > 0) {
                    meteredCount++
                }

                // A null productNames column adds nothing. A non-null one is split on
                // comma-plus-space into separate entries.
                groupChoiceList[rowIndex].productNames?.let {
                    productNameList.addAll(it.split(", "))
                }

                // Moves past the run's first row so the loop below can compare each row with its
                // predecessor.
                rowIndex++

                // Get any rows that relate to the same group
                while (rowIndex < groupChoiceList.size && groupChoiceList[rowIndex-1].groupQid == groupChoiceList[rowIndex].groupQid) {

                    // Accumulate list of products and quantity of metered products
                    if (groupChoiceList[rowIndex].meteredProductCount > 0) {
                        meteredCount++
                    }

                    groupChoiceList[rowIndex].productNames?.let {
                        productNameList.addAll(it.split(", "))
                    }

                    rowIndex++
                }

                // Turns entries such as "Lamp#2" into one name per unit.
                val disassociatedProductNames = productNameList.getDisassociatedProductNames()

                // The run's last row supplies every group-level field of the choice.
                val row = groupChoiceList[rowIndex-1]

                // Flag columns count as true for any nonzero value. The upgrade action stays null
                // when the qualifying action column is null.
                groupChoices.add(
                    za.cyvevan.presentation.GroupChoice(
                        billingType = BillingType.parse(row.groupBillingType),
                        isApproval = row.groupIsApproval != 0L,
                        isMultiMetered = meteredCount > 1,
                        isTest = row.groupIsTest != 0L,
                        name = row.groupName,
                        priceWattHour = row.groupPriceWattHour?.toDecimalValue(),
                        productNameList = disassociatedProductNames,
                        type = Group.GroupType.parse(row.type),
                        qid = row.groupQid,
                        upgradeAction = row.groupQualifyingAction?.let { Group.UpgradeAction.parse(it) },
                        url = row.groupUrl,
                    )
                )

            }

        }

        // Empty input gives an empty list.
        return groupChoices
    }

    /**
     * Expands the "name#quantity" entries of every item into one name per unit.
     */
    private fun List<String>.getDisassociatedProductNames(): List<String> {

        // Expands entries of the form name#quantity. Each element is split again on bare commas,
        // and each piece yields its name repeated quantity times: ["Lamp#2", "Fan#1"] gives [Lamp,
        // Lamp, Fan].
        val productNames = mutableListOf<String>()

        // An empty receiver returns the empty list without compiling the regex.
        if (isNotEmpty()) {

            // One or more non-'#' characters, a '#', then digits. Group 1 is the name and group 2
            // is the quantity. A space left over from the comma split stays part of the name.
            val nameRegex = """([^#]+)#(\d+)""".toRegex()

            // Because the caller already split on comma-plus-space, this second split only affects
            // entries joined by a bare comma.
            for (item in flatMap { it.split(",") }) {

                // find looks for the first match anywhere in the piece. Text after the digits is
                // ignored.
                val matchResult = nameRegex.find(item)

                // A piece with no match gets the empty string as its name.
                val name = matchResult?.groupValues?.get(1) ?: ""
                // With no match, orOne receives null. A digit run too large for Int makes toInt
                // throw NumberFormatException.
                val qty = matchResult?.groupValues?.get(2)?.toInt().orOne()

                // A quantity of 0 adds nothing for that piece.
                for (i in 0 until qty) {
                    productNames.add(name)
                }

            }

        }

        // The result keeps duplicates and the input order.
        return productNames
    }



    /**
     * Parses a JSON array of strings through a TypeToken, which supplies the generic type that
     * erasure hides from Gson. Callers in this class only pass non-null column values, guarded by
     * let.
     */
    fun syncProtocolList(json: String?): List<String> {
        return gson.fromJson(json, object: TypeToken<List<String>>(){}.type)
    }

    /**
     * Creates a product using flexible units.
     */
    private fun flexibleProduct(row: FlexibleProductByGroup, list: List<ProductVariant>): FlexibleProduct {

        // Money columns go through toString into DecimalValue. The count, minimum and maximum Long
        // values are narrowed with toInt, and count stays null when its column is null.
        return FlexibleProduct(
            count = row.count?.toInt(),
            downPaymentAmount = DecimalValue(row.downPaymentAmount.toString()),
            maximum = row.maximum.toInt(),
            minimum = row.minimum.toInt(),
            price = DecimalValue(row.price.toString()),
            productName = row.productName,
            productQid = row.productQid,
            imageUrl = row.imageUrl,
            embedded = FlexibleProduct.Embedded(
                productVariants = BasePage(list),
            ),
        )

    }


    /**
     * Creates a product with the provided product variants (the units
     * that are kept in the account).
     */
    private fun product(row: ProductByGroup, list: List<ProductVariant>): Product {

        // The product fields come from the given row. Its embedded variants are the whole list
        // passed in, which toProductList shares between copies.
        return Product(
            embedded = Product.Embedded(
                productVariants = BasePage(list),
            ),
            imageUrl = row.imageUrl,
            name = row.productName,
            qid = row.qid,
        )

    }

    /**
     * Creates the product of a unit.
     */
    fun product(unitProduct: UnitProduct): Product {

        // Builds only the identity fields of a unit's product. Unlike the grouped form, it embeds
        // no variants.
        return Product(
            imageUrl = unitProduct.imageUrl,
            name = unitProduct.name,
            qid = unitProduct.productQid,
        )

    }

    /**
     * Creates single product variant from a product.
     */
    private fun productVariant(row: ProductByGroup): ProductVariant {

        // isMeteredSmartPhone is true only when the column equals exactly 1. The sync protocol
        // JSON is parsed into strings, each string goes through SyncProtocol.parse, and a null
        // column gives a null list.
        return ProductVariant(
            isMeteredSmartPhone = row.isMeteredSmartPhone == 1L,
            name = row.variantName,
            productQid = row.qid,
            qid = row.variantQid,
            syncProtocolList = row.syncProtocolList?.let { syncProtocolList(it).map(SyncProtocol::parse) },
            type = row.variantType,
        )
    }

    /**
     * Creates single product variant for a flexible product.
     */
    private fun productVariant(row: FlexibleProductByGroup): ProductVariant {

        // Uses the same rules as the ProductByGroup variant. Here productQid, not qid, identifies
        // the parent product.
        return ProductVariant(
            isMeteredSmartPhone = row.isMeteredSmartPhone == 1L,
            name = row.variantName,
            productQid = row.productQid,
            qid = row.variantQid,
            syncProtocolList = row.syncProtocolList?.let { syncProtocolList(it).map(SyncProtocol::parse) },
            type = row.variantType,
        )
    }

    /**
     * Creates single product variant for a unit.
     */
    private fun productVariant(row: UnitProduct): ProductVariant {

        // Reads the variant from a unit row, whose variant name and QID columns have their own
        // names. The flag and protocol rules are the same as in the other productVariant
        // overloads.
        return ProductVariant(
            isMeteredSmartPhone = row.isMeteredSmartPhone == 1L,
            name = row.productVariantName,
            productQid = row.productQid,
            qid = row.productVariantQid,
            syncProtocolList = row.syncProtocolList?.let { syncProtocolList(it).map(SyncProtocol::parse) },
            type = row.type,
        )
    }



    /**
     * Creates an account.
     */
    fun account(
        accountElementId: Int,
        accountProductList: List<ProductForAccount>,
        accountDao: Account_1_,
        accountForClientDetails: Client_1_?,
        latestUpgrade: Upgrade_1_?,
        isCachedDataStale: Boolean = false,
        latestNoteList: List<Note_1_>? = null,
        reservationMap: Map<String, List<KeycodeReservation>>,
        unitDaoList: List<UnitProduct>,
        upgradeDao: Upgrade_1_?,
        userStubList: List<UserStub>,
    ): Account {

        // Each unit receives the reservations filed under its own qid in reservationMap, or an
        // empty list when none are filed.
        val units = unitDaoList.map { row ->

            unit(
                row,
                reservationMap[row.qid] ?: listOf(),
            )
        }

        // accountElementId is passed positionally. Long flag columns are true only when they equal
        // 1. latestPaymentWhen is null when its column holds 0, and links is parsed from JSON.
        return Account(

            accountElementId,

            billingType = BillingType.parse(accountDao.billingType),

            currency = Currency.parse(accountDao.currency),

            disableWhen = accountDao.disableWhen?.let { it.toIso8601() },

            embedded = Account.Embedded(
                forwardUpgrade = latestUpgrade?.let { upgrade(it) },
                notes = latestNoteList?.let { list ->
                    BasePage(
                        list.map { noteDao ->
                            note(noteDao).also {
                                // The uuid is set on the note after construction because note()
                                // does not map the uuid column.
                                it.uuid = noteDao.uuid
                            }
                        }
                    )
                },
                primaryClient = client(accountForClientDetails),
                accountProduct = BasePage(
                    accountProductList.map { account ->
                        Account.AccountProduct(
                            embedded = Account.AccountProduct.Embedded(
                                product = Product(
                                    imageUrl = account.imageUrl,
                                    name = account.name,
                                    qid = account.qid,
                                ),
                            ),
                            accountSource = AccountProductSource.parse(account.source),
                        )
                    }
                ),
                units = BasePage(units),
                upgrade = upgradeDao?.let { upgrade(it) },
            ),

            groupName = accountDao.groupName,

            hasBeenUnlocked = accountDao.hasBeenUnlocked == 1L,

            isAsyncJobPresent = isCachedDataStale,

            isBackpayRequired = accountDao.isBackpayRequired == 1L,

            isPostpaid = accountDao.isPostpaid == 1L,

            isTestAccount = accountDao.isTesting == 1L,

            lastNumber = accountDao.lastNumber,

            lastUpdated = accountDao.lastUpdated,

            latestPaymentAmount = accountDao.latestPaymentAmount.toDecimalValue(),

            latestPaymentWhen = accountDao.latestPaymentWhen.takeIf { it != 0L }?.let(::Iso8601Value),

            links = gson.fromJson(accountDao.links, AccountLinks::class.java),

            nominalTerm = accountDao.nominalTerm?.let { it.toTimeDeltaValue() },

            number = accountDao.number?.toInt(),

            paymentDueWhen = accountDao.paymentDueWhen?.let { it.toIso8601() },

            priceClockHour = accountDao.priceClockHour?.toDecimalValue(),

            priceUpfront = accountDao.priceUpfront?.toDecimalValue(),

            priceWattHour = accountDao.priceWattHour?.toDecimalValue(),

            qid = accountDao.qid,

            referralsRemaining = accountDao.referralsRemaining,

            registrationDate = accountDao.registrationDate?.let { it.toIso8601() },

            registrationUuid = accountDao.registrationUuid,

            state = AccountState.parse(accountDao.state),

            totalPaid = accountDao.totalPaid.toDecimalValue(),

            totalUnconsumedMoney = accountDao.totalUnconsumedMoney.toDecimalValue(),

            uiInitialValuePeriod = accountDao.uiInitialPeriod?.toInt(),

            uiPaymentPeriod = accountDao.uiPaymentPeriod?.toInt(),

            unlockPrice = accountDao.unlockPrice?.toDecimalValue(),

            valueDivisor = accountDao.valueDivisor.toDecimalValue(),

            valueMinimum = accountDao.valueMinimum.toDecimalValue(),

            paymentAmountPerPeriod = accountDao.paymentAmountPerPeriod?.toDecimalValue(),

            userStubList = userStubList,

            )
    }

    /**
     * Creates an agent.
     */
    fun agent(agentDao: Agent_1_): Agent {

        // The arguments are positional, in the order first name, last name, qid, username.
        // recentAgent follows the same order.
        return Agent(
            agentDao.firstName,
            agentDao.lastName,
            agentDao.qid,
            agentDao.username,
        )
    }

    /**
     * Creates a balance.
     */
    fun balance(balanceDao: Balance_1_): Balance {

        // The amount stays null when its column is null, while the currency is always parsed.
        return Balance(
            currency = Currency.parse(balanceDao.currency),
            amount  = balanceDao.amount?.toDecimalValue(),
        )
    }

    /**
     * Creates a client.
     */
    fun client(clientDao: Client_1_?): Client? {

        // The client is stored as a JSON body. A null row or a null body yields a null client
        // without calling Gson.
        val client: Client? = clientDao?.body?.let {

            gson.fromJson(it, Client::class.java)
        }

        // The upload flag is set only when a client was parsed, and is true only for a column
        // value of 1.
        client?.setUploadToS3BugFixed(clientDao?.uploadToS3BugFixed == 1L)

        // Callers such as account pass a nullable row and get null back for it.
        return client
    }

    /**
     * The non-null form reads the client body and flag from a client-details join row.
     * clientDetails uses it with the first row.
     */
    fun client(clientSelect: AccountForClientDetails): Client {

        // The upload flag is applied with apply, so the same parsed instance is returned.
        return gson.fromJson(clientSelect.clientBody, Client::class.java).apply {
            setUploadToS3BugFixed(clientSelect.clientUploadToS3BugFixed == 1L)
        }
    }

    /**
     * Parses the client body and pairs it with the row's account QID. The result is null when the
     * parsed client has no qid.
     */
    fun clientToFix(toFixDao: GetAllClientToFix): ClientToFix? {

        // Gson reads the stored JSON body into Client. Only its qid and attributeList are used
        // here.
        val client: Client = gson.fromJson(toFixDao.clientBody, Client::class.java)

        // The account QID comes from the row itself, not from the JSON body.
        val accountQid = toFixDao.accountQid

        // A client without a qid yields null, so callers must handle missing entries.
        return client.qid?.let {
            ClientToFix(
                accountQid,
                client.attributeList,
                it,
            )
        }
    }

    /**
     * Creates an attribute list from some JSON, or null if the JSON is null or empty.
     */
    fun attributeList(
        json: String?,
    ) = when {

        // Both a null string and an empty string return null without calling Gson.
        json.isNullOrEmpty() -> {

            null

        }

        else -> {


            // An anonymous TypeToken subclass keeps the List element type at runtime, so Gson
            // builds Attribute objects rather than maps.
            val mapType = object: TypeToken<List<Attribute>?>(){}.type

            // A JSON literal null also produces a null list.
            gson.fromJson<List<Attribute>?>(json, mapType)
        }
    }

    /**
     * Creates the client details, with its accounts and prospects.
     */
    fun clientDetails(
        modelList: List<AccountForClientDetails>,
        attributeList: List<Attribute>?,
        prospectGroupText: String?,
        prospectGroupTextSubtitle: String?,
        prospects: List<Prospect>,
        context: Context?,
    ): za.cyvevan.presentation.Client {
        // Builds one summary account per input row, so modelList is expected to hold one row per
        // account of a single client.
        val accountList = mutableListOf<za.cyvevan.presentation.Client.Account>()
        // Only account-level columns are read in this loop. The client-level data is read once,
        // from the first row.
        for(acc in modelList){
            val qid = acc.accountQid
            val imageUrl = acc.imageUrl
            // A flag counts as unlocked only when the column equals 1.
            val hasBeenUnlocked = acc.accountHasBeenUnlocked == 1L
            val lastNumber = acc.accountLastNumber
            val number = acc.accountNumber?.toInt()
            val paymentDueWhen = acc.accountPaymentDueWhen?.let { it.toIso8601() }
            val registrationDate = acc.accountRegistrationDate?.let { it.toIso8601() }
            val registrationUuid = acc.accountRegistrationUuid
            val state = AccountState.parse(acc.accountState)
            // The arguments are passed positionally, in the same order as the locals above.
            accountList.add(za.cyvevan.presentation.Client.Account(qid, imageUrl, hasBeenUnlocked,
                lastNumber, number, paymentDueWhen, registrationDate,
                registrationUuid, state))
        }

        // Prospect summaries keep the order of the given prospects list.
        val prospectDataList = mutableListOf<za.cyvevan.presentation.Client.Prospect>()
        // Each prospect is read from its already parsed embedded data and links, not from JSON.
        for (prospect in prospects) {
            val qid = prospect.qid
            val uuid = prospect.uuid
            // Uses the image of the first product of the prospect's group. It is null if any step
            // on the way, or the product list, is missing.
            val imageUrl = prospect.embedded?.group?.embedded?.products?.items?.getOrNull(0)?.imageUrl
            // A missing status is shown as UNKNOWN instead of null.
            val status = prospect.status ?: Prospect.Status.UNKNOWN
            val submittedWhen = prospect.submittedWhen
            // A prospect is a resubmission child when it links to a parent, and a parent when its
            // embedded data holds a resubmission update.
            val isResubmitChild = prospect.links?.parent != null
            val isResubmitParent = prospect.embedded?.resubmissionUpdate != null
            val confirmationCreatedWhen = prospect.embedded?.confirmationUpdate?.createdWhen
            prospectDataList.add(za.cyvevan.presentation.Client.Prospect(qid, uuid,imageUrl, status, submittedWhen,
                isResubmitChild, isResubmitParent, confirmationCreatedWhen))
        }
        // The client is taken from the first row. An empty modelList throws
        // IndexOutOfBoundsException here.
        val client = client(modelList[0])
        val selfUrl = client.links?.self?.href
        val name = client.name
        val primaryPhone = client.primaryPhone
        val attributes = client.attributeList
        // The subtitle is preferred over the group text when choosing the label. If both are null,
        // the !! throws NullPointerException.
        val registrationFields = Client.getRegistrationFields(attributes, (prospectGroupTextSubtitle ?: prospectGroupText)!!, context, attributeList, true)
        // The group text and subtitle are passed through unchanged alongside the derived fields.
        return za.cyvevan.presentation.Client(accountList,selfUrl, name, primaryPhone, prospectGroupText,
            prospectDataList, registrationFields, prospectGroupTextSubtitle)
    }

    /**
     * Creates a task.
     */
    fun task(context: Context, taskDao: Task_1_): Task {
        // The assignee and attribute values are stored as JSON. Priority, resolution and status
        // are parsed with the given Context, and a null column gives a null field.
        return Task(
            accountNumber = taskDao.accountNumber,
            accountQid = taskDao.accountQid,
            accountState = taskDao.accountState?.let { AccountState.parse(it) },
            assignee = taskDao.assignee?.let {
                // The assignee is stored as a UserStub JSON and wrapped in an Agent. If Gson
                // returns null, as for the JSON literal null, the assignee stays null.
                gson.fromJson(it, UserStub::class.java)?.let { userStub ->
                    Agent(userStub)
                }
            },
            attributeValueList = taskDao.attributeValues?.let {
                // Attribute values are stored as a JSON list of client attribute values.
                gson.fromJson(it, object: TypeToken<List<AttributeValue>?>(){}.type)
            },
            closedDate = taskDao.closedWhen?.let { it.toIso8601() },
            dueDate = taskDao.dueWhen?.let { it.toIso8601() },
            instruction = taskDao.instruction,
            lastUpdated = taskDao.lastUpdated?.let { it.toIso8601() },
            number = taskDao.number,
            priority = taskDao.priority?.let {
                // Priority, resolution and status all skip parsing and stay null when their
                // columns are null.
                Task.Priority.parse(context, it)
            },
            qid = taskDao.qid,
            resolution = taskDao.resolution?.let {
                Task.Resolution.parse(context, it)
            },
            status = taskDao.status?.let {
                Task.Status.parse(context, it)
            },
            title = taskDao.type,
        )
    }

    /**
     * Creates a task update.
     */
    fun taskUpdate(context: Context, taskUpdateDao: Task_update_1_): TaskUpdate {
        // The removal flags are true only for positive values, so a null or non-positive column
        // gives false. The recorder stub is parsed from JSON even when the column is null.
        return TaskUpdate(
             assignee = taskUpdateDao.assignee?.let {
                // Same assignee handling as task(): a UserStub JSON wrapped in an Agent, or null.
                gson.fromJson(it, UserStub::class.java)?.let { userStub ->
                    Agent(userStub)
                }
            },
            channel = taskUpdateDao.channel,
            createdWhen = taskUpdateDao.createdWhen?.let { it.toIso8601() },
            dueWhen = taskUpdateDao.dueWhen?.let { it.toIso8601() },
            instruction = taskUpdateDao.instruction,
            isDueWhenRemoved = taskUpdateDao.isDueWhenRemoved?.let { it > 0 } ?: false,
            isInstructionRemoved = taskUpdateDao.isInstructionRemoved?.let { it > 0 } ?: false,
            note = taskUpdateDao.note,
            priority = taskUpdateDao.priority?.let {
                // Priority, resolution and status go through the same Context-based parsers as in
                // task().
                Task.Priority.parse(context, it)
            },
            qid = taskUpdateDao.qid,
            recorderStub = gson.fromJson(taskUpdateDao.recorderStub, UserStub::class.java),
            resolution = taskUpdateDao.resolution?.let {
                Task.Resolution.parse(context, it)
            },
            status = taskUpdateDao.status?.let {
                Task.Status.parse(context, it)
            },
            type = taskUpdateDao.type,
            version = taskUpdateDao.version?.toInt(),
        )
    }

    /**
     * Creates a transaction.
     */
    fun transaction(transactionDao: Transaction_1_): Transaction {
        // Builds a transaction and, when any of its five note-source columns is set, an embedded
        // note that holds only the parts whose columns are present. The running balance appears
        // only when its currency is stored.
        return Transaction(
            createdWhen = transactionDao.createdWhen?.let { it.toIso8601() },
            currency = transactionDao.currency?.let { Currency.parse(it) },
            effectiveWhen = transactionDao.effectiveWhen?.let { it.toIso8601() },
            embedded = when {
                // embedded is null only when the account stub, original creation time, provider
                // id, provider name and reversal creation time are all null. Otherwise a note is
                // built even if just one of them is set.
                transactionDao.accountStub == null && transactionDao.originalCreatedWhen == null && transactionDao.providerTransactionId == null && transactionDao.providerDisplayName == null && transactionDao.reversalCreatedWhen == null-> null
                else -> Transaction.Embedded(
                    userTransactionNote = Transaction.TransactionNote(
                        account = transactionDao.accountStub?.let {
                            // The account stub JSON is parsed, then copied with the registration
                            // UUID taken from its own column.
                            gson.fromJson(transactionDao.accountStub, Transaction.AccountStub::class.java).copy(registrationUuid = transactionDao.accountStubRegistrationUuid)
                        },
                        original = transactionDao.originalCreatedWhen?.let {
                            // let runs only for a non-null originalCreatedWhen, and the !! below
                            // reads that same column again.
                            Transaction.TransactionStub(
                                createdWhen = transactionDao.originalCreatedWhen!!.toIso8601(),
                                effectiveWhen = transactionDao.originalEffectiveWhen?.let { it.toIso8601() },
                                entityQid = transactionDao.originalEntityQid,
                                isAsync = transactionDao.originalIsAsync ?: false,
                                note = transactionDao.originalNote,
                                provider = when {
                                    // The provider stub of the original is built when either its
                                    // id or its display name is present.
                                    transactionDao.originalProviderTransactionId == null && transactionDao.originalProviderDisplayName == null -> null
                                    else -> Transaction.ProviderStub(
                                        displayName = transactionDao.originalProviderDisplayName,
                                        transactionId = transactionDao.originalProviderTransactionId,
                                    )
                                },
                                recorderStub = gson.fromJson(transactionDao.originalRecorderStub, UserStub::class.java),
                                remittanceCreditCommission = transactionDao.originalRemittanceCreditCommission?.toDecimalValue(),
                                remittanceFiatAmount = transactionDao.originalRemittanceFiatAmount?.toDecimalValue(),
                                source = transactionDao.originalSource,
                                sourceDisplayName = transactionDao.originalSourceDisplayName,
                            )
                        },
                        provider = when {
                            // The same rule applies to this transaction's own provider: null only
                            // when both the id and the display name are null.
                            transactionDao.providerTransactionId == null && transactionDao.providerDisplayName == null -> null
                            else -> Transaction.ProviderStub(
                                displayName = transactionDao.providerDisplayName,
                                transactionId = transactionDao.providerTransactionId,
                            )
                        },
                        reversal = transactionDao.reversalCreatedWhen?.let {
                            // A reversal stub exists only when the reversal creation time is set.
                            // Its creation time is read again with !! inside this let.
                            Transaction.TransactionStub(
                                createdWhen = transactionDao.reversalCreatedWhen!!.toIso8601(),
                                entityQid = transactionDao.reversalEntityQid,
                                note = transactionDao.reversalNote,
                                recorderStub = gson.fromJson(transactionDao.reversalRecorderStub, UserStub::class.java),
                            )
                        },
                    )
                )
            },
            entityQid = transactionDao.entityQid,
            isAsync = transactionDao.isAsync == true,
            isReversed = transactionDao.isReversed == true,
            note = transactionDao.note,
            paymentPutUuid = transactionDao.paymentPutUuid,
            qid = transactionDao.qid,
            recorderStub = gson.fromJson(transactionDao.recorderStub, UserStub::class.java),
            registrationPutUuid = transactionDao.registrationPutUuid,
            remittanceCreditCommission = transactionDao.remittanceCreditCommission?.toDecimalValue(),
            remittanceFiatAmount = transactionDao.remittanceFiatAmount?.toDecimalValue(),
            runningBalance = transactionDao.runningBalanceCurrency?.let {
                // The running balance requires a currency. Its amount may still be null.
                Balance(
                    currency = Currency.parse(it),
                    amount = transactionDao.runningBalanceAmount?.toDecimalValue(),
                )
            },
            source = transactionDao.source,
            sourceDisplayName = transactionDao.sourceDisplayName,
            type = transactionDao.type,
            userBalanceDelta = transactionDao.userBalanceDelta?.toDecimalValue(),
            userStub = gson.fromJson(transactionDao.userStub, UserStub::class.java),
        )
    }

    /**
     * Creates a group entity.
     */
    fun group(
        groupDao: Group_1_,
        productList: List<ProductByGroup>,
        flexibleProductList: List<FlexibleProductByGroup>,
        conditionList: List<ConditionByGroup>,
    ): Group {

        // Shared by the registration and replacement option lists so both are mapped the same way.
        // isDefault is true only for 1.
        fun toUnitConditionOption(conditionByGroup: ConditionByGroup) = UnitConditionOption(
            displayName = conditionByGroup.displayName,
            isDefault = conditionByGroup.isDefault == 1L,
            organizationQid = conditionByGroup.organizationQid,
            qid = conditionByGroup.qid,
            value = conditionByGroup.value_,
        )

        // Products are split on isUpgrade: rows with 0 become products and rows with 1 become
        // upgrade products, so any other value lands in neither list. Condition rows are split by
        // the exact type strings REGISTRATION and REPLACEMENT, and the group's flags are true for
        // any positive value.
        return Group(
            billingType = groupDao.billingType?.let { BillingType.parse(it) },
            currency = groupDao.currency?.let { Currency.parse(it) },
            embedded = Group.Embedded(
                products = toProductList(productList.filter { it.isUpgrade == 0L }),
                upgradeProducts = toProductList(productList.filter { it.isUpgrade == 1L }),
                registrationUnitConditionOptions = BasePage(
                    list = conditionList.filter { it.type == "REGISTRATION" }
                        .map(::toUnitConditionOption)
                ),
                replacementUnitConditionOptions = BasePage(
                    list = conditionList.filter { it.type == "REPLACEMENT" }
                        .map(::toUnitConditionOption)
                ),
                flexibleProducts = toFlexibleProductList(flexibleProductList),
            ),
            isApprovalRequired = groupDao.isApprovalRequired > 0L,
            isBackpayRequired = groupDao.isBackpayRequired > 0L,
            isTesting = groupDao.isTesting > 0L,
            initialValue = groupDao.initialValue?.toDecimalValue(),
            links = IdentityLinks(HalLink(href = groupDao.url)),
            name = groupDao.name,
            nominalTerm = groupDao.nominalTerm?.let { it.toTimeDeltaValue() },
            priceClockHour = groupDao.priceClockHour?.toDecimalValue(),
            priceUnlock = groupDao.priceUnlock?.toDecimalValue(),
            priceUpfront = groupDao.priceUpfront?.toDecimalValue(),
            priceWattHour = groupDao.priceWattHour?.toDecimalValue(),
            qid = groupDao.qid,
            type = groupDao.type,
            upgradeAction = groupDao.qualifyingAction?.let { Group.UpgradeAction.parse(it) },
            uiInitialValuePeriod = groupDao.uiInitialPeriod?.toInt(),
            uiPaymentPeriod = groupDao.uiPaymentPeriod?.toInt(),
            upgradeType = groupDao.upgradeType?.let { Group.UpgradeType.parse(it) },
            valueDivisor = groupDao.valueDivisor?.toDecimalValue(),
            valueMinimum = groupDao.valueMinimum?.toDecimalValue(),
            paymentFrequency = groupDao.paymentFrequency?.let { it.toTimeDeltaValue() },
            downPaymentDays = groupDao.downPaymentDays?.let { it.toTimeDeltaValue() },
            numberOfInstallments = groupDao.numberOfInstallments?.toInt(),
            isDirectSale = groupDao.isDirectSale > 0L,
        )
    }

    /**
     * Creates a unit.
     */
    fun unit(
        unitDao: UnitProduct,
        allReservationList: List<KeycodeReservation>,
    ): Unit {

        // Builds a unit with its product, its variant and the given reservations. Reservations
        // whose isUsed is true are dropped, while null and false both count as unused.
        return Unit(

            conditionDisplayName = unitDao.conditionDisplayName,

            conditionOptionQid = unitDao.conditionOptionQid,

            conditionValue = unitDao.conditionValue,

            defaultAccountNumber = unitDao.defaultAccountNumber,

            disableWhen = unitDao.disabledWhen?.let { it.toIso8601() },

            embedded = Unit.Embedded(
                keycodeList = unitDao.latestKeycode?.let {
                    // latestKeycode holds a JSON array of keycodes. A null column gives a null
                    // list.
                    gson.fromJson<List<Keycode>?>(it, object: TypeToken<List<Keycode>?>(){}.type)
                },
                product = product(unitDao),
                productVariant = productVariant(unitDao),
                keycodeReservationList = BasePage(allReservationList.filter { it.isUsed != true }),
            ),

            isUnlocked = unitDao.isUnlocked == 1L,

            lastMessageId = unitDao.lastMessageId?.toInt(),

            maxMessageId = unitDao.maxMessageId?.toInt(),

            protocol = unitDao.protocol,

            qid = unitDao.qid,

            secretKey = unitDao.secretKey,

            serialNumber = unitDao.serialNumber,

            signature = unitDao.signature,
        )
    }

    /**
     * Creates account elements, one for each run of rows with the same account.
     */
    fun accountElementList(
        modelList: List<za.AccountElement>
    ): List<AccountElement> {

        // One element is added per run of adjacent rows with the same accountQid and
        // accountRegistrationUuid. Each row contributes one unit, and a null serial number becomes
        // the empty string.
        val accountElements = mutableListOf<AccountElement>()

        if (modelList.isNotEmpty()) {

            // A shared cursor. The inner loop advances it to the first row of the next account.
            var i = 0

            // Iterate through the list, starting with the first element.
            while (i < modelList.size) {

                // Create the unit element for the first element.
                val units = mutableListOf(
                    AccountElement.Unit(
                        serialNumber = modelList[i].serialNumber ?: "",
                        number = modelList[i].unitNumber,
                        productName = modelList[i].productName,
                    )
                )

                // Steps past the run's first row so the run loop compares each row with the
                // previous one.
                i++

                // All elements that refer to the same account are added to units.
                while (i < modelList.size && modelList[i-1].accountQid == modelList[i].accountQid && modelList[i-1].accountRegistrationUuid == modelList[i].accountRegistrationUuid) {

                    units.add(
                        AccountElement.Unit(
                            serialNumber = modelList[i].serialNumber ?: "",
                            number = modelList[i].unitNumber,
                            productName = modelList[i].productName,
                        )
                    )

                    i++
                }

                // The run's last row supplies all account and client fields.
                val row = modelList[i-1]

                // Create the account element.
                accountElements.add(
                    AccountElement(
                        Currency.parse(row.accountCurrency),
                        row.accountNumber.toString(),
                        row.accountQid,
                        BillingType.parse(row.accountBillingType),
                        row.clientName,
                        row.clientPrimaryPhone,
                        row.isAsyncJobPresent,
                        row.accountPaymentDueWhen?.let { it.toIso8601() },
                        row.accountDisableWhen?.let { it.toIso8601() },
                        row.accountRegistrationDate?.let { it.toIso8601() },
                        row.accountRegistrationUuid,
                        AccountState.parse(row.accountState),
                        row.accountTotalPaid,
                        units,
                        row.accountUnlockPrice,
                    )
                )

            }

        }

        // Empty input gives an empty list.
        return accountElements
    }

    /**
     * Creates a keycode reservation.
     */
    fun keycodeReservation(keycodeReservationDao: Keycode_reservation_1_): KeycodeReservation {
        // messageId is narrowed from Long to Int with toInt. The other fields are copied as they
        // are.
        return KeycodeReservation(
            isUsed = keycodeReservationDao.isUsed,
            messageId = keycodeReservationDao.messageId.toInt(),
            qid = keycodeReservationDao.qid,
            unitQid = keycodeReservationDao.unitQid,
            userQid = keycodeReservationDao.userQid,
        )
    }

    /**
     * Creates a note.
     */
    fun note(noteDao: Note_1_): Note {
        // recordedWhen is converted without a null check. The last note update and the recorder
        // are each parsed from their own JSON columns.
        return Note(
            accountQid = noteDao.accountQid,
            accountRegistrationUuid = noteDao.accountRegistrationUuid,
            body = noteDao.body,
            recordedWhen = noteDao.recordedWhen.let { it.toIso8601() },
            lastNoteUpdate = gson.fromJson(noteDao.lastNoteUpdate, NoteUpdate::class.java),
            qid = noteDao.qid,
            recorderStub = gson.fromJson(noteDao.recorderStub, UserStub::class.java),
        )
    }

    /**
     * Creates an organization.
     */
    fun organization(organizationDao: Organization_2_): Organization {
        // Links, the paybill number map and the metered mobile configuration map are parsed from
        // JSON. The two maps use TypeTokens to keep their value types.
        return Organization(
            links = gson.fromJson(organizationDao.links, OrganizationLinks::class.java),
            name = organizationDao.name,
            paybillNumbers = gson.fromJson(organizationDao.paybillNumbers, object: TypeToken<Map<String, Organization.PaybillNumber>?>(){}.type),
            paymentCategories = organizationDao.paymentCategories,
            qid = organizationDao.qid,
            type = organizationDao.type,
            config = gson.fromJson(organizationDao.meteredMobileConfig, object: TypeToken<Map<String, Organization.MeteredMobileChoice>?>(){}.type),
        )
    }

    /**
     * Creates a portfolio client.
     */
    fun portfolioClient(modelList: List<PortfolioClient>): List<za.cyvevan.presentation.PortfolioClient> {


        // Groups rows in two levels. Clients are runs with the same clientQid and
        // accountRegistrationUuid, and accounts are sub-runs that also share accountQid. For
        // example, rows (c1,a1,n1), (c1,a1,n2), (c1,a2,n3) and (c2,a3,null) with one registration
        // UUID per client give c1 with a1[n1, n2] and a2[n3], then c2 with a3[]. Input must be
        // ordered by these keys.
        val portfolioClients = mutableListOf<za.cyvevan.presentation.PortfolioClient>()

        if (modelList.isNotEmpty()) {

            // A single cursor is advanced by the innermost loop and carried through all three
            // loops.
            var rowIndex = 0

            // Each pass builds one client from the current row onward.
            while (rowIndex < modelList.size) {

                // One client entity for a set of rows with the same client qid and account registration uuid.
                val accounts = mutableListOf<za.cyvevan.presentation.PortfolioClient.Account>()

                // At the start of a client, the previous row belongs to the last client, or does
                // not exist at index 0. This flag lets the first account in without that
                // comparison.
                var isFirstAccount = true

                // Because || short-circuits, the index rowIndex - 1 is not read while
                // isFirstAccount is true, so index -1 is never accessed.
                while (rowIndex < modelList.size && (isFirstAccount || modelList[rowIndex - 1].clientQid == modelList[rowIndex].clientQid) && (isFirstAccount || modelList[rowIndex - 1].accountRegistrationUuid == modelList[rowIndex].accountRegistrationUuid)) {

                    // Later accounts of this client must match the previous row's clientQid and
                    // registration UUID.
                    isFirstAccount = false

                    // Create unit list for every set of client qid, account qid and account registration uuid.
                    val units = mutableListOf<String>()

                    // Rows without a unit number add nothing, so an account can end up with an
                    // empty list.
                    modelList[rowIndex].unitNumber?.let {
                        units.add(it)
                    }

                    // Steps past the account's first row before comparing the following rows with
                    // their predecessors.
                    rowIndex++

                    while (rowIndex < modelList.size && modelList[rowIndex - 1].clientQid == modelList[rowIndex].clientQid && modelList[rowIndex - 1].accountQid == modelList[rowIndex ].accountQid && modelList[rowIndex - 1].accountRegistrationUuid == modelList[rowIndex].accountRegistrationUuid) {

                        // The same null check applies to each further row of the account.
                        modelList[rowIndex].unitNumber?.let {
                            units.add(it)
                        }

                        rowIndex++
                    }

                    // The last row of the account run supplies its state and numbers.
                    val row = modelList[rowIndex - 1]

                    // paymentDue converts the stored value through toLong into an Iso8601Value,
                    // and stays null when its column is null.
                    accounts.add(
                        za.cyvevan.presentation.PortfolioClient.Account(
                            state = AccountState.parse(row.accountState),
                            lastNumber = row.accountLastNumber,
                            number = row.accountNumber?.toInt(),
                            paymentDue = row.accountPaymentDueWhen?.toLong()?.let { Iso8601Value(it) },
                            unitNumbers = units
                        )
                    )

                }

                // The last row of the client run supplies the client's name, phone, QID and
                // registration UUID.
                val row = modelList[rowIndex - 1]

                // We now use the last row to reference client name, client primary phone, client qid, and account registration uuid.
                portfolioClients.add(
                    za.cyvevan.presentation.PortfolioClient(
                        accountList = accounts,
                        clientName = row.clientName,
                        clientPhone = row.clientPrimaryPhone,
                        clientQid = row.clientQid,
                        registrationUuid = row.accountRegistrationUuid,
                    )
                )

            }

        }

        // Empty input gives an empty list.
        return portfolioClients
    }

    /**
     * Creates a prospect.
     */
    fun prospect(prospectDao: Prospect_1_, isCachedDataStale: Boolean): Prospect {
        // The embedded data, links, trade-in properties and user stubs are parsed from JSON only
        // when their columns are non-null. isAsyncJobPresent comes from the caller rather than
        // from the row.
        return Prospect(
            clientQid = prospectDao.clientQid,
            clientName = prospectDao.prospectName,
            embedded = prospectDao.embedded?.let { gson.fromJson(it, Prospect.Embedded::class.java) },
            formCompletedWhen = prospectDao.formCompletedWhen?.let { it.toIso8601() },
            formStartedWhen = prospectDao.formStartedWhen?.let { it.toIso8601() },
            lastUpdated = prospectDao.lastUpdated,
            links = prospectDao.links?.let { gson.fromJson(it, Prospect.ProspectLinks::class.java) },
            qid = prospectDao.qid,
            status = prospectDao.status?.let { Prospect.Status.parse(it) },
            submittedWhen = prospectDao.submittedWhen?.let { it.toIso8601() },
            tradeInAccountNumber = prospectDao.tradeInAccountNumber,
            tradeInAccountPercentPaid = prospectDao.tradeInAccountPercentPaid?.toDecimalValue(),
            tradeInAccountQid = prospectDao.tradeInAccountQid,
            tradeInProperties = prospectDao.tradeInProperties?.let { gson.fromJson(it, BillingProperties::class.java) },
            userStubList = prospectDao.userStubList?.let {
                // The TypeToken keeps the UserStub element type so Gson does not return raw maps.
                gson.fromJson<List<UserStub>?>(it, object : TypeToken<List<UserStub>?>() {}.type)
            },
            uuid = prospectDao.uuid,
            isAsyncJobPresent = isCachedDataStale,
        )
    }

    /**
     * Creates a prospect list item.
     */
    fun prospectListElement(element: SelectForProspectList): PortfolioProspect {
        // A null status becomes UNKNOWN and a null product name list becomes empty.
        // hasBeenResubmitted is true only when the embedded JSON parses to an object with a
        // resubmission update.
        return PortfolioProspect(
            confirmationWhen = element.confirmationCreatedWhen?.let { it.toIso8601() },
            formCompletedWhen = element.formCompletedWhen?.let { it.toIso8601() },
            group = PortfolioProspect.Group(
                upgradeAction = element.qualifyingAction?.let { Group.UpgradeAction.parse(it) },
                productNameList = element.productNameList?.let {
                    // The product names are stored as a JSON array of strings.
                    gson.fromJson<List<String>?>(it, object: TypeToken<List<String>?>(){}.type)
                } ?: emptyList(),
            ),
            hasBeenResubmitted = element.embedded?.let { e ->
                gson.fromJson(e, Prospect.Embedded::class.java)?.resubmissionUpdate
            } != null,
            isAsyncJobPresent = element.isAsyncJobPresent,
            isResubmitChild = element.isResubmitChild,
            isResubmitParent = element.isResubmitParent,
            links = element.links?.let {
                // Links are parsed through a nullable TypeToken, so the JSON literal null gives
                // null.
                gson.fromJson<Prospect.ProspectLinks?>(it, object: TypeToken<Prospect.ProspectLinks?>(){}.type)
            },
            prospectName = element.prospectName,
            prospectPhoneNumber = element.prospectPhone,
            qid = element.qid,
            status = element.status?.let { Prospect.Status.parse(it) } ?: Prospect.Status.UNKNOWN,
            submittedWhen = element.submittedWhen?.let { it.toIso8601() },
            uuid = element.uuid,
        )
    }

    /**
     * Creates an agent from a recent agent row.
     */
    fun recentAgent(selectAllRecent: SelectAllRecentAgent): Agent {

        // Uses the same positional order as agent(): first name, last name, qid, username.
        return Agent(
            selectAllRecent.firstName,
            selectAllRecent.lastName,
            selectAllRecent.qid,
            selectAllRecent.username,
        )
    }

    /**
     * Creates a registration input.
     */
    fun registrationInput(json: String): RegistrationInput {
        // The whole registration input is stored as one JSON document.
        return gson.fromJson(json, RegistrationInput::class.java)
    }

    /**
     * Creates sales elements, one for each product name.
     */
    fun salesElementList(input: List<SalesElement>,): List<za.cyvevan.SalesElement>  {
        // Returns one element per run of adjacent rows with equal productName after sorting, with
        // one unit per row in each run.
        val salesElements = mutableListOf<za.cyvevan.SalesElement>()

        // Rows of the "Polar PAYG Product" come first, the rest are sorted by product name.
        val correctlySortedRowList = input.sortedWith { salesElement1, salesElement2 ->

            val productName1 = salesElement1.productName ?: ""
            // A null product name sorts as the empty string, so such rows come before named ones
            // (apart from the fixed product's rows).
            val productName2 = salesElement2.productName ?: ""

            // The fixed product name is matched ignoring case, so any casing of it sorts first.
            val equalsPolarProduct1 = productName1.equals(other = "Polar PAYG Product", ignoreCase = true)
            val equalsPolarProduct2 = productName2.equals(other = "Polar PAYG Product", ignoreCase = true)

            // The order is: the fixed product first, then everything else by String.compareTo,
            // which is case-sensitive, so "Zeta" sorts before "alpha". If both names match the
            // fixed product, they are ordered by compareTo as well.
            when {
                equalsPolarProduct2 && !equalsPolarProduct1 -> { 1 }
                !equalsPolarProduct2 && equalsPolarProduct1 -> { -1 }
                else -> productName1.compareTo(productName2)
            }
        }

        // An empty input returns an empty list.
        if (correctlySortedRowList.isNotEmpty()) {

            // A shared cursor. The do-while loop leaves it on the first row of the next product.
            var i = 0

            // Each pass collects one product's accounts.
            while (i < correctlySortedRowList.size) {

                // Holds one unit per row of the current product run.
                val accountList = mutableListOf<za.cyvevan.SalesElement.Unit>()

                // The run's first row always adds its unit before any comparison is made.
                accountList.add(
                    za.cyvevan.SalesElement.Unit(
                        correctlySortedRowList[i].accountQid,
                        correctlySortedRowList[i].accountPaymentDueWhen?.let { it.toIso8601() },
                        correctlySortedRowList[i].accountRegistrationDate?.let { it.toIso8601() },
                        correctlySortedRowList[i].accountRegistrationUuid,
                        AccountState.parse(correctlySortedRowList[i].accountState),
                    )
                )

                // Accumulate accounts for the same grouped product.
                do {
                    // The cursor is advanced first. The following row is added only if its
                    // productName exactly equals the previous row's, and the while repeats the
                    // same test to end the run.
                    i++

                    if (i < correctlySortedRowList.size && correctlySortedRowList[i-1].productName == correctlySortedRowList[i].productName) {

                        // Grouping compares exact names, so names that differ only in case form
                        // separate elements.
                        accountList.add(
                            za.cyvevan.SalesElement.Unit(
                                correctlySortedRowList[i].accountQid,
                                correctlySortedRowList[i].accountPaymentDueWhen?.let { it.toIso8601() },
                                correctlySortedRowList[i].accountRegistrationDate?.let { it.toIso8601() },
                                correctlySortedRowList[i].accountRegistrationUuid,
                                AccountState.parse(correctlySortedRowList[i].accountState),
                            )
                        )

                    }
                } while (i < correctlySortedRowList.size && correctlySortedRowList[i-1].productName == correctlySortedRowList[i].productName)

                // The run's last row supplies the image and the product name.
                val row = correctlySortedRowList[i-1]

                // We now add the sales element using the last row and the accounts list which was accumulated.
                salesElements.add(
                    za.cyvevan.SalesElement(
                        imageUrl = row.productImage,
                        productName = row.productName,
                        unitList = accountList
                    )
                )

            }

        }

        // The elements come out in the sorted product order.
        return salesElements
    }

    /** Maps a stock unit status from something we've retrieved from the local store. */
    fun stock(stock: Stock_unit_status_1_, unit: Unit?): StockUnitStatus {
        // The embedded block holds the unit only when one is given. The arguments are positional,
        // and the state string is parsed into StockUnitStatus.State.
        return StockUnitStatus(
            unit?.let { StockUnitStatus.Embedded(unit) },
            stock.accountNumber,
            stock.lastSentWhen?.let { it.toIso8601() },
            stock.lastUpdated,
            stock.ownerFirstName,
            stock.ownerLastName,
            stock.ownerQid,
            stock.ownerUpdatedWhen.let { it.toIso8601() },
            stock.productDisplayName,
            stock.productImageUrl,
            stock.qid,
            stock.rank,
            stock.receiverQid,
            stock.receiverFirstName,
            stock.receiverLastName,
            stock.receiverUsername,
            stock.state.let { StockUnitStatus.State.parse(it) },
        )
    }

    /**
     * Creates a time cache.
     */
    fun timeCache(timeCacheDao: Time_cache_1_): TimeCache {
        // Every null timestamp column becomes -1 in the cache object.
        return TimeCache(
            agentListCacheTime = timeCacheDao.agentListCacheTime ?: -1,
            agentListCacheTimeElapsed = timeCacheDao.agentListCacheTimeElapsed ?: -1,
            appUpdateCheckTime = timeCacheDao.appUpdateCheckTime ?: -1,
            appUpdateCheckTimeElapsed = timeCacheDao.appUpdateCheckTimeElapsed ?: -1,
            balanceCacheTime = timeCacheDao.balanceCacheTime ?: -1,
            clientAttributeCacheTime = timeCacheDao.clientAttributeCacheTime ?: -1,
            clientAttributeCacheTimeElapsed = timeCacheDao.clientAttributeCacheTimeElapsed ?: -1,
            clientListCacheTime = timeCacheDao.clientListCacheTime ?: -1,
            clientListCacheTimeElapsed = timeCacheDao.clientListCacheTimeElapsed ?: -1,
            diskSpaceCheckTime = timeCacheDao.diskSpaceCheckTime ?: -1,
            diskSpaceCheckTimeElapsed = timeCacheDao.diskSpaceCheckTimeElapsed ?: -1,
            groupListCacheTime = timeCacheDao.groupListCacheTime ?: -1,
            groupListCacheTimeElapsed = timeCacheDao.groupListCacheTimeElapsed ?: -1,
            pendingReportCacheTimeElapsed = timeCacheDao.pendingReportCacheTimeElapsed ?: -1,
            prospectListCacheTime = timeCacheDao.prospectListCacheTime ?: -1,
            prospectListCacheTimeElapsed = timeCacheDao.prospectListCacheTimeElapsed ?: -1,
            registrationInputListCacheTime = timeCacheDao.registrationInputListCacheTime ?: -1,
            registrationInputListCacheTimeElapsed = timeCacheDao.registrationInputListCacheTimeElapsed ?: -1,
            sessionCacheTime = timeCacheDao.sessionCacheTime ?: -1,
            sessionCacheTimeElapsed = timeCacheDao.sessionCacheTimeElapsed ?: -1,
            stockListCacheTime = timeCacheDao.stockListCacheTime ?: -1,
            stockListCacheTimeElapsed = timeCacheDao.stockListCacheTimeElapsed ?: -1,
            taskListCacheTime = timeCacheDao.taskListCacheTime ?: -1,
            taskListCacheTimeElapsed = timeCacheDao.taskListCacheTimeElapsed ?: -1,
            transactionCacheTime = timeCacheDao.transactionCacheTime ?: -1,
            transactionsCacheTimeElapsed = timeCacheDao.transactionsCacheTimeElapsed ?: -1,
            unitConditionOptionsCacheTime = timeCacheDao.unitConditionOptionsCacheTime ?: -1,
            unitConditionOptionsCacheTimeElapsed = timeCacheDao.unitConditionOptionsCacheTimeElapsed ?: -1,
        )
    }

    /**
     * Creates a unit condition option.
     */
    fun unitConditionOption(unitConditionOptionDao: Unit_condition_option_1_): UnitConditionOption {

        // Uses the same field mapping as the option builder inside group(). isDefault is true only
        // for 1.
        return UnitConditionOption(
            displayName = unitConditionOptionDao.displayName,
            isDefault = unitConditionOptionDao.isDefault == 1L,
            organizationQid = unitConditionOptionDao.organizationQid,
            qid = unitConditionOptionDao.qid,
            value = unitConditionOptionDao.value_,
        )
    }

    /**
     * Creates an upgrade.
     */
    fun upgrade(upgradeDao: Upgrade_1_): Upgrade {
        // createdWhen is converted through toLong into an Iso8601Value. The embedded data and the
        // recorder are parsed from JSON, and the action and type are parsed only when present.
        return Upgrade(
            createdWhen = upgradeDao.createdWhen?.let { Iso8601Value(it.toLong()) },
            embedded = upgradeDao.embedded?.let { gson.fromJson(it, Upgrade.Embedded::class.java) },
            newAccountNumber = upgradeDao.newAccountNumber,
            newAccountLastNumber = upgradeDao.newAccountLastNumber,
            newAccountQid = upgradeDao.newAccountQid,
            oldAccountLastNumber = upgradeDao.oldAccountLastNumber,
            oldAccountNumber = upgradeDao.oldAccountNumber,
            oldAccountQid = upgradeDao.oldAccountQid,
            qid = upgradeDao.qid,
            recorderUserStub = upgradeDao.recorderUserStub?.let { gson.fromJson(it, UserStub::class.java) },
            action = upgradeDao.action?.let { Group.UpgradeAction.parse(it) },
            type = upgradeDao.type?.let { Group.UpgradeType.parse(it) },
        )
    }

    /**
     * Creates a user.
     */
    fun user(userDao: User_4_): User {
        // The first six arguments are positional. The email verification value is kept as its
        // string form, the links and mobile settings are parsed from JSON, and a null
        // suppressAppUpdate becomes false through orFalse.
        return User(
            userDao.cashCollectionLimit?.toDecimalValue(),
            userDao.cashInstallmentMinimumDays?.toInt(),
            userDao.userName,
            userDao.email,
            userDao.emailAddress,
            userDao.emailVerified?.toString(),
            firstName = userDao.firstName,
            keycodeReservationWindow = userDao.keycodeReservationWindow?.toInt(),
            lastName = userDao.lastName,
            links = gson.fromJson(userDao.userLinks, UserLinks::class.java),
            mobileSettings = gson.fromJson(userDao.mobileSettings, MobileSettings::class.java),
            qid = userDao.qid,
            stockHoldingLimit = userDao.stockHoldingLimit?.toInt(),
            primaryPhone = userDao.phoneNumber,
            suppressAppUpdate = userDao.suppressAppUpdate.orFalse()
        )
    }

    /**
     * Creates a user stub from an account association row.
     */
    fun userStub(associationUuidSelect: SelectByAccountIdentifier): UserStub {
        // A null isPrimary becomes false. The other arguments are passed positionally.
        return UserStub(
            associationUuidSelect.firstName,
            associationUuidSelect.isPrimary ?: false,
            associationUuidSelect.lastName,
            associationUuidSelect.userQid,
            associationUuidSelect.username,
        )
    }

    /**
     * Creates a hub action job.
     */
    fun job(jobDao: Job_4_): HubActionJob {
        // The job type is parsed once and used for both the type and the isMutation flag.
        val type = JobType.parse(jobDao.type)
        // The priority is narrowed to Int, and the JSON payload is kept as unparsed text.
        return HubActionJob(
            errorCount = jobDao.errorCount,
            errorElapsedTime = jobDao.errorElapsedTime,
            groupRequest = jobDao.groupRequest,
            id = jobDao.id,
            isMutation = type.isMutation,
            priority = jobDao.priority.toInt(),
            json = jobDao.json,
            type = type,
            userStub = jobDao.userStub?.let {
                // A null user stub column leaves the job without a user.
                gson.fromJson(it, UserStub::class.java)
            },
            isRunning = jobDao.running,
            deduplicationKey = jobDao.deduplicationKey,
        )
    }

    /**
     * Creates a job info object.
     */
    fun jobInfo(jobDao: Job_4_): PendingJobInfo {
        // Carries only the parsed job type and its raw JSON payload.
        return PendingJobInfo(
            JobType.parse(jobDao.type),
            jobDao.json,
        )
    }


    /**
     * Converts a model object to JSON.
     */
    fun toJson(any: Any?): String? {
        // A null argument returns null instead of Gson's serialized null.
        return any?.let { gson.toJson(it) }
    }


}
