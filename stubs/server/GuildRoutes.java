// Stand-in for the app server's general endpoints: system config, service accounts.
package server;

import static server.GuildServer.array;
import static server.GuildServer.obj;
import static server.GuildServer.ok;

class GuildRoutes {
    private final GuildServer server;

    GuildRoutes(GuildServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/api/v1/app/config", false, r -> ok(server.state.getAsJsonObject("systemConfig")));

        // GuildApi.getMpList: each service account's nimAccId, nickName and photo
        server.route("GET", "/api/v1/service/list", true, r -> ok(obj("users", array(server.state, "serviceAccounts"))));
    }
}
