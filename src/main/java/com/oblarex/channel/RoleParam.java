/*
 * Plain holder for a role's server id, level, name and party name. The field names match the keys
 * of the doUpdateRole JSON used in MainActivityTest.
 */
package com.oblarex.channel;

public class RoleParam {

    public String serverid;
    public String rolelevel;
    public String rolename;
    public String partyname;

    public String getServerid() {
        return serverid;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getRolename() {
        return rolename;
    }

    public String getPartyname() {
        return partyname;
    }
}
