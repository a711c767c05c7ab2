/*
 * Checked exception thrown when a URL is not in the format UrlDiscoverer accepts.
 */
package printer.discovery;

public class UnsupportedUrlException extends Exception {

    private static final long serialVersionUID = -3312981033819012767L;

    public UnsupportedUrlException(String reason) {
        super(reason);
    }
}
