package printer;

/**
 * One numbered entry of a transfer: its number (counted from 1) and its data text, which may be
 * null while not yet filled in.
 */
public class TransferEntry {
    public final int number;
    public final String data;

    public TransferEntry(int number, String data) {
        this.number = number;
        this.data = data;
    }
}
