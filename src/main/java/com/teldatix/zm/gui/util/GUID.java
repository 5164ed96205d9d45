package com.teldatix.zm.gui.util;

import java.util.UUID;

/**
 * Creates chat ids. An id travels as "chatId#ip:ip:", so it holds neither '#' nor ':'.
 */
public class GUID {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
