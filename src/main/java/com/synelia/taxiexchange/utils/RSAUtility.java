package com.synelia.taxiexchange.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts card data with the server's RSA public key (the raw text of GET customers/cards/rsa:
 * Base64 of the X.509 key, PEM header lines allowed). RSA/ECB/PKCS1Padding; a text longer than one
 * block is encrypted in blocks of at most keyBytes - 11 bytes, the cipher blocks concatenated and
 * Base64-encoded.
 */
public class RSAUtility {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String plain, String publicKey)
            throws GeneralSecurityException, IOException {
        StringBuilder keyText = new StringBuilder();
        for (String line : publicKey.trim().split("\n")) {
            if (!line.startsWith("-----")) {
                keyText.append(line.trim());
            }
        }
        byte[] keyBytes = Base64.decode(keyText.toString(), Base64.DEFAULT);
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = plain.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
