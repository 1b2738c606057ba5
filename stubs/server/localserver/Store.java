// Local replacement for the app's servers (business API, news site, file service, web consoles),
// written for tests and local runs. This file: the in-memory state, seeded from seed.json.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the servers know. Catalogue rows (provinces, cities, malls, shops, brands, info items,
 * company news, the 业态 dictionary, merchants) are kept as the seed gives them, as fastjson
 * objects; what users change (members, favourites, intents, uploaded files, SMS codes, the app
 * version) is kept in the small classes below. All access goes through this object's lock: the
 * request handlers hold it while they work, and the public methods for tests take it too.
 */
public class Store {

    /** The current app version, as YZS0005 reports it. Tests may change it with {@link #setVersion}. */
    public static class Version {
        public String version, is_must, version_info, remark, download_url;
    }

    /** A member. The password is kept as the app sends it (MD5 hex of the plain text). */
    public static class Member {
        public final String memberid;
        public String phone, email, membertype, password;
        /** The token handed out by the latest login, or null when logged out. */
        public String token;
        /** Codes of the merchants (sbcode) this member has bound, in binding order. */
        public final List<String> sbcodes = new ArrayList<>();

        Member(String memberid) {
            this.memberid = memberid;
        }
    }

    /** A favourite; {@code type} is the letter the app sends (A shop, B brand, C decoration case). */
    public static class Favourite {
        public String id, memberid, type, typeid, title, remark, pic;
    }

    /** A member's application for a shop (YZS305), listed by YZS306. */
    public static class ShopIntent {
        public String memberid, spcode, muid_name, remark, contactsname, contactstel, credentials,
                status, orderuptime;
    }

    /** A member's application to bring a brand in (YZS403), listed by YZS404. */
    public static class BrandIntent {
        public String enterid, memberid, ppcode, ppname, status, enteruptime, enterchecktime,
                enterremark, contactsname, contactstel, credentials, province, city;
    }

    /** An uploaded file. */
    public static class StoredFile {
        public String fileName, contentType;
        public byte[] bytes;
    }


    // ---- catalogue, from the seed ----
    final List<JSONObject> provinces = new ArrayList<>();
    final List<JSONObject> cities = new ArrayList<>();     // areacode, areaname, provincecode
    final List<JSONObject> malls = new ArrayList<>();
    final List<JSONObject> shops = new ArrayList<>();
    final List<JSONObject> brands = new ArrayList<>();
    final List<JSONObject> infos = new ArrayList<>();
    final List<JSONObject> news = new ArrayList<>();
    final List<JSONObject> ytdic = new ArrayList<>();
    final List<JSONObject> merchants = new ArrayList<>();
    /** Picture names the seed mentions; the file service draws a plain picture for them. */
    final Set<String> seededPictures = new HashSet<>();

    // ---- what users change ----
    final Version version = new Version();
    final Map<String, Member> members = new LinkedHashMap<>();
    final List<Favourite> favourites = new ArrayList<>();
    final List<ShopIntent> shopIntents = new ArrayList<>();
    final List<BrandIntent> brandIntents = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private long nextId = 1;

    /** Reads the seed file (UTF-8 JSON, see stubs/server/seed.json). */
    static Store load(String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        Store s = new Store();
        s.seed(JSON.parseObject(text));
        return s;
    }

    private void seed(JSONObject seed) {
        JSONObject v = seed.getJSONObject("version");
        setVersion(v.getString("version"), v.getString("is_must"), v.getString("version_info"),
                v.getString("remark"), v.getString("download_url"));
        for (JSONObject p : rows(seed, "provinces")) {
            JSONObject province = new JSONObject(true);
            province.put("provincecode", p.getString("provincecode"));
            province.put("provincename", p.getString("provincename"));
            provinces.add(province);
            for (JSONObject c : rows(p, "cities")) {
                JSONObject city = new JSONObject(true);
                city.put("areacode", c.getString("areacode"));
                city.put("areaname", c.getString("areaname"));
                city.put("provincecode", p.getString("provincecode"));
                cities.add(city);
            }
        }
        malls.addAll(rows(seed, "malls"));
        ytdic.addAll(rows(seed, "ytdic"));
        shops.addAll(rows(seed, "shops"));
        brands.addAll(rows(seed, "brands"));
        infos.addAll(rows(seed, "infos"));
        news.addAll(rows(seed, "news"));
        merchants.addAll(rows(seed, "merchants"));
        long maxMember = 10000;
        for (JSONObject m : rows(seed, "members")) {
            Member member = new Member(m.getString("memberid"));
            member.phone = m.getString("phone");
            member.email = m.getString("email");
            member.membertype = m.getString("membertype");
            member.password = m.getString("password");
            JSONArray sb = m.getJSONArray("sbcodes");
            if (sb != null) member.sbcodes.addAll(sb.toJavaList(String.class));
            members.put(member.memberid, member);
            try {
                maxMember = Math.max(maxMember, Long.parseLong(member.memberid));
            } catch (NumberFormatException ignored) {
                // non-numeric ids are fine; new ids just continue after the numeric ones
            }
        }
        nextMemberId = maxMember + 1;
        for (JSONObject s : shops) addPictures(s, "sppicurl", "pmdturl");
        for (JSONObject b : brands) addPictures(b, "pppicurl");
        for (JSONObject i : infos) addPictures(i, "apppic", "pic");
    }

    private long nextMemberId;

    private void addPictures(JSONObject row, String... fields) {
        for (String f : fields) {
            String name = row.getString(f);
            if (name != null && !name.isEmpty()) seededPictures.add(name);
        }
    }

    private static List<JSONObject> rows(JSONObject parent, String key) {
        JSONArray a = parent.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    // ---- helpers for the handlers (callers hold the lock) ----

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newMemberId() {
        return String.valueOf(nextMemberId++);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject find(List<JSONObject> rows, String key, String value) {
        if (value == null) return null;
        for (JSONObject r : rows) if (value.equals(r.getString(key))) return r;
        return null;
    }

    Member memberByPhoneLocked(String phone) {
        for (Member m : members.values()) if (m.phone != null && m.phone.equals(phone)) return m;
        return null;
    }

    /** Makes a fresh 6-digit code for the phone and "sends" it: prints it on System.out. */
    String issueSmsCode(String phone) {
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[localserver SMS] to " + phone + ": 验证码 " + code);
        return code;
    }

    /** True when the code is the latest one sent to the phone; it is then used up. */
    boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- public access for tests ----

    public synchronized void setVersion(String version, String isMust, String versionInfo,
                                        String remark, String downloadUrl) {
        this.version.version = version;
        this.version.is_must = isMust;
        this.version.version_info = versionInfo;
        this.version.remark = remark;
        this.version.download_url = downloadUrl;
    }

    /** The last SMS code sent to the phone (still unused), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Member memberByPhone(String phone) {
        return memberByPhoneLocked(phone);
    }

    public synchronized Member member(String memberid) {
        return members.get(memberid);
    }

    /** The member's favourites, oldest first; so are the intents below. */
    public synchronized List<Favourite> favourites(String memberid) {
        List<Favourite> out = new ArrayList<>();
        for (Favourite f : favourites) if (f.memberid.equals(memberid)) out.add(f);
        return out;
    }

    public synchronized List<ShopIntent> shopIntents(String memberid) {
        List<ShopIntent> out = new ArrayList<>();
        for (ShopIntent i : shopIntents) if (i.memberid.equals(memberid)) out.add(i);
        return out;
    }

    public synchronized List<BrandIntent> brandIntents(String memberid) {
        List<BrandIntent> out = new ArrayList<>();
        for (BrandIntent i : brandIntents) if (i.memberid.equals(memberid)) out.add(i);
        return out;
    }

    public synchronized StoredFile file(String fileName) {
        return files.get(fileName);
    }

    /**
     * A catalogue table by name: provinces, cities, malls, shops, brands, infos, news, ytdic,
     * merchants. The live list is returned: a test may change rows (e.g. a shop's "status" to 1 to
     * have it let) while holding the store's lock.
     */
    public synchronized List<JSONObject> table(String name) {
        switch (name) {
            case "provinces": return provinces;
            case "cities": return cities;
            case "malls": return malls;
            case "shops": return shops;
            case "brands": return brands;
            case "infos": return infos;
            case "news": return news;
            case "ytdic": return ytdic;
            case "merchants": return merchants;
            default: return Collections.emptyList();
        }
    }
}
