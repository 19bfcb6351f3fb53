/*
 * Checks that decoding a token payload fills nested claims, that missing claims fail even inside
 * the plan, and that a refresh response needs both tokens.
 */
package account.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.json.Json;
import org.junit.Test;

/** The claims of the session token, read from its payload as the account reads them. */
public class SynapseTokenTest {

    /**
     * Single quotes keep the JSON readable here; payload turns every one into a double quote
     * before decoding.
     */
    private static final String PLAN = "{'isTrial':true,'isActive':true,'pcLimit':5,'tier':'pro',"
            + "'description':'Pro','billingFrequency':'monthly'}";
    private static final String G2P = "{'memberKey':'m','membershipKey':'ms','accountKey':'a','isBeta':false,"
            + "'isNetNewUser':true,'plan':" + PLAN + "}";

    private static String payload(String g2p) {
        return ("{'sub':'u1','name':'Ann','email':'ann@example.com','sessionId':'s1','companyId':'c1',"
                + "'capabilities':['screen-blanking'],'planType':'paid','exp':4102444800,'g2p':" + g2p + "}")
                .replace('\'', '"');
    }

    /**
     * Decodes with the Json instance the token's companion supplies rather than Json.Default.
     */
    private static SynapseToken decode(String payload) {
        return SynapseToken.Companion.getSerializerDelegate()
                .decodeFromString(SynapseToken.Companion.serializer(), payload);
    }

    @Test
    public void decodesTheClaimsOfTheTokenPayload() {
        SynapseToken token = decode(payload(G2P));
        assertEquals("s1", token.getSessionId());
        assertArrayEquals(new String[] {"screen-blanking"}, token.getCapabilities());
        // exp is in epoch seconds and goes beyond the Int range
        assertEquals(4102444800L, token.getExp());
        assertTrue(token.getG2p().isNetNewUser());
        assertEquals(5, token.getG2p().getPlan().getPcLimit());
        assertEquals("monthly", token.getG2p().getPlan().getBillingFrequency());
    }

    @Test
    public void everyClaimDownToThePlanIsRequired() {
        try {
            // The leading comma is removed along with the field, so the plan stays valid JSON and
            // only the missing field makes decoding fail.
            decode(payload(G2P.replace(",'billingFrequency':'monthly'", "")));
            fail();
        } catch (MissingFieldException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("billingFrequency"));
        }
        try {
            // The replace runs after quoting, so it matches double quotes; exp's leading comma
            // goes too, leaving the claims valid JSON.
            decode(payload(G2P).replace(",\"exp\":4102444800", ""));
            fail();
        } catch (MissingFieldException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("exp"));
        }
    }

    @Test
    public void refreshResponseNeedsBothTokens() {
        // Decodes with Json.Default, unlike the token decode above.
        RefreshSynapseTokenModel model = Json.Default.decodeFromString(RefreshSynapseTokenModelSerializer.INSTANCE,
                "{\"accessToken\":\"a.b.c\",\"refreshToken\":\"r\"}");
        assertEquals("r", model.getRefreshToken());
        try {
            Json.Default.decodeFromString(RefreshSynapseTokenModelSerializer.INSTANCE, "{\"accessToken\":\"a.b.c\"}");
            fail();
        } catch (MissingFieldException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("refreshToken"));
        }
    }
}
