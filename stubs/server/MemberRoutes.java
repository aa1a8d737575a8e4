// Stand-in for the app server's member endpoints: user info, profile, photo, areas, industries, certification, Alipay, login password.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Set;

import static server.GuildServer.array;
import static server.GuildServer.failure;
import static server.GuildServer.find;
import static server.GuildServer.formOr;
import static server.GuildServer.format;
import static server.GuildServer.intOf;
import static server.GuildServer.obj;
import static server.GuildServer.ok;
import static server.GuildServer.okMsg;
import static server.GuildServer.str;
import static server.GuildServer.strOr;

class MemberRoutes {
    private static final String CDN = "https://cdn.provider.example/";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final GuildServer server;
    /** URLs of the files uploaded for certification. */
    private final Set<String> uploads = new HashSet<>();

    MemberRoutes(GuildServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/api/v1/user/info", true, r -> ok(userInfo(r.account)));

        // GuildApi.changeUserInfo: one of name, birth, gender (0/1/2), intro
        server.route("POST", "/api/v1/user/update", true, r -> {
            if (r.form.isEmpty()) {
                throw failure("没有要修改的内容");
            }
            for (java.util.Map.Entry<String, String> e : r.form.entrySet()) {
                String value = e.getValue() == null ? "" : e.getValue().trim();
                switch (e.getKey()) {
                    case "name":
                        if (value.isEmpty() || value.length() > 16) {
                            throw failure("昵称为1-16个字");
                        }
                        r.account.addProperty("name", value);
                        break;
                    case "gender":
                        if (!value.matches("[012]")) {
                            throw failure("性别不正确");
                        }
                        r.account.addProperty("sex", Integer.parseInt(value));
                        break;
                    case "birth":
                        if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
                            throw failure("生日格式不正确");
                        }
                        r.account.addProperty("birth", value);
                        break;
                    case "intro":
                        if (value.length() > 60) {
                            throw failure("签名不能超过60个字");
                        }
                        r.account.addProperty("intro", value);
                        break;
                    default:
                        throw failure("不能修改: " + e.getKey());
                }
            }
            return okMsg("修改成功");
        });

        // GuildApi.changeHead: photo = Base64 JPEG; data {"url"}
        server.route("POST", "/api/v1/user/photo", true, r -> {
            byte[] photo = GuildServer.base64(r.require("photo"));
            if (photo.length == 0) {
                throw failure("图片不能为空");
            }
            String url = CDN + "avatar/" + str(r.account, "userNo") + "-" + server.nextId() + ".jpg";
            r.account.addProperty("photo", url);
            return ok(obj("url", url));
        });

        server.route("GET", "/api/v1/member/industrys", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : array(server.state, "industrys")) {
                list.add(obj("name", e.getAsString()));
            }
            return ok(obj("industrys", list));
        });

        server.route("POST", "/api/v1/member/industry", true, r -> {
            String job = r.require("job");
            if (!array(server.state, "industrys").contains(new JsonPrimitive(job))) {
                throw failure("行业不存在");
            }
            r.account.addProperty("job", job);
            return okMsg("修改成功");
        });

        server.route("POST", "/api/v1/member/email", true, r -> {
            String email = r.require("email");
            if (!email.matches(EMAIL)) {
                throw failure("邮箱格式不正确");
            }
            r.account.addProperty("email", email);
            return okMsg("修改成功");
        });

        server.route("GET", "/api/v1/member/areas", true, r -> ok(obj("returnList", array(server.state, "areas"))));

        // MemberApi.changeRegion: province, city, county, each optional; they must name a path in the area list
        server.route("POST", "/api/v1/member/region", true, r -> {
            String province = formOr(r.form, "province", "");
            String city = formOr(r.form, "city", "");
            String county = formOr(r.form, "county", "");
            JsonObject p = find(array(server.state, "areas"), "name", province);
            JsonObject c = p == null ? null : find(array(p, "subArea"), "name", city);
            if (province.isEmpty() || p == null || (!city.isEmpty() && c == null)
                    || (!county.isEmpty() && (c == null || find(array(c, "subArea"), "name", county) == null))) {
                throw failure("地区不存在");
            }
            r.account.addProperty("province", province);
            r.account.addProperty("city", city);
            r.account.addProperty("county", county);
            return okMsg("修改成功");
        });

        server.route("GET", "/api/v1/member/certify/status", true, r -> ok(obj(
                "state", intOf(r.account, "realAuthState"),
                "reject", str(r.account, "realAuthReject"),
                "realAuthLevel", intOf(r.account, "realAuthLevel"),
                "realName", strOr(r.account, "realName", ""),
                "certypeNumber", strOr(r.account, "certypeNumber", ""))));

        server.route("GET", "/api/v1/member/certify/types", true, r -> ok(obj("types", array(server.state, "certifyTypes"))));

        // MemberApi.getPin: four digits to read in the video, remembered per user
        server.route("GET", "/api/v1/member/certify/pin", true, r -> {
            String pin = server.randomDigits(4);
            r.account.addProperty("pin", pin);
            JsonObject video = server.state.getAsJsonObject("certifyVideo");
            return ok(obj("tips", str(video, "tips"), "maxTime", intOf(video, "maxTime"), "pin", pin));
        });

        // MemberApi.uploadCertifyPicture: multipart "file"; data {"url"}
        server.route("POST", "/api/v1/member/certify/upload", true, r -> {
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                throw failure("文件不能为空");
            }
            String name = r.fileNames.get("file");
            String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String url = CDN + "certify/" + str(r.account, "userNo") + "-" + server.nextId() + ext;
            uploads.add(url);
            return ok(obj("url", url));
        });

        // MemberApi.submitCertify: the user goes into review (state 2)
        server.route("POST", "/api/v1/member/certify/submit", true, r -> {
            if (intOf(r.account, "realAuthState") == 2) {
                throw failure("认证审核中，请耐心等待");
            }
            if (intOf(r.account, "realAuthLevel") >= 4) {
                throw failure("已完成实名认证");
            }
            String realName = r.require("real_name");
            String number = r.require("certype_number");
            for (String key : new String[]{"pic-A", "pic-B", "pic-C", "video"}) {
                String url = r.param(key);
                if (url != null && !uploads.contains(url)) {
                    throw failure("文件未上传: " + key);
                }
            }
            r.account.addProperty("realName", realName);
            r.account.addProperty("certypeNumber", number);
            for (String key : new String[]{"certype", "datetime_max", "idcard_deadline_date", "address", "pic-A", "pic-B", "pic-C", "video"}) {
                if (r.param(key) != null) {
                    r.account.addProperty("certify_" + key, r.param(key));
                }
            }
            r.account.addProperty("realAuthState", 2);
            r.account.remove("realAuthReject");
            return okMsg("提交成功，请等待审核");
        });

        server.route("GET", "/api/v1/member/alipay", true, r -> {
            JsonObject alipay = r.account.getAsJsonObject("alipay");
            if (alipay == null) {
                throw failure("未绑定支付宝");
            }
            return ok(obj("payName", strOr(r.account, "realName", ""),
                    "fullAccount", str(alipay, "account"),
                    "updatedDateStr", format("yyyy-MM-dd HH:mm", GuildServer.timeOf(alipay))));
        });

        server.route("POST", "/api/v1/member/alipay/bind", true, r -> {
            if (r.account.has("alipay")) {
                throw failure("已绑定支付宝");
            }
            return setAlipay(r.account, r.require("payAccount"), "绑定成功");
        });

        server.route("POST", "/api/v1/member/alipay/change", true, r -> {
            if (!r.account.has("alipay")) {
                throw failure("未绑定支付宝");
            }
            return setAlipay(r.account, r.require("payAccount"), "更换成功");
        });

        server.route("POST", "/api/v1/member/password/sms", true, server::sendSmsToAccount);

        // MemberApi.changePassword: oldpassword and password in Base64, sms_code; ends the user's tickets
        server.route("POST", "/api/v1/member/password", true, r -> {
            String old = new String(GuildServer.base64(r.require("oldpassword")), GuildServer.UTF8);
            String password = new String(GuildServer.base64(r.require("password")), GuildServer.UTF8);
            if (!old.equals(str(r.account, "password"))) {
                throw failure("原密码错误");
            }
            if (!GuildServer.isLoginPassword(password)) {
                throw failure("请输入6-18位新密码");
            }
            server.checkSms(str(r.account, "mobile"), r.require("sms_code"));
            r.account.addProperty("password", password);
            server.invalidateTgtsOf(r.account);
            return okMsg("密码修改成功，请重新登录");
        });
    }

    static JsonObject userInfo(JsonObject a) {
        return obj(
                "userNo", str(a, "userNo"),
                "name", strOr(a, "name", ""),
                "photo", strOr(a, "photo", ""),
                "phone", strOr(a, "mobile", ""),
                "sex", intOf(a, "sex"),
                "birth", strOr(a, "birth", ""),
                "email", strOr(a, "email", ""),
                "intro", strOr(a, "intro", ""),
                "job", strOr(a, "job", ""),
                "province", strOr(a, "province", ""),
                "city", strOr(a, "city", ""),
                "county", strOr(a, "county", ""),
                "realName", strOr(a, "realName", ""),
                "realAuthState", intOf(a, "realAuthState"),
                "realAuthLevel", intOf(a, "realAuthLevel"),
                "realAuthReject", strOr(a, "realAuthReject", ""),
                "mobBind", !strOr(a, "mobile", "").isEmpty(),
                "payBind", a.has("alipay"));
    }

    private GuildServer.Reply setAlipay(JsonObject account, String payAccount, String msg) {
        if (!GuildServer.isMobile(payAccount) && !payAccount.matches(EMAIL)) {
            throw failure("请输入正确的支付宝账号");
        }
        account.add("alipay", obj("account", payAccount, "time", System.currentTimeMillis()));
        return okMsg(msg);
    }
}
