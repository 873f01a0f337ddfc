/*
 * Gives TrueZIP the password and fixed 128-bit key strength for WinZip AES entries, filling its
 * password table once when the class is loaded.
 */
package net.mitaren.j9.framework.util.zip;

import de.schlichtherle.truezip.crypto.param.AesKeyStrength;
import de.schlichtherle.truezip.zip.WinZipAesParameters;
import de.schlichtherle.truezip.zip.ZipKeyException;

import java.util.HashMap;
import java.util.Map;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.StringUtil;

/**
 * Singleton holding passwords keyed by entry name. Only the entry "data" is registered, so reading
 * or writing any other entry throws ZipKeyException. Its password is the setting zipPassword, or
 * the built-in default when that is not set.
 */
public class WinZipAesCryptoParameters implements WinZipAesParameters {
	// 条目名，密码
    private static Map<String,String > psCache = new HashMap<String,String>();

    private static WinZipAesCryptoParameters instance = new WinZipAesCryptoParameters();
    private static final String defaultPass = "helloWorld";

    static{
        // This block must stay after psCache's declaration: static initializers run in textual
        // order, and init writes into that map.
        instance.init();
    }

    private WinZipAesCryptoParameters(){
    }

    public static WinZipAesCryptoParameters getInstance(){
        return instance;
    }

    private void init() {
        // Read once at class load, so a later change to zipPassword is not seen by this instance.
        String pass = ConfigAbs.getConfig().getAttribute("zipPassword");
        psCache.put("data", StringUtil.checkNullOrEmpty(pass) ? defaultPass : pass);
    }

    @Override
    public byte[] getWritePassword(String entryName) throws ZipKeyException {
        String string = psCache.get(entryName);
        if (string == null){
            throw new ZipKeyException("entry is null.");
        }
        // Bytes use the platform default charset, so a non-ASCII password must encode the same way
        // wherever the archive is opened.
        return string.getBytes();
    }

    @Override
    public byte[] getReadPassword(String entryName, boolean invalid) throws ZipKeyException {
        // A retry after a failed password is refused before the lookup, since the table holds only
        // one password per entry.
        if (invalid)
            throw new ZipKeyException("Unknown password.");
        String string = psCache.get(entryName);
        if (string == null)
            throw new ZipKeyException("entry is null.");
        return string.getBytes();
    }

    @Override
    public AesKeyStrength getKeyStrength(String entryName) throws ZipKeyException {
        // Every entry uses 128-bit AES; setKeyStrength below accepts only this value and throws on
        // any other.
        return AesKeyStrength.BITS_128;
    }

    @Override
    public void setKeyStrength(String entryName, AesKeyStrength aesKeyStrength) throws ZipKeyException {
        if (AesKeyStrength.BITS_128 != aesKeyStrength)
            throw new ZipKeyException("aes keystrength mismatch");
    }

}
