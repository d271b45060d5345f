/*
 * Returns a random UUID with its hyphens removed, giving 32 hex characters.
 */
package net.welvalix.sifa.aclient.util;

import java.util.UUID;

/**
 * 生成32位设备唯一ID。
 */
public class UniqueUtil {

    public static String getUniqueID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
