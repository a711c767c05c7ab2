package printer;

import com.labelprint.sdk.comm.ConnectionException;

import java.util.Map;

/**
 * Moves files and format data between the app and a printer.
 */
public interface FileTransfer {
    /**
     * Sends the data lines for the named file to the printer, in the map's iteration order.
     */
    void uploadFile(String filename, Map<Integer, String> data) throws ConnectionException;

    /**
     * Returns what the printer reports for the named file.
     */
    byte[] getFileType(String filename) throws ConnectionException;

    /**
     * Creates empty, numbered entries for the fields counted in the given text.
     */
    TransferEntry[] createEntries(String formatText);
}
