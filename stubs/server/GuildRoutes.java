// Stand-in for the app server's general endpoints: system config, version, about, feedback, user search, service accounts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.GuildServer.array;
import static server.GuildServer.failure;
import static server.GuildServer.obj;
import static server.GuildServer.ok;
import static server.GuildServer.okMsg;
import static server.GuildServer.str;
import static server.GuildServer.strOr;

class GuildRoutes {
    private final GuildServer s;

    GuildRoutes(GuildServer server) {
        this.s = server;
    }

    void register() {
        s.route("GET", "/api/v1/app/config", false, r -> ok(s.state.getAsJsonObject("systemConfig")));

        s.route("GET", "/api/v1/app/about", false, r -> ok(s.state.getAsJsonObject("about")));

        // GuildApi.checkVersion: version; whether a newer one is out
        s.route("POST", "/api/v1/app/version", false, r -> {
            JsonObject latest = s.state.getAsJsonObject("appVersion");
            String version = r.require("version");
            return ok(obj("version", str(latest, "version"), "update", compareVersions(version, str(latest, "version")) < 0,
                    "url", str(latest, "url"), "desc", str(latest, "desc")));
        });

        s.route("POST", "/api/v1/app/feedback", true, r -> {
            String content = r.require("content");
            array(s.state, "feedbacks").add(obj("userNo", str(r.account, "userNo"), "type", r.param("type"),
                    "content", content, "version", r.param("version"), "time", System.currentTimeMillis()));
            return okMsg("感谢您的反馈");
        });

        // GuildApi.searchNimAccount: userNo -> that user's IM account
        s.route("POST", "/api/v1/user/search", true, r -> {
            JsonObject account = s.findAccount("userNo", r.require("userNo"));
            if (account == null) {
                throw failure("用户不存在");
            }
            return ok(obj("userNo", str(account, "userNo"), "nimAccId", str(account, "nimAccId"),
                    "name", strOr(account, "name", ""), "photo", strOr(account, "photo", "")));
        });

        s.route("GET", "/api/v1/service/list", true, r -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : array(s.state, "serviceAccounts")) {
                JsonObject mp = e.getAsJsonObject();
                users.add(obj("nimAccId", str(mp, "nimAccId"), "nickName", str(mp, "nickName"), "photo", strOr(mp, "photo", "")));
            }
            return ok(obj("users", users));
        });

        s.route("GET", "/api/v1/service/info", true, r -> {
            JsonObject info = new com.google.gson.JsonParser().parse(GuildServer.GSON.toJson(service(r.require("accId")))).getAsJsonObject();
            info.remove("messages");
            return ok(info);
        });

        // GuildApi.getServiceMessage: key, accId -> the service account's message under that key
        s.route("POST", "/api/v1/service/message", true, r -> {
            JsonObject messages = service(r.require("accId")).getAsJsonObject("messages");
            String key = r.require("key");
            if (messages == null || !messages.has(key)) {
                throw failure("消息不存在");
            }
            return ok(messages.get(key));
        });
    }

    private JsonObject service(String accId) {
        for (JsonElement e : array(s.state, "serviceAccounts")) {
            if (accId.equals(str(e.getAsJsonObject(), "nimAccId"))) {
                return e.getAsJsonObject();
            }
        }
        throw failure("服务号不存在");
    }

    /** Compares dotted versions numerically ("1.4.4" < "1.10.0"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
