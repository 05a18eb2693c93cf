/*
 * Stand-in for the school's chat, live-room, customer-service and web-chat servers: the far end of the native
 * stand-ins in stubs/native (VeldeLin, LiveServer, CustomService, ChatServer). No server of the maker's can be had,
 * so this one TCP server on a loopback port relays messages between the members of a room:
 *   "im"      study groups (room = group id) and "im-user" one-to-one chat (room = the receiver's user id);
 *   "live"    live rooms (room = live room id), with the room's state, members and roles;
 *   "cs"      customer service (room = the receiver's user id or organisation id, the message's "rid");
 *   "web"     web chat (room = organisation id).
 * Tests act as another member (sendToRoom, send, enterLive, setLiveRole) and read what the app sent (sent,
 * awaitSent). It also serves the live rooms' document pages over HTTP for the LiveServer download module:
 * GET /doc/<fileId> gives the page count, GET /doc/<fileId>/<page> the page's image (pages put by putDoc).
 * Sender names come from the store's "users" (screenName, else username; photoUrl).
 *
 * Wire: one line per message, tab-separated fields, each with \ tab newline return escaped as \\ \t \n \r.
 * A client first sends HELLO <kind> ..., the relay answers OK (im, cs, web) or the room's first packets (live).
 *   im:   HELLO im <userId> | JOIN <groupId> | MSG <wireType> <msgId> <recvId> <json>  -> ACK <msgId> 1
 *         others get MSG <wireType> <json>; 101-109 go to the group recvId, 112-120 to the user recvId.
 *   live: HELLO live <orgId> <roomId> <userId> <role> <devType> <sex> <userName> <screenName> <startTime>
 *         <duration> <version> <sigTimeStamp> | TXT <ctype> <ttype> <text> | GIFT <giftId> <count> | ROLE <role>
 *         | USERS | SHAPES | FILES | TLS <orgId> <liveId> <sender> <sendType>; every answer is MSG <type> <json>
 *         with the types and keys ProcessProtocolData reads (801, 803, 804, 805, 806, 807, 810, 819, 826, 836, 837).
 *   cs:   HELLO cs <orgId> <userId> <role> <devType> <appType> <versionCode> <userName> | MSG <type> <role> <json>
 *         the json {"sid","rid","ts","tp","ct"|"cr"} goes to the clients of room "rid" as MSG <tp> <json>.
 *   web:  HELLO web <orgId> <userId> <roleType> <userName> | MSG <json>; the others of the org get MSG 0 <json>.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Relay {

    public static final String IM = "im";
    public static final String IM_USER = "im-user";
    public static final String LIVE = "live";
    public static final String CS = "cs";
    public static final String WEB = "web";

    /** One message the app sent: its kind, sender, room (group, live room, receiver, org), type and body. */
    public static class Packet {
        public final String kind;
        public final long from;
        public final long room;
        public final int type;
        public final String body;

        Packet(String kind, long from, long room, int type, String body) {
            this.kind = kind;
            this.from = from;
            this.room = room;
            this.type = type;
            this.body = body;
        }

        @Override
        public String toString() {
            return kind + " " + from + "->" + room + " " + type + " " + body;
        }
    }

    /** A member of a live room: a connected client, or one that a test let in (client null). */
    public static class Member {
        public final long id;
        public volatile int role;
        public final String name;
        public final String screenName;
        public final int gender;
        final Client client;

        Member(long id, int role, String name, String screenName, int gender, Client client) {
            this.id = id;
            this.role = role;
            this.name = name;
            this.screenName = screenName;
            this.gender = gender;
            this.client = client;
        }
    }

    /** A live room's state, as the join answer (803) and the queries report it; tests may change it. */
    public static class LiveRoom {
        public int state = 2;
        public int enableMic = 1;
        public int enableText = 1;
        public int avroomCreated = 1;
        /** Seconds left; below 0: from the start time and duration the client passed to open. */
        public long countdown = -1;
        public JsonObject present = JsonParser.parseString("{\"isscreen\":0,\"iswb\":1,\"isppt\":0,\"iscam\":1,"
                + "\"ismediafile\":0,\"campos\":2,\"wb_page\":1,\"ppt_idx\":0,\"ppt_page\":0}").getAsJsonObject();
        /** Whiteboard shapes (818 objects), answered to SHAPES as 819. */
        public final JsonArray shapes = new JsonArray();
        /** Documents {id, size, name, md5, owner_id}, answered to FILES as 826. */
        public final JsonArray files = new JsonArray();
        public final Map<Long, Member> members = new ConcurrentHashMap<Long, Member>();
    }

    private final Store store;
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final List<Packet> sent = new ArrayList<Packet>();
    private final Map<Long, LiveRoom> liveRooms = new ConcurrentHashMap<Long, LiveRoom>();
    private final Map<Long, byte[][]> docs = new ConcurrentHashMap<Long, byte[][]>();

    public Relay(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "relay");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Drops every link and forgets what was sent, the live rooms and the documents. */
    public void reset() {
        for (Client c : clients) {
            c.close();
        }
        synchronized (sent) {
            sent.clear();
        }
        liveRooms.clear();
        docs.clear();
    }

    /**
     * Another member says text: in a study group (IM, room = group id), to a user (IM_USER, room = receiver), in a
     * live room (LIVE), to a customer-service client (CS, room = receiver) or in an org's web chat (WEB).
     */
    public void sendToRoom(String kind, long roomId, long fromUserId, String text) {
        JsonObject j = new JsonObject();
        long now = System.currentTimeMillis();
        int type;
        if (IM.equals(kind) || IM_USER.equals(kind)) {
            type = IM.equals(kind) ? 101 : 112;
            j.addProperty("sId", fromUserId);
            j.addProperty("sN", nameOf(fromUserId));
            j.addProperty("sIc", userField(fromUserId, "photoUrl"));
            j.addProperty("mTy", type);
            j.addProperty("mTi", now);
            j.addProperty("rId", String.valueOf(roomId));
            j.addProperty("rT", IM.equals(kind) ? 0 : 1);
            j.addProperty("content", text);
        } else if (LIVE.equals(kind)) {
            type = 807;
            Member m = live(roomId).members.get(fromUserId);
            j = chat(m != null ? m : member(fromUserId, 1, null), text);
        } else {
            type = CS.equals(kind) ? 1 : 0;
            j.addProperty("sid", fromUserId);
            j.addProperty("rid", roomId);
            j.addProperty("ts", now);
            j.addProperty("tp", 1);
            j.addProperty("ct", text);
        }
        deliver(kind, roomId, null, fromUserId, type, j.toString());
    }

    /** Sends one packet as the server: to a group's, user's, live room's, cs receiver's or org's clients. */
    public void send(String kind, long roomId, int type, String json) {
        deliver(kind, roomId, null, -1, type, json);
    }

    /** What the app sent, of one kind (IM_USER for one-to-one chat), in order. */
    public List<Packet> sent(String kind) {
        List<Packet> r = new ArrayList<Packet>();
        synchronized (sent) {
            for (Packet p : sent) {
                if (p.kind.equals(kind)) {
                    r.add(p);
                }
            }
        }
        return r;
    }

    /** Waits until the app has sent at least count packets of the kind; returns them. */
    public List<Packet> awaitSent(String kind, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (sent) {
            while (sent(kind).size() < count && System.currentTimeMillis() < end) {
                sent.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return sent(kind);
    }

    /** Waits until a client of userId is in the room (IM group joined, IM_USER/CS connected, LIVE room, WEB org). */
    public boolean awaitJoined(String kind, long roomId, long userId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Client c : targets(kind, roomId)) {
                if (c.userId == userId) {
                    return true;
                }
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public LiveRoom live(long roomId) {
        return liveRooms.computeIfAbsent(roomId, k -> new LiveRoom());
    }

    /** A member (e.g. the teacher, role 3) enters the live room: the room's clients get 805. */
    public void enterLive(long roomId, long userId, int role) {
        LiveRoom room = live(roomId);
        Member m = member(userId, role, null);
        room.members.put(userId, m);
        deliver(LIVE, roomId, null, userId, 805, signIn(room, m).toString());
    }

    /** A member the test let in leaves: the room's clients get 806. */
    public void leaveLive(long roomId, long userId) {
        if (live(roomId).members.remove(userId) != null) {
            deliver(LIVE, roomId, null, userId, 806, "{\"userid\":" + userId + "}");
        }
    }

    /** The server sets a member's role (e.g. 131 for a raised hand the teacher takes): all get 810. */
    public void setLiveRole(long roomId, long userId, int role) {
        Member m = live(roomId).members.get(userId);
        if (m != null) {
            m.role = role;
            deliver(LIVE, roomId, null, -1, 810, roleChange(m).toString());
        }
    }

    /** The pages (JPEG bytes, page 1 first) of a live room document, for the download module. */
    public void putDoc(long fileId, byte[]... pages) {
        docs.put(fileId, pages);
    }

    // ---- routing ----

    private List<Client> targets(String kind, long roomId) {
        List<Client> r = new ArrayList<Client>();
        for (Client c : clients) {
            if (IM_USER.equals(kind) ? IM.equals(c.kind) && c.userId == roomId
                    : kind.equals(c.kind) && c.rooms.contains(roomId)) {
                r.add(c);
            }
        }
        return r;
    }

    /** To the room's clients but the sending connection and (when from >= 0) the sender's own. */
    private void deliver(String kind, long roomId, Client except, long from, int type, String json) {
        for (Client c : targets(kind, roomId)) {
            if (c != except && (c.userId != from || CS.equals(kind))) {
                c.send("MSG", type, json);
            }
        }
    }

    private void record(Packet p) {
        synchronized (sent) {
            sent.add(p);
            sent.notifyAll();
        }
    }

    // ---- live packets ----

    private Member member(long userId, int role, Client client) {
        JsonObject u = store.find("users", "id", userId);
        String name = u != null && u.has("username") ? u.get("username").getAsString() : String.valueOf(userId);
        return new Member(userId, role, name, nameOf(userId), 1, client);
    }

    private JsonObject signIn(LiveRoom room, Member m) {
        JsonObject j = new JsonObject();
        j.addProperty("id", m.id);
        j.addProperty("role", m.role);
        j.addProperty("name", m.name);
        j.addProperty("screenname", m.screenName);
        j.addProperty("gender", m.gender);
        j.addProperty("onlinenum", room.members.size());
        return j;
    }

    private static JsonObject roleChange(Member m) {
        JsonObject j = new JsonObject();
        j.addProperty("userid", m.id);
        j.addProperty("role", m.role);
        j.addProperty("username", m.name);
        j.addProperty("screenname", m.screenName);
        return j;
    }

    private static JsonObject chat(Member m, String text) {
        JsonObject j = new JsonObject();
        j.addProperty("role", m.role);
        j.addProperty("screenname", m.screenName);
        j.addProperty("txt", text);
        j.addProperty("username", m.name);
        j.addProperty("srcuser", m.id);
        j.addProperty("gender", m.gender);
        return j;
    }

    private static JsonObject tls(long userId) {
        JsonObject j = new JsonObject();
        long tm = System.currentTimeMillis() / 1000;
        j.addProperty("ret", 1);
        j.addProperty("tls", "sig-" + Store.md5(userId + ":" + tm));
        j.addProperty("tm", tm);
        return j;
    }

    private String nameOf(long userId) {
        String s = userField(userId, "screenName");
        s = s.isEmpty() ? userField(userId, "username") : s;
        return s.isEmpty() ? String.valueOf(userId) : s;
    }

    private String userField(long userId, String field) {
        JsonObject u = store.find("users", "id", userId);
        JsonElement e = u == null ? null : u.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- connections ----

    private void accept() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                Thread t = new Thread(c, "relay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            b.append(ch == '\\' ? "\\\\" : ch == '\t' ? "\\t" : ch == '\n' ? "\\n" : ch == '\r' ? "\\r" : String.valueOf(ch));
        }
        return b.toString();
    }

    static String unesc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                ch = s.charAt(++i);
                ch = ch == 't' ? '\t' : ch == 'n' ? '\n' : ch == 'r' ? '\r' : ch;
            }
            b.append(ch);
        }
        return b.toString();
    }

    final class Client implements Runnable {
        final Socket socket;
        final OutputStream out;
        final Set<Long> rooms = ConcurrentHashMap.newKeySet();
        volatile String kind = "";
        volatile long userId = -1;
        long orgId;
        int sex = 1;
        long startTime;
        long duration;
        long liveRoom;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(Object... fields) {
            StringBuilder b = new StringBuilder();
            for (Object f : fields) {
                b.append(b.length() > 0 ? "\t" : "").append(esc(String.valueOf(f)));
            }
            b.append('\n');
            try {
                synchronized (out) {
                    out.write(b.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line != null && line.startsWith("GET ")) {
                    for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                        // the request's headers are not needed
                    }
                    serveDoc(line.split(" ")[1]);
                    return;
                }
                clients.add(this);
                for (; line != null; line = in.readLine()) {
                    String[] f = line.split("\t", -1);
                    for (int i = 0; i < f.length; i++) {
                        f[i] = unesc(f[i]);
                    }
                    handle(f);
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            } finally {
                clients.remove(this);
                close();
                if (LIVE.equals(kind)) {
                    LiveRoom room = live(liveRoom);
                    Member m = room.members.get(userId);
                    if (m != null && m.client == this && room.members.remove(userId, m)) {
                        deliver(LIVE, liveRoom, this, userId, 806, "{\"userid\":" + userId + "}");
                    }
                }
            }
        }

        private void handle(String[] f) {
            String cmd = f[0];
            if ("HELLO".equals(cmd)) {
                hello(f);
            } else if (IM.equals(kind) && "JOIN".equals(cmd)) {
                rooms.add(Long.parseLong(f[1]));
            } else if (IM.equals(kind) && "MSG".equals(cmd)) {
                int type = Integer.parseInt(f[1]);
                long to = Long.parseLong(f[3]);
                String k = type >= 112 ? IM_USER : IM;
                record(new Packet(k, userId, to, type, f[4]));
                deliver(k, to, this, IM.equals(k) ? userId : -1, type, f[4]);
                send("ACK", f[2], 1);
            } else if (CS.equals(kind) && "MSG".equals(cmd)) {
                JsonObject j = JsonParser.parseString(f[3]).getAsJsonObject();
                long to = j.has("rid") ? j.get("rid").getAsLong() : 0;
                int tp = j.has("tp") ? j.get("tp").getAsInt() : 1;
                record(new Packet(CS, j.has("sid") ? j.get("sid").getAsLong() : userId, to, tp, f[3]));
                deliver(CS, to, this, -1, tp, f[3]);
            } else if (WEB.equals(kind) && "MSG".equals(cmd)) {
                record(new Packet(WEB, userId, orgId, 0, f[1]));
                deliver(WEB, orgId, this, userId, 0, f[1]);
            } else if (LIVE.equals(kind)) {
                liveCommand(cmd, f);
            }
        }

        private void hello(String[] f) {
            kind = f[1];
            if (IM.equals(kind)) {
                userId = Long.parseLong(f[2]);
            } else if (CS.equals(kind)) {
                orgId = Long.parseLong(f[2]);
                userId = Long.parseLong(f[3]);
                rooms.add(userId);
                if (orgId > 0) {
                    rooms.add(orgId);
                }
            } else if (WEB.equals(kind)) {
                orgId = Long.parseLong(f[2]);
                userId = Long.parseLong(f[3]);
                rooms.add(orgId);
            } else if (LIVE.equals(kind)) {
                joinLive(f);
                return;
            }
            send("OK");
        }

        private void joinLive(String[] f) {
            orgId = Long.parseLong(f[2]);
            liveRoom = Long.parseLong(f[3]);
            userId = Long.parseLong(f[4]);
            int role = Integer.parseInt(f[5]);
            sex = Integer.parseInt(f[7]);
            startTime = Long.parseLong(f[10]);
            duration = Long.parseLong(f[11]);
            long sigTime = Long.parseLong(f[13]);
            LiveRoom room = live(liveRoom);
            Member m = new Member(userId, role, f[8], f[9].isEmpty() ? f[8] : f[9], sex, this);
            room.members.put(userId, m);
            rooms.add(liveRoom);
            send("MSG", 801, "{\"ret\":1}");
            if (sigTime <= 0) {
                send("MSG", 837, tls(userId));
            }
            JsonObject info = new JsonObject();
            info.addProperty("state", room.state);
            info.addProperty("num", room.members.size());
            info.addProperty("avroom_created", room.avroomCreated);
            info.addProperty("enable_mic", room.enableMic);
            info.addProperty("enable_text", room.enableText);
            long now = System.currentTimeMillis() / 1000;
            long left = room.countdown >= 0 ? room.countdown
                    : startTime > 0 && duration > 0 ? Math.max(0, startTime + duration * 60 - now) : 3600;
            JsonObject j = new JsonObject();
            j.addProperty("ret", 1);
            j.addProperty("role", role);
            j.add("roombasicinfo", info);
            j.add("present", room.present.deepCopy());
            j.addProperty("countdown", left);
            send("MSG", 803, j);
            deliver(LIVE, liveRoom, this, userId, 805, signIn(room, m).toString());
        }

        private void liveCommand(String cmd, String[] f) {
            LiveRoom room = live(liveRoom);
            Member me = room.members.get(userId);
            if ("TXT".equals(cmd)) {
                record(new Packet(LIVE, userId, liveRoom, 807, f[3]));
                deliver(LIVE, liveRoom, this, userId, 807, chat(me, f[3]).toString());
            } else if ("GIFT".equals(cmd)) {
                JsonObject j = chat(me, "");
                j.remove("txt");
                j.addProperty("subtype", 1);
                j.addProperty("giftid", Long.parseLong(f[1]));
                j.addProperty("giftcount", Long.parseLong(f[2]));
                record(new Packet(LIVE, userId, liveRoom, 836, j.toString()));
                deliver(LIVE, liveRoom, this, userId, 836, j.toString());
            } else if ("ROLE".equals(cmd)) {
                me.role = Integer.parseInt(f[1]);
                record(new Packet(LIVE, userId, liveRoom, 810, f[1]));
                deliver(LIVE, liveRoom, null, -1, 810, roleChange(me).toString());
            } else if ("USERS".equals(cmd)) {
                JsonArray users = new JsonArray();
                for (Member m : room.members.values()) {
                    JsonObject u = new JsonObject();
                    u.addProperty("id", m.id);
                    u.addProperty("role", m.role);
                    u.addProperty("name", m.name);
                    u.addProperty("screenname", m.screenName);
                    users.add(u);
                }
                JsonObject j = new JsonObject();
                j.add("users", users);
                send("MSG", 804, j);
            } else if ("SHAPES".equals(cmd) || "FILES".equals(cmd)) {
                JsonObject j = new JsonObject();
                j.add("objs", ("SHAPES".equals(cmd) ? room.shapes : room.files).deepCopy());
                send("MSG", "SHAPES".equals(cmd) ? 819 : 826, j);
            } else if ("TLS".equals(cmd)) {
                send("MSG", 837, tls(userId));
            }
        }

        private void serveDoc(String path) throws IOException {
            String[] p = path.split("\\?")[0].split("/");
            byte[][] pages = p.length >= 3 && "doc".equals(p[1]) ? docs.get(Long.parseLong(p[2])) : null;
            byte[] body = null;
            if (pages != null && p.length == 3) {
                body = String.valueOf(pages.length).getBytes(StandardCharsets.UTF_8);
            } else if (pages != null && p.length == 4) {
                int n = Integer.parseInt(p[3]);
                body = n >= 1 && n <= pages.length ? pages[n - 1] : null;
            }
            String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                    : "HTTP/1.0 200 OK\r\nContent-Type: " + (p.length == 3 ? "text/plain" : "image/jpeg")
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (body != null) {
                out.write(body);
            }
            out.flush();
        }
    }
}
