/*
 * Maps a printer model string to a fixed array of Android resource ids for a photobook print
 * guide. Two static Hashtables are filled once in a static initializer, one holding left-side
 * variants and one holding right-side variants. Each array holds string resource ids in its first
 * five slots and drawable ids after them, with -1 marking a slot that has nothing to show.
 * getStringId picks a table by the parity of idx and looks the code up. It falls back to the entry
 * stored under the empty-string key when the code is not a key, and both tables hold the same 34
 * keys, so a code hits in both or in neither.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import com.epson.mobilephone.creative.R;

import java.util.Hashtable;

/**
 * Declares no members of its own and only hosts GuideTable. A class nested in an interface is
 * implicitly public and static, so callers reach GuideContents.GuideTable without creating any
 * instance.
 */
public interface GuideContents {
    /**
     * All state is static and is filled by the static block when the class is first initialized,
     * for example on the first call to getStringId. Lookups made after that see fully populated
     * tables.
     */
    class GuideTable{
        /**
         * Left-side arrays keyed by model string; getStringId reads it for odd idx. It is
         * protected, static and not final, so subclasses and same-package code can replace or edit
         * it, and such edits affect every later lookup. Hashtable rejects null keys and values.
         */
        protected static Hashtable<String, Integer[]> sCodeLeftTable = new Hashtable<>();
        /**
         * Right-side counterpart of the left table, read for even idx, with the same 34 keys.
         * Within each key the text ids match the left entry except for the seed_left/seed_right
         * strings, and side-specific drawables use the _right files instead of _left.
         */
        protected static Hashtable<String, Integer[]> sCodeRightTable = new Hashtable<>();
        static {
            // Ten-element layout: slots 0 to 4 are R.string ids, slots 5 to 9 are R.drawable ids,
            // and -1 fills empty slots. In every ten-element entry slots 4, 8 and 9 are -1, so at
            // most four texts and three images are set. Here slot 3 is PB_GUIDE_PHOTOBOOK_8_4
            // while slots 0 to 2 come from the 6_x group.
            sCodeLeftTable.put("EW-M754T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook10_1,
                    R.drawable.photobook_guide_photobook10_2_left,
                    R.drawable.photobook_guide_photobook10_3_left,
                    -1,
                    -1
            });
            // Slots 3 and 4 are both -1, which leaves three texts (6_1 to 6_3) and three images.
            // Slots 6 and 7 use _left drawables, while slot 5 (photobook6_1) is the same id in the
            // right-table entry for this key.
            sCodeLeftTable.put("EP-884A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_left,
                    R.drawable.photobook_guide_photobook6_3_left,
                    -1,
                    -1
            });
            // Element for element identical to the entry above, but it is a separate array object,
            // so a write through one returned array leaves the other untouched.
            sCodeLeftTable.put("XP-8700 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_left,
                    R.drawable.photobook_guide_photobook6_3_left,
                    -1,
                    -1
            });
            // Fills all four text slots from the 8_x group. Slot 6 (photobook8_2) has no side
            // suffix and also appears in the right table. Slot 7 uses nicole_image4_left, which
            // the nine-element nicole entries keep in slot 8.
            sCodeLeftTable.put("EP-814A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
                    -1,
                    -1
            });
            // Same three-text, three-image 6_x contents as the earlier 6_x entries, with slots 3,
            // 4, 8 and 9 set to -1.
            sCodeLeftTable.put("EP-883A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_left,
                    R.drawable.photobook_guide_photobook6_3_left,
                    -1,
                    -1
            });
            // Same 8_x contents as the earlier 8_x entry; slot 7 again uses nicole_image4_left.
            sCodeLeftTable.put("EP-813A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
                    -1,
                    -1
            });
            // Mixes text groups: slot 0 is 8_1 and slot 3 is 8_4, while slots 1 and 2 come from
            // the 6_x group. The images come from the photobook11 set, and the next five entries
            // repeat this array exactly.
            sCodeLeftTable.put("EW-M873T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_left,
                    R.drawable.photobook_guide_photobook11_3_left,
                    -1,
                    -1
            });
            // Duplicate of the photobook11 array above; changing the guide for one model means
            // editing each copy, in both tables.
            sCodeLeftTable.put("ET-8500 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_left,
                    R.drawable.photobook_guide_photobook11_3_left,
                    -1,
                    -1
            });
            // Another photobook11 copy. Sharing contents does not share the object, because each
            // put receives its own new Integer[].
            sCodeLeftTable.put("L8160 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_left,
                    R.drawable.photobook_guide_photobook11_3_left,
                    -1,
                    -1
            });
            // Same photobook11 array, with three images in slots 5 to 7 and -1 in slots 8 and 9.
            sCodeLeftTable.put("EW-M973A3T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_left,
                    R.drawable.photobook_guide_photobook11_3_left,
                    -1,
                    -1
            });
            // Same photobook11 array; text slot 4 is -1, like every ten-element entry.
            sCodeLeftTable.put("ET-8550 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_left,
                    R.drawable.photobook_guide_photobook11_3_left,
                    -1,
                    -1
            });
            // Last copy of the photobook11 array in the left table.
            sCodeLeftTable.put("L8180 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_left,
                    R.drawable.photobook_guide_photobook11_3_left,
                    -1,
                    -1
            });
            // Matches the first entry: 6_x texts plus 8_4 in slot 3, and photobook10 images with
            // _left files in slots 6 and 7.
            sCodeLeftTable.put("EW-M752T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook10_1,
                    R.drawable.photobook_guide_photobook10_2_left,
                    R.drawable.photobook_guide_photobook10_3_left,
                    -1,
                    -1
            });
            // 6_x three-step contents again, with slots 3 and 4 empty.
            sCodeLeftTable.put("EP-882A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_left,
                    R.drawable.photobook_guide_photobook6_3_left,
                    -1,
                    -1
            });
            // 8_x contents again, with the unsided photobook8_2 in slot 6.
            sCodeLeftTable.put("EP-812A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
                    -1,
                    -1
            });
            // The only left-table entry that uses the 9_x texts, with all four text slots set.
            // Slot 6 is the side-specific photobook9_2_left image rather than an unsided one, and
            // slot 7 reuses nicole_image4_left.
            sCodeLeftTable.put("EP-982A3 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_9_1,
                    R.string.PB_GUIDE_PHOTOBOOK_9_2,
                    R.string.PB_GUIDE_PHOTOBOOK_9_3,
                    R.string.PB_GUIDE_PHOTOBOOK_9_4,
                    -1,
                    R.drawable.photobook_guide_photobook9_1,
                    R.drawable.photobook_guide_photobook9_2_left,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
                    -1,
                    -1
            });
            // 6_x three-step contents, identical to the other 6_x entries.
            sCodeLeftTable.put("EP-881A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_left,
                    R.drawable.photobook_guide_photobook6_3_left,
                    -1,
                    -1
            });
            // 8_x contents, identical to the other 8_x entries.
            sCodeLeftTable.put("EP-811A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
                    -1,
                    -1
            });
            // Uses the 7_x texts and photobook7 images. Like the 6_x entries it sets three texts
            // and three images and leaves slots 3, 4, 8 and 9 at -1.
            sCodeLeftTable.put("PX-S5010 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_7_1,
                    R.string.PB_GUIDE_PHOTOBOOK_7_2,
                    R.string.PB_GUIDE_PHOTOBOOK_7_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook7_1,
                    R.drawable.photobook_guide_photobook7_2_left,
                    R.drawable.photobook_guide_photobook7_3_left,
                    -1,
                    -1
            });
            // 6_x three-step contents once more.
            sCodeLeftTable.put("EP-880A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_left,
                    R.drawable.photobook_guide_photobook6_3_left,
                    -1,
                    -1
            });
            // Same 7_x contents as the entry two places above.
            sCodeLeftTable.put("EP-50V Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_7_1,
                    R.string.PB_GUIDE_PHOTOBOOK_7_2,
                    R.string.PB_GUIDE_PHOTOBOOK_7_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook7_1,
                    R.drawable.photobook_guide_photobook7_2_left,
                    R.drawable.photobook_guide_photobook7_3_left,
                    -1,
                    -1
            });
            // Nine-element layout: slots 0 to 4 are strings and only slots 5 to 8 are drawables.
            // In a Java array initializer the trailing comma after the last id adds no element, so
            // the length is nine. Code reading slot 9 must check the length first, or it throws
            // ArrayIndexOutOfBoundsException. All five text slots are set here.
            sCodeLeftTable.put("EP-810A Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_left,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
            });
            // Nine elements, all set. It differs from the nicole-based entries only in slot 1
            // (text22 instead of text21) and in using the platini drawables.
            sCodeLeftTable.put("EP-979A3 Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_left,
                    R.drawable.photobook_printer_guide_platini_image4_left
            });
            // Nine elements with slots 3, 4 and 8 set to -1, giving three naiad texts and three
            // naiad images.
            sCodeLeftTable.put("EP-879A Series", new Integer[]{
                    R.string.str_photobook_print_guide_naiad_text1,
                    R.string.str_photobook_print_guide_naiad_text2,
                    R.string.str_photobook_print_guide_naiad_text3,
                    -1,
                    -1,
                    R.drawable.photobook_printer_guide_naiad_image1,
                    R.drawable.photobook_printer_guide_naiad_image2_left,
                    R.drawable.photobook_printer_guide_naiad_image3_left,
                    -1
            });
            // Same platini contents as the entry two places above.
            sCodeLeftTable.put("EP-30VA Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_left,
                    R.drawable.photobook_printer_guide_platini_image4_left
            });
            // Sets slots 0 to 3 and 5 to 8 and leaves slot 4 at -1. Slot 2 is seed_left_text, so
            // this entry's texts differ from its right-table entry, not only its images.
            sCodeLeftTable.put("EP-10VA Series", new Integer[]{
                    R.string.str_photobook_print_guide_r2_text1,
                    R.string.str_photobook_print_guide_r2_text22,
                    R.string.str_photobook_print_guide_seed_left_text,
                    R.string.str_photobook_print_guide_text4,
                    -1,
                    R.drawable.photobook_printer_guide_prism_image1,
                    R.drawable.photobook_printer_guide_prism_image2,
                    R.drawable.photobook_printer_guide_prism_image3_left,
                    R.drawable.photobook_printer_guide_prism_image4_left
            });
            // Platini contents identical to the other platini entries.
            sCodeLeftTable.put("EP-978A3 Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_left,
                    R.drawable.photobook_printer_guide_platini_image4_left
            });
            // Nicole contents identical to the nine-element nicole entry above, trailing comma
            // included.
            sCodeLeftTable.put("EP-808A Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_left,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
            });
            // Only slot 0 (seed_left_text) and slot 5 (seed_image1_left) are set; the other seven
            // slots are -1. Unlike most entries, its first image is itself side-specific.
            sCodeLeftTable.put("PF-71 Series", new Integer[]{
                    R.string.str_photobook_print_guide_seed_left_text,
                    -1,
                    -1,
                    -1,
                    -1,
                    R.drawable.photobook_printer_guide_seed_image1_left,
                    -1,
                    -1,
                    -1
            });
            // Platini contents again, with all nine slots set.
            sCodeLeftTable.put("EP-977A3 Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_left,
                    R.drawable.photobook_printer_guide_platini_image4_left
            });
            // Nicole contents again, with all nine slots set.
            sCodeLeftTable.put("EP-907F Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_left,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
            });
            // This entry has no trailing comma, yet it has the same nine elements as the nicole
            // entries that end with one.
            sCodeLeftTable.put("EP-807A Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_left,
                    R.drawable.photobook_printer_guide_nicole_image4_left
            });
            // Same single-text, single-image contents as the other seed entry.
            sCodeLeftTable.put("PF-70 Series", new Integer[]{
                    R.string.str_photobook_print_guide_seed_left_text,
                    -1,
                    -1,
                    -1,
                    -1,
                    R.drawable.photobook_printer_guide_seed_image1_left,
                    -1,
                    -1,
                    -1
            });
            // Fallback array that getStringId returns for odd idx when the code is not a key. It
            // repeats the nicole nine-element array, so an unlisted model gets that guide. Without
            // this key, Hashtable.get("") would return null to the caller.
            sCodeLeftTable.put("", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_left,
                    R.drawable.photobook_printer_guide_nicole_image4_left,
            });

            // Right-side entry for the first left key: the text ids are the same, slots 6 and 7
            // switch from _left to _right drawables, and slot 5 (photobook10_1) is shared.
            sCodeRightTable.put("EW-M754T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook10_1,
                    R.drawable.photobook_guide_photobook10_2_right,
                    R.drawable.photobook_guide_photobook10_3_right,
                    -1,
                    -1
            });
            // 6_x three-step right entry, with _right drawables in slots 6 and 7.
            sCodeRightTable.put("EP-884A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_right,
                    R.drawable.photobook_guide_photobook6_3_right,
                    -1,
                    -1
            });
            // Identical to the right entry above, as in the left table.
            sCodeRightTable.put("XP-8700 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_right,
                    R.drawable.photobook_guide_photobook6_3_right,
                    -1,
                    -1
            });
            // 8_x right entry; slot 7 becomes nicole_image4_right, while photobook8_2 in slot 6 is
            // unchanged.
            sCodeRightTable.put("EP-814A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
                    -1,
                    -1
            });
            // 6_x three-step right contents.
            sCodeRightTable.put("EP-883A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_right,
                    R.drawable.photobook_guide_photobook6_3_right,
                    -1,
                    -1
            });
            // 8_x right contents.
            sCodeRightTable.put("EP-813A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
                    -1,
                    -1
            });
            // photobook11 right entry with the mixed 8_x and 6_x texts. Five more keys below
            // repeat this array.
            sCodeRightTable.put("EW-M873T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_right,
                    R.drawable.photobook_guide_photobook11_3_right,
                    -1,
                    -1
            });
            // Comes before the entry that follows it in the left table. Hashtable keeps no
            // insertion order and each key is distinct, so the order of these put calls does not
            // change any lookup.
            sCodeRightTable.put("L8160 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_right,
                    R.drawable.photobook_guide_photobook11_3_right,
                    -1,
                    -1
            });
            // Copy of the photobook11 right array.
            sCodeRightTable.put("ET-8500 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_right,
                    R.drawable.photobook_guide_photobook11_3_right,
                    -1,
                    -1
            });
            // Copy of the photobook11 right array.
            sCodeRightTable.put("EW-M973A3T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_right,
                    R.drawable.photobook_guide_photobook11_3_right,
                    -1,
                    -1
            });
            // Copy of the photobook11 right array.
            sCodeRightTable.put("ET-8550 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_right,
                    R.drawable.photobook_guide_photobook11_3_right,
                    -1,
                    -1
            });
            // Last photobook11 right copy; slots 8 and 9 stay -1, as in every ten-element entry.
            sCodeRightTable.put("L8180 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook11_1,
                    R.drawable.photobook_guide_photobook11_2_right,
                    R.drawable.photobook_guide_photobook11_3_right,
                    -1,
                    -1
            });
            // photobook10 right entry, matching the first right entry.
            sCodeRightTable.put("EW-M752T Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook10_1,
                    R.drawable.photobook_guide_photobook10_2_right,
                    R.drawable.photobook_guide_photobook10_3_right,
                    -1,
                    -1
            });
            // 6_x three-step right contents.
            sCodeRightTable.put("EP-882A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_right,
                    R.drawable.photobook_guide_photobook6_3_right,
                    -1,
                    -1
            });
            // 8_x right contents, with nicole_image4_right in slot 7.
            sCodeRightTable.put("EP-812A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
                    -1,
                    -1
            });
            // 9_x right entry; slot 6 switches to photobook9_2_right and slot 7 to
            // nicole_image4_right.
            sCodeRightTable.put("EP-982A3 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_9_1,
                    R.string.PB_GUIDE_PHOTOBOOK_9_2,
                    R.string.PB_GUIDE_PHOTOBOOK_9_3,
                    R.string.PB_GUIDE_PHOTOBOOK_9_4,
                    -1,
                    R.drawable.photobook_guide_photobook9_1,
                    R.drawable.photobook_guide_photobook9_2_right,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
                    -1,
                    -1
            });
            // 6_x three-step right contents.
            sCodeRightTable.put("EP-881A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_right,
                    R.drawable.photobook_guide_photobook6_3_right,
                    -1,
                    -1
            });
            // 8_x right contents.
            sCodeRightTable.put("EP-811A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_8_1,
                    R.string.PB_GUIDE_PHOTOBOOK_8_2,
                    R.string.PB_GUIDE_PHOTOBOOK_8_3,
                    R.string.PB_GUIDE_PHOTOBOOK_8_4,
                    -1,
                    R.drawable.photobook_guide_photobook8_1,
                    R.drawable.photobook_guide_photobook8_2,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
                    -1,
                    -1
            });
            // 7_x right entry, with photobook7 _right images in slots 6 and 7.
            sCodeRightTable.put("PX-S5010 Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_7_1,
                    R.string.PB_GUIDE_PHOTOBOOK_7_2,
                    R.string.PB_GUIDE_PHOTOBOOK_7_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook7_1,
                    R.drawable.photobook_guide_photobook7_2_right,
                    R.drawable.photobook_guide_photobook7_3_right,
                    -1,
                    -1
            });
            // 6_x three-step right contents.
            sCodeRightTable.put("EP-880A Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_6_1,
                    R.string.PB_GUIDE_PHOTOBOOK_6_2,
                    R.string.PB_GUIDE_PHOTOBOOK_6_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook6_1,
                    R.drawable.photobook_guide_photobook6_2_right,
                    R.drawable.photobook_guide_photobook6_3_right,
                    -1,
                    -1
            });
            // Same 7_x right contents as the entry two places above.
            sCodeRightTable.put("EP-50V Series", new Integer[]{
                    R.string.PB_GUIDE_PHOTOBOOK_7_1,
                    R.string.PB_GUIDE_PHOTOBOOK_7_2,
                    R.string.PB_GUIDE_PHOTOBOOK_7_3,
                    -1,
                    -1,
                    R.drawable.photobook_guide_photobook7_1,
                    R.drawable.photobook_guide_photobook7_2_right,
                    R.drawable.photobook_guide_photobook7_3_right,
                    -1,
                    -1
            });
            // Nine-element nicole right entry: the texts match its left entry, and slots 7 and 8
            // use the _right images.
            sCodeRightTable.put("EP-810A Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_right,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
            });
            // Platini right entry; slots 7 and 8 switch to _right.
            sCodeRightTable.put("EP-979A3 Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_right,
                    R.drawable.photobook_printer_guide_platini_image4_right
            });
            // Naiad right entry with three texts and three images; slots 3, 4 and 8 are -1.
            sCodeRightTable.put("EP-879A Series", new Integer[]{
                    R.string.str_photobook_print_guide_naiad_text1,
                    R.string.str_photobook_print_guide_naiad_text2,
                    R.string.str_photobook_print_guide_naiad_text3,
                    -1,
                    -1,
                    R.drawable.photobook_printer_guide_naiad_image1,
                    R.drawable.photobook_printer_guide_naiad_image2_right,
                    R.drawable.photobook_printer_guide_naiad_image3_right,
                    -1
            });
            // Platini right contents again.
            sCodeRightTable.put("EP-30VA Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_right,
                    R.drawable.photobook_printer_guide_platini_image4_right
            });
            // Slot 2 holds seed_right_text where the left entry has seed_left_text. This is one of
            // the few keys whose string ids differ between the two sides.
            sCodeRightTable.put("EP-10VA Series", new Integer[]{
                    R.string.str_photobook_print_guide_r2_text1,
                    R.string.str_photobook_print_guide_r2_text22,
                    R.string.str_photobook_print_guide_seed_right_text,
                    R.string.str_photobook_print_guide_text4,
                    -1,
                    R.drawable.photobook_printer_guide_prism_image1,
                    R.drawable.photobook_printer_guide_prism_image2,
                    R.drawable.photobook_printer_guide_prism_image3_right,
                    R.drawable.photobook_printer_guide_prism_image4_right
            });
            // Platini right contents again.
            sCodeRightTable.put("EP-978A3 Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_right,
                    R.drawable.photobook_printer_guide_platini_image4_right
            });
            // Nicole right contents again.
            sCodeRightTable.put("EP-808A Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_right,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
            });
            // Only slot 0 (seed_right_text) and slot 5 (seed_image1_right) are set, so for this
            // key both the text and the single image differ by side.
            sCodeRightTable.put("PF-71 Series", new Integer[]{
                    R.string.str_photobook_print_guide_seed_right_text,
                    -1,
                    -1,
                    -1,
                    -1,
                    R.drawable.photobook_printer_guide_seed_image1_right,
                    -1,
                    -1,
                    -1
            });
            // Platini right contents again.
            sCodeRightTable.put("EP-977A3 Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text22,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_platini_image1,
                    R.drawable.photobook_printer_guide_platini_image2,
                    R.drawable.photobook_printer_guide_platini_image3_right,
                    R.drawable.photobook_printer_guide_platini_image4_right
            });
            // Nicole right contents again.
            sCodeRightTable.put("EP-907F Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_right,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
            });
            // Ends with a trailing comma while its left entry does not, and both still have nine
            // elements.
            sCodeRightTable.put("EP-807A Series", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_right,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
            });
            // Same single-text, single-image seed contents as the other seed right entry.
            sCodeRightTable.put("PF-70 Series", new Integer[]{
                    R.string.str_photobook_print_guide_seed_right_text,
                    -1,
                    -1,
                    -1,
                    -1,
                    R.drawable.photobook_printer_guide_seed_image1_right,
                    -1,
                    -1,
                    -1
            });
            // Right-side fallback for even idx: the nicole array with nicole_image3_right and
            // nicole_image4_right in slots 7 and 8. Removing it would make the fallback return
            // null.
            sCodeRightTable.put("", new Integer[]{
                    R.string.str_photobook_print_guide_text1,
                    R.string.str_photobook_print_guide_text21,
                    R.string.str_photobook_print_guide_text3,
                    R.string.str_photobook_print_guide_text4,
                    R.string.str_photobook_print_guide_text5,
                    R.drawable.photobook_printer_guide_nicole_image1,
                    R.drawable.photobook_printer_guide_nicole_image2,
                    R.drawable.photobook_printer_guide_nicole_image3_right,
                    R.drawable.photobook_printer_guide_nicole_image4_right,
            });
        }
        // Even index selects the right-side guide, odd the left; unknown codes use the default ("") entry.
        public static Integer[] getStringId(String code, int idx){
            // idx % 2 is 0 for values such as 0, 2, 4 and -2. For negative odd values such as -3
            // it is -1, not 1, and those still land in the else branch. So every odd idx reads the
            // left table. Example: idx 4 reads the right table and idx 7 reads the left.
            if(idx % 2 == 0){
                // Hashtable.containsKey throws NullPointerException for a null code, so callers
                // must pass a non-null string. Matching is exact on the whole string, so a code
                // that differs in case or spacing falls to the default.
                if(sCodeRightTable.containsKey(code))
                    return sCodeRightTable.get(code);
                // Returns the stored array itself, not a copy, so writing into the result changes
                // what every later lookup returns. Example: an unlisted code with idx 0 gets the
                // nicole array ending in nicole_image3_right and nicole_image4_right.
                return sCodeRightTable.get("");
            }
            else {
                // Same key check as the right branch. Because both tables share one key set, a
                // code that hits here would also hit there.
                if (sCodeLeftTable.containsKey(code))
                    return sCodeLeftTable.get(code);
                // Returns the left default, whose slots 7 and 8 are the _left nicole drawables.
                // Its length is nine, so a caller that expects ten slots must not assume slot 9
                // exists.
                return sCodeLeftTable.get("");
            }
        }
    }
}
