/*
 * Runs the printer driver behind a bound Android service: clients bind, register
 * IEpsonServiceCallback listeners and call the IEpsonService stub to search for printers, pick
 * one, query its supported settings and start or cancel print jobs. A search runs on a
 * SearchingThread, which waits until no job is printing and then calls search_printer with
 * mHandler attached, so driver messages arrive on the main looper and are broadcast to the
 * registered callbacks. print and printSimple each build a job thread. That thread first corrects
 * the saved "PrintSetting" preferences against the printer's capabilities, then drives start_job,
 * a per-page init_image/start_page/print_page/end_page sequence and end_job, and reports its
 * result through onNotifyEndJob. Cancelling sets a volatile flag that the job thread checks
 * between driver steps, and stops the image creator while it renders.
 */
package com.epson.mobilephone.creative.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.util.epimage.EPImage;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.data.EPImageList;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.EPImageCreator;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;
import com.epson.sd.common.util.EpLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpsonService extends Service {

	/**
	 * Static, so every service instance broadcasts to the same clients; each broadcast below
	 * brackets beginBroadcast/finishBroadcast inside mLock, because RemoteCallbackList allows only
	 * one broadcast at a time.
	 */
	static final RemoteCallbackList<IEpsonServiceCallback> mCallbacks = new RemoteCallbackList<IEpsonServiceCallback>();

	/**
	 * Reset to false when a search starts and when it ends, and set to true when the first printer
	 * result arrives.
	 */
	public  static boolean bNotifyPrinter = false;

	/**
	 * mLock serializes driver queries and callback broadcasts; the other two guard reads and
	 * writes of the printing and searching flags.
	 */
	private static final Object    mLock                  = new Object();
	private static final Object    mLockPrintingStatus   = new Object();
	private static final Object    mLockSearchingStatus = new Object();

	/**
	 * Written by confirmCancel on a binder thread and polled by the job thread after each driver
	 * step; each job clears it at start and again in its finally block.
	 */
	private static volatile boolean bCancelPrinting = false;

	/**
	 * Held for the whole run of a job thread, so a second job started while one runs waits until
	 * the first has called end_job and notified its end.
	 */
	private static final Object mPrinting = new Object();
	/**
	 * Guards mEPImageCreator so confirmCancel sees either the creator currently rendering or null.
	 */
	private static final Object mCancelLock = new Object();

	/**
	 * Static flag for whether init_driver has run; onUnbind clears it so the next bind initializes
	 * the driver again.
	 */
	private static     boolean     isInitDriver = false;

	public String debugString;

	private final EscprLib mEscprLib = EscprLib.getInstance();

	private final int       EPS_ERR_NONE = 0;
	private final int       EPS_MSID_LEGAL = 0x02;
	private final int       EPS_MSID_A3 = 0x3e;
	private final int       EPS_MSID_B4 = 0x3f;
	private final int       EPS_MLID_BORDERLESS = 0x01;
	private final int       EPS_CP_FULLCOLOR = 0;

	/**
	 * The job's image list, assigned at the start of each job thread and read by createPrintImage
	 * and the prefetch thread.
	 */
	private EPImageList      gImageList;
	/**
	 * Set when a search for a non-empty id returns without error.
	 */
	boolean        bSetPrinter = false;

	private boolean        bPrinting = false;
	/**
	 * Printer id given to searchPrinters and read later by the SearchingThread.
	 */
	private String        id;
	private volatile boolean bSearching = false;

	/**
	 * Sheet index the prefetch thread renders; the job thread writes it just before starting that
	 * thread.
	 */
	private int 	mCreatetSheetIndex = 0;

	/**
	 * Incremented per searchPrinters call and decremented on both exits of SearchingThread.run; a
	 * value above 1 is only logged.
	 */
	private volatile int mSearchCount = 0;

	/**
	 * Non-null only while createPrintImage is rendering, so a cancel can stop the render in
	 * progress.
	 */
	EPImageCreator mEPImageCreator;

	private SearchingThread searchingPrinter = null;

	private Thread printingThread = null;

	/**
	 * Only creates the thread; searchPrinters starts it right after.
	 */
	private synchronized void createSearchingThread() {

		EpLog.e("Epson", "createSearchingThread() call");

		searchingPrinter = new SearchingThread();

	}

	/**
	 * Builds the rendered-image job thread without starting it; print starts it, and the return
	 * value is always 0. The first sheet is rendered before the page loop, and while each
	 * first-copy sheet prints the next one is rendered on a helper thread.
	 */
	private synchronized int createPrintingThread(final EPImageList imageList, final boolean isBkRetry) {
		printingThread = new Thread() {

			@Override
			public void run() {
				synchronized (mPrinting) {
					gImageList = imageList;

					// Runs before the reads below so the job uses settings already corrected
					// against the printer's lists.
					adjustSettings();

					int hresult = 0;

					String  printImageFileName = null;

					SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

					int paper_size = prefs.getInt("PAPER_SIZE", 0x00);
					int paper_type = prefs.getInt("PAPER_TYPE", 0x00);
					int layout = prefs.getInt("LAYOUT", 2);
					int quality = prefs.getInt("QUALITY", 2);
					int paper_source = prefs.getInt("PAPER_SOURCE", 128);
					int color = prefs.getInt("COLOR", 0);
					int copies = prefs.getInt("COPIES", 1);
					int brightness = prefs.getInt("BRIGHTNESS", 0);
					int contrast = prefs.getInt("CONTRAST", 0);
					int saturation = prefs.getInt("SATURATION", 0);
					int duplex = prefs.getInt("DUPLEX", 0);
					int feed_direction = prefs.getInt("FEED_DIRECTION", 0);
					int printdate = prefs.getInt("PRINTDATE", 0);
					int cd_in = prefs.getInt("CD_IN", (int) 0x2B);
					int cd_out = prefs.getInt("CD_OUT", (int) 0x74);
					int apf = prefs.getInt("APF", 1);
					bPrinting = true;
					bCancelPrinting = false;
					// The A5 value is read and discarded here; this path passes -1 for all four
					// offsets to start_job.
					prefs.getInt("A5_Print_From", -1);
					quality = adjustLionelQuality(paper_type, layout, quality);
					// A stored 1 turns the APF flag off; any other value turns it on.
					boolean isAPF = ( apf == 1 )? false: true;
					EPCommonUtil.removeA5PrintFrom(getApplicationContext());

					Thread loadimage_t = null;
					int i = 0;

					try {
						mEscprLib.epsWrapperSetFlagProcessingAPF(isAPF);
						EpLog.i(TAG, "createPrintingThread(): SetFlagProcessingAPF = " + isAPF);

						hresult = mEscprLib.start_job(
								EPS_CP_FULLCOLOR, paper_size, paper_type, layout,
								quality, paper_source, color, brightness, contrast,
								saturation, feed_direction, duplex, cd_in, cd_out,
								-1, -1, -1, -1,isBkRetry
						);

						// A driver error or an early cancel jumps to finally, which still calls
						// end_job and notifies the end.
						if(hresult != EPS_ERR_NONE || bCancelPrinting)
						{
							throw new Exception();
						}

						// Renders sheet 0 synchronously; a null name means rendering failed or was
						// cancelled.
						printImageFileName = createPrintImage(0, paper_size, color, duplex, layout, quality, printdate);

						if (printImageFileName == null)
						{
							throw new Exception();
						}

						// Copies form the outer loop, so output is collated: 3 images and 2 copies
						// print 0,1,2,0,1,2.
						for (i = 0; i < copies; i++)
						{
							for (int imageindex = 0; imageindex < gImageList.size(); imageindex++)
							{
								EPImage image = gImageList.get(imageindex);

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								// Publishes the next sheet's index to the prefetch thread; e.g.
								// while sheet 0 prints, sheet 1 is rendered.
								int loadSheetIndex = mCreatetSheetIndex = imageindex + 1;
								// Prepares the next sheet's print image while the current one is printed
								loadimage_t = new Thread() {

									@Override
									public void run() {

										int paper_size = 0;
										int color = 0;
										int layout = 0;
										int quality = 0;
										int duplex = 0;
										int printdate = 0;

										// Re-reads settings with 0 defaults; adjustSettings has
										// already stored every key here except PRINTDATE, whose
										// default matches the outer read.
										SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

										paper_size = prefs.getInt("PAPER_SIZE", 0x00);
										color = prefs.getInt("COLOR", 0);
										layout = prefs.getInt("LAYOUT", 0);
										quality = prefs.getInt("QUALITY", 0);
										duplex = prefs.getInt("DUPLEX", 0);
										printdate = prefs.getInt("PRINTDATE", 0);

										createPrintImage(
												mCreatetSheetIndex,
												paper_size,
												color,
												duplex,
												layout,
												quality,
												printdate
										);

									}
								};

								// Prefetch happens only in the first copy, because later copies
								// reuse each image's rendered file; the thread is not started for
								// the last sheet since nothing follows it.
								if (i == 0)
								{
									if (loadSheetIndex < (gImageList.size()))
									{

										loadimage_t.start();
									}
								}

								// Uses the file createPrintImage set for this sheet, either
								// synchronously (sheet 0) or by the prefetch thread joined in the
								// previous iteration.
								hresult = mEscprLib.init_image(image.printImageFileName);

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								hresult = mEscprLib.start_page();

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								hresult = mEscprLib.print_page();

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								// end_page gets true for every sheet but the last in the list, and
								// false for the last.
								if (imageindex < (gImageList.size() -1))
								{
									hresult = mEscprLib.end_page(true);
								}
								else{
									hresult = mEscprLib.end_page(false);
								}

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								mEscprLib.release_image();

								if (i == 0)
								{
									// Waits for the prefetch so the next iteration finds its file;
									// joining a thread never started returns at once.
									loadimage_t.join();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

							}

							// In duplex with an odd image count, a blank page is inserted between
							// copies so the next copy starts on a new sheet; e.g. 3 images, 2
							// copies gives 0,1,2,blank,0,1,2, with no blank after the last copy.
							if (duplex != 0)
							{
								if ((gImageList.size() % 2 == 1))
								{
									if (i != (copies - 1)){

										mEscprLib.start_page();
										mEscprLib.end_page(false);
									}
								}
							}

						}

					} catch (Exception e) {
						// Every failure and cancel ends here; hresult keeps the last driver code,
						// so a failed render after a good start_job reports 0.
						e.printStackTrace();
					} finally {
						mEscprLib.end_job();

						// A driver result of ERR_CANCEL_BY_INFOPRINTER or a user cancel is
						// reported to clients as no error.
						if (hresult == ERR_CANCEL_BY_INFOPRINTER || bCancelPrinting)
						{
							hresult = EPS_ERR_NONE;
						}

						// Makes sure a prefetch started in the first copy has finished before the
						// job is marked done.
						if(loadimage_t != null && i == 0)
						{
							try {

								loadimage_t.join();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// With a simple AP connection the job thread waits 5 seconds, still
						// counted as printing, before clearing its flags.
						if(WiFiDirectManager.isSimpleAP(getApplicationContext()))
						{
							try
							{
								sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						bPrinting = false;
						bCancelPrinting = false;

						onNotifyEndJob(hresult);
					}
				}
			}
		};

		return 0;
	}

	/**
	 * Builds the job thread that prints each image's loadImageFileName directly, without rendering
	 * or prefetch, and adds A5 margins and ID card slot selection; printSimple starts it.
	 */
	private synchronized int createPrintingThreadSimple(final EPImageList imageList, final boolean isBkRetry) {

		printingThread = new Thread() {

			@Override
			public void run() {
				synchronized (mPrinting) {
					gImageList = imageList;

					adjustSettings();
					int hresult = EPS_ERR_NONE;

					SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

					int paper_size = prefs.getInt("PAPER_SIZE", 0x00);

					int paper_type = prefs.getInt("PAPER_TYPE", 0x00);
					int layout = prefs.getInt("LAYOUT", 2);
					int quality = prefs.getInt("QUALITY", 2);
					int paper_source = prefs.getInt("PAPER_SOURCE", 128);
					int color = prefs.getInt("COLOR", 0);
					int copies = prefs.getInt("COPIES", 1);
					int brightness = prefs.getInt("BRIGHTNESS", 0);
					int contrast = prefs.getInt("CONTRAST", 0);
					int saturation = prefs.getInt("SATURATION", 0);
					int duplex = prefs.getInt("DUPLEX", 0);
					int feed_direction = prefs.getInt("FEED_DIRECTION", 0);
					// The date setting is read and discarded; this path writes no date.
					prefs.getInt("PRINTDATE", 0);
					int cd_in = prefs.getInt("CD_IN", (int) 0x2B);
					int cd_out = prefs.getInt("CD_OUT", (int) 0x74);
					int slotPosition = prefs.getInt("SLOT_POSITION", 3);
					int apf = prefs.getInt("APF", 1);

					int a5PrintFrom = prefs.getInt("A5_Print_From", -1);

					int nCenterOffset = -1;
					int nRightOffset = -1;
					int nTopOffset = -1;
					int nBottomOffset = -1;

					// A5 print
					if (a5PrintFrom == 0) {
						paper_size = 3;
						paper_type = 0;
						layout = 0;

						nCenterOffset = 141;
						nRightOffset = 141;
						nTopOffset = 141;

						nBottomOffset = 141;
					}
					else if ((a5PrintFrom == 1)
							&& (paper_size == 3)) {
						layout = 0;

						nCenterOffset = 141;
						nRightOffset = 141;
						nTopOffset = 141;

						nBottomOffset = 141;
					}

					quality = adjustLionelQuality(paper_type, layout, quality);
					EPCommonUtil.removeA5PrintFrom(getApplicationContext());
					bPrinting = true;
					bCancelPrinting = false;
					// Same mapping as in createPrintingThread: a stored 1 means APF off.
					boolean isAPF = ( apf == 1 )? false: true;

					try {
						mEscprLib.epsWrapperSetFlagProcessingAPF(isAPF);
						EpLog.i(TAG, "createPrintingThreadSimple(): SetFlagProcessingAPF = "+ isAPF);

						hresult = mEscprLib.start_job(
								EPS_CP_FULLCOLOR, paper_size, paper_type, layout,
								quality, paper_source, color, brightness, contrast,
								saturation, feed_direction, duplex, cd_in, cd_out,
								nCenterOffset, nRightOffset, nTopOffset, nBottomOffset, isBkRetry
						);

						if(hresult != EPS_ERR_NONE)
						{
							throw new Exception();
						}

						if(bCancelPrinting)
						{
							throw new Exception();
						}

						for (int i = 0; i < copies; i ++)
						{
							for(int imageindex = 0; imageindex < gImageList.size(); imageindex++)
							{
								EPImage image = gImageList.get(imageindex);

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								hresult = mEscprLib.init_image(image.loadImageFileName);

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								// ID card: select which slot data is printed
								if(paper_type == Constants.MediaName.EPS_MTID_PVC_IDCARD.getCode())
								{
									if (slotPosition == 1){
										mEscprLib.epsWrapperSetPsetiCmdParam(Constants.IDCardDataPos.EPS_IDCARDPOS_SLOT1);
									} else if (slotPosition == 2) {
										mEscprLib.epsWrapperSetPsetiCmdParam(Constants.IDCardDataPos.EPS_IDCARDPOS_SLOT2);
									} else {
										mEscprLib.epsWrapperSetPsetiCmdParam(Constants.IDCardDataPos.EPS_IDCARDPOS_SLOT1_SLOT2);
									}
								}

								hresult = mEscprLib.start_page();

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								hresult = mEscprLib.print_page();

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								if (imageindex < (gImageList.size() - 1))
								{
									hresult = mEscprLib.end_page(true);
								} else {
									hresult = mEscprLib.end_page(false);
								}

								if(hresult != EPS_ERR_NONE)
								{
									throw new Exception();
								}

								if(bCancelPrinting)
								{
									throw new Exception();
								}

								mEscprLib.release_image();

								if(bCancelPrinting)
								{
									throw new Exception();
								}
							}

							// Same blank-page padding between copies as in the rendered-image
							// path.
							if (duplex != 0)
							{
								if ((gImageList.size() % 2 == 1))
								{
									if (i != (copies - 1)){

										mEscprLib.start_page();
										mEscprLib.end_page(false);
									}
								}
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						mEscprLib.end_job();

						// Cancellation is reported as no error, as in createPrintingThread.
						if (hresult == ERR_CANCEL_BY_INFOPRINTER || bCancelPrinting)
						{
							hresult = EPS_ERR_NONE;
						}

						if(WiFiDirectManager.isSimpleAP(getApplicationContext()))
						{
							try
							{
								sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						bPrinting = false;
						bCancelPrinting = false;

						onNotifyEndJob(hresult);
					}
				}
			}
		};

		return 0;
	}

	/**
	 * Renders one sheet of gImageList into a print-ready file, stores its path in the image's
	 * printImageFileName and returns it, or returns null when rendering fails or is cancelled.
	 * Rotations are added to the image's own rotate field, so each call changes that stored value.
	 */
	private String createPrintImage(
			int 	sheetIndex,
			int 	paper_size,
			int 	color,
			int 	duplex,
			int 	layout,
			int 	quality,
			int 	printdate)
	{
		EPImage image = gImageList.get(sheetIndex);

		EPImageCreator pcImageCreator = EPImageCreator.getInstance();

		// Exposes the creator so confirmCancel can call requestStop on it during the render.
		synchronized (mCancelLock) {
			mEPImageCreator = pcImageCreator;

		}

		System.gc();
		try {

			// If the binder is null, language stays 1.
			int language = 1;

			IEpsonService.Stub temp = mBinder;
			if (temp != null)
			{
				language = mBinder.getLang();
			}

			// Example: language 1, landscape adds 90; language 4, landscape adds 90 only for A3,
			// B4 or Legal; language 4, portrait adds 90 only for sizes other than those three.
			if ((language != 4) && image.isPaperLandScape)
			{
				image.rotate += 90;

			}
			else if ((language == 4) && image.isPaperLandScape)
			{

				if ((paper_size == EPS_MSID_A3) || (paper_size == EPS_MSID_B4) || (paper_size == EPS_MSID_LEGAL)){
					image.rotate += 90;
				}
			}
			else if ((language == 4) && !image.isPaperLandScape){
				if (!((paper_size == EPS_MSID_A3) || (paper_size == EPS_MSID_B4) || (paper_size == EPS_MSID_LEGAL))){
					image.rotate += 90;
				}
			}
			// Only odd sheet indexes, the backs in duplex, can get an extra 180: language 1 with
			// duplex 1, or language 4 with duplex 1 on A3/B4/Legal or duplex 2 on other sizes.
			if (duplex != 0){
				if ((sheetIndex % 2) == 1)
				{


					if ((language == 1) && (duplex == 1))
					{

						image.rotate += 180;

					}
					else if ((language == 4) &&
							((((paper_size == EPS_MSID_A3) || (paper_size == EPS_MSID_B4)
									|| (paper_size == EPS_MSID_LEGAL)) &&
									(duplex == 1)) ||
							(!((paper_size == EPS_MSID_A3) || (paper_size == EPS_MSID_B4)
									|| (paper_size == EPS_MSID_LEGAL)) &&
									(duplex == 2))))
					{
						image.rotate += 180;
					}
				}
			}

			// Checked here so a cancel during rotation skips the costly render.
			if (bCancelPrinting)
			{
				throw new Exception();
			}

			// The driver's printable width and height become the target size of the rendered
			// image.
			int[] print_area = mEscprLib.get_printable_area();

			if (pcImageCreator.createPrintImage(image, print_area[0],
					print_area[1],
					paper_size,
					layout,
					color) == null)
			{
				throw new Exception();
			}

			// The current date, formatted with a US locale, is drawn onto the image at fixed
			// coordinates.
			if (printdate != 0){
				// The date written is the current date.
				String str = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
				pcImageCreator.writeDate(getBaseContext(), image, 128, 164, str);
			}

			if (image.frameImageName != null)
			{
				int[] sizeInfo = new int[2];
				EPImageUtil.getImageSize(image.frameImageName, sizeInfo);

				int rotateFlg = 0;

				// A frame wider than tall makes the photo rotate 270 into a temporary file, get
				// framed, then rotate 90 back; for image index 0 the files are
				// "_1_rotate_270_1.bmp" and "_1.bmp".
				if (sizeInfo[0] > sizeInfo[1])
				{

					String rotate270Path = CommonDefine.PRINT_TEMP_FOLDER + "/_" + (image.index + 1) + "_rotate_270_"
							+ (image.index + 1) + ".bmp";

					EPImageUtil.rotateR270ImageWithRGBX(image.decodeImageFileName, rotate270Path);

					image.decodeImageFileName = rotate270Path;

					rotateFlg = 1;
				}

				pcImageCreator.createFrameImage(image);

				if (rotateFlg == 1){
					String rotateFrame90Path = CommonDefine.PRINT_FOLDER + "/_" + (image.index + 1) + ".bmp";
					EPImageUtil.rotateR90Image(image.decodeImageFileName, rotateFrame90Path);
					image.decodeImageFileName = rotateFrame90Path;
				}


			}

			image.printImageFileName = image.decodeImageFileName;

		} catch (Exception e) {
			// Any exception, including a cancel, leaves a null name, which the job thread treats
			// as failure.
			image.printImageFileName = null;
		}

		// Clears the reference so a later cancel does not stop a creator that is no longer
		// rendering.
		synchronized (mCancelLock) {
			mEPImageCreator = null;

		}

		return image.printImageFileName;
	}

	@Override
	public int  onStartCommand(Intent intent, int flags, int startId) {

		// The system does not recreate this service after killing it; it lives through its
		// bindings.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Initializes the driver once per static flag; if init_driver throws, the error is logged and
	 * the binder is still returned.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		EpLog.d(TAG, "onBind() call");

		try {

			if (!isInitDriver) {
				mEscprLib.init_driver(EpApp.getAppContext(), CommonDefine.SUPPORT_MEDIA_FOLDER);
				isInitDriver = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBinder;

	}

	@Override
	public void onRebind(Intent intent){
		EpLog.d(TAG, "onRebind() call");

		// Re-initializes the driver unconditionally on rebind.
		isInitDriver = false;
		mEscprLib.init_driver(EpApp.getAppContext(), CommonDefine.SUPPORT_MEDIA_FOLDER);
		isInitDriver = true;

		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		EpLog.d(TAG, "onUnbind() call");

		// Detaches the handler so driver messages stop reaching this service, and clears the flag
		// so the next bind initializes again. The base onUnbind returns false by default, so later
		// binds go through onBind.
		mEscprLib.setHanlder(null);
		isInitDriver = false;

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Binder handed to clients; its methods run on binder threads, and job and search work is
	 * moved to the threads built above.
	 */
	private final IEpsonService.Stub mBinder = new IEpsonService.Stub()  {

		@Override
		public void unregisterCallback(IEpsonServiceCallback requestCallack)
				throws RemoteException{
			if(requestCallack != null)
			{
				mCallbacks.unregister(requestCallack);

			}
		}

		@Override
		public void registerCallback(IEpsonServiceCallback requestCallback)
				throws RemoteException {
			if(requestCallback != null)
			{
				mCallbacks.register(requestCallback);
			}
		}

		// Synchronized on the stub, so only one search or cancel runs its setup at a time; any
		// earlier search thread is interrupted and joined before a new one starts.
		@Override
		public synchronized int searchPrinters(String id2) throws RemoteException {

			synchronized (mLockSearchingStatus) {
				bNotifyPrinter = false;
			}

			id = id2;

			if(searchingPrinter != null)
			{
				searchingPrinter.interrupt();
				try {
					searchingPrinter.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mSearchCount++;

			if (mSearchCount > 1) {
				EpLog.e("EpsonService", "search count error! mSearchCount => "+mSearchCount);
			}

			// Initializes the driver here if no bind has done so yet.
			if (!isInitDriver) {
				isInitDriver = true;

				mEscprLib.init_driver(EpApp.getAppContext(), CommonDefine.SUPPORT_MEDIA_FOLDER);

			}

			createSearchingThread();
			searchingPrinter.start();

			return 0;
		}

		// Interrupts the search thread, which also cancels a driver search in progress, and waits
		// for it to end; returns 0 either way.
		@Override
		public synchronized int cancelSearchPrinter() throws RemoteException{

			EpLog.e("Epson", "cancelSearchPrinter() call");

			if(searchingPrinter != null)
			{
				searchingPrinter.interrupt();
				try {

					searchingPrinter.join();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else  {
				EpLog.e("Epson", "cancelSearchPrinter() finish1");
				return 0;
			}

			EpLog.e("Epson", "cancelSearchPrinter() finish");
			return 0;

		}

		@Override
		public int setCurPrinter(int id)  throws RemoteException{

			int result = 0;

			EpLog.d(TAG, "setCurPrinter(): "+id);

			// The search is stopped before set_printer so the driver is not searching while a
			// printer is being selected.
			cancelSearchPrinter();

			EpLog.e("Epson", "Finish cancelSearchPrinter()");

			synchronized (mLock) {
				EpLog.d(TAG, "Start set_printer()");

				result = mEscprLib.set_printer(id);
				EpLog.d(TAG, "setCurPrinter: result = " + result);


			}

			return result;
		}

		// Builds and starts the job thread unless the list is null; returns 0 at once, and the job
		// result arrives later through onNotifyEndJob.
		@Override
		public int print(EPImageList temp, boolean isBkRetry) throws RemoteException{
			createPrintingThread(temp, isBkRetry);

			if ((temp != null) && (printingThread != null))
			{
				printingThread.start();
			}

			return 0;
		}

		@Override
		public int printSimple(EPImageList temp, boolean isBkRetry) throws RemoteException{

			createPrintingThreadSimple(temp, isBkRetry);

			if ((temp != null) && (printingThread != null))
			{
				printingThread.start();
			}

			return 0;

		}

		@Override
		public int cancelPrint() throws RemoteException{

			// Passes straight to the driver without setting bCancelPrinting; confirmCancel is the
			// call that sets it.
			int result = mEscprLib.cancel_print();
			return result;
		}

		// Holding mPrinting makes this wait for any running job before asking the driver.
		@Override
		public int getSupportedMedia() {
			synchronized (mPrinting) {
				synchronized (mLock) {
					synchronized (mPrinting) {
						int result = mEscprLib.get_supported_media(CommonDefine.SUPPORT_MEDIA_FOLDER);
						return result;
					}
				}
			}

		}

		@Override
		public boolean isPrinting() {
			synchronized (mLockPrintingStatus) {
				return bPrinting;
			}

		}

		@Override
		public boolean isSearchingPrinter() {
			synchronized (mLockSearchingStatus) {
				return EpsonService.this.bSearching;
			}
		}

		// A false argument does nothing; true sets the cancel flag, stops any render in progress,
		// then either confirms the cancel with the driver when a job is printing or stops the
		// search.
		@Override
		public int confirmCancel(boolean iscancel) {

			EpLog.e("EpsonService", "confirmCancel() call");
			EpLog.v("cancel ", "iscancel "+iscancel);

			if(!iscancel)
			{
				return 0;
			}

			synchronized (mLockPrintingStatus) {
				EpsonService.this.bCancelPrinting = true;

				synchronized (mCancelLock) {
					if(mEPImageCreator != null)
					{
						mEPImageCreator.requestStop();
					}

				}

				if(bPrinting)
				{
					EpLog.e("lam dai hiep", "confirm_cancel: "+iscancel);
					mEscprLib.confirm_cancel(iscancel);
				}
				else if(isSearchingPrinter())
				{
					try {
						cancelSearchPrinter();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				return 0;
			}

		}

		@Override
		public int confirmContinueable(boolean iscontinue) {

			// Passes the user's choice on a continue prompt to the driver and returns its result.
			EpLog.e("LAM DAI HIEP", "confirmContinueable() call: "+iscontinue);

			int result = mEscprLib.confirm_continue(iscontinue);
			return result;
		}

		@Override
		public int getLang() throws RemoteException{
			// Driver queries share mLock with broadcasts and set_printer, so they never run during
			// either.
			synchronized (mLock) {
				return mEscprLib.get_lang();
			}
		}

		@Override
		public int[] getPaperSize(String printerId) throws RemoteException {

			synchronized (mLock) {
				int[] result = mEscprLib.get_paper_size();
				return result;
			}
		}

		@Override
		public int[] getPaperType(int tempId) throws RemoteException {
			synchronized (mLock) {
				int[] result = mEscprLib.get_paper_type(tempId);
				return result;
			}
		}

		@Override
		public int[] getLayout(int printerId, int mediaId) throws RemoteException {
			synchronized (mLock) {
				int[] result = mEscprLib.get_layout(printerId, mediaId);
				return result;
			}
		}

		@Override
		public int[] getQuality(int printerId, int mediaId) throws RemoteException {
			synchronized (mLock) {
				int[] result = mEscprLib.get_quality(printerId, mediaId);
				return result;
			}
		}

		@Override
		public int[] getPaperSource(int printerId, int mediaId) throws RemoteException {
			synchronized (mLock) {
				int[] result = mEscprLib.get_paper_source(printerId, mediaId);
				return result;
			}
		}

		@Override
		public int[] getColor(int printerId, int mediaId) throws RemoteException {
			synchronized (mLock) {
				int[] result = mEscprLib.get_color(printerId, mediaId);
				return result;
			}
		}

		@Override
		public int getDuplex(int printerId, int mediaId) throws RemoteException {

			synchronized (mLock) {
				int result = mEscprLib.get_duplex(printerId, mediaId);
				return result;
			}
		}
	};

	/**
	 * Called on the main looper by mHandler when the driver asks whether to continue; the value is
	 * forwarded unchanged to each client.
	 */
	public void epsNotifyContinueable(int continueable)
	{
		synchronized (mLock) {
			int N = mCallbacks.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallbacks
							.getBroadcastItem(i)
							.onNotifyContinueable(continueable);
				} catch (RemoteException e) {
					EpLog.e("NotificationService", e.toString());

				}
			}
			mCallbacks.finishBroadcast();
		}
	}

	/**
	 * Static so the job threads can report the final code; a RemoteException from one client is
	 * logged and the rest are still notified.
	 */
	public static void onNotifyEndJob (final int result){
		synchronized (mLock) {

			final int N = mCallbacks.beginBroadcast();

			for (int i = 0; i < N; i++) {
				try {
					mCallbacks
							.getBroadcastItem(i)
							.onNotifyEndJob(result);

				} catch (RemoteException e) {
					EpLog.e("NotificationService", e.toString());

				}

			}
			mCallbacks.finishBroadcast();

		}
	}

	/**
	 * Method type: Public
	 * Method name: epsNotifyError
	 * Description: reports a printing error to the registered callbacks
	 *
	 * @param nError Error code
	 * @param nInfo - Info of paper jam,...
	 */
	public void epsNotifyError(int nError, int nInfo, boolean errors)
	{

		// Forwards the driver's error code, detail and flag unchanged to each registered client.
		synchronized (mLock) {
			int N = mCallbacks.beginBroadcast();

			for (int i = 0; i < N; i++) {
				try {
					mCallbacks
							.getBroadcastItem(i)
							.onNotifyError(nError, nInfo, errors);
				} catch (RemoteException e) {
					EpLog.e("NotificationService", e.toString());

				}
			}
			mCallbacks.finishBroadcast();
		}
	}

	/**
	 * Method type: Public
	 * Method name: epsNotifyPage()
	 * Description: notifies the registered callbacks of the printed page
	 *
	 * @param nPage - page be printed
	 */
	public void epsNotifyPage(int nPage)
	{
		// Forwards the page number reported by the driver to each client.
		synchronized (mLock) {
			final int N = mCallbacks.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mCallbacks
							.getBroadcastItem(i)
							.onNotifyPage(nPage);
				} catch (RemoteException e) {
					EpLog.e("Epson", e.toString());

				}
			}
			mCallbacks.finishBroadcast();
		}
	}

	/**
	 * Method type: Public
	 * Method name: epsNotifyDataChange
	 * Description: notifies the registered callbacks of a printer found by the search
	 *
	 * @param data     must be format: productname +"||"+ modelname +"||"+ location +"||"+ ipaddress +"||"+ macaddress
	 */
	public void epsNotifyDataChange(String data)
	{
		EpLog.d(TAG, "epsNotifyDataChange() call"+": "+data);

		// A regex for a literal "||"; e.g. "P||M||L||I" splits into 4 fields, leaving macAddress
		// empty.
		final String PRINTER_DATA_SEPERATOR = "\\|\\|";

		String productName = data;
		String modelName = "";
		String location = "";
		String ipAddress = "";
		String macAddress = "";

		String[] printerdata = data.split(PRINTER_DATA_SEPERATOR);

		// Marks that at least one printer was found during the current search.
		synchronized (mLockSearchingStatus) {
			if (!bNotifyPrinter) {
				bNotifyPrinter = true;
			}

		}

		synchronized (mLock) {

			if (printerdata.length >= 5) {
				productName = printerdata[0];
				modelName = printerdata[1];
				location = printerdata[2];
				ipAddress = printerdata[3];
				macAddress = printerdata[4];


				if (ipAddress == null) {
					ipAddress = "";
				}

				if (macAddress == null) {
					macAddress = "";
				}
			} else if (printerdata.length == 4) {
				productName = printerdata[0];
				modelName = printerdata[1];
				location = printerdata[2];
				ipAddress = printerdata[3];


				if (ipAddress == null) {
					ipAddress = "";
				}

			} else if (printerdata.length == 3) {
				productName = printerdata[0];
				modelName = printerdata[1];
				location = printerdata[2];
			}

			// With fewer than 3 fields, the whole string goes out as productName and the other
			// fields stay empty.
			int N = mCallbacks.beginBroadcast();
			for (int i = 0 ; i < N; i++) {
				try {
					mCallbacks
							.getBroadcastItem(i)
							.onFindPrinterResult(
									productName,
									modelName,
									location,
									ipAddress,
									macAddress
							);
				} catch (RemoteException e) {
					EpLog.e("Epson", e.toString());

				}
			}
			mCallbacks.finishBroadcast();


		}

	}

	/**
	 * Checks each saved setting against what the driver reports for the selected printer and
	 * writes back a supported value. Later queries take the index found for size and type, not
	 * their codes; e.g. a saved size missing from the list becomes the list's first entry and
	 * index 0.
	 */
	private void adjustSettings() {
		SharedPreferences prefs_ori = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs_ori == null){ return; }

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		int paper_size = prefs.getInt("PAPER_SIZE", 0x00);
		int paper_type = prefs.getInt("PAPER_TYPE", 0x00);
		int layout = prefs.getInt("LAYOUT", 2);
		int quality = prefs.getInt("QUALITY", 2);
		int paper_source = prefs.getInt("PAPER_SOURCE", 128);
		int color = prefs.getInt("COLOR", 0);
		int duplex = prefs.getInt("DUPLEX", 0);
		boolean isPrintSimpleForIDCard = prefs.getBoolean("PRINT_SIMPLE_FOR_IDCARD", true);


		SharedPreferences.Editor edit = prefs_ori.edit();
		if(edit == null){ return; }

		int[] paper_size_array = mEscprLib.get_paper_size();
		int sizeIndex = 0;
		if(paper_size_array != null && paper_size_array.length > 0){
			for(sizeIndex=0 ; sizeIndex<paper_size_array.length;sizeIndex++){
				if(paper_size_array[sizeIndex] == paper_size){
					break;
				}
			}
			// No match: the first supported size is used.
			if(sizeIndex >= paper_size_array.length){
				sizeIndex = 0;
				paper_size = paper_size_array[0];
			}
		}
		else{
			sizeIndex = 0;
		}
		edit.putInt("PAPER_SIZE", paper_size);

		int[] paper_type_array = mEscprLib.get_paper_type(sizeIndex);
		int typeIndex = 0;
		if(paper_type_array != null && paper_type_array.length > 0){
			for(typeIndex=0 ; typeIndex<paper_type_array.length;typeIndex++){
				if(paper_type == paper_type_array[typeIndex]){
					break;
				}
			}
			if(typeIndex >= paper_type_array.length){
				typeIndex = 0;
				paper_type = paper_type_array[0];
			}
		}
		else{
			typeIndex = 0;
		}
		edit.putInt("PAPER_TYPE", paper_type);

		int[] lay_out_array = mEscprLib.get_layout(sizeIndex, typeIndex);
		if(lay_out_array != null && lay_out_array.length > 0){
			int layoutIndex = 0;
			for(layoutIndex = 0; layoutIndex < lay_out_array.length; layoutIndex++){
				if(layout == lay_out_array[layoutIndex]){
					break;
				}
			}
			// An unsupported layout is kept when it is 4, the size is 1 or the type is 0;
			// otherwise it becomes 2. An empty list turns anything but 4 into 2.
			if( layoutIndex >= lay_out_array.length &&
					layout != 4 &&
					paper_size != 0x01 &&
					paper_type != 0x00)
			{
				layout = 2;
			}
		}
		else{
			if(layout != 4) {
				layout = 2;
			}
		}
		edit.putInt("LAYOUT", layout);

		int[] quality_array = mEscprLib.get_quality(sizeIndex, typeIndex);
		if(quality_array != null && quality_array.length > 0){
			int qIndex = 0;
			for(qIndex = 0; qIndex < quality_array.length; qIndex++){
				if(quality == quality_array[qIndex]){
					break;
				}
			}
			// An unsupported quality falls back to 2.
			if(qIndex >= quality_array.length){
				quality = 2;
			}
		}
		else{
			quality = 2;
		}
		edit.putInt("QUALITY", quality);

		// For an A5 job from source 0, the first listed source equal to 1 or 16 is chosen
		// regardless of the stored one; if none is listed the source becomes 0.
		int a5PrintFrom = prefs_ori.getInt("A5_Print_From", -1);

		int[] paper_source_array = mEscprLib.get_paper_source(sizeIndex, typeIndex);
		if(paper_source_array != null && paper_source_array.length > 0){
			int srcIndex = 0;
			for(srcIndex = 0; srcIndex < paper_source_array.length; srcIndex++){
				if (a5PrintFrom == 0){
					int source = paper_source_array[srcIndex];
					if ((source == 1)
						|| (source == 16)){
						paper_source =  source;
						break;
					}

					continue;
				}
				if(paper_source_array[srcIndex] == paper_source){

					break;
				}
			}
			if(srcIndex >= paper_source_array.length){
				paper_source = 0;
			}
		}
		else{
			paper_source = 0;
		}
		edit.putInt("PAPER_SOURCE", paper_source);

		int[] color_array = mEscprLib.get_color(sizeIndex, typeIndex);
		if(color_array != null && color_array.length > 0){
			int cIndex = 0;
			for(cIndex = 0; cIndex < color_array.length; cIndex++){
				if(color == color_array[cIndex]){
					break;
				}
			}
			if(cIndex >= color_array.length){
				color = 0;
			}
		}
		else{
			color = 0;
		}
		edit.putInt("COLOR", color);

		// All three duplex values are offered only when the driver reports duplex support and the
		// source is not 16; otherwise only 0 is valid.
		int[] duplexArray = null;
		if (mEscprLib.get_duplex(sizeIndex, typeIndex) != 0 &&
				paper_source != 16) {

			duplexArray = new int[] {0, 1, 2};
		}
		else {
			duplexArray = new int[] {0};
		}

		int nIndex;
		for (nIndex = 0; nIndex < duplexArray.length; nIndex++)
		{
			if (duplex == duplexArray[nIndex])
				break;
		}
		if(nIndex >= duplexArray.length){
			duplex  = 0;
		}
		edit.putInt("DUPLEX", duplex);

		// ID card mode overrides the corrected values. In manual mode, quality is read from prefs,
		// which still holds the value committed before this edit, not the one put above.
		if (CollagePrint.getInstance(false).isModeIDCard()) {
			// IsModeIDCard
			if (!isPrintSimpleForIDCard) {
				// Manual
				edit.putInt("PAPER_TYPE", Constants.MediaName.EPS_MTID_PVC_IDCARD.getCode());
				edit.putInt("PAPER_SOURCE", 8);
				edit.putInt("QUALITY", prefs.getInt("QUALITY", 1));
			}
			else {
				// Simple
				// IDカード用印刷のデフォルト設定値を満たす Quality: 4
				edit.putInt("QUALITY", 4);
			}
		}

		// commit writes synchronously, so the job thread reads the corrected values right after
		// this returns.
		edit.commit();
	}

	/**
	 * When the saved printer name (a string resource by default) and the media and layout meet
	 * needCheckLionelQualityForPrintJob, returns LIONEL_NORMALTEXT_PLAIN_QUALITY in place of the
	 * given quality.
	 */
	private int adjustLionelQuality(int mediaID, int layout, int quality){
		SharedPreferences prefs_ori = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs_ori == null) {
			return quality;
		}

		String printerName = prefs_ori.getString("PRINTER_NAME",getString(R.string.str_lbl_title_scan));
		if(!PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForPrintJob(printerName,mediaID,layout)){
			return quality;
		}
		return LIONEL_NORMALTEXT_PLAIN_QUALITY;
	}

	/**
	 * Search worker: polls every second until no job is printing, then runs the driver search,
	 * which posts found printers through mHandler.
	 */
	class SearchingThread extends Thread{

		@Override
		public void run() {
			while(true){
				// An interrupt seen while waiting ends the thread without searching, and it still
				// decrements the search count.
				if(interrupted()){
					EpLog.e("Epson", "user cancel searching printer");

					EpLog.e("Epson", "bCancel = true");
					mSearchCount--;
					return;
				}

				synchronized (mLockPrintingStatus) {
					if(!bPrinting)
					{
						break;
					}
				}

				try {
					sleep(1000);
					EpLog.e("Epson", "sleep some second to waiting printing thread");

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			synchronized (mLockSearchingStatus) {
				bSearching = true;
				mExecuting_search_printer = true;
			}

			EpLog.e("Epson", "begin search printer");

			// The handler must be attached before search_printer so result messages reach the
			// callbacks.
			mEscprLib.setHanlder(mHandler);
			int searchResult = mEscprLib.search_printer(id);

			if (searchResult == EPS_ERR_NONE)
			{
				if (id != null
						&& id.length() > 0) {

					bSetPrinter = true;
				}
			}

			// Clears the search flags whether or not the search succeeded.
			synchronized (mLockSearchingStatus) {
				bSearching = false;
				bNotifyPrinter = false;
				mExecuting_search_printer = false;
			}

			mSearchCount--;

			EpLog.e("Epson", "search printer finish");

		}


		/**
		 * True only while search_printer runs, telling interrupt whether the driver search itself
		 * must be cancelled.
		 */
		private volatile boolean mExecuting_search_printer = false;

		/**
		 * Cancels a running driver search before the standard interrupt, and marks searching as
		 * stopped at once, before the thread has ended.
		 */
		@Override
		public void interrupt() {

			if (mExecuting_search_printer)
				mEscprLib.cancel_search_printer();

			super.interrupt();
			synchronized (mLockSearchingStatus) {
				bSearching = false;
			}
		}
	}

	/**
	 * Runs on the main looper; the driver posts messages here and each message code is routed to
	 * its broadcast method, with unknown codes ignored.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case EPS_MSG_DATA_CHANGE:
					epsNotifyDataChange((String)msg.obj);
					break;

				case EPS_MSG_CONFIRM_CONTINUABLE:
					epsNotifyContinueable(msg.arg1);

					break;

				case EPS_MSG_ERROR:
					// The error flag comes in msg.obj and must be a Boolean.
					epsNotifyError(msg.arg1, msg.arg2, (Boolean)msg.obj);
					break;

				case EPS_MSG_PAGE:
					epsNotifyPage(msg.arg1);
					break;

				default:
					break;

			}
			return true;
		}
	});

	private static final String TAG = "EpsonService";
	private static final int LIONEL_NORMALTEXT_PLAIN_QUALITY = 64;
	/**
	 * A driver result equal to this is reported to clients as no error when a job ends.
	 */
	private static final int ERR_CANCEL_BY_INFOPRINTER = 40;

	/**
	 * Message codes that must match the what values the driver posts to mHandler.
	 */
	private static final int EPS_MSG_DATA_CHANGE = 0;
	private static final int EPS_MSG_CONFIRM_CONTINUABLE = 1;
	private static final int EPS_MSG_ERROR = 2;
	private static final int EPS_MSG_PAGE = 30;

	/**
	 * Preferences file read by both job threads and rewritten by adjustSettings before each job.
	 */
	public static final String PREFS_NAME = "PrintSetting";
}
