package com.epson.mobilephone.creative.common.printsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.maintain.MaintainPrinter;
import com.epson.mobilephone.common.wifidirect.SearchWiFiDirectPrinterTask;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.common.wifidirect.WiFiDirectPrinterListUtils;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.maintain.MaintainActivity;
import com.epson.mobilephone.creative.common.service.EpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonServiceCallback;
import com.epson.sd.common.util.EpLog;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Printer search screen. It binds {@link EpsonService}, searches for printers on the network and
 * Wi-Fi Direct printers, and lists the ones this function can print on ({@link #checkSupportedPrinter});
 * {@link WiFiDirectPrinterListUtils} keeps a printer found both ways in one row. Picking a network
 * printer takes it into use in the service and reads its supported media, then returns it to the
 * caller as "myprinter" ({@link CommonDataKinds.MyPrinter}) with its Wi-Fi connection info as
 * "PRINTER_SSID"; a Wi-Fi Direct printer is connected first ({@link WiFiDirectManager#connect}), then
 * found on that connection by the driver's probe by id, taken into use in the service by its id
 * and returned with its connection info.
 * The caller passes the printer in use as "PRINTER_ID" and "PRINTER_SSID".
 */
public class SearchPrinterScr extends ActivityIACommon {
    public static final String TAG = "SearchPrinterScr";

    /** How often the screen asks the service whether the search is still running. */
    private static final long SEARCH_POLL_MS = 500;

    /** How long Wi-Fi Direct printers are searched, and how often its results are read [seconds]. */
    private static final int WIFIDIRECT_SEARCH_TIMEOUT = 30;
    private static final int WIFIDIRECT_SEARCH_INTERVAL = 1;

    /** Request code of the Wi-Fi Direct connection screen. */
    private static final int REQUEST_CONNECT = 1;

    /**
     * A printer the search reported, with its position in the search for setCurPrinter, or, for a
     * Wi-Fi Direct printer, its connection info.
     */
    protected static class FoundPrinter {
        final int searchIndex;
        final String name;
        final String id;
        final String location;
        final String ip;
        final String mac;
        final String connectInfo;

        FoundPrinter(int searchIndex, String name, String id, String location, String ip, String mac,
                     String connectInfo) {
            this.searchIndex = searchIndex;
            this.name = name;
            this.id = id;
            this.location = location;
            this.ip = ip;
            this.mac = mac;
            this.connectInfo = connectInfo;
        }
    }

    protected final ArrayList<FoundPrinter> printers = new ArrayList<>();
    protected ArrayAdapter<FoundPrinter> adapter;
    protected ListView printerList;
    protected ProgressBar searchProgress;
    protected TextView searchStatus;

    protected String currentPrinterId;
    protected String currentPrinterSsid;

    private IEpsonService mEpsonService;
    private boolean mBound;
    private boolean mSearching;
    private int mSearchCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WiFiDirectPrinterListUtils mListUtils;
    private SearchWiFiDirectPrinterTask mWiFiDirectSearch;
    /** The Wi-Fi Direct printer being connected. */
    private FoundPrinter mConnecting;
    /** Its address on the connection, while the service looks it up. */
    private String mConnectedIp;

    private final Handler mWiFiDirectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SearchWiFiDirectPrinterTask.MESSAGE_PRINTER_FOUND) {
                Bundle data = msg.getData();
                String name = data.getString(SearchWiFiDirectPrinterTask.KEY_PRINTER_NAME);
                String connectInfo = data.getString(SearchWiFiDirectPrinterTask.KEY_CONNECT_INFO);
                String mac = data.getString(SearchWiFiDirectPrinterTask.KEY_MAC_ADDRESS);
                if (checkSupportedPrinter(name)) {
                    mListUtils.addPrinter(new FoundPrinter(-1, name, mac, null, "", mac, connectInfo), 0, connectInfo, mac);
                }
            }
        }
    };

    /** Rows come through here, so that a printer found both ways is listed once. */
    private final WiFiDirectPrinterListUtils.ListController mListController = new WiFiDirectPrinterListUtils.ListController() {
        @Override
        public void replacePrinter(int index, Object printerInfo, int type) {
            printers.set(index, (FoundPrinter) printerInfo);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void addPrinter(Object printerInfo, int type) {
            printers.add((FoundPrinter) printerInfo);
            adapter.notifyDataSetChanged();
            updateStatus();
        }
    };

    private final IEpsonServiceCallback mCallback = new IEpsonServiceCallback.Stub() {
        @Override
        public void onFindPrinterResult(String productName, String modelName, String location,
                                        String ipAddress, String macAddress) {
            mHandler.post(() -> addPrinter(productName, modelName, location, ipAddress, macAddress));
        }

        @Override
        public void onNotifyPage(int percent) {
        }

        @Override
        public void onGetInkState() {
        }

        @Override
        public void onGetStatusState() {
        }

        @Override
        public void onNotifyContinueable(int errorCode) {
            mHandler.post(() -> onConnectedPrinterSet(errorCode));
        }

        @Override
        public void onNotifyError(int status, int errorCode, boolean continuable) {
            mHandler.post(() -> onConnectedPrinterSet(errorCode));
        }

        @Override
        public void onNotifyEndJob(int result) {
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mEpsonService = IEpsonService.Stub.asInterface(service);
            if (mEpsonService == null) {
                return;
            }
            try {
                mEpsonService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            startSearch();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mEpsonService = null;
        }
    };

    private final Runnable mSearchPoll = new Runnable() {
        @Override
        public void run() {
            boolean searching = false;
            try {
                searching = mEpsonService != null && mEpsonService.isSearchingPrinter();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (searching) {
                mHandler.postDelayed(this, SEARCH_POLL_MS);
            } else {
                mSearching = false;
                updateStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_printer);
        setActionBar(R.string.select_printer_title, true);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), findViewById(R.id.search_printer_root));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentPrinterId = extras.getString("PRINTER_ID");
            currentPrinterSsid = extras.getString("PRINTER_SSID");
        }
        if (savedInstanceState != null) {
            String[] connecting = savedInstanceState.getStringArray("CONNECTING");
            if (connecting != null) {
                mConnecting = new FoundPrinter(-1, connecting[0], connecting[1], connecting[2],
                        connecting[3], connecting[4], connecting[5]);
            }
        }

        searchProgress = findViewById(R.id.search_progress);
        searchStatus = findViewById(R.id.search_status);
        printerList = findViewById(R.id.printer_list);
        adapter = new ArrayAdapter<FoundPrinter>(this, android.R.layout.simple_list_item_2, android.R.id.text1, printers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                FoundPrinter printer = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(printer.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        printer.connectInfo != null ? printer.connectInfo : printer.ip);
                return row;
            }
        };
        printerList.setAdapter(adapter);
        mListUtils = new WiFiDirectPrinterListUtils(this, (AbstractList) printers, mListController, currentPrinterSsid);
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPrinterSelected(printers.get(position));
            }
        });

        mBound = bindService(new Intent(this, EpsonService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mConnecting != null) {
            outState.putStringArray("CONNECTING", new String[]{mConnecting.name, mConnecting.id,
                    mConnecting.location, mConnecting.ip, mConnecting.mac, mConnecting.connectInfo});
        }
    }

    /** Starts a new search; the list fills as printers answer. */
    protected void startSearch() {
        if (mEpsonService == null) {
            return;
        }
        printers.clear();
        mListUtils.clearPrinterInfoList();
        adapter.notifyDataSetChanged();
        mSearchCount = 0;
        mSearching = true;
        updateStatus();
        try {
            mEpsonService.searchPrinters(null);
        } catch (RemoteException e) {
            e.printStackTrace();
            mSearching = false;
        }
        mHandler.postDelayed(mSearchPoll, SEARCH_POLL_MS);
        mWiFiDirectSearch = WiFiDirectManager.searchWiFiDirectPrinter(this, mWiFiDirectHandler,
                WIFIDIRECT_SEARCH_TIMEOUT, WIFIDIRECT_SEARCH_INTERVAL);
    }

    protected void addPrinter(String name, String id, String location, String ip, String mac) {
        // The position counts every printer the search reported, listed or not, since that is the
        // position setCurPrinter takes.
        int searchIndex = mSearchCount++;
        EpLog.d(TAG, "found " + name + " " + id + " " + ip);
        if (!checkSupportedPrinter(name)) {
            return;
        }
        mListUtils.addPrinter(new FoundPrinter(searchIndex, name, id, location, ip, mac, null), 0, ip, mac);
    }

    protected void updateStatus() {
        searchProgress.setVisibility(mSearching ? View.VISIBLE : View.GONE);
        if (mSearching) {
            searchStatus.setText(R.string.str_searching_printer);
        } else if (printers.isEmpty()) {
            searchStatus.setText(R.string.str_printer_not_found);
        } else {
            searchStatus.setText(getString(R.string.str_printer_found, printers.size()));
        }
    }

    /**
     * Whether this function can print on a printer of this name. Every printer that reports a
     * name can; subclasses refuse the models they do not support.
     */
    protected boolean checkSupportedPrinter(String printerName) {
        return printerName != null && !printerName.isEmpty();
    }

    /** Takes the printer into use, reads its media and returns it. */
    protected void onPrinterSelected(FoundPrinter printer) {
        if (mEpsonService == null) {
            return;
        }
        mHandler.removeCallbacks(mSearchPoll);
        stopWiFiDirectSearch();
        int result = 0;
        try {
            mEpsonService.cancelSearchPrinter();
            mSearching = false;
            // A Wi-Fi Direct printer is taken into use once it is connected.
            if (printer.connectInfo == null) {
                result = mEpsonService.setCurPrinter(printer.searchIndex);
                if (result == 0 && mEpsonService.getSupportedMedia() != 0) {
                    result = -11006;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = -1300;
        }
        updateStatus();
        if (result != 0) {
            showError(result);
            return;
        }
        if (printer.connectInfo != null) {
            mConnecting = printer;
            WiFiDirectManager.connect(this, printer.connectInfo, false, REQUEST_CONNECT);
            return;
        }
        returnPrinter(printer, printer.ip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CONNECT) {
            return;
        }
        // Not connected: nothing is chosen, the caller keeps its printer.
        if (resultCode != Activity.RESULT_OK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        final FoundPrinter printer = mConnecting;
        // The printer is looked for on the connection by the driver's probe by id, as the
        // maintenance screen does after its own connect, for its address. The service then looks
        // it up by id and takes it into use; onConnectedPrinterSet reads its media.
        new Thread(() -> {
            MaintainPrinter probe = new MaintainPrinter();
            probe.doInitDriver(getApplicationContext(), MaintainActivity.EPS_COMM_BID);
            final int found = probe.doProbePrinter(MaintainActivity.EPS_SEARCH_TIMEOUT, MaintainActivity.EPS_PRB_BYID, printer.id);
            final String ip = probe.doGetIp();
            mHandler.post(() -> {
                if (found != 0) {
                    showError(found);
                    return;
                }
                try {
                    mConnectedIp = ip;
                    mEpsonService.searchPrinters(printer.id);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    onConnectedPrinterSet(-1300);
                }
            });
        }).start();
    }

    /** The service has looked the connected printer up: its media are read and it is returned. */
    private void onConnectedPrinterSet(int result) {
        String ip = mConnectedIp;
        if (ip == null) {
            return;
        }
        mConnectedIp = null;
        try {
            if (result == 0 && mEpsonService.getSupportedMedia() != 0) {
                result = -11006;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = -1300;
        }
        if (result != 0) {
            showError(result);
        } else {
            returnPrinter(mConnecting, ip);
        }
    }

    /** Returns the printer, reached at this address, to the caller. */
    private void returnPrinter(FoundPrinter printer, String ip) {
        // A Wi-Fi Direct printer is returned with its own connection. The Wi-Fi connection the
        // caller passed belongs to the printer it had; another printer found on the network needs none.
        String ssid = printer.connectInfo != null ? printer.connectInfo
                : printer.id != null && printer.id.equals(currentPrinterId) ? currentPrinterSsid : null;
        Intent data = new Intent();
        data.putExtra("myprinter", new CommonDataKinds.MyPrinter(
                printer.name, ip, printer.id, printer.id, printer.name, printer.connectInfo != null));
        data.putExtra("PRINTER_SSID", ssid);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    protected void showError(int error) {
        Integer[] text = MediaInfo.ErrorTable.getStringId(error);
        if (text == null) {
            text = new Integer[]{R.string.NOT_IMPLEMENT, R.string.NOT_IMPLEMENT_TITLE};
        }
        new AlertDialog.Builder(this)
                .setTitle(text[1])
                .setMessage(text[0])
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    private void stopWiFiDirectSearch() {
        if (mWiFiDirectSearch != null) {
            mWiFiDirectSearch.interrupt();
            mWiFiDirectSearch = null;
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mSearchPoll);
        stopWiFiDirectSearch();
        if (mEpsonService != null) {
            try {
                mEpsonService.cancelSearchPrinter();
                mEpsonService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mEpsonService = null;
        }
        if (mBound) {
            try {
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mBound = false;
        }
        super.onDestroy();
    }
}
