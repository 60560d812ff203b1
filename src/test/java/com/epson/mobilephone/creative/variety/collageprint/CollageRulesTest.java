/*
 * Robolectric tests that drive the collage data classes directly, with no screen. setUp must run
 * first: it configures the shared CollagePrint instance (mode, print params, and later the current
 * paper size) and copies a bundled layout file into the app's files folder. Each test then loads,
 * edits and saves through the JSON readers and writers and reads the result back, so every check
 * is a full round trip through a real file. Paper size ids follow the test's own comments: 0 is A4
 * and 28 is 2L.
 */
package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutTextData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParams;
import com.epson.mobilephone.creative.variety.collageprint.util.SharePosterUtil;
import com.epson.mobilephone.creative.variety.layoutprint.LayoutData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The rules the collage editor rests on: how a layout file is read for a paper size, how an
 * edited page is saved and read back, how a page moves to another paper size, the history of
 * recently used items, and the A4 placeholder layouts of an A3 poster.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageRulesTest {

    /**
     * The Robolectric application; every file the tests write goes under its files folder.
     */
    private Context context;
    /**
     * Comes from getInstance(false); the layout loader reads its current paper size, and the
     * poster test reads its mode and sharing path.
     */
    private CollagePrint collagePrint;
    /**
     * Rewritten from the asset by each setUp, because FileOutputStream truncates, so a save in one
     * test never changes what another test loads.
     */
    private File layoutFile;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The object is dropped at once, so anything these tests rely on from it comes from its
        // constructor alone.
        new CollagePaperInfo(false);
        collagePrint = CollagePrint.getInstance(false);
        collagePrint.setCollageMode(CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE);
        // A fresh params object, so no print setting from an earlier test carries over.
        collagePrint.setCollagePrintParamsData(new CollagePrintParams());
        // The bundled two-photo layout (A4, Letter and 2L) as the editor finds it after the copy.
        layoutFile = new File(context.getFilesDir(), "LA_SBA_001/_info.json");
        // The folder has to exist before FileOutputStream can create the file inside it.
        layoutFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("contents/templates/LA_SBA/LA_SBA_001/_info.json");
             FileOutputStream out = new FileOutputStream(layoutFile)) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the asset, which ends the loop, and writing only n
            // bytes keeps the last partial buffer from adding stale bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Test
    public void layoutFileGivesTheLayoutOfTheCurrentPaperFirst() {
        // The loader orders its list by this value, so it decides which layout comes first.
        collagePrint.setCurrentPaperSize(0); // A4
        ArrayList<CollageLayoutData> list = new CollageJsonLayoutData(false).loadLayoutData(layoutFile.getPath(), collagePrint);

        // first the layout for the paper in use, then one entry per paper size of the file
        assertEquals(4, list.size());
        assertEquals(0, list.get(0).getPaperSizeId());
        assertEquals("LA_SBA_001", list.get(0).getId());
        assertEquals(2, list.get(0).getPhotoDataList().size());
        // Zero tolerance: the width must come through exactly as the file's value for A4.
        assertEquals(2976f, list.get(0).getSize().sw, 0f);
        assertEquals("P", list.get(0).getOrient());

        // getUsablePaperSizeId keeps only the asked ids that the page has a layout for, in the
        // order asked: [0, 1, 28, 62] gives [0, 1, 28], and getLayoutData(62) is null for the same
        // reason.
        CollagePageData page = new CollagePageData(list, true);
        ArrayList<Integer> usable = page.getUsablePaperSizeId(new ArrayList<>(java.util.Arrays.asList(0, 1, 28, 62)));
        assertEquals("[0, 1, 28]", usable.toString());
        assertNull(page.getLayoutData(62));
    }

    @Test
    public void aSavedPageReadsBackWithItsStampsAndTexts() {
        collagePrint.setCurrentPaperSize(0);
        // Entry 0 is the A4 layout, because the current paper was just set to 0.
        CollageLayoutData layout = new CollageJsonLayoutData(false).loadLayoutData(layoutFile.getPath(), collagePrint).get(0);

        LayoutStampData stamp = new LayoutStampData();
        stamp.setStampNo("ST_BA_001-S.png");
        stamp.setOffset(120f, -340f);
        stamp.setAngle(30f);
        stamp.setScale(1.5f);
        layout.getStampDataList().add(stamp);
        // A stamp is drawn only if its id is also in the draw order list; adding it before the
        // text puts the stamp underneath.
        layout.getDrawObjectIdList().add(stamp.getId());
        LayoutTextData text = new LayoutTextData();
        text.setText("Summer 2026");
        text.setFontName("Default");
        text.setFontSize(48f);
        text.setTextColor(Color.RED);
        text.setOffset(-50f, 600f);
        layout.getTextDataList().add(text);
        layout.getDrawObjectIdList().add(text.getId());

        // Overwrites the copied layout file, saving the edited page under paper id 0; true means
        // the write succeeded.
        assertTrue(new CollageJsonLayoutData(false).saveLayoutData(layout, layoutFile.getPath(), 0));

        // the edited page comes back first, whatever paper is in use now
        collagePrint.setCurrentPaperSize(1);
        CollageLayoutData read = new CollageJsonLayoutData(false).loadLayoutData(layoutFile.getPath(), collagePrint).get(0);
        assertEquals(0, read.getPaperSizeId());
        assertEquals(1, read.getStampDataList().size());
        LayoutStampData readStamp = read.getStampDataList().get(0);
        assertEquals("ST_BA_001-S.png", readStamp.getStampNo());
        // Small tolerances, since offsets, angle and scale go through JSON text and back as
        // floats.
        assertEquals(120f, readStamp.getOffset().px, 0.01f);
        assertEquals(-340f, readStamp.getOffset().py, 0.01f);
        assertEquals(30f, readStamp.getAngle(), 0.01f);
        assertEquals(1.5f, readStamp.getScale(), 0.01f);
        LayoutTextData readText = read.getTextDataList().get(0);
        assertEquals("Summer 2026", readText.getText());
        assertEquals(Color.RED, readText.getTextColor());
        assertEquals(600f, readText.getOffset().py, 0.01f);
        // drawing order (stamp under text) is kept
        assertEquals(2, read.getDrawObjectIdList().size());
        // Ids are compared, not just counts, so the ids survive saving and still match the objects
        // they name.
        assertEquals(readStamp.getId(), read.getDrawObjectIdList().get(0));
        assertEquals(readText.getId(), read.getDrawObjectIdList().get(1));
    }

    @Test
    public void layoutDataKeptAndRestoredStillHasItsStampsAndCanBeKeptAgain() throws Exception {
        // An empty collage LayoutData: no stamps or texts yet, but its stamp categories are
        // loaded.
        LayoutData data = new LayoutData(context, LayoutData.DATA_MODE_COLLAGE, null);
        LayoutData restored = (LayoutData) keptAndRestored(data);

        assertNotNull(restored.getLayoutStampData());
        assertEquals(data.getLayoutStampCategoryCount(), restored.getLayoutStampCategoryCount());
        assertEquals(0, restored.getStampCount());
        // A second round trip on the restored object checks that restoring leaves it serializable
        // too.
        assertEquals(0, ((LayoutData) keptAndRestored(restored)).getTextCount());
    }

    /**
     * Round trips any object through Java serialization into a new instance; it fails with an
     * exception if any field reachable from it is not serializable.
     */
    private static Object keptAndRestored(Object kept) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes its buffered block data, so toByteArray must come
        // after the try block ends.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(kept);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    public void aPageOnAnotherPaperKeepsItsItemsScaledToTheNewPaper() {
        collagePrint.setCurrentPaperSize(0);
        ArrayList<CollageLayoutData> list = new CollageJsonLayoutData(false).loadLayoutData(layoutFile.getPath(), collagePrint);
        CollagePageData page = new CollagePageData(list, true);
        // Makes the A4 layout the page's current one, the source the paper change scales from.
        page.setLayoutData(page.getLayoutData(0));
        LayoutStampData stamp = new LayoutStampData();
        stamp.setStampNo("ST_BA_001-S.png");
        stamp.setOffset(1000f, 2000f);
        page.getLayoutData().getStampDataList().add(stamp);
        page.getLayoutData().getDrawObjectIdList().add(stamp.getId());

        CollageLayoutData small = page.getLayoutData(28); // 2L
        // The change is only registered here; applyChangeLayoutData performs it and returns the
        // new current layout.
        page.registeChangeLayoutData(small, CollagePaperInfo.getCollagePaperData(28));
        CollageLayoutData changed = page.applyChangeLayoutData();

        assertEquals(28, page.getPaperSizeId());
        assertEquals(1, changed.getStampDataList().size());
        // 2L is 1800 x 2523 against A4's 2976 x 4209
        assertEquals(1000f * 1800f / 2976f, changed.getStampDataList().get(0).getOffset().px, 1f);
        assertEquals(2000f * 2523f / 4209f, changed.getStampDataList().get(0).getOffset().py, 1f);
    }

    @Test
    public void historyKeepsTheLastUsedItemFirstWithoutDuplicatesAndSurvivesSaving() {
        CollageHistoryData history = new CollageHistoryData(CollageHistoryData.HISTORY_TYPE.HISTORY_STAMP);
        for (int i = 0; i < 55; i++) {
            // Adds ST_0 through ST_54, five more than the history keeps.
            history.setItem(new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_STAMP, "ST_BA", "ST_" + i + "-S.png"));
        }
        // at most 50, newest first
        assertEquals(50, history.getItemSize());
        assertEquals("ST_54-S.png", history.getItem(0).getName());
        // With 55 added and 50 kept, ST_0 to ST_4 are dropped, so the oldest left is ST_5.
        assertEquals("ST_5-S.png", history.getItem(49).getName());

        // using an item again moves it to the front instead of adding it twice
        history.setItem(new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_STAMP, "st_ba", "st_20-s.png"));
        assertEquals(50, history.getItemSize());
        assertEquals("st_20-s.png", history.getItem(0).getName());
        // Everything before the moved item slides down one place.
        assertEquals("ST_54-S.png", history.getItem(1).getName());

        // The current page is saved with the items and must come back too.
        history.setCurrentPage(2);
        File file = new File(context.getFilesDir(), "history_stamp.json");
        new CollageJsonHistoryData().saveHistoryData(file.getPath(), history);
        CollageHistoryData read = new CollageJsonHistoryData().loadHistoryData(file.getPath(), CollageHistoryData.HISTORY_TYPE.HISTORY_STAMP);
        assertEquals(50, read.getItemSize());
        assertEquals(2, read.getCurrentPage());
        assertEquals("st_20-s.png", read.getItem(0).getName());
        // Index 2 is now ST_53, whose key keeps its original upper case; only the reused item took
        // the new spelling.
        assertEquals("ST_BA", read.getItem(2).getKey());

        // no file: an empty history, not an error
        CollageHistoryData none = new CollageJsonHistoryData().loadHistoryData(new File(context.getFilesDir(), "none.json").getPath(),
                CollageHistoryData.HISTORY_TYPE.HISTORY_STAMP);
        assertEquals(0, none.getItemSize());
        // -1 marks a history that has no current page yet.
        assertEquals(-1, none.getCurrentPage());
    }

    @Test
    public void aBackgroundInTheHistoryKeepsItsOptionsAfterSaving() {
        CollageHistoryData history = new CollageHistoryData(CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);
        CollageItemInfo background = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, "BG_BA", "BG_BA_001-S.png");
        // For a background item the option is a CollageItemBackgroundOption, which carries angle,
        // layout, scale and density.
        CollageItemBackgroundOption option = (CollageItemBackgroundOption) background.getItemOption();
        option.setOptionAngle(90f);
        option.setOptionLayout(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED);
        option.setOptionScale(1.5f);
        option.setOptionDensity(40f);
        history.setItem(background);

        File file = new File(context.getFilesDir(), "history_background_collage.json");
        new CollageJsonHistoryData().saveHistoryData(file.getPath(), history);
        CollageItemBackgroundOption read = (CollageItemBackgroundOption) new CollageJsonHistoryData()
                .loadHistoryData(file.getPath(), CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND).getItem(0).getItemOption();
        // Zero tolerance: all four values must come back from the file unchanged.
        assertEquals(90f, read.getOptionAngle(), 0f);
        assertEquals(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED, read.getLayoutType());
        assertEquals(1.5f, read.getOptionScale(), 0f);
        assertEquals(40f, read.getOptionDensity(), 0f);
    }

    @Test
    public void anA3PosterGetsItsA4PlaceholderLayouts() throws Exception {
        // an .etdx poster: one A3 layout
        File folder = new File(context.getFilesDir(), "etdx/poster/");
        // File drops the trailing slash, so folder.getPath() ends in poster, and the metadata file
        // below is poster_info.json beside the folder, not inside it.
        folder.mkdirs();
        // An A3 page of 4209 × 5953 with a single 2970 square frame at 297, 594.
        JSONObject a3 = new JSONObject()
                .put("paperSizeId", "A3")
                .put("size", new JSONArray().put(4209).put(5953))
                .put("topleft", new JSONArray().put(0).put(0))
                .put("imageFrames", new JSONArray().put(new JSONObject()
                        .put("index", 1)
                        .put("topleft", new JSONArray().put(297).put(594))
                        .put("size", new JSONArray().put(2970).put(2970))));
        JSONObject top = new JSONObject().put("id", "D01").put("paperSizeList", new JSONArray().put(a3));
        File json = new File(folder.getPath() + "_info.json");
        Files.write(json.toPath(), top.toString().getBytes(StandardCharsets.UTF_8));

        // Only the design id and paper size id of the metadata are checked; a file that does not
        // exist gives null.
        SharePosterUtil.EtdxInfo info = SharePosterUtil.parseEtDxJsonMetadata(json.getPath());
        assertEquals("D01", info.designId());
        assertEquals("A3", info.paperSizeId());
        assertNull(SharePosterUtil.parseEtDxJsonMetadata(new File(folder, "missing.json").getPath()));

        collagePrint.setCollageMode(CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_SHARE_ETDX_FILE);
        collagePrint.setSharingEtdxPath(folder.getPath() + File.separator);
        // In the share-etdx mode, with the sharing path set, 62 is accepted, and the A3 mode flag
        // reads true afterwards.
        assertTrue(SharePosterUtil.isPaperSizeValid(62, collagePrint));
        assertTrue(collagePrint.isA3Mode());
        // Paper 0 must not pass as valid while A3 mode is on.
        assertFalse(SharePosterUtil.isPaperSizeValid(0, collagePrint) && collagePrint.isA3Mode());

        collagePrint.setA3Mode(true);
        // The same prefix as above, this time without a trailing separator.
        collagePrint.setSharingEtdxPath(folder.getPath());
        SharePosterUtil.appendJsonAndCopyAsset(collagePrint, context, null);
        // a second call adds nothing more
        SharePosterUtil.appendJsonAndCopyAsset(collagePrint, context, null);

        JSONArray sizes = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("paperSizeList");
        assertEquals(5, sizes.length());
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < sizes.length(); i++) {
            names.add(sizes.getJSONObject(i).getString("paperSizeId"));
        }
        // The four added layouts come after the original A3 one, in this order.
        assertEquals("[A3, SP, SPP, RD, RDP]", names.toString());
        JSONObject reduce = sizes.getJSONObject(3);
        // A4 is A3 scaled by 210/297
        assertEquals(2976, reduce.getJSONArray("size").getInt(0), 1);
        assertEquals(4209, reduce.getJSONArray("size").getInt(1), 1);
        // Frames scale by the same ratio: 2970 × 210 / 297 = 2100.
        assertEquals(2100, reduce.getJSONArray("imageFrames").getJSONObject(0).getJSONArray("size").getInt(0), 1);

        // A check on the id alone, with no CollagePrint state: 62 and 599 pass, 0 does not.
        assertTrue(SharePosterUtil.isPosterPaperSizeCompatible(62));
        assertTrue(SharePosterUtil.isPosterPaperSizeCompatible(599));
        assertFalse(SharePosterUtil.isPosterPaperSizeCompatible(0));
        assertNotNull(info);
    }
}
