/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.android.hms.agent.game;

import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class GameLoginSignUtil {

    /** The sign that the stand-in's login gives a player: a digest of the player's data. */
    public static String authSign(GameUserData user) {
        return digest(user.playerId + "|" + user.playerLevel + "|" + user.ts);
    }

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void checkLoginSign(String appId, String cpId, String privateKey, String publicKey,
                                      GameUserData user, ICheckLoginSignHandler handler) {
        boolean ok = authSign(user).equals(user.gameAuthSign);
        handler.onCheckResult(ok ? "0" : "-1", ok ? "success" : "sign mismatch", ok);
    }
}
