/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The module's raw calls: the one slot holds a token while the module's token file exists.
 */
package watchdata.pkcs.pkcs11.wrapper;

import java.io.File;
import java.security.SecureRandom;

public class PKCS11 {

	private final File m_file;
	private boolean m_bFinalized = false;
	private final SecureRandom m_random = new SecureRandom();

	public PKCS11(File tokenFile) {
		m_file = tokenFile;
	}

	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		checkInitialized();
		return (!tokenPresent || m_file.exists()) ? new long[] {0} : new long[0];
	}

	public void C_GenerateRandom(long hSession, byte[] randomData) throws PKCS11Exception {
		checkInitialized();
		if (!m_file.exists()) {
			throw new PKCS11Exception(PKCS11Exception.CKR_DEVICE_REMOVED);
		}
		m_random.nextBytes(randomData);
	}

	public void C_Finalize(Object reserved) throws PKCS11Exception {
		checkInitialized();
		m_bFinalized = true;
	}

	private void checkInitialized() throws PKCS11Exception {
		if (m_bFinalized) {
			throw new PKCS11Exception(PKCS11Exception.CKR_CRYPTOKI_NOT_INITIALIZED);
		}
	}
}
