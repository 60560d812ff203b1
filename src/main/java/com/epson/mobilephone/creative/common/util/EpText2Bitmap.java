/*
 * Renders a string into a bitmap of fixed size, laid out line by line. makeText2Bitmap strips or
 * converts newlines as returnCode asks, then calls text2Bitmap, which sizes lines from the font
 * metrics, breaks the text with checkLineChars and draws each line, ending the last visible line
 * with "..." when text remains. When not even one line fits, text2Bitmap stores a smaller size in
 * fResize and returns null, and makeText2Bitmap retries with it.
 */
package com.epson.mobilephone.creative.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class EpText2Bitmap {
	private float omitWidth;	// "..."の文字列幅
	private float fmAscent;		// 文字列の最大Ascent
	private float fmDescent;	// 文字列の最大Descent
	/**
	 * Height kept free below the last line: the descent when nodescent_lastline is set, otherwise
	 * 0.
	 */
	private float fmDescentLastLine;
	private float fmHeight;		// 文字列Ascent・Descentを足した行の高さ
	private int lineCount;
	/**
	 * Font size that would let one line fit; it stays 0 until text2Bitmap finds that no line fits.
	 */
	private float fResize;

	public Bitmap makeText2Bitmap(String s, float fontsize, int color, int fontStyle, int alignType, boolean wordwrap, boolean nodescent_lastline,
			int returnCode, int areaWidth, int areaHeight){

		String text;
		int i;
		String str;
		Bitmap bitmap = null;
		if(s.length() > 0){
			// 文字列操作
			//  returncode 0:ノーチェック  1:改行の削除  2:改行をスペースに変換
			if(returnCode == 1){
				text = "";
				for(i=0; i<s.length();){
					str = s.substring(i, i+1);
					if(!str.equals("\n")){
						text = text + str;
					}
					i++;
				}
			} else if(returnCode == 2){
				text = "";
				for(i=0; i<s.length();){
					str = s.substring(i, i+1);
					if(str.equals("\n")){
						str = " ";
					}
					text = text + str;
					i++;
				}
			} else {
				text = s;
			}

			fResize = (float)0.0;
			// At most three tries: the given size, then fResize, then that size minus 0.5.
			// Example: fontsize 40 with a line height of 46 in a 30-high area gives fResize of
			// about 26.1, then 25.6.
			for(i=0; i < 3; i++){
				bitmap = text2Bitmap( text,  fontsize, color, fontStyle, alignType,  wordwrap,  nodescent_lastline,  returnCode,  areaWidth,  areaHeight);
				if(bitmap != null){
					break;
				}
				if (fResize == 0.0) {
					break;	// 描画できず、リサイズ後のフォントサイズ（fResize）も戻らなければ終了
				}
				if (i == 0) {
					fontsize = fResize;	// 1回目はfResizeに変更し、以降は0.5ずつ縮小する
				} else {
					fontsize -= 0.5;
				}
			}
		}
		return bitmap;
	}

	private Bitmap text2Bitmap(String s, float fontsize, int color, int fontStyle, int alignType, boolean wordwrap, boolean nodescent_lastline,
			int returnCode, int areaWidth, int areaHeight){

		// 基本Paint設定
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(fontsize);

		// 書体設定
		Typeface typeface = paint.getTypeface();
		if(fontStyle == 1){
			// サンセリフ(太字） のゴシック体
			typeface = Typeface.DEFAULT_BOLD;
		} else	if(fontStyle == 2){
			// 等幅フォント
			typeface = Typeface.MONOSPACE;
		} else	if(fontStyle == 3){
			// サンセリフのゴシック体
			typeface = Typeface.SANS_SERIF;
		} else	if(fontStyle == 4){
			// セリフ（カーシブ）体
			typeface = Typeface.SERIF;
		} else	if(fontStyle == 5){
			// 太字
			typeface = Typeface.create(typeface,	Typeface.BOLD);
		} else	if(fontStyle == 6){
			// 太字・傾き
			typeface = Typeface.create(typeface,	Typeface.BOLD_ITALIC);
		} else	if(fontStyle == 7){
			// 傾き
			typeface = Typeface.create(typeface,	Typeface.ITALIC);
		} else	if(fontStyle == 8){
			// 標準
			typeface = Typeface.create(typeface,	Typeface.NORMAL);
		} else {
			typeface = Typeface.DEFAULT;
		}
		paint.setTypeface(typeface);

		// XPosition
		float xPosition = 0;
		if(alignType == 1){	// 中央
			xPosition = areaWidth / 2.0f;
			paint.setTextAlign(Paint.Align.CENTER);
		}else if(alignType == 2){ // 行末
			xPosition = areaWidth;
			paint.setTextAlign(Paint.Align.RIGHT);
		}else{// 行頭
			paint.setTextAlign(Paint.Align.LEFT);
		}

		Bitmap bitmap = null;
		Paint.FontMetrics fm = paint.getFontMetrics();

		omitWidth = paint.measureText("...");

		fmAscent  = Math.abs( fm.ascent);	// ↑の最大高さ
		fmDescent = fm.descent; 				// ↓の最大高さ
		// （数字・大文字・小文字）更に＜＞（）などが混在するときは fmas に fmds を加えること
		if(nodescent_lastline == true){
			fmHeight = fmAscent;	// Y軸の文字の最大幅
			fmDescentLastLine = fmDescent;
		}else{
			fmHeight = fmAscent + fmDescent; 		// 英字数字等は fmas+fmds,漢字が混在する場合はその２倍（未対応）
			fmDescentLastLine = 0.0f;
		}

		// Example: areaHeight 100, ascent 24, descent 6. Without nodescent_lastline, fmHeight is
		// 30 and 3 lines fit (90). With it, fmHeight is 24, giving 4 lines, but 4*24+6=102 exceeds
		// 100, so the count drops to 3.
		lineCount = (int) (areaHeight / fmHeight);
		if((lineCount > 1) &&
		   ((lineCount * fmHeight + fmDescentLastLine) > areaHeight)){
			lineCount = lineCount - 1;
		}

		if(lineCount > 0){
			bitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_4444);
			if(bitmap != null){
				Canvas canvas = new Canvas(bitmap);
				String curS;
				String str_postfix = "";
				int i_cp, i_cp2;
				int lineChars;
				int lineCnt = 0;
				i_cp = 0;
				for(; lineCnt < lineCount; lineCnt++){
					i_cp2 = i_cp;
					// Only unconverted text (returnCode 0) is broken at newlines here; -1 means
					// the rest of the text fits.
					lineChars = checkLineChars(s, i_cp, areaWidth, wordwrap, (returnCode == 0), paint);
					if(lineChars == -1){	// テキスト終端に達した場合
						i_cp = s.length();
					}else if(lineChars > 0){
						// While text remains, the last line is re-measured without word wrap in
						// the width left after "...", so the ellipsis fits.
						if(lineCnt == (lineCount - 1)){	// 最終行の場合
							lineChars = checkLineChars(s, i_cp2, areaWidth - omitWidth, false, (returnCode == 0), paint);
							str_postfix = "...";
						}
						i_cp = i_cp2+lineChars;
					}else{
						i_cp = 0;
					}

					if(i_cp>0){
						// １行分を抜き出す
						curS = s.substring(i_cp2, i_cp);
						if((curS.length() > 0) && (curS.substring(curS.length() - 1)).equals("\n")){
							curS = curS.substring(0, curS.length() - 1);		// 最後の改行文字は削除表示対象から除外
						}

						curS = curS.replace('\n', ' ');		// 改行をスペースに変換
						curS = curS + str_postfix;		// 最終行は末尾に"..."を付加する
						// テキストを表示（描画）
						if(curS.length() > 0){
							// The baseline sits one ascent below the line top; for example, line
							// index 1 with fmHeight 30 and ascent 24 is drawn at y 54.
							canvas.drawText(curS, xPosition, (fmHeight*lineCnt + fmAscent), paint);
						}
					}
					if(lineChars == -1){	// もうテキストなし
						break;
					}

				}
				return bitmap;
			}
		}else{
			// Scales the size by the share of one line that fits; an areaHeight/fmHeight below 1
			// gives a smaller size.
			fResize = fontsize * (areaHeight / fmHeight);
		}
		return null;
	}

	/**
	 * Counts how many characters from i_cp fit within areaWidth, growing the substring one
	 * character at a time. It returns -1 when i_cp is at or past the end or the rest fits. When
	 * crcode is set, a newline ends the line and is included in the count.
	 */
	private int checkLineChars(String s,
							final int i_cp, float areaWidth,
							boolean wordwrap, boolean crcode,
							Paint paint){
		int i;
		String str;
		float inBox;
		if(i_cp >= s.length()){
			// 終端まで収まった
			return -1;
		}
		for(i = 1; ; ){
			str = s.substring(i_cp, i_cp+i);
			if(crcode && str.substring(str.length()-1).equals("\n")){
				inBox = paint.measureText(s.substring(i_cp, i_cp+i-1));	// 改行文字までを対象
				wordwrap = wordwrap && (inBox > areaWidth);
				break;
			}
			inBox = paint.measureText(str);
			if (inBox > areaWidth){
				i--;
				break;
			}
			i++;
			if((i_cp + i) > s.length()){
				// 終端まで収まった
				i = -1;
				break;
			}
		}
		if((i > 0) && wordwrap){
			// Lines containing kana, CJK ideographs, CJK punctuation or half/full-width forms are
			// cut at the width limit; other lines are cut just after the nearest space found
			// scanning back from position i_cp+i.
			if(!(checkJapanese(s, i_cp, i))){
				// 1行で表示できる分を１文字分ずつチェック(wordwrap == true のみ実施)
				for(int i_s = i_cp+i; i_s > i_cp; i_s--){
					str = s.substring(i_s, i_s+1);
					if(str.equals(" ") ||	// 半角スペース
					   str.equals("　 ")){	// 全角スペース
						i = i_s-i_cp+1;
						break;
					}
				}
			}
		}
		return i;
	}

	/**
	 * True as soon as any of the stringCount characters from i_cp falls in one of the listed
	 * Unicode blocks.
	 */
	private Boolean checkJapanese(String s, int i_cp, int stringCount){
		Boolean business = false;
		for(int i = i_cp; i < i_cp+stringCount; i++){
			Character.UnicodeBlock block = Character.UnicodeBlock.of(s.charAt(i));
			if(
				Character.UnicodeBlock.HIRAGANA.equals(block) 					//ひらがな
				|| Character.UnicodeBlock.KATAKANA.equals(block) 				//カタカナ
				|| Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS.equals(block) 						//半角
				|| Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) 	//漢字
				|| Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(block)	//記号
			){
				// 日本語の可能性があるので終了
				business = true;
				break;
			}
		}
		return business;
	}
}
