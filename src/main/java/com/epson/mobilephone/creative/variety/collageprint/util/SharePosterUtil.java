package com.epson.mobilephone.creative.variety.collageprint.util;

import android.content.Context;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.sd.common.util.EpLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A3 posters of Create+ (shared from Epson.sn, opened from an .etdx file or loaded from saved
 * data). A printer takes A4 at most, so an A3 poster is printed either split into two A4 sheets or
 * reduced onto one; both are laid out on A4 under the placeholder paper sizes 296/297 (split,
 * landscape/portrait) and 598/599 (reduce, landscape/portrait), which CollagePaperInfo gives A4
 * geometry. This class adds those placeholder layouts to a poster's layout file, switches the
 * document between the sizes, and reads the metadata of an .etdx file.
 */
public class SharePosterUtil {

    private static final String LOGTAG = "SharePosterUtil";

    /** Split to A4: landscape, portrait. Reduce to A4: landscape, portrait. */
    private static final int[] POSTER_DUMMY_SIZES = {
            CollagePrint.CollagePrintDefine.POSTER_PREVIEW_SPLIT_SIZE_DUMMY_LANDSCAPE,
            CollagePrint.CollagePrintDefine.POSTER_PREVIEW_SPLIT_SIZE_DUMMY_PORTRAIT,
            CollagePrint.CollagePrintDefine.POSTER_PREVIEW_REDUCE_SIZE_DUMMY_LANDSCAPE,
            CollagePrint.CollagePrintDefine.POSTER_PREVIEW_REDUCE_SIZE_DUMMY_PORTRAIT,
    };

    /** A4 against A3 (ISO sizes share the ratio on both sides: 210/297 = 297/420). */
    private static final float SCALE_A3_TO_A4 = 210f / 297f;

    /** Design id and paper size name of an .etdx file (from its "_info.json"). */
    public record EtdxInfo(String designId, String paperSizeId) {
    }

    /**
     * Static helpers only; never instantiated.
     */
    private SharePosterUtil() {
    }

    /* *************************************************************************
     * Paper sizes
     ***************************************************************************/

    /** A saved project of this paper size can be opened as a poster. */
    public static boolean isPosterPaperSizeCompatible(int paperSizeId) {
        // Real A3 and the four placeholder sizes can all be opened as posters.
        if (paperSizeId == Constants.PaperName.EPS_MSID_A3.getCode()) {
            return true;
        }
        for (int size : POSTER_DUMMY_SIZES) {
            if (size == paperSizeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a shared design of this paper size can be made here. An A3 design turns the poster
     * mode on (it is printed on A4); any other size must be one the printer takes.
     */
    public static boolean isPaperSizeValid(int paperSizeId, CollagePrint collagePrint) {
        boolean isA3 = paperSizeId == Constants.PaperName.EPS_MSID_A3.getCode();
        // The A3 mode is set on every check, so checking any non-A3 design turns it off.
        collagePrint.setA3Mode(isA3);
        if (isA3) {
            // An A3 design is checked against A4, the size it is actually printed on.
            return new CollagePaperInfo().checkPaperSize(Constants.PaperName.EPS_MSID_A4.getCode());
        }
        return new CollagePaperInfo().checkPaperSize(paperSizeId);
    }

    /** The page being edited (the current page of the document). */
    public static CollagePageData getDocumentPageData(CollagePrint collagePrint) {
        CollageDocumentData document = collagePrint.getDocumentData();
        if (document == null) {
            return null;
        }
        return document.getCurrentPage();
    }

    /**
     * Puts the current page on the layout and paper of paperSizeId (A3 or a placeholder size),
     * carrying its photos, texts and stamps over.
     */
    public static void forceChangePaperSizePoster(Context context, CollagePrint collagePrint, int paperSizeId) {
        CollagePageData page = getDocumentPageData(collagePrint);
        // Without a page or a layout there is nothing to carry over, and nothing is changed.
        if (page == null || page.getLayoutData() == null) {
            return;
        }
        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(paperSizeId);
        // The layout is swapped only when the size changes; the paper data and the current size
        // are set either way.
        if (page.getPaperSizeId() != paperSizeId) {
            CollageLayoutData layoutData = page.getLayoutData(paperSizeId);
            if (layoutData == null) {
                // With no layout for that size, the page and the current size are left unchanged.
                EpLog.w(LOGTAG, "no layout for paper size " + paperSizeId);
                return;
            }
            page.registeChangeLayoutData(layoutData, paperData);
            page.applyChangeLayoutData();
        }
        page.setPaperData(paperData);
        collagePrint.setCurrentPaperSize(paperSizeId);
    }

    /* *************************************************************************
     * Layout file of a poster
     ***************************************************************************/

    /**
     * Adds the A4 placeholder layouts (split and reduce) to the layout file of the poster, made
     * from its A3 layout, and copies the poster's background picture next to the file when it is
     * only in the design's folder. userFileInfo names a saved project; null means the design that
     * collagePrint is about to open (an .etdx file or a downloaded design).
     */
    public static void appendJsonAndCopyAsset(CollagePrint collagePrint, Context context, CollageUserFileInfo userFileInfo) {
        String jsonPath;
        // The layout file is the first page of a saved project, the info JSON of an .etdx file, or
        // the content info of a downloaded design.
        if (userFileInfo != null) {
            jsonPath = userFileInfo.getWorkFolder() + File.separator + userFileInfo.getFolderName()
                    + File.separator + CollageTaskSaveDocument.getPageFileName_Json(0);
        } else if (collagePrint.isModeCollageSharedFromEtdx()) {
            jsonPath = collagePrint.getSharingEtdxPath() + "_info.json";
        } else {
            jsonPath = ContentManager.getInstance().getContentInfoJsonPath(
                    collagePrint.getCategoryIdEpsonSN(), collagePrint.getCurrentLayoutId());
        }
        File jsonFile = new File(jsonPath);
        if (!jsonFile.isFile()) {
            EpLog.w(LOGTAG, "no layout file " + jsonPath);
            return;
        }
        try {
            JSONObject top = new JSONObject(readText(jsonFile));
            // A file with no paper size list or no A3 entry is left untouched.
            JSONArray paperSizeList = top.optJSONArray("paperSizeList");
            if (paperSizeList == null) {
                return;
            }
            JSONObject a3 = null;
            String a3Name = CollagePaperInfo.getPaperSizeIdString(Constants.PaperName.EPS_MSID_A3.getCode());
            for (int i = 0; i < paperSizeList.length(); i++) {
                JSONObject item = paperSizeList.optJSONObject(i);
                // Only the first A3 entry is used as the source.
                if (item != null && a3Name.equals(item.optString("paperSizeId"))) {
                    a3 = item;
                    break;
                }
            }
            if (a3 == null) {
                return;
            }
            boolean changed = false;
            // Sizes already present are kept as they are, so a repeated call adds nothing and
            // writes nothing.
            for (int size : POSTER_DUMMY_SIZES) {
                String name = CollagePaperInfo.getPaperSizeIdString(size);
                if (!hasPaperSize(paperSizeList, name)) {
                    // A deep copy made through text, so scaling the copy leaves the A3 entry
                    // intact and every placeholder is scaled from the original A3 values.
                    JSONObject copy = new JSONObject(a3.toString());
                    scaleGeometry(copy, SCALE_A3_TO_A4);
                    copy.put("paperSizeId", name);
                    paperSizeList.put(copy);
                    changed = true;
                }
            }
            // The file is rewritten only when a size was added.
            if (changed) {
                writeText(jsonFile, top.toString());
            }

            // Runs even when nothing was added, so a missing background is still copied on a later
            // call.
            copyBackgroundImage(collagePrint, context, a3, jsonFile.getParentFile());
        } catch (JSONException | IOException e) {
            // Errors are only logged; layouts already written stay in the file.
            EpLog.e(LOGTAG, "append poster layouts: " + e);
        }
    }

    private static boolean hasPaperSize(JSONArray paperSizeList, String name) {
        for (int i = 0; i < paperSizeList.length(); i++) {
            JSONObject item = paperSizeList.optJSONObject(i);
            if (item != null && name.equals(item.optString("paperSizeId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales every position and size of a layout entry ("size", "topleft", "center": numbers or
     * pairs of numbers, at any depth).
     */
    private static void scaleGeometry(JSONObject object, float scale) throws JSONException {
        JSONArray names = object.names();
        // names() is null for an empty object.
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object value = object.get(key);
            // Only these keys are scaled; every other numeric field keeps its value.
            boolean geometry = "size".equals(key) || "topleft".equals(key) || "center".equals(key);
            if (value instanceof JSONObject) {
                scaleGeometry((JSONObject) value, scale);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (geometry && isNumbers(array)) {
                    for (int j = 0; j < array.length(); j++) {
                        // Array values are rounded to whole numbers. Example: topleft [1000, 500]
                        // becomes [707, 354].
                        array.put(j, Math.round(array.getDouble(j) * scale));
                    }
                } else {
                    for (int j = 0; j < array.length(); j++) {
                        Object element = array.get(j);
                        if (element instanceof JSONObject) {
                            scaleGeometry((JSONObject) element, scale);
                        }
                    }
                }
            } else if (geometry && value instanceof Number) {
                // A single number is scaled but not rounded, unlike the values in an array.
                object.put(key, ((Number) value).doubleValue() * scale);
            }
        }
    }

    private static boolean isNumbers(JSONArray array) throws JSONException {
        for (int j = 0; j < array.length(); j++) {
            if (!(array.get(j) instanceof Number)) {
                return false;
            }
        }
        // An empty array does not count as numbers, so it is left as is.
        return array.length() > 0;
    }

    private static void copyBackgroundImage(CollagePrint collagePrint, Context context, JSONObject a3, File destFolder) throws IOException {
        JSONObject background = a3.optJSONObject("backgroundData");
        if (background == null || destFolder == null) {
            return;
        }
        String imageName = background.optString("backgroundImage", "");
        // Only a bare file name is accepted; a name with any folder part is skipped, so the copy
        // lands directly in destFolder.
        if (imageName.isEmpty() || !imageName.equals(new File(imageName).getName())) {
            return;
        }
        File dest = new File(destFolder, imageName);
        // An existing file is never overwritten.
        if (dest.exists()) {
            return;
        }
        File src = new File(collagePrint.getLayoutItemFolder(context, collagePrint.getCurrentLayoutId()), imageName);
        if (!src.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /* *************************************************************************
     * .etdx files
     ***************************************************************************/

    /**
     * Reads the design id ("id") and the paper size name (the "paperSizeId" of the first
     * "paperSizeList" entry) of an extracted .etdx file. null when the file cannot be read.
     */
    public static EtdxInfo parseEtDxJsonMetadata(String jsonPath) {
        File file = new File(jsonPath);
        if (!file.isFile()) {
            return null;
        }
        try {
            JSONObject top = new JSONObject(readText(file));
            // With a null fallback, a missing key gives null.
            String designId = top.optString("id", null);
            String paperSizeId = null;
            // editedPaperSize takes priority; the first paperSizeList entry is used only when it
            // is absent.
            JSONObject edited = top.optJSONObject("editedPaperSize");
            if (edited != null) {
                paperSizeId = edited.optString("paperSizeId", null);
            }
            JSONArray paperSizeList = top.optJSONArray("paperSizeList");
            if (paperSizeId == null && paperSizeList != null && paperSizeList.length() > 0) {
                JSONObject first = paperSizeList.optJSONObject(0);
                if (first != null) {
                    paperSizeId = first.optString("paperSizeId", null);
                }
            }
            // Either field may be null when its key is missing.
            return new EtdxInfo(designId, paperSizeId);
        } catch (JSONException | IOException e) {
            EpLog.e(LOGTAG, "etdx metadata: " + e);
            return null;
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole file is read before decoding, so a UTF-8 character split across two
            // buffers is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void writeText(File file, String text) throws IOException {
        // Replaces the whole content of the file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
