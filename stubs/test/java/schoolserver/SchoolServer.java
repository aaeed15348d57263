// Stand-in for a school's server, which can't be had here: it serves, over HTTPS on 127.0.0.1, what
// the sign-in screens and the account authenticator ask of it (the login page, the account details,
// the OAuth permission page and the token exchange), from users, sessions, grants and codes that it
// keeps in memory. As a JUnit rule it starts with a certificate made for it, makes
// HttpsURLConnection trust that certificate, and restores the old trust after the test.
package schoolserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

public class SchoolServer extends ExternalResource {
    private static final String AUTHORIZE_PATH = "/api/fdp/oauth/authorize.php";

    private static class User {
        String username;
        String password;
        String profileType;
        String displayName;
        String uuid = UUID.randomUUID().toString();
        String token;
    }

    private static class Code {
        final User user;
        final String clientId;

        Code(User user, String clientId) {
            this.user = user;
            this.clientId = clientId;
        }
    }

    private final String mSchoolCode;
    private final String mSchoolName;
    private final MockWebServer mServer = new MockWebServer();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mUsers = new ConcurrentHashMap<>();
    private final Map<String, User> mSessions = new ConcurrentHashMap<>();
    private final Map<String, String> mClientSecrets = new ConcurrentHashMap<>();
    private final Set<String> mGrants = ConcurrentHashMap.newKeySet();
    private final Map<String, Code> mCodes = new ConcurrentHashMap<>();
    private SSLSocketFactory mPreviousSocketFactory;

    public SchoolServer(String schoolCode, String schoolName) {
        mSchoolCode = schoolCode;
        mSchoolName = schoolName;
    }

    @Override
    protected void before() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("127.0.0.1")
                .build();
        mServer.useHttps(new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build().sslSocketFactory());
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);

        mPreviousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .build().sslSocketFactory());
    }

    @Override
    protected void after() {
        HttpsURLConnection.setDefaultSSLSocketFactory(mPreviousSocketFactory);
        mServer.close();
    }

    /** The address as a user types it into the address form: host and port. */
    public String address() {
        return "127.0.0.1:" + mServer.getPort();
    }

    public String url() {
        return "https://" + address();
    }

    /** Adds a user and returns the user's account token. */
    public String addUser(String username, String password, String profileType, String displayName) {
        User user = new User();
        user.username = username;
        user.password = password;
        user.profileType = profileType;
        user.displayName = displayName;
        user.token = newToken();
        mUsers.put(username, user);
        return user.token;
    }

    public void addClient(String clientId, String clientSecret) {
        mClientSecrets.put(clientId, clientSecret);
    }

    /** Records that the user has allowed the client, as accepting its permission page does. */
    public void allow(String username, String clientId) {
        mGrants.add(username + " " + clientId);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private MockResponse answer(RecordedRequest request) {
        switch (request.getUrl().encodedPath()) {
            case "/app/login":
                return login(request);
            case "/app/os":
                return html(200, "<p>" + mSchoolName + "</p>");
            case "/standalone/auth.php":
                return accountDetails(request);
            case AUTHORIZE_PATH:
                return authorize(request);
            case "/api/fdp/1/oauth.php":
                return exchange(request);
            default:
                return html(404, "<p>Not found</p>");
        }
    }

    private MockResponse login(RecordedRequest request) {
        if (request.getMethod().equals("POST")) {
            Map<String, String> form = parse(request.getBody().utf8(), "&");
            User user = mUsers.get(String.valueOf(form.get("username")));
            if (user != null && user.password.equals(form.get("password"))) {
                String session = newToken();
                mSessions.put(session, user);
                return new MockResponse.Builder()
                        .code(302)
                        .setHeader("X-Frog-Request", "login")
                        .setHeader("Set-Cookie", "session=" + session + "; Path=/")
                        .setHeader("Location", "/app/os")
                        .build();
            }
        }
        return new MockResponse.Builder()
                .setHeader("X-Frog-Request", "login")
                .setHeader("Content-Type", "text/html")
                .body("<form method=\"post\" action=\"/app/login\">"
                        + "<input name=\"username\"><input name=\"password\" type=\"password\"></form>")
                .build();
    }

    private MockResponse accountDetails(RecordedRequest request) {
        User user = mSessions.get(String.valueOf(cookies(request).get("session")));
        if (user == null) {
            return json(401, new JSONObject(Map.of("error", "not signed in")));
        }
        return json(200, new JSONObject(Map.of(
                "username", user.username,
                "school_code", mSchoolCode,
                "school_name", mSchoolName,
                "profile_type", user.profileType,
                "displayname", user.displayName,
                "uuid", user.uuid,
                "token", user.token)));
    }

    /**
     * Answers with a code for a client that the user has allowed; else with the permission page,
     * whose accept address records the grant.
     */
    private MockResponse authorize(RecordedRequest request) {
        String token = String.valueOf(cookies(request).get("frogos_auth")).replaceFirst("^local:", "");
        User user = null;
        for (User candidate : mUsers.values()) {
            if (candidate.token.equals(token)) {
                user = candidate;
            }
        }
        HttpUrl url = request.getUrl();
        String clientId = url.queryParameter("client_id");
        if (user == null || !mClientSecrets.containsKey(clientId)) {
            return html(401, "<p>Not allowed</p>");
        }
        String grant = user.username + " " + clientId;
        if (url.queryParameter("response_type") != null) {
            if (url.queryParameter("yes") != null) {
                mGrants.add(grant);
                return html(200, "<p>Allowed</p>");
            }
            return html(200, "<p>Declined</p>");
        }
        if (mGrants.contains(grant)) {
            String code = newToken();
            mCodes.put(code, new Code(user, clientId));
            return json(200, new JSONObject(Map.of("token", code)));
        }
        String answer = AUTHORIZE_PATH + "?" + url.encodedQuery() + "&response_type=code";
        return html(200, "<p>Allow " + clientId + " to use your account?</p>"
                + "<a href=\"" + answer + "&no=\">Decline</a> <a href=\"" + answer + "&yes=\">Accept</a>");
    }

    private MockResponse exchange(RecordedRequest request) {
        Map<String, String> form = parse(request.getBody().utf8(), "&");
        Code code = mCodes.remove(String.valueOf(form.get("code")));
        String clientId = form.get("client_id");
        if (code == null || !code.clientId.equals(clientId)
                || !"authorization_code".equals(form.get("grant_type"))
                || !mClientSecrets.get(clientId).equals(form.get("client_secret"))) {
            return json(400, new JSONObject(Map.of("error", "invalid_grant")));
        }
        return json(200, new JSONObject(Map.of("access_token", newToken())));
    }

    private static Map<String, String> cookies(RecordedRequest request) {
        String header = request.getHeaders().get("Cookie");
        return parse(header == null ? "" : header, ";");
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split(separator)) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals).trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse.Builder()
                .code(code)
                .setHeader("Content-Type", "application/json")
                .body(body.toString())
                .build();
    }

    private static MockResponse html(int code, String body) {
        return new MockResponse.Builder()
                .code(code)
                .setHeader("Content-Type", "text/html")
                .body("<html><body>" + body + "</body></html>")
                .build();
    }
}
