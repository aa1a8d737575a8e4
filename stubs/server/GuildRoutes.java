// Stand-in for the app server's general endpoints: system config, service accounts.
package server;

import static server.GuildServer.array;
import static server.GuildServer.obj;
import static server.GuildServer.ok;

class GuildRoutes {
    private final GuildServer s;

    GuildRoutes(GuildServer server) {
        this.s = server;
    }

    void register() {
        s.route("GET", "/api/v1/app/config", false, r -> ok(s.state.getAsJsonObject("systemConfig")));

        // GuildApi.getMpList: each service account's nimAccId, nickName and photo
        s.route("GET", "/api/v1/service/list", true, r -> ok(obj("users", array(s.state, "serviceAccounts"))));
    }
}
