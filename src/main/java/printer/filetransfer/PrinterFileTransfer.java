/*
 * Sends files to the printer as one "! UF" header line followed by the data lines, asks the
 * printer for a file's type through an SGD query, and builds numbered transfer entries from format
 * text. The two-argument upload only fixes the charset and delegates to the three-argument one.
 */
package printer.filetransfer;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.labelprint.sdk.comm.ConnectionException;
import com.labelprint.sdk.comm.PrinterConnection;
import printer.SgdUtil;
import printer.TransferEntry;
import util.common.StringUtil;

public class PrinterFileTransfer extends FileTransferBase {

    /**
     * Constructs the file transfer for the given connection.
     * 
     * @param connection
     *            The connection to the printer.
     */
    public PrinterFileTransfer(PrinterConnection connection) {
        super(connection);
    }

    @Override
    public void uploadFile(String filename, Map<Integer, String> data) throws ConnectionException {
        try {
            // The JVM's file.encoding property sets the charset; if it is unsupported the trace is
            // only printed, nothing is written and no exception reaches the caller.
            uploadFile(filename, data, System.getProperty("file.encoding"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file header followed by each data line, encoded with the given encoding.
     */
    public void uploadFile(String filename, Map<Integer, String> data, String encoding) throws ConnectionException, UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        // Start with the header line naming the file.
        buffer.append("! UF ");
        buffer.append(filename);
        buffer.append("\r\n");
        // Lines follow the map's own key iteration order; a null value is appended as the text
        // "null".
        for (Object key : data.keySet()) {
            buffer.append(data.get(key));
            buffer.append("\r\n");
        }
        // The whole upload goes out in one write; a name "A.ZPL" with one line "X" sends "! UF
        // A.ZPL\r\nX\r\n".
        this.connection.write((buffer.toString().getBytes(encoding)));
    }

    @Override
    public byte[] getFileType(String filename) throws ConnectionException {
        // The reply text is turned into bytes with the platform default charset.
        return SgdUtil.execute("file.type", filename, connection).getBytes();
    }

    @Override
    public TransferEntry[] createEntries(String formatText) {
        TransferEntry[] files = new TransferEntry[countEntries(formatText)];
        for (int i = 0; i < files.length; i++) {
            // Entries are numbered from 1 and carry no data.
            files[i] = new TransferEntry(i + 1, null);
        }

        return files;
    }

    protected int countEntries(String formatText) {
        // The literal is two backslash characters; each occurrence counted becomes one entry.
        return StringUtil.countMatches(formatText, "\\\\");
    }
}
