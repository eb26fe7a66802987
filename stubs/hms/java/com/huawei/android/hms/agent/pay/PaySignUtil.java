/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.android.hms.agent.pay;

import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {

    public static String calculateSignString(PayReq req, String key) {
        return sign(req, key);
    }

    public static boolean checkSign(PayResultInfo info, String key) {
        return sign(info, key).equals(info.sign);
    }

    /** A digest of the public fields but sign, sorted by name as k=v&amp;..., and the key. */
    private static String sign(Object o, String key) {
        Map<String, Object> fields = new TreeMap<>();
        try {
            for (Field f : o.getClass().getFields()) {
                if (!f.getName().equals("sign") && f.get(o) != null) {
                    fields.put(f.getName(), f.get(o));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        return GameLoginSignUtil.digest(text + key);
    }
}
