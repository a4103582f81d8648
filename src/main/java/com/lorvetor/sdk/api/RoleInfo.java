/*
 * Immutable role description passed to onEnterGame and exit; XiWanSdkHelper forwards all three
 * fields to XiWan, while the base bridge only logs the role id.
 */
package com.lorvetor.sdk.api;

/**
 * The player's role as the game enters it.
 */
public class RoleInfo {
    private final String serverId;
    private final String roleId;
    private final String roleName;

    public RoleInfo(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
