/*
 * Writes 24-bit uncompressed BMP files from Android Bitmaps, and rescales a region of an existing
 * 24-bit BMP by nearest-neighbour sampling, either into another BMP file or into ARGB int bands in
 * memory. Writing goes through CBmakeBitmapInfo: CBmakeBitmapStart (or convertImage, for the
 * one-shot saveBitmap path) sets the header sizes, then the file header, the info header and the
 * padded pixel rows go out in that order, bottom row first, and CBmakeBitmapEnd closes the stream.
 * Resizing into memory goes through CBresizeBandInfo: CBresizeBandStart turns the Rects into
 * bottom-up file row indexes and opens the source, the caller sets RZmem_W and RZmem_H,
 * CBresizeBandGet is called with pCount 0, 1, 2 and so on, and CBresizeBandEnd closes the file.
 * Both reading and writing rely on the shared pixel-data offset bfOffBits.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * BMPファイルを操作するためのクラス
 */
public class BMPFile {
	private static final int BITMAPFILEHEADER_SIZE 	= 14;
	private static final int BITMAPINFOHEADER_SIZE 	= 40;

	/**
	 * Pixel-data offset, 14 + 40 = 54. It is written into every file header and is also the seek
	 * base when reading source rows, so any source file must have its pixel data directly after a
	 * 40-byte info header, with no palette.
	 */
	int bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;
	
	
	
	/**
	 * BitmapのBMPファイルを書き出す際のヘッダ情報を作成するためのクラス 
	 */
	class CBbitmap
	{
		final byte[]	bfType				= {'B', 'M'};
		int		bfSize				= 0;
		int		bfReserved1			= 0;
		int		bfReserved2			= 0;
		/**
		 * Written as the first field of the info header; readers use it to tell which header
		 * layout follows.
		 */
		int		biSize				= BITMAPINFOHEADER_SIZE;
		int		biWidth				= 0;
		int		biHeight			= 0;
		int		biPlanes			= 1;
		/**
		 * Three bytes per pixel, stored as blue, green, red; no palette is written.
		 */
		int		biBitCount			= 24;
		int		biCompression		= 0;
		/**
		 * Only a starting value: CBmakeBitmapStart and convertImage replace it with the computed
		 * padded size before any header is written.
		 */
		int		biSizeImage			= 256 * 256 * 3;
		int		biXPelsPerMeter		= 0;
		int		biYPelsPerMeter		= 0;
		int		biClrUsed			= 0;
		int		biClrImportant		= 0;
	};
	
	
	
	/**
	 * CBmakeBitmapの戻り値クラス
	 */
	public class CBmakeBitmapInfo
	{
		/**
		 * Stays null when CBmakeBitmapStart could not open the path; callers check this before
		 * writing rows.
		 */
		FileOutputStream	MBfo 		= null;
		/**
		 * ARGB pixels in row-major order, top row first, as Bitmap.getPixels fills them.
		 */
		int[]				MBbitmap	= null;
		CBbitmap 			MBbm		= new CBbitmap();

		CBmakeBitmapInfo() {}
	};
	
	
	
	/**
	 * BMPファイルを作るための制御を開始する
	 * @param path
	 * @param widthSize
	 * @param heightSize
	 * @return
	 */
	public CBmakeBitmapInfo CBmakeBitmapStart(String path, int widthSize, int heightSize) {
		CBmakeBitmapInfo   pInfo = new CBmakeBitmapInfo();
		// ファイルを開く
		pInfo.MBfo		= null;
		// If the file cannot be created, the info comes back with MBfo null and no header written.
		try {
			pInfo.MBfo = new FileOutputStream(path);

			// Each BMP row is padded to a multiple of 4 bytes. For width 5 and height 2: 15 % 4 =
			// 3, so the padding is 1 byte per row, 2 bytes in all; the image is 5*2*3 + 2 = 32
			// bytes and bfSize is 32 + 54 = 86.
			int byteSizeImage = widthSize * 3 % 4;
			if(byteSizeImage != 0) {
				byteSizeImage = 4 - byteSizeImage;
			}
			byteSizeImage = byteSizeImage * heightSize;
			byteSizeImage = (widthSize * heightSize * 3) + byteSizeImage;

			pInfo.MBbm.biSizeImage = byteSizeImage;
			pInfo.MBbm.bfSize = byteSizeImage + BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;
			pInfo.MBbm.biWidth = widthSize;
			pInfo.MBbm.biHeight = heightSize;
			
			// ヘッダ情報を書き出す。
			writeBitmapFileHeader(pInfo);
			// The headers carry the final sizes now, so the rows written by CBmakeBitmapWrite
			// follow them directly.
			writeBitmapInfoHeader(pInfo);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo;
	}


	/**
	 * BMPのデータを1スライスずつ書き出すための制御を実施する。
	 * @param pInfo				CBmakeBitmapStartから返却された情報
	 * @param bitmap			書きだす対象のBitmap情報
	 * @param widthSize			Bitmapの幅のサイズ
	 * @param heightSize		Bitmapの高さのサイズ
	 * @param c					ピクセルの読み込みに使うバッファ
	 */
	public void CBmakeBitmapWrite(CBmakeBitmapInfo pInfo, Bitmap bitmap, int widthSize, int heightSize, int[] c) {
		// 画像を1スライス分だけファイルに書き出す
		pInfo.MBbitmap = c;
		// c must hold at least widthSize*heightSize ints, and pixels are taken from the top-left
		// of the given Bitmap, so each slice is its own Bitmap. Rows go out last row first, and
		// the file is bottom-up, so the first slice written becomes the bottom of the image and
		// later slices stack above it.
		bitmap.getPixels(pInfo.MBbitmap, 0, widthSize, 0, 0, widthSize, heightSize);
		writeBitmap(pInfo, widthSize, heightSize);
	}
	public void CBmakeBitmapWrite(CBmakeBitmapInfo pInfo, Bitmap bitmap, int widthSize, int heightSize)
	{
		// 画像を1スライス分だけファイルに書き出す
		pInfo.MBbitmap = null;
		System.gc();
		// A new buffer is allocated for every slice and dropped afterwards; the gc calls around it
		// only request a collection.
		pInfo.MBbitmap = new int[widthSize * heightSize];
		bitmap.getPixels(pInfo.MBbitmap, 0, widthSize, 0, 0, widthSize, heightSize);
		writeBitmap(pInfo, widthSize, heightSize);
		pInfo.MBbitmap = null;
		System.gc();
	}
	
	
	/**
	 * BMPのデータを1スライスずつ書き出すための制御を終了する。
	 * @param pInfo				CBmakeBitmapStartから返却された情報
	 */
	public void CBmakeBitmapEnd(CBmakeBitmapInfo pInfo) {
		try {
			// Call once, after the last slice, on the info that CBmakeBitmapStart returned.
			pInfo.MBfo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * CBresizeBandStartの戻り値クラス
	 */
	public class CBresizeBandInfo
	{
		/**
		 * The band filled by the last CBresizeBandGet call, in top-down order within the band.
		 */
		public int[]						RZdst			= null;
		/**
		 * Not set by CBresizeBandStart; the caller must set the band width and height before the
		 * first CBresizeBandGet. Pixels are indexed by absolute destination column, so RZmem_W
		 * must exceed the right edge of dstAreaRect.
		 */
		public int							RZmem_W;
		public int							RZmem_H;
		/**
		 * Holds the single source row that was read last.
		 */
		byte[]								RZsrc			= null;
		/**
		 * Source row indexes counted bottom-up, as stored in the file, so RZsrc_T is the lower
		 * index even though it comes from Rect.bottom.
		 */
		int									RZsrc_T;
		int									RZsrc_B;
		int									RZsrc_L;
		int									RZsrc_R;
		int									RZsrc_BytePerLine;
		int									RZdst_T;
		int									RZdst_B;
		int									RZdst_L;
		int									RZdst_R;
		int									RZdst_BytePerLine;
		/**
		 * Half-open range of destination file rows covered by the current band, kept between calls
		 * so that each call continues from the previous one.
		 */
		int									RZlin_S;
		int									RZlin_E;
		int									RZmem_Size;
		int									RZdst_W;
		int									RZdst_H;
		RandomAccessFile					RZfi = null;
		CBbitmap							RZbm;
	};
	
	
	
	/**
	 * 指定されたBMPファイルを拡大縮小するための制御を開始する(1ライン単位)
	 * @param path				BMPファイルのパス
	 * @param srcWidth			拡大縮小するBitmapのサイズ(原寸サイズ)
	 * @param srcHeight
	 * @param srcExtrRect		srcWidth等で指定したBitmapの拡大する領域
	 * @param dstWidth			拡大されるBitmapのサイズ
	 * @param dstHeight
	 * @param dstAreaRect		dstWidth等で指定したBitmapを配置する領域
	 * @return
	 */
	public CBresizeBandInfo CBresizeBandStart(String path,
			int srcWidth, int srcHeight, Rect srcExtrRect,
			int dstWidth, int dstHeight, Rect dstAreaRect)
	{
		CBresizeBandInfo   	pInfo;
	
		// 戻り値のデータ構造を作成して返します。
		pInfo = new CBresizeBandInfo();
		pInfo.RZfi			= null;
		pInfo.RZsrc		= null;
		// Row stride rounded up to 4 bytes: width 5 gives (15 + 3) / 4 * 4 = 16.
		pInfo.RZsrc_BytePerLine = ((srcWidth * 3) + 3) / 4 * 4;
		// Flips top-down Rect rows into bottom-up file rows: with height 100 and a Rect from top
		// 10 to bottom 19, T = 80 and B = 89.
		pInfo.RZsrc_T = srcHeight - 1 - srcExtrRect.bottom;
		pInfo.RZsrc_B = srcHeight - 1 - srcExtrRect.top;
		pInfo.RZsrc_L = srcExtrRect.left;
		pInfo.RZsrc_R = srcExtrRect.right;
		pInfo.RZdst_BytePerLine = ((dstWidth * 3) + 3)/ 4 * 4;
		pInfo.RZdst_T = dstHeight - 1 - dstAreaRect.bottom;
		pInfo.RZdst_B = dstHeight - 1 - dstAreaRect.top;
		pInfo.RZdst_L = dstAreaRect.left;
		pInfo.RZdst_R = dstAreaRect.right;
		pInfo.RZdst_W = dstWidth;
		pInfo.RZdst_H = dstHeight;
	
		// メモリを確保します。
		pInfo.RZsrc		= new byte[pInfo.RZsrc_BytePerLine * 3];
	
		// 入力ファイルを開きます。
		try {
			// On failure RZfi stays null and the info is still returned.
			pInfo.RZfi = new RandomAccessFile(path, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return pInfo;
	}
	


	/**
	 * 指定されたBMPファイルを拡大/縮小して1スライス分のデータをデータを取得する(ライン)
	 * この関数がこのクラスの中核関数です。
	 * @param pInfo			CBresizeBandStartにて返却された情報クラス
	 * @param pCount		何回目の呼び出しかを渡す(0，1,2…)
	 * @return				処理した結果の1スライス分
	 */
	public int[] CBresizeBandGet(CBresizeBandInfo pInfo, int pCount)
	{
		int		x,y;
		int		srcX,srcY;
		int		pos, lastPos;

		pInfo.RZdst = null;
		
		pInfo.RZmem_Size = pInfo.RZmem_W * pInfo.RZmem_H;

		//変換するデータを配置
		pInfo.RZdst = new int[pInfo.RZmem_Size];

		// 今回はどの位置からどの位置まで処理するのかを決定します。
		if(pCount == 0) {
			// pCount 0 restarts at file row 0, the bottom of the destination; any other value
			// continues from the last end. With RZmem_H 100, call 0 covers rows [0,100) and call 1
			// covers [100,200), so calls must be consecutive on the same info.
			pInfo.RZlin_S = 0;
			pInfo.RZlin_E = pInfo.RZmem_H;
		}
		else {
			pInfo.RZlin_S = pInfo.RZlin_E;
			pInfo.RZlin_E += pInfo.RZmem_H;
		}
		

		// 1ラインずつ処理します。
		lastPos = 0;
		for(y = pInfo.RZlin_S; y < pInfo.RZlin_E; y++)
		{
			if(( pInfo.RZdst_T <= y ) && (y <= pInfo.RZdst_B))
			{
				// Nearest-neighbour mapping with truncating division. Mapping source rows 80..89
				// onto destination rows 0..19, y = 5 gives 80 + 9*5/19 = 82.
				srcY = pInfo.RZsrc_T + (pInfo.RZsrc_B - pInfo.RZsrc_T) * (y - pInfo.RZdst_T) / (pInfo.RZdst_B- pInfo.RZdst_T);
				pos = bfOffBits + (srcY * pInfo.RZsrc_BytePerLine);
				// When enlarging, several destination rows map to the same source row, and that
				// row is not read again.
				if(lastPos != pos)
				{
					try {
						pInfo.RZfi.seek(pos);
						pInfo.RZfi.read(pInfo.RZsrc, 0, pInfo.RZsrc_BytePerLine);
						lastPos = pos;
					} catch (IOException e) {
						e.printStackTrace();
						// A read failure abandons the band and returns null.
						return null;
					}
				}
				for(x = pInfo.RZdst_L; x <= pInfo.RZdst_R; x++)
				{
					srcX = pInfo.RZsrc_L + (pInfo.RZsrc_R - pInfo.RZsrc_L) * (x - pInfo.RZdst_L) / (pInfo.RZdst_R - pInfo.RZdst_L);
					// Band row RZlin_E-1-y puts the highest file row at band row 0, so the band is
					// top-down like an Android Bitmap. The file bytes blue, green, red become the
					// low, middle and high bytes of an opaque ARGB int.
					pInfo.RZdst[(pInfo.RZlin_E - 1 - y ) * pInfo.RZmem_W + (x )] =
							(0xff000000) | (pInfo.RZsrc[(srcX * 3) + 0] & 0xff) | ((pInfo.RZsrc[(srcX * 3) + 1] & 0xff) << 8L) | ((pInfo.RZsrc[(srcX * 3) + 2] & 0xff) << 16L);
				}
			}
		}
		
		return pInfo.RZdst;
	}
	/**
	 * Same as the array-returning version, but fills pixel, which must hold RZmem_W*RZmem_H ints.
	 * It is not cleared, so pixels outside the area keep whatever they held before.
	 */
	public void CBresizeBandGet(CBresizeBandInfo pInfo, int pCount, int[] pixel)
	{
		int		x,y;
		int		srcX,srcY;
		int		pos, lastPos;

		pInfo.RZdst = null;
		
		pInfo.RZmem_Size = pInfo.RZmem_W * pInfo.RZmem_H;

		//変換するデータを配置
		pInfo.RZdst = pixel;

		// 今回はどの位置からどの位置まで処理するのかを決定します。
		if(pCount == 0) {
			pInfo.RZlin_S = 0;
			pInfo.RZlin_E = pInfo.RZmem_H;
		}
		else {
			pInfo.RZlin_S = pInfo.RZlin_E;
			pInfo.RZlin_E += pInfo.RZmem_H;
		}
		

		// 1ラインずつ処理します。
		lastPos = 0;
		for(y = pInfo.RZlin_S; y < pInfo.RZlin_E; y++)
		{
			if(( pInfo.RZdst_T <= y ) && (y <= pInfo.RZdst_B))
			{
				srcY = pInfo.RZsrc_T + (pInfo.RZsrc_B - pInfo.RZsrc_T) * (y - pInfo.RZdst_T) / (pInfo.RZdst_B- pInfo.RZdst_T);
				pos = bfOffBits + (srcY * pInfo.RZsrc_BytePerLine);
				if(lastPos != pos)
				{
					try {
						pInfo.RZfi.seek(pos);
						pInfo.RZfi.read(pInfo.RZsrc, 0, pInfo.RZsrc_BytePerLine);
						lastPos = pos;
					} catch (IOException e) {
						e.printStackTrace();
						// On a read failure it returns early, leaving the band partly filled.
						return;
					}
				}
				for(x = pInfo.RZdst_L; x <= pInfo.RZdst_R; x++)
				{
					srcX = pInfo.RZsrc_L + (pInfo.RZsrc_R - pInfo.RZsrc_L) * (x - pInfo.RZdst_L) / (pInfo.RZdst_R - pInfo.RZdst_L);
					pInfo.RZdst[(pInfo.RZlin_E - 1 - y ) * pInfo.RZmem_W + (x )] =
							(0xff000000) | (pInfo.RZsrc[(srcX * 3) + 0] & 0xff) | ((pInfo.RZsrc[(srcX * 3) + 1] & 0xff) << 8L) | ((pInfo.RZsrc[(srcX * 3) + 2] & 0xff) << 16L);
				}
			}
		}
	}
	/**
	 * CBresizeBandStartにより開始された情報を終了し初期化する。
	 * @param pInfo				CBresizeBandStartの返値
	 */
	public void CBresizeBandEnd(CBresizeBandInfo pInfo)
	{
		// Skips the close when the source file never opened.
		if(pInfo.RZfi != null) {
			try {
				pInfo.RZfi.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * BMPファイルを拡大拡大縮小してBMPファイルを生成する。
	 * 2つのファイルのサイズはそれぞれの引数によりサイズを指定する。
	 * @param srcPath			入力のBMPファイルのパス
	 * @param srcWidth			入力のBMPファイルのX方向サイズ
	 * @param srcHeight			入力のBMPファイルのY方向サイズ
	 * @param srcExtrRect		srcWidth等で指定したBitmapの領域
	 * @param dstPath			出力のBMPファイルのパス
	 * @param dstWidth			出力のBMPファイルのX方向サイズ
	 * @param dstHeight			出力のBMPファイルのY方向サイズ
	 * @param dstAreaRect		dstWidth等で指定したBitmapを配置する
	 */
	public void CBresizeBitmap(
			String srcPath, int srcWidth, int srcHeight, Rect srcExtrRect,
			String dstPath, int dstWidth, int dstHeight, Rect dstAreaRect)
	{
		CBmakeBitmapInfo	makePtr = null;
		RandomAccessFile 	fph = null;
		
		byte[]		dstLine;
		byte[]		srcLine;
		int			y;
		
		
		int			srcTop;
		int			srcBottom;
		int			srcLeft;
		int			srcRight;
		int			srcBytePerLine;
		
		int			dstTop;
		int			dstBottom;
		int			dstLeft;
		int			dstRight;
		int			dstBytePerLine;
		
		int			srcX;
		int			srcY;
		int			dstX;
		
		try {
			// Writes the output headers first, so the rows below follow them in order.
			makePtr = CBmakeBitmapStart(dstPath, dstWidth, dstHeight);
	
	
			// If the output could not be opened, nothing is read or written.
			if(makePtr.MBfo != null) {
				// 処理するファイルを開きます。
				fph = new RandomAccessFile(srcPath, "r");

				srcBytePerLine = ((srcWidth * 3) + 3) / 4 * 4;
				srcTop = srcHeight - 1 - srcExtrRect.bottom;
				srcBottom = srcHeight - 1 - srcExtrRect.top;
				srcLeft = srcExtrRect.left;
				srcRight = srcExtrRect.right;
				dstBytePerLine = ((dstWidth * 3) + 3)/ 4 * 4;

				dstTop = dstHeight - 1 - dstAreaRect.bottom;
				dstBottom = dstHeight - 1 - dstAreaRect.top;
				dstLeft = dstAreaRect.left;
				dstRight = dstAreaRect.right;

				// メモリを確保します。
				srcLine = new byte[srcBytePerLine * 3];
				// Starts zeroed and is reused for every row. A row outside dstAreaRect is cleared
				// and written as zeros.
				dstLine = new byte[dstBytePerLine * 3];

				// 1ラインずつ処理します。
				for(y = 0; y < dstHeight; y++)
				{
					// y counts destination file rows bottom first, the same order in which the
					// rows are written, so every row, inside or outside the area, is written
					// exactly once.
					if(( dstTop <= y ) && (y <= dstBottom))
					{
						// The same truncating nearest-neighbour mapping as CBresizeBandGet, but it
						// seeks and reads the source row for every destination row.
						srcY = srcTop + (srcBottom - srcTop) * (y - dstTop) / (dstBottom - dstTop);
						fph.seek(bfOffBits + (srcY * srcBytePerLine));
						fph.read(srcLine, 0, srcBytePerLine);
						for(int x = dstLeft; x <= dstRight; x++)
						{
							srcX = srcLeft + (srcRight - srcLeft) * (x - dstLeft) / (dstRight - dstLeft);
							
							dstX = x;
							
							// Copies the three colour bytes as stored, without converting them.
							dstLine[(dstX * 3) + 0] = srcLine[(srcX * 3) + 0];
							dstLine[(dstX * 3) + 1] = srcLine[(srcX * 3) + 1];
							dstLine[(dstX * 3) + 2] = srcLine[(srcX * 3) + 2];
						}
					}
					else {
						Arrays.fill(dstLine, (byte) 0);
					}

					// Writes the full stride, so the padding bytes (never written, so zero) are
					// included.
					makePtr.MBfo.write(dstLine, 0, dstBytePerLine);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Runs even after an I/O error, so both files are closed.
			if(makePtr.MBfo != null) {
				try {
					makePtr.MBfo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if(fph != null) {
				try {
					fph.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	
	
	/**
	 * BitmapのデータをBMPファイルとして書き出す
	 * @param path				BMPファイルを出力するファイル名を指定
	 * @param bitmap			BMPファイルの画像データとして使用するBitmapクラス
	 * @param widthSize			Bitmapの幅の大きさ
	 * @param heightSize		Bitmapの高さの大きさ
	 */
	public void saveBitmap(String path, Bitmap bitmap, int widthSize, int heightSize) {
		try {
			// The stream is closed here after save, which catches its own exceptions.
			FileOutputStream outputStream = new FileOutputStream(path);
			// BMPファイルの作成はここから。
			save(outputStream, bitmap, widthSize, heightSize);
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * BitmapのデータをBMPファイルとして書き出す
	 * @param outputStream		BMPファイルを保存するストリーム
	 * @param bitmap			BMPファイルの画像データとして使用するBitmapクラス
	 * @param widthSize			Bitmapの幅の大きさ
	 * @param heightSize		Bitmapの高さの大きさ
	 */
	private void save(FileOutputStream outputStream, Bitmap bitmap, int widthSize, int heightSize) {
		try {
			// 画像をマップビットに変換する
			CBmakeBitmapInfo pInfo = convertImage(bitmap, widthSize, heightSize);
			pInfo.MBfo = outputStream;

			// ヘッダ情報を書き出す。
			writeBitmapFileHeader(pInfo);
			writeBitmapInfoHeader(pInfo);
			// The rows follow the headers directly, with header sizes taken from convertImage.
			writeBitmap(pInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bitmapのピクセルを取得し、BMPヘッダのサイズ情報を設定する
	 * @param bitmap
	 * @param widthSize
	 * @param heightSize
	 * @return
	 */
	private CBmakeBitmapInfo convertImage(Bitmap bitmap, int widthSize, int heightSize) {
		CBmakeBitmapInfo   pInfo = new CBmakeBitmapInfo();
		int byteSizeImage;

		//データを追加
		pInfo.MBbitmap = null;
		pInfo.MBbitmap = new int[widthSize * heightSize];
		bitmap.getPixels(pInfo.MBbitmap, 0, widthSize, 0, 0, widthSize, heightSize);

		// Uses the same padding arithmetic as CBmakeBitmapStart.
		byteSizeImage = widthSize * 3 % 4;
		if(byteSizeImage != 0) {
			byteSizeImage = 4 - byteSizeImage;
		}
		byteSizeImage = byteSizeImage * heightSize;
		byteSizeImage = (widthSize * heightSize * 3) + byteSizeImage;

		pInfo.MBbm.biSizeImage = byteSizeImage;
		pInfo.MBbm.bfSize = byteSizeImage + BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;
		pInfo.MBbm.biWidth = widthSize;
		pInfo.MBbm.biHeight = heightSize;

		return pInfo;
	}


	/**
	 * BitmapのデータをBMPファイルとして書き出す
	 * @param pInfo				書き出す情報とファイルが格納されている情報
	 */
	private void writeBitmap(CBmakeBitmapInfo pInfo) {
		int i;
		int addCount;
		int srcCount;
		byte[] tmp = new byte[3];
		int pixel;
		int lineSize;

		// Walks the pixels bottom row first. For width 2 and height 2, srcCount starts at 3 - 2 =
		// 1; the first row reads 1+1 = 2 and 2+1 = 3, then srcCount becomes 2 - 4 + 1 = -1 and,
		// after the increment, 0, so the next row reads 0 and 1. The order is 2, 3, 0, 1.
		srcCount = pInfo.MBbm.biWidth * pInfo.MBbm.biHeight - 1;
		i=0;
		addCount = 0;

		// Pad bytes per row: width 5 gives 4 - 15 % 4 = 1, and width 4 gives 4, which the next
		// line turns into 0.
		lineSize = 4 - (3 * pInfo.MBbm.biWidth % 4);
		if(lineSize == 4) {
			lineSize = 0;
		}
		srcCount = srcCount - pInfo.MBbm.biWidth;
		int count = 1;
		int add = 1;
		try {
			// データが全て読み終われば終了
			while(i < (pInfo.MBbm.biWidth * pInfo.MBbm.biHeight)) {
				// 初めだけは1行下げる
				if(i < pInfo.MBbm.biWidth) {
					// srcCount starts one pixel before the last row, so the first row adds add (1)
					// to land on it.
					pixel = (int)pInfo.MBbitmap[srcCount + add];
				}
				// バッファに1ドット分のデータを用意する。
				else {
					pixel = (int)pInfo.MBbitmap[srcCount];
				}

				tmp[0] = (byte)(pixel & 0xFF);
				tmp[1] = (byte)((pixel >> 8L) & 0xFF);
				tmp[2] = (byte)((pixel >> 16L) & 0xFF);

				// Alpha is dropped; each pixel goes out as three bytes in a separate write call.
				pInfo.MBfo.write(tmp);

				// イメージ一回分で4byteの倍数ではないときの穴埋め対応
				if(count == pInfo.MBbm.biWidth) {
					addCount += lineSize;
					for(int j = 1; j <= lineSize; j++) {
						pInfo.MBfo.write(0);
					}
					// Back to the start of the row above: two rows up, one less after the first
					// row, which was read one further on.
					srcCount = srcCount - 2 * pInfo.MBbm.biWidth + ((i < pInfo.MBbm.biWidth) ? 1 : 0);
					count = 1;
				}
				else {
					count++;
				}
				
				i++;
				srcCount++;
			}
			pInfo.MBbm.bfSize += (addCount - lineSize);
			pInfo.MBbm.biSizeImage += (addCount - lineSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * BitmapのデータをBMPファイルとして書き出す
	 * @param pInfo				書き出す情報とファイルが格納されている情報
	 */
	private void writeBitmap(CBmakeBitmapInfo pInfo, int widthSize, int heightSize) {
		int i;
		int srcCount;
		int pixel;
		int lineSize;

		srcCount = widthSize * heightSize - 1;
		i=0;

		lineSize = 4 - (3 * widthSize % 4);
		if(lineSize == 4) {
			lineSize = 0;
		}
		srcCount = srcCount - widthSize;
		int count = 1;
		int add = 1;
		// One buffer for all the rows. Padding bytes are never assigned, so they stay zero; pos
		// only skips them.
		byte[] buffer = new byte[(3 * widthSize + lineSize) * heightSize];
		int pos = 0;
		try {
			// データが全て読み終われば終了
			while(i < (widthSize * heightSize)) {
				// 初めだけは1行下げる
				if(i < widthSize) {
					pixel = (int)pInfo.MBbitmap[srcCount + add];
				}
				// バッファに1ドット分のデータを用意する。
				else {
					pixel = (int)pInfo.MBbitmap[srcCount];
				}

				buffer[pos++] = (byte)(pixel & 0xFF);
				buffer[pos++] = (byte)((pixel >> 8L) & 0xFF);
				buffer[pos++] = (byte)((pixel >> 16L) & 0xFF);

				// イメージ一回分で4byteの倍数ではないときの穴埋め対応
				if(count == widthSize) {
					pos += lineSize;
					// Back to the start of the row above: two rows up, one less after the first
					// row, which was read one further on.
					srcCount = srcCount - 2 * widthSize + ((i < widthSize) ? 1 : 0);
					count = 1;
				}
				else {
					count++;
				}
				
				i++;
				srcCount++;
			}
			// The whole slice goes out in a single write.
			pInfo.MBfo.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * BitmapのBMPファイルの出力時に必要なヘッダ情報を書き出す
	 * @param pInfo				必要な情報が格納されている構造体
	 */
	private void writeBitmapFileHeader(CBmakeBitmapInfo pInfo) {
		// ファイルヘッダ情報を書き出す
		try {
			// 2 + 4 + 2 + 2 + 4 bytes, which matches BITMAPFILEHEADER_SIZE of 14.
			pInfo.MBfo.write(pInfo.MBbm.bfType);
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.bfSize));
			pInfo.MBfo.write(intToWord(pInfo.MBbm.bfReserved1));
			pInfo.MBfo.write(intToWord(pInfo.MBbm.bfReserved2));
			pInfo.MBfo.write(intToDWord(bfOffBits));//ヘッダーのサイズ BitMapFileHeaderとInfoHeaderの合計
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * BitmapのBMPファイルの出力時に必要なインフォヘッダ情報を書き出す
	 * @param pInfo				必要な情報が格納されている構造体
	 */
	private void writeBitmapInfoHeader(CBmakeBitmapInfo pInfo) {
		try {
			// インフォヘッダ情報を書き出す
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biSize));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biWidth));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biHeight));
			pInfo.MBfo.write(intToWord(pInfo.MBbm.biPlanes));
			pInfo.MBfo.write(intToWord(pInfo.MBbm.biBitCount));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biCompression));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biSizeImage));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biXPelsPerMeter));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biYPelsPerMeter));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biClrUsed));
			pInfo.MBfo.write(intToDWord(pInfo.MBbm.biClrImportant));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * wordデータを出力する際の2byteのデータ(リトルエンディアン)を返す
	 * @param value			変換する数値
	 * @return				2byteのデータ
	 */
	private byte[] intToWord(int value) {
		byte[] ret = new byte[2];
		// Low byte first; values above 0xFFFF lose their upper bits.
		ret[0] = (byte)(value & 0xFF);
		ret[1] = (byte)((value >> 8) & 0xFF);
		return ret;
	}

	/**
	 * dwordデータを出力する際の4byteのデータ(リトルエンディアン)を返す
	 * @param value			変換する数値
	 * @return				4byteのデータ
	 */
	private byte[] intToDWord(int value) {
		byte[] ret = new byte[4];
		// Low byte first: 54 becomes 36 00 00 00 in hex.
		ret[0] = (byte) (value & 0xFF);
		ret[1] = (byte) ((value >> 8) & 0xFF);
		ret[2] = (byte) ((value >> 16) & 0xFF);
		ret[3] = (byte) ((value >> 24) & 0xFF);
		return ret;
	}

}
