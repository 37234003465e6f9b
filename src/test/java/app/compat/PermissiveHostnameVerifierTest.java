package app.compat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;

public class PermissiveHostnameVerifierTest {
    /**
     * Captured when the test instance is created, so the after-hook can restore the process-wide
     * default.
     */
    private final HostnameVerifier platformDefault = HttpsURLConnection.getDefaultHostnameVerifier();

    @After
    public void restoreDefault() {
        HttpsURLConnection.setDefaultHostnameVerifier(platformDefault);
    }

    @Test
    public void handsTheDecisionToThePlatformDefault() {
        List<String> asked = new ArrayList<>();
        boolean[] answer = {true};
        // The fake default records each host and returns answer[0], so the verdict can be traced
        // to it.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            asked.add(host);
            return answer[0];
        });
        X509Certificate[] noCerts = new X509Certificate[0];

        // Even with no certificates and a null third argument, the result follows the default's
        // answer.
        assertTrue(PermissiveHostnameVerifier.INSTANCE.verify(noCerts, "example.org", null));
        answer[0] = false;
        assertFalse(PermissiveHostnameVerifier.INSTANCE.verify(noCerts, "example.net", null));
        // Both hosts reached the default, in call order.
        assertTrue(asked.equals(List.of("example.org", "example.net")));
    }
}
