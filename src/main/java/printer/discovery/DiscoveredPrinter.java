package printer.discovery;

import com.labelprint.sdk.comm.PrinterConnection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base type for discovered printers. Here equals and hashCode use only the address, so subclasses
 * that keep them match by address alone.
 */
public abstract class DiscoveredPrinter implements Serializable {
    private static final long serialVersionUID = 5598511030343358383L;

    /***
     * Printer address. The contents are depending on its(Printer) type.
     * e.g. For a network printer it is a hostname,
     *      for a Bluetooth printer it is a MAC Address.
     */
    public final String address;

    /**
     * getAttributes returns this same map, so changes made by callers show up here.
     */
    protected Map<String, String> attributes;

    public DiscoveredPrinter(String address) {
        this.address = address;
        this.attributes = new HashMap<>();
    }

    public abstract PrinterConnection createConnection();

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DiscoveredPrinter)
            return ((DiscoveredPrinter) o).address.equals(address);
        return false;
    }

    @Override
    public int hashCode() {
        return ("DiscoveredPrinter"+address).hashCode();
    }

    @Override
    public String toString() {
        return address;
    }
}
