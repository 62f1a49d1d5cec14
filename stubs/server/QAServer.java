/*
 * Stand-in for the app's HTTP/JSON server (paths under /salt/salt2rice/), written from the requests the app makes.
 * JDK only, in memory, one port, plain HTTP. Every reply is {"resultCode":200|500,"resultMsg":"...","object":...}.
 *
 * Start:  java stubs/server/QAServer.java <port> [seed file]
 * Tests:  QAServer s = QAServer.start(0, seedPathOrNull); s.getPort(); s.stop();
 *
 * user/register with the username of an account of the same third-party loginType (3, 4, 5) answers that account;
 * any other taken username is refused with 该账号已被注册.
 *
 * Uploaded answer audio is served at GET /salt/salt2rice/upload/<fileName>, fileName being the answer's "fileName".
 *
 * Seed file (UTF-8): one record per line, fields separated by '|', the last field takes the rest of the line.
 * Blank lines and lines starting with '#' are skipped. Dates are "yyyy-MM-dd HH:mm:ss"; soundTime is in ms;
 * the password is kept exactly as the app sends it (the EncrypAES output); audioPath is relative to the seed file.
 *   user|ID|username|password|loginType|userRole|status|nickName|sex|photo|univName|grade|major|degree|price|summary
 *   question|ID|askerID|appointID|publishFlag|activity|viewCount|publishDate|content
 *   answer|ID|questionID|audioPath|soundTime|publishDate
 *   comment|ID|answerID|userID|createDate|content
 *   follow|userID|followedUserID
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QAServer {

    static final String PREFIX = "/salt/salt2rice/";
    // Values the app sends without URL-encoding: a '+' in them is a plus, not a space.
    static final Set<String> RAW_KEYS = new HashSet<String>(Arrays.asList("username", "password", "photo", "degree"));

    static class User {
        String id, username, password, nickName, createDate, modifyDate;
        String photo = "", univName = "", grade = "", major = "", degree = "", summary = "";
        int loginType, userRole, status = 2, sex = 1;
        Double price;
    }

    static class Question {
        String id, userID, appointID, content, publishDate;
        int status = 2, publishFlag, activity, viewCount;
        double price, sharePrice = 1.0;
        Answer answer;
    }

    static class Answer {
        String id, questionID, fileName, publishDate;
        int soundTime;
    }

    static class Comment {
        String id, answerID, userID, content, createDate;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<String[]> follows = new ArrayList<String[]>();   // {userID, followedID}, oldest first
    private final List<String[]> listens = new ArrayList<String[]>();   // {userID, questionID}, oldest first
    private final Set<String> payments = new HashSet<String>();         // "userID|questionID"
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId = 1;
    private HttpServer http;
    private ExecutorService pool;

    public static QAServer start(int port, String seedPath) throws IOException {
        QAServer s = new QAServer();
        if (seedPath != null) {
            s.loadSeed(Paths.get(seedPath));
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext(PREFIX, s::handle);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        QAServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("QAServer listening on http://127.0.0.1:" + s.getPort() + PREFIX);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("upload/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("upload/".length()));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "audio/amr", data);
                }
                return;
            }
            Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> uploads = new HashMap<String, byte[]>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, p, uploads);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            Map<String, Object> reply;
            synchronized (this) {
                reply = dispatch(path, p, uploads);
            }
            send(ex, 200, "application/json;charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", json(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            m.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1), !RAW_KEYS.contains(key)));
        }
        return m;
    }

    static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // multipart/form-data: text fields go to p; a file part's bytes go to uploads and its file name to p.
    static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> uploads) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int he = indexOf(body, headEnd, start);
            if (next < 0 || he < 0) {
                break;
            }
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, he + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null && fileName != null) {
                uploads.put(name, content);
                p.put(name, fileName);
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> dispatch(String path, Map<String, String> p, Map<String, byte[]> uploads) {
        switch (path) {
            case "user/register":
                return register(p);
            case "user/login": {
                User u = findByName(str(p, "username"));
                if (u == null || u.password == null || !u.password.equals(str(p, "password"))
                        || u.loginType != num(p, "loginType")) {
                    return fail("账号或密码错误");
                }
                return ok(userJson(u));
            }
            case "userInfo/getUserInfo": {
                User u = users.get(str(p, "userID"));
                return u == null ? fail("用户不存在") : ok(userJson(u));
            }
            case "userInfo/update":
                return updateUser(p);
            case "userInfo/updateHeadIcon": {
                User u = users.get(str(p, "userID"));
                if (u == null) {
                    return fail("用户不存在");
                }
                u.photo = str(p, "photo");
                u.modifyDate = now();
                return ok(userJson(u));
            }
            case "userInfo/follow": {
                String uid = str(p, "userID");
                String fid = str(p, "userFollowID");
                if (!users.containsKey(uid) || !users.containsKey(fid)) {
                    return fail("用户不存在");
                }
                for (Iterator<String[]> it = follows.iterator(); it.hasNext(); ) {
                    String[] f = it.next();
                    if (f[0].equals(uid) && f[1].equals(fid)) {
                        it.remove();
                        return ok("取消关注成功");
                    }
                }
                follows.add(new String[]{uid, fid});
                return ok("关注成功");
            }
            case "userInfo/getFollowStatus":
                return ok(obj("followStatus", isFollowing(str(p, "userID"), str(p, "userFollowID")) ? 1 : 0));
            case "userInfo/listFollowUser": {
                List<Object> list = new ArrayList<Object>();
                for (int i = follows.size() - 1; i >= 0; i--) {
                    String[] f = follows.get(i);
                    if (f[0].equals(str(p, "userID")) && users.containsKey(f[1])) {
                        Map<String, Object> m = userJson(users.get(f[1]));
                        m.put("followStatus", 1);
                        list.add(m);
                    }
                }
                return ok(page(list, p));
            }
            case "userInfo/listHotUserInfo": {
                List<User> list = answerers(null);
                Collections.sort(list, new Comparator<User>() {
                    public int compare(User a, User b) {
                        return followCount(b) - followCount(a);
                    }
                });
                return ok(page(usersJson(list), p));
            }
            case "question/create":
                return createQuestion(p);
            case "question/listQuestion": {
                List<Question> list = new ArrayList<Question>();
                for (Question q : questions.values()) {
                    if ((!p.containsKey("status") || q.status == num(p, "status"))
                            && (!p.containsKey("publishFlag") || q.publishFlag == num(p, "publishFlag"))
                            && (!p.containsKey("userID") || q.userID.equals(p.get("userID")) || q.appointID.equals(p.get("userID")))) {
                        list.add(q);
                    }
                }
                sortQuestions(list, num(p, "orderType"));
                return ok(page(itemsJson(list), p));
            }
            case "question/listReply": {
                List<Question> list = new ArrayList<Question>();
                for (Question q : questions.values()) {
                    if (q.answer != null && q.appointID.equals(str(p, "appointID"))) {
                        list.add(q);
                    }
                }
                sortQuestions(list, 0);
                return ok(page(itemsJson(list), p));
            }
            case "question/listAppoint": {
                final String content = str(p, "content");
                List<User> list = answerers(str(p, "userID"));
                for (Iterator<User> it = list.iterator(); it.hasNext(); ) {
                    User u = it.next();
                    if (!matches(u.nickName, content) && !matches(u.univName, content) && !matches(u.major, content)) {
                        it.remove();
                    }
                }
                Collections.sort(list, new Comparator<User>() {
                    public int compare(User a, User b) {
                        return answerCount(b) - answerCount(a);
                    }
                });
                return ok(page(usersJson(list), p));
            }
            case "question/listMyListener": {
                List<Question> list = new ArrayList<Question>();
                for (int i = listens.size() - 1; i >= 0; i--) {
                    String[] l = listens.get(i);
                    if (l[0].equals(str(p, "userID")) && questions.containsKey(l[1])) {
                        list.add(questions.get(l[1]));
                    }
                }
                return ok(page(itemsJson(list), p));
            }
            case "answer/create":
                return createAnswer(p, uploads);
            case "pay/status": {
                Question q = questions.get(str(p, "questionID"));
                if (q == null) {
                    return fail("问题不存在");
                }
                String uid = str(p, "userID");
                boolean may = uid.equals(q.userID) || uid.equals(q.appointID) || q.activity == 1 || q.activity == 2
                        || payments.contains(uid + "|" + q.id);
                if (may && q.answer != null) {
                    q.viewCount++;
                    for (Iterator<String[]> it = listens.iterator(); it.hasNext(); ) {
                        String[] l = it.next();
                        if (l[0].equals(uid) && l[1].equals(q.id)) {
                            it.remove();
                        }
                    }
                    if (users.containsKey(uid)) {
                        listens.add(new String[]{uid, q.id});
                    }
                }
                return ok(obj("status", may ? 1 : 0));
            }
            case "answerdiscuss/list": {
                List<Comment> list = new ArrayList<Comment>();
                for (Comment c : comments) {
                    if (c.answerID.equals(str(p, "answerID"))) {
                        list.add(c);
                    }
                }
                Collections.reverse(list);
                Collections.sort(list, new Comparator<Comment>() {
                    public int compare(Comment a, Comment b) {
                        return b.createDate.compareTo(a.createDate);
                    }
                });
                List<Object> out = new ArrayList<Object>();
                for (Comment c : list) {
                    User u = users.get(c.userID);
                    out.add(obj("ID", c.id, "content", c.content, "createDate", c.createDate, "userID", c.userID,
                            "saltUserInfo", u == null ? obj() : obj("ID", u.id, "photo", u.photo, "nickName", u.nickName)));
                }
                return ok(page(out, p));
            }
            default:
                return fail("接口不存在: " + path);
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        String name = str(p, "username");
        if (name.isEmpty()) {
            return fail("用户名不能为空");
        }
        User known = findByName(name);
        int loginType = num(p, "loginType");
        if (known != null && known.loginType == loginType && loginType >= 3 && loginType <= 5) {
            return ok(userJson(known));
        }
        if (known != null) {
            return fail("该账号已被注册");
        }
        User u = new User();
        u.id = newId();
        u.username = name;
        u.nickName = name;
        u.password = p.get("password");
        u.loginType = loginType;
        u.userRole = num(p, "userRole");
        u.photo = str(p, "photoUrl");
        if (p.containsKey("sex")) {
            u.sex = num(p, "sex");
        }
        u.createDate = now();
        u.modifyDate = u.createDate;
        users.put(u.id, u);
        return ok(userJson(u));
    }

    private Map<String, Object> updateUser(Map<String, String> p) {
        User u = users.get(str(p, "userID"));
        if (u == null) {
            return fail("用户不存在");
        }
        try {
            if (p.containsKey("univName")) {
                u.univName = p.get("univName");
            } else if (p.containsKey("grade")) {
                u.grade = p.get("grade");
            } else if (p.containsKey("major")) {
                u.major = p.get("major");
            } else if (p.containsKey("degree")) {
                u.degree = p.get("degree");
            } else if (p.containsKey("summary")) {
                u.summary = p.get("summary");
            } else if (p.containsKey("price")) {
                u.price = Double.parseDouble(p.get("price").trim());
            } else if (p.containsKey("sex")) {
                u.sex = Integer.parseInt(p.get("sex").trim());
            } else {
                return fail("没有要修改的资料");
            }
        } catch (NumberFormatException e) {
            return fail("请输入数字");
        }
        if (u.userRole == 1 && u.status == 2 && !u.univName.isEmpty() && !u.major.isEmpty() && u.price != null) {
            u.status = 3;
        }
        u.modifyDate = now();
        return ok(userJson(u));
    }

    private Map<String, Object> createQuestion(Map<String, String> p) {
        User asker = users.get(str(p, "userID"));
        User appoint = users.get(str(p, "appointID"));
        if (asker == null) {
            return fail("用户不存在");
        }
        if (appoint == null || appoint.userRole != 1) {
            return fail("回答者不存在");
        }
        if (str(p, "content").trim().isEmpty()) {
            return fail("问题内容不能为空");
        }
        Question q = new Question();
        q.id = newId();
        q.userID = asker.id;
        q.appointID = appoint.id;
        q.content = str(p, "content");
        q.publishFlag = num(p, "publishFlag");
        q.price = appoint.price == null ? 0 : appoint.price;
        q.publishDate = now();
        questions.put(q.id, q);
        return ok(itemJson(q));
    }

    private Map<String, Object> createAnswer(Map<String, String> p, Map<String, byte[]> uploads) {
        Question q = questions.get(str(p, "questionID"));
        if (q == null) {
            return fail("问题不存在");
        }
        if (!q.appointID.equals(str(p, "userID"))) {
            return fail("只有被提问的人才能回答");
        }
        if (q.answer != null) {
            return fail("该问题已经回答过了");
        }
        byte[] data = uploads.get("file");
        if (data == null) {
            return fail("没有收到录音文件");
        }
        String orig = str(p, "file");
        Answer a = new Answer();
        a.id = newId();
        a.questionID = q.id;
        a.soundTime = num(p, "soundTime");
        a.fileName = audioFileName(a.id, orig);
        a.publishDate = now();
        files.put(a.fileName, data);
        q.answer = a;
        q.status = 3;
        return ok(itemJson(q));
    }

    // The stored name of an answer's audio: "answer<ID>" with the extension of the original file, .amr when it has none.
    private static String audioFileName(String answerID, String original) {
        int dot = original.lastIndexOf('.');
        return "answer" + answerID + (dot >= 0 ? original.substring(dot) : ".amr");
    }

    // ---------------------------------------------------------------- queries

    private User findByName(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private List<User> answerers(String except) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.userRole == 1 && u.status == 3 && !u.id.equals(except)) {
                list.add(u);
            }
        }
        return list;
    }

    private static boolean matches(String field, String content) {
        return field != null && !field.isEmpty() && (content.contains(field) || field.contains(content));
    }

    private boolean isFollowing(String uid, String fid) {
        for (String[] f : follows) {
            if (f[0].equals(uid) && f[1].equals(fid)) {
                return true;
            }
        }
        return false;
    }

    private int followCount(User u) {
        int n = 0;
        for (String[] f : follows) {
            if (f[1].equals(u.id)) {
                n++;
            }
        }
        return n;
    }

    private int answerCount(User u) {
        int n = 0;
        for (Question q : questions.values()) {
            if (q.answer != null && q.appointID.equals(u.id)) {
                n++;
            }
        }
        return n;
    }

    private int commentCount(Answer a) {
        int n = 0;
        for (Comment c : comments) {
            if (c.answerID.equals(a.id)) {
                n++;
            }
        }
        return n;
    }

    // orderType 1: most listened first; otherwise newest first (later entries first on equal dates).
    private static void sortQuestions(List<Question> list, final int orderType) {
        Collections.reverse(list);
        Collections.sort(list, new Comparator<Question>() {
            public int compare(Question a, Question b) {
                if (orderType == 1 && a.viewCount != b.viewCount) {
                    return b.viewCount - a.viewCount;
                }
                return b.publishDate.compareTo(a.publishDate);
            }
        });
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        if (!p.containsKey("pageSize")) {
            return all;
        }
        int size = num(p, "pageSize");
        int from = (Math.max(num(p, "pageIndex"), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> userJson(User u) {
        return obj("ID", u.id, "username", u.username, "email", u.loginType == 0 ? u.username : "",
                "phone", u.loginType == 1 ? u.username : "", "loginType", u.loginType, "userRole", u.userRole,
                "status", u.status, "photo", u.photo, "nickName", u.nickName,
                "univName", u.univName, "school", u.univName, "grade", u.grade, "major", u.major, "degree", u.degree,
                "summary", u.summary, "price", u.price == null ? 0.0 : u.price, "sex", u.sex,
                "followCount", followCount(u), "answerCount", answerCount(u),
                "createDate", u.createDate, "modifyDate", u.modifyDate);
    }

    private List<Object> usersJson(List<User> list) {
        List<Object> out = new ArrayList<Object>();
        for (User u : list) {
            out.add(userJson(u));
        }
        return out;
    }

    private Map<String, Object> itemJson(Question q) {
        User appoint = users.get(q.appointID);
        User asker = users.get(q.userID);
        Answer a = q.answer;
        return obj("questionID", q.id, "ID", q.id, "content", q.content, "answerUserIdentity", "开讲",
                "answerUserInfo", appoint == null ? obj() : userJson(appoint),
                "answer", obj("ID", a == null ? "" : a.id, "fileName", a == null ? "" : a.fileName,
                        "soundTime", a == null ? 0 : a.soundTime, "commentCount", a == null ? 0 : commentCount(a),
                        "viewCount", q.viewCount, "publishDate", a == null ? "" : a.publishDate),
                "question", obj("ID", q.id, "userID", q.userID, "appointID", q.appointID, "content", q.content,
                        "status", q.status, "publishFlag", q.publishFlag, "publishDate", q.publishDate,
                        "viewCount", q.viewCount, "price", q.price, "sharePrice", q.sharePrice, "activity", q.activity),
                "askUserInfo", asker == null ? obj() : obj("ID", asker.id, "nickName", asker.nickName,
                        "sex", asker.sex, "photo", asker.photo));
    }

    private List<Object> itemsJson(List<Question> list) {
        List<Object> out = new ArrayList<Object>();
        for (Question q : list) {
            out.add(itemJson(q));
        }
        return out;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object object) {
        return obj("resultCode", 200, "resultMsg", "成功", "object", object);
    }

    static Map<String, Object> fail(String msg) {
        return obj("resultCode", 500, "resultMsg", msg, "object", obj());
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(first ? "" : ",");
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                first = false;
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object v : (Collection<?>) o) {
                sb.append(first ? "" : ",");
                writeJson(sb, v);
                first = false;
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- helpers and seed

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private void seenId(String id) {
        try {
            nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        } catch (NumberFormatException ignored) {
        }
    }

    private void loadSeed(Path seed) throws IOException {
        Path dir = seed.toAbsolutePath().getParent();
        int lineNo = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String kind = line.substring(0, line.indexOf('|') < 0 ? line.length() : line.indexOf('|'));
            int n = kind.equals("user") ? 16 : kind.equals("question") ? 9 : kind.equals("answer") ? 6
                    : kind.equals("comment") ? 6 : kind.equals("follow") ? 3 : 0;
            String[] f = line.split("\\|", n == 0 ? -1 : n);
            if (n == 0 || f.length != n) {
                throw new IOException(seed + ":" + lineNo + ": bad record: " + line);
            }
            if (kind.equals("user")) {
                User u = new User();
                u.id = f[1];
                u.username = f[2];
                u.password = f[3];
                u.loginType = Integer.parseInt(f[4]);
                u.userRole = Integer.parseInt(f[5]);
                u.status = Integer.parseInt(f[6]);
                u.nickName = f[7];
                u.sex = Integer.parseInt(f[8]);
                u.photo = f[9];
                u.univName = f[10];
                u.grade = f[11];
                u.major = f[12];
                u.degree = f[13];
                u.price = f[14].isEmpty() ? null : Double.valueOf(f[14]);
                u.summary = f[15];
                u.createDate = now();
                u.modifyDate = u.createDate;
                users.put(u.id, u);
                seenId(u.id);
            } else if (kind.equals("question")) {
                Question q = new Question();
                q.id = f[1];
                q.userID = f[2];
                q.appointID = f[3];
                q.publishFlag = Integer.parseInt(f[4]);
                q.activity = Integer.parseInt(f[5]);
                q.viewCount = Integer.parseInt(f[6]);
                q.publishDate = f[7];
                q.content = f[8];
                User appoint = users.get(q.appointID);
                q.price = appoint == null || appoint.price == null ? 0 : appoint.price;
                questions.put(q.id, q);
                seenId(q.id);
            } else if (kind.equals("answer")) {
                Question q = questions.get(f[2]);
                if (q == null) {
                    throw new IOException(seed + ":" + lineNo + ": no question " + f[2]);
                }
                Answer a = new Answer();
                a.id = f[1];
                a.questionID = q.id;
                a.fileName = audioFileName(a.id, f[3]);
                a.soundTime = Integer.parseInt(f[4]);
                a.publishDate = f[5];
                files.put(a.fileName, Files.readAllBytes(dir.resolve(f[3])));
                q.answer = a;
                q.status = 3;
                seenId(a.id);
            } else if (kind.equals("comment")) {
                Comment c = new Comment();
                c.id = f[1];
                c.answerID = f[2];
                c.userID = f[3];
                c.createDate = f[4];
                c.content = f[5];
                comments.add(c);
                seenId(c.id);
            } else {
                follows.add(new String[]{f[1], f[2]});
            }
        }
    }
}
