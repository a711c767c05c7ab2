package printer.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

public class StatusEnumsTest {

    @Test
    public void codesAndMasksDecodeByTheirRules() {
        // Unmatched codes fall back to each enum's own default; combined codes are not split.
        assertEquals(ServiceState.STOPPED, ServiceState.fromValue(3));
        assertEquals(ServiceState.DISABLED, ServiceState.fromValue(0));
        assertEquals(MediaType.GAP, MediaType.fromValue(-1));
        assertEquals(MediaType.BLACK_MARK, MediaType.fromValue(1));
        assertEquals(WirelessAuthType.NONE, WirelessAuthType.fromValue(9));
        assertEquals(WirelessAuthType.EAP_TTLS, WirelessAuthType.fromValue(3));
        assertEquals(PrinterStatus.UNKNOWN, PrinterStatus.fromValue(42));
        assertEquals(PrinterStatus.NONE, PrinterStatus.fromValue(0));
        assertEquals(ConnectionType.UNKNOWN, ConnectionType.fromValue(0x44));

        // Masks select every constant sharing a bit; the zero-valued constants never appear.
        assertEquals(EnumSet.of(ConnectionType.WIRELESS, ConnectionType.USB), ConnectionType.fromMask(0x44));
        assertTrue(ConnectionType.fromMask(0).isEmpty());
        assertEquals(EnumSet.of(ControlProtocol.SGD, ControlProtocol.SNMP), ControlProtocol.fromMask(7));
        assertTrue(ControlProtocol.fromMask(4).isEmpty());

        // Errors and warnings need the group as well as a shared bit.
        assertEquals(EnumSet.of(PrinterError.MEDIA_OUT, PrinterError.HEAD_OPEN), PrinterError.fromGroupAndMask(2, 0x0005));
        assertTrue(PrinterError.fromGroupAndMask(3, 0x0005).isEmpty());
        assertEquals(EnumSet.of(PrinterWarning.HEAD_UNDER_TEMP, PrinterWarning.RIBBON_IN), PrinterWarning.fromGroupAndMask(2, 0x3000));
        assertTrue(PrinterWarning.fromGroupAndMask(1, 0x3000).isEmpty());
    }
}
