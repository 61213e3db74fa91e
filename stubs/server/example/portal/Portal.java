/*
 * Part of the API server's stand-in (see PortalServer): the portal's state in memory and the
 * actions the app calls, by host and path. A token is issued at register and login and checked on
 * every action that sends one; passwords are kept as the MD5 the app sends.
 */
package example.portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Portal {
    static final String API = "api.portal.example";
    static final String WWW = "www.portal.example";
    static final String ADMIN = "admin.portal.example";
    private static final String[] USER_FIELDS = {"uid", "status", "gender", "loginName", "userName", "unsettled",
            "courseStatus", "level", "sign", "star"};
    private static final String[] BOOKING_FIELDS = {"bid", "courseTitle", "teachStatus", "payTime", "payValue",
            "studentId", "studentName", "studentPhoneNum", "teachBeginTime", "courseDuration"};
    private static final int[] UPGRADE_LESSONS = {20, 50, 100};
    private static final float UPGRADE_LEAST_STAR = 4.0f;

    /** What one request gets back: JSON, or bytes of a given type. */
    static class Reply {
        int code = 200;
        Map<String, Object> json;
        byte[] bytes;
        String contentType;
    }

    private final List<JSONObject> mUsers;
    private final List<JSONObject> mCourses;
    private final List<JSONObject> mBookings;
    private final List<JSONObject> mSettleRecords;
    private final List<JSONObject> mAddresses;
    private final JSONArray mBanks;
    private final JSONObject mLatestVersion;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mOutbox = new LinkedHashMap<>();
    private final Map<String, byte[]> mPictures = new HashMap<>();
    private final Random mRandom = new Random();
    private int mNextId = 5000;

    public Portal(String seedJson) {
        JSONObject seed = JSON.parseObject(seedJson);
        mUsers = objects(seed, "users");
        mCourses = objects(seed, "courses");
        mBookings = objects(seed, "bookings");
        mSettleRecords = objects(seed, "settleRecords");
        mAddresses = objects(seed, "addresses");
        mBanks = seed.getJSONArray("banks");
        mLatestVersion = seed.getJSONObject("latestVersion");
    }

    private static List<JSONObject> objects(JSONObject seed, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : seed.getJSONArray(key)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    /** The last code "sent" to a phone number and not yet used. */
    public synchronized String codeSentTo(String phoneNum) {
        return mOutbox.get(phoneNum);
    }

    /** The live record of a user, by login name; null if there is none. */
    public synchronized JSONObject user(String loginName) {
        for (JSONObject user : mUsers) {
            if (user.getString("loginName").equals(loginName)) {
                return user;
            }
        }
        return null;
    }

    /** The live records of a teacher's bookings and courses, and the latest client version. */
    public synchronized List<JSONObject> bookingsOf(String uid) {
        return owned(mBookings, uid);
    }

    public synchronized List<JSONObject> coursesOf(String uid) {
        return owned(mCourses, uid);
    }

    public synchronized List<JSONObject> settleRecordsOf(String uid) {
        return owned(mSettleRecords, uid);
    }

    public JSONObject latestVersion() {
        return mLatestVersion;
    }

    /** Whether a picture was uploaded under this path, e.g. "user/5000/avatar.jpg". */
    public synchronized boolean hasPicture(String path) {
        return mPictures.containsKey(path);
    }

    Reply serve(String host, String path, Map<String, String> p) {
        String[] parts = path.substring(1).split("/");
        if (host.equals(API) && parts.length == 3 && parts[0].equals("mobile")) {
            return json(action(parts[1] + "/" + parts[2], p));
        }
        if (host.equals(API) && parts.length == 5 && parts[1].equals("pic")) {
            return picture(parts[2] + "/" + parts[3] + "/" + parts[4], p);
        }
        if (host.equals(WWW) && parts.length >= 3 && parts[0].equals("image") && parts[1].equals("user")) {
            return bytes(generatedPicture("student/" + parts[2]), "image/jpeg");
        }
        if (host.equals(ADMIN) && parts.length == 2 && parts[0].equals("downloadclient")
                && parts[1].equals("jds" + mLatestVersion.getString("versionName") + ".apk")) {
            // The download is random bytes: the latest version's "size" times 1024, so a size of 3
            // gives 3072 bytes. It is not an installable package, as a real client download would
            // be.
            byte[] apk = new byte[mLatestVersion.getIntValue("size") * 1024];
            mRandom.nextBytes(apk);
            return bytes(apk, "application/vnd.android.package-archive");
        }
        Reply reply = new Reply();
        reply.code = 404;
        reply.bytes = new byte[0];
        reply.contentType = "text/plain";
        return reply;
    }

    private Map<String, Object> action(String action, Map<String, String> p) {
        switch (action) {
            case "auth/getVcode":
                return getVCode(p);
            case "auth/register":
                return register(p);
            case "auth/login":
                return login(p);
            case "auth/alterPassword":
                return alterPassword(p);
            case "user/getUserAddressList":
                return ok("", listOf(owned(mAddresses, p.get("uid")), "aid", "address"));
            case "user/getUserScheduleInfo":
                return getSchedule(p);
            case "support/getLatestVersion":
                return ok("", mLatestVersion);
            default:
                break;
        }
        JSONObject user = authed(p);
        if (user == null) {
            return fail("登录已失效，请重新登录", "");
        }
        switch (action) {
            case "auth/updateJPushDevice":
                user.put("jPushId", p.get("jPushId"));
                return ok("", null);
            case "user/getUserInfo":
                return ok("", pick(user, USER_FIELDS));
            case "user/alterRealUserInfo":
                return alterRealUserinfo(user, p);
            case "user/alterAvatarImage":
                return storePicture(user, "avatar.jpg", p.get("avatarImage"))
                        ? ok("头像修改成功", null) : fail("图片格式不正确", "");
            case "user/alterOtherUserInfo":
                if (p.containsKey("sign")) {
                    user.put("sign", p.get("sign"));
                }
                if (p.containsKey("city")) {
                    user.put("city", p.get("city"));
                }
                return ok("修改成功", null);
            case "user/postAddressInfo":
                return addAddress(user, p);
            case "user/deleteAddressInfo":
                return deleteAddress(user, p);
            case "user/postUserScheduleInfo":
                return setSchedule(user, p);
            case "user/getUserLevelInfo":
                return ok("", pick(user, "level", "teachNum", "star"));
            case "user/postUserLevelUpgrade":
                return upgrade(user);
            case "user/postUserBankCard":
                return postBankCard(user, p);
            case "user/getUserBankCard":
                return user.containsKey("bankCard") ? ok("", user.getJSONObject("bankCard"))
                        : fail("您还没有绑定银行卡", "1");
            case "course/getUserCourseList":
                return getCourses(user, p);
            case "course/pubCourse":
                return changeCourse(user, p.get("cid"), "1", "2", "课程已发布");
            case "course/unpubCourse":
                return changeCourse(user, p.get("cid"), "2", "1", "课程已撤回");
            case "teach/getUserTeachRecordList":
                return getBookings(user, p);
            case "teach/startTeach":
                return startTeach(user, p);
            case "settle/getUserSettleRecordList":
                return getSettleRecords(user, p);
            case "settle/applyToCash":
                return applyToCash(user, p);
            case "support/getBankList":
                return ok("", mBanks);
            default:
                return fail("不支持的操作", "");
        }
    }

    private Map<String, Object> getVCode(Map<String, String> p) {
        String phoneNum = p.get("phoneNum");
        if (phoneNum == null || !phoneNum.matches("^1[3-8]\\d{9}$")) {
            return fail("手机号码格式不正确", "");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mOutbox.put(phoneNum, code);
        System.out.println("[API stand-in] verification code for " + phoneNum + ": " + code);
        return ok("验证码已发送，请注意查收", null);
    }

    private boolean useCode(Map<String, String> p) {
        String code = mOutbox.get(p.get("loginName"));
        if (code == null || !code.equals(p.get("vCode"))) {
            return false;
        }
        mOutbox.remove(p.get("loginName"));
        return true;
    }

    private Map<String, Object> register(Map<String, String> p) {
        if (user(p.get("loginName")) != null) {
            return fail("该手机号已注册", "");
        }
        if (!useCode(p)) {
            return fail("验证码错误", "");
        }
        JSONObject user = new JSONObject();
        user.put("uid", String.valueOf(mNextId++));
        user.put("loginName", p.get("loginName"));
        user.put("password", p.get("password"));
        user.put("status", "-1");
        user.put("courseStatus", "-1");
        user.put("gender", "0");
        user.put("userName", "");
        user.put("unsettled", "0");
        user.put("level", "1");
        user.put("teachNum", "0");
        user.put("star", "0");
        user.put("sign", "");
        user.put("schedule", "111-111-111-111-111-111-111");
        mUsers.add(user);
        return ok("注册成功", issueToken(user));
    }

    private Map<String, Object> login(Map<String, String> p) {
        JSONObject user = user(p.get("loginName"));
        if (user == null || !user.getString("password").equals(p.get("password"))) {
            return fail("用户名或密码错误", "");
        }
        return ok("登录成功", issueToken(user));
    }

    private Map<String, Object> alterPassword(Map<String, String> p) {
        JSONObject user = user(p.get("loginName"));
        if (user == null) {
            return fail("该手机号尚未注册", "");
        }
        if (!useCode(p)) {
            return fail("验证码错误", "");
        }
        user.put("password", p.get("password"));
        return ok("密码重置成功", null);
    }

    private Map<String, Object> issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user.getString("uid"));
        Map<String, Object> accessToken = new LinkedHashMap<>();
        accessToken.put("uid", user.getString("uid"));
        accessToken.put("token", token);
        return accessToken;
    }

    private JSONObject authed(Map<String, String> p) {
        String uid = mTokens.get(p.get("token"));
        return uid != null && uid.equals(p.get("uid")) ? userById(uid) : null;
    }

    private JSONObject userById(String uid) {
        for (JSONObject user : mUsers) {
            if (user.getString("uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> alterRealUserinfo(JSONObject user, Map<String, String> p) {
        if (isEmpty(p.get("userName")) || isEmpty(p.get("idNum"))) {
            return fail("请填写完整的认证信息", "");
        }
        if (!storePicture(user, "avatar.jpg", p.get("avatarImage"))
                || !storePicture(user, "idcard.jpg", p.get("idcardImage"))) {
            return fail("图片格式不正确", "");
        }
        user.put("userName", p.get("userName"));
        user.put("gender", p.get("gender"));
        user.put("idNum", p.get("idNum"));
        user.put("status", "0");
        return ok("认证信息已提交，请等待审核", null);
    }

    private boolean storePicture(JSONObject user, String name, String base64) {
        try {
            mPictures.put("user/" + user.getString("uid") + "/" + name, Base64.getMimeDecoder().decode(base64));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Map<String, Object> addAddress(JSONObject user, Map<String, String> p) {
        String address = p.get("address");
        if (address == null || address.length() < 10) {
            return fail("地址不能少于10个字", "");
        }
        JSONObject record = new JSONObject();
        record.put("aid", String.valueOf(mNextId++));
        record.put("uid", user.getString("uid"));
        record.put("address", address);
        mAddresses.add(record);
        return ok("添加成功", null);
    }

    private Map<String, Object> deleteAddress(JSONObject user, Map<String, String> p) {
        for (JSONObject record : owned(mAddresses, user.getString("uid"))) {
            if (record.getString("aid").equals(p.get("aid"))) {
                mAddresses.remove(record);
                return ok("删除成功", null);
            }
        }
        return fail("地址不存在", "");
    }

    private Map<String, Object> getSchedule(Map<String, String> p) {
        JSONObject user = userById(String.valueOf(p.get("uid")));
        if (user == null) {
            return fail("用户不存在", "");
        }
        Map<String, Object> schedule = new LinkedHashMap<>();
        schedule.put("schedule", user.getString("schedule"));
        return ok("", schedule);
    }

    private Map<String, Object> setSchedule(JSONObject user, Map<String, String> p) {
        String schedule = p.get("schedule");
        if (schedule == null || !schedule.matches("^[01]{3}(-[01]{3}){6}$")) {
            return fail("上课时间格式不正确", "");
        }
        user.put("schedule", schedule);
        return ok("上课时间已保存", null);
    }

    private Map<String, Object> upgrade(JSONObject user) {
        int level = user.getIntValue("level");
        if (level < 1 || level > UPGRADE_LESSONS.length) {
            return fail("您已经是最高级别", "");
        }
        if (user.getIntValue("teachNum") < UPGRADE_LESSONS[level - 1]
                || user.getFloatValue("star") < UPGRADE_LEAST_STAR) {
            return fail("暂不满足升级条件", "");
        }
        user.put("level", String.valueOf(level + 1));
        return ok("升级成功", null);
    }

    private Map<String, Object> postBankCard(JSONObject user, Map<String, String> p) {
        String bankName = null;
        for (Object bank : mBanks) {
            if (((JSONObject) bank).getString("bankId").equals(p.get("bankId"))) {
                bankName = ((JSONObject) bank).getString("bankName");
            }
        }
        String cardNum = p.get("cardNum");
        if (bankName == null || cardNum == null || !cardNum.matches("\\d{12,19}") || isEmpty(p.get("bankAddress"))) {
            return fail("银行卡信息不正确", "");
        }
        if (!storePicture(user, "bankcard_" + cardNum + ".jpg", p.get("cardImage"))) {
            return fail("图片格式不正确", "");
        }
        JSONObject card = new JSONObject();
        card.put("cardNum", cardNum);
        card.put("bankName", bankName);
        card.put("bankAddress", p.get("bankAddress"));
        user.put("bankCard", card);
        return ok("银行卡绑定成功", null);
    }

    private Map<String, Object> getCourses(JSONObject user, Map<String, String> p) {
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject course : owned(mCourses, user.getString("uid"))) {
            if (isEmpty(p.get("status")) || course.getString("status").equals(p.get("status"))) {
                courses.add(course);
            }
        }
        return ok("", listOf(courses, "cid", "title", "summary", "duration", "status", "ptags"));
    }

    private Map<String, Object> changeCourse(JSONObject user, String cid, String from, String to, String message) {
        for (JSONObject course : owned(mCourses, user.getString("uid"))) {
            if (course.getString("cid").equals(cid)) {
                if (!course.getString("status").equals(from)) {
                    return fail("课程当前状态不能进行此操作", "");
                }
                course.put("status", to);
                user.put("courseStatus", to);
                return ok(message, null);
            }
        }
        return fail("课程不存在", "");
    }

    private Map<String, Object> getBookings(JSONObject user, Map<String, String> p) {
        List<JSONObject> bookings = owned(mBookings, user.getString("uid"));
        int waiting = 0;
        for (JSONObject booking : bookings) {
            if (booking.getString("teachStatus").equals("1")) {
                waiting++;
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("unTeachRecordNum", String.valueOf(waiting));
        page.put("data", listOf(page(bookings, p), BOOKING_FIELDS));
        return ok("", page);
    }

    private Map<String, Object> startTeach(JSONObject user, Map<String, String> p) {
        JSONObject booking = null;
        for (JSONObject b : owned(mBookings, user.getString("uid"))) {
            if (b.getString("bid").equals(p.get("bid"))) {
                booking = b;
            }
        }
        if (booking == null) {
            return fail("无效的预约码", "");
        }
        if (!booking.getString("teachStatus").equals("1")) {
            return fail("该预约当前不能上课", "");
        }
        if (!"true".equals(p.get("confirm"))) {
            return ok("请确认学员信息", pick(booking, BOOKING_FIELDS));
        }
        booking.put("teachStatus", "0");
        booking.put("teachBeginTime", now());
        return ok("开始上课", pick(booking, BOOKING_FIELDS));
    }

    private Map<String, Object> getSettleRecords(JSONObject user, Map<String, String> p) {
        String status = p.get("status");
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject record : owned(mSettleRecords, user.getString("uid"))) {
            if (isEmpty(status) || status.equals("-2") || record.getString("status").equals(status)) {
                records.add(record);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("unsettled", user.getString("unsettled"));
        result.put("data", listOf(page(records, p), "bid", "courseTitle", "createTime", "cashedValue", "status"));
        return ok("", result);
    }

    private Map<String, Object> applyToCash(JSONObject user, Map<String, String> p) {
        if (!user.containsKey("bankCard")) {
            return fail("请先绑定银行卡", "1");
        }
        int unsettled = user.getIntValue("unsettled");
        if (unsettled <= 0) {
            return fail("暂无可提现金额", "2");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("unsettled", String.valueOf(unsettled));
        info.put("bankcard", user.getJSONObject("bankCard"));
        if (!"true".equals(p.get("confirm"))) {
            return ok("请确认提现信息", info);
        }
        JSONObject record = new JSONObject();
        record.put("uid", user.getString("uid"));
        record.put("bid", String.valueOf(mNextId++));
        record.put("courseTitle", "提现");
        record.put("createTime", now());
        record.put("cashedValue", String.valueOf(unsettled));
        record.put("status", "0");
        mSettleRecords.add(0, record);
        user.put("unsettled", "0");
        return ok("提现申请已提交", info);
    }

    private Reply picture(String path, Map<String, String> p) {
        String[] parts = path.split("/");
        if (parts[0].equals("course")) {
            return bytes(generatedPicture(path), "image/jpeg");
        }
        boolean isPublic = parts[2].equals("avatar.jpg");
        JSONObject user = userById(parts[1]);
        if (user == null || (!isPublic && !parts[1].equals(mTokens.get(p.get("token"))))) {
            Reply reply = new Reply();
            reply.code = 404;
            reply.bytes = new byte[0];
            reply.contentType = "text/plain";
            return reply;
        }
        byte[] uploaded = mPictures.get(path);
        return bytes(uploaded != null ? uploaded : generatedPicture(path), "image/jpeg");
    }

    /** A plain picture of one colour, the same for the same path. */
    private static byte[] generatedPicture(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Math.abs(path.hashCode()) % 0xffffff).brighter().getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static List<JSONObject> owned(List<JSONObject> records, String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.getString("uid").equals(uid)) {
                list.add(record);
            }
        }
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> records, Map<String, String> p) {
        int count = Integer.parseInt(p.getOrDefault("count", "10"));
        int from = Math.max(0, (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count);
        return records.subList(Math.min(from, records.size()), Math.min(from + count, records.size()));
    }

    private static List<Map<String, Object>> listOf(List<JSONObject> records, String... fields) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JSONObject record : records) {
            list.add(pick(record, fields));
        }
        return list;
    }

    private static Map<String, Object> pick(JSONObject record, String... fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String field : fields) {
            map.put(field, record.get(field));
        }
        return map;
    }

    private static Reply json(Map<String, Object> json) {
        Reply reply = new Reply();
        reply.json = json;
        return reply;
    }

    private static Reply bytes(byte[] bytes, String contentType) {
        Reply reply = new Reply();
        reply.bytes = bytes;
        reply.contentType = contentType;
        return reply;
    }

    private static Map<String, Object> ok(String message, Object result) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", "1");
        json.put("message", message);
        json.put("errorCode", "");
        json.put("result", result);
        return json;
    }

    private static Map<String, Object> fail(String message, String errorCode) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", "0");
        json.put("message", message);
        json.put("errorCode", errorCode);
        return json;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
