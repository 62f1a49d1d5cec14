/* Stand-in for the Hyphenate IM SDK (written from this app's calls): a cipher helper; init(mode) sets up an AES cipher in that mode. */
package com.hyphenate.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class CryptoUtils {
    private Cipher cipher;

    public void init(int mode) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            cipher = Cipher.getInstance("AES");
            cipher.init(mode, generator.generateKey());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
