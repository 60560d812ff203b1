/*
 * Bitmap helpers for Android that load, scale, rotate, gray-convert and save images, alongside
 * native entry points that work file to file, in both path and file-descriptor forms. Most loaders
 * share a two-pass pattern: decode bounds only, pick a sample size from the longer side, decode
 * sampled pixels, fit the requested width and height to the decoded aspect ratio, then scale with
 * a Matrix, optionally rotating by Exif and converting through createGrayBitmap. Loaders rethrow
 * OutOfMemoryError, and those that catch IOException log it and return null. The png2jpeg variants
 * instead retry with a larger sample size after OutOfMemoryError. All members are static, and the
 * native library is loaded once when the class initializes.
 */
package com.epson.mobilephone.common.util.epimage;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holder for static helpers and native bindings; the single instance carries no fields, so no
 * method depends on it.
 */
public class EPImageUtil {
	// 縮小拡大のタイプ
	public static final int SCALE_TYPE_INSIDE = 0;
	/**
	 * scaleType values for the loaders: INSIDE (0) keeps the result within the requested box,
	 * OUTSIDE (1) makes it cover the box; any value other than INSIDE is handled as OUTSIDE.
	 */
	public static final int SCALE_TYPE_OUTSIDE = 1;

	/**
	 * Declared here with its name as it stands; nothing in this class returns or checks it.
	 */
	public static final int RETURN_CODE_CANCLE = -0x101;
	/**
	 * colorMode value that makes the loaders pass their result through createGrayBitmap; any other
	 * value keeps color.
	 */
	public static final int EPS_CM_MONOCHROME = 1;
	/**
	 * Chunk size that loadFrameBitmap3d uses while counting the bytes of an asset.
	 */
	public static final int BUF_SIZE = 65536; // 64*1024

	// 画像回転
	public static final int EPS_ROTATE_0 = 0;
	/**
	 * These values match the literals that rotateImage and rotateImageFd switch on; EPS_ROTATE_0
	 * is not among them, and passing it returns 0 with no native call.
	 */
	public static final int EPS_ROTATE_90 = 90;
	public static final int EPS_ROTATE_180 = 180;
	public static final int EPS_ROTATE_270 = 270;

	//キャンセルフラグ
	public static final String CANCEL_FILE_BASE_NAME = "cancel.dat";

	/**
	 * Assigned in the static block right after the library load attempt.
	 */
	private static final EPImageUtil instance;
	static {
		
		try {
			// Runs once at class initialization so the native library is loaded before any native
			// method below is first called.
			System.loadLibrary("epimage");
		} catch (Exception e) {
			// A failed load is only logged, and the singleton is still built.
			e.printStackTrace();
		}

		// シングルトン初期化
		instance = new EPImageUtil();
	}

	/**
	 * Returns the one shared instance; since every method is static, it carries no state.
	 */
	public static EPImageUtil getInstance() {
		return instance;
	}

	/**
	 * Private, so the static block is the only place an instance is created.
	 */
	private EPImageUtil() {
	}

	//NativeCodeインターフェース
	public static native int resizeImage(String in, String out,
			int grade, int width, int height, int interpolation,
			int mirror_FlipHorizonalRevers, int mirror_FlipEachRevers,
			int rotR, int cm, int rotL, int opt);
	/**
	 * Path-based natives take input and output file names and return an int result, which
	 * rotateImage hands straight back.
	 */
	public static native int rotateR270ImageWithRGBX(String in, String out);
	public static native int rotateR90ImageWithRGBX(String in, String out);
	public static native int resizeImageWithRGBX(String in, String out, int mirror,
			int mirror2,
			int rot,
			int cm,
			int sort,
			int bright,
			int contlast,
			int sat,
			int hue,
			int transparent
			);
	public static native int getSize(String in, int[] size);
	public static native int rotateR270Image(String in, String out);
	public static native int rotate180Image(String in, String out);
	public static native int rotateR90Image(String in, String out);
	public static native int color2grayscale(String in, String out);
	public static native int writeDate(String in, String out, int date, int color);
	public static native int create3DImage(String prtID, String in, String mask, String out, String opt, int type, int interpolation, int quality, int res, int imgQuality);
	public static native int colorAdjust(String prtID, String out, float[] colorMatrix);
	public static native int getBitCount(String in);
	public static native int bmp2jpg(String in, String out, int bmp2jpg);
	public static native int jpg2bmp(String in, String out, int res);
	public static native int createFrameImage(String prtID, String out, int width, int height, int maxWidth, int maxHeight, String leftTopName, int leftTopWidth, int leftTopHeight, String rightBottomName, int rightBottomWidth, int rightBottomHeight, String angleName, int angleWidth, int angleHeight, String transfName, int transfWidth, int transfHeight, String frameName, int frameWidth, int frameHeight);
	public static native int createFrameImage2(String prtID , String out , String in , int width , int height , int maxWidth , int maxHeight , String leftTopName , int leftTopWidth , int leftTopHeight , String rightBottomName , int rightBottomWidth , int rightBottomHeight , String angleName , int angleWidth , int angleHeight, String transfName , int transfWidth , int transfHeight , String frameName , int frameWidth ,int frameHeight);


	//Fd
	public static native int resizeImageFd(int opt, int in, int out,
																		int grade, int width, int height, int interpolation,
																		int mirror_FlipHorizonalRevers, int mirror_FlipEachRevers,
																		int rotR, int cm, int rotL);
	/**
	 * Descriptor variants take raw int file descriptors instead of names. Argument order differs
	 * from the path forms for some of them: resizeImageFd puts opt first, not last, and jpg2bmpFd
	 * takes (res, out, in) where jpg2bmp takes (in, out, res).
	 */
	public static native int rotateR270ImageWithRGBXFd(int in, int out);
	public static native int rotateR90ImageWithRGBXFd(int in, int out);
	public static native int resizeImageWithRGBXFd(int in, int out, int mirror,
																							int mirror2,
																							int rot,
																							int cm,
																							int sort,
																							int bright,
																							int contlast,
																							int sat,
																							int hue,
																							int transparent
	);
	public static native int getSizeFd(int in, int[] size);
	public static native int rotateR270ImageFd(int in, int out);
	public static native int rotate180ImageFd(int in, int out);
	public static native int rotateR90ImageFd(int in, int out);
	public static native int color2grayscaleFd(int in, int out);
	public static native int writeDateFd(int in, int out, int date, int color);
	public static native int create3DImageFd(String prtID, int in, int mask, int out, int opt, int type, int interpolation, int quality, int res, int imgQuality);
	public static native int colorAdjustFd(int out, int in, float[] colorMatrix);
	public static native int getBitCountFd(int in);
	public static native int bmp2jpgFd(int in, int out, int bmp2jpg);
	public static native int jpg2bmpFd(int res, int out, int in);
	public static native int createFrameImageFd(int prtID, int out, int width, int height, int maxWidth, int maxHeight, int leftTopFd, int leftTopWidth, int leftTopHeight, int rightBottomFd, int rightBottomWidth, int rightBottomHeight, int angleFd, int angleWidth, int angleHeight, int transfFd, int transfWidth, int transfHeight, int frameFd, int frameWidth, int frameHeight);
	public static native int createFrameImage2Fd(int prtID , int out , int in , int width , int height , int maxWidth , int maxHeight , int leftTopFd , int leftTopWidth , int leftTopHeight , int rightBottomFd , int rightBottomWidth , int rightBottomHeight , int angleFd , int angleWidth , int angleHeight, int transfFd , int transfWidth , int transfHeight , int frameFd , int frameWidth ,int frameHeight);

	// 出力画像の拡張子
	public static String IMAGE_EXTENSIVE_1 = ".jpg";

	/**
	 * @description 画像回転
	 * @param in 元画像ファイル名
	 * @param out 出力画像ファイル名
	 * @param rotate 回転値(90, 180, 270)
	 * @return ネイティブ処理の結果、対象外の回転値は0
	 */
	public static int rotateImage(String in, String out, int rotate) {
		// Dispatches on degrees; any value other than 90, 180 or 270, including 0, skips native
		// code and returns 0.
		switch (rotate) {
		case 90:
			return rotateR90Image(in, out);
		case 180:
			return rotate180Image(in, out);
		case 270:
			return rotateR270Image(in, out);
		default:
			return 0;
		}
	}
	/**
	 * Same dispatch as rotateImage, but passing descriptors to the Fd natives.
	 */
	public static int rotateImageFd(int in, int out, int rotate) {
		switch (rotate) {
			case 90:
				return rotateR90ImageFd(in, out);
			case 180:
				return rotate180ImageFd(in, out);
			case 270:
				return rotateR270ImageFd(in, out);
			default:
				return 0;
		}
	}

	/**
	 * @description Exifの向き情報に従ってBitmapを回転
	 * @param in 原画像ファイル名
	 * @param bitmap 原画像
	 * @return 回転後画像
	 */
	public static Bitmap check_rotate(String in, Bitmap bitmap) {
		try {
			// A missing orientation tag yields ORIENTATION_UNDEFINED, which falls to the outer
			// default and returns the input bitmap unchanged.
			ExifInterface exif = new ExifInterface(in);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three pure rotation tags are handled; flip and transpose orientations also
			// return the bitmap unchanged.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_ROTATE_270:
				Matrix matrix = new Matrix();
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.setRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.setRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.setRotate(270);
					break;
				default:
					matrix.setRotate(0);
					break;
				}
				// Returns a new rotated bitmap; the input is not recycled here, so the caller
				// still owns it.
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			default:
				return bitmap;
			}
		} catch (IOException e) {
			// An unreadable Exif block is logged, and the bitmap is returned as given.
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Descriptor form of check_rotate, with the same branches and results; ExifInterface reads the
	 * tag from the descriptor.
	 */
	public static Bitmap check_rotateFd(final FileDescriptor fd, Bitmap bitmap) {
		try {
			ExifInterface exif = new ExifInterface(fd);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
				case ExifInterface.ORIENTATION_ROTATE_180:
				case ExifInterface.ORIENTATION_ROTATE_270:
					Matrix matrix = new Matrix();
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							matrix.setRotate(90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							matrix.setRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							matrix.setRotate(270);
							break;
						default:
							matrix.setRotate(0);
							break;
					}
					return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				default:
					return bitmap;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @description Exif情報をチェック
	 * @param in 原画像ファイル名
	 * @param width 幅の最大設定値
	 * @param height 高さの最大設定値
	 * @param colorMode カラーモード
	 * @param scaleType サイズのタイプ( 0：縦横短い方、1：縦横長い方)
	 * @return 読み込んだ画像
	 * @throws java.lang.OutOfMemoryError
	 * @throws java.io.IOException
	 */
	public static Bitmap loadBitmapWithExif(String in, int width, int height, int colorMode,
			int scaleType) throws OutOfMemoryError, IOException {
		Bitmap bitmap = null;
		Bitmap rotateBitmap = null;
		BitmapFactory.Options option;
		try {
			option = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and allocates no pixels.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(in, option);
			// Sample size is (longer side / matching target) + 1. For example, 4000x3000 with
			// width 1000 gives 4000/1000+1 = 5. A width or height of 0 throws ArithmeticException,
			// which propagates. The decoder may round the sample size to a power of two, so the
			// decoded size only approximates the target.
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			// The second pass decodes pixels, after which outWidth and outHeight hold the sampled
			// bitmap's size, and the fitting below uses that size.
			option.inJustDecodeBounds = false;
			rotateBitmap = BitmapFactory.decodeFile(in, option);
			if (rotateBitmap != null) {
				// Fits the box to the decoded aspect ratio. INSIDE keeps the long side: 800x600
				// decoded with 400x400 gives height = 400*600/800 = 300, so 400x300. OUTSIDE keeps
				// the short side: the same input gives width = 400*800/600 = 533, so 533x400.
				if (scaleType == SCALE_TYPE_INSIDE) {
					if (option.outWidth >= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				} else {
					if (option.outWidth <= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				}

				// Orientation is read only after a successful decode; an IOException here is
				// logged and the method returns null.
				ExifInterface exif = new ExifInterface(in);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				Matrix matrix = new Matrix();
				// Orientations other than the three rotations leave the matrix as identity.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
				}

				// When the decoded size already equals the target and there is no rotation or
				// monochrome conversion to apply, the decoded Bitmap is returned as is.
				if (width != rotateBitmap.getWidth() || height != rotateBitmap.getHeight() || !matrix.isIdentity() || colorMode == EPS_CM_MONOCHROME) {
					// Scale factors are target size over decoded size. postScale applies them
					// after the rotation, and createBitmap sizes the new bitmap to the transformed
					// bounds.
					float scalew = (float) width / rotateBitmap.getWidth();
					float scaleh = (float) height / rotateBitmap.getHeight();

					matrix.postScale(scalew, scaleh);
					bitmap = Bitmap
							.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, false);

					// Gray conversion draws into a further new bitmap, which replaces the scaled
					// one in the local variable.
					if (colorMode == EPS_CM_MONOCHROME) {
						// グレースケール変換
						bitmap = createGrayBitmap(bitmap);
					}
					// メモリ解放
					rotateBitmap.recycle();
					System.gc();
				} else {
					// On the unchanged path, the decoded bitmap itself is returned, so it is not
					// recycled.
					bitmap = rotateBitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// OutOfMemoryError is logged and rethrown to the caller, while IOException is logged
			// and swallowed.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Descriptor form of loadBitmapWithExif. The same descriptor is read three times (bounds,
	 * pixels, Exif), with identical sizing, rotation and gray logic.
	 */
	public static Bitmap loadBitmapWithExifFd(final FileDescriptor fd, int width, int height, int colorMode,
												int scaleType) throws OutOfMemoryError, IOException {
		Bitmap bitmap = null;
		Bitmap rotateBitmap = null;
		BitmapFactory.Options option;
		try {
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			rotateBitmap = BitmapFactory.decodeFileDescriptor(fd, null, option);
			if (rotateBitmap != null) {
				if (scaleType == SCALE_TYPE_INSIDE) {
					if (option.outWidth >= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				} else {
					if (option.outWidth <= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				}

				// The orientation tag is read from the same descriptor that was decoded.
				ExifInterface exif = new ExifInterface(fd);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				Matrix matrix = new Matrix();
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
				}

				// As in the path variant, an exact size match with nothing to rotate or convert is
				// returned as is.
				if (width != rotateBitmap.getWidth() || height != rotateBitmap.getHeight() || !matrix.isIdentity() || colorMode == EPS_CM_MONOCHROME) {
					float scalew = (float) width / rotateBitmap.getWidth();
					float scaleh = (float) height / rotateBitmap.getHeight();

					matrix.postScale(scalew, scaleh);
					bitmap = Bitmap
							.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, false);

					if (colorMode == EPS_CM_MONOCHROME) {
						// グレースケール変換
						bitmap = createGrayBitmap(bitmap);
					}
					// メモリ解放
					rotateBitmap.recycle();
					System.gc();
				} else {
					bitmap = rotateBitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @description 読み込み
	 * @param in 元画像
	 * @param width 幅の最大設定値
	 * @param height 高さの最大設定値
	 * @param colorMode カラーモード
	 * @param scaleType サイズのタイプ( 0：縦横短い方、1：縦横長い方)
	 * @return 読み込んだ画像
	 * @throws java.lang.OutOfMemoryError
	 */
	public static Bitmap loadBitmapWithExif(InputStream in, int width, int height, int colorMode,
			int scaleType) throws OutOfMemoryError {
		Bitmap bitmap = null;
		Bitmap rotateBitmap = null;
		BitmapFactory.Options option;
		try {
			// The stream must support mark and reset so the second decode restarts from the
			// beginning; if reset throws, the IOException is logged and null is returned.
			in.mark(0);
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// The decoder fills this padding rectangle, and nothing reads it afterwards.
			Rect outRect = new Rect();
			BitmapFactory.decodeStream(in, outRect, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			in.reset();
			rotateBitmap = BitmapFactory.decodeStream(in, outRect, option);
			// After a successful second decode, the method closes the caller's stream itself.
			in.close();
			if (rotateBitmap != null) {

				if (scaleType == SCALE_TYPE_INSIDE) {
					if (option.outWidth >= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				} else {
					if (option.outWidth <= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				}

				// Unlike the path variants, no Exif rotation is applied, and the bitmap is always
				// rescaled, even when its size already matches.
				Matrix matrix = new Matrix();

				float scalew = (float) width / rotateBitmap.getWidth();
				float scaleh = (float) height / rotateBitmap.getHeight();

				matrix.postScale(scalew, scaleh);
				bitmap = Bitmap
						.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, false);

				if (colorMode == EPS_CM_MONOCHROME) {
					// グレースケール変換
					bitmap = createGrayBitmap(bitmap);
				}
				// メモリ解放
				rotateBitmap.recycle();
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @description 読み込み
	 * @param frameName 元画像
	 * @param res リソース情報
	 * @param width 幅の最大設定値
	 * @param height 高さの最大設定値
	 * @param colorMode カラーモード
	 * @param scaleType サイズのタイプ( 0：縦横短い方、1：縦横長い方)
	 * @return 読み込んだ画像
	 * @throws java.lang.OutOfMemoryError
	 */
	public static Bitmap loadFrameBitmap3d(String frameName, Resources res, int width, int height,
			int colorMode, int scaleType) throws OutOfMemoryError {
		Bitmap bitmap = null;
		Bitmap decodeBitmap = null;
		BitmapFactory.Options option;
		try {
			AssetManager manager = res.getAssets();
			// Opens the asset once only to count its bytes, then reopens it below to read the
			// contents into a sized buffer.
			InputStream inputStream = manager.open(frameName);
			int readSize = 0;

			byte[] buffer = new byte[BUF_SIZE];
			int size = 0;
			// read returns -1 at the end of the asset, which ends the loop, so readSize is the
			// asset length.
			while ((size = inputStream.read(buffer)) >= 0) {
				readSize += size;
			}
			inputStream.close();

			inputStream = manager.open(frameName);
			// The buffer is the asset length plus 8. Its first eight bytes are set to fixed
			// values, and the asset bytes go in at offset 8, so the decoder sees that header
			// followed by the asset.
			buffer = new byte[readSize + 8];
			// マジックコード(PNGシグネチャ)を先頭に付与
			buffer[0] = (byte) 0x89;
			buffer[1] = 0x50;
			buffer[2] = 0x4E;
			buffer[3] = 0x47;
			buffer[4] = 0x0D;
			buffer[5] = 0x0A;
			buffer[6] = 0x1A;
			buffer[7] = 0x0A;

			// A single read at offset 8 requests all readSize bytes.
			inputStream.read(buffer, 8, readSize);
			inputStream.close();

			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// Same two-pass sample sizing as the file loaders, run over the in-memory buffer.
			BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			decodeBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
			if (decodeBitmap != null) {
				// Same INSIDE and OUTSIDE fitting as loadBitmapWithExif; no Exif rotation applies
				// to assets.
				if (scaleType == SCALE_TYPE_INSIDE) {
					if (option.outWidth >= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				} else {
					if (option.outWidth <= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				}

				Matrix matrix = new Matrix();
				float scalew = (float) width / decodeBitmap.getWidth();
				float scaleh = (float) height / decodeBitmap.getHeight();

				matrix.postScale(scalew, scaleh);
				bitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(),
						decodeBitmap.getHeight(), matrix, false);

				if (colorMode == EPS_CM_MONOCHROME) {
					// グレースケール変換
					bitmap = createGrayBitmap(bitmap);
				}
				// メモリ解放
				decodeBitmap.recycle();
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @description 読み込み
	 * @param frameName 元画像名
	 * @param res リソース情報
	 * @param width 幅の最大設定値
	 * @param height 高さの最大設定値
	 * @param colorMode カラーモード
	 * @param scaleType サイズのタイプ( 0：縦横短い方、1：縦横長い方)
	 * @return 読み込んだ画像
	 * @throws java.lang.OutOfMemoryError
	 */
	public static Bitmap loadFrameBitmap(String frameName, Resources res, int width, int height,
			int colorMode, int scaleType) throws OutOfMemoryError {
		Bitmap bitmap = null;
		Bitmap decodeBitmap = null;
		BitmapFactory.Options option;
		InputStream inputStream = null;
		try {
			AssetManager manager = res.getAssets();
			inputStream = manager.open(frameName);
			// The mark lets reset return to the start of the asset between the bounds pass and the
			// pixel decode.
			inputStream.mark(0);

			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			inputStream.reset();
			decodeBitmap = BitmapFactory.decodeStream(inputStream, null, option);
			// The asset stream is closed here only when both decodes finish without an exception.
			inputStream.close();
			if (decodeBitmap != null) {
				if (scaleType == SCALE_TYPE_INSIDE) {
					if (option.outWidth >= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				} else {
					if (option.outWidth <= option.outHeight) {
						height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
					} else {
						width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
					}
				}

				Matrix matrix = new Matrix();
				float scalew = (float) width / decodeBitmap.getWidth();
				float scaleh = (float) height / decodeBitmap.getHeight();

				matrix.postScale(scalew, scaleh);
				bitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(),
						decodeBitmap.getHeight(), matrix, false);

				if (colorMode == EPS_CM_MONOCHROME) {
					// グレースケール変換
					bitmap = createGrayBitmap(bitmap);
				}
				// メモリ解放
				decodeBitmap.recycle();
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			// Logs a warning naming the asset, then returns null.
			EpLog.w("IOException:" + frameName);
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes an asset at full size with default options: no sampling, scaling, rotation or gray
	 * conversion.
	 */
	public static Bitmap loadAssetsBitmap(String filename, Resources rs) throws OutOfMemoryError {
		Bitmap bitmap = null;
		InputStream in = null;

		try {
			AssetManager am = rs.getAssets();
			in = am.open(filename);
			// リセットできるようにマークを付けておく
			in.mark(0);

			bitmap = BitmapFactory.decodeStream(in, null, null);

			System.gc();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * SDKの縮小表示処理を使ってBitmapを読み込む
	 *
	 * @param in
	 *                画像ファイル
	 * @param width
	 *                スケールサイズ
	 * @param height
	 *                スケールサイズ
	 * @param colorMode
	 *                カラーモード
	 * @return Bitmap
	 */
	public static Bitmap loadScaledBitmap(final String in, int width, int height, int colorMode)
			throws OutOfMemoryError {
		BitmapFactory.Options option;
		Bitmap bitmap = null;
		Bitmap resizeBitmap = null;
		try {
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(in, option);
			// Same sample sizing as the other loaders; width or height 0 throws
			// ArithmeticException.
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(in, option);
			if (bitmap != null) {

				// width、heightを調整
				if (option.outWidth > option.outHeight) {
					width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
				} else {
					height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
				}
				// Scales to the exact computed size without filtering; the sampled bitmap is
				// recycled afterwards.
				resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				// モノクロ
				if (colorMode == EPS_CM_MONOCHROME) {
					resizeBitmap = createGrayBitmap(resizeBitmap);
				}
				// 不要なBitmapをメモリから消す
				bitmap.recycle();
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}

		// Stays null when decoding fails, since no resize happens.
		return resizeBitmap;
	}

	/**
	 * Bitmapファイル読み込み
	 *
	 * 戻値は、Bitmap or null
	 */
	public static Bitmap loadScaledBitmapFd(final FileDescriptor fd, int width, int height, int colorMode)
			throws OutOfMemoryError {
		BitmapFactory.Options option;
		Bitmap bitmap = null;
		Bitmap resizeBitmap = null;
		try {
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, option);
			if (bitmap != null) {

				// width、heightを調整
				if (option.outWidth > option.outHeight) {
					width = (int) ((float) height * ((float) option.outWidth / (float) option.outHeight));
				} else {
					height = (int) ((float) width * ((float) option.outHeight / (float) option.outWidth));
				}
				resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				// モノクロ
				if (colorMode == EPS_CM_MONOCHROME) {
					resizeBitmap = createGrayBitmap(resizeBitmap);
				}
				// 不要なBitmapをメモリから消す
				bitmap.recycle();
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}

		return resizeBitmap;
	}

	/**
	 * Bitmapファイル読み込み
	 *
	 * @param etif
	 *                画像ファイル
	 * @param width
	 *                スケールサイズ
	 * @param height
	 *                スケールサイズ
	 * @param colorMode
	 *                カラーモード
	 * @return Bitmap
	 */
	public static Bitmap loadBitmap(final String etif, int width, int height, int colorMode)
			throws OutOfMemoryError {
		// Applies only the sample-size reduction; the result is not rescaled to width and height,
		// so its size only approximates them.
		BitmapFactory.Options option;
		Bitmap decodeBitmap = null;
		try {
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(etif, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			decodeBitmap = BitmapFactory.decodeFile(etif, option);

			// A failed decode skips conversion and returns null.
			if (colorMode == EPS_CM_MONOCHROME && decodeBitmap != null) {
			decodeBitmap = createGrayBitmap(decodeBitmap);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}

		return decodeBitmap;
	}

	/**
	 * Descriptor form of loadBitmap, with the same sampling and optional gray conversion.
	 */
	public static Bitmap loadBitmapFd(final FileDescriptor fd, int width, int height, int colorMode)
			throws OutOfMemoryError {
		BitmapFactory.Options option;
		Bitmap decodeBitmap = null;
		try {
			option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, option);
			if (option.outWidth > option.outHeight) {
				option.inSampleSize = (option.outWidth / width) + 1;
			} else {
				option.inSampleSize = (option.outHeight / height) + 1;
			}
			option.inJustDecodeBounds = false;
			decodeBitmap = BitmapFactory.decodeFileDescriptor(fd, null, option);

			if (colorMode == EPS_CM_MONOCHROME && decodeBitmap != null) {
				decodeBitmap = createGrayBitmap(decodeBitmap);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}

		return decodeBitmap;
	}

	/**
	 * @description グレースケール変換
	 * @param bitmap
	 *                Bitmap
	 * @return グレースケールBitmap
	 */
	public static Bitmap createGrayBitmap(Bitmap bitmap) {
		// Always allocates a new ARGB_8888 bitmap of the input's size and draws into it, leaving
		// the input untouched and owned by the caller.
		Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(grayBitmap);
		Paint paint = new Paint();
		// The R, G and B rows of this 4x5 row-major matrix each compute the same weighted sum
		// 0.11*R + 0.59*G + 0.3*B, so all three channels come out equal, and the fourth row passes
		// alpha through. The weights sum to 1.0, so white stays 255, while pure red (255,0,0)
		// becomes about 28 in every channel.
		ColorMatrix cm = new ColorMatrix();
		// 変換行列の設定
		cm
				.set(new float[] { 0.11f, 0.59f, 0.3f, 0, 0, 0.11f, 0.59f, 0.3f, 0, 0, 0.11f,
						0.59f, 0.3f, 0, 0, // blue
						0, 0, 0, 1, 0, });

		// フィルタの作成
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

		paint.setColorFilter(filter);
		// Drawing through the filtered paint writes the converted pixels into grayBitmap.
		cv.drawBitmap(bitmap, 0, 0, paint);
		return grayBitmap;
	}

	/**
	 * @description 色補正用のカラーマトリクス値を取得
	 * @param bright
	 *                明るさ(50が補正なし)
	 * @param contlast
	 *                コントラスト(50が補正なし)
	 * @param sat
	 *                彩度(50が補正なし)
	 * @return カラーマトリクス値
	 */
	public static float[] getColorMatrixValue(int bright, int contlast, int sat) {
		// Builds one 4x5 matrix that applies saturation, then brightness, then contrast, because
		// postConcat applies each new matrix after those already in result. With all three inputs
		// at 50, every step is identity.
		ColorMatrix result = new ColorMatrix();
		ColorMatrix cm;

		// result *= saturation.
		cm = new ColorMatrix();
		// sat/50 maps 50 to 1.0 (unchanged), 0 to 0.0 (fully desaturated) and 100 to 2.0.
		float saturation = sat / 50.0f;
		cm.setSaturation(saturation);
		result.reset();
		result.postConcat(cm);

		// result *= brightness.
		float brightnessOffset = bright - 50.0f;
		cm = new ColorMatrix();
		float[] bmat = cm.getArray();
		bmat[4] = brightnessOffset;
		bmat[9] = brightnessOffset;
		bmat[14] = brightnessOffset;
		cm.set(bmat);
		result.postConcat(cm);

		// result *= contrast.
		float contrast = contlast / 50.0f;
		// 中間値を保つためのオフセット
		float contrastOffset = (255.0f * (0.5f - (0.5f * contrast)));
		cm = new ColorMatrix();
		float[] array = cm.getArray();
		// Diagonal indices 0, 6 and 12 scale R, G and B.
		array[0] = contrast;
		array[6] = contrast;
		array[12] = contrast;
		array[4] = contrastOffset;
		array[9] = contrastOffset;
		array[14] = contrastOffset;
		cm.set(array);
		result.postConcat(cm);
		// Returns the 20 matrix values in ColorMatrix row-major order.
		float[] ret = result.getArray();
		return ret;
	}

	/**
	 * @description 画像サイズ取得
	 * @param in
	 *                入力
	 * @param size
	 *                出力(ImageWidth,ImageHeight)
	 */
	public static void getImageSize(final String in, int[] size) {
		// Returns nothing, so the native result code is dropped; callers see only what ends up in
		// size.
		getSize(in, size);
	}

	/**
	 * @description 画像サイズ取得
	 * @param in
	 *                入力
	 * @param size
	 *                出力(ImageWidth,ImageHeight)
	 */
	public static void getImageSizeFd(final int in, int[] size) {
		// Descriptor form of getImageSize; the native result is dropped in the same way.
		getSizeFd(in, size);
	}

	/**
	 * @description 画像保存
	 * @param bmp 保存するBitmap
	 * @param out 出力ファイル名
	 * @param format 保存先のフォーマット
	 * @return false：エラー、true：成功
	 */
	public static boolean saveBitmap(Bitmap bmp, String out, Bitmap.CompressFormat format) {
		// Encodes at quality 100 and returns true once the stream closes without an exception; a
		// path that can't be opened gives FileNotFoundException and false.
		try {
			OutputStream os = new FileOutputStream(out);
			bmp.compress(format, 100, os);
			os.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean saveBitmapFd(Bitmap bmp, final FileDescriptor fd, Bitmap.CompressFormat format) {
		try {
			// Wraps the caller's descriptor in a stream, encodes into it and closes that stream.
			OutputStream os = new FileOutputStream(fd);
			bmp.compress(format, 100, os);
			os.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @description PNG⇒JPEG変換
	 * @param filePath PNGファイル
	 * @param dirPath ディレクトリ
	 * @param scale スケールサイズ
	 * @return 作成したファイル名
	 */
	public static String png2jpeg(String filePath, String dirPath, int scale) {

		Bitmap bitmap = null;
		Bitmap background = null;

		// メモリ不足の場合はスケールを上げて再試行する
		while (true) {
			// Each pass decodes with the current sample size. Only OutOfMemoryError loops, raising
			// scale by 1 each time (for example 1, 2, 3), while FileNotFoundException and
			// IOException return null.
			try {

				File srcFile = new File(filePath);
				FileInputStream fis = new FileInputStream(srcFile);
				// 入力ストリームからBitmapを生成する
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The sample size comes from the caller; values below 1 decode at full size.
				opt.inSampleSize = scale;

				bitmap = BitmapFactory.decodeStream(fis, null, opt);
				// 画像のサイズのビットマップを作る
				background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);

				// Filling white first and then drawing the PNG on top turns transparent pixels
				// white, since JPEG stores no alpha.
				Canvas ca = new Canvas(background);
				ca.drawColor(Color.WHITE);
				ca.drawBitmap(bitmap, 0, 0, null);

				// The file name is the current time in milliseconds plus IMAGE_EXTENSIVE_1, and an
				// existing file with that name in dirPath is deleted first.
				long now = System.currentTimeMillis();
				String ext = IMAGE_EXTENSIVE_1;
				String destfile = Long.toString(now) + ext;
				File destFile = new File(dirPath, destfile);

				if (destFile.exists()) {
					destFile.delete();
				}
				// The JPEG bytes from bmp2data are written only when createNewFile succeeds.
				if (destFile.createNewFile()) {
					// 白背景のbitmapのbyte[]を作る
					byte[] image = bmp2data(background, Bitmap.CompressFormat.JPEG, 100);
					OutputStream out = new FileOutputStream(destFile);
					out.write(image);
					out.close();
				}
				// Returns the bare file name relative to dirPath, not a full path.
				return destfile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Frees both bitmaps from the failed pass and requests a collection before
				// retrying with the larger sample size.
				scale++;
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if (background != null) {
					background.recycle();
					background = null;
				}
				System.gc();
			}
		}
	}

	/**
	 * Descriptor variant of png2jpeg. Each attempt decodes from the same descriptor, which the
	 * decode leaves open and at its position.
	 */
	public static String png2jpegFd(final FileDescriptor fd, String dirPath, int scale) {

		Bitmap bitmap = null;
		Bitmap background = null;

		// メモリ不足の場合はスケールを上げて再試行する
		while (true) {
			try {

				// 入力ストリームからBitmapを生成する
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = scale;

				// Each retry decodes from fd again using the increased sample size.
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opt);
				// 画像のサイズのビットマップを作る
				background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);

				android.graphics.Canvas ca = new android.graphics.Canvas(background);
				ca.drawColor(Color.WHITE);
				ca.drawBitmap(bitmap, 0, 0, null);

				long now = System.currentTimeMillis();
				String ext = IMAGE_EXTENSIVE_1;
				String destfile = Long.toString(now) + ext;
				File destFile = new File(dirPath, destfile);

				if (destFile.exists()) {
					destFile.delete();
				}
				if (destFile.createNewFile()) {
					// 白背景のbitmapのbyte[]を作る
					byte[] image = bmp2data(background, Bitmap.CompressFormat.JPEG, 100);
					OutputStream out = new FileOutputStream(destFile);
					out.write(image);
					out.close();
				}
				return destfile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				scale++;
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if (background != null) {
					background.recycle();
					background = null;
				}
				System.gc();
			}
		}
	}


	/**
	 * Compresses the bitmap into memory and returns the encoded bytes, which the png2jpeg variants
	 * write to the file in one call.
	 */
	private static byte[] bmp2data(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream ebuf = new ByteArrayOutputStream();
		bitmap.compress(format, quality, ebuf);
		return ebuf.toByteArray();
	}
}
