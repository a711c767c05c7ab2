/*
 * Tests printer.filetransfer against a StandInPrinter reached over a real TcpConnection. It covers
 * listing formats by extension, parsing XML, JSON and plain directory listings, and turning
 * unreadable listings into FileDirectoryErrorException. It also reads a stored format, finds its
 * fields and prints it with data. Before each test, connect creates a printer holding three files
 * and opens a connection; disconnect closes the connection before stopping the printer.
 */
package printer.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalratix.streetsupplychain.zebra.ChooseFormatScreen;
import com.labelprint.sdk.comm.TcpConnection;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import device.FileDirectoryErrorException;
import printer.TransferEntry;
import standin.printer.StandInPrinter;

public class FileTransferTest {

    /** A format with two fields, each marked by a double backslash. */
    private static final String FORMAT = "^XA^FO20,20^FD\\\\^FS\r\n^FO20,60^FD\\\\^FS^XZ";

    /** The root element the library wants XML listings under: its brand word, the app's print package. */
    private static final String ROOT = ChooseFormatScreen.class.getPackage().getName().replaceAll(".*\\.", "").toUpperCase()
            + "-ELTRON-PERSONALITY";

    private StandInPrinter printer;
    private TcpConnection connection;

    @Before
    public void connect() throws Exception {
        printer = new StandInPrinter("00A0B1C2D3E4", "SN-7");
        // Names are stored upper-cased, with "E:" added only when no location is given:
        // "order.zpl" becomes "E:ORDER.ZPL" and "R:label.zpl" becomes "R:LABEL.ZPL".
        printer.store("order.zpl", FORMAT);
        printer.store("logo.grf", "GRAPHIC");
        printer.store("R:label.zpl", "^XA^XZ");
        printer.start();
        // The printer bound a free port at start, so the connection asks it for the port.
        connection = new TcpConnection("127.0.0.1", printer.getPort());
        connection.open();
    }

    @After
    public void disconnect() throws Exception {
        connection.close();
        printer.stop();
    }

    @Test
    public void printerDirectoryListsFormatsOfTheWantedKind() throws Exception {
        String[] formats = new MultiFormatFileListParser(connection).listFiles(new String[]{"zpl"});
        // Only zpl was requested, so LOGO.GRF is left out; the two ZPL files come back with their
        // locations.
        assertArrayEquals(new String[]{"E:ORDER.ZPL", "R:LABEL.ZPL"}, formats);
    }

    @Test
    public void xmlJsonAndDirectoryListingsAreParsed() throws Exception {
        MultiFormatFileListParser parser = new MultiFormatFileListParser(connection);
        String xml = "<?xml version='1.0'?>\r\n<" + ROOT + "><OBJECT MEMORY-LOCATION=\"E:\" TYPE=\"ZPL\" SIZE=\"x\">ORDER</OBJECT>"
                + "<OBJECT MEMORY-LOCATION=\"R:\" TYPE=\"GRF\" SIZE=\"5\">LOGO</OBJECT></" + ROOT + ">";
        // Each XML name is built as MEMORY-LOCATION, then the object name, then a dot and TYPE;
        // the unreadable SIZE "x" does not stop the parse.
        assertArrayEquals(new String[]{"E:ORDER.ZPL", "R:LOGO.GRF"}, parser.parseListing(xml).toFileNames());

        String json = "{\"file.drive_listing\":{\"E\":{\"ORDER.ZPL\":{\"a\":57,\"b\":1}},\"R\":{\"LOGO.GRF\":{\"a\":5,\"b\":2}}}}";
        // Each JSON name is the drive key, a colon, and the file key under it.
        assertArrayEquals(new String[]{"E:ORDER.ZPL", "R:LOGO.GRF"}, parser.parseListing(json).toFileNames());

        String directory = "Directory\r\n  ORDER    .ZPL   57\r\n  LOGO     .GRF   5\r\n";
        // Padding between name and extension is removed, and the names carry no drive prefix.
        assertArrayEquals(new String[]{"ORDER.ZPL", "LOGO.GRF"}, parser.parseListing(directory).toFileNames());
    }

    @Test
    public void unreadableListingsAreDirectoryErrors() {
        // A "?" reply and an empty file.dir object both raise "No files found.", while truncated
        // XML and an array where an object is expected also raise directory errors.
        assertEquals("No files found.", directoryError("\"?\""));
        directoryError("<?xml version='1.0'?>\r\n<" + ROOT + "><OBJECT");
        directoryError("{\"file.drive_listing\":{\"E\":[\"ORDER.ZPL\"]}}");
        assertEquals("No files found.", directoryError("{\"file.dir\":{}}"));
    }

    @Test
    public void storedFormatIsReadFilledAndPrinted() throws Exception {
        PrinterFileTransfer transfer = new PrinterFileTransfer(connection);
        // The file text comes back byte for byte as stored, CRLF included.
        String text = new String(transfer.getFileType("E:ORDER.ZPL"));
        assertEquals(FORMAT, text);

        // There is one entry per double-backslash marker, numbered from 1, with data left null
        // until it is filled.
        TransferEntry[] entries = transfer.createEntries(text);
        assertEquals(2, entries.length);
        assertEquals(1, entries[0].number);
        assertEquals(2, entries[1].number);
        assertNull(entries[1].data);
        // The literal reads a \ b \\\ c: the single backslash is not a marker and the run of three
        // holds one, giving one entry.
        assertEquals(1, transfer.createEntries("a \\ b \\\\\\ c").length);

        // The LinkedHashMap keeps field numbers 1 and 2 in insertion order.
        Map<Integer, String> data = new LinkedHashMap<>();
        data.put(entries[0].number, "Corner Shop");
        data.put(entries[1].number, "2024-05-01");
        transfer.uploadFile("E:ORDER.ZPL", data);

        // The printer records data on its own client thread, so the test polls every 10 ms for up
        // to 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (printer.jobs().isEmpty() || printer.jobs().get(0).getData().size() < 2) {
            if (System.currentTimeMillis() > end) {
                fail("no job: " + printer.jobs());
            }
            Thread.sleep(10);
        }
        List<StandInPrinter.PrintJob> jobs = printer.jobs();
        assertEquals(1, jobs.size());
        assertEquals("E:ORDER.ZPL", jobs.get(0).getFormat());
        assertEquals(Arrays.asList("Corner Shop", "2024-05-01"), jobs.get(0).getData());
    }

    /**
     * The message of the expected exception is returned. A successful parse throws AssertionError,
     * which the catch does not take.
     */
    private String directoryError(String listing) {
        try {
            new MultiFormatFileListParser(connection).parseListing(listing);
            throw new AssertionError("parsed: " + listing);
        } catch (FileDirectoryErrorException expected) {
            return expected.getMessage();
        }
    }
}
