/*
 * Builds the print data for a photo book behind a modal progress dialog and hands the resulting
 * list of strings to a callback. The constructor sets up the dialog, onPreExecute shows it, and
 * doInBackground runs PhotoBookPrintData.makePrintData. That call is given two hooks from this
 * task: one that forwards progress values to the dialog bar and one that polls isCancelled.
 * onPostExecute passes the result to the callback and then closes the dialog. The dialog's Cancel
 * button cancels the task and sends a separate cancel notice.
 */
package com.epson.mobilephone.creative.variety.photobook.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintData;

import java.util.ArrayList;

public class PhotoBookMakePrintDataTask extends JavaConcurrent<Object, Integer, ArrayList<String>> {

	String LOGTAG = "PhotoBookMakePrintDataTask";

	private Context mContext = null;

	private CollagePrint mCollageprint;
	private CollageCache mCache;

	private ProgressDialog mProgress = null;

	private PhotoBookTaskMakePrintDataCallback mPhotoBookTaskMakePrintDataCallback;

	/**
	 * Passed unchanged to PhotoBookPrintData; the four-argument constructor supplies -1.
	 */
	private int printPageIndex = -1;

	public interface PhotoBookTaskMakePrintDataCallback {
		public void notifyPhotoBookTaskMakePrintData(ArrayList<String> printDataList);
		public void notifyPhotoBookTaskMakePrintDataCancel();
	}

	public PhotoBookMakePrintDataTask(Context context, CollagePrint collageprint, CollageCache cache, PhotoBookTaskMakePrintDataCallback callback) {
		this(context,collageprint,cache,callback,-1);
	}

	public PhotoBookMakePrintDataTask(Context context, CollagePrint collageprint, CollageCache cache, PhotoBookTaskMakePrintDataCallback callback,int printPageIndex) {
		

		mContext = context;
		mCollageprint = collageprint;
		mCache = cache ;
		mPhotoBookTaskMakePrintDataCallback = callback;
		this.printPageIndex = printPageIndex;

		mProgress = new ProgressDialog(context);
		
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar runs from 0 to 100, and the values in doInBackground and the progress hook are
		// set on this scale.
		mProgress.setMax(100);
		mProgress.setProgress(0);

		String message = context.getResources().getString(R.string.str_personalstationeryprint_create_print_image);
		mProgress.setMessage(message);
		String strCancel = context.getResources().getString(R.string.str_cancel);

		mProgress.setCanceledOnTouchOutside(false);
		// With touch-outside and back dismissal both off, the Cancel button is the only way the
		// user can close the dialog early.
		mProgress.setCancelable(false);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, strCancel, new DialogInterface.OnClickListener() {	

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) only marks the task; makePrintData sees it through the cancel-check
				// hook, and the callback is told right away, without waiting for the work to stop.
				cancel(true);
				if (mPhotoBookTaskMakePrintDataCallback != null) {
					mPhotoBookTaskMakePrintDataCallback.notifyPhotoBookTaskMakePrintDataCancel();
				}
			}
		});

	}
	
	@Override
	protected void onPreExecute() {
		mProgress.show();
	}
	
	@Override
	protected ArrayList<String> doInBackground(Object... params) {
		
		publishProgress(0);
		
		//MakePrintData Param
		EffectParames effectParames = (EffectParames)params[0];
		
		//PrintData作成
		PhotoBookPrintData photoBookPrintData = new PhotoBookPrintData(mContext , printPageIndex);

		ArrayList<String> printDataList = photoBookPrintData.makePrintData(mCollageprint, effectParames, mCache ,getCancelCkeckCallback(),getProgressCallback());
		
		
		// Sets the bar to full and holds it there for half a second before returning. If the sleep
		// is interrupted, the stack trace is printed and the list is still returned.
		publishProgress(100);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return printDataList;
	}
	
	@Override
	protected void onPostExecute(ArrayList<String> printDataList) {
		// The callback is called before the dialog is dismissed, so the dialog is still showing
		// while it runs.
		if (mPhotoBookTaskMakePrintDataCallback != null) {
			mPhotoBookTaskMakePrintDataCallback.notifyPhotoBookTaskMakePrintData(printDataList);
		}
		mProgress.dismiss();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first value is used. For example, publishProgress(40) moves the bar to 40 of
		// 100.
		mProgress.setProgress(values[0]);
	}
	
	private CollagePrintData.CollagePrintDataProgressCallback getProgressCallback() {
		return new CollagePrintData.CollagePrintDataProgressCallback() {
			
			@Override
			public void notifyCollagePrintDataProgress(int value) {
				publishProgress(value);
			}
		};
	}
	
	/**
	 * Builds a fresh hook that reports isCancelled() each time makePrintData asks, so a cancel
	 * from the dialog is seen at the next check.
	 */
	private CollagePrintData.CollagePrintDataCancelCkeckCallback getCancelCkeckCallback() { 
		return new CollagePrintData.CollagePrintDataCancelCkeckCallback() {
			
			@Override
			public boolean notifyCollagePrintDataCancelCkeck() {
				boolean cancel = isCancelled();
				return cancel;
			}
		};
	}


}
