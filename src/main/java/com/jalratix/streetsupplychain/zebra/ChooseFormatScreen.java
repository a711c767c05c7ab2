/*
 * Walks the user through three steps, each an AsyncTask that does its I/O off the main thread and
 * then fills the same list view with the next choices: find printers, read the chosen printer's
 * formats, and print the chosen format. The order JSON parsed on start supplies the printed
 * values. One connection field is shared: the format step creates and opens it, the print step
 * uses it, and it is closed on destroy or when another printer is picked.
 */
package com.jalratix.streetsupplychain.zebra;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.streetsupplychain.R;
import com.labelprint.sdk.comm.ConnectionException;
import com.labelprint.sdk.comm.PrinterConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device.FileDirectoryErrorException;
import printer.TransferEntry;
import printer.discovery.DiscoveredPrinter;
import printer.discovery.DiscoveryListener;
import printer.discovery.NetworkDiscoverer;
import printer.discovery.UnsupportedUrlException;
import printer.discovery.UsbDiscoverer;
import printer.filetransfer.MultiFormatFileListParser;
import printer.filetransfer.PrinterFileTransfer;

/**
 * Prints the order given as JSON in DATA: finds the printers, lists the chosen printer's stored
 * formats, and prints the chosen format filled from the order.
 */
public class ChooseFormatScreen extends AppCompatActivity {

    private TextView statusView;
    private ListView choiceList;
    /**
     * Parsed once in onCreate; unreadable JSON in DATA closes the screen before discovery starts.
     */
    private JSONObject order;
    private final List<DiscoveredPrinter> printers = new ArrayList<>();
    /**
     * At most one connection is kept. FormatListTask replaces it and PrintTask reuses it, so
     * printing relies on a printer having been chosen first.
     */
    private PrinterConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_format);
        statusView = findViewById(R.id.status_tv);
        choiceList = findViewById(R.id.choice_lv);
        findViewById(R.id.back_icon_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            order = new JSONObject(getIntent().getStringExtra("DATA"));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        statusView.setText("Looking for printers…");
        new DiscoveryTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeConnection();
    }

    private void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
            // The field is cleared even when close fails, so a later call does nothing more.
            connection = null;
        }
    }

    private void showChoices(List<String> choices, AdapterView.OnItemClickListener listener) {
        choiceList.setAdapter(new ArrayAdapter<>(this, R.layout.dialog_list_item, choices));
        // Swapping both the adapter and the listener means each step's list fully replaces the
        // previous one, so a tap always acts on the current step.
        choiceList.setOnItemClickListener(listener);
    }

    /**
     * The values for the format's fields, in order: store name, order date, then one line per item.
     */
    private List<String> orderLines() throws JSONException {
        List<String> lines = new ArrayList<>();
        lines.add(order.getString("StoreName"));
        lines.add(order.getString("OrderDate"));
        // getString and getInt throw JSONException on a missing key, and PrintTask reports that as
        // a printer error. Two items give four lines in all.
        JSONArray items = order.getJSONArray("OrderItems");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            lines.add(item.getString("PackageName") + " x " + item.getInt("TotalSold"));
        }
        return lines;
    }

    /**
     * Collects the network and USB printers.
     */
    private class DiscoveryTask extends AsyncTask<Void, Void, List<DiscoveredPrinter>> {
        @Override
        protected List<DiscoveredPrinter> doInBackground(Void... voids) {
            final List<DiscoveredPrinter> found = new ArrayList<>();
            DiscoveryListener listener = new DiscoveryListener() {
                @Override
                public void onPrinterFound(DiscoveredPrinter printer) {
                    // Both discoverers report into this one list; contains relies on
                    // DiscoveredPrinter's equals to drop a printer reported twice.
                    if (!found.contains(printer)) {
                        found.add(printer);
                    }
                }

                // The finish and error callbacks do nothing. The task returns the list as soon as
                // both discover calls return, so only printers reported by then appear.
                @Override
                public void onDiscoveryFinished() {
                }

                @Override
                public void onDiscoveryError(String message) {
                }
            };
            try {
                NetworkDiscoverer.discover(listener);
            } catch (UnsupportedUrlException e) {
                e.printStackTrace();
            }
            UsbDiscoverer.discover(ChooseFormatScreen.this, listener);
            return found;
        }

        @Override
        protected void onPostExecute(List<DiscoveredPrinter> found) {
            // This runs on the main thread, so the shared printer list is changed only here and
            // never from the background thread.
            printers.clear();
            printers.addAll(found);
            if (printers.isEmpty()) {
                statusView.setText("No printer found!");
                return;
            }
            statusView.setText("Choose a printer");
            List<String> names = new ArrayList<>();
            for (DiscoveredPrinter printer : printers) {
                names.add(printer.toString());
            }
            showChoices(names, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes printers directly, because the names were built from
                    // that list in the same order.
                    new FormatListTask(printers.get(position)).execute();
                }
            });
        }
    }

    /**
     * Opens the chosen printer and lists its stored formats.
     */
    private class FormatListTask extends AsyncTask<Void, Void, String[]> {
        private final DiscoveredPrinter printer;
        private String error;

        FormatListTask(DiscoveredPrinter printer) {
            this.printer = printer;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread before the background work: any earlier connection is
            // closed, and a new, unopened one is created for this printer.
            closeConnection();
            connection = printer.createConnection();
            statusView.setText("Reading formats…");
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                connection.open();
                // Only "ZPL" files are listed. A connection or directory error returns null and
                // keeps its message for onPostExecute.
                return new MultiFormatFileListParser(connection).listFiles(new String[]{"ZPL"});
            } catch (ConnectionException | FileDirectoryErrorException e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] formats) {
            if (formats == null) {
                statusView.setText("Printer error: " + error);
                return;
            }
            statusView.setText("Choose a format");
            showChoices(Arrays.asList(formats), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    new PrintTask(formats[position]).execute();
                }
            });
        }
    }

    /**
     * Fills the chosen format's fields from the order and prints it.
     */
    private class PrintTask extends AsyncTask<Void, Void, String> {
        private final String format;

        PrintTask(String format) {
            this.format = format;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                PrinterFileTransfer transfer = new PrinterFileTransfer(connection);
                // The bytes returned for the format are turned into a string and parsed into field
                // entries.
                TransferEntry[] entries = transfer.createEntries(new String(transfer.getFileType(format)));
                List<String> lines = orderLines();
                Map<Integer, String> data = new LinkedHashMap<>();
                // Entries and lines pair up by position, up to the shorter list. With 5 entries
                // and 4 lines, the last entry gets no value; extra lines are dropped. Keys are
                // each entry's number, kept in insertion order.
                for (int i = 0; i < entries.length && i < lines.size(); i++) {
                    data.put(entries[i].number, lines.get(i));
                }
                transfer.uploadFile(format, data);
                return "Printed " + format;
            } catch (ConnectionException | JSONException e) {
                return "Printer error: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            statusView.setText(result);
        }
    }
}
