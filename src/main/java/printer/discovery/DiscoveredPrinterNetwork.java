/*
 * Describes a printer found on the network and keeps its address and ports as string attributes. A
 * raw TCP or JSON-capable connection is chosen from those attributes. The map constructor adopts a
 * discovery-filled attribute map as is and takes the address from its ADDRESS entry. Unlike the
 * base class, equality needs both the address and the serial number to match.
 */
package printer.discovery;

import com.labelprint.sdk.comm.JsonTcpConnection;
import com.labelprint.sdk.comm.PrinterConnection;
import com.labelprint.sdk.comm.TcpConnection;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DiscoveredPrinterNetwork extends DiscoveredPrinter {

    private static final long serialVersionUID = -8672214006905822089L;

    public DiscoveredPrinterNetwork(String address, int port) {
        super(address);
        this.attributes.put("ADDRESS", address);
        this.attributes.put("PORT_NUMBER", String.valueOf(port));
    }

    /**
     * The map is stored by reference rather than copied, so later changes to it affect this
     * printer's connection and equality.
     */
    public DiscoveredPrinterNetwork(Map<String,String> attributes) {
        super(attributes.get("ADDRESS"));
        this.attributes = attributes;
    }

    @Override
    public PrinterConnection createConnection() {
        String address = attributes.get("ADDRESS");
        String rawPortStr = attributes.get("PORT_NUMBER");
        String jsonPortStr = attributes.get("JSON_PORT_NUMBER");

        // A missing, empty or "0" JSON port gives a plain TcpConnection. For example, PORT_NUMBER
        // "9100" and JSON_PORT_NUMBER "9200" give a JsonTcpConnection on both ports. A non-numeric
        // or missing port string makes parseInt throw NumberFormatException.
        if(jsonPortStr == null || jsonPortStr.length() == 0 || Integer.parseInt(jsonPortStr) == 0) {
            return new TcpConnection(address, Integer.parseInt(rawPortStr));
        } else {
            return new JsonTcpConnection(address,Integer.parseInt(rawPortStr),Integer.parseInt(jsonPortStr));
        }
    }

    @Override
    public boolean equals(Object o) {
        if ( ! (o instanceof DiscoveredPrinterNetwork))
            return false;
        if ( o == this )
            return true;

        DiscoveredPrinterNetwork other = (DiscoveredPrinterNetwork)o;

        // Printers are equal when both serial number and address match.
        String serialNumber = this.attributes.get("SERIAL_NUMBER");
        // A missing or empty serial is treated as "UNKNOWN", so two printers at one address that
        // both lack serials compare equal. A serial of " ABC " matches "ABC" after trimming.
        if(serialNumber == null || serialNumber.isEmpty()){
            serialNumber = "UNKNOWN";
        }
        String otherSerialNumber = other.getAttributes().get("SERIAL_NUMBER");
        if(otherSerialNumber == null || otherSerialNumber.isEmpty()){
            otherSerialNumber = "UNKNOWN";
        }

        return new EqualsBuilder()
                .append(serialNumber.trim(), otherSerialNumber.trim())
                .append(this.address, other.address)
                .isEquals();

    }

    @Override
    public int hashCode() {
        String serialNumber = this.attributes.get("SERIAL_NUMBER");
        if(serialNumber == null || serialNumber.isEmpty()){
            serialNumber = "UNKNOWN";
        }

        // Uses the same normalized serial and address as equals, so equal printers hash alike.
        return new HashCodeBuilder(47, 3)
                .append(this.address)
                .append(serialNumber.trim())
                .toHashCode();
    }
}
