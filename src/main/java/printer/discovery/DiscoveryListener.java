/*
 * Callbacks a discoverer calls for each printer found, on completion, and on errors.
 */
package printer.discovery;

public interface DiscoveryListener {
    void onPrinterFound(DiscoveredPrinter printer);
    void onDiscoveryFinished();
    void onDiscoveryError(String message);
}
