package cipher;

/**
 * Decrypts the value of a session variable that arrives encrypted.
 */
public interface VarCipher {
	String decrypt(String value);
}
