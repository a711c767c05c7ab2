package printer.status;

import java.util.EnumSet;
import java.util.Set;

/**
 * An enumeration of constants that represent connectivity of the printer.
 */
public enum ConnectionType {
    /**
     * UNKNOWN has value 0, so fromMask never includes it. fromValue returns it for any value
     * without an exact match.
     */
    UNKNOWN(0, "Unknown"),
    INTERNAL_WIRED(0x01, "Internal Wired"),
    EXTERNAL_WIRED(0x02, "External Wired"),
    WIRELESS(0x04, "Wireless"),
    BLUETOOTH(0x08, "Bluetooth"),
    PARALLEL(0x10, "Parallel"),
    SERIAL(0x20, "Serial"),
    USB(0x40,  "USB"),
    SD_CARD(0x80, "SD Card"),
    BATTERY(0x100, "Battery");

    private final int value;
    private final String label;

    /**
     * Constructs a new Connection Type enumeration.
     *
     * @param value The value of the connection.
     * @param label The label of the connection.
     */
    private ConnectionType(final int value, final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Extracts connection types as specified by the combined mask.
     *
     * @param value The mask containing encoded connection types.
     * @return The set of connection types encoded.
     */
    public static Set<ConnectionType> fromMask(final int value) {
        final ConnectionType[] elements = ConnectionType.values();
        final Set<ConnectionType> types = EnumSet.noneOf(ConnectionType.class);

        for (int i = 0; i < elements.length; i++) {
            // Any shared bit selects a type. For example, 0x44 yields WIRELESS and USB, and 0
            // yields an empty set.
            if ((elements[i].getValue() & value) != 0) {
                types.add(elements[i]);
            }
        }

        return types;
    }

    /**
     * Extracts a single connection type from the specified value.
     *
     * @param value The encoded integer value of the connection Type.
     * @return The connection type represented in the given value. UNKNOWN if no type matches.
     */
    public static ConnectionType fromValue(final int value) {
        // fromValue needs an exact match, so a combined mask such as 0x44 matches no single type
        // and returns UNKNOWN.
        ConnectionType type = ConnectionType.UNKNOWN;

        // Check all the values..
        for (final ConnectionType elem : ConnectionType.values()) {
            if (elem.getValue() == value) {
                type = elem;
                break;
            }
        }

        return type;
    }

    /**
     * Gets the internal value of the Connection Type.
     *
     * @return The internal value.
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
