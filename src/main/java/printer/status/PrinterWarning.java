package printer.status;

import java.util.EnumSet;
import java.util.Set;

/**
 * An enumeration that contains potential printer warnings.
 */
public enum PrinterWarning {
    NONE(0, 0x0, "None"),
    /**
     * These share group 2 with PrinterError. BATTERY_LOW uses bit 0x4000, the same bit as
     * PAPER_FEED_ERROR, so one group and mask decoded by both enums reports both.
     */
    HEAD_UNDER_TEMP(2, 0x1000, "Head Cold"),
    RIBBON_IN(2, 0x2000, "Ribbon In"),
    BATTERY_LOW(2, 0x4000, "Battery Low"),
    RFID_ERROR(2, 0x8000, "RFID Error");

    private final int mask;
    private final int group;
    private final String description;

    /**
     * Constructs an enumeration instance with the specified parameters.
     *
     * @param group       The group a warning would belong to.
     * @param mask        The bit mask for warning.
     * @param description The description of the warning.
     */
    PrinterWarning(final int group, final int mask, final String description) {
        this.mask = mask;
        this.group = group;
        this.description = description;
    }


    /**
     * Parses the specified parameters into a set of printer warnings.
     *
     * @param group The group to parse.
     * @param mask  The mask to extract printer warnings.
     * @return The set of extracted warnings.
     */
    public static Set<PrinterWarning> fromGroupAndMask(final int group, final int mask) {
        final PrinterWarning[] elements = PrinterWarning.values();
        final Set<PrinterWarning> msgs = EnumSet.noneOf(PrinterWarning.class);

        for (int i = 0; i < elements.length; i++) {
            // Same rule as PrinterError: any shared bit plus an equal group. For example, group 2
            // with mask 0x3000 yields HEAD_UNDER_TEMP and RIBBON_IN.
            if (((elements[i].getMask() & mask) != 0)
                    && (elements[i].getGroup() == group)) {
                msgs.add(elements[i]);
            }
        }

        return msgs;
    }

    /**
     * Gets the bit mask for this warning.
     *
     * @return The mask bitwise for the warning.
     */
    public int getMask() {
        return mask;
    }

    /**
     * Gets the group number of warning.
     *
     * @return The group number.
     */
    public int getGroup() {
        return group;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return description;
    }
}
