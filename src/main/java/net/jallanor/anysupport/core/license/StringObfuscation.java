/*
 * Stand-in for the project's own StringObfuscation, which hides strings. It holds no hidden data
 * and decodes nothing: it only lets its caller compile and run (the caller does not use the
 * result).
 */
package net.jallanor.anysupport.core.license;

public class StringObfuscation {

    public String getData2() {
        return "";
    }

    /**
     * Decodes nothing; always returns an empty string.
     */
    public String AesDecrypt(String data) {
        return "";
    }
}
