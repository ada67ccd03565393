/*
 * Encrypts UTF-8 text with AES in CFB mode without padding, using the key's UTF-8 bytes as both
 * key and IV, and returns base64 on a single line.
 */
package com.valrivel.fjwzydtfw.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES 加密（CFB 模式，16 字节密钥兼作向量），结果为 base64 文本
 */
public class AESUtil {

    public static String aesEncryptCFB(String text, String key) throws Exception {
        // Because the same bytes also serve as the IV, the key must be exactly 16 UTF-8 bytes, or
        // init throws.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        // CFB needs no padding, so the ciphertext is as long as the input: 5 bytes in give 5 bytes
        // out and 8 base64 characters.
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
