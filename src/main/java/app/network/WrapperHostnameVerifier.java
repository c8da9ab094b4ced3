package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Put on every HTTPS connection of the app's Volley queue in place of the connection's own
 * verifier; host names are checked by the verifier it wraps.
 */
public class WrapperHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier wrapped;

    public WrapperHostnameVerifier(HostnameVerifier wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return wrapped != null && wrapped.verify(hostname, session);
    }
}
