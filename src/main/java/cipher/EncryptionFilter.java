package cipher;

import java.util.Set;

/**
 * The session store's encryptionFilter: which variables arrive encrypted (by name) and the
 * cipher that decrypts their values.
 */
public final class EncryptionFilter {
	public final Set<String> names;
	public final VarCipher cipher;

	public EncryptionFilter(Set<String> names, VarCipher cipher) {
		this.names = names;
		this.cipher = cipher;
	}

	public boolean shouldDecrypt(String name) {
		return names.contains(name);
	}
}
