/*
 * Stand-in for the court's REST back end (a server that can't be had), written from the app's
 * callers. It starts from its own data file (stubs/court-data.json: trial codes and who they log
 * in as, users and roles, rooms with their case, court config, gateway config, folders and files,
 * sign objects, card types, transcript) and keeps what the app sends (uploads, saved folders,
 * court messages, seals and sign results). Every reply is computed from that state and the
 * request, in the envelope the app reads: {"success", "code" (text), "message", "data"}.
 * It also serves the pages the app opens (captcha, record, thumbnail, sign page, sign table) as
 * plain pages that call the app's JavaScript bridges, the court logo and the stored files.
 * In the data, {court} stands for this server's base URL, {grey} for the same server under the
 * name localhost (a grey host), and {janus} for the gateway's host.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Serves the whole court API from one HTTP context: handle reads each request, route picks a reply
 * by path, and every reply is built from the parsed data file plus the state kept in the maps
 * below. Objects taken from data are changed in place by saved court messages, saved folders and
 * signing, so later reads see those changes.
 */
public class CourtServer {

    /**
     * The code for a missing or unknown token. The main route, greyDomain and upload all return
     * it.
     */
    private static final String NOT_LOGGED_IN = "1005";

    /** Who a token belongs to. */
    private static class Login {
        /**
         * The trial code used to log in. greyDomain looks it up again to find its grey URL, and
         * roomSignInfo returns it under the key "tk".
         */
        final String code;
        final String userId;
        final String roomId;

        Login(String code, String userId, String roomId) {
            this.code = code;
            this.userId = userId;
            this.roomId = roomId;
        }
    }

    /** A reply that is not the JSON envelope. */
    private static class Raw {
        /**
         * Sent as the Content-Type, with status 200, in place of application/json.
         */
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String base;
    /**
     * The data file after placeholder replacement. Rooms, users, folders and sign objects are read
     * from here and written back into it.
     */
    private final JSONObject data;
    /**
     * Token to login. Entries are only added; a new login does not end the earlier tokens.
     */
    private final Map<String, Login> logins = new ConcurrentHashMap<>();
    /**
     * Security id to file metadata. It holds the seeded files, uploads and thumbnails, and shares
     * those objects with the room folders that list them.
     */
    private final Map<String, JSONObject> files = new ConcurrentHashMap<>();
    /**
     * Id to stored bytes, served by download and downloadSignFile. Seals are stored here without
     * an entry in files.
     */
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    /**
     * Sign token to sign request. submitSeal adds sealResourceId and sealNum, and signResult and
     * finishSign treat their presence as a finished signature.
     */
    private final Map<String, JSONObject> signRequests = new ConcurrentHashMap<>();
    /**
     * Room id to the wall-clock ms when the app first asked for that room's transcript. The
     * transcript script is timed from that moment.
     */
    private final Map<String, Long> transcriptStart = new ConcurrentHashMap<>();
    /**
     * One counter shared by folders, uploads, thumbnails, seals and seal numbers, so the first id
     * handed out is 101 and no two of them repeat.
     */
    private final AtomicLong ids = new AtomicLong(100);

    /**
     * The server is bound before the data is parsed, so the real port is known when {court} and
     * {grey} are replaced. This also holds when the address asks for port 0.
     */
    public CourtServer(InetSocketAddress address, String janusHost, String dataText) throws IOException {
        server = HttpServer.create(address, 0);
        base = "http://" + address.getHostString() + ":" + server.getAddress().getPort();
        String grey = "http://localhost:" + server.getAddress().getPort();
        // OrderedField keeps the key order of the file. Replies, and the signers iterated in
        // roomSignInfo, therefore follow the order written in the data.
        data = JSON.parseObject(dataText.replace("{court}", base).replace("{grey}", grey).replace("{janus}", janusHost), Feature.OrderedField);
        // Seeds files and contents from every file of every folder of every room. Each such file
        // needs a securityId and a text content, which is stored as UTF-8 bytes.
        for (Object room : data.getJSONObject("rooms").values()) {
            for (Object folder : ((JSONObject) room).getJSONArray("folders")) {
                for (Object file : ((JSONObject) folder).getJSONArray("files")) {
                    JSONObject f = (JSONObject) file;
                    files.put(f.getString("securityId"), f);
                    contents.put(f.getString("securityId"), f.getString("content").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // A single context on "/" receives every path. All dispatch happens in route.
        server.createContext("/", this::handle);
        // Daemon threads, so an unstopped server does not keep the JVM alive. The cached pool lets
        // requests run in parallel, which is why the state maps are concurrent.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "court-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    public void start() {
        server.start();
        System.out.println("Court back end stand-in on " + base);
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges still running.
        server.stop(0);
    }

    /** http://host:port of this server. */
    public String base() {
        return base;
    }

    /** The court message of a room, as the app last saved it. */
    public JSONObject courtMessage(String roomId) {
        // The live object, so it already holds whatever saveCourtMessage has merged in.
        return room(roomId).getJSONObject("courtMessage");
    }

    public JSONObject room(String roomId) {
        // Gives null for an unknown room id.
        return data.getJSONObject("rooms").getJSONObject(roomId);
    }

    /**
     * The request body is read in full before routing. Any exception becomes a 9999 envelope sent
     * with status 200; a null reply becomes a 404 carrying a 0001 envelope; a Raw goes out with
     * its own type; anything else is serialised as JSON.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = route(exchange.getRequestURI().getPath(), query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("9999", "系统内部错误: " + e);
        }
        if (reply == null) {
            send(exchange, 404, "application/json", fail("0001", "无此接口").toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (reply instanceof Raw) {
            send(exchange, 200, ((Raw) reply).type, ((Raw) reply).body);
        } else {
            send(exchange, 200, "application/json", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> q, byte[] raw, String contentType) throws IOException {
        // The body is parsed only when it is non-empty and declared as JSON; otherwise handlers
        // see an empty object. A multipart upload is therefore read from raw, not from body.
        JSONObject body = raw.length > 0 && contentType != null && contentType.startsWith("application/json")
                ? JSON.parseObject(new String(raw, StandardCharsets.UTF_8), Feature.OrderedField) : new JSONObject();
        // These paths need no token, or check their own (greyDomain, submitSeal through its sign
        // token, upload through its form field). logrecord answers success without storing
        // anything.
        switch (path) {
            case "/api/core/mobileTrial/exchangeToken":
                return exchangeToken(body.getString("trialCode"), false);
            case "/api/mobileTrial/getTrialCodeRecord.json":
                return exchangeToken(q.get("trialCode"), true);
            case "/api/greypublish/getDomainUrl":
                return greyDomain(q.get("tk"));
            case "/api/trial/checkAppVersion":
                return ok(data.getJSONObject("appVersion"));
            case "/api/sign/getCardType":
                return ok(data.getJSONObject("cardTypes"));
            case "/api/sign/submitSeal":
                return submitSeal(body.getString("requestToken"), body.getString("image"));
            case "/api/captcha/verify":
                return verifyCaptcha(body.getString("trialCode"), body.getString("captcha"));
            case "/api/fileOperate/uploadFile":
                return upload(raw, contentType);
            case "/api/fileOperate/download":
                return download(q.get("id"));
            case "/static/logo.png":
                return new Raw("image/png", png(new Color(0x1f, 0x4e, 0x9a), 96));
            case "/api/trial/logrecord":
                return ok(null);
            default:
                break;
        }
        // Pages are served without a token check. A page path that page does not know yields null
        // and so a 404.
        if (path.startsWith("/view/")) {
            return page(path, q);
        }
        // The token is taken from the query "tk" first, then the body "tk", then the body "token".
        // For example, "?tk=a" with a body {"token":"b"} uses "a".
        String tk = q.containsKey("tk") ? q.get("tk") : body.containsKey("tk") ? body.getString("tk") : body.getString("token");
        Login login = tk == null ? null : logins.get(tk);
        if (login == null) {
            // An unknown token under /api/ gets the 1005 envelope; any other path falls through to
            // a 404.
            return path.startsWith("/api/") ? fail(NOT_LOGGED_IN, "登录已失效，请重新进入") : null;
        }
        JSONObject room = room(login.roomId);
        switch (path) {
            case "/api/trial/checkToken":
                return ok(userBean(login.userId));
            case "/api/trial/getInitialState.json":
                return ok(trialBean(login));
            case "/api/trial/getMultiLangConfig":
                return ok(data.getJSONObject("multiLang"));
            case "/api/trial/getCourtMessage":
                // The message goes out serialised as a string inside data, not as a nested object.
                return ok(room.getJSONObject("courtMessage").toJSONString());
            case "/api/trial/saveCourtMessage.json":
                // courtHearingMessage arrives as a JSON string. It is parsed and deep-merged into
                // the stored message, which is how isOpenCourt reaches trialBean.
                merge(room.getJSONObject("courtMessage"), JSON.parseObject(body.getString("courtHearingMessage")));
                return ok(null);
            case "/api/trial/getRoomConfig":
                return ok(new JSONObject().fluentPut("dpi", room.getString("dpi")));
            case "/api/chappie/extDeviceConfig/getConfigsAndUserIds":
                // The room in the request must be the caller's own room. A missing securityRoomId
                // compares unequal and fails.
                return room.getString("securityId").equals(body.getString("securityRoomId"))
                        ? ok(room.getJSONArray("trialConfigs")) : fail("0001", "法庭不存在");
            case "/api/trial/queryUser":
                // Only users listed in the caller's room can be queried; others get 1000.
                return room.getJSONArray("users").contains(q.get("securityId")) ? ok(userBean(q.get("securityId"))) : fail("1000", "该用户不在本庭审中");
            case "/api/trial/getTrialRecord":
                return ok(room.getString("record"));
            case "/api/trial/getRecentSentence.json":
                // Both transcript endpoints start the room's clock on first use, and sentences
                // depends on it having been set. Later calls keep the first time.
                transcriptStart.putIfAbsent(login.roomId, System.currentTimeMillis());
                return ok(sentences(login.roomId, null));
            case "/api/trial/getSentencesAfterSentenceId.json":
                transcriptStart.putIfAbsent(login.roomId, System.currentTimeMillis());
                return ok(sentences(login.roomId, q.get("sentenceId")));
            case "/api/beforeTrail/isRealPerson":
                return realPerson(login, body.getString("faceData"));
            case "/api/fileOperate/queryTrialFile":
                // Without tabSelected the litigant tab 1 is listed.
                return ok(trialFiles(login, q.get("tabSelected") == null ? 1 : Integer.parseInt(q.get("tabSelected"))));
            case "/api/fileOperate/queryEvidenceAndFolderVo":
                return ok(evidenceFolders(login));
            case "/api/fileOperate/saveFolder":
                return saveFolders(login, body.getJSONArray("folderVOList"));
            case "/api/fileOperate/thumbnail":
                return thumbnail(body.getString("src"), body.getString("fileName"));
            case "/api/sign/getNeedSignObject":
                return ok(needSign(login, q.get("SignObjecttype")));
            case "/api/sign/genQrCode":
                return genQrCode(login, body);
            case "/api/trial/getSignResult":
                return signResult(q.get("sign_token"));
            case "/api/sign/finishSign":
                return finishSign(login, body);
            case "/api/sign/getUserSignInfoBySignObject":
                JSONObject signObject = signObject(room, q.get("signObjectSecurityId"));
                return signObject == null ? fail("0001", "签名对象不存在") : ok(signUser(signObject, login.userId));
            case "/api/sign/userQuerySignInfo":
                return roomSignInfo(login, room, body.getString("signType"));
            case "/api/sign/queryShareQrCode":
                // The sign table URL points at this server's page and carries the caller's token,
                // so the page can post signTable as that user.
                return signObject(room, body.getString("securitySignObjectId")) == null ? fail("0001", "签名对象不存在")
                        : ok(new JSONObject().fluentPut("signUrl", base + "/view/h5/signTable?signObject=" + body.getString("securitySignObjectId") + "&tk=" + tk));
            case "/api/sign/signTable":
                return signTable(login, room, body.getString("signObject"));
            case "/api/trial/downloadSignFile":
                // A missing resourceId looks up the key "", which finds nothing and so fails.
                byte[] seal = contents.get(q.getOrDefault("resourceId", ""));
                return seal == null ? fail("0001", "文件不存在") : new Raw("image/png", seal);
            default:
                return null;
        }
    }

    // ---- login ----

    private JSONObject exchangeToken(String code, boolean recordEndpoint) {
        // The code is trimmed before lookup. The checks run in order: unknown gives 1006, expired
        // gives -1, a legacy code on the exchangeToken path gives null (a 404), and a captcha code
        // on that path gives 0036003. The record endpoint skips both of the last two checks and
        // logs in directly.
        JSONObject trialCode = code == null ? null : data.getJSONObject("trialCodes").getJSONObject(code.trim());
        if (trialCode == null) {
            return fail("1006", "登录码不存在");
        }
        if (trialCode.getBooleanValue("expired")) {
            return fail("-1", "登录码已过期");
        }
        if (trialCode.getBooleanValue("legacy") && !recordEndpoint) {
            return null;
        }
        if (trialCode.containsKey("captcha") && !recordEndpoint) {
            return fail("0036003", "请完成验证");
        }
        return ok(loginModel(code.trim(), trialCode));
    }

    /**
     * Here the code is used untrimmed. A code without a captcha entry counts as unknown.
     */
    private JSONObject verifyCaptcha(String code, String captcha) {
        JSONObject trialCode = code == null ? null : data.getJSONObject("trialCodes").getJSONObject(code);
        if (trialCode == null || !trialCode.containsKey("captcha")) {
            return fail("1006", "登录码不存在");
        }
        // The comparison ignores case, so "AbC" matches "abc". A null captcha never matches and
        // gives 0036004.
        if (!trialCode.getString("captcha").equalsIgnoreCase(captcha)) {
            return fail("0036004", "验证码错误");
        }
        return ok(loginModel(code, trialCode));
    }

    private JSONObject loginModel(String code, JSONObject trialCode) {
        // Each login makes a fresh random token, even for a code that has already logged in.
        String token = "tk-" + UUID.randomUUID();
        String roomId = trialCode.getString("room");
        logins.put(token, new Login(code, trialCode.getString("user"), roomId));
        return new JSONObject(true).fluentPut("userId", trialCode.getString("user")).fluentPut("roomId", roomId)
                .fluentPut("token", token).fluentPut("roomSecurityId", room(roomId).getString("securityId"));
    }

    private JSONObject greyDomain(String tk) {
        Login login = tk == null ? null : logins.get(tk);
        if (login == null) {
            return fail(NOT_LOGGED_IN, "登录已失效");
        }
        String grey = data.getJSONObject("trialCodes").getJSONObject(login.code).getString("grey");
        // needGrey is true exactly when the trial code has a grey entry. The formal URL is always
        // this server.
        return ok(new JSONObject().fluentPut("formalUrl", base).fluentPut("greyUrl", grey).fluentPut("needGrey", grey != null));
    }

    // ---- trial ----

    private JSONObject user(String userId) {
        return data.getJSONObject("users").getJSONObject(userId);
    }

    /** A user as UserBean binds it, with the role spelled out. */
    private JSONObject userBean(String userId) {
        // Copies a fixed set of user keys, putting null for any the user lacks. The role key is
        // replaced by its full entry from the roles table.
        JSONObject user = user(userId);
        JSONObject bean = new JSONObject(true);
        bean.put("userId", userId);
        for (String key : new String[]{"displayName", "displayRole", "displayRoleEn", "entryType", "idCard", "cardType", "userType"}) {
            bean.put(key, user.get(key));
        }
        bean.put("role", data.getJSONObject("roles").getJSONObject(user.getString("role")));
        return bean;
    }

    private JSONObject trialBean(Login login) {
        JSONObject room = room(login.roomId);
        JSONObject bean = new JSONObject(true);
        // Room keys must be numeric, since the id is sent as a number.
        bean.put("roomId", Long.parseLong(login.roomId));
        bean.put("roomSecruityId", room.getString("securityId"));
        bean.put("isUseTrialHost", room.getString("isUseTrialHost"));
        // The trial reads as WAITING until a saved court message has set isOpenCourt, and as
        // TRIALING from then on.
        bean.put("trialStatus", room.getJSONObject("courtMessage").get("isOpenCourt") == null ? "WAITING" : "TRIALING");
        bean.put("caseInfo", room.getJSONObject("case"));
        JSONArray users = new JSONArray();
        for (Object userId : room.getJSONArray("users")) {
            users.add(userBean((String) userId));
        }
        bean.put("userbeans", users);
        bean.put("courtConfig", room.getJSONObject("courtConfig"));
        bean.put("janusConfig", room.getJSONObject("janusConfig"));
        bean.put("alinConfig", room.getJSONObject("alinConfig"));
        bean.put("courtScheduleBean", room.getJSONObject("courtScheduleBean"));
        return bean;
    }

    /** Values of the update go into the message; objects are merged key by key. */
    private static void merge(JSONObject target, JSONObject update) {
        // For example, target {a:{x:1,y:2}} merged with {a:{y:3},b:4} gives {a:{x:1,y:3},b:4}. A
        // non-object value replaces whatever was there, even an object.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof JSONObject && entry.getValue() instanceof JSONObject) {
                merge((JSONObject) old, (JSONObject) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The transcript as it stands now: each entry of the room's script shows once its "at" (ms
     * since the app first asked) has passed, a later entry with the same id replacing the text of
     * the earlier one. After a sentence id, the list starts at that sentence, so its newer text
     * comes again; after an id not shown yet, it starts at the beginning.
     */
    private JSONArray sentences(String roomId, String afterId) {
        // Suppose the script is s1 at 0 "A", s2 at 1000 "B", s1 at 2000 "AB". At 2500 ms, latest
        // holds s1 "AB" then s2, because re-putting a key keeps its first position. s1 keeps the
        // alinTime of its first entry, start+0.
        long elapsed = System.currentTimeMillis() - transcriptStart.get(roomId);
        Map<String, JSONObject> latest = new java.util.LinkedHashMap<>();
        for (Object entry : room(roomId).getJSONArray("transcript")) {
            JSONObject sentence = (JSONObject) entry;
            if (sentence.getLongValue("at") <= elapsed) {
                JSONObject first = latest.get(sentence.getString("id"));
                JSONObject shown = new JSONObject(true).fluentPut("id", sentence.getString("id"))
                        .fluentPut("role", sentence.getString("role")).fluentPut("name", sentence.getString("name"))
                        .fluentPut("alinTime", first != null ? first.getLongValue("alinTime") : transcriptStart.get(roomId) + sentence.getLongValue("at"))
                        .fluentPut("text", sentence.getString("text"));
                latest.put(sentence.getString("id"), shown);
            }
        }
        JSONArray result = new JSONArray();
        // Continuing that example: after s2 the result is [s2], after s1 it is [s1, s2], and with
        // no id or an id not shown yet it is the whole list.
        boolean from = afterId == null || !latest.containsKey(afterId);
        for (JSONObject sentence : latest.values()) {
            from |= sentence.getString("id").equals(afterId);
            if (from) {
                result.add(sentence);
            }
        }
        return result;
    }

    /** The identity check is a plain stand-in: its verdict is the user's faceCheck in the data. */
    private JSONObject realPerson(Login login, String faceData) {
        String prefix = "data:image/png;base64,";
        byte[] image;
        try {
            // A value that is not a PNG data URL, or whose base64 does not decode, counts as no
            // image.
            image = faceData != null && faceData.startsWith(prefix) ? Base64.getDecoder().decode(faceData.substring(prefix.length())) : null;
        } catch (IllegalArgumentException e) {
            image = null;
        }
        // Bytes 1 to 3 must read "PNG", as in the PNG signature, and at least 8 bytes must be
        // present.
        if (image == null || image.length < 8 || (image[1] != 'P' || image[2] != 'N' || image[3] != 'G')) {
            return fail("0001", "无效的人脸图片");
        }
        String verdict = user(login.userId).getString("faceCheck");
        // "pass" gives a score of 92 and "cardtype" gives 1012. Any other verdict, including none,
        // gives 1013.
        if ("pass".equals(verdict)) {
            return ok(new JSONObject().fluentPut("score", 92));
        }
        return "cardtype".equals(verdict) ? fail("1012", "证件类型不是身份证") : fail("1013", "人证不符");
    }

    // ---- files ----

    private static boolean isCourtRole(String role) {
        // These roles file as COURT in saveFolders; every other role files as LITIGANT.
        return java.util.Arrays.asList("admin", "trial_court", "clerk", "mediator").contains(role);
    }

    private JSONObject fileVO(JSONObject file, String userId, JSONObject room) {
        JSONObject vo = new JSONObject(true);
        vo.put("securityId", file.getString("securityId"));
        vo.put("fileName", file.getString("fileName"));
        // Both links are relative paths to download, which serves the stored bytes by id.
        vo.put("url", "/api/fileOperate/download?id=" + file.getString("securityId"));
        vo.put("priviewUrl", "/api/fileOperate/download?id=" + file.getString("securityId"));
        String signObjectId = file.getString("signObjectSecurityId");
        if (signObjectId != null) {
            vo.put("signObjectSecurityId", signObjectId);
            // The file's sign object must exist in the room. A user who is not among its signers
            // sees "y", meaning nothing is left to sign.
            JSONObject signer = signObject(room, signObjectId).getJSONObject("signers").getJSONObject(userId);
            vo.put("isSigned", signer == null ? "y" : signer.getString("isSigned"));
        }
        return vo;
    }

    /** The files of a folder that the filter takes, as this user's FileVOs. */
    private JSONArray fileVOs(JSONObject folder, String userId, JSONObject room, java.util.function.Predicate<JSONObject> take) {
        JSONArray fileList = new JSONArray();
        for (Object file : folder.getJSONArray("files")) {
            if (take.test((JSONObject) file)) {
                fileList.add(fileVO((JSONObject) file, userId, room));
            }
        }
        return fileList;
    }

    /**
     * Tab 0 and 1 list the folders of that tab; tab 2 lists the folders holding a file this user
     * is to sign.
     */
    private JSONArray trialFiles(Login login, int tab) {
        JSONObject room = room(login.roomId);
        JSONArray result = new JSONArray();
        for (Object entry : room.getJSONArray("folders")) {
            JSONObject folder = (JSONObject) entry;
            // In tab 2, a file is taken when its sign object lists this user as a signer, whatever
            // folder tab it is in. Otherwise the folder's tab must equal the asked tab, and a
            // folder with no tab counts as tab 0.
            JSONArray fileList = fileVOs(folder, login.userId, room, file -> tab == 2 ? file.containsKey("signObjectSecurityId")
                    && signObject(room, file.getString("signObjectSecurityId")).getJSONObject("signers").containsKey(login.userId)
                    : folder.getIntValue("tab") == tab);
            // Folders left with no taken files are omitted from the list.
            if (!fileList.isEmpty()) {
                JSONObject vo = new JSONObject(true);
                for (String key : new String[]{"securityId", "folderName", "ownerName", "ownerSecurityId", "fileSource", "fileDesc", "committerStatus", "submitTime"}) {
                    vo.put(key, folder.get(key));
                }
                vo.put("fileList", fileList);
                result.add(vo);
            }
        }
        return result;
    }

    private JSONArray evidenceFolders(Login login) {
        JSONObject room = room(login.roomId);
        JSONArray result = new JSONArray();
        for (Object entry : room.getJSONArray("folders")) {
            JSONObject folder = (JSONObject) entry;
            // Every folder is listed with all of its files, even a folder whose file list is
            // empty.
            JSONArray fileList = fileVOs(folder, login.userId, room, file -> true);
            result.add(new JSONObject(true).fluentPut("folderName", folder.getString("folderName"))
                    .fluentPut("ownerName", folder.getString("ownerName")).fluentPut("ownerSecurityId", folder.getString("ownerSecurityId"))
                    .fluentPut("fileSource", folder.getString("fileSource")).fluentPut("evidence", true).fluentPut("fileList", fileList));
        }
        return result;
    }

    private JSONObject saveFolders(Login login, JSONArray folderVOs) {
        JSONObject room = room(login.roomId);
        JSONObject user = user(login.userId);
        // Observers are refused before any folder is added.
        if ("observer".equals(user.getString("role"))) {
            return fail("0003", "旁听人员不能提交材料");
        }
        List<String> saved = new ArrayList<>();
        for (Object entry : folderVOs) {
            JSONObject vo = (JSONObject) entry;
            JSONArray folderFiles = new JSONArray();
            for (Object id : vo.getJSONArray("fileSecurityIds")) {
                JSONObject file = files.get((String) id);
                if (file == null) {
                    // An error here, or the empty check below, returns at once. Folders already
                    // added earlier in the same request stay in the room.
                    return fail("0001", "文件不存在: " + id);
                }
                folderFiles.add(file);
            }
            if (folderFiles.isEmpty() || vo.getString("folderName") == null || vo.getString("folderName").isEmpty()) {
                return fail("0002", "材料名称或文件为空");
            }
            String id = "folder-" + ids.incrementAndGet();
            // The new folder goes to tab 1 and holds the same file objects as the files map. Its
            // fileSource falls back to the user's displayRole.
            room.getJSONArray("folders").add(new JSONObject(true).fluentPut("securityId", id).fluentPut("folderName", vo.getString("folderName"))
                    .fluentPut("ownerSecurityId", login.userId).fluentPut("ownerName", user.getString("displayName"))
                    .fluentPut("fileSource", vo.getString("fileSource") != null ? vo.getString("fileSource") : user.getString("displayRole"))
                    .fluentPut("fileDesc", vo.getString("fileDesc")).fluentPut("thumbnails", vo.getJSONArray("thumbnailFileSecurityIds"))
                    .fluentPut("committerStatus", isCourtRole(user.getString("role")) ? "COURT" : "LITIGANT")
                    .fluentPut("submitTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()))
                    .fluentPut("tab", 1).fluentPut("files", folderFiles));
            saved.add(id);
        }
        // The new ids joined by commas, for example "folder-101,folder-102".
        return ok(String.join(",", saved));
    }

    private JSONObject upload(byte[] body, String contentType) {
        Map<String, Object> parts = multipart(body, contentType);
        // The token travels as the form field "tk", read from the multipart parts since the body
        // is not JSON.
        Login login = parts.get("tk") == null ? null : logins.get(new String((byte[]) parts.get("tk"), StandardCharsets.UTF_8));
        if (login == null) {
            return fail(NOT_LOGGED_IN, "登录已失效，请重新进入");
        }
        String fileName = (String) parts.get("file.name");
        if (fileName == null || parts.get("file") == null) {
            return fail("0002", "未收到文件");
        }
        String id = "file-" + ids.incrementAndGet();
        // The upload is stored but joins no folder until saveFolder names its id.
        contents.put(id, (byte[]) parts.get("file"));
        JSONObject file = new JSONObject(true).fluentPut("securityId", id).fluentPut("fileName", fileName).fluentPut("owner", login.userId);
        files.put(id, file);
        return ok(new JSONObject(true).fluentPut("securityId", id).fluentPut("fileName", fileName).fluentPut("url", "/api/fileOperate/download?id=" + id));
    }

    private Object download(String id) {
        byte[] content = id == null ? null : contents.get(id);
        if (content == null) {
            // An unknown id returns null, which handle turns into a 404.
            return null;
        }
        // The type comes from the file name's extension. Seals have no files entry and so are sent
        // as application/octet-stream.
        String name = files.containsKey(id) ? files.get(id).getString("fileName").toLowerCase() : "";
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Raw(type, content);
    }

    /** A thumbnail of a stored file: a small image kept as a file of its own. */
    private JSONObject thumbnail(String src, String fileName) {
        // The source id is the "id" query value of src, as in the relative download URLs from
        // fileVO.
        String id = src == null ? null : query(src.contains("?") ? src.substring(src.indexOf('?') + 1) : "").get("id");
        if (id == null || !contents.containsKey(id)) {
            // This reply is a bare object with success and content, not the usual envelope.
            return new JSONObject().fluentPut("success", false).fluentPut("message", "文件不存在");
        }
        String thumbId = "thumb-" + ids.incrementAndGet();
        // Whatever the source file is, the thumbnail is a fixed 64-pixel grey PNG. Its name gets
        // ".png", so download serves it as image/png.
        contents.put(thumbId, png(new Color(0x88, 0x88, 0x88), 64));
        files.put(thumbId, new JSONObject().fluentPut("securityId", thumbId).fluentPut("fileName", fileName + ".png"));
        return new JSONObject().fluentPut("success", true).fluentPut("content", new JSONObject().fluentPut("thumbnail", thumbId));
    }

    // ---- signing ----

    private static JSONObject signObject(JSONObject room, String id) {
        // A linear search by securityId. It gives null when none matches, and the room must hold a
        // signObjects array.
        for (Object entry : room.getJSONArray("signObjects")) {
            if (((JSONObject) entry).getString("securityId").equals(id)) {
                return (JSONObject) entry;
            }
        }
        return null;
    }

    private JSONArray needSign(Login login, String type) {
        JSONArray result = new JSONArray();
        for (Object entry : room(login.roomId).getJSONArray("signObjects")) {
            JSONObject object = (JSONObject) entry;
            JSONObject signer = object.getJSONObject("signers").getJSONObject(login.userId);
            // The type must match exactly, so a missing type lists nothing. The signer's sealNum
            // is sent as signNum.
            if (object.getString("type").equals(type) && signer != null) {
                result.add(new JSONObject(true).fluentPut("signObjectSecurityId", object.getString("securityId"))
                        .fluentPut("signObjectType", type).fluentPut("needSign", signer.getString("needSign"))
                        .fluentPut("isSigned", signer.getString("isSigned")).fluentPut("signNum", signer.getString("sealNum")));
            }
        }
        return result;
    }

    private JSONObject genQrCode(Login login, JSONObject vo) {
        JSONObject room = room(login.roomId);
        String objectId = vo.getString("securitySignObjectId");
        JSONObject object = objectId == null ? null : signObject(room, objectId);
        if (object == null || !object.getJSONObject("signers").containsKey(login.userId)) {
            return fail("0001", "没有需要您签名的对象");
        }
        String token = "sign-" + UUID.randomUUID();
        // The name, id card number and card type given here are kept with the request. submitSeal
        // later copies them onto the signer.
        signRequests.put(token, new JSONObject().fluentPut("user", login.userId).fluentPut("room", login.roomId)
                .fluentPut("signObject", objectId).fluentPut("name", vo.getString("name")).fluentPut("idCardNum", vo.getString("idCardNum"))
                .fluentPut("cardType", vo.getString("cardType")));
        return ok(new JSONObject(true).fluentPut("requestTime", System.currentTimeMillis()).fluentPut("requestToken", token)
                .fluentPut("targetUrl", base + "/view/h5/sign?requestToken=" + token).fluentPut("imageBase64", ""));
    }

    /**
     * The sign page hands in the handwritten seal (a PNG data URL) of a sign request: that is the
     * signature, recorded for the signer at once.
     */
    private JSONObject submitSeal(String token, String image) {
        JSONObject request = token == null ? null : signRequests.get(token);
        String prefix = "data:image/png;base64,";
        if (request == null || image == null || !image.startsWith(prefix)) {
            return fail("0001", "签名无效");
        }
        String resourceId = "seal-" + ids.incrementAndGet();
        contents.put(resourceId, Base64.getDecoder().decode(image.substring(prefix.length())));
        request.put("sealResourceId", resourceId);
        request.put("sealNum", String.valueOf(ids.incrementAndGet()));
        JSONObject signer = signObject(room(request.getString("room")), request.getString("signObject")).getJSONObject("signers").getJSONObject(request.getString("user"));
        signer.put("isSigned", "y");
        signer.put("signName", request.getString("name"));
        signer.put("signCardNum", request.getString("idCardNum"));
        signer.put("signCardType", request.getString("cardType"));
        signer.put("signSealResource", resourceId);
        signer.put("sealNum", request.getString("sealNum"));
        return ok(null);
    }

    private JSONObject signResult(String token) {
        JSONObject request = token == null ? null : signRequests.get(token);
        // The app polls this until the seal has been submitted; until then it gets 1000.
        if (request == null || !request.containsKey("sealResourceId")) {
            return fail("1000", "签名尚未完成");
        }
        return ok(new JSONObject().fluentPut("sealResourceId", request.getString("sealResourceId")).fluentPut("sealNum", request.getString("sealNum")));
    }

    private JSONObject finishSign(Login login, JSONObject vo) {
        // A missing qrCodeToken looks up "", which finds nothing.
        JSONObject request = signRequests.get(vo.getString("qrCodeToken") == null ? "" : vo.getString("qrCodeToken"));
        // The token must belong to a finished request made by this same user for the named sign
        // object. Only then is the sign type recorded; submitSeal has already marked the signer as
        // signed.
        if (request == null || !request.containsKey("sealResourceId") || !login.userId.equals(request.getString("user"))
                || !request.getString("signObject").equals(vo.getString("signObjectSecurityId"))) {
            return fail("1000", "签名尚未完成");
        }
        signObject(room(login.roomId), request.getString("signObject")).getJSONObject("signers").getJSONObject(login.userId)
                .put("signType", vo.getString("userSignType"));
        return ok(null);
    }

    private JSONObject signUser(JSONObject object, String userId) {
        JSONObject signer = object.getJSONObject("signers").getJSONObject(userId);
        JSONObject vo = new JSONObject(true).fluentPut("userSecurityId", userId).fluentPut("displayRole", user(userId).getString("displayRole"));
        // A user who is not a signer gets only userSecurityId and displayRole.
        if (signer != null) {
            for (String key : new String[]{"isSigned", "needSign", "signName", "signCardNum", "signCardType", "signType", "signSealResource"}) {
                vo.put(key, signer.get(key));
            }
            vo.put("signSealNum", signer.getString("sealNum"));
        }
        return vo;
    }

    private JSONObject roomSignInfo(Login login, JSONObject room, String type) {
        for (Object entry : room.getJSONArray("signObjects")) {
            JSONObject object = (JSONObject) entry;
            // Only the first sign object of the asked type is reported. Its signers are listed in
            // data order.
            if (object.getString("type").equals(type)) {
                JSONArray users = new JSONArray();
                for (String userId : object.getJSONObject("signers").keySet()) {
                    users.add(signUser(object, userId));
                }
                // "tk" carries the login's trial code, not the session token.
                return ok(new JSONObject(true).fluentPut("tk", login.code).fluentPut("signObject", new JSONObject().fluentPut("securityId", object.getString("securityId")))
                        .fluentPut("signUserVOS", users));
            }
        }
        return fail("0001", "没有签名对象");
    }

    /** The sign table page signs the user in. */
    private JSONObject signTable(Login login, JSONObject room, String objectId) {
        JSONObject object = objectId == null ? null : signObject(room, objectId);
        JSONObject signer = object == null ? null : object.getJSONObject("signers").getJSONObject(login.userId);
        if (signer == null) {
            return fail("0001", "无需签到");
        }
        // Signing in marks the signer as signed directly, with no seal or sign request.
        signer.put("isSigned", "y");
        return ok(null);
    }

    // ---- pages ----

    private Raw page(String path, Map<String, String> q) {
        String script;
        String title;
        switch (path) {
            // Each page reports through a JavaScript bridge the app injects. The captcha page
            // passes the verify envelope to window.android.postMessage, the sign page posts
            // {type:'sign'}, and the sign table posts {type:'hideSignTable'}.
            case "/view/captcha":
                title = "请输入验证码";
                script = "<input id='c'><button onclick=\"post('/api/captcha/verify',{trialCode:'" + q.get("trialCode")
                        + "',captcha:document.getElementById('c').value}).then(function(r){window.android.postMessage(JSON.stringify(r));})\">确定</button>";
                break;
            case "/view/h5/record":
                title = "庭审笔录";
                // The record page shows the record text, installs window.android.postData, then
                // calls postMessage with no argument.
                script = "<pre id='r'></pre><script>fetch('/api/trial/getTrialRecord?tk=" + q.get("tk")
                        + "').then(function(r){return r.json();}).then(function(r){document.getElementById('r').textContent=r.data;"
                        + "window.android.postData=function(m){console.log(JSON.stringify(m));};window.android.postMessage();});</script>";
                break;
            case "/view/h5/thumbnail":
                title = "缩略图";
                // Here src and fileName are written as JSON string literals. The result goes to
                // window.FileThumbnail.onThumbnailResult.
                script = "<script>post('/api/fileOperate/thumbnail',{tk:'" + q.get("tk") + "',src:" + JSON.toJSONString(q.get("src"))
                        + ",fileName:" + JSON.toJSONString(q.get("fileName")) + "}).then(function(r){window.FileThumbnail.onThumbnailResult(JSON.stringify(r));});</script>";
                break;
            case "/view/h5/sign":
                title = "手写签名";
                script = "<canvas id='s' width='300' height='150' style='border:1px solid #999'></canvas><button onclick=\"post('/api/sign/submitSeal',{requestToken:'"
                        + q.get("requestToken") + "',image:document.getElementById('s').toDataURL('image/png')}).then(function(r){window.android.postMessage(JSON.stringify({type:'sign',success:r.success}));})\">提交签名</button>";
                break;
            case "/view/h5/signTable":
                title = "签到表";
                script = "<button onclick=\"post('/api/sign/signTable',{tk:'" + q.get("tk") + "',signObject:'" + q.get("signObject")
                        + "'}).then(function(r){window.android.postMessage(JSON.stringify({type:'hideSignTable',success:r.success}));})\">签到</button>";
                break;
            default:
                return null;
        }
        // The post helper sits in the head, so it is defined before any script or button in the
        // body uses it.
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title><script>"
                + "function post(u,b){return fetch(u,{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify(b)}).then(function(r){return r.json();});}"
                + "</script></head><body><h3>" + title + "</h3>" + script + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing ----

    private static JSONObject ok(Object data) {
        // Success always carries code "0000". fail keeps the same key order, with data set to
        // null.
        return new JSONObject(true).fluentPut("success", true).fluentPut("code", "0000").fluentPut("message", "成功").fluentPut("data", data);
    }

    private static JSONObject fail(String code, String message) {
        return new JSONObject(true).fluentPut("success", false).fluentPut("code", code).fluentPut("message", message).fluentPut("data", null);
    }

    /** A plain square image of one colour, as PNG. */
    public static byte[] png(Color color, int size) {
        try {
            // The image has no alpha channel. An IOException is rethrown unchecked, so callers
            // need no try.
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, size, size);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        // Pairs without "=", or with an empty name, are skipped. A repeated name keeps its last
        // value, and URLDecoder turns "+" into a space.
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body: each field's bytes, and "name.name" for a file's file name. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        // Quotes around the boundary are removed, and "--" is prefixed as it appears in the body.
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            // Skips the boundary and the CRLF after it. With body
            // "--B\r\n…name=\"tk\"\r\n\r\nabc\r\n--B--", headers start at 5, the content runs from
            // after the blank line to the CRLF before the next boundary, giving "abc".
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            // After the closing "--B--" no blank line follows, so the loop ends there.
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                // Parts without a name are ignored. A file's name is stored as the field name plus
                // ".name", so "file" gives "file.name".
                parts.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    parts.put(name + ".name", fileName);
                }
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        // The key must follow ";" or a space. Because "filename" has an "e" before "name", a
        // search for name does not match it.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body. The stream is closed afterwards to
        // finish the exchange.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
