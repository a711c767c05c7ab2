/*
 * Checked exception carrying a text reason for a failed discovery.
 */
package printer.discovery;

public class DiscoveryException extends Exception {

    private static final long serialVersionUID = 6702397112348068699L;

    public DiscoveryException(String reason) {
        super(reason);
    }
}
