// Stand-in for the IM UIKit's TeamProvider: the teams of the in-memory IM.
package com.netease.nim.uikit.api.model.team;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamProvider {
    /** Null for an unknown team. */
    public Team getTeamById(String teamId) {
        return NimStandIn.getTeam(teamId);
    }
}
