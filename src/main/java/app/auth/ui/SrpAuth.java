/*
 * Client side of an SRP password exchange with the host, carried as serialised tables in "srp"
 * messages. handleChallenge checks the protocol parameters and stores the password transform.
 * prepareSrp then builds a fresh client holding the transformed password, a new SrpSession with
 * random secret a and public A, and the init state. Each continueSrp call advances one step: send
 * A, answer the host's Salt and B with proof M1, then check the host's M2. On success it derives a
 * 16-byte key from the shared secret and stores it on the session.
 */
package app.auth.ui;

import androidx.compose.runtime.x0_2;

import codec.Base642;
import app.sytevio.SyteVioHandler;
import app.settings2.AuthManager;
import comm.pipe.XorChecksum;
import app.log.Logger2;
import app.remotecontrol.Dispatcher;
import dorverex.EventDispatcher;
import app.animation.AnimationHost;
import app.srp.SrpSession;
import app.util2.CommonHelpers;
import com.quamevio.viewer.Authentication.AuthenticationView;

import com.ec.sytevio.SerializationException;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public abstract class SrpAuth extends InputCommand
{
    /**
     * Holds the challenge's x parameter; prepareSrp reads it, so handleChallenge must run first.
     */
    public String transform;
    /**
     * Null until prepareSrp runs, which stores the password in c, the SrpSession in d, the
     * exchange state in b and the send flag in a.
     */
    public x0_2 client = null;

    public SrpAuth(String authType, AuthState inputPage)
    {
        super(authType, inputPage);
    }

    @Override
    public boolean handleResult(int contextID, int result)
    {
        // Context 9093 is the page AccessCodeAuth shows, and result 1 takes the typed text as the
        // password and starts a new SRP run. Any other pair goes to the base class and returns
        // true.
        if (contextID == 9093 && result == 1)
        {
            String password = "";

            AuthenticationView view = authView;
            if (view.authStep != null) password=view.authStep.getText();

            EventDispatcher dispatcher = EventDispatcher.getInstance();
            dispatcher.lastSuccessTime = System.currentTimeMillis();
            clearPending();
            responseData = password;

            // A new client is built for every submission, so a retry after a wrong code starts
            // again from init with a fresh A.
            prepareSrp();
            return (AuthState.authActive == continueSrp(""));
        }

        super.handleResult(contextID, result);
        return true;
    }

    @Override
    public boolean handleChallenge(String challenge)
    {
        // All three parameters must match, ignoring case; otherwise the challenge is logged and
        // rejected.
        if ("srp".equalsIgnoreCase(AuthManager.getQueryParam("proto", challenge)) &&
            "idlc".equalsIgnoreCase(AuthManager.getQueryParam("cs", challenge)) &&
            "tlssrp1024".equalsIgnoreCase(AuthManager.getQueryParam("dp", challenge)))
        {
            transform = AuthManager.getQueryParam("x", challenge);

            // Only the null and md5hex transforms are accepted, and the input page is shown only
            // when one was given.
            if ("null".equalsIgnoreCase(transform) || "md5hex".equalsIgnoreCase(transform))
            {
                if (inputPage != null)
                    showInputPage(challenge);
            }
            else
            {
                Logger2.debug("Got bad challenge:".concat(challenge));
                Logger2.debug("Missing or bad password transform ");
                return false;
            }
        }
        else
        {
            Logger2.debug("Got bad challenge:".concat(challenge));
            Logger2.debug("Missing or bad domain parameters");
            return false;
        }

        return true;
    }

    @Override
    public AuthState handleMessage(String key, String value)
    {
        // Host replies under the "srp" key feed the next exchange step; other keys go to the base
        // class.
        if (key.equals("srp"))
            return continueSrp(value);
        else
            return super.handleMessage(key, value);
    }

    public final AuthState continueSrp(String data)
    {
        String userName = (String)this.replacementText;
        String password = (String)client.c;
        SrpSession algorithm = (SrpSession)client.d;
        Hashtable xml;

        // Empty data gives an empty table, as in the first step, where no host data exists yet.
        if (data.length()>0)
        {
            try
            {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // External entities and external DTD loading are turned off, and features the
                // parser does not know are skipped.
                disableParserFeature(spf, "http://xml.org/sax/features/external-general-entities");
                disableParserFeature(spf, "http://xml.org/sax/features/external-parameter-entities");
                disableParserFeature(spf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
                spf.setXIncludeAware(false);
                SAXParser parser = spf.newSAXParser();
                SyteVioHandler xmlHandler = new SyteVioHandler();
                parser.parse(new InputSource(new StringReader(data)), xmlHandler);
                xmlHandler.finishDocument();
                xml = xmlHandler.parsedXml;
            }
            catch (SAXException e)
            {
                // Malformed XML surfaces as IllegalArgumentException and a read failure as Error,
                // while a parser configuration failure leaves xml null.
                throw new IllegalArgumentException(e.getMessage());
            }
            catch (IOException e)
            {
                throw new Error(e.getMessage());
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
                xml = null;
            }
        }
        else
            xml = new Hashtable();

        Hashtable xmlOut = new Hashtable();

        // client.a marks that there is a message to send to the host
        client.a=false;
        // Only one branch runs per call, chosen by the state saved in client.b. The labelled block
        // lets a missing field jump to the send and result code with the state set to error.
        AuthState pageResult = (AuthState)client.b;

        step:
        if (pageResult == AuthState.init)
        {
            // AnswerSize is the modulus length in bytes, for example 128 for a 1024-bit modulus,
            // and is passed to toBytes with A.
            int AnswerSize = SrpSession.MODULUS.bitLength() / 8;
            String answer = Base642.encode(SrpSession.toBytes(algorithm.publicA, AnswerSize));
            xmlOut.put("Id", "");
            xmlOut.put("A", answer);

            client.a=true;
            client.b=AuthState.sentUA;
        }
        else if (pageResult == AuthState.sentUA)
        {
            String Salt = Objects.toString(xml.get("Salt"), null);
            String BStr = Objects.toString(xml.get("B"), null);

            // Salt and B must both be present; otherwise the state becomes error and nothing is
            // sent, since the send flag was cleared above.
            if (Salt == null || BStr == null)
            {
                Logger2.error("CSRPAuthClient.continueAuth() - Salt or B is empty");
                client.b = AuthState.error;
                break step;
            }

            byte[] SaltBytes = Base642.decode(Salt);

            // An empty password falls back to the Salt text as the password input.
            if (password.length() > 0)
                algorithm.computePasswordKey(password, SaltBytes);
            else
                algorithm.computePasswordKey(Salt, SaltBytes);

            BigInteger B = new BigInteger(BStr, 16);
            BigInteger publicA = algorithm.publicA;
            Dispatcher dispatcher = algorithm.digest;
            MessageDigest hash = (MessageDigest)dispatcher.target;
            BigInteger modulus = algorithm.modulus;
            algorithm.serverB = B;

            // A value of B at or below 1, or a multiple of N, is refused with an exception rather
            // than an error state.
            if (B.compareTo(BigInteger.ONE) <= 0 || algorithm.serverB.mod(modulus).equals(BigInteger.ZERO))
                throw new IllegalArgumentException("Illegal value of B");

            // A, B and S are all written at the modulus byte length before hashing, so the host
            // must hash the same widths for the proofs to match.
            byte[] aBytes = SrpSession.toBytes(publicA, modulus.bitLength() / 8);
            byte[] bBytes = SrpSession.toBytes(algorithm.serverB, modulus.bitLength() / 8);

            // u = H(A | B)
            dispatcher.reset2();
            dispatcher.update2(aBytes.length, aBytes);
            dispatcher.update2(bBytes.length, bBytes);
            BigInteger u = new BigInteger(1, hash.digest());
            // A zero u is refused because it would drop x from the exponent of S.
            if (u.equals(BigInteger.ZERO))
                throw new IllegalArgumentException("Illegal value of u");

            // S = (B - 3 * g^x) ^ (a + u * x) mod N
            algorithm.sharedSecret = algorithm.serverB.subtract(algorithm.generator.modPow(algorithm.passwordKey, modulus).multiply(BigInteger.valueOf(3L)))
                    .modPow(algorithm.privateA.add(u.multiply(algorithm.passwordKey)), modulus);

            // The base of S can be negative after the subtraction, but BigInteger.modPow still
            // gives a value in 0..N-1, which is then written at the modulus byte length.
            byte[] sBytes = SrpSession.toBytes(algorithm.sharedSecret, algorithm.modulus.bitLength() / 8);

            // M1 = H(A | B | S)
            dispatcher.reset2();
            dispatcher.update2(aBytes.length, aBytes);
            dispatcher.update2(bBytes.length, bBytes);
            dispatcher.update2(sBytes.length, sBytes);
            algorithm.clientProof = hash.digest();

            // expected M2 = H(A | M1 | S)
            dispatcher.reset2();
            dispatcher.update2(aBytes.length, aBytes);
            byte[] clientProof = algorithm.clientProof;
            dispatcher.update2(clientProof.length, clientProof);
            dispatcher.update2(sBytes.length, sBytes);
            // The expected M2 is computed now and kept until the host's reply arrives in the next
            // call.
            algorithm.serverProof = hash.digest();

            xmlOut.put("M1", Base642.encodeBytes(algorithm.clientProof.length, algorithm.clientProof));

            client.a=true;
            client.b=AuthState.sentM1;
        }
        else if (pageResult == AuthState.sentM1)
        {
            boolean authenticated = true;

            String ResultStr = Objects.toString(xml.get("M2"), null);
            if (ResultStr == null)
            {
                Logger2.error("CSRPAuthClient.continueAuth() - M2 is empty");
                client.b = AuthState.error;
                break step;
            }

            byte[] ResultBytes = Base642.decode(ResultStr);

            // The reply passes only when it decodes, a stored proof exists, the lengths match and
            // every byte equals the expected M2; any difference gives fail.
            if (ResultBytes != null && algorithm.serverProof != null && ResultBytes.length == algorithm.serverProof.length)
            {
                for (int index = 0; index < algorithm.serverProof.length; index++)
                    if (ResultBytes[index] != algorithm.serverProof[index]) {
                        authenticated = false;
                        break;
                    }
            }
            else
                authenticated = false;

            if (authenticated)
                client.b = AuthState.success;
            else
                client.b = AuthState.fail;
        }

        StringBuffer buffer = new StringBuffer(1024);

        try
        {
            // xmlOut is serialised even when nothing will be sent; after the sentM1 step it is
            // empty.
            CommonHelpers.serializeValue(xmlOut, buffer, false);
        }
        catch (SerializationException error)
        {
            throw new IllegalArgumentException(error.getMessage());
        }

        String dataToSend = buffer.toString();
        // Only the init and sentUA steps set the flag, so handling M2 or an error sends nothing.
        if (client.a)
        {
            manager.sendMessage("srp", dataToSend);
        }

        AuthState returnPage = client.b();

        if (returnPage == AuthState.authGood)
        {
            Logger2.debug("CSRPAuthV.continueSRP <" + userName + "> SRP authentication succeeded!");
            x0_2 a = client;

            // Key derivation runs only for a completed exchange; reaching it in any other state
            // throws InternalError.
            if (a == null || a.b() != AuthState.authGood)
                throw new InternalError("CSRPAuthV.deriveSessionKey_ called with uninitialized SRPAuthClient or incomplete authentication");

            SrpSession alg = (SrpSession)client.d;
            byte[] secBytes = SrpSession.toBytes(alg.sharedSecret, alg.modulus.bitLength() / 8);

            // derive a 16-byte session key: hash(secret | counter) blocks, MGF1 style
            int digestSize=16;

            Dispatcher dispatcher2 = alg.digest;
            MessageDigest hash;
            hash = (MessageDigest)dispatcher2.target;

            byte[] rc2;

            int shaSize=hash.getDigestLength();

            // loopCount counts the whole digests that fit in 16 bytes, and the last pass copies
            // only the remainder. With a 20-byte digest loopCount is 0 and one pass copies 16
            // bytes; with a 16-byte digest, passes 0 and 1 copy 16 and 0 bytes.
            int loopCount=digestSize/shaSize;
            byte[] keyVals=new byte[digestSize];
            byte[] maskval=new byte[4];
            dispatcher2.reset2();
            int i;
            for (i = 0; i <= loopCount ;i++)
            {
                // The counter is appended big-endian in four bytes, so block 1 hashes the secret
                // followed by 00 00 00 01.
                maskval[0] = (byte)((i >> 24) & 255);
                maskval[1] = (byte)((i >> 16) & 255);
                maskval[2] = (byte)((i >> 8) & 255);
                maskval[3] = (byte)(i & 255);

                dispatcher2.update2(secBytes.length, secBytes);
                dispatcher2.update2(4, maskval);

                rc2=hash.digest();

                if (i<loopCount)
                    System.arraycopy(rc2, 0,keyVals,i*shaSize,shaSize);
                else
                {
                    //only take whats needed.
                    System.arraycopy(rc2, 0,keyVals,i*shaSize,digestSize-(i*shaSize));
                }
            }

            // The key is stored Base64-encoded as the session's label, which goes on with the cipher.
            ((AnimationHost) manager.session).label = Base642.encodeBytes(keyVals.length, keyVals);
        }
        else
        {
            if (returnPage == AuthState.authBad)
                Logger2.debug("CSRPAuthV.continueSRP <" + userName + "> SRP authentication failed!");
            else if (returnPage != AuthState.authActive)
                Logger2.error("CSRPAuthV.continueSRP <" + userName + "> SRP authentication error! Aborting...");
        }

        return returnPage;
    }

    /**
     * Turns off one SAX feature and leaves a parser that does not recognise or support it as it
     * is; a ParserConfigurationException still reaches the caller.
     */
    private static void disableParserFeature(SAXParserFactory spf, String feature) throws ParserConfigurationException
    {
        try
        {
            spf.setFeature(feature, false);
        }
        catch (SAXNotRecognizedException | SAXNotSupportedException e)
        {
            // parser does not offer this feature
        }
    }

    public final void prepareSrp()
    {
        // responseData holds the raw password, either the typed code from handleResult or whatever
        // was stored before, as in the guest flow.
        final String sessionKey = (String)responseData;
        String passwordToSend = sessionKey;

        // A transform of "null" sends the password as is, and "md5hex" sends the Base64 form of
        // the XorChecksum.newDigest() digest of its UTF-8 bytes. Any other value throws.
        if (!transform.equalsIgnoreCase("null"))
        {
            if (transform.equalsIgnoreCase("md5hex"))
            {
                byte[] bytes = sessionKey.getBytes(StandardCharsets.UTF_8);
                byte[] pd = XorChecksum.newDigest().digest(bytes);
                String b64 = Base642.encode(pd);

                passwordToSend = b64;
            }
            else
            {
                String error="Unknown transform:".concat(transform);
                throw new IllegalArgumentException(error);
            }
        }

        {
            x0_2 client = new x0_2();
            client.c=passwordToSend;

            Object init=SrpSession.RANDOM;
            BigInteger g = SrpSession.GENERATOR;
            BigInteger n = SrpSession.MODULUS;
            SecureRandom rbg = SrpSession.RANDOM;
            Dispatcher dispatcher = new Dispatcher();
            int bitLength = n.bitLength();

            SrpSession sa=new SrpSession();
            sa.generator=g;
            sa.modulus=n;
            sa.random=rbg;
            sa.digest=dispatcher;

            // Both arguments equal the modulus bit length, so the secret gets that many random
            // bits, 1024 for a 1024-bit modulus; values of 0 or 1 are drawn again.
            int secretBits = Math.min(n.bitLength(), bitLength * 2);
            BigInteger ClientSecret;
            do {
                ClientSecret = new BigInteger(secretBits, sa.random);
                sa.privateA = ClientSecret;
            } while (ClientSecret.compareTo(BigInteger.ONE) <= 0);

            // A = g^a mod N, which the first continueSrp call sends.
            sa.publicA = sa.generator.modPow(ClientSecret, sa.modulus);

            // The new client starts in init with nothing pending to send and replaces any earlier
            // one.
            client.d = sa;
            client.b = AuthState.init;
            client.a = false;

            this.client = client;
        }
    }
}
