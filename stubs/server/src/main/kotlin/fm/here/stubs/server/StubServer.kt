/*
 * Stand-in for the app's own server (not to be had): the REST API under /api/, the socket.io endpoint
 * and the Janus signalling endpoint the app reaches through BuildConfig.REVIVED_*, served over HTTPS/WSS
 * on this machine only, with in-memory state. At start it makes a small CA and a certificate for the
 * app's host names and writes the CA to a trust store (and, if asked, a JVM hosts file) for the run.
 * Start: `mvn -q -f stubs/server exec:java` or, in-process, `StubServer.start(...)` (closeable).
 */
package fm.here.stubs.server

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.math.BigInteger
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.Base64
import java.util.Date
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.ExtendedKeyUsage
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.KeyPurposeId
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.eclipse.jetty.http.HttpHeader
import org.eclipse.jetty.io.Content
import org.eclipse.jetty.server.Handler
import org.eclipse.jetty.server.HttpConfiguration
import org.eclipse.jetty.server.HttpConnectionFactory
import org.eclipse.jetty.server.Request
import org.eclipse.jetty.server.Response
import org.eclipse.jetty.server.SecureRequestCustomizer
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.server.SslConnectionFactory
import org.eclipse.jetty.util.Callback
import org.eclipse.jetty.util.ssl.SslContextFactory
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler

/** A running stand-in; [close] stops it. */
class StubServer private constructor(
    private val jetty: Server,
    private val api: Api,
    private val realtime: Realtime,
    private val janus: Janus,
    /** The port it listens on (443 unless asked otherwise). */
    val port: Int,
    /** The trust store holding the CA of its certificate, or null when none was written. */
    val trustStore: Path?,
    val trustStorePassword: String,
) : Closeable {
    /** https://service.example/api/ (with the port when it isn't 443). */
    val apiUrl: String get() = "https://$API_HOST${portSuffix(port)}/api/"

    /** The newest password reset code handed out for an account named by e-mail or username (also logged). */
    fun resetCode(identifier: String): String? = api.resetCode(identifier)

    override fun close() {
        jetty.stop()
        realtime.close()
        janus.close()
    }

    companion object {
        const val API_HOST = "service.example"
        const val WEBSITE_HOST = "website.example"
        const val JANUS_HOST = "janus.service.example"

        /** Hosts the certificate is made for; the GIF hosts let the app load the GIFs this stand-in holds. */
        val HOSTS = listOf(API_HOST, WEBSITE_HOST, JANUS_HOST, "media.giphy.com", "media0.giphy.com", "i.giphy.com", "localhost")

        /**
         * Starts the stand-in on [bindAddress]:[port] (0 picks a free port). The CA of its certificate goes to
         * [trustStore] (PKCS12, password [trustStorePassword]) and, when [hostsFile] is given, a hosts file
         * mapping [HOSTS] to 127.0.0.1 is written there (for -Djdk.net.hosts.file).
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            port: Int = 443,
            trustStore: Path? = null,
            trustStorePassword: String = "changeit",
            hostsFile: Path? = null,
            bindAddress: String = "127.0.0.1",
        ): StubServer {
            val tls = Tls(HOSTS)
            trustStore?.let { tls.writeTrustStore(it, trustStorePassword) }
            hostsFile?.let { file ->
                file.toAbsolutePath().parent?.let(Files::createDirectories)
                Files.writeString(file, "127.0.0.1 ${HOSTS.joinToString(" ")}\n::1 localhost\n")
            }
            val jetty = Server()
            val ssl = SslContextFactory.Server().apply {
                keyStore = tls.keyStore
                keyStorePassword = Tls.KEY_PASSWORD
                isSniRequired = false
            }
            val config = HttpConfiguration().apply {
                addCustomizer(SecureRequestCustomizer().apply { isSniHostCheck = false })
                sendServerVersion = false
            }
            val connector = ServerConnector(jetty, SslConnectionFactory(ssl, "http/1.1"), HttpConnectionFactory(config))
            connector.host = bindAddress
            connector.port = port
            // Longer than the app's client keeps an idle connection in its pool (OkHttp's default, 5 minutes),
            // so the client never reuses a connection this side has closed.
            connector.idleTimeout = Duration.ofMinutes(10).toMillis()
            jetty.addConnector(connector)

            val realtime = Realtime()
            val api = Api(realtime) { "wss://$JANUS_HOST${portSuffix(connector.localPort)}/janus" }
            realtime.access = api
            val janus = Janus()
            val upgrade = WebSocketUpgradeHandler.from(jetty) { container ->
                container.idleTimeout = Duration.ofMinutes(10)
                container.maxTextMessageSize = 16L * 1024 * 1024
                container.addMapping("/socket.io/*") { _, _, _ -> realtime.endpoint() }
                container.addMapping("/janus") { request, response, _ ->
                    if (request.hasSubProtocol("janus-protocol")) response.acceptedSubProtocol = "janus-protocol"
                    janus.endpoint()
                }
            }
            upgrade.handler = Routes(api)
            jetty.handler = upgrade
            jetty.start()
            log("listening on https://$bindAddress:${connector.localPort} for ${HOSTS.joinToString()}" +
                (trustStore?.let { "; trust store $it" } ?: "") + (hostsFile?.let { "; hosts file $it" } ?: ""))
            return StubServer(jetty, api, realtime, janus, connector.localPort, trustStore, trustStorePassword)
        }

        /**
         * One command: `mvn -q -f stubs/server exec:java`. Settings are system properties: stub.port (443),
         * stub.truststore (<tmp>/here-stub-server/truststore.p12), stub.truststore.password (changeit),
         * stub.hostsfile (<tmp>/here-stub-server/hosts), stub.bind (127.0.0.1).
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val dir = Paths.get(System.getProperty("java.io.tmpdir"), "here-stub-server")
            val server = start(
                port = System.getProperty("stub.port", "443").toInt(),
                trustStore = Paths.get(System.getProperty("stub.truststore", dir.resolve("truststore.p12").toString())).toAbsolutePath(),
                trustStorePassword = System.getProperty("stub.truststore.password", "changeit"),
                hostsFile = Paths.get(System.getProperty("stub.hostsfile", dir.resolve("hosts").toString())).toAbsolutePath(),
                bindAddress = System.getProperty("stub.bind", "127.0.0.1"),
            )
            Runtime.getRuntime().addShutdownHook(Thread { server.close() })
            server.jetty.join()
        }

        internal fun portSuffix(port: Int) = if (port == 443) "" else ":$port"
    }
}

internal fun log(message: String) = System.err.println("[stub-server] $message")

/** A small CA and a leaf certificate for the stand-in's host names, made at start. */
private class Tls(hosts: List<String>) {
    val keyStore: KeyStore
    private val ca: X509Certificate

    init {
        val caKeys = keyPair()
        val now = System.currentTimeMillis()
        val notBefore = Date(now - 3_600_000L)
        val notAfter = Date(now + 365L * 86_400_000L)
        val caName = X500Name("CN=Here stand-in CA ${now / 1000}")
        val utils = JcaX509ExtensionUtils()
        ca = sign(
            JcaX509v3CertificateBuilder(caName, serial(), notBefore, notAfter, caName, caKeys.public)
                .addExtension(Extension.basicConstraints, true, BasicConstraints(true))
                .addExtension(Extension.keyUsage, true, KeyUsage(KeyUsage.keyCertSign or KeyUsage.cRLSign))
                .addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(caKeys.public)),
            caKeys,
        )
        val leafKeys = keyPair()
        val names = hosts.map { GeneralName(GeneralName.dNSName, it) } + GeneralName(GeneralName.iPAddress, "127.0.0.1")
        val leaf = sign(
            JcaX509v3CertificateBuilder(ca, serial(), notBefore, notAfter, X500Name("CN=${hosts.first()}"), leafKeys.public)
                .addExtension(Extension.basicConstraints, true, BasicConstraints(false))
                .addExtension(Extension.keyUsage, true, KeyUsage(KeyUsage.digitalSignature))
                .addExtension(Extension.extendedKeyUsage, false, ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth))
                .addExtension(Extension.subjectAlternativeName, false, GeneralNames(names.toTypedArray()))
                .addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(ca))
                .addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(leafKeys.public)),
            caKeys,
        )
        keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("server", leafKeys.private, KEY_PASSWORD.toCharArray(), arrayOf(leaf, ca))
        }
    }

    /** Writes the CA as the only trusted entry of a PKCS12 store, and as PEM next to it. */
    fun writeTrustStore(path: Path, password: String) {
        path.toAbsolutePath().parent?.let(Files::createDirectories)
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("here-stand-in-ca", ca)
        }
        val bytes = ByteArrayOutputStream().also { store.store(it, password.toCharArray()) }.toByteArray()
        Files.write(path, bytes)
        val pem = "-----BEGIN CERTIFICATE-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(ca.encoded) +
            "\n-----END CERTIFICATE-----\n"
        Files.writeString(path.resolveSibling("${path.fileName}.pem"), pem)
    }

    private fun keyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

    private fun serial() = BigInteger(64, SecureRandom()).add(BigInteger.ONE)

    private fun sign(builder: X509v3CertificateBuilder, issuer: KeyPair): X509Certificate =
        JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withECDSA").build(issuer.private)))

    companion object {
        const val KEY_PASSWORD = "stand-in"
    }
}

/** Plain HTTP(S) requests: the REST API under /api/, storage, preset backgrounds and the GIF files it holds. */
private class Routes(private val api: Api) : Handler.Abstract() {
    override fun handle(request: Request, response: Response, callback: Callback): Boolean {
        val reply = try {
            val host = Request.getServerName(request).lowercase()
            val segments = request.httpURI.path.orEmpty().split('/').filter { it.isNotEmpty() }.map(::decode)
            val query = Request.extractQueryParameters(request).associate { it.name to it.value }
            when {
                host.endsWith("giphy.com") -> Media.gif(segments)
                segments.firstOrNull() == "api" -> {
                    val body = Content.Source.asInputStream(request).use { it.readNBytes(MAX_BODY + 1) }
                    if (body.size > MAX_BODY) Reply.json(413, failure("too-large"))
                    else api.handle(
                        Call(
                            method = request.method,
                            path = segments.drop(1),
                            query = query,
                            token = request.headers.get("X-Auth-Token"),
                            body = body,
                            contentType = request.headers.get(HttpHeader.CONTENT_TYPE),
                        ),
                    )
                }
                segments.size == 3 && segments[0] == "images" && segments[1] == "bg" -> Media.background(segments[2])
                else -> null
            } ?: Reply.json(404, failure("not-found"))
        } catch (error: Exception) {
            log("error on ${request.method} ${request.httpURI.pathQuery}: $error")
            Reply.json(500, failure("internal"))
        }
        response.status = reply.status
        response.headers.put(HttpHeader.CONTENT_TYPE, reply.type)
        response.headers.put(HttpHeader.CONTENT_LENGTH, reply.bytes.size.toLong())
        response.headers.put(HttpHeader.CACHE_CONTROL, "no-store")
        response.write(true, ByteBuffer.wrap(reply.bytes), callback)
        return true
    }

    private fun decode(segment: String) = URLDecoder.decode(segment.replace("+", "%2B"), Charsets.UTF_8)

    companion object {
        const val MAX_BODY = 12 * 1024 * 1024
    }
}
