// Stand-in for the vendor's API server (a server that cannot be had here): a small HTTP server on localhost, on a
// free port printed at start, that answers the paths the app's request layer (za.RequestMaker) calls and the token
// request of the sign-in stand-in, computing each answer from its in-memory state (Store, seeded from seed.json).
// Start it from the project root with
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=apiserver.ApiServerKt
// and point the app at the root it prints with the system property api.endpoint.
package apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.zip.CRC32

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

/** An answer that ends a request early: an error status with the API's error body. */
class Failure(val status: Int, val body: JsonObject) : Exception(body.toString())

class Answer(val status: Int, val json: JsonElement? = null, val bytes: ByteArray? = null, val type: String = "application/json")

class ApiServer(val store: Store) {

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The API root, as the app's base URL: http://127.0.0.1:PORT/api/v2 */
    val root: String get() = "http://127.0.0.1:${http.address.port}$BASE"

    fun start(): ApiServer {
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            synchronized(store) { route(Call(exchange)) }
        } catch (e: Failure) {
            Answer(e.status, e.body)
        } catch (e: Exception) {
            e.printStackTrace()
            Answer(500, error("hub_exception", 500, e.toString()))
        }
        val bytes = answer.bytes ?: answer.json?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { if (bytes.isNotEmpty()) it.write(bytes) }
    }

    /** A request: its method, the path's segments under the API root, its query and body, and who sent it. */
    inner class Call(exchange: HttpExchange) {
        val method: String = exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix(BASE).trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val bytes: ByteArray = exchange.requestBody.readBytes()
        val agent: Agent? = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { store.tokens[it] }?.let { store.agents[it] }
        val json: JsonObject by lazy { runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrNull() ?: JsonObject() }

        /** The path's variable segments when it is [method] on [pattern] ("users/{}/clients"), else null. */
        fun match(method: String, pattern: String): List<String>? {
            val parts = pattern.split('/')
            if (method != this.method || parts.size != path.size) return null
            if (parts.indices.any { parts[it] != "{}" && parts[it] != path[it] }) return null
            return parts.indices.filter { parts[it] == "{}" }.map { path[it] }
        }
    }

    private fun route(call: Call): Answer {
        call.match("POST", "oauth/token")?.let { return signIn(call) }
        call.match("PUT", "uploads/{}")?.let { (key) -> return upload(call, key) }
        call.match("GET", "uploads/{}")?.let { (key) ->
            val file = store.uploads[key]?.takeIf { it.bytes != null } ?: fail(404, "not_found", 1000, "No file $key")
            return Answer(200, bytes = file.bytes, type = file.contentType)
        }
        val me = call.agent ?: throw Failure(401, obj("error_code" to "authentication_error", "message" to "The access token is not known"))
        fun self(qid: String) = if (qid == me.qid || qid == "me") me else fail(403, "operation_not_allowed", 1022, "Not your data")
        fun org(qid: String) = if (qid == store.organization.qid) qid else fail(404, "not_found", 1000, "No organization $qid")
        call.match("GET", "users/{}")?.let { (qid) -> return ok(user(self(qid))) }
        call.match("PATCH", "users/{}")?.let { (qid) ->
            self(qid).email = call.json.str("email_address") ?: me.email
            return ok(user(me))
        }
        call.match("GET", "users/{}/clients")?.let { (qid) ->
            self(qid)
            return ok(page(call, store.clients.values.filter { c -> c.agentQid == me.qid || accountsOf(c).any { it.agentQid == me.qid } }.map { client(it, me = me) }))
        }
        call.match("GET", "users/{}/client_attributes")?.let { (qid) -> self(qid); return ok(page(call, store.clientAttributes.toList())) }
        call.match("GET", "users/{}/tasks")?.let { (qid) -> self(qid); return ok(page(call, store.tasks.values.filter { it.assigneeQid == me.qid || it.creatorQid == me.qid }.map { task(it) })) }
        call.match("GET", "users/{}/groups")?.let { (qid) -> self(qid); return ok(page(call, store.groups.values.map { group(it) })) }
        call.match("GET", "users/{}/prospects")?.let { (qid) ->
            self(qid)
            return ok(page(call, store.prospects.values.filter { p -> p.getAsJsonArray("user_stubs").any { it.asJsonObject.str("qid") == me.qid } }))
        }
        call.match("GET", "users/{}/stock_unit_statuses")?.let { (qid) ->
            self(qid)
            return ok(page(call, store.units.values.filter { u ->
                (u.ownerQid == me.qid && u.state != "SOLD") || (u.receiverQid == me.qid && u.state == "IN_TRANSIT")
            }.map { stock(it, me) }))
        }
        call.match("POST", "users/{}/pending_jobs")?.let { (qid) ->
            self(qid)
            return ok(obj("received" to runCatching { JsonParser.parseString(String(call.bytes)).asJsonArray.size() }.getOrDefault(0)))
        }
        call.match("GET", "organizations/{}/users")?.let { (qid) -> org(qid); return ok(page(call, store.agents.values.map { stub(it) })) }
        call.match("GET", "organizations/{}/user_transactions")?.let { (qid) ->
            org(qid)
            return ok(page(call, store.transactions.filter { it.agentQid == me.qid }.reversed().map { transaction(it) }))
        }
        call.match("GET", "organizations/{}/unit_condition_options")?.let { (qid) -> org(qid); return ok(page(call, store.unitConditionOptions.toList())) }
        call.match("GET", "organizations/{}/registration_inputs")?.let { (qid) ->
            org(qid)
            val groups = store.groups.values.map { obj("href" to "$root/groups/${it.qid}") }
            return ok(page(call, store.registrationInputs.map { it.asJsonObject.deepCopy().apply { add("_links", obj("za:groups" to groups)) } }))
        }
        call.match("GET", "accounts/{}")?.let { (qid) -> return ok(account(store.accounts[qid] ?: fail(404, "bad_account_number", 1005, "No account $qid"), me)) }
        call.match("GET", "clients/{}")?.let { (qid) -> return ok(client(store.clients[qid] ?: fail(404, "bad_argument_value", 1024, "No client $qid"), me = me)) }
        call.match("GET", "prospects/{}")?.let { (qid) -> return ok(store.prospects[qid] ?: fail(404, "not_found", 1000, "No prospect $qid")) }
        call.match("GET", "stock_unit_statuses/{}")?.let { (qid) ->
            val unit = store.units["UN" + qid.substringBefore('-').drop(2)] ?: fail(404, "bad_account_number", 1005, "No stock unit $qid")
            return ok(stock(unit, me))
        }
        call.match("GET", "activator_app_updates")?.let {
            val asked = call.query["version_code"]?.toIntOrNull() ?: 0
            val apk = store.uploads["agent.apk"]?.bytes
            return ok(if (store.latestVersionCode <= asked || apk == null) obj("upgrade_mode" to "no_upgrade")
                else obj("upgrade_mode" to if (asked < store.requiredVersionCode) "required" else "available", "apk_url" to "$root/uploads/agent.apk", "crc32_checksum" to CRC32().apply { update(apk) }.value))
        }
        call.match("POST", "activator_pings")?.let {
            return ok(obj("version_code" to call.json.get("version_code"), "received_when" to iso(store.now())))
        }
        call.match("POST", "photo_urls")?.let { return ok(obj("upload_url" to newUpload(call.json.str("content_type") ?: "image/jpeg"))) }
        orderCalls(call, me)?.let { return it }
        call.match("GET", "accounts")?.let {
            val number = call.query["unit_number"]
            return ok(page(call, store.accounts.values.filter { a -> number == null || a.unitQids.any { store.units[it]?.accountNumber == number } }
                .filter { number != null || it.agentQid == me.qid }.map { account(it, me) }))
        }
        call.match("POST", "stock_unit_transfers")?.let { return ok(transfer(call.json, me)) }
        call.match("POST", "units/{}/condition_updates")?.let { (qid) ->
            val unit = store.units[qid] ?: fail(404, "bad_account_number", 1005, "No unit $qid")
            val option = condition(call.json.str("condition_option_qid")) ?: fail(400, "bad_argument_value", 1024, "No such condition")
            if (unit.ownerQid != me.qid) fail(409, "unit_not_in_users_stock", 1027, "Unit ${unit.accountNumber} is not in your stock")
            unit.conditionOptionQid = option.str("qid")
            return ok(obj("note" to call.json.str("note"), "_embedded" to obj("za:unit" to unit(unit, me))))
        }
        call.match("PATCH", "clients/{}")?.let { (qid) ->
            val client = store.clients[qid] ?: fail(404, "bad_argument_value", 1024, "No client $qid")
            call.json.str("name")?.let { client.name = it }
            call.json.str("primary_phone")?.let { client.primaryPhone = it }
            call.json.getAsJsonArray("attribute_values")?.forEach { v ->
                val value = v.asJsonObject.str("value")
                val attribute = v.asJsonObject.str("attribute_qid") ?: return@forEach
                if (value == null) client.attributes.remove(attribute) else client.attributes[attribute] = attributeValue(attribute, value)
                // The client's name and phone attributes are its name and primary phone.
                when (attribute(attribute)?.str("type_enum")) {
                    "CUSTOMER_NAME" -> value?.let { client.name = it }
                    "CUSTOMER_PHONE" -> value?.let { client.primaryPhone = e164(it) }
                }
            }
            return ok(client(client))
        }
        unitCalls(call, me)?.let { return it }
        if (call.method == "PUT") {
            // A PUT names what it makes by the app's own UUID: sent again, it changes nothing and gets the first answer.
            val key = call.path.joinToString("/")
            store.puts[key]?.let { return ok(it) }
            val made = call.match("PUT", "payments/{}")?.let { payment(call.json, me) }
                ?: call.match("PUT", "registrations/{}")?.let { registration(call.json, me) }
                ?: call.match("PUT", "prospects/{}")?.let { prospect(call.json, me) }
                ?: call.match("PUT", "notes/{}")?.let { note(call.json, me) }
                ?: call.match("PUT", "tasks/{}")?.let { newTask(call.json, me) }
                ?: call.match("PUT", "tasks/{}/task_updates/{}")?.let { (qid) -> taskUpdate(qid, call.json, me) }
            if (made != null) return ok(made.also { store.puts[key] = it })
        }
        fail(404, "not_found", 1000, "No ${call.method} ${call.path.joinToString("/")}")
    }

    // Writes

    private fun signIn(call: Call): Answer {
        val form = String(call.bytes).split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val agent = store.agents.values.find { it.username == form["username"] && it.password == form["password"] }
        if (form["grant_type"] != "password" || agent == null) {
            return Answer(400, obj("error" to "invalid_grant", "error_description" to "Wrong user name or password"))
        }
        val token = UUID.randomUUID().toString()
        store.tokens[token] = agent.qid
        return ok(obj("access_token" to token, "token_type" to "Bearer", "expires_in" to 86400))
    }

    private fun upload(call: Call, key: String): Answer {
        val file = store.uploads[key]
        if (file == null || file.signature.isEmpty() || call.query["sig"] != file.signature) fail(403, "operation_not_allowed", 1022, "Not an upload URL")
        file.bytes = call.bytes
        return ok(obj("size" to call.bytes.size))
    }

    private fun payment(body: JsonObject, me: Agent): JsonObject {
        val qid = body.obj("_embedded")?.obj("za:account")?.str("qid") ?: body.str("account_qid")
        val account = store.accounts[qid] ?: fail(404, "bad_account_number", 1005, "No account $qid")
        val amount = body.decimal("amount") ?: fail(400, "bad_argument_value", 1024, "The amount is missing")
        if (amount.signum() <= 0) fail(400, "payment_amount_too_small", 1007, "The amount must be above zero")
        if (store.isUnlocked(account)) fail(409, "payment_to_paid_off_account", 1019, "The account is paid off")
        val time = body.time("effective_when") ?: store.now()
        // The keycodes the app gave offline for this payment, by unit, with the message ids they used.
        val sent = body.getAsJsonArray("activations")?.map { it.asJsonObject }.orEmpty().filter { it.str("keycode") != null }
            .associate { it.str("unit_qid").orEmpty() to (it.str("keycode")!! to (it.get("message_id")?.asInt ?: 0)) }
        val keycodes = store.pay(account, amount, amount, time, "PAYMENT", sent)
        val booked = store.record(me, amount, account.qid, time)
        return obj("amount" to dec(amount), "effective_when" to iso(time), "_embedded" to obj(
            "za:account" to account(account, me), "za:activations" to plainPage(activations(keycodes)),
            "za:user_transaction" to transaction(booked), "za:balances" to balances(me)))
    }

    private fun fields(body: JsonObject) = body.obj("_embedded")?.obj("za:fields")?.items().orEmpty()

    private fun field(body: JsonObject, type: String) = fields(body).find { it.str("type") == type }?.str("value")

    /** The units a registration names: the sent account's units, or those of the unit selection field. */
    private fun unitsOf(body: JsonObject, me: Agent): List<SolarUnit> {
        val sent = body.obj("_embedded")?.obj("za:account")?.obj("_embedded")?.obj("za:units")?.items().orEmpty()
        val names = sent.flatMap { listOfNotNull(it.str("qid"), it.str("default_account_number")) } +
            Regex("\"(?:account_number|default_account_number|qid)\"\\s*:\\s*\"([^\"]+)\"").findAll(field(body, "UNIT_SELECTIONS").orEmpty()).map { it.groupValues[1] }
        return names.mapNotNull { store.units[it] ?: store.unitByNumber(it) }.distinct().onEach { inStock(it, me) }
    }

    private fun inStock(unit: SolarUnit, me: Agent) {
        if (store.isRegistered(unit) || unit.ownerQid != me.qid || unit.state != "IN_STOCK") {
            fail(409, "unit_not_in_users_stock", 1027, "Unit ${unit.accountNumber} is not in your stock")
        }
    }

    /** The group a registration names (embedded, or the sent account's link or group name), else that of the units' product. */
    private fun groupOf(body: JsonObject, units: List<SolarUnit>): Group {
        val embedded = body.obj("_embedded")
        val sent = embedded?.obj("za:account")
        val qid = (embedded?.obj("za:group")?.let { it.str("qid") ?: it.obj("_links")?.obj("self")?.str("href") }
            ?: sent?.obj("_links")?.obj("za:group")?.str("href"))?.substringAfterLast('/')
        return store.groups[qid] ?: store.groups.values.find { it.name == sent?.str("group_name") }
            ?: store.groups.values.find { it.productQid == units.firstOrNull()?.productQid } ?: fail(400, "no_group_found", 1021, "No group is named")
    }

    /** The client a registration names, or a new one from its name, phone and attribute fields. */
    private fun clientOf(body: JsonObject, me: Agent): Client {
        val named = body.str("client_qid") ?: body.obj("_embedded")?.obj("za:account")?.obj("_embedded")?.obj("za:primary_client")?.str("qid")
        val client = store.clients[named] ?: Client(store.newQid("CL", store.clients.keys), field(body, "CUSTOMER_NAME").orEmpty(),
            e164(field(body, "CUSTOMER_PHONE").orEmpty()), me.qid).also { store.clients[it.qid] = it }
        fields(body).filter { it.str("attribute_qid")?.startsWith("AT") == true && it.str("value") != null }
            .forEach { client.attributes[it.str("attribute_qid")!!] = attributeValue(it.str("attribute_qid")!!, it.str("value")!!) }
        return client
    }

    /** The client attribute [qid] names. */
    private fun attribute(qid: String) = store.clientAttributes.map { it.asJsonObject }.find { it.str("qid") == qid }

    /** A client attribute's value as kept: a phone's in E.164, the form the app compares it in. */
    private fun attributeValue(qid: String, value: String) =
        if (attribute(qid)?.str("type_enum") in listOf("CUSTOMER_PHONE", "PHONE_NUMBER")) e164(value) else value

    /** A phone as the app sends it, with its region ("KE/0722000111"), in E.164. */
    private fun e164(hub: String) = hub.split('/').takeIf { it.size == 2 }
        ?.let { (region, number) -> PhoneNumberUtil.getInstance().run { format(parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164) } } ?: hub

    /** A new account of [client] in [group] with [units]: [upfront] is paid, the group's initial value credited. */
    private fun register(client: Client, group: Group, units: List<SolarUnit>, upfront: BigDecimal, me: Agent): JsonObject {
        val time = store.now()
        val account = Account(store.newQid("AC", store.accounts.keys), client.qid, group.qid, units.mapTo(mutableListOf()) { it.qid }, me.qid,
            registeredWhen = time, dueWhen = time).also { store.accounts[it.qid] = it }
        units.forEach { it.state = "SOLD"; it.receiverQid = null; it.ownerUpdatedWhen = time }
        val keycodes = store.pay(account, upfront, group.initialValue, time, "REGISTRATION")
        val booked = store.record(me, upfront, account.qid, time)
        return obj("za:account" to account(account, me), "za:activations" to plainPage(activations(keycodes)),
            "za:user_transaction" to transaction(booked), "za:balances" to balances(me))
    }

    /** Registers the units the body names, in the agent's stock, to the client and group it names. */
    private fun registration(body: JsonObject, me: Agent): JsonObject {
        val units = unitsOf(body, me).ifEmpty { fail(400, "bad_account_number", 1005, "No unit is named") }
        // Keycodes the app already made offline used their message ids.
        body.obj("_embedded")?.obj("za:activations")?.items()?.forEach { a ->
            val unit = store.units[a.obj("_embedded")?.obj("za:unit")?.str("qid")] ?: return@forEach
            unit.lastMessageId = maxOf(unit.lastMessageId, a.get("last_message_id")?.asInt ?: 0)
        }
        val group = groupOf(body, units)
        val upfront = body.decimal("upfront_price") ?: group.priceUpfront
        val made = register(clientOf(body, me), group, units, upfront, me)
        // The prospect it converts links to its account, and cannot be converted again.
        store.prospects[body.str("prospect_qid")]?.getAsJsonObject("_links")?.add("za:account", link("accounts/${made.obj("za:account")!!.str("qid")}"))
        return obj("qid" to "RG" + made.obj("za:account")!!.str("qid")!!.drop(2), "state" to "CONFIRMED", "responsible_user_stub" to stub(me),
            "upfront_price" to dec(upfront), "_embedded" to made)
    }

    /**
     * A merchant's order: its contract is signed (an upload), units are added, and once the receipts the payment
     * provider reports (POST orders/{qid}/receipts, the provider's part) reach the up-front price, it is registered.
     */
    private fun order(o: Order): JsonObject {
        val group = store.groups.getValue(o.groupQid)
        val state = when {
            o.accountQid != null -> "FULFILLED"
            o.signatureUrl == null -> "SIGNING_CONTRACT"
            o.unitQids.isEmpty() -> "ADDING_UNIT"
            else -> "WAITING_FOR_PAYMENT"
        }
        return obj("qid" to o.qid, "state" to state, "signature_url" to o.signatureUrl, "orphaned_receipts_amount" to dec(o.receipts),
            "price_upfront" to dec(group.priceUpfront), "_embedded" to obj(
                "za:units" to plainPage(o.unitQids.map { unit(store.units.getValue(it), store.agents[o.agentQid]) }),
                "za:account" to o.accountQid?.let { account(store.accounts.getValue(it), store.agents[o.agentQid]) }))
    }

    private fun orderCalls(call: Call, me: Agent): Answer? {
        call.match("POST", "orders")?.let {
            if (store.organization.type != "MERCHANT") fail(403, "operation_not_allowed", 1022, "Orders are for merchants")
            val qid = store.newQid("OD", store.orders.keys)
            val units = unitsOf(call.json, me)
            store.orders[qid] = Order(qid, me.qid, clientOf(call.json, me).qid, groupOf(call.json, units).qid, units.mapTo(mutableListOf()) { it.qid })
            return ok(order(store.orders.getValue(qid)))
        }
        val (qid) = call.path.takeIf { it.size >= 2 && it[0] == "orders" }?.drop(1) ?: return null
        val o = store.orders[qid]?.takeIf { it.agentQid == me.qid } ?: fail(404, "bad_argument_value", 1024, "No order $qid")
        call.match("GET", "orders/{}")?.let { return ok(order(o)) }
        call.match("GET", "orders/{}/signature_upload")?.let { return ok(obj("upload_url" to newUpload("image/jpeg"))) }
        call.match("PUT", "orders/{}/signature")?.let {
            o.signatureUrl = call.json.str("signature_url") ?: fail(400, "bad_argument_value", 1024, "signature_url is missing")
            return ok(order(o))
        }
        call.match("POST", "orders/{}/units")?.let {
            val unit = (store.units[call.json.str("unit_qid")] ?: store.unitByNumber(call.json.str("imei")))
                ?: fail(404, "bad_account_number", 1005, "No such unit")
            inStock(unit, me)
            call.json.str("locking_provider")?.let { unit.lockingProvider = it }
            if (unit.qid !in o.unitQids) o.unitQids += unit.qid
            return ok(order(o))
        }
        call.match("POST", "orders/{}/receipts")?.let {
            o.receipts += call.json.decimal("amount") ?: fail(400, "bad_argument_value", 1024, "The amount is missing")
            val group = store.groups.getValue(o.groupQid)
            if (o.accountQid == null && o.unitQids.isNotEmpty() && o.receipts >= group.priceUpfront) {
                val made = register(store.clients.getValue(o.clientQid), group, o.unitQids.map { store.units.getValue(it) }, o.receipts, me)
                o.accountQid = made.obj("za:account")!!.str("qid")
            }
            return ok(order(o))
        }
        return null
    }

    private fun newUpload(type: String): String {
        val key = UUID.randomUUID().toString()
        store.uploads[key] = Upload(type, null, UUID.randomUUID().toString())
        return "$root/uploads/$key?sig=${store.uploads.getValue(key).signature}"
    }

    /**
     * Keeps the prospect as sent, with its qid (a new one, or that of the prospect it resubmits) and its agent; the
     * rejected prospect it resubmits (its parent link) records the resubmission.
     */
    private fun prospect(body: JsonObject, me: Agent): JsonObject {
        val qid = body.str("qid")?.takeIf { it in store.prospects } ?: store.newQid("PP", store.prospects.keys)
        val prospect = body.deepCopy().apply {
            addProperty("qid", qid)
            if (str("status") == null || str("status") == "INCOMPLETE") addProperty("status", "APPROVAL_PENDING")
            add("user_stubs", JsonArray().apply { add(stub(me, primary = true)) })
            add("submitted_when", iso(store.now()))
            add("_links", (obj("_links") ?: JsonObject()).apply { add("self", link("prospects/$qid")) })
        }
        store.prospects[prospect.obj("_links")?.obj("za:parent_prospect")?.str("href")?.substringAfterLast('/')]?.let { parent ->
            (parent.obj("_embedded") ?: JsonObject().also { parent.add("_embedded", it) }).add("za:resubmission_update",
                obj("created_when" to iso(store.now()), "recorder_stub" to stub(me), "child_prospect_qid" to qid))
        }
        store.prospects[qid] = prospect
        return prospect
    }

    private fun note(body: JsonObject, me: Agent): JsonObject {
        val account = store.accounts[body.str("account_qid")] ?: fail(404, "bad_account_number", 1005, "No account ${body.str("account_qid")}")
        val note = Note(store.newQid("NT", store.notes.map { it.qid }), account.qid, body.str("body").orEmpty(),
            body.time("recorded_when") ?: store.now(), me.qid)
        store.notes += note
        return note(note)
    }

    private fun newTask(body: JsonObject, me: Agent): JsonObject {
        val account = store.accounts[body.str("account_qid")] ?: store.unitByNumber(body.str("account_number"))?.let { store.accountOf(it) }
            ?: fail(404, "bad_account_number", 1005, "No account ${body.str("account_qid") ?: body.str("account_number")}")
        val qid = store.newQid("TK", store.tasks.keys)
        val task = Task(qid, qid.drop(2).trimStart('0'), account.qid, body.obj("assigned_to_stub")?.str("qid") ?: me.qid,
            body.str("instruction").orEmpty(), body.str("priority") ?: "MEDIUM", createdWhen = store.now(), dueWhen = body.time("due_when"),
            attributeValues = body.getAsJsonArray("attribute_values"), creatorQid = me.qid)
        store.tasks[qid] = task
        return task(task)
    }

    /** Applies what the update sets (status, resolution, priority, instruction, due time, assignee) and keeps it. */
    private fun taskUpdate(qid: String, body: JsonObject, me: Agent): JsonObject {
        val task = store.tasks[qid] ?: fail(404, "bad_argument_value", 1024, "No task $qid")
        val time = store.now()
        body.str("status")?.let {
            if (it == "CLOSED" && task.status != "CLOSED") task.closedWhen = time
            if (it == "OPEN") { task.closedWhen = null; task.resolution = null }
            task.status = it
        }
        body.str("resolution")?.let { task.resolution = it }
        body.str("priority")?.let { task.priority = it }
        body.str("instruction")?.let { task.instruction = it }
        body.time("due_when")?.let { task.dueWhen = it }
        body.obj("assigned_to_stub")?.str("qid")?.let { task.assigneeQid = it }
        val allUpdates = store.tasks.values.flatMap { it.updates }.map { it.str("qid")!! }
        task.updates.add(0, body.deepCopy().apply {
            addProperty("qid", store.newQid("TU", allUpdates))
            addProperty("version", task.updates.size + 2) // version 1 is the task's creation
            add("created_when", iso(time))
            add("recorder_stub", stub(me))
        })
        return task(task)
    }

    /** SEND a unit of the agent's stock to another agent, ACCEPT one sent to the agent, CANCEL one the agent sent, or ADD an unowned one. */
    private fun transfer(body: JsonObject, me: Agent): JsonObject {
        val unit = store.unitByNumber(body.str("account_number")) ?: fail(404, "bad_account_number", 1005, "No unit ${body.str("account_number")}")
        val receiver = store.agents[body.str("receiver_qid")]
        val time = store.now()
        val result = when (body.str("type")) {
            "SEND" -> when {
                unit.ownerQid != me.qid -> "FAILED_SENDER_NOT_OWNER"
                unit.state != "IN_STOCK" -> "FAILED_UNIT_NOT_IN_STOCK"
                receiver == null || receiver == me -> "FAILED_WRONG_RECEIVER"
                else -> "SUCCESS".also { unit.state = "IN_TRANSIT"; unit.receiverQid = receiver.qid; unit.lastSentWhen = time }
            }
            "ACCEPT" -> when {
                unit.state != "IN_TRANSIT" -> "FAILED_UNIT_NOT_IN_TRANSIT"
                unit.receiverQid != me.qid -> "FAILED_WRONG_RECEIVER"
                else -> "SUCCESS".also { unit.state = "IN_STOCK"; unit.ownerQid = me.qid; unit.receiverQid = null; unit.ownerUpdatedWhen = time }
            }
            "CANCEL" -> when {
                unit.ownerQid != me.qid -> "FAILED_SENDER_NOT_OWNER"
                unit.state != "IN_TRANSIT" -> "FAILED_UNIT_NOT_IN_TRANSIT"
                else -> "SUCCESS".also { unit.state = "IN_STOCK"; unit.receiverQid = null }
            }
            "ADD" -> when {
                store.isRegistered(unit) -> "FAILED_UNIT_ALREADY_REGISTERED"
                unit.ownerQid != null -> "FAILED_UNIT_ALREADY_ADDED"
                else -> "SUCCESS".also { unit.state = "IN_STOCK"; unit.ownerQid = me.qid; unit.ownerUpdatedWhen = time }
            }
            else -> fail(400, "bad_argument_value", 1024, "type must be SEND, ACCEPT, CANCEL or ADD")
        }
        val sender = store.agents[unit.ownerQid]
        return obj("result" to result, "account_number" to unit.accountNumber, "product_display_name" to store.products[unit.productQid]?.name,
            "receiver_qid" to receiver?.qid, "receiver_first_name" to receiver?.firstName, "receiver_last_name" to receiver?.lastName,
            "receiver_username" to receiver?.username, "sender_qid" to sender?.qid, "sender_first_name" to sender?.firstName,
            "sender_last_name" to sender?.lastName, "effective_when" to iso(time),
            "_embedded" to obj("za:stock_unit_status" to stock(unit, me), "za:unit" to unit(unit, me)))
    }

    /**
     * A unit told by its number (typed or scanned) or its hardware id (read over the cable), with its account if it
     * has one; the usage a cable unit reports and the confirmation of an activation written to it; and the replacement
     * of an account's unit by one of the agent's stock, which takes the account's time.
     */
    private fun unitCalls(call: Call, me: Agent): Answer? {
        call.match("POST", "unit_identifications")?.let {
            val name = call.json.str("account_number") ?: call.json.str("hardware_id")
            val unit = store.unitByNumber(name) ?: fail(404, "no_account_found", 2210, "No unit $name")
            call.json.obj("ace_data")?.str("consumed_credit")?.let { unit.consumedCredit = it.toLong() }
            return ok(obj("_embedded" to obj("za:unit" to unit(unit, me), "za:account" to store.accountOf(unit)?.let { account(it, me) })))
        }
        call.match("POST", "units/{}/usage")?.let { (qid) ->
            store.units[qid] ?: fail(404, "bad_argument_value", 1024, "No unit $qid")
            return ok(obj("version" to call.json.get("version"), "data" to call.json.str("data")))
        }
        call.match("PATCH", "activations/{}")?.let { (qid) ->
            val unit = store.units[call.json.str("unit_qid")] ?: fail(404, "bad_argument_value", 1024, "No unit")
            return ok(obj("qid" to qid, "last_message_id" to unit.lastMessageId, "transfer_state" to call.json.str("transfer_state"),
                "_embedded" to obj("za:unit" to unit(unit, me), "za:account" to store.accountOf(unit)?.let { account(it, me) })))
        }
        call.match("POST", "replacements")?.let {
            val account = store.accounts[call.json.str("account_qid")] ?: fail(404, "bad_account_number", 1005, "No account")
            val old = store.units[call.json.str("old_unit_qid")]?.takeIf { it.qid in account.unitQids }
                ?: fail(400, "bad_argument_value", 1024, "The old unit is not the account's")
            val new = store.units[call.json.str("new_unit_qid")] ?: fail(404, "bad_account_number", 1005, "No new unit")
            if (store.isRegistered(new) || new.ownerQid != me.qid || new.state != "IN_STOCK") {
                fail(409, "unit_not_in_users_stock", 1027, "Unit ${new.accountNumber} is not in your stock")
            }
            val time = store.now()
            account.unitQids[account.unitQids.indexOf(old.qid)] = new.qid
            new.state = "SOLD"
            new.ownerUpdatedWhen = time
            old.state = "IN_STOCK"
            old.ownerQid = me.qid
            old.ownerUpdatedWhen = time
            call.json.str("unit_condition_option_qid")?.let { old.conditionOptionQid = it }
            val activation = activations(store.replace(account, new, time)).firstOrNull()
                ?.apply { getAsJsonObject("_embedded").add("za:account", account(account, me)) }
            return ok(obj("_embedded" to obj("za:activation" to activation, "za:old_unit" to unit(old, me))))
        }
        return null
    }

    // What the app reads

    private fun link(path: String) = obj("href" to "$root/$path")

    private fun stub(agent: Agent, primary: Boolean = false) = obj("qid" to agent.qid, "first_name" to agent.firstName,
        "last_name" to agent.lastName, "username" to agent.username, "is_primary" to primary)

    private fun balances(agent: Agent) =
        obj("balances" to listOf(obj("currency" to store.organization.currency, "amount" to dec(agent.balance))))

    private fun organization() = store.organization.let { o ->
        obj("qid" to o.qid, "name" to o.name, "type" to o.type, "payment_categories" to o.paymentCategories,
            "should_collect_emails" to false, "metered_mobile_configs" to o.meteredMobileConfigs, "_links" to obj("self" to link("organizations/${o.qid}"),
                "za:mobile_logo" to link("uploads/${o.logo}"), "za:registration_inputs" to link("organizations/${o.qid}/registration_inputs"),
                "za:unit_condition_options" to link("organizations/${o.qid}/unit_condition_options"),
                "za:user_transactions" to link("organizations/${o.qid}/user_transactions")))
    }

    private fun user(a: Agent) = obj("qid" to a.qid, "username" to a.username, "email" to a.email, "email_address" to a.email,
        "email_verified" to "true", "first_name" to a.firstName, "last_name" to a.lastName, "primary_phone" to a.phone,
        "cash_collection_limit" to dec(a.cashCollectionLimit), "cash_installment_minimum_days" to 1, "stock_holding_limit" to 20,
        "keycode_reservation_window" to store.reservationWindow, "suppress_activator_app_upgrade" to false,
        "mobile_settings" to store.organization.mobileSettings,
        "_links" to obj("self" to link("users/${a.qid}"), "za:primary_organization" to link("organizations/${store.organization.qid}")),
        "_embedded" to obj("za:balances" to balances(a), "za:primary_organization" to organization()))

    private fun accountsOf(client: Client) = store.accounts.values.filter { it.clientQid == client.qid }

    private fun client(c: Client, withAccounts: Boolean = true, me: Agent? = null): JsonObject = obj("qid" to c.qid,
        "name" to c.name, "primary_phone" to c.primaryPhone,
        "attribute_values" to c.attributes.map { (qid, value) ->
            val name = attribute(qid)?.str("name")
            obj("attribute_qid" to qid, "name" to name, "text" to value, "value" to value)
        },
        "_links" to obj("self" to link("clients/${c.qid}")),
        "_embedded" to if (withAccounts) obj("za:accounts" to plainPage(accountsOf(c).map { account(it, me) })) else null)

    private fun product(p: Product) = obj("qid" to p.qid, "name" to p.name, "image_url" to "$root/uploads/${p.image}",
        "_links" to obj("self" to link("products/${p.qid}")),
        "_embedded" to obj("za:product_variants" to plainPage(listOf(variant(p)))))

    private fun variant(p: Product) = obj("qid" to p.variantQid, "name" to p.name, "product_qid" to p.qid,
        "activation_sync_protocols" to listOf("KEYCODE"), "type_enum" to p.protocol,
        "_links" to obj("self" to link("product_variants/${p.variantQid}"), "za:product" to link("products/${p.qid}")))

    private fun group(g: Group) = obj("qid" to g.qid, "name" to g.name, "type" to "CLASSIC", "billing_type" to "PAYG",
        "currency" to store.organization.currency, "price_upfront" to dec(g.priceUpfront), "initial_value" to dec(g.initialValue),
        "price_unlock" to dec(g.priceUnlock), "price_clock_hour" to dec(g.priceClockHour), "value_minimum" to dec(g.valueMinimum),
        "value_divisor" to dec(g.priceClockHour * BigDecimal(24)), "ui_payment_period" to 1, "registration_requires_approval" to false,
        "is_testing" to false, "_links" to obj("self" to link("groups/${g.qid}")),
        "_embedded" to obj("za:products" to plainPage(listOf(product(store.products.getValue(g.productQid))))))

    private fun condition(qid: String?) = store.unitConditionOptions.map { it.asJsonObject }.find { it.str("qid") == qid }

    /** A unit as the given agent sees it: with the message ids kept for the agent's offline keycodes. */
    private fun unit(u: SolarUnit, me: Agent?): JsonObject {
        val product = store.products.getValue(u.productQid)
        val reservations = if (me == null) listOf() else (1..store.reservationWindow).map { i ->
            val id = u.lastMessageId + i
            obj("qid" to "KR${u.qid.drop(2)}$id", "message_id" to id, "unit_qid" to u.qid, "user_qid" to me.qid)
        }
        return obj("qid" to u.qid, "serial_number" to u.serialNumber, "default_account_number" to u.accountNumber,
            "protocol" to product.protocol, "secret_key" to u.secretKey, "last_message_id" to u.lastMessageId, "max_message_id" to 0xFFFE,
            "is_unlocked" to (store.accountOf(u)?.let { store.isUnlocked(it) } ?: false), "disable_when" to u.disableWhen?.let { iso(it) },
            "condition_option_qid" to u.conditionOptionQid, "condition_display_name" to condition(u.conditionOptionQid)?.str("display_name"),
            "condition_value" to condition(u.conditionOptionQid)?.str("value"),
            "_embedded" to obj("za:product" to product(product), "za:product_variant" to variant(product),
                "za:latest_keycodes" to u.keycodes.take(5).map { k ->
                    obj("keycode" to k.keycode, "type" to k.type, "amount" to obj("_type" to "timedelta", "value" to "${k.seconds}"),
                        "business_source" to k.source, "effective_when" to iso(k.effectiveWhen))
                },
                "za:available_keycode_reservations" to plainPage(reservations)))
    }

    private fun state(a: Account) =
        if (store.isUnlocked(a)) "UNLOCKED" else if (a.dueWhen.isAfter(store.now())) "ENABLED" else "DISABLED"

    private fun account(a: Account, me: Agent?): JsonObject {
        val group = store.groups.getValue(a.groupQid)
        val unlocked = store.isUnlocked(a)
        val agent = store.agents.getValue(a.agentQid)
        return obj("qid" to a.qid, "number" to store.units.getValue(a.unitQids[0]).accountNumber.toInt(),
            "state" to state(a),
            "billing_type" to "PAYG", "currency" to store.organization.currency, "group_name" to group.name,
            "payment_due_when" to iso(a.dueWhen), "disable_when" to if (unlocked) null else iso(a.dueWhen),
            "total_paid" to dec(a.totalPaid), "price_unlock" to dec(group.priceUnlock), "price_upfront" to dec(group.priceUpfront),
            "price_clock_hour" to dec(group.priceClockHour), "value_minimum" to dec(group.valueMinimum),
            "value_divisor" to dec(group.priceClockHour * BigDecimal(24)), "payment_amount_per_period" to dec(group.priceClockHour * BigDecimal(24)),
            "ui_payment_period" to 1, "registration_date" to iso(a.registeredWhen), "is_unlocked" to unlocked, "is_testing" to false,
            "latest_payment_when" to a.latestPaymentWhen?.let { iso(it) }, "latest_payment_amount" to a.latestPaymentAmount?.let { dec(it) },
            "user_stubs" to listOf(stub(agent, primary = true)),
            "_links" to obj("self" to link("accounts/${a.qid}"), "za:group" to link("groups/${group.qid}")),
            "_embedded" to obj("za:units" to plainPage(a.unitQids.map { unit(store.units.getValue(it), me) }),
                "za:account_products" to plainPage(a.unitQids.map { obj("_embedded" to obj("za:product" to product(store.products.getValue(store.units.getValue(it).productQid)))) }),
                "za:notes" to plainPage(store.notes.filter { it.accountQid == a.qid }.reversed().map { note(it) }),
                "za:primary_client" to client(store.clients.getValue(a.clientQid), withAccounts = false),
                "za:upgrade" to a.upgradedFrom?.let { upgrade(store.accounts.getValue(it), a) },
                "za:forward_upgrade" to store.accounts.values.find { it.upgradedFrom == a.qid }?.let { upgrade(a, it) }))
    }

    /** The upgrade of [old] into [new], made when [new] was registered. */
    private fun upgrade(old: Account, new: Account) = obj("qid" to "UG" + new.qid.drop(2), "created_when" to iso(new.registeredWhen),
        "old_account_qid" to old.qid, "old_account_number" to store.units.getValue(old.unitQids[0]).accountNumber,
        "new_account_qid" to new.qid, "new_account_number" to store.units.getValue(new.unitQids[0]).accountNumber)

    private fun note(n: Note) = obj("qid" to n.qid, "account_qid" to n.accountQid, "body" to n.body,
        "recorded_when" to iso(n.recordedWhen), "recorder_stub" to stub(store.agents.getValue(n.recorderQid)))

    private fun task(t: Task): JsonObject {
        val account = store.accounts.getValue(t.accountQid)
        return obj("qid" to t.qid, "number" to t.number, "status" to t.status, "priority" to t.priority, "resolution" to t.resolution,
            "instruction" to t.instruction, "due_when" to t.dueWhen?.let { iso(it) }, "created_when" to iso(t.createdWhen),
            "closed_when" to t.closedWhen?.let { iso(it) }, "assigned_to_stub" to stub(store.agents.getValue(t.assigneeQid)),
            "account_qid" to account.qid, "account_number" to store.units.getValue(account.unitQids[0]).accountNumber,
            "account_state" to state(account), "attribute_values" to t.attributeValues,
            "_embedded" to obj("za:task_updates" to plainPage(t.updates)))
    }

    private fun stock(u: SolarUnit, me: Agent): JsonObject {
        val owner = store.agents[u.ownerQid]
        val receiver = store.agents[u.receiverQid]
        val product = store.products.getValue(u.productQid)
        return obj("qid" to "SU" + u.qid.drop(2), "account_number" to u.accountNumber, "state" to u.state, "rank" to 0,
            "owner_qid" to owner?.qid, "owner_first_name" to owner?.firstName, "owner_last_name" to owner?.lastName,
            "owner_updated_when" to u.ownerUpdatedWhen?.let { iso(it) }, "last_sent_when" to u.lastSentWhen?.let { iso(it) },
            "receiver_qid" to receiver?.qid, "receiver_first_name" to receiver?.firstName, "receiver_last_name" to receiver?.lastName,
            "receiver_username" to receiver?.username, "product_display_name" to product.name,
            "product_image_url" to "$root/uploads/${product.image}", "_embedded" to obj("za:unit" to unit(u, me)))
    }

    private fun transaction(t: Transaction): JsonObject {
        val account = store.accounts[t.accountQid]
        return obj("qid" to t.qid, "type" to t.type, "source" to "ACTIVATOR", "effective_when" to iso(t.effectiveWhen),
            "created_when" to iso(t.effectiveWhen), "currency" to store.organization.currency, "user_balance_delta" to dec(t.amount),
            "running_balance" to obj("currency" to store.organization.currency, "amount" to dec(t.runningBalance)),
            "is_async" to false, "is_reversed" to false, "entity_qid" to t.qid,
            "user_stub" to stub(store.agents.getValue(t.agentQid)), "recorder_stub" to stub(store.agents.getValue(t.agentQid)),
            "_embedded" to obj("za:user_transaction_note" to obj("account" to account?.let {
                obj("qid" to it.qid, "number" to store.units.getValue(it.unitQids[0]).accountNumber.toInt(), "is_testing" to false,
                    "state" to state(it))
            })))
    }

    private fun activations(keycodes: List<Pair<SolarUnit, Keycode>>) = keycodes.map { (unit, keycode) ->
        obj("qid" to "AV%06d".format(++store.activationCount), "keycode" to keycode.keycode, "last_message_id" to unit.lastMessageId,
            "transfer_state" to "UNCONFIRMED", "timestamp_to_unit" to iso(keycode.effectiveWhen),
            "applied_credit" to unit.hardwareId?.let { dec(BigDecimal(unit.appliedCredit)) },
            "effective_credit" to unit.hardwareId?.let { dec(BigDecimal(unit.appliedCredit)) },
            "consumed_credit" to unit.hardwareId?.let { dec(BigDecimal(unit.consumedCredit)) },
            "_embedded" to obj("za:unit" to unit(unit, null)))
    }

    /** One page of [items] (the `page` query, from 1) with links to the pages beside it. */
    private fun page(call: Call, items: List<JsonElement>): JsonObject {
        val number = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val others = call.query.filterKeys { it != "page" }.map { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}&" }.joinToString("")
        val path = "$root/${call.path.joinToString("/")}?${others}page="
        return obj("_embedded" to obj("item" to items.drop((number - 1) * PAGE_SIZE).take(PAGE_SIZE)),
            "_links" to obj("prev" to if (number > 1) obj("href" to path + (number - 1)) else null,
                "next" to if (items.size > number * PAGE_SIZE) obj("href" to path + (number + 1)) else null))
    }

    private fun plainPage(items: List<JsonElement>) = obj("_embedded" to obj("item" to items))

    private fun ok(json: JsonElement) = Answer(200, json)

    companion object {
        const val BASE = "/api/v2"

        /** Starts a stand-in on [seed] (the project's seed.json by default: agents agent1 and agent2, password "<name>-password"). */
        fun start(seed: File = File("stubs/api-server/seed.json")) = ApiServer(Store.load(seed)).start()

        /** Small, so that every list the app reads spans pages. */
        const val PAGE_SIZE = 2

        private val ISO = ISODateTimeFormat.dateHourMinuteSecondFraction().withZoneUTC()

        fun iso(time: DateTime) = obj("_type" to "iso8601", "value" to ISO.print(time))

        fun dec(value: BigDecimal) = obj("_type" to "decimal", "value" to value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString())

        fun error(code: String, supportCode: Int, reason: String) = obj("error_code" to code, "message" to reason,
            "context" to obj("support_code" to "$supportCode", "reason" to reason))

        fun fail(status: Int, code: String, supportCode: Int, reason: String): Nothing = throw Failure(status, error(code, supportCode, reason))

        fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> if (v != null) add(k, json(v)) } }

        private fun json(value: Any?): JsonElement = when (value) {
            null -> JsonNull.INSTANCE
            is JsonElement -> value
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is List<*> -> JsonArray().apply { value.forEach { add(json(it)) } }
            else -> error("not JSON: $value")
        }

        fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
        fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
        fun JsonObject.items(): List<JsonObject> =
            obj("_embedded")?.get("item")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        fun JsonObject.decimal(name: String): BigDecimal? = (obj(name)?.str("value") ?: str(name))?.toBigDecimalOrNull()
        fun JsonObject.time(name: String): DateTime? =
            (obj(name)?.str("value") ?: str(name))?.let { runCatching { ISO.parseDateTime(it) }.getOrNull() }
    }
}

fun main(args: Array<String>) {
    val server = if (args.isEmpty()) ApiServer.start() else ApiServer.start(File(args[0]))
    println("API stand-in at ${server.root}")
}
