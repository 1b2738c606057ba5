// Local replacement for the app's servers (business API, news site, file service, web consoles),
// written for tests and local runs. This file: the business API, PublicAPI?FLAG=<code>.
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Answers {@code POST PublicAPI?FLAG=<code>} with a JSON body: the caller's params plus timestamp,
 * token and signature. Replies {"returncode":"0","data":{...}}, or on a refusal
 * {"returncode":"1","data":{"errMsg":"..."}}, which the app's OnCallback turns into the text it
 * shows. Paging: pagenum counts from 1 (what every caller sends first), pagesize rows a page.
 */
final class BusinessApi {

    /** A refusal: the message becomes data.errMsg. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    /** The text the app reacts to with its "logged in elsewhere" dialog (HttpService). */
    static final String RELOGIN = "请重新登录";

    private final Store s;
    private final SecureRandom random = new SecureRandom();

    BusinessApi(Store store) {
        this.s = store;
    }

    JSONObject call(String flag, JSONObject p) {
        try {
            checkSignature(p);
            synchronized (s) {
                if (p.containsKey("memberid")) checkSession(p);
                JSONObject data = dispatch(flag == null ? "" : flag, p);
                JSONObject reply = new JSONObject(true);
                reply.put("returncode", "0");
                reply.put("data", data);
                return reply;
            }
        } catch (Refusal r) {
            return refusal(r.getMessage());
        }
    }

    static JSONObject refusal(String errMsg) {
        JSONObject data = new JSONObject(true);
        data.put("errMsg", errMsg);
        JSONObject reply = new JSONObject(true);
        reply.put("returncode", "1");
        reply.put("data", data);
        return reply;
    }

    private JSONObject dispatch(String flag, JSONObject p) {
        switch (flag) {
            case "YZS0001": return infoList(p);
            case "YZS0002": return infoDetail(p);
            case "YZS0003": return provinceList(p);
            case "YZS0004": return cityList(p);
            case "YZS0005": return currentVersion();
            case "YZS0006": return favouriteList(p);
            case "YZS0007": return favouriteStatus(p);
            case "YZS0008": return addFavourite(p);
            case "YZS0009": return removeFavourite(p);
            case "YZS301": return shopList(p, true);
            case "YZS302": return shopList(p, false);
            case "YZS303": return shopDetail(p);
            case "YZS305": return addShopIntent(p);
            case "YZS306": return shopIntentList(p);
            case "YZS401": return brandList(p);
            case "YZS402": return brandDetail(p);
            case "YZS403": return addBrandIntent(p);
            case "YZS404": return brandIntentList(p);
            case "YZS501": return login(p);
            case "YZS502": return sendSmsCode(p);
            case "YZS503": return register(p);
            case "YZS504": return bindMerchant(p);
            case "YZS505": return resetPassword(p);
            case "YZS506": return memberInfo(p);
            case "YZS507": return unbindMerchant(p);
            case "YZS508": return phoneRegistered(p);
            case "YZS509": return logout(p);
            case "YZS510": return changePassword(p);
            case "YZS601": return mallList(p);
            case "YZS901": return ytList();
            default: throw new Refusal("接口不存在: " + flag);
        }
    }

    // ---------------------------------------------------------------- checks

    /** The signature as HttpService.getParams makes it; hex case is not significant. */
    private static void checkSignature(JSONObject p) {
        String token = p.getString("token");
        String signature = p.getString("signature");
        Long timestamp;
        try {
            timestamp = p.getLong("timestamp");
        } catch (RuntimeException e) {
            timestamp = null;
        }
        if (timestamp == null || token == null || token.length() < 32 || signature == null) {
            throw new Refusal("签名验证失败,非法请求");
        }
        String expected = md5(String.valueOf(timestamp + 100L) + token.substring(8, 24)
                + token.substring(22, 32) + "ZSPT");
        if (!expected.equalsIgnoreCase(signature)) throw new Refusal("签名验证失败,非法请求");
    }

    /** A call carrying memberid must bring the token that member's latest login was given. */
    private void checkSession(JSONObject p) {
        Store.Member m = s.members.get(p.getString("memberid"));
        String token = p.getString("token");
        if (m == null || m.token == null || !m.token.equalsIgnoreCase(token)) throw new Refusal(RELOGIN);
    }

    private Store.Member sessionMember(JSONObject p) {
        return s.members.get(p.getString("memberid"));
    }

    // ---------------------------------------------------------------- info items, places, version

    private JSONObject infoList(JSONObject p) {
        String type = str(p, "infotype");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject i : s.infos) if (type.isEmpty() || type.equals(i.getString("infotype"))) all.add(i);
        all.sort(Comparator.comparing((JSONObject i) -> i.getString("edittime")).reversed()
                .thenComparing(i -> i.getString("id"), Comparator.reverseOrder()));
        JSONArray list = new JSONArray();
        for (JSONObject i : page(all, p)) list.add(info(i, false));
        return listData("infolist", list, all.size());
    }

    private JSONObject infoDetail(JSONObject p) {
        JSONObject i = Store.find(s.infos, "id", str(p, "id"));
        return i == null ? new JSONObject() : info(i, true);
    }

    private static JSONObject info(JSONObject i, boolean withDetail) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "infotype", "title", "apppic", "pic", "istop", "edittime", "remark"}) {
            o.put(k, i.getString(k));
        }
        if (withDetail) o.put("detail", i.getString("detail"));
        return o;
    }

    private JSONObject provinceList(JSONObject p) {
        String name = str(p, "provincename");
        JSONArray list = new JSONArray();
        for (JSONObject pr : s.provinces) {
            if (name.isEmpty() || pr.getString("provincename").contains(name)) list.add(pr);
        }
        return listData("collist", list, list.size());
    }

    private JSONObject cityList(JSONObject p) {
        String code = str(p, "provincecode");
        JSONArray list = new JSONArray();
        for (JSONObject c : s.cities) {
            if (code.equals(c.getString("provincecode"))) {
                JSONObject o = new JSONObject(true);
                o.put("areacode", c.getString("areacode"));
                o.put("areaname", c.getString("areaname"));
                list.add(o);
            }
        }
        return listData("collist", list, list.size());
    }

    private JSONObject currentVersion() {
        JSONObject o = new JSONObject(true);
        o.put("version", s.version.version);
        o.put("is_must", s.version.is_must);
        o.put("version_info", s.version.version_info);
        o.put("remark", s.version.remark);
        o.put("download_url", s.version.download_url);
        return o;
    }

    // ---------------------------------------------------------------- favourites

    /** The app sends the letter (FavoriteType.type) and reads back the number (FavoriteType.number). */
    private static String favouriteNumber(String letter) {
        switch (letter) {
            case "A": return "2";
            case "B": return "3";
            case "C": return "4";
            default: return "0";
        }
    }

    private static String favouriteLetter(JSONObject p) {
        String type = str(p, "type");
        if (!type.equals("A") && !type.equals("B") && !type.equals("C")) throw new Refusal("收藏类型不正确");
        return type;
    }

    private JSONObject favouriteList(JSONObject p) {
        String type = str(p, "type");
        List<Store.Favourite> all = new ArrayList<>();
        for (Store.Favourite f : s.favourites(p.getString("memberid"))) {
            if (type.isEmpty() || type.equals(f.type)) all.add(0, f);  // newest first
        }
        JSONArray list = new JSONArray();
        for (Store.Favourite f : page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("id", f.id);
            o.put("type", favouriteNumber(f.type));
            o.put("typeid", f.typeid);
            o.put("title", f.title);
            o.put("remark", f.remark);
            o.put("pic", f.pic);
            list.add(o);
        }
        return listData("collist", list, all.size());
    }

    private Store.Favourite findFavourite(String memberid, String type, String typeid) {
        for (Store.Favourite f : s.favourites) {
            if (f.memberid.equals(memberid) && f.type.equals(type) && f.typeid.equals(typeid)) return f;
        }
        return null;
    }

    private JSONObject favouriteStatus(JSONObject p) {
        Store.Favourite f = findFavourite(p.getString("memberid"), favouriteLetter(p), str(p, "typeid"));
        JSONObject o = new JSONObject(true);
        o.put("status", f == null ? "0" : "1");
        o.put("id", f == null ? "" : f.id);
        return o;
    }

    private JSONObject addFavourite(JSONObject p) {
        String type = favouriteLetter(p);
        String typeid = str(p, "typeid");
        if (typeid.isEmpty()) throw new Refusal("收藏对象不存在");
        boolean exists;
        if (type.equals("A")) exists = Store.find(s.shops, "spcode", typeid) != null;
        else if (type.equals("B")) exists = Store.find(s.brands, "ppcode", typeid) != null;
        else exists = Store.find(s.infos, "id", typeid) != null;
        if (!exists) throw new Refusal("收藏对象不存在");
        String memberid = p.getString("memberid");
        Store.Favourite f = findFavourite(memberid, type, typeid);
        if (f == null) {
            f = new Store.Favourite();
            f.id = s.newId("F");
            f.memberid = memberid;
            f.type = type;
            f.typeid = typeid;
            s.favourites.add(f);
        }
        f.title = str(p, "title");
        f.remark = str(p, "remark");
        f.pic = str(p, "pic");
        JSONObject o = new JSONObject(true);
        o.put("id", f.id);
        return o;
    }

    private JSONObject removeFavourite(JSONObject p) {
        String memberid = p.getString("memberid");
        String id = str(p, "id");
        for (Iterator<Store.Favourite> it = s.favourites.iterator(); it.hasNext(); ) {
            Store.Favourite f = it.next();
            if (f.id.equals(id) && f.memberid.equals(memberid)) {
                it.remove();
                return new JSONObject();
            }
        }
        throw new Refusal("该收藏不存在或已取消");
    }

    // ---------------------------------------------------------------- shops and malls

    /** A shop as the app's ShopEntity reads it, with its mall's name, address and description. */
    private JSONObject shop(JSONObject sp) {
        JSONObject mall = Store.find(s.malls, "muid", sp.getString("muid"));
        JSONObject yt = Store.find(s.ytdic, "ytcode", sp.getString("spyt"));
        JSONObject o = new JSONObject(true);
        o.put("spcode", sp.getString("spcode"));
        o.put("muid", sp.getString("muid"));
        o.put("mucname", mall == null ? "" : mall.getString("mucname"));
        o.put("sparea", sp.getString("sparea"));
        o.put("spprice", sp.getDouble("spprice"));
        o.put("status", sp.getIntValue("status"));
        o.put("sptype", sp.getString("sptype"));
        o.put("floor", sp.getString("floor"));
        o.put("spyt", sp.getString("spyt"));
        o.put("spyt_name", yt == null ? "" : yt.getString("ytname"));
        o.put("sppicurl", sp.getString("sppicurl"));
        o.put("pmdturl", sp.getString("pmdturl"));
        o.put("pmdtaddr", sp.getString("pmdtaddr"));
        o.put("joincondition", sp.getString("joincondition"));
        o.put("releasetime", sp.getString("releasetime"));
        o.put("mulocation", mall == null ? "" : mall.getString("mulocation"));
        o.put("mumark", mall == null ? "" : mall.getString("mumark"));
        o.put("spremark", sp.getString("spremark"));
        o.put("province", mall == null ? "" : mall.getString("province"));
        o.put("city", mall == null ? "" : mall.getString("city"));
        o.put("area", mall == null ? "" : mall.getString("area"));
        return o;
    }

    /** Shops still to let (status 0) matching every filter; "" (and muid "-1", sptype "0") mean any. */
    private JSONObject shopList(JSONObject p, boolean newestFirst) {
        String muid = str(p, "muid");
        String spyt = str(p, "spyt");
        String sptype = str(p, "sptype");
        String floor = str(p, "floor");
        double[] area = range(str(p, "sparea"), "面积");
        double[] price = range(str(p, "spprice"), "租金");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject sp : s.shops) {
            if (sp.getIntValue("status") != 0) continue;
            JSONObject mall = Store.find(s.malls, "muid", sp.getString("muid"));
            if (mall == null) continue;
            if (!muid.isEmpty() && !muid.equals("-1") && !muid.equals(sp.getString("muid"))) continue;
            if (!spyt.isEmpty() && !spyt.equals(sp.getString("spyt"))) continue;
            if (!sptype.isEmpty() && !sptype.equals("0") && !sptype.equals(sp.getString("sptype"))) continue;
            if (!floor.isEmpty() && !floor.equalsIgnoreCase(sp.getString("floor"))) continue;
            if (!in(area, sp.getDoubleValue("sparea")) || !in(price, sp.getDoubleValue("spprice"))) continue;
            if (!mallInPlace(mall, p)) continue;
            all.add(sp);
        }
        if (newestFirst) {
            all.sort(Comparator.comparing((JSONObject sp) -> sp.getString("releasetime")).reversed());
        } else {
            all.sort(Comparator.comparing((JSONObject sp) -> sp.getString("spcode")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject sp : page(all, p)) list.add(shop(sp));
        return listData("splist", list, all.size());
    }

    /** province / city / area filters of a mall; codes or names are both accepted. */
    private boolean mallInPlace(JSONObject mall, JSONObject p) {
        String province = str(p, "province");
        String city = str(p, "city");
        String area = str(p, "area");
        if (!province.isEmpty() && !province.equals(mall.getString("province"))) {
            JSONObject pr = Store.find(s.provinces, "provincecode", mall.getString("province"));
            if (pr == null || !province.equals(pr.getString("provincename"))) return false;
        }
        if (!city.isEmpty() && !city.equals(mall.getString("city"))) {
            JSONObject c = Store.find(s.cities, "areacode", mall.getString("city"));
            if (c == null || !city.equals(c.getString("areaname"))) return false;
        }
        return area.isEmpty() || area.equals(mall.getString("area"));
    }

    private JSONObject shopDetail(JSONObject p) {
        JSONObject sp = Store.find(s.shops, "spcode", str(p, "spcode"));
        if (sp == null || sp.getIntValue("status") != 0) return new JSONObject();  // let or gone
        return shop(sp);
    }

    private JSONObject mallList(JSONObject p) {
        String muid = str(p, "muid");
        String name = str(p, "mucname");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject m : s.malls) {
            if (!muid.isEmpty() && !muid.equals("-1") && !muid.equals(m.getString("muid"))) continue;
            if (!name.isEmpty() && !m.getString("mucname").contains(name)) continue;
            if (!mallInPlace(m, p)) continue;
            all.add(m);
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : page(all, p)) {
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"muid", "mucname", "mulocation", "province", "city", "area"}) {
                o.put(k, m.getString(k));
            }
            list.add(o);
        }
        return listData("mulist", list, all.size());
    }

    private JSONObject ytList() {
        JSONArray list = new JSONArray();
        list.addAll(s.ytdic);
        return listData("ytlist", list, list.size());
    }

    // ---------------------------------------------------------------- shop intents

    private JSONObject addShopIntent(JSONObject p) {
        String spcode = str(p, "spcode");
        JSONObject sp = Store.find(s.shops, "spcode", spcode);
        if (sp == null) throw new Refusal("该信息已下架");
        if (sp.getIntValue("status") != 0) throw new Refusal("您来晚了，该铺位已被入驻");
        requireFilled(p, "contactsname", "请填写联系人");
        requireFilled(p, "contactstel", "请填写联系方式");
        requireFilled(p, "credentials", "请上传资质文件");
        requireFilled(p, "remark", "请填写意向描述");
        Store.ShopIntent i = new Store.ShopIntent();
        i.memberid = p.getString("memberid");
        i.spcode = spcode;
        i.muid_name = str(p, "muid_name");
        i.remark = str(p, "remark");
        i.contactsname = str(p, "contactsname");
        i.contactstel = str(p, "contactstel");
        i.credentials = str(p, "credentials");
        i.status = "0";
        i.orderuptime = Store.now();
        s.shopIntents.add(i);
        return new JSONObject();
    }

    private JSONObject shopIntentList(JSONObject p) {
        List<Store.ShopIntent> all = s.shopIntents(p.getString("memberid"));
        Collections.reverse(all);  // newest first
        JSONArray list = new JSONArray();
        for (Store.ShopIntent i : page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("spcode", i.spcode);
            o.put("muid_name", i.muid_name);
            o.put("status", i.status);
            o.put("orderuptime", i.orderuptime);
            list.add(o);
        }
        return listData("orderlist", list, all.size());
    }

    // ---------------------------------------------------------------- brands and brand intents

    private JSONObject brand(JSONObject b) {
        JSONObject yt = Store.find(s.ytdic, "ytcode", b.getString("ppyt"));
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"ppcode", "ppname", "pppicurl", "ppremark", "joincondition",
                "contactsname", "contactstel", "ppyt"}) {
            o.put(k, b.getString(k));
        }
        o.put("ppyt_name", yt == null ? "" : yt.getString("ytname"));
        return o;
    }

    private JSONObject brandList(JSONObject p) {
        String name = str(p, "ppname");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : s.brands) if (name.isEmpty() || b.getString("ppname").contains(name)) all.add(b);
        JSONArray list = new JSONArray();
        for (JSONObject b : page(all, p)) list.add(brand(b));
        return listData("pplist", list, all.size());
    }

    private JSONObject brandDetail(JSONObject p) {
        JSONObject b = Store.find(s.brands, "ppcode", str(p, "ppcode"));
        return b == null ? new JSONObject() : brand(b);
    }

    private JSONObject addBrandIntent(JSONObject p) {
        requireFilled(p, "contactsname", "请填写联系人");
        requireFilled(p, "contactstel", "请填写联系方式");
        requireFilled(p, "credentials", "请上传资质文件");
        requireFilled(p, "remark", "请填写入驻描述");
        Store.BrandIntent i = new Store.BrandIntent();
        i.enterid = s.newId("BI");
        i.memberid = p.getString("memberid");
        // The app's form names no brand; a code and name are given once the application is checked.
        i.ppcode = str(p, "ppcode");
        i.ppname = str(p, "ppname");
        i.status = "0";
        i.enteruptime = Store.now();
        i.enterchecktime = "";
        i.enterremark = str(p, "remark");
        i.contactsname = str(p, "contactsname");
        i.contactstel = str(p, "contactstel");
        i.credentials = str(p, "credentials");
        i.province = str(p, "province");
        i.city = str(p, "city");
        s.brandIntents.add(i);
        return new JSONObject();
    }

    private JSONObject brandIntentList(JSONObject p) {
        List<Store.BrandIntent> all = s.brandIntents(p.getString("memberid"));
        Collections.reverse(all);  // newest first
        JSONArray list = new JSONArray();
        for (Store.BrandIntent i : page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("enterid", i.enterid);
            o.put("memberid", i.memberid);
            o.put("ppcode", i.ppcode);
            o.put("ppname", i.ppname);
            o.put("status", i.status);
            o.put("enteruptime", i.enteruptime);
            o.put("enterchecktime", i.enterchecktime);
            o.put("enterremark", i.enterremark);
            o.put("contactsname", i.contactsname);
            o.put("contactstel", i.contactstel);
            o.put("credentials", i.credentials);
            o.put("province", i.province);
            o.put("city", i.city);
            list.add(o);
        }
        return listData("pplist", list, all.size());
    }

    // ---------------------------------------------------------------- members

    private JSONObject login(JSONObject p) {
        String value = str(p, "loginvalue");
        String password = str(p, "password");
        Store.Member m = null;
        for (Store.Member c : s.members.values()) {
            if (value.equals(c.phone)) {  // the app logs in by phone (loginway "2")
                m = c;
                break;
            }
        }
        if (value.isEmpty() || m == null || m.password == null || !m.password.equalsIgnoreCase(password)) {
            throw new Refusal("用户名或密码错误");
        }
        m.token = newToken();
        JSONObject o = memberJson(m, true, "");
        o.put("token", m.token);
        return o;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b).toUpperCase();
    }

    private JSONObject memberJson(Store.Member m, boolean withEmail, String sbcode) {
        JSONObject o = new JSONObject(true);
        o.put("memberid", m.memberid);
        o.put("phone", m.phone);
        if (withEmail) o.put("email", m.email);
        o.put("membertype", m.membertype);
        JSONArray sbList = new JSONArray();
        for (String code : m.sbcodes) {
            if (!sbcode.isEmpty() && !sbcode.equals(code)) continue;
            JSONObject sb = Store.find(s.merchants, "sbcode", code);
            if (sb == null) continue;
            JSONObject b = new JSONObject(true);
            for (String k : new String[]{"sbcode", "sbname", "company", "companyaddr", "companyquality",
                    "companyformat", "operatescope", "contactsname", "contactstel", "bankname",
                    "bankaccountname", "bankaccount"}) {
                b.put(k, sb.getString(k));  // never the authcode
            }
            sbList.add(b);
        }
        o.put("sbList", sbList);
        return o;
    }

    private JSONObject memberInfo(JSONObject p) {
        return memberJson(sessionMember(p), false, str(p, "sbcode"));
    }

    private static String checkedPhone(JSONObject p) {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
        return phone;
    }

    private JSONObject sendSmsCode(JSONObject p) {
        s.issueSmsCode(checkedPhone(p));
        return new JSONObject();
    }

    private JSONObject phoneRegistered(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("status", s.memberByPhoneLocked(str(p, "phone")) != null ? "1" : "0");
        return o;
    }

    private JSONObject register(JSONObject p) {
        String phone = checkedPhone(p);
        if (s.memberByPhoneLocked(phone) != null) throw new Refusal("该手机号已注册过,不能重复注册!");
        String password = str(p, "password");
        if (password.isEmpty()) throw new Refusal("请输入密码!");
        if (!s.useSmsCode(phone, str(p, "verifycode"))) throw new Refusal("验证码错误或已失效");
        Store.Member m = new Store.Member(s.newMemberId());
        m.phone = phone;
        m.email = str(p, "email");
        m.membertype = "0";
        m.password = password;
        s.members.put(m.memberid, m);
        JSONObject o = new JSONObject(true);
        o.put("memberid", m.memberid);
        return o;
    }

    private JSONObject resetPassword(JSONObject p) {
        String phone = checkedPhone(p);
        Store.Member m = s.memberByPhoneLocked(phone);
        if (m == null) throw new Refusal("该手机号尚未注册");
        String password = str(p, "newpasswd");
        if (password.isEmpty()) throw new Refusal("请输入密码!");
        if (!s.useSmsCode(phone, str(p, "verifycode"))) throw new Refusal("验证码错误或已失效");
        m.password = password;
        m.token = null;  // log in again with the new password
        return new JSONObject();
    }

    private JSONObject changePassword(JSONObject p) {
        Store.Member m = sessionMember(p);
        if (!m.password.equalsIgnoreCase(str(p, "oldpasswd"))) throw new Refusal("原密码错误");
        String password = str(p, "newpasswd");
        if (password.isEmpty()) throw new Refusal("请输入新密码");
        m.password = password;
        m.token = null;  // the app asks to log in again with the new password
        return new JSONObject();
    }

    private JSONObject logout(JSONObject p) {
        sessionMember(p).token = null;
        return new JSONObject();
    }

    // ---------------------------------------------------------------- merchants

    /** The merchant named by sbcode, if sbname and authcode match it; null otherwise. */
    private JSONObject checkedMerchant(JSONObject p) {
        JSONObject sb = Store.find(s.merchants, "sbcode", str(p, "sbcode"));
        if (sb == null || !sb.getString("sbname").equals(str(p, "sbname"))
                || !sb.getString("authcode").equals(str(p, "authcode"))) {
            return null;
        }
        return sb;
    }

    private static JSONObject bindStatus(String status, String msg, String sbcode) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        o.put("sbcode", sbcode);
        return o;
    }

    private JSONObject bindMerchant(JSONObject p) {
        Store.Member m = sessionMember(p);
        JSONObject sb = checkedMerchant(p);
        if (sb == null) return bindStatus("1", "商户号、商户名称或授权码不正确", str(p, "sbcode"));
        String code = sb.getString("sbcode");
        if (m.sbcodes.contains(code)) return bindStatus("2", "该商户已绑定", code);
        m.sbcodes.add(code);
        return bindStatus("0", "绑定成功", code);
    }

    private JSONObject unbindMerchant(JSONObject p) {
        Store.Member m = sessionMember(p);
        JSONObject sb = checkedMerchant(p);
        if (sb == null) return bindStatus("1", "商户号、商户名称或授权码不正确", str(p, "sbcode"));
        String code = sb.getString("sbcode");
        if (!m.sbcodes.remove(code)) return bindStatus("2", "该商户尚未绑定", code);
        return bindStatus("0", "解绑成功", code);
    }

    // ---------------------------------------------------------------- small helpers

    static String str(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v.trim();
    }

    private static int intParam(JSONObject p, String key, int dflt) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** One page: pagenum counts from 1, pagesize defaults to 20. */
    static <T> List<T> page(List<T> all, JSONObject p) {
        int num = Math.max(1, intParam(p, "pagenum", 1));
        int size = intParam(p, "pagesize", 20);
        if (size < 1) size = 20;
        long from = (long) (num - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        long to = Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList((int) from, (int) to));
    }

    private static JSONObject listData(String key, JSONArray list, int total) {
        JSONObject o = new JSONObject(true);
        o.put(key, list);
        o.put("total", total);
        return o;
    }

    /** "min,max" with either end left open ("", "50,", ",2000"); null when no limit at all. */
    private static double[] range(String value, String what) {
        if (value.isEmpty() || value.equals(",")) return null;
        String[] parts = value.split(",", -1);
        if (parts.length != 2) throw new Refusal(what + "范围格式不正确");
        try {
            double lo = parts[0].trim().isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(parts[0].trim());
            double hi = parts[1].trim().isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(parts[1].trim());
            return new double[]{lo, hi};
        } catch (NumberFormatException e) {
            throw new Refusal(what + "范围格式不正确");
        }
    }

    private static boolean in(double[] range, double v) {
        return range == null || (v >= range[0] && v <= range[1]);
    }

    private static void requireFilled(JSONObject p, String key, String message) {
        if (str(p, key).isEmpty()) throw new Refusal(message);
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
