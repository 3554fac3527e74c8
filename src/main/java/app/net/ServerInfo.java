/*
 * Immutable host and port pair, parsed from a URL by from. Holder keeps one shared instance in a
 * volatile static field, so a value written by one thread is seen by the others.
 */
package app.net;

import java.net.URI;

/**
 * The fax server's address: host and port of the server setting (AppUtils.getServerUrl, the
 * setting faxapp.server; default http://127.0.0.1:8765). Holder.instance is the address last read.
 */
public final class ServerInfo {
    public final String host;
    public final int port;

    public ServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The host and port of a server URL; without a port, the scheme's default. */
    public static ServerInfo from(String url) {
        // URI.create throws IllegalArgumentException on malformed text; getHost may be null, e.g.
        // for a URL without an authority.
        URI uri = URI.create(url);
        int port = uri.getPort();
        if (port < 0) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        return new ServerInfo(uri.getHost(), port);
    }

    public static final class Holder {
        public static volatile ServerInfo instance = from("http://127.0.0.1:8765");

        private Holder() {
        }
    }
}
