/*
 * Decides which files count as photos by their extension, lists the photos in a folder as paths or
 * as media-store IDs, reads an image's date for display, and decodes images at a reduced size. The
 * folder listings filter their entries through IsFilePhoto. For IDs, each match goes through
 * loadIdOriginal, which scans the external images table. For decoding, createBitmapGrayscale calls
 * getBitmapView, which gets its sample factor from the computeSampleSize overloads and
 * computeInitialSampleSize before it decodes. Instances hold only a path, a name, two bitmaps and
 * a checked flag, each set and read through plain accessors.
 */
package com.epson.mobilephone.creative.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Photo implements Serializable, CommonDefine {

    /**
     * Bitmaps set and read only through the accessors below; nothing in this class creates or
     * recycles them.
     */
    private  Bitmap Mimi_thumbnail;
    private  Bitmap Micro_thumbnail;
    private String path;
    private String name;

    /**
     * Selection flag, false until setChecked is called.
     */
    private boolean checked;


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public Bitmap getMimi_thumbnail() {
        return Mimi_thumbnail;
    }
    public void setMimi_thumbnail(Bitmap mimi_thumbnail) {
        this.Mimi_thumbnail = mimi_thumbnail;
    }

    public Bitmap getMicro_thumbnail() {
        return Micro_thumbnail;
    }
    public void setMicro_thumbnail(Bitmap micro_thumbnail) {
        this.Micro_thumbnail = micro_thumbnail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    /**
     * Returns true only for names whose lowercased extension ends in .jpg or .jpeg, and false for
     * null. The English locale keeps locale-specific case rules from changing the match.
     */
    public static boolean IsFilePhoto(String file) {

        if (null == file) {
            return false;
        }

        String str = EpS.toExtentionLowerCase(file, Locale.ENGLISH);

        if (!(str.endsWith(".jpg") || str.endsWith(".jpeg"))) {
            return false;
        }
        if (str.endsWith(".bmp") && 24 != EPImageUtil.getBitCount(str)) {
            return false;
        }


        return true;
    }
    /**
     * Collects media-store IDs for photo files directly inside path, skipping subfolders, in the
     * order listFiles returns them. Each file costs one full query through loadIdOriginal, and a
     * file with no store row adds 0. The size check runs after each add, so a limit of 3 stops
     * after the third photo, and a limit of 0 or less still returns one ID when any photo exists.
     */
    public static ArrayList<Long> getIdImage(String path, Context context, int limit)throws NullPointerException,CursorIndexOutOfBoundsException, StaleDataException{

        ArrayList<Long> fileList = new ArrayList<Long>();

        File folder = new File(path);
        // A path that is not a directory, or does not exist, yields an empty list.
        if (folder.isDirectory()) {
            File[] listFile = folder.listFiles();
            for (File aListFile : listFile) {
                if (!aListFile.isDirectory() && Photo.IsFilePhoto(aListFile.getName()) ){


                    fileList.add(loadIdOriginal(aListFile.getAbsolutePath(), context));

                    if (fileList.size() >= limit) {
                        break;
                    }
                }
            }
        }


        return fileList;
    }
    /**
     * Same scan without a cap: every photo file in the folder gets an ID, or 0 when no store row
     * matches.
     */
    public static ArrayList<Long> getIdImage(String path, Context context)throws NullPointerException{

        ArrayList<Long> fileList = new ArrayList<Long>();

        File folder = new File(path);
        if (folder.isDirectory()) {
            File[] listFile = folder.listFiles();
            for (File aListFile : listFile) {
                if (!aListFile.isDirectory() && Photo.IsFilePhoto(aListFile.getName()) ){


                    fileList.add(loadIdOriginal(aListFile.getAbsolutePath(), context));

                }
            }
        }


        return fileList;
    }

    /**
     * Queries every row of the external images table with all columns and walks the rows until the
     * DATA column equals imagePath, then returns that row's _ID. If no row matches, the loop ends
     * and 0 is returned.
     */
    public static long loadIdOriginal(String imagePath,  Context context) throws NullPointerException, CursorIndexOutOfBoundsException, StaleDataException{
        long list = 0;

        ContentResolver cr = context.getContentResolver();
        String[] projection = null;

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);

        cursor.moveToFirst();

        do{
            String path = cursor.getString( cursor.getColumnIndexOrThrow(  MediaStore.Images.ImageColumns.DATA ) );

            // The comparison is an exact string match, so a path written with different case or
            // form finds nothing.
            if(path.equals(imagePath)){
                list = cursor.getLong( cursor.getColumnIndexOrThrow( MediaStore.Images.ImageColumns._ID ) );


                break;
            }

        } while ( cursor.moveToNext() );

        cursor.close();

        return list;

    }



    /**
     * Returns the absolute paths of photo files directly inside path. The cap works as in the
     * limited getIdImage: it is checked after each add, so at least one path comes back when any
     * photo exists.
     */
    public static ArrayList<String> getStringImage(String path,int limit)throws NullPointerException,CursorIndexOutOfBoundsException, StaleDataException{

        ArrayList<String> fileList = new ArrayList<String>();

        File folder = new File(path);
        if (folder.isDirectory()) {
            File[] listFile = folder.listFiles();
            for (File aListFile : listFile) {
                if (!aListFile.isDirectory() && Photo.IsFilePhoto(aListFile.getName()) ){


                    fileList.add(aListFile.getAbsolutePath());

                    if (fileList.size() >= limit) {
                        break;
                    }
                }
            }
        }


        return fileList;
    }






    /**
     * Values for formatType in getDateTimeSystem: 1 gives MM/dd/yyyy, 2 gives dd/MM/yyyy, 3 gives
     * yyyy/MM/dd, and 0 gives an empty string.
     */
    private final static int DATE_FORMAT_OFF = 0;
    private final static int DATE_FORMAT_MM_DD_YYYY = 1;
    private final static int DATE_FORMAT_DD_MM_YYYY = 2;
    private final static int DATE_FORMAT_YYYY_MM_DD = 3;


    /**
     * Runs a dir listing command for path and keeps only the sixth line of its output. It strips
     * that line's spaces, then prints the first ten characters as the creation date and the next
     * five as the time. The result is only printed; nothing is returned.
     */
    public static void getInfoImage(String path){

        Process process = null;
        try {

            String cmd = "cmd /c dir /a " + path;
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            int count = 1;
            String DateTag = "";
            String strLine;
            while((strLine = br.readLine()) != null) {
                if(count == 6){

                    DateTag = strLine;
                }

                count++;
            }

            try{

                // A line shorter than 10 characters prints only the not-found message; a line of
                // 10 to 14 characters prints the date first and then that message.
                String str = DateTag.replaceAll(" ","");

                System.out.println("CreationDate: "+str.substring(0,10));
                System.out.println("CreationTime: "+str.substring(10,15));

            }catch(StringIndexOutOfBoundsException e){
                System.out.println("File not found");
            }

        } catch (IOException e) {
            System.err.println(e);
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Formats the image's date as text, taking it from the EXIF DateTime tag. It falls back to the
     * file's last-modified time when the tag is absent, unreadable or unparseable. The date goes
     * out through the same yyyy:MM:dd pattern, is split on colons and is rejoined with slashes in
     * the order formatType selects. Format 0 and unknown values return an empty string.
     */
    public static String getDateTimeSystem(String imagePath,int formatType) {



        String strDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");

        Date date = null;


        try {

            ExifInterface exIf = new ExifInterface(imagePath);
            //Reads the EXIF date and time of the image.
            String DatetimeOriginal = exIf.getAttribute(ExifInterface.TAG_DATETIME);

            // A missing tag is raised as an IOException so that it takes the same last-modified
            // fallback as a read failure.
            if (DatetimeOriginal == null) {
                throw new IOException();
            }

            // EXIF stores the date and time as one colon-separated value; parse reads only the
            // leading yyyy:MM:dd part and ignores the time after it.
            date = sdf.parse(DatetimeOriginal);

        } catch (IOException ex) {
            ex.printStackTrace();
            EpLog.e("PHOTO", "Get day from C not from EXIF");
            File srcImageFile = new File(imagePath);
            // lastModified returns 0 for a missing file, so the result is then the time-zero date
            // rather than an error.
            long ld = srcImageFile.lastModified();
            date = new Date(ld);
        } catch (ParseException ex) {
            ex.printStackTrace();
            EpLog.e("PHOTO", "Get last modified day");
            File srcImageFile = new File(imagePath);
            long ld = srcImageFile.lastModified();
            date = new Date(ld);
        }


        String strLine = sdf.format(date);
        // The formatted pattern has no other colons, so separated always holds exactly three
        // parts: year, month and day.
        String[] separated = strLine.split(":");


        switch (formatType) {
            case DATE_FORMAT_OFF:
                break;
            case DATE_FORMAT_YYYY_MM_DD:
                strDate = separated[0] + "/" + separated[1] + "/" + separated[2];
                break;
            case DATE_FORMAT_DD_MM_YYYY:
                strDate = separated[2] + "/" + separated[1] + "/" + separated[0];
                break;
            case DATE_FORMAT_MM_DD_YYYY:
                strDate = separated[1] + "/" + separated[2] + "/" + separated[0];
                break;
        }

        return strDate;
    }

    /**
     * Loads the image at pathfile, scaled toward i_w by i_h, and returns a same-sized ARGB_8888
     * copy drawn through a zero-saturation color filter. It returns null when the image cannot be
     * decoded. An OutOfMemoryError while decoding or allocating halves the target size, recycles
     * any loaded original and runs the loop again.
     */
    public static Bitmap createBitmapGrayscale( String pathfile ,int i_w, int i_h) throws IOException {
        Bitmap bmpGrayscale = null;
        Bitmap bmpOriginal = null;

        //Create a color matrix with 0 saturation
        ColorMatrix cm = new ColorMatrix( );
        cm.setSaturation(0);

        //Create filter with this matrix
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        Paint p = new Paint();
        p.setColorFilter(f);


        while (true) {
            try{

                //original
                if( bmpOriginal == null ){
                    bmpOriginal = getBitmapView(pathfile, i_w, i_h);
                    if (bmpOriginal != null) {
                        // Adopting the decoded size means a later out-of-memory retry halves from
                        // the real size: a 1000 by 800 decode retries at 500 by 400.
                        i_w = bmpOriginal.getWidth();
                        i_h = bmpOriginal.getHeight();
                    }
                }
                //create black-white object
                if (bmpOriginal!=null){
                    bmpGrayscale =  Bitmap.createBitmap( bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

                }
                break;

            } catch( OutOfMemoryError e ) {
                //When memory cannot be allocated for the image, halve the size and retry.
                i_h = i_h / 2;
                i_w = i_w / 2;

                if( bmpOriginal != null ){
                    bmpOriginal.recycle();
                    bmpOriginal = null;
                }

            }
        }

        // The grayscale bitmap is null here only when the original failed to decode, since the
        // copy is allocated only after a successful load.
        if ( bmpGrayscale == null ) {
            return null;
        }

        Canvas c = new Canvas(bmpGrayscale);
        c.drawBitmap(bmpOriginal, 0, 0, p);


        // The original is released right after drawing because only the filtered copy is returned.
        if( bmpOriginal != null ){
            bmpOriginal.recycle();
            bmpOriginal = null;
        }

        return bmpGrayscale;
    }

    /**
     * Treats any bitmap at least as wide as it is tall as landscape, so a square counts as
     * landscape; null returns false.
     */
    public static boolean BitmapIsLandscap( Bitmap bmp){
        if( bmp == null ){
            return false;
        }
        int height = bmp.getHeight();
        int width = bmp.getWidth();


        if (height >width) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Marker for computeInitialSampleSize meaning that constraint has no limit.
     */
    private static final int UNCONSTRAINED = -1;

    /**
     * Returns 0 for .jpg or .jpeg, 1 for .bmp, and -1 for null or any other extension.
     */
    public static int isImageType(String pathfile){
        String str;

        if(pathfile==null){
            return -1;
        }
        str = EpS.toExtentionLowerCase(pathfile);
        if(str.endsWith(".jpg") || str.endsWith(".jpeg")){
            return 0;
        }
        if(str.endsWith(".bmp")){
            return 1;
        }
        return -1;
    }

    /**
     * Decodes pathfile with a sample size worked out from its bounds and the requested size,
     * making up to five decode attempts while the result stays null. Null or empty paths return
     * null. An OutOfMemoryError halves the option sizes and tries again, while a
     * StringIndexOutOfBoundsException ends the attempts with null.
     */
    public static Bitmap getBitmapView(String pathfile, int i_w, int i_h) throws FileNotFoundException {

        int n_i = 0;
        Bitmap bmp = null;


        if (pathfile == null) {
            return null;
        }
        if (pathfile.equals("")) {
            return null;
        }


        BitmapFactory.Options options = new BitmapFactory.Options();


        try {
            // The bounds pass uses its own stream, closed right after it; decodeFile later reopens
            // the file by path. A missing file is only logged, leaving inSampleSize at its
            // default.
            FileInputStream fis = new FileInputStream(pathfile);
            try {
                options.inSampleSize = computeSampleSize(fis, i_w, i_h);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        options.outWidth  = i_w;
        options.outHeight = i_h;


        do {


            // The counter is checked before each attempt, so n_i reaching 5 caps decoding at five
            // calls.
            if( 5 <= n_i ){
                break;
            }
            n_i++;

            try {
                bmp = BitmapFactory.decodeFile(pathfile, options);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();

                options.outWidth  = options.outWidth  / 2;
                options.outHeight = options.outHeight / 2;
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                bmp = null;
                break;
            }

        } while (bmp == null);

        return bmp;
    }


    /**
     * Reads only the image bounds from is, then asks for a sample size that keeps the short side
     * at least half the requested short side and the pixel count near width times height. For a
     * 4000 by 3000 image with 400 by 300 requested: minSideLength is 150 and maxNumOfPixels
     * 120000, the lower bound is 10 and the upper bound 20, so the initial size is 20, rounded to
     * 24.
     */
    public static int computeSampleSize(InputStream is, int width, int height) {

        // Raw height and width of image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, options);


        final int minSideLength = Math.min(width, height) / 2;
        final int maxNumOfPixels = width * height;
        return computeSampleSize(options, minSideLength, maxNumOfPixels);

    }

    /**
     * Rounds the initial size up to a power of two while it is 8 or less, so 3 becomes 4 and 5
     * becomes 8. Above 8 it rounds up to the next multiple of 8, so 20 becomes 24.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that brings width times height down to at most
     * maxNumOfPixels. upperBound is the largest factor that keeps both sides at or above
     * minSideLength. When the pixel limit needs more shrinking than the side limit allows, the
     * pixel limit wins; otherwise upperBound is used unless only the pixel limit is set.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
                                               int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math
                .min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (lowerBound > upperBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == UNCONSTRAINED)
                && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

}
