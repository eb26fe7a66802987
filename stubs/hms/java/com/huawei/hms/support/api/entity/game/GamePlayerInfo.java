/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {

    public String area;
    public String rank;
    public String role;
    public String sociaty;
}
