// Stand-in for the IM SDK's Team: a group session's id and name.
package com.netease.nimlib.sdk.team.model;

public interface Team {
    String getName();
}
