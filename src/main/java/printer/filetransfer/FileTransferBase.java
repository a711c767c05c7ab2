/*
 * Shared base for FileTransfer implementations, holding the printer connection that subclasses
 * write through.
 */
package printer.filetransfer;

import com.labelprint.sdk.comm.PrinterConnection;
import printer.FileTransfer;

public abstract class FileTransferBase implements FileTransfer {

    protected PrinterConnection connection;

    public FileTransferBase(PrinterConnection connection) {
        this.connection = connection;
    }
}
