// STAND-IN (stubs/) for the printer maker's driver library (not served); the class comment below says more.
package com.epson.mobilephone.common.escpr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.epson.mobilephone.common.PrintingLib.define.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * STAND-IN for the printer maker's driver library (ESC/P-R wrapper, not served). It drives the
 * stand-in printer of {@link StandInPrinter}: a search reports the printers that the setting names
 * on this machine, the supported media of the chosen printer are cached in the app's media folder
 * (supported_media.dat, supported_print_area_info.dat) and read back from there, and a print job
 * writes every page it is handed into the printer's out/job-N folder with a job.properties ticket.
 * Only the members the app calls.
 *
 * <p>Events go to the handler set with {@link #setHanlder}: what 0 a printer found
 * (obj "name||id||location||ip||mac"), 1 the printer looked for by id is ready (arg1 0), 2 an
 * error (arg1 state, arg2 error code, obj whether the job can go on), 30 page progress (arg1
 * percent, 0 when a page starts).
 */
public class EscprLib {

    /** Firmware items that {@code MaintainPrinter2.getFirmwareInfoEx} reports. */
    public enum PrinterFirmInfoEx {
        MainVer,
        NetVer
    }

    static final String SUPPORTED_MEDIA_FILE = "supported_media.dat";
    static final String PRINT_AREA_FILE = "supported_print_area_info.dat";

    private static final int EPS_ERR_NONE = 0;
    private static final int EPS_ERR_GENERAL = 1;
    private static final int EPS_ERR_COMM = 102;
    private static final int EPS_ERR_JOB_CANCELED = 40;
    private static final int EPS_ERR_PRINTER_NOT_FOUND = -1300;
    private static final int EPS_ERR_PRINTER_NOT_SET = -1351;
    private static final int EPS_ERR_INV_ARG = -1;

    private static final int EPS_MSG_DATA_CHANGE = 0;
    private static final int EPS_MSG_CONFIRM_CONTINUABLE = 1;
    private static final int EPS_MSG_ERROR = 2;
    private static final int EPS_MSG_PAGE = 30;

    private static final EscprLib sInstance = new EscprLib();

    private volatile Handler mHandler;
    private String mMediaFolder;
    private final List<StandInPrinter> mFound = new ArrayList<>();
    private volatile boolean mCancelSearch;

    // The job in progress
    private final Object mJobLock = new Object();
    private StandInPrinter mJobPrinter;
    private File mJobFolder;
    private Properties mTicket;
    private int mJobPaperSize;
    private int mJobLayout;
    private boolean mJobMonochrome;
    private int mPage;
    private int mPrintedPages;
    private String mImage;
    private boolean mPageHasImage;
    private boolean mApf;
    private Constants.IDCardDataPos mIdCardPos;
    private volatile boolean mCancelJob;
    private Boolean mContinueAnswer;

    public static EscprLib getInstance() {
        return sInstance;
    }

    private EscprLib() {
    }

    // ------------------------------------------------------------------ driver and search

    /** Sets up the driver; supported media are cached in {@code mediaFolder}. */
    public int init_driver(Context context, String mediaFolder) {
        StandInPrinter.setContext(context);
        if (mediaFolder != null) {
            mMediaFolder = mediaFolder;
            new File(mediaFolder).mkdirs();
        }
        return EPS_ERR_NONE;
    }

    public void setHanlder(Handler handler) {
        mHandler = handler;
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * Without an id: reports every printer that answers (what 0) and keeps them for
     * {@link #set_printer}. With an id: looks for that printer only; when it answers it becomes
     * the current printer (what 1, arg1 0), else the error -1300 is reported.
     */
    public int search_printer(String id) {
        mCancelSearch = false;
        if (id != null && id.length() > 0) {
            StandInPrinter printer = StandInPrinter.findById(id);
            if (printer != null) {
                StandInPrinter.setCurrent(printer);
                post(EPS_MSG_CONFIRM_CONTINUABLE, EPS_ERR_NONE, 0, null);
                return EPS_ERR_NONE;
            }
            post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, EPS_ERR_PRINTER_NOT_FOUND, Boolean.FALSE);
            return EPS_ERR_PRINTER_NOT_FOUND;
        }
        synchronized (mFound) {
            mFound.clear();
            for (StandInPrinter printer : StandInPrinter.discover()) {
                if (mCancelSearch) {
                    break;
                }
                mFound.add(printer);
                post(EPS_MSG_DATA_CHANGE, 0, 0, printer.searchRecord());
            }
        }
        return EPS_ERR_NONE;
    }

    public int cancel_search_printer() {
        mCancelSearch = true;
        return EPS_ERR_NONE;
    }

    /** Makes the printer at this position of the last search the current printer. */
    public int set_printer(int index) {
        synchronized (mFound) {
            if (index < 0 || index >= mFound.size()) {
                return EPS_ERR_PRINTER_NOT_SET;
            }
            StandInPrinter printer = mFound.get(index);
            if (!printer.refresh()) {
                return EPS_ERR_PRINTER_NOT_FOUND;
            }
            StandInPrinter.setCurrent(printer);
            return EPS_ERR_NONE;
        }
    }

    // ------------------------------------------------------------------ media

    /** Asks the current printer for its media and caches them in {@code mediaFolder}. */
    public int get_supported_media(String mediaFolder) {
        StandInPrinter printer = StandInPrinter.current();
        if (printer == null) {
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!printer.refresh()) {
            return EPS_ERR_PRINTER_NOT_FOUND;
        }
        String folder = mediaFolder != null ? mediaFolder : mMediaFolder;
        if (folder == null) {
            return EPS_ERR_INV_ARG;
        }
        Properties media = new Properties();
        Properties area = new Properties();
        media.setProperty("printer_id", printer.getId());
        media.setProperty("lang", String.valueOf(printer.getLang()));
        int[] sizes = printer.getPaperSizes();
        media.setProperty("sizes", join(sizes));
        MediaInfo.PaperSize_constants geometry = new MediaInfo.PaperSize_constants();
        for (int si = 0; si < sizes.length; si++) {
            int[] types = printer.getPaperTypes(sizes[si]);
            media.setProperty("types." + si, join(types));
            for (int ti = 0; ti < types.length; ti++) {
                String key = si + "." + ti;
                int[] layouts = printer.getLayouts(types[ti]);
                media.setProperty("layouts." + key, join(layouts));
                media.setProperty("qualities." + key, join(printer.getQualities()));
                media.setProperty("sources." + key, join(printer.getPaperSources()));
                media.setProperty("colors." + key, join(printer.getColors()));
                media.setProperty("duplex." + key, String.valueOf(printer.getDuplex()));
                for (int layout : layouts) {
                    int[] wh = printableArea(geometry.getStringId(sizes[si]), layout);
                    if (wh != null) {
                        area.setProperty("area." + sizes[si] + "." + layout, wh[0] + "," + wh[1]);
                    }
                }
            }
        }
        try {
            new File(folder).mkdirs();
            store(media, new File(folder, SUPPORTED_MEDIA_FILE));
            store(area, new File(folder, PRINT_AREA_FILE));
        } catch (IOException e) {
            e.printStackTrace();
            return EPS_ERR_GENERAL;
        }
        return EPS_ERR_NONE;
    }

    private static int[] printableArea(Info_paper paper, int layout) {
        if (paper == null) {
            return null;
        }
        if (layout == 1) {
            return new int[]{paper.getPaper_width_boderless(), paper.getPaper_height_boderless()};
        }
        return new int[]{paper.getPaper_width_boder(), paper.getPaper_height_boder()};
    }

    private static void store(Properties props, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "stand-in printer driver cache");
        }
    }

    private static String join(int[] list) {
        StringBuilder sb = new StringBuilder();
        for (int value : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** The cached media of the last printer asked, or null when there are none. */
    private Properties cache(String name) {
        if (mMediaFolder == null) {
            return null;
        }
        File file = new File(mMediaFolder, name);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        return props;
    }

    private int[] cachedList(String key) {
        Properties media = cache(SUPPORTED_MEDIA_FILE);
        if (media == null || media.getProperty(key) == null) {
            return null;
        }
        return StandInPrinter.parseList(media.getProperty(key));
    }

    public int get_lang() {
        StandInPrinter printer = StandInPrinter.current();
        if (printer != null) {
            return printer.getLang();
        }
        Properties media = cache(SUPPORTED_MEDIA_FILE);
        if (media != null) {
            try {
                return Integer.parseInt(media.getProperty("lang", "1"));
            } catch (NumberFormatException ignored) {
                // falls through to the default
            }
        }
        return 1;
    }

    public int[] get_paper_size() {
        return cachedList("sizes");
    }

    public int[] get_paper_type(int sizeIndex) {
        return cachedList("types." + sizeIndex);
    }

    public int[] get_layout(int sizeIndex, int typeIndex) {
        return cachedList("layouts." + sizeIndex + "." + typeIndex);
    }

    public int[] get_quality(int sizeIndex, int typeIndex) {
        return cachedList("qualities." + sizeIndex + "." + typeIndex);
    }

    public int[] get_paper_source(int sizeIndex, int typeIndex) {
        return cachedList("sources." + sizeIndex + "." + typeIndex);
    }

    public int[] get_color(int sizeIndex, int typeIndex) {
        return cachedList("colors." + sizeIndex + "." + typeIndex);
    }

    public int get_duplex(int sizeIndex, int typeIndex) {
        int[] duplex = cachedList("duplex." + sizeIndex + "." + typeIndex);
        return duplex != null && duplex.length > 0 ? duplex[0] : 0;
    }

    /** Width and height in dots of what a page of the current job may hold. */
    public int[] get_printable_area() {
        Properties area = cache(PRINT_AREA_FILE);
        String value = area != null ? area.getProperty("area." + mJobPaperSize + "." + mJobLayout) : null;
        if (value != null) {
            int[] wh = StandInPrinter.parseList(value);
            if (wh.length == 2) {
                return wh;
            }
        }
        int[] wh = printableArea(new MediaInfo.PaperSize_constants().getStringId(mJobPaperSize), mJobLayout);
        return wh != null ? wh : new int[]{0, 0};
    }

    // ------------------------------------------------------------------ printing

    public void epsWrapperSetFlagProcessingAPF(boolean processing) {
        mApf = processing;
    }

    public void epsWrapperSetPsetiCmdParam(Constants.IDCardDataPos position) {
        mIdCardPos = position;
        synchronized (mJobLock) {
            if (mTicket != null) {
                mTicket.setProperty("idcard_slot." + (mPage + 1), position.name());
            }
        }
    }

    public int start_job(int colorPlane, int paperSize, int paperType, int layout, int quality,
                         int paperSource, int color, int brightness, int contrast, int saturation,
                         int feedDirection, int duplex, int cdInside, int cdOutside,
                         int centerOffset, int rightOffset, int topOffset, int bottomOffset,
                         boolean isBkRetry) {
        StandInPrinter printer = StandInPrinter.current();
        if (printer == null) {
            post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, EPS_ERR_PRINTER_NOT_SET, Boolean.FALSE);
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!printer.refresh()) {
            post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, EPS_ERR_COMM, Boolean.FALSE);
            return EPS_ERR_COMM;
        }
        synchronized (mJobLock) {
            mCancelJob = false;
            mContinueAnswer = null;
            mJobPrinter = printer;
            mJobFolder = printer.newJobFolder();
            mJobPaperSize = paperSize;
            mJobLayout = layout;
            mJobMonochrome = color == 1;
            mPage = 0;
            mPrintedPages = 0;
            mImage = null;
            mTicket = new Properties();
            mTicket.setProperty("printer_name", printer.getName());
            mTicket.setProperty("printer_id", printer.getId());
            mTicket.setProperty("color_plane", String.valueOf(colorPlane));
            mTicket.setProperty("paper_size", String.valueOf(paperSize));
            mTicket.setProperty("paper_type", String.valueOf(paperType));
            mTicket.setProperty("layout", String.valueOf(layout));
            mTicket.setProperty("quality", String.valueOf(quality));
            mTicket.setProperty("paper_source", String.valueOf(paperSource));
            mTicket.setProperty("color", String.valueOf(color));
            mTicket.setProperty("brightness", String.valueOf(brightness));
            mTicket.setProperty("contrast", String.valueOf(contrast));
            mTicket.setProperty("saturation", String.valueOf(saturation));
            mTicket.setProperty("feed_direction", String.valueOf(feedDirection));
            mTicket.setProperty("duplex", String.valueOf(duplex));
            mTicket.setProperty("cd_inside", String.valueOf(cdInside));
            mTicket.setProperty("cd_outside", String.valueOf(cdOutside));
            mTicket.setProperty("offsets", centerOffset + "," + rightOffset + "," + topOffset + "," + bottomOffset);
            mTicket.setProperty("bk_retry", String.valueOf(isBkRetry));
            mTicket.setProperty("apf", String.valueOf(mApf));
            mTicket.setProperty("state", "printing");
            writeTicket();
        }
        StandInPrinter.setPrinting(true);
        return EPS_ERR_NONE;
    }

    private void writeTicket() {
        if (mJobFolder == null || mTicket == null) {
            return;
        }
        try {
            store(mTicket, new File(mJobFolder, "job.properties"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Takes the image file of the next page. */
    public int init_image(String fileName) {
        if (fileName == null || !new File(fileName).isFile()) {
            post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, EPS_ERR_GENERAL, Boolean.FALSE);
            return EPS_ERR_INV_ARG;
        }
        synchronized (mJobLock) {
            mImage = fileName;
        }
        return EPS_ERR_NONE;
    }

    /**
     * Starts a page. While the printer shows an error (paper out, empty cartridge...) the page
     * waits: the error is reported as one the job can go on from, and the page starts once the
     * user has answered {@link #confirm_continue} with true and the printer no longer shows it.
     */
    public int start_page() {
        StandInPrinter printer;
        synchronized (mJobLock) {
            printer = mJobPrinter;
            if (printer == null) {
                return EPS_ERR_PRINTER_NOT_SET;
            }
            mPage++;
            mPageHasImage = false;
        }
        while (true) {
            if (mCancelJob) {
                return EPS_ERR_JOB_CANCELED;
            }
            if (!printer.refresh()) {
                post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, EPS_ERR_COMM, Boolean.FALSE);
                return EPS_ERR_COMM;
            }
            int error = printer.getError();
            if (error == 0) {
                break;
            }
            synchronized (mJobLock) {
                mContinueAnswer = null;
            }
            post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, error, Boolean.TRUE);
            Boolean answer = waitForAnswer();
            if (answer == null || !answer) {
                mCancelJob = true;
                return EPS_ERR_JOB_CANCELED;
            }
            // The user has seen to it: tell the app the error is gone if the printer agrees.
            if (printer.refresh() && printer.getError() == 0) {
                post(EPS_MSG_ERROR, StandInPrinter.STATE_PRINTING, EPS_ERR_NONE, Boolean.FALSE);
            }
        }
        post(EPS_MSG_PAGE, 0, 0, null);
        return EPS_ERR_NONE;
    }

    private Boolean waitForAnswer() {
        synchronized (mJobLock) {
            while (mContinueAnswer == null && !mCancelJob) {
                try {
                    mJobLock.wait(200);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return mCancelJob ? Boolean.FALSE : mContinueAnswer;
        }
    }

    /** Prints the page: the image file is written as page-N of the job, progress in quarters. */
    public int print_page() {
        String image;
        File jobFolder;
        int page;
        synchronized (mJobLock) {
            image = mImage;
            jobFolder = mJobFolder;
            page = mPage;
        }
        if (image == null || jobFolder == null) {
            return EPS_ERR_INV_ARG;
        }
        // The page's image file is copied here byte for byte into the job folder, so none of the
        // settings given to start_job (quality, colour, brightness, duplex and the rest) change
        // what comes out. A real ESC/P-R driver instead renders the page into raster commands for
        // the printer.
        File src = new File(image);
        File dst = new File(jobFolder, String.format(Locale.ROOT, "page-%03d.%s", page, extensionOf(src)));
        long total = Math.max(1, src.length());
        long done = 0;
        int reported = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (mCancelJob) {
                    out.close();
                    dst.delete();
                    return EPS_ERR_JOB_CANCELED;
                }
                out.write(buffer, 0, n);
                done += n;
                int percent = (int) (done * 100 / total) / 25 * 25;
                if (percent > reported) {
                    reported = percent;
                    post(EPS_MSG_PAGE, percent, 0, null);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            post(EPS_MSG_ERROR, StandInPrinter.STATE_ERROR, EPS_ERR_GENERAL, Boolean.FALSE);
            return EPS_ERR_GENERAL;
        }
        synchronized (mJobLock) {
            mPageHasImage = true;
            mPrintedPages++;
            if (mJobPrinter != null) {
                mJobPrinter.useInk(1, mJobMonochrome);
                mJobPrinter.countPage();
            }
        }
        return EPS_ERR_NONE;
    }

    /** The file's kind from its first bytes: bmp, jpg, png, or bin. */
    private static String extensionOf(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) < 4) {
                return "bin";
            }
        } catch (IOException e) {
            return "bin";
        }
        if (head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        return "bin";
    }

    /** Ends the page; a page that was started with no image comes out blank. */
    public int end_page(boolean nextPage) {
        synchronized (mJobLock) {
            if (mJobFolder == null) {
                return EPS_ERR_PRINTER_NOT_SET;
            }
            if (!mPageHasImage) {
                try {
                    new File(mJobFolder, String.format(Locale.ROOT, "page-%03d.blank", mPage)).createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mPageHasImage = false;
        }
        return EPS_ERR_NONE;
    }

    public int release_image() {
        synchronized (mJobLock) {
            mImage = null;
        }
        return EPS_ERR_NONE;
    }

    public int end_job() {
        synchronized (mJobLock) {
            if (mTicket != null) {
                mTicket.setProperty("pages", String.valueOf(mPrintedPages));
                mTicket.setProperty("sheets", String.valueOf(mPage));
                mTicket.setProperty("state", mCancelJob ? "canceled" : "done");
                writeTicket();
            }
            mTicket = null;
            mJobFolder = null;
            mJobPrinter = null;
            mImage = null;
            mContinueAnswer = null;
            mJobLock.notifyAll();
        }
        StandInPrinter.setPrinting(false);
        return EPS_ERR_NONE;
    }

    public int cancel_print() {
        synchronized (mJobLock) {
            mCancelJob = true;
            mJobLock.notifyAll();
        }
        return EPS_ERR_NONE;
    }

    public int confirm_cancel(boolean cancel) {
        return cancel ? cancel_print() : EPS_ERR_NONE;
    }

    /** The user's answer to an error the job can go on from. */
    public int confirm_continue(boolean goOn) {
        synchronized (mJobLock) {
            mContinueAnswer = goOn;
            mJobLock.notifyAll();
        }
        return EPS_ERR_NONE;
    }
}
