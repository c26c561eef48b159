/*
 * Stand-in for the app's own server (not to be had), part 2: the REST API under /api/ with its in-memory
 * state (accounts and sessions, profiles, rooms with messages, notes and board elements, uploads, calls,
 * chats, friends, groups). Shapes and checks follow the app's Local*Api / Local*Client classes.
 */
package fm.here.stubs.server

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal class Call(
    val method: String,
    val path: List<String>,
    val query: Map<String, String?>,
    val token: String?,
    val body: ByteArray,
    val contentType: String?,
) {
    val json: JsonObject by lazy {
        runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)) as JsonObject }
            .getOrElse { fail(400, "invalid-body") }
    }
}

internal class Reply(val status: Int, val type: String, val bytes: ByteArray) {
    companion object {
        fun json(status: Int, body: JsonElement) =
            Reply(status, "application/json; charset=utf-8", body.toString().toByteArray())

        fun ok(build: JsonObjectBuilder.() -> Unit = {}) = json(200, buildJsonObject { put("success", true); build() })
    }
}

internal class HttpError(val status: Int, val body: JsonObject) : RuntimeException(null, null, false, false)

internal fun failure(error: String, extra: JsonObjectBuilder.() -> Unit = {}) =
    buildJsonObject { put("success", false); put("error", error); extra() }

internal fun fail(status: Int, error: String, extra: JsonObjectBuilder.() -> Unit = {}): Nothing =
    throw HttpError(status, failure(error, extra))

/** What the REST side tells the socket.io side, and asks it. */
internal interface Events {
    fun roomChanged(roomId: String)
    fun chatChanged(chatId: String)
    fun chatListChanged(uids: Collection<String>)
    fun chatUnavailable(chatId: String, uid: String, status: Int)
    fun friendsChanged(uids: Collection<String>)
    fun sessionsEnded(tokens: Collection<String>)
    fun present(roomId: String): Set<String>
    fun online(uid: String): Boolean
}

/** What the socket.io side asks the REST side. */
internal interface Access {
    fun uidOf(token: String): String?

    /** 0 when [uid] may subscribe to [prefix] (and [key]), else the status to answer. */
    fun subscribe(uid: String, prefix: String, key: String?): Int

    fun onlineChanged(uid: String)
}

private val random = SecureRandom()
private const val ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
private val ID = Regex("[A-Za-z0-9_-]{1,128}")
private val UUID_ID = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
private val CALL_ID = Regex("[A-Za-z0-9_-]{16,128}")
private val GIPHY = Regex("https://(?:media\\d*|i)\\.giphy\\.com/[^\\s]*")
private val BOARD_UPLOAD = Regex("boards/([A-Za-z0-9_-]{1,128})/images/android-[0-9a-fA-F-]{36}\\.(jpg|png)")
private val DM_UPLOAD = Regex("users/([A-Za-z0-9_-]{1,128})/dms/([0-9a-fA-F-]{36})/android-[0-9a-fA-F-]{36}\\.(jpg|png)")
private val RESERVED_USERNAMES = setOf("admin", "administrator", "support", "help", "here", "root", "system", "moderator", "staff", "official")

private fun newId(length: Int = 20) = String(CharArray(length) { ALNUM[random.nextInt(ALNUM.length)] })
private fun uuid() = UUID.randomUUID().toString()
private fun now() = System.currentTimeMillis()
private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
    .joinToString("") { "%02x".format(it.toInt() and 0xff) }

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
private fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.takeUnless { it.isString }?.booleanOrNull
private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.takeUnless { it.isString }?.doubleOrNull
private fun JsonObject.need(key: String): String = str(key) ?: fail(400, "missing-$key")
private fun JsonObjectBuilder.putIf(key: String, value: String?) { if (value != null) put(key, value) }

private class Account(val uid: String, var email: String, var salt: ByteArray, var hash: ByteArray) {
    var username: String? = null
    var displayName: String? = null
    var bio: String? = null
    var avatar: String? = null
    var mood: JsonElement? = null
    var theme: JsonElement? = null
    var resetCode: String? = null
    var resetUntil = 0L
}

private class Reaction(val creator: String, val reaction: String?, val custom: String?)

private class RoomMessage(val id: String, val creatorId: String, val text: String, val createdAt: Long) {
    val reactions = ArrayList<Reaction>()
}

private class Element(val id: String, val type: String, val creatorId: String) {
    var text: String? = null
    var version = 0
    var x = 0.0
    var y = 0.0
    var width = 0.0
    var height = 0.0
    var rotation = 0.0
    var z = 0.0
    var mirrored = false
    var imageUrl: String? = null
    var imageKind: String? = null
    var callId: String? = null
    var audio: Boolean? = null
    var video: Boolean? = null
    val revision get() = sha256("$id:$version:$text")
}

private class Room(val id: String, var title: String, val ownerId: String, val background: String, val color: String) {
    val members = LinkedHashMap<String, String>()
    val messages = ArrayList<RoomMessage>()
    val elements = LinkedHashMap<String, Element>()
    var updatedAt = now()
}

private class ChatMessage(
    val id: String,
    val senderId: String,
    val type: String,
    var text: String?,
    val createdAt: Long,
    val imageUrl: String?,
    val replyTo: String?,
) {
    var editedAt: Long? = null
    val reactions = ArrayList<Reaction>()
}

private class Chat(val id: String, val kind: String, val groupId: String?) {
    val members = LinkedHashSet<String>()
    var title: String? = null
    var ownerId: String? = null
    val messages = ArrayList<ChatMessage>()
    val lastRead = HashMap<String, String>()
    var updatedAt = now()
}

private class Stored(val type: String, val bytes: ByteArray)

internal class Api(private val events: Events, private val janusUrl: () -> String) : Access {
    private val lock = Any()
    private val accounts = LinkedHashMap<String, Account>()
    private val sessions = HashMap<String, String>()
    private val rooms = LinkedHashMap<String, Room>()
    private val chats = LinkedHashMap<String, Chat>()
    private val friends = HashMap<String, MutableSet<String>>()
    private val requests = LinkedHashSet<Pair<String, String>>()
    private val storage = HashMap<String, Stored>()
    private val turnSecret = ByteArray(32).also(random::nextBytes)

    fun handle(call: Call): Reply = try {
        synchronized(lock) { route(call) }
    } catch (error: HttpError) {
        Reply.json(error.status, error.body)
    }

    fun resetCode(identifier: String): String? = synchronized(lock) { find(identifier)?.resetCode }

    override fun uidOf(token: String): String? = synchronized(lock) { sessions[token] }

    override fun subscribe(uid: String, prefix: String, key: String?): Int = synchronized(lock) {
        when (prefix) {
            "localRooms" -> rooms[key]?.let { if (uid in it.members) 0 else 403 } ?: 404
            "localChats" -> chats[key]?.let { if (uid in it.members) 0 else 403 } ?: 404
            else -> 0
        }
    }

    override fun onlineChanged(uid: String) = synchronized(lock) {
        events.friendsChanged(friendsOf(uid))
        events.chatListChanged(chats.values.filter { uid in it.members }.flatMap { it.members }.toSet() - uid)
    }

    private fun route(c: Call): Reply {
        val p = c.path
        fun on(method: String, vararg pattern: String) =
            c.method == method && p.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == p[it] }
        return when {
            on("POST", "local-auth", "signup") -> signup(c)
            on("POST", "local-auth", "login") -> login(c)
            on("GET", "local-auth", "me") -> me(c)
            on("POST", "local-auth", "password-reset", "request") -> resetRequest(c)
            on("POST", "local-auth", "password-reset", "confirm") -> resetConfirm(c)
            on("GET", "local-auth", "turn-credentials") -> turnCredentials(c)
            c.method == "GET" && p.size > 1 && p[0] == "storage" -> storageGet(p.drop(1).joinToString("/"))
            on("PUT", "local-storage", "object") -> storagePut(c)
            on("POST", "local-firestore", "get") -> document(c)
            on("POST", "username", "validate") -> validateUsername(c)
            on("GET", "themes") -> themes(c)
            on("PATCH", "userProfiles", "*") -> patchProfile(c, p[1])
            on("GET", "userProfiles") -> search(c)
            on("PUT", "local-profile", "avatar") -> avatar(c)
            on("GET", "rooms") -> listRooms(c)
            on("GET", "local-rooms-activity") -> activity(c)
            on("POST", "local-rooms") -> createRoom(c)
            on("PATCH", "local-rooms", "*") -> renameRoom(c, p[1])
            on("GET", "local-room-links", "*") -> roomLink(c, p[1])
            on("GET", "room", "*", "canJoin") -> canJoin(c, p[1])
            on("GET", "room", "*", "videoServer") -> videoServer(c, p[1])
            on("GET", "local-rooms", "*", "snapshot") -> snapshot(c, p[1])
            on("POST", "local-rooms", "*", "notes") -> createNote(c, p[1])
            on("PATCH", "local-rooms", "*", "notes", "*") -> saveNote(c, p[1], p[3])
            on("POST", "local-rooms", "*", "messages") -> roomMessage(c, p[1])
            on("POST", "local-rooms", "*", "messages", "*", "reactions") -> roomReaction(c, p[1], p[3])
            on("POST", "local-rooms", "*", "elements") -> addElement(c, p[1])
            on("PATCH", "local-rooms", "*", "elements", "*") -> patchElement(c, p[1], p[3])
            on("DELETE", "local-rooms", "*", "elements", "*") -> deleteElement(c, p[1], p[3])
            on("PUT", "local-rooms", "*", "call") -> joinCall(c, p[1])
            on("DELETE", "local-rooms", "*", "call") -> leaveCall(c, p[1], "CameraElement")
            on("PUT", "local-rooms", "*", "screenshare") -> shareScreen(c, p[1])
            on("DELETE", "local-rooms", "*", "screenshare") -> leaveCall(c, p[1], "ScreenshareElement")
            on("GET", "gifs", "trending") -> gifs(c, "")
            on("GET", "gifs", "search") -> gifs(c, c.query["q"].orEmpty())
            on("GET", "local-chats") -> listChats(c)
            on("GET", "local-chats", "*", "messages") -> chatMessages(c, p[1])
            on("GET", "local-chats", "*", "messages", "*") -> chatMessage(c, p[1], p[3])
            on("POST", "chat", "message") -> sendChatMessage(c)
            on("PATCH", "chat", "message", "*") -> editChatMessage(c, p[2])
            on("POST", "chat", "message", "*", "reaction") -> chatReaction(c, p[2])
            on("POST", "chat", "unread") -> markRead(c)
            on("POST", "v3", "chat") -> startChat(c)
            on("GET", "local-friends") -> listFriends(c)
            on("POST", "friends", "request") -> requestFriend(c)
            on("POST", "friends", "request", "approve") -> answerFriend(c, true)
            on("POST", "friends", "request", "ignore") -> answerFriend(c, false)
            on("DELETE", "friends", "*") -> removeFriend(c, p[1])
            on("POST", "groups") -> createGroup(c)
            on("PATCH", "groups", "*") -> renameGroup(c, p[1])
            on("POST", "groups", "*", "members") -> addMembers(c, p[1])
            on("DELETE", "groups", "*", "members", "*") -> removeMember(c, p[1], p[3])
            else -> Reply.json(404, failure("not-found"))
        }
    }

    // ---- accounts and sessions ----

    private fun Call.uid(): String {
        val token = token?.takeIf { it.isNotBlank() } ?: fail(401, "missing-token") { put("code", "auth/unauthenticated") }
        return sessions[token] ?: fail(401, "invalid-token") { put("code", "auth/unauthenticated") }
    }

    private fun authFail(status: Int, code: String): Nothing = fail(status, code) { put("code", code) }

    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded

    private fun find(identifier: String): Account? {
        val key = identifier.trim().lowercase()
        return accounts.values.firstOrNull { it.email == key || it.username == key }
    }

    private fun session(account: Account): Reply {
        val token = newId(48)
        sessions[token] = account.uid
        return Reply.ok {
            put("token", token)
            putJsonObject("user") { identity(account) }
        }
    }

    private fun JsonObjectBuilder.identity(account: Account) {
        put("uid", account.uid)
        put("email", account.email)
        putIf("username", account.username)
        putIf("displayName", account.displayName)
    }

    private fun signup(c: Call): Reply {
        val email = c.json.str("email")?.trim()?.lowercase().orEmpty()
        val password = c.json.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) authFail(400, "auth/missing-credentials")
        if (!email.matches(Regex("[^\\s@]+@gmail\\.com"))) authFail(400, "auth/invalid-email")
        if (password.length < 8 || password.length > 1024) authFail(400, "auth/weak-password")
        if (accounts.values.any { it.email == email }) authFail(409, "auth/email-already-in-use")
        val salt = ByteArray(16).also(random::nextBytes)
        val account = Account(newId(28), email, salt, hash(password, salt))
        val local = email.substringBefore('@')
        account.displayName = local.take(130)
        account.username = uniqueUsername(local)
        accounts[account.uid] = account
        log("signed up ${account.email} as ${account.uid} (@${account.username})")
        return session(account)
    }

    private fun uniqueUsername(base: String): String {
        val clean = base.lowercase().filter { it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-' }.take(24)
            .let { if (it.length < 4) it.padEnd(4, '0') else it }
        var name = clean
        var n = 1
        while (name in RESERVED_USERNAMES || accounts.values.any { it.username == name }) name = "$clean${n++}"
        return name
    }

    private fun login(c: Call): Reply {
        val identifier = (c.json.str("identifier") ?: c.json.str("email")).orEmpty().trim()
        val password = c.json.str("password").orEmpty()
        if (identifier.isEmpty() || password.isEmpty()) authFail(400, "auth/missing-credentials")
        val account = find(identifier)?.takeIf { MessageDigest.isEqual(it.hash, hash(password, it.salt)) }
            ?: authFail(401, "auth/invalid-credentials")
        return session(account)
    }

    private fun me(c: Call): Reply {
        val account = accounts.getValue(c.uid())
        return Reply.ok { identity(account) }
    }

    private fun resetRequest(c: Call): Reply {
        val identifier = c.json.str("identifier")?.trim().orEmpty()
        if (identifier.isEmpty()) authFail(400, "auth/missing-credentials")
        find(identifier)?.let { account ->
            val code = "%06d".format(random.nextInt(1_000_000))
            account.resetCode = code
            account.resetUntil = now() + 15 * 60_000L
            log("password reset code for ${account.email} (@${account.username}): $code")
        }
        return Reply.ok()
    }

    private fun resetConfirm(c: Call): Reply {
        val account = find(c.json.str("identifier").orEmpty())
        val code = c.json.str("code").orEmpty()
        val password = c.json.str("newPassword").orEmpty()
        if (account == null || account.resetCode == null || account.resetCode != code || now() > account.resetUntil) {
            authFail(400, "auth/invalid-reset-code")
        }
        if (password.length < 8 || password.length > 1024) authFail(400, "auth/weak-password")
        account.salt = ByteArray(16).also(random::nextBytes)
        account.hash = hash(password, account.salt)
        account.resetCode = null
        val ended = sessions.filterValues { it == account.uid }.keys.toList()
        ended.forEach(sessions::remove)
        events.sessionsEnded(ended)
        log("password reset for ${account.email}; ${ended.size} session(s) ended")
        return Reply.ok()
    }

    private fun turnCredentials(c: Call): Reply {
        val uid = c.uid()
        val username = "${now() / 1000 + 86_400}:$uid"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(turnSecret, "HmacSHA1")) }
        val credential = java.util.Base64.getEncoder().encodeToString(mac.doFinal(username.toByteArray()))
        return Reply.ok {
            putJsonArray("iceServers") {
                addJsonObject { putJsonArray("urls") { add("stun:127.0.0.1:3478") } }
                addJsonObject {
                    putJsonArray("urls") {
                        add("turn:127.0.0.1:3478?transport=udp")
                        add("turn:127.0.0.1:3478?transport=tcp")
                    }
                    put("username", username)
                    put("credential", credential)
                }
            }
        }
    }

    // ---- storage ----

    private fun storageGet(path: String): Reply {
        val stored = storage[path] ?: return Reply.json(404, failure("not-found"))
        return Reply(200, stored.type, stored.bytes)
    }

    private fun imageType(bytes: ByteArray): String? = when {
        bytes.size >= 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
        bytes.size >= 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte() -> "image/png"
        else -> null
    }

    private fun storagePut(c: Call): Reply {
        val uid = c.uid()
        val path = c.query["path"].orEmpty()
        BOARD_UPLOAD.matchEntire(path)?.let { match -> room(match.groupValues[1], uid) }
            ?: DM_UPLOAD.matchEntire(path)?.let { match ->
                if (match.groupValues[1] != uid) fail(403, "not-yours")
                chat(match.groupValues[2], uid)
            }
            ?: fail(400, "invalid-path")
        if (c.body.isEmpty()) fail(400, "empty")
        if (c.body.size > 10 * 1024 * 1024) fail(413, "too-large")
        val type = imageType(c.body) ?: fail(415, "not-an-image")
        storage[path] = Stored(type, c.body)
        return Reply.json(200, buildJsonObject { put("path", path); put("url", "/storage/$path") })
    }

    // ---- profiles ----

    private fun profileData(account: Account) = buildJsonObject {
        putIf("displayName", account.displayName)
        putIf("username", account.username)
        putIf("bio", account.bio)
        account.avatar?.let { putJsonObject("avatar") { put("original", it); put("thumbnail", it) } }
        account.mood?.let { put("mood", it) }
        account.theme?.let { put("profileTheme", it) }
    }

    private fun document(c: Call): Reply {
        val uid = c.uid()
        val path = c.json.need("path")
        val (collection, id) = path.split('/').takeIf { it.size == 2 && ID.matches(it[1]) }?.let { it[0] to it[1] }
            ?: fail(400, "invalid-path")
        val data = when (collection) {
            "userProfiles" -> accounts[id]?.let(::profileData)
            "boards" -> rooms[id]?.takeIf { uid in it.members }?.let { room ->
                buildJsonObject {
                    put("creator", room.ownerId)
                    put("type", "room")
                    put("title", room.title)
                    put("background", room.background)
                    put("backgroundColor", room.color)
                }
            }
            else -> fail(400, "invalid-path")
        }
        return Reply.json(200, buildJsonObject {
            put("exists", data != null)
            put("id", id)
            data?.let { put("data", it) }
        })
    }

    private fun usernameProblem(name: String, uid: String?): JsonObject? {
        fun problem(reason: String, error: String, extra: JsonObjectBuilder.() -> Unit = {}) =
            failure(error) { put("reason", reason); extra() }
        return when {
            name.isEmpty() -> problem("username-empty", "Choose a username.")
            name.length < 4 -> problem("username-too-short", "Usernames need at least 4 characters.") { put("minimum", 4) }
            name.length > 30 -> problem("username-too-long", "Usernames can have at most 30 characters.") { put("maximumExclusive", 31) }
            !name.matches(Regex("[a-z0-9_-]+")) -> problem("username-characters", "Use lowercase letters, digits, _ and - only.")
            name in RESERVED_USERNAMES -> problem("username-unavailable", "That username is not available.")
            accounts.values.any { it.username == name && it.uid != uid } -> problem("username-exists", "That username is taken.")
            else -> null
        }
    }

    private fun validateUsername(c: Call): Reply {
        val uid = c.uid()
        val name = c.json.str("username") ?: fail(400, "missing-username")
        return usernameProblem(name, uid)?.let { Reply.json(400, it) } ?: Reply.ok { put("username", name) }
    }

    private fun themes(c: Call): Reply {
        c.uid()
        return Reply.ok {
            putJsonArray("themes") {
                for ((id, name, colors) in THEMES) addJsonObject {
                    put("id", id)
                    put("name", name)
                    putJsonObject("colors") {
                        put("primaryForeground", colors[0])
                        put("primaryBackground", colors[1])
                        put("secondaryForeground", colors[2])
                        put("secondaryBackground", colors[3])
                    }
                }
            }
        }
    }

    private fun patchProfile(c: Call, userId: String): Reply {
        val uid = c.uid()
        if (userId != uid) fail(403, "not-yours")
        val account = accounts.getValue(uid)
        val patch = c.json["profilePatch"] as? JsonObject ?: fail(400, "missing-profilePatch")
        // Everything is checked before anything is written.
        val name = patch.str("displayName")?.trim()?.also { if (it.isEmpty() || it.length > 130) fail(400, "invalid-displayName") }
        val bio = patch.str("bio")?.trim()?.also { if (it.length > 100) fail(400, "invalid-bio") }
        val username = patch.str("username")?.also { name -> usernameProblem(name, uid)?.let { throw HttpError(400, it) } }
        val avatar = (patch["avatar"] as? JsonObject)?.let { image ->
            val url = image.str("original") ?: image.str("thumbnail") ?: fail(400, "invalid-avatar")
            if (!url.substringBefore('?').endsWith("/storage/users/$uid/avatars/mobile.jpg") || "users/$uid/avatars/mobile.jpg" !in storage) {
                fail(400, "invalid-avatar")
            }
            url
        }
        val mood = patch["mood"]?.also { mood ->
            if (mood !is JsonNull) {
                val text = (mood as? JsonObject)?.str("text")?.trim()
                if (text == null || text.isEmpty() || text.length > 50) fail(400, "invalid-mood")
            }
        }
        val theme = patch["profileTheme"]?.also { if (it !is JsonObject || it["colors"] !is JsonObject) fail(400, "invalid-profileTheme") }
        name?.let { account.displayName = it }
        bio?.let { account.bio = it }
        username?.let { account.username = it }
        avatar?.let { account.avatar = it }
        mood?.let { account.mood = it.takeUnless { value -> value is JsonNull } }
        theme?.let { account.theme = it }
        profileChanged(uid)
        return Reply.ok()
    }

    private fun avatar(c: Call): Reply {
        val uid = c.uid()
        if (c.body.size > 2 * 1024 * 1024) fail(413, "too-large")
        if (imageType(c.body) != "image/jpeg") fail(415, "not-a-jpeg")
        storage["users/$uid/avatars/mobile.jpg"] = Stored("image/jpeg", c.body)
        return Reply.ok { put("url", "/storage/users/$uid/avatars/mobile.jpg?v=${now()}") }
    }

    private fun profileChanged(uid: String) {
        events.friendsChanged(friendsOf(uid) + uid)
        events.chatListChanged(chats.values.filter { uid in it.members }.flatMap { it.members }.toSet())
        rooms.values.filter { uid in it.members }.forEach { events.roomChanged(it.id) }
    }

    private fun search(c: Call): Reply {
        val uid = c.uid()
        val query = c.query["searchQuery"]?.trim()?.lowercase().orEmpty()
        if (query.length !in 2..64) fail(400, "invalid-search")
        val found = accounts.values.filter {
            it.uid != uid && (it.username?.contains(query) == true || it.displayName?.lowercase()?.contains(query) == true)
        }.take(100)
        return Reply.ok {
            putJsonArray("profiles") {
                for (account in found) addJsonObject {
                    put("userId", account.uid)
                    putIf("username", account.username)
                    putIf("displayName", account.displayName)
                    putIf("avatar", account.avatar)
                }
            }
        }
    }

    private fun person(uid: String) = buildJsonObject {
        val account = accounts.getValue(uid)
        put("id", uid)
        putIf("name", account.displayName)
        putIf("username", account.username)
        putIf("avatar", account.avatar)
        put("online", events.online(uid))
    }

    // ---- rooms ----

    private fun room(roomId: String, uid: String): Room {
        val room = rooms[roomId] ?: fail(404, "room-not-found")
        if (uid !in room.members) fail(403, "not-a-member")
        return room
    }

    private fun summary(room: Room, uid: String) = buildJsonObject {
        put("id", room.id)
        put("title", room.title)
        put("canManage", room.ownerId == uid)
        put("background", room.background)
        put("backgroundColor", room.color)
    }

    private fun roomChanged(room: Room) {
        room.updatedAt = now()
        events.roomChanged(room.id)
    }

    private fun listRooms(c: Call): Reply {
        val uid = c.uid()
        val limit = c.query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 100
        val mine = rooms.values.filter { uid in it.members }.sortedByDescending { it.updatedAt }
        return Reply.ok {
            putJsonArray("boards") { mine.take(limit).forEach { add(summary(it, uid)) } }
            put("hasMore", mine.size > limit)
        }
    }

    private fun activity(c: Call): Reply {
        val uid = c.uid()
        val ids = c.query["ids"].orEmpty().split(',').filter { it.isNotBlank() }.distinct()
        if (ids.size > 30 || ids.any { !ID.matches(it) }) fail(400, "invalid-ids")
        return Reply.ok {
            putJsonArray("rooms") {
                for (room in ids.mapNotNull { rooms[it] }.filter { uid in it.members }) addJsonObject {
                    put("id", room.id)
                    putJsonArray("presentIds") { events.present(room.id).filter { it in room.members }.take(100).forEach { add(it) } }
                    put("callCount", room.elements.values.count { it.type == "CameraElement" })
                }
            }
        }
    }

    private fun title(c: Call): String =
        c.json.str("title")?.trim()?.takeIf { it.isNotEmpty() && it.length <= 99 } ?: fail(400, "invalid-title")

    private fun createRoom(c: Call): Reply {
        val uid = c.uid()
        val title = title(c)
        val preset = 1 + random.nextInt(BACKGROUNDS)
        val room = Room(newId(), title, uid, preset.toString(), Media.backgroundColor(preset))
        room.members[uid] = "owner"
        rooms[room.id] = room
        return Reply.ok { put("room", summary(room, uid)) }
    }

    private fun renameRoom(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        if (room.ownerId != uid) fail(403, "not-the-owner")
        room.title = title(c)
        roomChanged(room)
        return Reply.ok { put("roomId", room.id); put("title", room.title) }
    }

    private fun roomLink(c: Call, reference: String): Reply {
        val uid = c.uid()
        val room = rooms[reference] ?: fail(404, "room-not-found")
        return Reply.ok { put("roomId", room.id); put("title", room.title); put("isMember", uid in room.members) }
    }

    private fun canJoin(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = rooms[roomId] ?: fail(404, "room-not-found")
        if (uid !in room.members) {
            if (room.members.size >= MAX_ROOM_MEMBERS) return Reply.ok { put("isAllowed", false); put("reason", "room-full") }
            room.members[uid] = "member"
            roomChanged(room)
        }
        return Reply.ok { put("isAllowed", true) }
    }

    private fun videoServer(c: Call, roomId: String): Reply {
        room(roomId, c.uid())
        return Reply.ok { put("server", janusUrl()) }
    }

    private fun snapshot(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val present = events.present(room.id)
        val elements = room.elements.values.sortedBy { it.z }
        return Reply.ok {
            put("room", summary(room, uid))
            putJsonArray("members") {
                for ((member, role) in room.members.entries.take(100)) addJsonObject {
                    val account = accounts.getValue(member)
                    put("id", member)
                    putIf("name", account.displayName ?: account.username)
                    put("role", role)
                    put("isViewingOnMobile", member in present)
                    put("isViewingOnWeb", false)
                    putIf("avatarUrl", account.avatar)
                }
            }
            // Newest first: the app's room feed draws the first message at the bottom.
            putJsonArray("messages") { room.messages.takeLast(50).asReversed().forEach { add(roomMessageJson(it)) } }
            putJsonArray("elements") { elements.take(200).forEach { add(elementJson(room, it, uid)) } }
            putJsonObject("hasMore") {
                put("members", room.members.size > 100)
                put("messages", room.messages.size > 50)
                put("elements", elements.size > 200)
            }
            putJsonObject("background") {
                put("url", "/images/bg/${room.background}.jpg")
                put("color", room.color)
                put("scroll", false)
                put("tiled", false)
                put("width", 1000)
            }
        }
    }

    private fun reactionsJson(reactions: List<Reaction>) = buildJsonArray {
        for (reaction in reactions.take(50)) addJsonObject {
            put("creator", reaction.creator)
            putIf("creatorName", accounts[reaction.creator]?.displayName)
            putIf("reaction", reaction.reaction)
            putIf("customReaction", reaction.custom)
        }
    }

    private fun roomMessageJson(message: RoomMessage) = buildJsonObject {
        val author = accounts[message.creatorId]
        put("id", message.id)
        put("creatorId", message.creatorId)
        putIf("authorName", author?.displayName ?: author?.username)
        put("type", "text")
        put("text", message.text)
        put("createdAtMs", message.createdAt)
        put("textTruncated", false)
        putIf("authorAvatarUrl", author?.avatar)
        put("reactions", reactionsJson(message.reactions))
    }

    private fun elementJson(room: Room, element: Element, uid: String) = buildJsonObject {
        val call = element.type == "CameraElement" || element.type == "ScreenshareElement"
        val mayChange = if (call) element.creatorId == uid else true
        put("id", element.id)
        put("type", element.type)
        element.text?.let { put("text", it); put("textTruncated", false); put("revision", element.revision) }
        put("canEdit", element.type == "TextElement")
        put("canArrange", mayChange)
        put("canDelete", !call && (element.creatorId == uid || room.ownerId == uid))
        put("userId", element.creatorId)
        putIf("userName", accounts[element.creatorId]?.let { it.displayName ?: it.username })
        element.audio?.let { put("isAudioOn", it) }
        element.video?.let { put("isVideoOn", it) }
        putJsonObject("layout") {
            put("x", element.x)
            put("y", element.y)
            put("width", element.width)
            put("height", element.height)
            put("rotation", element.rotation)
            put("zIndex", element.z)
            put("mirrored", element.mirrored)
        }
        element.imageUrl?.let { url -> putJsonObject("image") { put("url", url); put("kind", element.imageKind ?: "image") } }
        if (element.type == "TextElement") putJsonObject("note") { put("background", "#fff4a3"); put("color", "#1d1d1f") }
    }

    private fun place(room: Room, element: Element, width: Double, height: Double) {
        val count = room.elements.size
        element.width = width
        element.height = height
        element.x = (1000 - width) / 2 + (count % 5) * 40 - 80
        element.y = 120.0 + (count % 8) * 60
        element.z = (room.elements.values.maxOfOrNull { it.z } ?: 0.0) + 1
        room.elements[element.id] = element
    }

    private fun createNote(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val text = c.json.need("text")
        if (text.isBlank() || text.length > 2000) fail(400, "invalid-text")
        val note = Element(newId(), "TextElement", uid).apply { this.text = text }
        place(room, note, 240.0, 200.0)
        roomChanged(room)
        return Reply.ok { put("id", note.id); put("revision", note.revision) }
    }

    private fun saveNote(c: Call, roomId: String, noteId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val text = c.json.need("text")
        val revision = c.json.need("revision")
        val note = room.elements[noteId] ?: fail(404, "note-not-found")
        if (note.type != "TextElement") fail(400, "not-a-note")
        if (text.length > 2000 || !revision.matches(Regex("[a-f0-9]{64}"))) fail(400, "invalid-note")
        if (revision != note.revision) fail(409, "conflict") { put("reason", "revision-conflict"); put("revision", note.revision) }
        note.text = text
        note.version++
        roomChanged(room)
        return Reply.ok { put("id", note.id); put("revision", note.revision) }
    }

    private fun roomMessage(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val text = c.json.need("text").trim()
        if (text.isEmpty() || text.length > 8000) fail(400, "invalid-text")
        val message = RoomMessage(newId(), uid, text, now())
        room.messages += message
        roomChanged(room)
        return Reply.ok { put("id", message.id) }
    }

    /** Adds the reaction, or takes it back when the same person already gave it; true when added. */
    private fun toggle(reactions: MutableList<Reaction>, uid: String, body: JsonObject): Boolean {
        val emoji = body.str("reaction")
        val custom = body.str("customReaction")
        if ((emoji == null) == (custom == null)) fail(400, "invalid-reaction")
        if (emoji != null && (emoji.isBlank() || emoji.length > 64)) fail(400, "invalid-reaction")
        if (custom != null && !(custom.startsWith("https://") || custom.startsWith("/storage/")) || (custom?.length ?: 0) > 4096) {
            fail(400, "invalid-reaction")
        }
        val existing = reactions.firstOrNull { it.creator == uid && it.reaction == emoji && it.custom == custom }
        if (existing != null) reactions.remove(existing) else reactions += Reaction(uid, emoji, custom)
        return existing == null
    }

    private fun roomReaction(c: Call, roomId: String, messageId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val message = room.messages.firstOrNull { it.id == messageId } ?: fail(404, "message-not-found")
        val added = toggle(message.reactions, uid, c.json)
        roomChanged(room)
        return Reply.ok { put("added", added) }
    }

    private fun size(body: JsonObject, key: String): Double =
        body.num(key)?.takeIf { it.isFinite() && it in 20.0..20_000.0 } ?: fail(400, "invalid-$key")

    private fun addElement(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val body = c.json
        val kind = body.str("kind") ?: body.str("type") ?: fail(400, "missing-kind")
        val width = size(body, "width")
        val height = size(body, "height")
        val element = Element(newId(), "ImageElement", uid)
        element.imageKind = kind
        element.imageUrl = when (kind) {
            "image" -> {
                val path = body.str("storagePath") ?: body.str("src") ?: fail(400, "missing-storagePath")
                val match = BOARD_UPLOAD.matchEntire(path)
                if (match == null || match.groupValues[1] != room.id || path !in storage) fail(400, "invalid-storagePath")
                "/storage/$path"
            }
            "gif", "sticker" -> body.str("url")?.takeIf { GIPHY.matches(it) } ?: fail(400, "invalid-url")
            else -> fail(400, "invalid-kind")
        }
        place(room, element, width, height)
        roomChanged(room)
        return Reply.ok { put("id", element.id) }
    }

    private fun patchElement(c: Call, roomId: String, elementId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val element = room.elements[elementId] ?: fail(404, "element-not-found")
        if ((element.type == "CameraElement" || element.type == "ScreenshareElement") && element.creatorId != uid) fail(403, "not-yours")
        val body = c.json
        val others = room.elements.values.filter { it !== element }.map { it.z }
        when {
            body.containsKey("order") -> element.z = when (body.str("order")) {
                "front" -> (others.maxOrNull() ?: 0.0) + 1
                "back" -> (others.minOrNull() ?: 0.0) - 1
                else -> fail(400, "invalid-order")
            }
            body.containsKey("mirrored") -> {
                if (element.type == "WhiteboardElement") fail(400, "not-mirrorable")
                element.mirrored = body.bool("mirrored") ?: fail(400, "invalid-mirrored")
            }
            else -> {
                val x = body.num("x")?.takeIf { it.isFinite() && kotlin.math.abs(it) <= 10_000_000 } ?: fail(400, "invalid-x")
                val y = body.num("y")?.takeIf { it.isFinite() && kotlin.math.abs(it) <= 10_000_000 } ?: fail(400, "invalid-y")
                val rotation = body.num("rotation")?.takeIf { it.isFinite() && it >= 0 && it < 360 } ?: fail(400, "invalid-rotation")
                element.width = size(body, "width")
                element.height = size(body, "height")
                element.x = x
                element.y = y
                element.rotation = rotation
            }
        }
        roomChanged(room)
        return Reply.ok { put("id", element.id) }
    }

    private fun deleteElement(c: Call, roomId: String, elementId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val element = room.elements[elementId] ?: fail(404, "element-not-found")
        if (element.type == "CameraElement" || element.type == "ScreenshareElement") fail(400, "leave-the-call-instead")
        if (element.creatorId != uid && room.ownerId != uid) fail(403, "not-yours")
        room.elements.remove(elementId)
        roomChanged(room)
        return Reply.ok { put("id", elementId) }
    }

    private fun callTile(room: Room, uid: String, type: String, callId: String, width: Double, height: Double): Element {
        val tile = room.elements.values.firstOrNull { it.type == type && it.creatorId == uid }
            ?: Element(newId(), type, uid).also { place(room, it, width, height) }
        tile.callId = callId
        return tile
    }

    private fun joinCall(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val callId = c.json.str("callId")?.takeIf { CALL_ID.matches(it) } ?: fail(400, "invalid-callId")
        val audio = c.json.bool("isAudioOn") ?: fail(400, "invalid-isAudioOn")
        val video = c.json.bool("isVideoOn") ?: fail(400, "invalid-isVideoOn")
        val tile = callTile(room, uid, "CameraElement", callId, 160.0, 160.0)
        tile.audio = audio
        tile.video = video
        roomChanged(room)
        return Reply.ok { put("roomId", room.id); put("callId", callId); put("isAudioOn", audio); put("isVideoOn", video) }
    }

    private fun shareScreen(c: Call, roomId: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val callId = c.json.str("callId")?.takeIf { CALL_ID.matches(it) } ?: fail(400, "invalid-callId")
        val audio = c.json.bool("isAudioOn") ?: fail(400, "invalid-isAudioOn")
        callTile(room, uid, "ScreenshareElement", callId, 480.0, 270.0).audio = audio
        roomChanged(room)
        return Reply.ok { put("roomId", room.id); put("callId", callId); put("isAudioOn", audio) }
    }

    /** Leaving the call also ends its screen share; a call that is already over is fine. */
    private fun leaveCall(c: Call, roomId: String, type: String): Reply {
        val uid = c.uid()
        val room = room(roomId, uid)
        val callId = c.query["callId"]?.takeIf { CALL_ID.matches(it) } ?: fail(400, "invalid-callId")
        val types = if (type == "CameraElement") setOf(type, "ScreenshareElement") else setOf(type)
        val gone = room.elements.values.filter { it.type in types && it.creatorId == uid && it.callId == callId }
        gone.forEach { room.elements.remove(it.id) }
        if (gone.isNotEmpty()) roomChanged(room)
        return Reply.ok()
    }

    private fun gifs(c: Call, query: String): Reply {
        c.uid()
        val type = c.query["type"] ?: "gifs"
        if (type != "gifs" && type != "stickers") fail(400, "invalid-type")
        val limit = c.query["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 24
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val q = query.trim()
        if (offset !in 0..4999 || q.length > 50) fail(400, "invalid-search")
        val found = Media.find(q, sticker = type == "stickers")
        return Reply.json(200, buildJsonObject {
            put("success", true)
            putJsonArray("data") { found.drop(offset).take(limit).forEach { add(Media.json(it)) } }
            putJsonObject("pagination") { put("total_count", found.size); put("offset", offset) }
        })
    }

    // ---- chats ----

    private fun chat(chatId: String, uid: String): Chat {
        val chat = chats[chatId] ?: fail(404, "chat-not-found")
        if (uid !in chat.members) fail(403, "not-a-member")
        return chat
    }

    private fun chatChanged(chat: Chat, also: Collection<String> = emptyList()) {
        chat.updatedAt = now()
        events.chatChanged(chat.id)
        events.chatListChanged(chat.members + also)
    }

    private fun messageJson(chat: Chat, message: ChatMessage) = buildJsonObject {
        put("id", message.id)
        put("senderId", message.senderId)
        put("type", message.type)
        putIf("text", message.text)
        put("createdAtMs", message.createdAt)
        putIf("imageUrl", message.imageUrl)
        put("reactions", reactionsJson(message.reactions))
        message.editedAt?.let { put("editedAtMs", it) }
        message.replyTo?.let { id ->
            val original = chat.messages.firstOrNull { it.id == id }
            putJsonObject("reply") {
                put("id", id)
                putIf("senderId", original?.senderId)
                put("type", original?.type ?: "unknown")
                putIf("text", original?.text?.take(200))
                put("deleted", original == null)
            }
        }
    }

    private fun unread(chat: Chat, uid: String): Int {
        val read = chat.messages.indexOfFirst { it.id == chat.lastRead[uid] }
        return chat.messages.drop(read + 1).count { it.senderId != uid }
    }

    private fun groupJson(chat: Chat, uid: String) = buildJsonObject {
        put("groupId", chat.groupId)
        putIf("title", chat.title)
        put("memberCount", chat.members.size)
        put("role", if (chat.ownerId == uid) "owner" else "member")
    }

    private fun listChats(c: Call): Reply {
        val uid = c.uid()
        val mine = chats.values.filter { uid in it.members }.sortedByDescending { it.updatedAt }
        return Reply.ok {
            putJsonArray("chats") {
                for (chat in mine.take(100)) addJsonObject {
                    put("id", chat.id)
                    put("kind", chat.kind)
                    chat.messages.lastOrNull()?.let { put("lastMessage", messageJson(chat, it)) }
                    put("unreadCount", unread(chat, uid))
                    put("updatedAtMs", chat.updatedAt)
                    val others = chat.members.filter { it != uid }
                    if (chat.kind == "dm") {
                        put("friend", person(others.single()))
                    } else {
                        putIf("title", chat.title)
                        putJsonArray("members") { others.take(20).forEach { add(person(it)) } }
                        put("memberCount", chat.members.size)
                        put("groupId", chat.groupId)
                        put("role", if (chat.ownerId == uid) "owner" else "member")
                    }
                }
            }
            put("hasMore", mine.size > 100)
        }
    }

    private fun page(chat: Chat, uid: String, messages: List<ChatMessage>, hasMore: Boolean) = Reply.ok {
        put("chatId", chat.id)
        putJsonArray("messages") { messages.forEach { add(messageJson(chat, it)) } }
        put("hasMore", hasMore)
        putJsonArray("members") { chat.members.filter { it != uid }.take(100).forEach { add(person(it)) } }
        if (chat.kind == "group") put("group", groupJson(chat, uid))
    }

    private fun chatMessages(c: Call, chatId: String): Reply {
        val uid = c.uid()
        val chat = chat(chatId, uid)
        val before = c.query["before"]?.let { value ->
            value.toLongOrNull() ?: runCatching { Instant.parse(value).toEpochMilli() }.getOrElse { fail(400, "invalid-before") }
        }
        val older = chat.messages.filter { before == null || it.createdAt < before }
        return page(chat, uid, older.takeLast(50), older.size > 50)
    }

    private fun chatMessage(c: Call, chatId: String, messageId: String): Reply {
        val uid = c.uid()
        val chat = chat(chatId, uid)
        val message = chat.messages.firstOrNull { it.id == messageId } ?: fail(404, "message-not-found")
        return page(chat, uid, listOf(message), false)
    }

    private fun text(value: String?, max: Int): String =
        value?.trim()?.takeIf { it.isNotEmpty() && it.length <= max } ?: fail(400, "invalid-message")

    private fun sendChatMessage(c: Call): Reply {
        val uid = c.uid()
        val body = c.json
        val chat = chat(body.need("chatId"), uid)
        val type = body.str("type") ?: body.str("kind") ?: "text"
        val messageId = body.str("messageId")?.takeIf { UUID_ID.matches(it) } ?: fail(400, "invalid-messageId")
        chats.values.firstNotNullOfOrNull { other -> other.messages.firstOrNull { it.id == messageId }?.let { other to it } }
            ?.let { (other, message) ->
                if (other === chat && message.senderId == uid) return Reply.ok()
                fail(409, "duplicate-messageId")
            }
        val replyTo = (body.str("repliedMessageId") ?: body.str("replyToMessageId"))?.also { id ->
            if (chat.messages.none { it.id == id }) fail(400, "invalid-reply")
        }
        var text: String? = null
        val image = when (type) {
            "text" -> {
                text = text(body.str("message"), 2000)
                null
            }
            "image" -> {
                val path = body.str("storagePath")
                val match = path?.let { DM_UPLOAD.matchEntire(it) }
                if (path == null || match == null || match.groupValues[1] != uid || match.groupValues[2] != chat.id || path !in storage) {
                    fail(400, "invalid-storagePath")
                }
                "/storage/$path"
            }
            "gif", "sticker" -> (body.str("url") ?: body.str("gifUrl") ?: body.str("imageUrl"))?.takeIf { GIPHY.matches(it) }
                ?: fail(400, "invalid-url")
            else -> fail(400, "invalid-type")
        }
        chat.messages += ChatMessage(messageId, uid, type, text, now(), image, replyTo)
        chat.lastRead[uid] = messageId
        chatChanged(chat)
        return Reply.ok()
    }

    private fun findMessage(uid: String, messageId: String, chatId: String? = null): Pair<Chat, ChatMessage> {
        val candidates = chatId?.let { listOf(chat(it, uid)) } ?: chats.values.filter { uid in it.members }
        return candidates.firstNotNullOfOrNull { chat -> chat.messages.firstOrNull { it.id == messageId }?.let { chat to it } }
            ?: fail(404, "message-not-found")
    }

    private fun editChatMessage(c: Call, messageId: String): Reply {
        val uid = c.uid()
        val (chat, message) = findMessage(uid, messageId, c.json.need("chatId"))
        if (message.senderId != uid) fail(403, "not-yours") { put("reason", "not-sender") }
        if (message.type != "text") fail(400, "not-text") { put("reason", "not-text") }
        if (now() - message.createdAt >= EDIT_WINDOW_MS) fail(409, "edit-window-ended") { put("reason", "edit-window-ended") }
        message.text = text(c.json.str("message"), 4000)
        message.editedAt = now()
        chatChanged(chat)
        return Reply.ok {
            put("chatId", chat.id)
            put("messageId", message.id)
            putJsonObject("message") {
                put("message", message.text)
                putJsonObject("metadata") { put("editedAt", Instant.ofEpochMilli(message.editedAt!!).toString()) }
            }
        }
    }

    private fun chatReaction(c: Call, messageId: String): Reply {
        val uid = c.uid()
        val (chat, message) = findMessage(uid, messageId)
        val added = toggle(message.reactions, uid, c.json)
        chatChanged(chat)
        return Reply.ok { put("added", added) }
    }

    private fun markRead(c: Call): Reply {
        val uid = c.uid()
        val chat = chat(c.json.need("chatId"), uid)
        val messageId = c.json.need("lastReadMessageId")
        val index = chat.messages.indexOfFirst { it.id == messageId }
        if (index < 0) fail(404, "message-not-found")
        if (index > chat.messages.indexOfFirst { it.id == chat.lastRead[uid] }) {
            chat.lastRead[uid] = messageId
            events.chatListChanged(listOf(uid))
        }
        return Reply.ok()
    }

    private fun startChat(c: Call): Reply {
        val uid = c.uid()
        val other = c.json.need("uid")
        if (other == uid || other !in accounts) fail(404, "user-not-found")
        val text = text(c.json.str("message"), 2000)
        val chat = chats.values.firstOrNull { it.kind == "dm" && it.members == setOf(uid, other) }
            ?: Chat(uuid(), "dm", null).also {
                it.members += listOf(uid, other)
                chats[it.id] = it
            }
        val message = ChatMessage(uuid(), uid, "text", text, now(), null, null)
        chat.messages += message
        chat.lastRead[uid] = message.id
        chatChanged(chat)
        return Reply.ok { put("chatId", chat.id); put("id", chat.id) }
    }

    // ---- friends ----

    private fun friendsOf(uid: String): Set<String> = friends[uid].orEmpty()

    private fun listFriends(c: Call): Reply {
        val uid = c.uid()
        return Reply.ok {
            putJsonArray("friends") { friendsOf(uid).forEach { add(person(it)) } }
            putJsonArray("incoming") { requests.filter { it.second == uid }.forEach { add(person(it.first)) } }
            putJsonArray("outgoing") { requests.filter { it.first == uid }.forEach { add(person(it.second)) } }
            put("hasMore", false)
        }
    }

    private fun other(uid: String, id: String?): String {
        if (id == null || !ID.matches(id) || id == uid) fail(400, "invalid-user")
        if (id !in accounts) fail(404, "user-not-found")
        return id
    }

    private fun befriend(a: String, b: String) {
        requests.remove(a to b)
        requests.remove(b to a)
        friends.getOrPut(a) { LinkedHashSet() } += b
        friends.getOrPut(b) { LinkedHashSet() } += a
    }

    private fun requestFriend(c: Call): Reply {
        val uid = c.uid()
        val receiver = other(uid, c.json.str("receiver"))
        when {
            receiver in friendsOf(uid) -> Unit
            (receiver to uid) in requests -> befriend(uid, receiver)
            else -> requests += uid to receiver
        }
        events.friendsChanged(listOf(uid, receiver))
        return Reply.ok()
    }

    private fun answerFriend(c: Call, accept: Boolean): Reply {
        val uid = c.uid()
        val requester = other(uid, c.json.str("requester"))
        if ((requester to uid) !in requests) fail(404, "request-not-found")
        if (accept) befriend(uid, requester) else requests.remove(requester to uid)
        events.friendsChanged(listOf(uid, requester))
        return Reply.ok()
    }

    private fun removeFriend(c: Call, userId: String): Reply {
        val uid = c.uid()
        val friend = other(uid, userId)
        friends[uid]?.remove(friend)
        friends[friend]?.remove(uid)
        requests.remove(uid to friend)
        requests.remove(friend to uid)
        events.friendsChanged(listOf(uid, friend))
        return Reply.ok()
    }

    // ---- groups ----

    private fun group(groupId: String, uid: String): Chat {
        val chat = chats.values.firstOrNull { it.groupId == groupId } ?: fail(404, "group-not-found")
        if (uid !in chat.members) fail(403, "not-a-member")
        return chat
    }

    private fun memberIds(uid: String, body: JsonObject): List<String> {
        val ids = (body["userIds"] as? JsonArray)?.map { (it as? JsonPrimitive)?.contentOrNull } ?: fail(400, "missing-userIds")
        val distinct = ids.distinct()
        if (distinct.size !in 1..50) fail(400, "invalid-userIds")
        return distinct.map { other(uid, it) }
    }

    private fun groupName(value: String?): String =
        value?.trim()?.takeIf { it.isNotEmpty() && it.length <= 100 } ?: fail(400, "invalid-name")

    private fun createGroup(c: Call): Reply {
        val uid = c.uid()
        val members = memberIds(uid, c.json)
        val chat = Chat(uuid(), "group", uuid())
        chat.title = c.json.str("name")?.let(::groupName)
        chat.ownerId = uid
        chat.members += uid
        chat.members += members
        chats[chat.id] = chat
        chatChanged(chat)
        return Reply.ok { putJsonObject("group") { put("id", chat.groupId); putJsonObject("chat") { put("id", chat.id) } } }
    }

    private fun renameGroup(c: Call, groupId: String): Reply {
        val chat = group(groupId, c.uid())
        chat.title = groupName(c.json.str("name"))
        chatChanged(chat)
        return Reply.ok()
    }

    private fun addMembers(c: Call, groupId: String): Reply {
        val uid = c.uid()
        val chat = group(groupId, uid)
        val added = memberIds(uid, c.json)
        if ((chat.members + added).size > 51) fail(400, "group-full")
        chat.members += added
        chatChanged(chat)
        return Reply.ok()
    }

    private fun removeMember(c: Call, groupId: String, userId: String): Reply {
        val uid = c.uid()
        val chat = group(groupId, uid)
        if (userId !in chat.members) fail(404, "not-a-member")
        if (userId != uid && chat.ownerId != uid) fail(403, "not-the-owner")
        chat.members -= userId
        chat.lastRead.remove(userId)
        if (chat.ownerId == userId) chat.ownerId = chat.members.firstOrNull()
        if (chat.members.isEmpty()) chats.remove(chat.id)
        events.chatUnavailable(chat.id, userId, 403)
        chatChanged(chat, listOf(userId))
        return Reply.ok()
    }

    private companion object {
        const val MAX_ROOM_MEMBERS = 100
        const val EDIT_WINDOW_MS = 5 * 60_000L
        const val BACKGROUNDS = 8

        val THEMES = listOf(
            Triple("violet", "Violet", listOf("#ffffff", "#6b1be3", "#ffffff", "#12002d")),
            Triple("ocean", "Ocean", listOf("#ffffff", "#0b63ce", "#e6f1ff", "#062a57")),
            Triple("forest", "Forest", listOf("#f3fff4", "#1f7a3a", "#ffffff", "#0c2e16")),
            Triple("sunset", "Sunset", listOf("#2b1400", "#ff9b3d", "#ffffff", "#5a1e00")),
            Triple("rose", "Rose", listOf("#3a0016", "#ff7aa8", "#ffffff", "#4d0020")),
            Triple("night", "Night", listOf("#e8e8ff", "#1b1b2f", "#ffffff", "#000000")),
        )
    }
}
