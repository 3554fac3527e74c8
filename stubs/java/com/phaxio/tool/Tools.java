package com.phaxio.tool;

/**
 * Stand-in for the fax provider's Java client (phaxio-java): the helper the app feeds its hidden
 * configuration values to. This stand-in decodes NOTHING: turnStr returns its input unchanged
 * (null stays null). No cipher is applied and the key is not used.
 */
public final class Tools {
    private Tools() {
    }

    public static String turnStr(String value, String algorithm, byte[] key) {
        return value;
    }
}
