/*
 * Writes an Android Bitmap to disk as an uncompressed BMP file. Each save entry point opens the
 * file into the shared fileOutput field and fills in the header fields. It then writes the 14-byte
 * file header, the 40-byte info header and the pixel rows, bottom row first, in that order.
 * saveBitmap emits 24-bit BGR rows from a whole-image pixel array. saveBitmapQR reads one row at a
 * time and can emit 32-bit BGRA. The nested BitmapData separately reads a large bitmap in bounded
 * bottom-up blocks for callers that consume rows one at a time. Exceptions are printed and
 * swallowed at every level, so callers get no failure signal.
 */
package com.epson.mobilephone.creative.common.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Each save call reuses and overwrites the header fields and fileOutput, so one instance must not
 * run two saves at once.
 */
public class BMPFile {
	private static final int BITMAPFILEHEADER_SIZE	= 14;	/* BITMAPFILEHEADERの構造体ｻｲｽﾞ */
	private static final int BITMAPINFOHEADER_SIZE	= 40;	/* BITMAPINFOHEADERの構造体ｻｲｽﾞ */
	
	private byte[] bfType;					/* ﾀｲﾌﾟ文字(2Byte) */
	private int bfSize;						/* BMPﾌｧｲﾙｻｲｽﾞ */
	private int bfReserved1;				/* 予約領域1 */
	private int bfReserved2;				/* 予約領域2 */
	private int bfOffBits;					/* 画像ﾃﾞｰﾀﾌｧｲﾙ位置 */

	private int biSize;						/* BITMAPINFOHEADERの構造体ｻｲｽﾞ */
	private int biWidth;					/* ﾋﾞｯﾄﾏｯﾌﾟ画像の幅 */
	private int biHeight;					/* ﾋﾞｯﾄﾏｯﾌﾟ画像の高さ */
	private int biPlanes;					/* ﾌﾟﾚｰﾝ数(現在のﾊｰﾄﾞは1のみ) */
	private int biBitCount;					/* ﾋﾟｸｾﾙ当りの色数(ﾋﾞｯﾄ数) */
	private int biCompression;				/* 圧縮形式(圧縮する場合の形式を設定) */
	private int biSizeImage;				/* ﾋﾞｯﾄﾏｯﾌﾟ画像の容量 */
	private int biXPelsPerMeter;			/* 水平解像度(ﾋﾟｸｾﾙ/ﾒｰﾄﾙ) */
	private int biYPelsPerMeter;			/* 垂直解像度(ﾋﾟｸｾﾙ/ﾒｰﾄﾙ) */
	private int biClrUsed; 					/* 色ﾃｰﾌﾞﾙ数(1Dot 1Byteの時は256になる) */
	private int biClrImportant;				/* 色ﾃｰﾌﾞﾙが有効な数(0を指定すると，biClrUsedが有効となる) */
	
	/* 色が含まれているのでﾊﾟﾚｯﾄ無効	*/
	private int[] pixels;
	/**
	 * This is opened by saveBitmap or saveBitmapQR and read by every write method, so those
	 * methods work only between the open and the close.
	 */
	private FileOutputStream fileOutput;

	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：コンストラクタ
	// 
	// 
	// 引数：なし
	// 戻り値：なし
	// ----------------------------
	public BMPFile()
	{
		bfType = new byte[2];
		
		bfType[0] = (byte)0x42;				/* 'B' */
		bfType[1] = (byte)0x4D;				/* 'M' */
		bfSize = 0;
		bfReserved1 = 0;
		bfReserved2 = 0;
		// Pixel data starts right after both headers, at offset 14 + 40 = 54. That is the same 54
		// added to biSizeImage to get bfSize.
		bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;

		biSize = BITMAPINFOHEADER_SIZE;
		biWidth = 0;
		biHeight = 0;
		biPlanes = 1;
		biBitCount = 24;
		biCompression = 0;
		biSizeImage = 0x30000;
		biXPelsPerMeter = 0;
		biYPelsPerMeter = 0;
		biClrUsed = 0;
		biClrImportant = 0;			

	}

	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：ビットマップデータクラス
	// 
	// 
	// 引数：Bitmap bitmap = ビットマップデータ
	// 
	// 戻り値：なし
	// ----------------------------
	static public class BitmapData
	{

		/* 1ﾌﾞﾛｯｸのﾃﾞｰﾀｻｲｽﾞ計算用 */
		private int LIMIT_SIZE_MB = 2;
	    private Bitmap bdBitmap = null;
	    private int bdWidth;
	    private int bdHeight;
	    /**
	     * This is the number of rows held per block. It is capped so the int buffer stays near
	     * LIMIT_SIZE_MB megabytes, at 4 bytes per pixel.
	     */
	    private int lbd_LineSize = 0;
	    private int[] lbd_pixels = null;
		/**
		 * The number of bitmap rows, counted from the top, that have not been copied into the
		 * buffer yet. It starts at the full height and shrinks block by block.
		 */
		private int lad_ReadPos = 0;
		/**
		 * The number of rows still to be handed out from the current block. Zero means the next
		 * call must load a new block.
		 */
		private int lad_AccessPos = 0;
		private int lad_Size = 0;
		private int lad_Index = 0;
		
		// ----------------------------
		// クラス：BMPファイルクラス
		// 
		// 機能概要：ビットマップデータクラス
		// 
		// 
		// 引数：Bitmap bitmap = ビットマップデータ
		// 
		// 戻り値：なし
		// ----------------------------
	    public BitmapData(Bitmap bitmap)
	    {
			if( bitmap != null ){
			    bdBitmap = bitmap;
		        bdWidth = bdBitmap.getWidth();
		        bdHeight = bdBitmap.getHeight();
		        // Example: width 1000, height 1000 gives 2097152 / 4000 = 524 rows per block. A
		        // bitmap only 100 rows high gets a 100-row buffer.
		        lbd_LineSize = Math.min( bdHeight , (LIMIT_SIZE_MB * (1024 * 1024)) / (bdWidth * 4) );
		        lbd_pixels = new int[ lbd_LineSize * bdWidth ];
				// With a null bitmap every field keeps its default, so getDataObtainLast returns
				// -1 at once and the buffer stays null.
				lad_ReadPos = bdHeight;
				lad_AccessPos = 0;
			}	
	    }
		
	    // ----------------------------
		// クラス：BMPファイルクラス
		// 
		// 機能概要：dataBufferを取得
		// 
		// 
		// 引数：なし
		// 戻り値：器領域
		// ----------------------------
	    public int[] getDataBuffer()
	    {
	    	return lbd_pixels;
	    }
	    
		// ----------------------------
		// クラス：BMPファイルクラス
		// 
		// 機能概要：データポジションを加算
		// 
		// 
		// 引数：なし
		// 戻り値：データポジション
		// ----------------------------
	    public int getDataObtainLast()
	    {
	 		int accessBufPos = -1;
	 		
	 		// This returns -1 once every row has been loaded and handed out, and callers use that
	 		// as the end signal.
	 		if( (lad_ReadPos > 0) || (lad_AccessPos > 0) ){
	 			
	 			// Blocks are taken from the bottom of the image. With 1000 rows and 524 per block,
	 			// the first block covers rows 476 to 999 and the second covers rows 0 to 475.
	 			if( lad_ReadPos < lbd_LineSize ){
	 				lad_Size = lad_ReadPos;
	 				lad_Index = 0;
	 			}
	 			else{
	 				lad_Size = lbd_LineSize;
	 				lad_Index = lad_ReadPos - lbd_LineSize;
	 			}
	 			
	 			// A new block is loaded only when the previous one is used up. The size and index
	 			// computed above are otherwise ignored.
	 			if( lad_AccessPos == 0 ){
		        	bdBitmap.getPixels(lbd_pixels, 0, bdWidth, 0, lad_Index, bdWidth, lad_Size);
		        	
		        	lad_ReadPos -= lad_Size;
		        	lad_AccessPos = lad_Size;
	 			}
	 			
	 			// Rows inside a block are handed out last to first, so successive calls return
	 			// image rows bottom-up. The value returned is the start offset of that row in
	 			// getDataBuffer.
	 			lad_AccessPos--;
	 			accessBufPos = lad_AccessPos * bdWidth;
	        }
	        return accessBufPos;
	    }
	    
		// ----------------------------
		// クラス：BMPファイルクラス
		// 
		// 機能概要：dataBufferの領域をクリア
		// 
		// 
		// 引数：なし
		// 戻り値：なし
		// ----------------------------
	    public void delete()
	    {
			// The buffer is released only after all rows are consumed. Calling this earlier has no
			// effect.
			if( (lad_ReadPos <= 0) && (lad_AccessPos <= 0) ){
		        lbd_pixels = null;
			}

	    }
	};
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：BMPファイルを保存する
	// 
	// 
	// 引数： filename = BMPファイル名, bitmap = ビットマップデータ, width = 幅, height = 高さ
	// 戻り値：なし
	// ----------------------------
	public void saveBitmap(String filename, Bitmap bitmap, int width, int height){

		try {
			// The stream is closed only when save returns normally. save catches its own
			// exceptions, so it normally does.
			fileOutput = new FileOutputStream(filename);
			save(bitmap, width, height);
			fileOutput.close();

		} catch (Exception e) {
			e.printStackTrace();
		}      
		
	}
	
	/*
	 * QRコードのビットマップデータをBMPで保存
	 */
	public void saveBitmapQR(String filename, Bitmap bitmap, int width, int height, boolean hasAlpha){

		try {
			fileOutput = new FileOutputStream(filename);
			saveQR(bitmap, width, height, hasAlpha);
			fileOutput.close();

		} catch (Exception e) {
			e.printStackTrace();
		}      
		
	}
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：セーブ
	// 
	// 
	// 引数： bitmap = ビットマップデータ, width = 幅, height = 高さ
	// 戻り値：なし
	// ----------------------------
	private void save(Bitmap bitmap, int width, int height){

		try { 
			// This resets a 32-bit setting that an earlier saveBitmapQR call on the same instance
			// may have left.
			biBitCount = 24;
			
			convertImage(bitmap, width, height);
			
			writeBitmapFileHeader();
			
			writeBitmapInfoHeader();
			
			writeBitmap();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * QRコードのビットマップデータをBMPで保存(サブルーチン)
	 */
	private void saveQR(Bitmap bitmap, int width, int height, boolean hasAlpha){

		try { 
			
			// In 32-bit mode rows are 4 bytes per pixel and already 4-byte aligned, so no padding
			// term is needed.
			if (hasAlpha) {
				biSizeImage = (width * height * 4);
				biBitCount = 32;
			} else {
				// Example: width 5 gives 15 pixel bytes per row plus 4 - 15 % 4 = 1 padding byte,
				// that is 16 bytes per row.
				biSizeImage = (width * height * 3) + ((4 - ((width*3) % 4)) * height);
				biBitCount = 24;
			}
			// 54 is the combined size of the two headers, matching bfOffBits.
			bfSize = biSizeImage + 54;
			biWidth = width;
			biHeight = height;
			
			writeBitmapFileHeader();
			
			writeBitmapInfoHeader();
			
			writeBitmapQR(bitmap, hasAlpha);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：ビットマップデータを配列に変換
	// 
	// 
	// 引数： bitmap = ビットマップデータ, width = 幅, height = 高さ
	// 戻り値：true / false
	// ----------------------------
	private boolean convertImage( Bitmap bitmap, int width, int height ){
		int size;
		
		pixels = null;
		
		size = width * height;
		
        pixels = new int[size];
        
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        // The padding term here matches the one in saveQR's 24-bit branch. writeBitmap later adds
        // the correction between this and the padding it actually writes.
        biSizeImage = ((size * 3) + ((4 - ((width*3) % 4)) * height));
		bfSize = biSizeImage + 54;
		biWidth = width;
		biHeight = height;
		
		return true;
	}
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：ビットマップデータをファイルに書き込む
	// 
	// 
	// 引数：なし
	// 戻り値：なし
	// ----------------------------
	private void writeBitmap()
	{
		// ptr walks the flat ARGB array from the start of a row near the end toward row 0, because
		// BMP stores the bottom row first.
		int total = biWidth * biHeight;
		int lastRow = total - 1;
		int ptr = lastRow - biWidth;
		int rowStart = ptr;
		int i = 0;
		int columns = 1;
		byte[] data = new byte[3];
		int value;
		// This is the padding needed per row to reach a 4-byte multiple. When the row is already
		// aligned the result is 4, and the next line turns it into 0.
		int lastWidth = (4 - ((biWidth*3) % 4));
		if(lastWidth == 4) lastWidth = 0;
		int line = 0;
		
		try{
			for( i = 0; i < total; i++ ){
				/* 最終行から先頭行へ向かって書き出す */
				if(i < biWidth) 
					value = pixels[ptr + 1];
				else{
					value = pixels[ptr];									
				}
			
				// The low byte of an Android ARGB int is blue, so these writes produce the B, G, R
				// byte order that a 24-bit BMP expects.
				data[0] = (byte) ((value) & 0xff );
				data[1] = (byte) ((value >> 8 ) & 0xff );
				data[2] = (byte) ((value >> 16 ) & 0xff );
				
				fileOutput.write(data);
				// At the end of each row, padding zeros are written and ptr moves back to the
				// start of the row above. The ptr++ below then does not disturb that start.
				if(columns == biWidth){
					line += lastWidth;
					for( int j = 1; j <= lastWidth; j++){
						fileOutput.write(0);
					}
					ptr = rowStart - biWidth;
					rowStart = ptr;
					columns = 1;
				}
				else
					columns++;
				ptr++;
			}
			bfSize += (line - lastWidth);
			biSizeImage += (line - lastWidth);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * QRコードのビットマップデータをBMPで保存(サブルーチン)
	 */
	private void writeBitmapQR(Bitmap bitmap, boolean hasAlpha)
	{
		
		// Each row length is rounded up to a multiple of 4 bytes. For example, 24-bit width 5
		// gives (15 + 3) / 4 * 4 = 16.
		int lineByteLen = 0;
		if (hasAlpha) {
			lineByteLen = biWidth;
		} else {
			lineByteLen = ((3 * biWidth + 3) / 4);
		}
		lineByteLen *= 4;
		
		// Only one row is held at a time, so memory use does not grow with the image height.
		pixels = new int[biWidth];
		byte[] data = new byte[lineByteLen];
		
		try{
			for( int i = 0; i < biHeight; i++ ){
				
				/* ビットマップデータを配列にセット */
				bitmap.getPixels(pixels, 0, biWidth, 0, (biHeight - 1) - i, biWidth, 1);
				
				/* ファイルへ出力 */
				if (!hasAlpha) {
					// Only the 24-bit rows have padding bytes that are never overwritten, so only
					// they need clearing. In 32-bit mode each byte is set for each pixel.
					Arrays.fill(data, (byte)0);
				}
				for(int j = 0; j < biWidth; j++){
					int value = pixels[j];
					/* RGBへ変換 */
					if (hasAlpha) {
						// 32-bit output keeps the alpha byte in the fourth place, giving B, G, R,
						// A per pixel.
						data[j*4] = (byte) (value & 0xff);
						data[(j*4)+1] = (byte) ((value >> 8 ) & 0xff);
						data[(j*4)+2] = (byte) ((value >> 16 ) & 0xff);
						data[(j*4)+3] = (byte) ((value >> 24 ) & 0xff);
					} else {
						data[j*3] = (byte) (value & 0xff);
						data[(j*3)+1] = (byte) ((value >> 8 ) & 0xff);
						data[(j*3)+2] = (byte) ((value >> 16 ) & 0xff);
					}		
				}
				fileOutput.write(data);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：ファイルヘッダをファイルに書き込む
	// 
	// 
	// 引数：なし
	// 戻り値：なし
	// ----------------------------
	private void writeBitmapFileHeader()
	{
		try{
			fileOutput.write(bfType);			/* 2byte */
			fileOutput.write(intToDWord(bfSize));		/* 4byte */
			fileOutput.write(intToWord(bfReserved1));	/* 2byte */
			fileOutput.write(intToWord(bfReserved2));	/* 2byte */
			fileOutput.write(intToDWord(bfOffBits));	/* 4byte */
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：Infoヘッダをファイルに書き込む
	// 
	// 
	// 引数：なし
	// 戻り値：なし
	// ----------------------------
	private void writeBitmapInfoHeader()
	{
		try{
			fileOutput.write(intToDWord(biSize));				/* 4byte */
			fileOutput.write(intToDWord(biWidth));				/* 4byte */
			fileOutput.write(intToDWord(biHeight));				/* 4byte */
			fileOutput.write(intToWord(biPlanes));				/* 2byte */
			fileOutput.write(intToWord(biBitCount));			/* 2byte */
			fileOutput.write(intToDWord(biCompression));		/* 4byte */
			fileOutput.write(intToDWord(biSizeImage));			/* 4byte */
			fileOutput.write(intToDWord(biXPelsPerMeter));		/* 4byte */
			fileOutput.write(intToDWord(biYPelsPerMeter));		/* 4byte */
			fileOutput.write(intToDWord(biClrUsed));			/* 4byte */
			fileOutput.write(intToDWord(biClrImportant));		/* 4byte */
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：int→word変換
	// 
	// 
	// 引数： parValue = int値
	// 戻り値：変換後wordデータ
	// ----------------------------
	private byte[] intToWord(int parValue)
	{
		// The value is written little-endian, as BMP headers require, and bits above 16 are
		// dropped.
		byte[] retValue = new byte[2];
		retValue[0] = (byte) (parValue & 0x00FF);
		retValue[1] = (byte) ((parValue >>8) & 0x00FF );

		return (retValue);
	}

	// ----------------------------
	// クラス：BMPファイルクラス
	// 
	// 機能概要：int→dword変換
	// 
	// 
	// 引数： parValue = int値
	// 戻り値：変換後dwordデータ
	// ----------------------------
	private byte[] intToDWord(int parValue)
	{
		// The value is written little-endian in four bytes, so for example 54 becomes 36 00 00 00
		// in hex.
		byte retValue[] = new byte[4];
		retValue[0] = (byte) (parValue & 0x00FF);
		retValue[1] = (byte) ((parValue>>8) & 0x000000FF);
		retValue[2] = (byte) ((parValue>>16) & 0x000000FF);
		retValue[3] = (byte) ((parValue>>24) & 0x000000FF);

		return (retValue);
	}

}
