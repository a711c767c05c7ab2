package printer;

import com.labelprint.sdk.comm.ConnectionException;
import com.labelprint.sdk.comm.PrinterConnection;

/**
 * Sends set-get-do commands to a printer over a connection the caller has already opened.
 */
public class SgdUtil {

    /**
     * Runs the "do" command for the setting with the given value and returns the printer's reply.
     * For example, setting "file.dir" with value "" sends {@code ! U1 do "file.dir" ""} followed by
     * CRLF. The reply is whatever arrives through connection.read(), as text in the platform
     * default charset; it is empty when the printer sends nothing back. The connection is left
     * open.
     */
    public static String execute(String setting, String value, PrinterConnection connection) throws ConnectionException {
        String command = "! U1 do \"" + setting + "\" \"" + value + "\"\r\n";
        connection.write(command.getBytes());
        return new String(connection.read());
    }
}
