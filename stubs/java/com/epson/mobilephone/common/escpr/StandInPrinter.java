// STAND-IN (stubs/) for the printer itself, a device that is not here; the class comment below says more.
package com.epson.mobilephone.common.escpr;

import android.content.Context;

import com.epson.mobilephone.common.PrintingLib.define.Constants.ColorName;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the printer itself (a device that is not here), shared by the stand-ins of the
 * maker's driver library ({@link EscprLib}, MaintainPrinter, MaintainPrinter2).
 *
 * <p>A printer is a folder on this machine that holds {@code printer.properties}. Which folders
 * are printers is a setting: the system property {@value #SETTING_PROPERTY} (folders separated by
 * the path separator), or else a file {@value #SETTING_FILE} in the app's files folder with one
 * folder per line. The address a printer reports, to the search as to the printer check, is
 * {@link #getAddress()}: "ip:port", its {@code ip} key (127.0.0.1 when absent) and the free loopback
 * port its remote-operation web service ({@link StandInRemoteOperation}) listens on.
 *
 * <p>printer.properties keys: {@code name} (required); {@code id}, {@code mac}, {@code serial},
 * {@code ip}, {@code lang}; {@code wifi_direct} (its Wi-Fi Direct device name: the host's radio
 * stand-in finds it, and it answers only over Wi-Fi Direct, once a phone has joined its group,
 * {@code wifi_direct_group}; its device address is its MAC with the locally administered bit set);
 * the media it takes: {@code paper_sizes}, {@code paper_types} (or
 * {@code paper_types.<size>}), {@code layouts} (or {@code layouts.<type>}), {@code qualities},
 * {@code paper_sources}, {@code colors} (comma lists of driver codes), {@code duplex} (0/1);
 * {@code ink} ({@code BLACK:80,CYAN:64,...}, levels in percent); {@code firmware_main},
 * {@code firmware_net}; {@code error} (a printer error code it is showing, 0 for none);
 * {@code cleaning_seconds}, {@code cleaning_min_ink}. The printer writes back its own state into
 * the same file: ink levels, {@code cleaning_until}, {@code cleanings}, {@code nozzle_checks},
 * {@code pages_printed}, {@code jobs}. What it prints goes to {@code out/} in its folder: one
 * folder per job with a {@code job.properties} ticket and every page it was handed, and the
 * nozzle check patterns it prints.
 */
public final class StandInPrinter {
    public static final String SETTING_PROPERTY = "escpr.printers";
    public static final String SETTING_FILE = "escpr_printers.txt";
    public static final String CONFIG_FILE = "printer.properties";
    public static final String OUT_FOLDER = "out";

    /** Printer states as reported in status[0]. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PRINTING = 1;
    public static final int STATE_CLEANING = 3;
    public static final int STATE_ERROR = 4;

    /** Printer error codes as reported in status[1]. */
    public static final int ERR_INK_OUT = 6;
    public static final int ERR_CLEANING_DISABLED = 108;

    private static final Object LOCK = new Object();
    private static Context sContext;
    private static StandInPrinter sCurrent;
    private static volatile boolean sPrinting;

    final File folder;
    private final Properties props = new Properties();

    private StandInPrinter(File folder) throws IOException {
        this.folder = folder;
        load();
    }

    // ------------------------------------------------------------------ discovery

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The folders that the setting names. */
    static List<File> namedFolders() {
        List<File> folders = new ArrayList<>();
        String setting = System.getProperty(SETTING_PROPERTY);
        if (setting != null && !setting.trim().isEmpty()) {
            for (String path : setting.split(File.pathSeparator)) {
                if (!path.trim().isEmpty()) {
                    folders.add(new File(path.trim()));
                }
            }
        } else if (sContext != null) {
            File file = new File(sContext.getFilesDir(), SETTING_FILE);
            if (file.isFile()) {
                try {
                    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                        if (!line.trim().isEmpty()) {
                            folders.add(new File(line.trim()));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return folders;
    }

    /** Every printer in range: a named folder whose printer.properties can be read. */
    public static List<StandInPrinter> inRange() {
        List<StandInPrinter> printers = new ArrayList<>();
        for (File folder : namedFolders()) {
            if (new File(folder, CONFIG_FILE).isFile()) {
                try {
                    printers.add(new StandInPrinter(folder));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return printers;
    }

    /**
     * Every printer that answers on the phone's network now; one with a Wi-Fi Direct name only
     * once the phone has joined its group.
     */
    static List<StandInPrinter> discover() {
        List<StandInPrinter> printers = inRange();
        printers.removeIf(printer -> printer.getWifiDirectName() != null && printer.get("wifi_direct_group", null) == null);
        return printers;
    }

    /** The printer a probe by this id reaches: its own id, or an id that is its MAC address. */
    public static StandInPrinter findById(String id) {
        if (id == null) {
            return null;
        }
        for (StandInPrinter printer : discover()) {
            if (id.equals(printer.getId()) || id.replace(":", "").equalsIgnoreCase(printer.getMac().replace(":", ""))) {
                return printer;
            }
        }
        return null;
    }

    public static StandInPrinter current() {
        synchronized (LOCK) {
            return sCurrent;
        }
    }

    public static void setCurrent(StandInPrinter printer) {
        synchronized (LOCK) {
            sCurrent = printer;
        }
    }

    // ------------------------------------------------------------------ properties

    private void load() throws IOException {
        synchronized (LOCK) {
            props.clear();
            try (InputStream in = new FileInputStream(new File(folder, CONFIG_FILE))) {
                props.load(in);
            }
        }
    }

    /** A copy of what printer.properties holds now. */
    Properties properties() {
        synchronized (LOCK) {
            refresh();
            Properties copy = new Properties();
            copy.putAll(props);
            return copy;
        }
    }

    /** Reads the printer's file again; false when the printer no longer answers. */
    public boolean refresh() {
        try {
            load();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void save() {
        synchronized (LOCK) {
            File file = new File(folder, CONFIG_FILE);
            File temp = new File(folder, CONFIG_FILE + ".tmp");
            try (OutputStream out = new FileOutputStream(temp)) {
                props.store(out, "stand-in printer");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        }
    }

    private String get(String key, String def) {
        String value = props.getProperty(key);
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }

    private int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private long getLong(String key, long def) {
        try {
            return Long.parseLong(get(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int[] parseList(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = value.split(",");
        int[] list = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            try {
                list[n] = Integer.parseInt(part.trim());
                n++;
            } catch (NumberFormatException ignored) {
                // a word that is no code is skipped
            }
        }
        int[] result = new int[n];
        System.arraycopy(list, 0, result, 0, n);
        return result;
    }

    // ------------------------------------------------------------------ identity

    public String getName() {
        return get("name", folder.getName());
    }

    String getMac() {
        String mac = get("mac", null);
        if (mac != null) {
            return mac.toUpperCase(Locale.ROOT);
        }
        // A locally administered address made from the folder's path, so each folder keeps its own.
        int hash = folder.getAbsolutePath().hashCode();
        return String.format(Locale.ROOT, "02:00:%02X:%02X:%02X:%02X",
                (hash >>> 24) & 0xff, (hash >>> 16) & 0xff, (hash >>> 8) & 0xff, hash & 0xff);
    }

    public String getId() {
        return get("id", getMac().replace(":", ""));
    }

    String getSerial() {
        return get("serial", getId());
    }

    public String getIp() {
        return get("ip", "127.0.0.1");
    }

    /** The address of the printer's remote-operation web service: ip:port, its server started. */
    public String getAddress() {
        int port = StandInRemoteOperation.port(folder);
        return port > 0 ? getIp() + ":" + port : getIp();
    }

    String getLocation() {
        return folder.getAbsolutePath();
    }

    public int getLang() {
        return getInt("lang", 1);
    }

    public String getFirmwareMain() {
        return get("firmware_main", null);
    }

    public String getFirmwareNet() {
        return get("firmware_net", null);
    }

    /**
     * The line the search reports: name||id||location||address||mac, the address the one its
     * remote-operation service answers on, the MAC as aa:bb:cc:dd:ee:ff.
     */
    String searchRecord() {
        return getName() + "||" + getId() + "||" + getLocation() + "||" + getAddress() + "||" + getMac().toLowerCase(Locale.ROOT);
    }

    /** Its Wi-Fi Direct device name, or null when it has none. */
    public String getWifiDirectName() {
        return get("wifi_direct", null);
    }

    /** Its Wi-Fi Direct device address: its MAC with the locally administered bit set. */
    public String getWifiDirectAddress() {
        String mac = getMac().toLowerCase(Locale.ROOT);
        return String.format(Locale.ROOT, "%02x", Integer.parseInt(mac.substring(0, 2), 16) | 0x02) + mac.substring(2);
    }

    /** A phone joins the printer's Wi-Fi Direct group; the printer then answers it. */
    public void formWifiDirectGroup() {
        synchronized (LOCK) {
            refresh();
            props.setProperty("wifi_direct_group", "1");
            save();
        }
    }

    // ------------------------------------------------------------------ media

    int[] getPaperSizes() {
        return parseList(get("paper_sizes", null));
    }

    int[] getPaperTypes(int paperSize) {
        return parseList(get("paper_types." + paperSize, get("paper_types", null)));
    }

    int[] getLayouts(int paperType) {
        return parseList(get("layouts." + paperType, get("layouts", "2")));
    }

    int[] getQualities() {
        return parseList(get("qualities", "2"));
    }

    int[] getPaperSources() {
        return parseList(get("paper_sources", "128"));
    }

    int[] getColors() {
        return parseList(get("colors", "0,1"));
    }

    int getDuplex() {
        return getInt("duplex", 0);
    }

    // ------------------------------------------------------------------ state

    /** Ink colour (ColorName ordinal) to level in percent, in the printer's order. */
    public Map<Integer, Integer> getInks() {
        Map<Integer, Integer> inks = new LinkedHashMap<>();
        for (String entry : get("ink", "").split(",")) {
            String[] pair = entry.split(":");
            if (pair.length != 2) {
                continue;
            }
            try {
                ColorName color = ColorName.valueOf("EPS_COLOR_" + pair[0].trim().toUpperCase(Locale.ROOT));
                inks.put(color.ordinal(), Math.max(0, Math.min(100, Integer.parseInt(pair[1].trim()))));
            } catch (IllegalArgumentException ignored) {
                // an unknown colour or level is left out
            }
        }
        return inks;
    }

    private void setInks(Map<Integer, Integer> inks) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> ink : inks.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(ColorName.values()[ink.getKey()].name().substring("EPS_COLOR_".length()))
                    .append(':').append(ink.getValue());
        }
        props.setProperty("ink", sb.toString());
    }

    /** Uses ink: every cartridge, or only the black ones for a monochrome page. */
    void useInk(int amount, boolean blackOnly) {
        synchronized (LOCK) {
            refresh();
            Map<Integer, Integer> inks = getInks();
            for (Map.Entry<Integer, Integer> ink : inks.entrySet()) {
                boolean black = ink.getKey() == ColorName.EPS_COLOR_BLACK.ordinal()
                        || ink.getKey() == ColorName.EPS_COLOR_PHOTOBLACK.ordinal()
                        || ink.getKey() == ColorName.EPS_COLOR_MATTEBLACK.ordinal();
                if (!blackOnly || black) {
                    ink.setValue(Math.max(0, ink.getValue() - amount));
                }
            }
            setInks(inks);
            save();
        }
    }

    /** The error the printer shows: its {@code error} key, or ink out when a cartridge is empty. */
    public int getError() {
        int error = getInt("error", 0);
        if (error != 0) {
            return error;
        }
        for (int level : getInks().values()) {
            if (level <= 0) {
                return ERR_INK_OUT;
            }
        }
        return 0;
    }

    /** status[0] (state) and status[1] (error code) as the printer reports them now. */
    public int[] getStatus() {
        int error = getError();
        if (error != 0) {
            return new int[]{STATE_ERROR, error};
        }
        if (getLong("cleaning_until", 0) > System.currentTimeMillis()) {
            return new int[]{STATE_CLEANING, 0};
        }
        if (sPrinting) {
            return new int[]{STATE_PRINTING, 0};
        }
        return new int[]{STATE_IDLE, 0};
    }

    static void setPrinting(boolean printing) {
        sPrinting = printing;
    }

    private void count(String key) {
        props.setProperty(key, String.valueOf(getInt(key, 0) + 1));
    }

    /** Head cleaning: refused when a cartridge is too low, else uses ink and is busy for a while. */
    public int clean() {
        synchronized (LOCK) {
            refresh();
            int minInk = getInt("cleaning_min_ink", 10);
            for (int level : getInks().values()) {
                if (level < minInk) {
                    return ERR_CLEANING_DISABLED;
                }
            }
            useInk(3, false);
            props.setProperty("cleaning_until",
                    String.valueOf(System.currentTimeMillis() + 1000L * getInt("cleaning_seconds", 5)));
            count("cleanings");
            save();
            return 0;
        }
    }

    /** Nozzle check: prints the pattern of every cartridge into out/nozzle-check-N.bmp. */
    public int nozzleCheck() {
        synchronized (LOCK) {
            refresh();
            Map<Integer, Integer> inks = getInks();
            if (inks.isEmpty()) {
                return -1;
            }
            count("nozzle_checks");
            save();
            File out = new File(new File(folder, OUT_FOLDER),
                    String.format(Locale.ROOT, "nozzle-check-%04d.bmp", getInt("nozzle_checks", 1)));
            try {
                writeNozzlePattern(out, inks);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            useInk(1, false);
            return 0;
        }
    }

    /**
     * One band per cartridge in its colour: a staircase of short nozzle lines. A cartridge that is
     * empty prints nothing, one that is low leaves every other line out.
     */
    private static void writeNozzlePattern(File out, Map<Integer, Integer> inks) throws IOException {
        final int width = 480;
        final int band = 60;
        int height = band * inks.size();
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFF);
        int row = 0;
        for (Map.Entry<Integer, Integer> ink : inks.entrySet()) {
            int rgb = inkRgb(ink.getKey());
            int level = ink.getValue();
            for (int line = 0; level > 0 && line < width / 8; line++) {
                if (level < 10 && line % 2 == 1) {
                    continue;
                }
                int x = line * 8 + 2;
                int y0 = row * band + 8 + (line % 4) * 10;
                for (int y = y0; y < y0 + 12; y++) {
                    for (int dx = 0; dx < 3; dx++) {
                        pixels[y * width + x + dx] = rgb;
                    }
                }
            }
            row++;
        }
        writeBmp(out, width, height, pixels);
    }

    private static int inkRgb(int color) {
        switch (ColorName.values()[color]) {
            case EPS_COLOR_CYAN: return 0x00A0E0;
            case EPS_COLOR_MAGENTA: return 0xE0007F;
            case EPS_COLOR_YELLOW: return 0xFFE000;
            case EPS_COLOR_LIGHTCYAN: return 0x80D0F0;
            case EPS_COLOR_LIGHTMAGENTA: return 0xF080C0;
            case EPS_COLOR_GRAY: return 0x808080;
            default: return 0x000000;
        }
    }

    /** A 24-bit bottom-up BMP of RGB pixels. */
    static void writeBmp(File out, int width, int height, int[] rgb) throws IOException {
        out.getParentFile().mkdirs();
        int rowSize = (width * 3 + 3) & ~3;
        int dataSize = rowSize * height;
        byte[] header = new byte[54];
        header[0] = 'B';
        header[1] = 'M';
        putLe(header, 2, 54 + dataSize);
        putLe(header, 10, 54);
        putLe(header, 14, 40);
        putLe(header, 18, width);
        putLe(header, 22, height);
        header[26] = 1;
        header[28] = 24;
        putLe(header, 34, dataSize);
        putLe(header, 38, 14173);
        putLe(header, 42, 14173);
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            os.write(header);
            byte[] line = new byte[rowSize];
            for (int y = height - 1; y >= 0; y--) {
                for (int x = 0; x < width; x++) {
                    int p = rgb[y * width + x];
                    line[x * 3] = (byte) (p & 0xff);
                    line[x * 3 + 1] = (byte) ((p >> 8) & 0xff);
                    line[x * 3 + 2] = (byte) ((p >> 16) & 0xff);
                }
                os.write(line);
            }
        }
    }

    private static void putLe(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    // ------------------------------------------------------------------ jobs

    /** Opens the next job folder out/job-N and counts the job. */
    File newJobFolder() {
        synchronized (LOCK) {
            refresh();
            count("jobs");
            save();
            File job = new File(new File(folder, OUT_FOLDER),
                    String.format(Locale.ROOT, "job-%04d", getInt("jobs", 1)));
            job.mkdirs();
            return job;
        }
    }

    void countPage() {
        synchronized (LOCK) {
            refresh();
            count("pages_printed");
            save();
        }
    }
}
