/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.utils, no registry serves it):
 * FileNameGenerator, the cache file name of a URL (the MD5 of the URL in hex), so that one URL
 * always maps to one file.
 */
package com.obrobex.baseadlib.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileNameGenerator {

    public String getFileName(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
