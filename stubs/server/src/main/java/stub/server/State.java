// Stand-in backend: the shared in-memory state (users, sessions, SMS codes, entries, config, events).
package stub.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One per server. StubServer runs every endpoint while holding this object's lock, so endpoints
 * read and change it (and the records in it) without locking of their own. An area keeps state
 * only it uses in its own class; what several areas share lives here.
 */
public final class State {

    public static final String SESSION_COOKIE = "FANLI_SESSION";
    /** The app treats a failure message containing 禁止登陆 as a banned account. */
    public static final String BAN_MESSAGE = "该账号已被禁止登陆";
    /** An SMS code stays valid this long. */
    static final long CODE_TTL = 10 * 60 * 1000L;
    /** A phone proven by an SMS code or a one-click token may log in without a code this long. */
    static final long VERIFIED_TTL = 10 * 60 * 1000L;

    private static final State INSTANCE = new State();

    public static State get() {
        return INSTANCE;
    }

    private final SecureRandom random = new SecureRandom();
    private int lastUserId = 10000;
    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Long> verifiedPhones = new HashMap<>();
    private final Map<String, List<EntryRecord>> entries = new LinkedHashMap<>();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final Map<String, Integer> eventCounts = new HashMap<>();

    private State() {
    }

    // ---- users and sessions

    /** A new user with the next id, a default name and a placeholder avatar. */
    public UserRecord newUser() {
        UserRecord u = new UserRecord();
        u.user_id = u.id = String.valueOf(++lastUserId);
        u.name = "用户" + u.id;
        u.icon_url = StubServer.baseUrl() + "/image/avatar" + u.id + "_120x120.png";
        u.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        users.put(u.id, u);
        return u;
    }

    public UserRecord userById(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user whose field (a UserRecord field name, e.g. "phone") equals value; null if none. */
    public UserRecord findUser(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            java.lang.reflect.Field f = UserRecord.class.getField(field);
            for (UserRecord u : users.values()) {
                if (value.equals(f.get(u))) {
                    return u;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no user field " + field, e);
        }
    }

    /** Starts a session for the user; the token is the value of the session cookie. */
    public String openSession(UserRecord u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    public UserRecord sessionUser(String token) {
        return token == null ? null : userById(sessions.get(token));
    }

    // ---- SMS codes and verified phones

    /** Makes and keeps a new 4-digit code for the phone (it replaces the previous one). */
    public String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        return code;
    }

    /** The last code sent to the phone while it is valid, else null. */
    public String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c != null && Long.parseLong(c[1]) > System.currentTimeMillis() ? c[0] : null;
    }

    /** True when the code is the phone's valid code; the phone then counts as verified. */
    public boolean checkCode(String phone, String code) {
        String valid = lastCode(phone);
        if (valid != null && valid.equals(code)) {
            markPhoneVerified(phone);
            return true;
        }
        return false;
    }

    /** For an endpoint that proves a phone another way (e.g. a one-click login token). */
    public void markPhoneVerified(String phone) {
        verifiedPhones.put(phone, System.currentTimeMillis() + VERIFIED_TTL);
    }

    public boolean phoneVerified(String phone) {
        Long until = verifiedPhones.get(phone);
        return until != null && until > System.currentTimeMillis();
    }

    // ---- entries, config, events

    public void addEntry(String listId, EntryRecord e) {
        entries.computeIfAbsent(listId, k -> new ArrayList<>()).add(e);
    }

    /** The entries of a list (empty if unknown). */
    public List<EntryRecord> entries(String listId) {
        List<EntryRecord> l = entries.get(listId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    public EntryRecord findEntry(String entryId) {
        for (List<EntryRecord> l : entries.values()) {
            for (EntryRecord e : l) {
                if (e.id.equals(entryId)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The remote app configuration (key to a String or a number), changeable by areas. */
    public Map<String, Object> config() {
        return config;
    }

    /** Counts one more of the event and returns the new count. */
    public int countEvent(String name) {
        return eventCounts.merge(name, 1, Integer::sum);
    }
}
