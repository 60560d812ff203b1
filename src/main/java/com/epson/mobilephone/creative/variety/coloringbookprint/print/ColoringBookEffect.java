/*
 * Turns an image into a line drawing for coloring in two phases using OpenCV. One of the
 * preGetTemplateImage overloads builds a blurred single-channel grayscale Mat in grayscaleImage.
 * postGetTemplateImage then runs a Laplacian on it, inverts the result and returns an ARGB bitmap,
 * and freeGetTemplateImage releases the Mat. A pre call must come before post, because post reads
 * grayscaleImage without a null check; post can run several times with different modes on one
 * prepared image.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

import android.graphics.Bitmap;
import android.net.Uri;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 *
 * 下絵に対するエフェクト処理.
 *
 */
public class ColoringBookEffect {
    static {
        // Loaded once when the class initializes, before any Mat is created.
        System.loadLibrary("opencv_java3"); //OpenCV
    }

    /**
     * Cap, in pixels, on the longer side of file and URI inputs; Bitmap input keeps its own size.
     */
    final double BASE_SIZE = 2048;

    /**
     * Shared by the pre and post phases; null until a pre call and again after
     * freeGetTemplateImage.
     */
    private Mat grayscaleImage = null;

    public ColoringBookEffect(){
        // dmy
    }

    public void preGetTemplateImage(Bitmap in) {

        grayscaleImage = new Mat(in.getHeight(), in.getWidth(), CvType.CV_8UC1);
        // bitmapToMat produces an RGBA Mat, so the next line must reduce it to one gray channel.
        Utils.bitmapToMat(in, grayscaleImage);
        Imgproc.cvtColor(grayscaleImage, grayscaleImage, Imgproc.COLOR_RGBA2GRAY);

        // ガウシアンぼかし
        Imgproc.GaussianBlur(grayscaleImage, grayscaleImage, new Size(3, 3), 0, 0);
    }

    public void preGetTemplateImage(String filePath) {

        Mat orgImage = EPCommonUtil.openCVimreadIF(filePath, Imgcodecs.IMREAD_GRAYSCALE);
        Size outSize = new Size(orgImage.width(), orgImage.height());
        double xScale = 1;
        double yScale = 1;
        double scale = 0;

        // リサイズ
        scale = BASE_SIZE / (outSize.width > outSize.height ? outSize.width : outSize.height);
        // Scale is 2048 over the longer side, clamped to 1 so images are only shrunk: 4096x3072
        // gives 0.5 and 2048x1536, while 1000x800 gives 2.048, clamped to 1.
        if (scale > 1) {
            scale = 1;
        }
        outSize.width = (int) (outSize.width * scale);
        outSize.height = (int) (outSize.height * scale);
        grayscaleImage = new Mat(outSize, CvType.CV_8UC1);
        // With an explicit output size OpenCV derives the factors itself, so the fx and fy values
        // of 1 have no effect.
        Imgproc.resize(orgImage, grayscaleImage, outSize, xScale, yScale, Imgproc.INTER_AREA);
        orgImage.release();

        // ガウシアンぼかし
        Imgproc.GaussianBlur(grayscaleImage, grayscaleImage, new Size(3, 3), 0, 0);

        System.gc();
    }

    public void preGetTemplateImage(Uri in) {
        // A null URI returns early and leaves grayscaleImage as it was.
        if(in == null){
            return;
        }

        Mat orgImage = EPCommonUtil.openCVimreadIF(in, Imgcodecs.IMREAD_GRAYSCALE);
        Size outSize = new Size(orgImage.width(), orgImage.height());
        double xScale = 1;
        double yScale = 1;
        double scale = 0;

        // リサイズ
        scale = BASE_SIZE / (outSize.width > outSize.height ? outSize.width : outSize.height);
        if (scale > 1) {
            scale = 1;
        }
        outSize.width = (int) (outSize.width * scale);
        outSize.height = (int) (outSize.height * scale);
        grayscaleImage = new Mat(outSize, CvType.CV_8UC1);
        Imgproc.resize(orgImage, grayscaleImage, outSize, xScale, yScale, Imgproc.INTER_AREA);
        orgImage.release();

        // ガウシアンぼかし
        Imgproc.GaussianBlur(grayscaleImage, grayscaleImage, new Size(3, 3), 0, 0);

        System.gc();
    }

    /**
     * Mode picks the Laplacian kernel size and scale: 0 gives 3 and 1, 1 gives 3 and 2, 2 gives 5
     * and 0.25, 3 gives 5 and 0.5, and any other value gives 5 and 1; a larger scale gives
     * stronger lines.
     */
    public Bitmap postGetTemplateImage(int mode) {
        Mat lplImage = new Mat(grayscaleImage.rows(), grayscaleImage.cols(), CvType.CV_8UC1);

        int filterSize = 3;
        double scale = 1;

        switch (mode){
            case 0:
                filterSize = 3;
                scale = 1;
                break;

            case 1:
                filterSize = 3;
                scale = 2;
                break;

            case 2:
                filterSize = 5;
                scale = 0.25;
                break;

            case 3:
                filterSize = 5;
                scale = 0.5;
                break;

            default:
                filterSize = 5;
                scale = 1;
                break;
        }
        // The output keeps the 8-bit input depth, so responses saturate into 0..255 and negative
        // ones become 0.
        Imgproc.Laplacian(grayscaleImage, lplImage, grayscaleImage.type(),filterSize,scale,0);

        // Inversion turns strong edges dark on a white background.
        Core.bitwise_not(lplImage, lplImage);

        // Four channels are needed for matToBitmap to fill the ARGB_8888 bitmap.
        Imgproc.cvtColor(lplImage, lplImage, Imgproc.COLOR_GRAY2BGRA, 4);

        // Matからbitmap変換.
        Bitmap out = Bitmap.createBitmap(lplImage.width(), lplImage.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(lplImage, out);

        // Mat解放.
        lplImage.release();

        return out;
    }

    public void freeGetTemplateImage(){
        // The field is nulled, so a second call does nothing.
        if(grayscaleImage != null) {
            grayscaleImage.release();
            grayscaleImage = null;
        }
    }
}
