package app.srp;

import app.remotecontrol.Dispatcher;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The values of one SRP-6 exchange over the 1024-bit group of RFC 5054 (g = 2), with SHA-1 as the
 * hash (digest). SrpAuth does the protocol steps; this holds the numbers and the password key.
 */
public final class SrpSession {
    public static final BigInteger MODULUS = new BigInteger(
            "EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C9C256576D674DF7496EA81D3383B4813D692C6E0E0D5D8E2"
            + "50B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B297BCF1885C529F566660E57EC68EDBC3C05726CC0"
            + "2FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3", 16);
    public static final BigInteger GENERATOR = BigInteger.valueOf(2);
    public static final SecureRandom RANDOM = new SecureRandom();

    public BigInteger generator;
    public BigInteger modulus;
    public SecureRandom random;
    public Dispatcher digest;
    public BigInteger privateA;
    public BigInteger publicA;
    public BigInteger serverB;
    public BigInteger passwordKey;
    public BigInteger sharedSecret;
    public byte[] clientProof;
    public byte[] serverProof;

    /** x = H(salt | H(password)). */
    public void computePasswordKey(String password, byte[] salt) {
        MessageDigest hash = (MessageDigest) digest.target;
        byte[] inner = hash.digest(password.getBytes(StandardCharsets.UTF_8));
        hash.update(salt);
        passwordKey = new BigInteger(1, hash.digest(inner));
    }

    /** The unsigned big-endian bytes of value, left-padded with zeros to length. */
    public static byte[] toBytes(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        int skip = raw.length > 1 && raw[0] == 0 ? 1 : 0;
        int size = raw.length - skip;
        byte[] out = new byte[Math.max(length, size)];
        System.arraycopy(raw, skip, out, out.length - size, size);
        return out;
    }
}
