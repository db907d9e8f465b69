// Stand-in for the vendor's API server (a server that cannot be had here): its in-memory state, seeded from
// seed.json, and the rules that change it. Keycodes come from the app's own KeycodeFactory.
package apiserver

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.io.File
import java.math.BigDecimal
import java.math.MathContext
import java.util.Base64

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import za.cyvevan.Iso8601Value
import za.dalvetec.keycode.KeycodeFactory

class Organization(var qid: String = "", var name: String = "", var type: String = "", var currency: String = "",
                   var phoneRegion: String = "", var paymentCategories: String = "", var logo: String = "",
                   var mobileSettings: JsonObject = JsonObject(), var meteredMobileConfigs: JsonObject? = null)

class Agent(var qid: String = "", var username: String = "", var password: String = "", var firstName: String = "",
            var lastName: String = "", var email: String = "", var phone: String = "",
            var cashCollectionLimit: BigDecimal = BigDecimal.ZERO, var balance: BigDecimal = BigDecimal.ZERO)

class Product(var qid: String = "", var name: String = "", var variantQid: String = "", var protocol: String = "",
              var image: String = "")

class Group(var qid: String = "", var name: String = "", var productQid: String = "",
            var priceUpfront: BigDecimal = BigDecimal.ZERO, var initialValue: BigDecimal = BigDecimal.ZERO,
            var priceUnlock: BigDecimal = BigDecimal.ZERO, var priceClockHour: BigDecimal = BigDecimal.ONE,
            var valueMinimum: BigDecimal = BigDecimal.ZERO)

class Keycode(val keycode: String, val type: String, val seconds: Long, val effectiveWhen: DateTime, val source: String)

/**
 * state: IN_STOCK or IN_TRANSIT (with [ownerQid] and [receiverQid]), SOLD once an account has it. A cable unit has a
 * [hardwareId], the credit (seconds) it has been given and the credit it last reported used; a phone has its IMEI as
 * [hardwareId] and, once set up for an order, its [lockingProvider].
 */
class SolarUnit(var qid: String = "", var serialNumber: String = "", var accountNumber: String = "",
           var productQid: String = "", var secretKey: String = "", var lastMessageId: Int = 0,
           var ownerQid: String? = null, var receiverQid: String? = null, var state: String = "IN_STOCK",
           var conditionOptionQid: String? = null, var ownerUpdatedWhen: DateTime? = null,
           var lastSentWhen: DateTime? = null, var disableWhen: DateTime? = null,
           val keycodes: MutableList<Keycode> = mutableListOf(),
           var hardwareId: String? = null, var appliedCredit: Long = 0, var consumedCredit: Long = 0,
           var lockingProvider: String? = null)

class Client(var qid: String = "", var name: String = "", var primaryPhone: String = "", var agentQid: String = "",
             val attributes: MutableMap<String, String> = mutableMapOf())

class Account(var qid: String = "", var clientQid: String = "", var groupQid: String = "",
              val unitQids: MutableList<String> = mutableListOf(), var agentQid: String = "",
              var totalPaid: BigDecimal = BigDecimal.ZERO, var registeredDaysAgo: Int = 0, var dueInHours: Int = 0,
              var registeredWhen: DateTime = DateTime(0), var dueWhen: DateTime = DateTime(0),
              var latestPaymentWhen: DateTime? = null, var latestPaymentAmount: BigDecimal? = null,
              var upgradedFrom: String? = null)

class Note(val qid: String, val accountQid: String, val body: String, val recordedWhen: DateTime, val recorderQid: String)

class Task(var qid: String = "", var number: String = "", var accountQid: String = "", var assigneeQid: String = "",
           var instruction: String = "", var priority: String = "MEDIUM", var status: String = "OPEN",
           var resolution: String? = null, var dueInDays: Int = 0, var dueWhen: DateTime? = null,
           var createdWhen: DateTime = DateTime(0), var closedWhen: DateTime? = null,
           val updates: MutableList<JsonObject> = mutableListOf(), var attributeValues: JsonArray? = null,
           var creatorQid: String? = null)

class Transaction(var qid: String = "", var agentQid: String = "", var accountQid: String? = null,
                  var amount: BigDecimal = BigDecimal.ZERO, var daysAgo: Int = 0, var type: String = "PAYMENT_ACTIVATOR",
                  var effectiveWhen: DateTime = DateTime(0), var runningBalance: BigDecimal = BigDecimal.ZERO)

class Order(val qid: String, val agentQid: String, val clientQid: String, val groupQid: String, val unitQids: MutableList<String>,
            var signatureUrl: String? = null, var receipts: BigDecimal = BigDecimal.ZERO, var accountQid: String? = null)

/** A file kept at /uploads/{key}; [signature] is what its upload URL must carry. */
class Upload(val contentType: String, var bytes: ByteArray?, val signature: String)

/** The seed file's shape; lists of static configuration (inputs, attributes, conditions) are kept as sent. */
class Seed(var organization: Organization = Organization(), var agents: List<Agent> = listOf(),
           var products: List<Product> = listOf(), var groups: List<Group> = listOf(), var units: List<SolarUnit> = listOf(),
           var clients: List<Client> = listOf(), var accounts: List<Account> = listOf(), var tasks: List<Task> = listOf(),
           var transactions: List<Transaction> = listOf(), var registrationInputs: JsonArray = JsonArray(),
           var clientAttributes: JsonArray = JsonArray(), var unitConditionOptions: JsonArray = JsonArray(),
           var files: Map<String, String> = mapOf(), var latestVersionCode: Int = 0,
           var keycodeReservationWindow: Int = 3)

class Store(seed: Seed, val now: () -> DateTime = { DateTime(DateTimeZone.UTC) }) {
    val organization = seed.organization
    val agents = seed.agents.associateBy { it.qid }
    val products = seed.products.associateBy { it.qid }
    val groups = seed.groups.associateBy { it.qid }
    val units = seed.units.associateByTo(LinkedHashMap()) { it.qid }
    val clients = seed.clients.associateByTo(LinkedHashMap()) { it.qid }
    val accounts = seed.accounts.associateByTo(LinkedHashMap()) { it.qid }
    val tasks = seed.tasks.associateByTo(LinkedHashMap()) { it.qid }
    val transactions = mutableListOf<Transaction>()
    val notes = mutableListOf<Note>()
    val prospects = LinkedHashMap<String, JsonObject>()
    val orders = LinkedHashMap<String, Order>()
    val registrationInputs = seed.registrationInputs
    val clientAttributes = seed.clientAttributes
    val unitConditionOptions = seed.unitConditionOptions
    var latestVersionCode = seed.latestVersionCode
    /** Versions below this one must update: the latest is required of them, not only available. */
    var requiredVersionCode = 0
    val reservationWindow = seed.keycodeReservationWindow
    val uploads = seed.files.mapValuesTo(HashMap()) { (_, data) -> Upload("image/png", Base64.getDecoder().decode(data), "") }

    /** The answers to PUTs already applied, by path: a repeated PUT gets the same answer and changes nothing. */
    val puts = HashMap<String, JsonObject>()

    var activationCount = 0

    /** Access tokens handed out at sign-in, with the agent each stands for. */
    val tokens = HashMap<String, String>()

    init {
        val start = now()
        accounts.values.forEach {
            it.registeredWhen = start.minusDays(it.registeredDaysAgo)
            it.dueWhen = start.plusHours(it.dueInHours)
        }
        // Stock held for a few days, and sent yesterday when it is on its way.
        units.values.filter { it.ownerQid != null }.forEach {
            it.ownerUpdatedWhen = start.minusDays(3)
            if (it.state == "IN_TRANSIT") it.lastSentWhen = start.minusDays(1)
        }
        tasks.values.forEach {
            it.createdWhen = start.minusDays(1)
            it.dueWhen = start.plusDays(it.dueInDays)
        }
        seed.transactions.sortedByDescending { it.daysAgo }.forEach {
            record(agents.getValue(it.agentQid), it.amount, it.accountQid, start.minusDays(it.daysAgo), it.type)
        }
    }

    fun newQid(prefix: String, taken: Collection<String>): String =
        prefix + "%06d".format((taken.filter { it.startsWith(prefix) }.maxOfOrNull { it.drop(2).toInt() } ?: 0) + 1)

    fun isRegistered(unit: SolarUnit) = accounts.values.any { unit.qid in it.unitQids }

    fun accountOf(unit: SolarUnit) = accounts.values.find { unit.qid in it.unitQids }

    fun unitByNumber(number: String?) = units.values.find { it.accountNumber == number || it.serialNumber == number || it.hardwareId == number }

    fun isUnlocked(account: Account) = account.totalPaid >= groups.getValue(account.groupQid).priceUnlock

    /** Books [amount] to the agent's balance: the transaction list and the running balance both show it. */
    fun record(agent: Agent, amount: BigDecimal, accountQid: String?, time: DateTime, type: String = "PAYMENT_ACTIVATOR"): Transaction {
        agent.balance += amount
        return Transaction(newQid("TR", transactions.map { it.qid }), agent.qid, accountQid, amount, 0, type, time, agent.balance)
            .also { transactions += it }
    }

    /**
     * Takes [amount] on [account]: [value] of it buys time at the group's clock-hour price, from the later of the
     * due time and now; once the total reaches the unlock price the account is unlocked. Gives a keycode for each
     * unit that gains time (or is unlocked): the one [sent] for the unit by its qid (the keycode the app gave offline,
     * with its message id) when there is one.
     */
    fun pay(account: Account, amount: BigDecimal, value: BigDecimal, time: DateTime, source: String,
            sent: Map<String, Pair<String, Int>> = mapOf()): List<Pair<SolarUnit, Keycode>> {
        val group = groups.getValue(account.groupQid)
        val wasUnlocked = isUnlocked(account)
        val from = maxOf(account.dueWhen, time)
        val hours = value.divide(group.priceClockHour, MathContext.DECIMAL64)
        account.dueWhen = from.plusSeconds(hours.multiply(BigDecimal(3600)).toInt())
        account.totalPaid += amount
        account.latestPaymentAmount = amount
        account.latestPaymentWhen = time
        return account.unitQids.map { units.getValue(it) }.mapNotNull { unit ->
            (if (isUnlocked(account) && !wasUnlocked) unlock(unit, time, source, sent[unit.qid])
                else credit(unit, from, account.dueWhen, time, source, sent[unit.qid]))
                ?.let { unit to it }
        }
    }

    /** A keycode that gives [unit], new to [account], the time the account has left. */
    fun replace(account: Account, unit: SolarUnit, time: DateTime) =
        listOfNotNull(credit(unit, time, account.dueWhen, time, "REPLACEMENT")?.let { unit to it })

    /** A keycode for the time from the unit's own end (or [from]) to [until]; none when the unit already has it. */
    private fun credit(unit: SolarUnit, from: DateTime, until: DateTime, time: DateTime, source: String, sent: Pair<String, Int>? = null): Keycode? {
        val start = maxOf(unit.disableWhen ?: from, from)
        val seconds = ((until.millis - start.millis) / 1000).coerceAtMost(405L * 86400).takeIf { it > 0 } ?: return null
        val metadata = KeycodeFactory.addCredit(Iso8601Value(start), messageId(unit, sent), key(unit), protocol(unit), seconds)
        unit.disableWhen = metadata.newDisabledWhen?.value
        unit.appliedCredit += seconds
        val data = metadata.activationDataToUnit.keycodeData
        return Keycode(sent?.first ?: data.keycode, "ADD_CREDIT", data.seconds, time, source).also { unit.keycodes.add(0, it) }
    }

    private fun unlock(unit: SolarUnit, time: DateTime, source: String, sent: Pair<String, Int>? = null): Keycode {
        val metadata = KeycodeFactory.unlock(messageId(unit, sent), key(unit), protocol(unit))
        unit.disableWhen = null
        return Keycode(sent?.first ?: metadata.activationDataToUnit.keycodeData.keycode, "UNLOCK", 0, time, source).also { unit.keycodes.add(0, it) }
    }

    /** The message id of the unit's new keycode, the one [sent] used or the next; the unit's last moves on to it. */
    private fun messageId(unit: SolarUnit, sent: Pair<String, Int>?) =
        (sent?.second ?: (unit.lastMessageId + 1)).also { unit.lastMessageId = maxOf(unit.lastMessageId, it) }

    fun protocol(unit: SolarUnit) = products.getValue(unit.productQid).protocol

    private fun key(unit: SolarUnit) = unit.secretKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    companion object {
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()!!

        fun load(file: File, now: () -> DateTime = { DateTime(DateTimeZone.UTC) }) =
            Store(gson.fromJson(file.readText(), Seed::class.java), now)
    }
}
