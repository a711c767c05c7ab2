package printer.status;

import java.util.EnumSet;
import java.util.Set;

/**
 * An enumeration of control protocols.
 */
public enum ControlProtocol {
    /**
     * UNKNOWN has value 0, so fromMask never returns it. A mask sharing no bit with SGD or SNMP
     * gives an empty set.
     */
    UNKNOWN(0, "Unknown"),
    SGD(1, "SGD"),
    SNMP(2, "SNMP");

    private final int value;
    private final String label;

    /**
     * Constructs a control protocol enumeration.
     *
     * @param value The value of the protocol.
     * @param label The label of the protocol.
     */
    private ControlProtocol(final int value, final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Translates the value into encoded control protocols.
     *
     * @param value The encoded value within which protocols are embedded.
     * @return The set of protocols encoded with the given value.
     */
    public static Set<ControlProtocol> fromMask(final int value) {
        final ControlProtocol[] elements = ControlProtocol.values();
        final Set<ControlProtocol> protocols = EnumSet.noneOf(ControlProtocol.class);

        for (int i = 0; i < elements.length; i++) {
            // SGD and SNMP occupy distinct bits, so mask 3 yields both.
            if ((elements[i].getValue() & value) != 0) {
                protocols.add(elements[i]);
            }
        }

        return protocols;
    }

    /**
     * Gets the internal value of the protocol.
     *
     * @return The value of the control protocol.
     */
    public int getValue() {
        return value;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return label;
    }
}
