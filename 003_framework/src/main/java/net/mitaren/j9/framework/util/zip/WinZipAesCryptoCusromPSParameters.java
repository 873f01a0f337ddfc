/*
 * Supplies one password, fixed at construction, for reading and writing every AES-encrypted zip
 * entry, with key strength locked at 128 bits; a null or empty password is rejected up front.
 */
package net.mitaren.j9.framework.util.zip;

import de.schlichtherle.truezip.crypto.param.AesKeyStrength;
import de.schlichtherle.truezip.zip.WinZipAesParameters;
import de.schlichtherle.truezip.zip.ZipKeyException;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.StringUtil;

public class WinZipAesCryptoCusromPSParameters implements WinZipAesParameters {

	private String ps;

	public WinZipAesCryptoCusromPSParameters(String ps) {
		if (StringUtil.checkNullOrEmpty(ps)) {
			throw InfrastructureException.error("ps is empty");
		}
		this.ps = ps;
	}

	public byte[] getWritePassword(String entryName) throws ZipKeyException {
		// The entry name is ignored, and the bytes use the platform default charset.
		return ps.getBytes();
	}

	public byte[] getReadPassword(String entryName, boolean retry) throws ZipKeyException {
		// On a retry after a failed attempt the same password would fail again, so the request is
		// refused at once.
		if (retry) {
			throw new ZipKeyException("Unknown password.");
		}
		return ps.getBytes();
	}

	public AesKeyStrength getKeyStrength(String entryName) throws ZipKeyException {
		return AesKeyStrength.BITS_128;
	}

	public void setKeyStrength(String entryName, AesKeyStrength keyStrength) throws ZipKeyException {
		if (AesKeyStrength.BITS_128 != keyStrength) {
			throw new ZipKeyException("aes keystrength mismatch");
		}
	}

}
