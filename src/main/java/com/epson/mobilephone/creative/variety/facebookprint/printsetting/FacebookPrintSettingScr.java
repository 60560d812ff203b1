/*
 * Narrows the shared print-settings screen for the Facebook photo flow. It hides the page-range,
 * duplex, feed-direction, print-date and photo-enhance rows and passes the layout and quality rows
 * to setEnablelayout. loadPaperSize and loadPaperType filter what mEscprLib offers down to fixed
 * allowed codes, storing them in paper_size_info and paper_type_info. They then place sizeIndex
 * and typeIndex on the current paperSize and paperType, and loadPaperType asks the library for the
 * types of whatever sizeIndex loadPaperSize left. Layout is pinned to 1, and quality defaults to 4
 * with 2 as the only alternative, which paper type 28 forces.
 */
package com.epson.mobilephone.creative.variety.facebookprint.printsetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FacebookPrintSettingScr extends SettingScr {

	@Override
    protected void initLayout() {
		setEnablelayout(R.id.layout_layout, R.id.layout_next_screen_imv, 2, false);
        setEnablelayout(R.id.quality_layout, R.id.quality_next_screen_imv, 2, false);
        
        // ページ範囲は非表示にする
        setVisibilityLayout(R.id.page_range_setting_layout, View.GONE);
        // 両面、給紙方向は非表示にする
        setVisibilityLayout(R.id.duplex_view_layout, View.GONE);
        setVisibilityLayout(R.id.feed_direction_view_layout, View.GONE);
        // プリント日付は非表示にする
        setVisibilityLayout(R.id.printdate_layout, View.GONE);
        // フォトエンハンスは非表示にする
        setVisibilityLayout(R.id.photoe_ehance_layout, View.GONE);
    }
    
	@Override
    protected void loadPaperSize() {
        // A null result means the library offers no list, so a fallback chosen by locale country
        // is used both as the offered list and as the list searched below.
        int[] paper_sizes = mEscprLib.get_paper_size();
        if (paper_sizes == null) {
        	if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
        		Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
            	paper_size_info = new int[] { 10 };
        	} else {
            	paper_size_info = new int[] { 16, 15,
                    10 };
        	}
            paper_sizes = paper_size_info;
        } else {
        	// Keeps only codes 16, 15 and 10, in library order; for example, a library list [10,
        	// 5, 16] gives paper_size_info [10, 16].
        	List<Integer> tmpList = new ArrayList<Integer>();
        	for (int i  = 0; i < paper_sizes.length; i++) {
        		if (paper_sizes[i] == 16 || paper_sizes[i] == 15 || paper_sizes[i] == 10) {
        			tmpList.add(paper_sizes[i]);
        		}
        	}
        	
        	if (tmpList.size() > 0) {
        		paper_size_info = new int[tmpList.size()];
        		for (int i = 0; i < tmpList.size(); i++) {
        			paper_size_info[i] = tmpList.get(i);
        		}
        	} else {
        		if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
                    Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
                	paper_size_info = new int[] { 10 };
            	} else {
                	paper_size_info = new int[] { 16, 15,
                        10 };
            	}
        	}
        }
        
        // Searches the library list, not the filtered one; for example, paperSize 16 in [10, 16]
        // leaves sizeIndex 1.
        for (sizeIndex = 0; sizeIndex < paper_sizes.length; sizeIndex++) {
            if (paperSize == paper_sizes[sizeIndex]) {
                break;
            }
        }
        
        // Not found: prefer 10 for US or Canada and 16 elsewhere; if that is also absent, take
        // the first offered size and overwrite paperSize.
        if (sizeIndex >= paper_sizes.length) {
            for (sizeIndex = 0; sizeIndex < paper_sizes.length; sizeIndex++) {
            	if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
                    Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
                    if (10 == paper_sizes[sizeIndex]) {
                        break;
                    }
                }
                else {
                    if (16 == paper_sizes[sizeIndex]) {
                        break;
                    }
                }
            }
            
            // Outside US or Canada with library list [10, 15]: 16 is absent, paper_size_info is
            // [10, 15], 10 is found at index 0, so sizeIndex becomes 0 and paperSize becomes 10.
            if (sizeIndex >= paper_sizes.length) {
                for (sizeIndex = 0; sizeIndex < paper_sizes.length; sizeIndex++) {
                    if (paper_size_info[0] == paper_sizes[sizeIndex]) {
                        break;
                    }
                }
                if (sizeIndex >= paper_sizes.length) {
                    sizeIndex = 0;
                }
                paperSize = paper_size_info[0];
            }
        }
    }

    @Override
    protected void loadPaperType() {
        // Depends on sizeIndex, which loadPaperSize has already set.
        int[] paper_types = mEscprLib.get_paper_type(sizeIndex);
        if (paper_types == null) {
            paper_type_info = new int[] { 11 };
            paper_types = paper_type_info;
        } else {
        	// Keeps only the seven listed type codes in library order; if none match, 11 alone is
        	// offered.
        	List<Integer> tmpList = new ArrayList<Integer>();
        	for (int i = 0; i < paper_types.length; i++) {
        		if (paper_types[i] == 11 ||
        			paper_types[i] == 42 ||
        			paper_types[i] == 28 ||
        			paper_types[i] == 38 ||
        			paper_types[i] == 52 ||
        			paper_types[i] == 90 ||
        			paper_types[i] == 98) {
        			tmpList.add(paper_types[i]);
        		}
        	}
        	
        	if (tmpList.size() > 0) {
        		paper_type_info = new int[tmpList.size()];
        		for (int i = 0; i < tmpList.size(); i++) {
        			paper_type_info[i] = tmpList.get(i);
        		}
        	} else {
        		paper_type_info = new int[] { 11 };
        	} 
        }
       
        // paperType is kept only if it is also in the offered list.
        for (typeIndex = 0; typeIndex < paper_types.length; typeIndex++) {
            if (paperType == paper_types[typeIndex]) {
                // A match in the library list counts only if paperType also passed the filter;
                // otherwise the scan goes on and may end past the end.
                boolean isContain = false;
                for (int i = 0; i < paper_type_info.length; i++) {
                    if (paperType == paper_type_info[i]) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    break;
                }
            }
        }
        
        // Same fallback order as for size: keep paperType, then prefer 11 for US or Canada and 42
        // elsewhere, then the first offered type.
        if (typeIndex >= paper_types.length) {
            for (typeIndex = 0; typeIndex < paper_types.length; typeIndex++) {
                if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
                    Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
                    if (11 == paper_types[typeIndex]) {
                        break;
                    }
                }
                else {
                    if (42 == paper_types[typeIndex]) {
                        break;
                    }
                }
            }
            if (typeIndex >= paper_types.length) {
                for (typeIndex = 0; typeIndex < paper_types.length; typeIndex++) {
                    if (paper_type_info[0] == paper_types[typeIndex]) {
                        break;
                    }
                }
                // The first offered type may be missing from the library list, in which case
                // typeIndex drops to 0 while paperType still takes paper_type_info[0].
                if (typeIndex >= paper_types.length) {
                    typeIndex = 0;
                }
                paperType = paper_type_info[0];
            }
        }
    }
	
	@Override
    protected void loadLayout() {
        // A single layout option, 1, is offered and selected.
        layout_info = new int[] { 1 };
        layout = 1;
    }
	
	@Override
    protected void loadQuality() {
		// Two entries, so updateQualityLayout shows the arrow and makes the row clickable; 4 is
		// the default.
		quality_info = new int[] { 4,
                2 };
        quality = 4;
    }
	
	@Override
    protected void updateQualityLayout() {
		if (quality_info != null) {
            if (quality_info.length <= 1) {
                ((ImageView) findViewById(R.id.quality_next_screen_imv)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.quality_layout)).setClickable(false);
            }
            else {
                ((ImageView) findViewById(R.id.quality_next_screen_imv)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.quality_layout)).setClickable(true);
            }
            // Paper type 28 overrides the chosen quality with 2 before the label is drawn.
            if (paperType == 28) {
                quality = 2;
            }
            // The lookup object maps the quality code to a string resource and is released right
            // after that one lookup.
            mLookupTable = new MediaInfo.Quality();
            qualityInfo.setText(getString(mLookupTable.getStringId(quality)));
            mLookupTable.destructor();
        }
	}
}
