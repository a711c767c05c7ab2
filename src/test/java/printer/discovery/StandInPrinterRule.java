/*
 * JUnit rule that gives each test a fresh StandInPrinter on free loopback ports and aims network
 * discovery at it through system properties. after() stops the printer and removes the properties,
 * so later tests do not inherit them.
 */
package printer.discovery;

import org.junit.rules.ExternalResource;

import standin.printer.StandInPrinter;

/**
 * Starts a stand-in printer for each test and points network discovery at it, with a short
 * timeout.
 */
public class StandInPrinterRule extends ExternalResource {

    private final String hardwareAddress;
    public StandInPrinter printer;

    public StandInPrinterRule(String hardwareAddress) {
        this.hardwareAddress = hardwareAddress;
    }

    @Override
    protected void before() throws Throwable {
        // The serial is fixed at SN-7, which the tests assert. start must run before
        // getDiscoveryPort, which is only valid once the sockets are bound.
        printer = new StandInPrinter(hardwareAddress, "SN-7");
        printer.start();
        System.setProperty("printer.discovery.address", "127.0.0.1");
        System.setProperty("printer.discovery.port", String.valueOf(printer.getDiscoveryPort()));
        // The timeout of "300" keeps every discovery wait in these tests short.
        System.setProperty("printer.discovery.timeout", "300");
    }

    @Override
    protected void after() {
        printer.stop();
        System.clearProperty("printer.discovery.address");
        System.clearProperty("printer.discovery.port");
        System.clearProperty("printer.discovery.timeout");
    }
}
