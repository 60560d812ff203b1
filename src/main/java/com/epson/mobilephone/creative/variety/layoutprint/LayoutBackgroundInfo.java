package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Describes one background: a solid color, or an image file that may come in sized L and S
 * variants, together with a rotation angle. The bitmap is transient and is not serialized.
 */
public class LayoutBackgroundInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String  background_file  = "";
	public int     color            = Color.WHITE;
	public float   angle			= 0.0f;

	// Layout information have a background
	public String  layout           = "";

	// Designates a pattern of the selected image size
	// "":Default:
	//    Not if you specify an image file of background_file
	//    background_file is judged to be an image file
	//  if you specify an
	// "L"、"S":Default L or S:
	//    You have designated a pattern
	public String  background_file_size = "";

	// Fixed file name at the time of the nominal background pattern
	public String  background_file_l = "";
	public String  background_file_s = "";

	public String imageFolder = "";

	private transient Bitmap bitmap = null;                // Loaded Bitmap

	LayoutBackgroundInfo() {
		
	}

	LayoutBackgroundInfo(LayoutBackgroundInfo info) {
		setLayoutBackgroundInfo(info);
	}

	LayoutBackgroundInfo(LayoutBackgroundInfo info, AssetManager assetManager) {
		setLayoutBackgroundInfo(info);
		if (info.isImage()) {
			bitmap = loadImage(assetManager, info.getImagePath());
		}
	}

	/**
	 * Copy of information
	 * @param info source
	 */
	public void setLayoutBackgroundInfo(LayoutBackgroundInfo info) {
		// This throws NullPointerException if any string field of the source is null.
		this.background_file  = new String(info.background_file);
		this.color            = info.getColor();
		this.angle            = info.angle;
		this.layout           = new String(info.layout);
		this.background_file_size = new String(info.background_file_size);
		this.imageFolder      = new String(info.imageFolder);
		// The bitmap is shared with the source object, not copied, while all the strings are
		// duplicated.
		this.bitmap           = info.getBitmap();
		this.background_file_l = new String(info.background_file_l);
		this.background_file_s = new String(info.background_file_s);
	}

	/**
	 * Read the contents of an image file from the Assets folder
	 * @param assetManager AssetManager
	 * @return Bitmap
	 */
	public Bitmap loadImage(AssetManager assetManager) {
		return loadImage(assetManager,getImagePath());
	}

	private Bitmap loadImage(AssetManager assetManager, String path) {
		InputStream is = null;

		try {
			is = assetManager.open(path);

		} catch (FileNotFoundException e) {
			// Retry if the absolute path
			try {
				is = new FileInputStream(path);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				is = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			is = null;
		}
		Bitmap bitmap = null;
		if (is != null) {
			try {
				// Running out of memory is caught and gives null, just like a file that is
				// missing.
				bitmap = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Whether a background image file is set
	 * @return true:Image
	 */
	public boolean isImage() {
		return ((background_file != null) && (!background_file.isEmpty()));
	}

	/**
	 * Set the folder of the image file
	 * @param foldername Folder name
	 */
	public void setImageFolder(String foldername) {
		imageFolder = foldername;
	}

	public String getImageName() {
		String name = "";
		String filename = getImageFile();
		if ((filename != null) &&(!filename.isEmpty())) {
			int point = filename.lastIndexOf(".");
			if (point != -1 ) {
				// Characters 2 and 3 are dropped. For example, "ABxyname.png" becomes "ABname". A
				// name shorter than 4 characters throws.
				name = filename.substring(0,2) + filename.substring(4,point);
			} else {
				name = filename.substring(0,2) + filename.substring(4);
			}
		}
		return name;
	}
	/**
	 * When no size is requested, background_file is returned. For "L" or "S", background_file is
	 * kept only when the sized name for that size is empty or equals background_file; otherwise
	 * the sized name wins. This returns null when background_file is empty and no size is set.
	 */
	public String getImageFile() {
		if ((background_file != null) && (! background_file.isEmpty())) {
			if ((background_file_size.equalsIgnoreCase("L")) || (background_file_size.equalsIgnoreCase("S"))) {

				// Size of the nominal of the pattern if the background_file is specified, different size
				// Case background_file is being specified
				boolean different = false;
				if (background_file_size.equalsIgnoreCase("L")) {
					if (background_file_l.isEmpty()) {
						different = true;
					} else if (background_file.equalsIgnoreCase(background_file_l)) {
						different = true;
					}
				} else if (background_file_size.equalsIgnoreCase("S")) {
					if (background_file_s.isEmpty()) {
						different = true;
					} else if (background_file.equalsIgnoreCase(background_file_s)) {
						different = true;
					}
				}
				if (different) {
					return background_file;
				}
			} else {
				return background_file;
			}
		}

		if (background_file_size.equalsIgnoreCase("L")) {
			return background_file_l;
		} else if (background_file_size.equalsIgnoreCase("S")){
			return background_file_s;
		} else {
			return null;
		}
	}

	/**
	 Get the image file name of the patterns(Size L and S)
	 @return File name array
	 */
	public String[] getImageFiles() {
		String[] files = new String[2]; // L,S

		if ((background_file != null) && (  !background_file.isEmpty() )) {

			// If no explicit sized name is given, the third character of background_file is
			// replaced by L or S. For example, "AB-xyz" becomes "ABLxyz".
			files[0] = background_file_l.isEmpty() ? background_file.substring(0,2)+ "L" + background_file.substring(3):background_file_l;
			files[1] = background_file_s.isEmpty() ? background_file.substring(0,2)+ "S" + background_file.substring(3):background_file_s;

		}
		return files;
	}

	/**
	 * Get a simple file name(For logging)
	 * @return Simple file name
	 */
	public String getLogImageFile() {
		String imageFile = getImageFile();
		if (imageFile==null) {
			return imageFile;
		}
		if (imageFile.indexOf("-L-") >= 0) {
			// Only the first "-L-" or "-S-" is collapsed to "-", and L takes priority over S.
			imageFile = Pattern.compile("-L-").matcher(imageFile).replaceFirst("-");
		} else {
			if (imageFile.indexOf("-S-") >= 0) {
				imageFile = Pattern.compile("-S-").matcher(imageFile).replaceFirst("-");
			} else {
				return imageFile;
			}
		}
		return imageFile;
	}

	/**
	 * Read the image of its background
	 * @param context context
	 * @return Bitmap acquisition, And NULL
	 */
	public Bitmap loadBackgroundImage(Context context) {
		String bkuImageFolder = new String(imageFolder);
		// The asset pattern folder is tried first. The original folder is restored only when that
		// load fails, so after a success imageFolder stays changed.
		setImageFolder(LayoutBackgroundData.DESIGN_MATERIALS_FOLDER + File.separator + LayoutBackgroundData.PATTERN_MATERIALS_FOLDER);
		Bitmap bitmap = loadImage(context.getResources().getAssets());
		if (bitmap==null) {
			setImageFolder(bkuImageFolder);
			bitmap = LoadImageTask.loadImage(getImagePath(),0,0);
		}
		return bitmap;
	}

	public String getImagePath() {
		// When getImageFile returns null, the path ends in the literal text "null".
		return imageFolder + File.separator + getImageFile();
	}

	public String[] getImagePaths() {
		String[] files = getImageFiles();
		String[] path = new String[2];
		path[0] = imageFolder + File.separator + files[0];
		path[1] = imageFolder + File.separator + files[1];
		int size = path.length;
		for (int i=0;i<size;i++) {
			File file = new File(path[i]);
			// Missing files fall back to the asset folder path without checking that it exists,
			// since assets are not visible through File.
			if ( file.exists() == false) {
				// Fall back to the pattern materials folder
				path[i] = LayoutBackgroundData.DESIGN_MATERIALS_FOLDER + File.separator + LayoutBackgroundData.PATTERN_MATERIALS_FOLDER + File.separator + files[i];
			}
		}
		return path;
	}

	public String[] getImagePaths(String folder) {
		String[] files = getImageFiles();
		String[] path = new String[2];


		path[0] = folder + File.separator + files[0];
		path[1] = folder + File.separator + files[1];

		int size = path.length;
		for (int i=0;i<size;i++) {
			File file = new File(path[i]);
			if ( file.exists() == false) {
				// This is all or nothing: if either size is missing, the result is null.
				return null;
			}
		}
		return path;
	}

	public void setImagePath(String path) {
		if ((path != null) && (! path.isEmpty())) {
			File file = new File(path);
			this.imageFolder= file.getParent();
			this.background_file = file.getName();
		}
	}

	/**
	 * Update the Bitmap from the path in the image file(if it has not been loaded)
	 * @param context context
	 * @return Bitmap
	 */
	public Bitmap updateBitmap(Context context) {
		if (bitmap == null) {
			bitmap = loadImage(context.getResources().getAssets());
		}
		return bitmap;
	}

	/**
	 * Get the loaded Bitmap
	 * @return Bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Get the current color
	 * @return Color value
	 */
	public int getColor() {
		return color;
	}

	public String getColorName() {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return String.format(Locale.US, "%d-%d-%d",r,g,b);
	}

	public TYPE_SIZE getSize() {
		TYPE_SIZE size = new TYPE_SIZE(0.0f,0.0f);
		if (bitmap != null) {
			size.w = bitmap.getWidth();
			size.h = bitmap.getHeight();
		}
		return size;
	}

	/**
	 * Get the rotation angle
	 * @return Angle of rotation
	 */
	public float getRotete() {
		return angle;
	}

	/**
	 * Rotate by 90 degrees
	 */
	public void setRotete90(boolean cw) {
		if (cw) {
			// Any angle not in the 90-degree steps is reset to 0 in both directions.
			if (angle == 0.0f) {
				angle = 90.0f;
			} else if (angle == 90.0f) {
				angle = 180.0f;
			} else if (angle == 180.0f) {
				angle = 270.0f;
			} else {
				angle = 0.0f;
			}
		} else {
			if (angle == 0.0f) {
				angle = 270.0f;
			} else if (angle == 270.0f) {
				angle = 180.0f;
			} else if (angle == 180.0f) {
				angle = 90.0f;
			} else {
				angle = 0.0f;
			}
		}
	}

	/**
	 * Toggle the rotation angle between 0 and 90
	 */
	public void setRotete() {
		// Any angle other than 0, including 180 and 270, toggles back to 0.
		if (angle == 0.0f) {
			angle = 90.0f;
		} else {
			angle = 0.0f;
		}
	}
}
