/*
 * Starts a multicast network search and hands the caller's listener straight to it.
 */
package printer.discovery;

import printer.status.MulticastDiscoverer;

public class NetworkDiscoverer {

    public static void discover(final DiscoveryListener listener) throws UnsupportedUrlException {
        final MulticastDiscoverer discoverer = new MulticastDiscoverer();
        discoverer.discover(listener);
    }
}
