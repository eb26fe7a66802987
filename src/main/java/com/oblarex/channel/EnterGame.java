/*
 * Plain holder of three strings, server id, level and role name, exposed as public fields and
 * getters.
 */
package com.oblarex.channel;

public class EnterGame {

    public String serverId;
    public String level;
    public String roleName;

    public String getServerId() {
        return serverId;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleName() {
        return roleName;
    }
}
