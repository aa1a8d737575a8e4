// Stand-in for the app server's login endpoints: password and WeChat login, mobile binding, password retrieval, SMS and image codes, IM account.
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static server.GuildServer.failure;
import static server.GuildServer.isLoginPassword;
import static server.GuildServer.isMobile;
import static server.GuildServer.obj;
import static server.GuildServer.ok;
import static server.GuildServer.okMsg;
import static server.GuildServer.str;
import static server.GuildServer.strOr;

class PassportRoutes {
    private final GuildServer server;
    /** Retrieval keys given after a checked SMS: idenKey -> mobile. */
    private final Map<String, String> idenKeys = new HashMap<>();

    PassportRoutes(GuildServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/api/v1/captcha/image", false, server.captcha);

        // GuildApi.loginByPassword: username (mobile or user number), password
        server.route("POST", "/api/v1/auth/password", false, r -> {
            String username = r.require("username");
            JsonObject account = server.findAccount("mobile", username);
            if (account == null) {
                account = server.findAccount("userNo", username);
            }
            if (account == null || !r.require("password").equals(str(account, "password"))) {
                throw failure("账号或密码错误");
            }
            return ok(obj("tgt", server.newTgt(account)));
        });

        // PassportApi.guildTGT: WeChat login; code -1 when the unionId has no account yet
        server.route("POST", "/api/v1/auth/tgt", false, r -> {
            JsonObject account = server.findAccount("unionId", r.require("unionId"));
            if (account == null) {
                throw new GuildServer.Fail("-1", "微信账号未绑定手机号");
            }
            return ok(obj("tgt", server.newTgt(account)));
        });

        // GuildApi.bindMobile: binds the WeChat unionId to the mobile's account, creating it if new
        server.route("POST", "/api/v1/auth/bind", false, r -> {
            String unionId = r.require("unionId");
            String mobile = r.require("username");
            String password = r.require("password");
            if (!isMobile(mobile)) {
                throw failure("手机号码格式不正确");
            }
            if (server.findAccount("unionId", unionId) != null) {
                throw failure("该微信账号已绑定手机号");
            }
            server.checkSms(mobile, r.require("code"));
            JsonObject account = server.findAccount("mobile", mobile);
            if (account == null) {
                if (!isLoginPassword(password)) {
                    throw failure("请输入6-18位密码");
                }
                account = newAccount(mobile, password);
            } else if (!password.equals(str(account, "password"))) {
                throw failure("密码错误");
            }
            account.addProperty("unionId", unionId);
            return ok(obj("tgt", server.newTgt(account)));
        });

        // PassportApi.getAccount: the IM account of the logged-in user
        server.route("POST", "/api/v1/auth/login", true, r -> ok(obj(
                "nimAccId", str(r.account, "nimAccId"),
                "nimToken", str(r.account, "nimToken"),
                "photo", strOr(r.account, "photo", ""),
                "nickName", strOr(r.account, "name", ""))));

        // GuildApi.bindMobileSendSms and retrieveSendSms: image code checked, SMS sent to the mobile
        GuildServer.Handler sendSms = r -> {
            String mobile = r.require("mobile");
            if (!isMobile(mobile)) {
                throw failure("手机号码格式不正确");
            }
            server.checkImageCode(r.param("vCodeKey"), r.param("vCode"));
            server.sendSms(mobile);
            return okMsg("验证码已发送");
        };
        server.route("POST", "/api/v1/sms/bind", false, sendSms);
        server.route("POST", "/api/v1/sms/retrieve", false, sendSms);

        // GuildApi.retrieveCheckSms: data = idenKey for the password change
        server.route("POST", "/api/v1/password/retrieve/check", false, r -> {
            String mobile = r.require("mobile");
            if (server.findAccount("mobile", mobile) == null) {
                throw failure("该手机号未注册");
            }
            server.checkSms(mobile, r.require("code"));
            String idenKey = "IK" + server.nextId() + server.randomDigits(8);
            idenKeys.put(idenKey, mobile);
            return ok(idenKey);
        });

        // GuildApi.retrieveChangePassword: password is Base64
        server.route("POST", "/api/v1/password/retrieve/change", false, r -> {
            String mobile = r.require("mobile");
            String idenKey = r.require("idenKey");
            if (!mobile.equals(idenKeys.get(idenKey))) {
                throw failure("验证已失效，请重新获取验证码");
            }
            String password = new String(GuildServer.base64(r.require("password")), GuildServer.UTF8);
            if (!isLoginPassword(password)) {
                throw failure("请输入6-18位密码");
            }
            idenKeys.remove(idenKey);
            JsonObject account = server.findAccount("mobile", mobile);
            account.addProperty("password", password);
            server.invalidateTgtsOf(account);
            return okMsg("密码重置成功");
        });
    }

    private JsonObject newAccount(String mobile, String password) {
        long id = server.nextId();
        String userNo = String.valueOf(800000 + id);
        JsonObject account = obj(
                "userNo", userNo,
                "mobile", mobile,
                "password", password,
                "name", "用户" + mobile.substring(7),
                "photo", "",
                "sex", 0,
                "realAuthState", 0,
                "realAuthLevel", 0,
                "nimAccId", "nim" + userNo,
                "nimToken", server.randomDigits(16),
                "balance", "0.00");
        server.accounts().add(account);
        return account;
    }
}
