package printer.status;

/**
 * The type of security used for wireless connectivity.
 */
public enum WirelessAuthType {
    NONE(0, "None"),
    PEAP(1, "PEAP"),
    EAP_TLS(2, "EAP-TLS"),
    EAP_TTLS(0x03, "EAP-TTLS");

    private final int value;
    private final String label;

    /**
     * Constructs a new wireless auth enumeration.
     *
     * @param value The internal value of the authentication.
     * @param label The label representing the authentication.
     */
    private WirelessAuthType(final int value, final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Returns a WirelessAuthType from the encoded value.
     *
     * @param value The value within which authentication type is encoded.
     * @return The authentication type enumeration.
     */
    public static WirelessAuthType fromValue(final int value) {
        // Unmatched values fall back to NONE, so an unrecognised code reads the same as no
        // authentication.
        WirelessAuthType type = WirelessAuthType.NONE;

        // Grab the auth type..
        for (final WirelessAuthType elem : WirelessAuthType.values()) {
            // Values are plain codes, not bits: 3 is EAP_TTLS, not PEAP combined with EAP_TLS.
            if (elem.getValue() == value) {
                type = elem;
                break;
            }
        }

        return type;
    }

    /**
     * Gets the internal value of the authentication type.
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
