/*
 * Lists the saved photo book projects in the app's external data folder as thumbnail rows, in one
 * of two modes. In select mode a tap opens that project and New starts one. In edit mode taps
 * check rows for deletion. onResume checks the storage permission, moves an older project folder
 * into the current one, then InitialWork wires the views and posts handler messages. Message 1
 * runs LoadProjectTask, which rereads file names into mProjects, loads each project through
 * dataManager off the UI thread, sorts newest first and rebuilds listImage and mProjects in that
 * order; message 4 recomputes button and menu enablement. Edit mode runs as a second instance of
 * this activity, started with an extra.
 */
package com.epson.mobilephone.creative.variety.photobook.project;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.photobook.common.PhotoBookCommonDefine;
import com.epson.mobilephone.creative.variety.photobook.data.CBDataManager;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;
import com.epson.mobilephone.util.imageselect.common.permissions.ActivityRequestPermission;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 *
 *	ProjectViewer.
 *
 */
public class ActivitySelectProject extends ActivityIACommon implements
																CommonDefine,
                                                                AdapterView.OnItemClickListener,
																android.view.View.OnClickListener {

	// VIEW_MODE
	public static final int	PROJECT_VIEW_SELECT_MODE		= 0;
	/**
	 * Stored in viewMode; edit mode is only entered by the Edit button, which starts a new
	 * instance with this value in the PROJECT_VIEW_MODE extra.
	 */
	public static final int PROJECT_VIEW_EDIT_MODE			= 1;

	// ProjectView : Current View_Mode
	public static final String PROJECT_VIEW_MODE			= "ProjectViewMode";

	// update
	public static final int UPDATE							= 1;

	// 所持リスト
	private ArrayList<ProjectInfo> listImage = new ArrayList<ProjectInfo>();


	// 引数
	private int startActivityFrom = 0;

	// Buttons.
	private Button editButton = null;
	private Button allCheckButton = null;
	private Button allUnCheckButton = null;
	private Button newButton = null;

	// ImageSelect UnCheck,Check.
	private int checkCount = 0;

	private ListView		lv_image;

	private SelectProjectAdapter		imageAdapter;

	/**
	 * The load task most recently started by handler message 1; onBackPressed cancels it.
	 */
	private LoadProjectTask loadTask = null;

	private Context mContext = null;

	// 現在の表示モード
	private int viewMode = 0;



	// Loading Handler's.
	Handler LoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 starts a background load and message 4 refreshes button and menu
			// enablement; the load's onPostExecute posts 4 itself, so enablement is refreshed
			// again once new data arrives.
			switch ( msg.what ) {
			case 1 :
				// A new task is built for each load because an AsyncTask instance can be executed
				// only once.
				loadTask = new LoadProjectTask( mContext );
				if ( loadTask != null ) {
					loadTask.execute();
				}
				break;
			case 4 :
	            if ( listImage != null ) {
	                // All-check is disabled once every row is checked, e.g. 3 of 3, and also when
	                // the list is empty (0 >= 0).
	                if ( checkCount >= listImage.size())	{
	                    setEnableButton( allCheckButton, false );
	                }
	                else	{
	                    setEnableButton( allCheckButton, true );
	                }
	            }

	            if ( checkCount <= 0 ) {
	                setEnableButton( allUnCheckButton, false );
	            }
	            else {
	                setEnableButton( allUnCheckButton, true );
	            }

				// Edit stays disabled while no project file names are known.
				if ( mProjects.size() <= 0 ) {
					setEnableButton( editButton, false );
				}
				else {
					setEnableButton( editButton, true );
				}
	            // Makes onPrepareOptionsMenu run again so the Delete item follows the new
	            // checkCount.
	            invalidateOptionsMenu();
			}
		}
	};



	//--------------------------------------------------------------------------
	// Activity's.
	//--------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState )	{
        super.onCreate( savedInstanceState );

        // A recreated instance does not rebuild itself: it reports result 9 to its caller and
        // closes.
        if ( savedInstanceState != null ) {
			setResult( 9 );
            finish();
            return;
        }

        setContentView( R.layout.photobook_view_project_detail );

		// ヘッダ設定
		setActionBar( R.string.FunctionName_Creative_PhotoBook, true ); // ActionBarを表示する

		mContext = this;
		// Shared by LoadProjectTask, which reads each book through it, and by deleteSelectItem.
		dataManager = new CBDataManager( this , 3, null );

		// Without mounted external storage, only a non-cancelable dialog is shown, and its one
		// button closes the activity; the cache cleanup below is skipped.
		if ( ! Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState())) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( getString( R.string.str_no_sdcard ))
				.setCancelable( false )
				.setPositiveButton( getString( R.string.str_btn_close ), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id )	{
						ActivitySelectProject.this.finish();
					}
				});

			AlertDialog dialog = builder.create();
			dialog.show();

			return;
		}

		// サムネイル用のキャッシュディレクトリのチェック・削除
		EpFile.deleteTempFoler(getExternalCacheDir().getAbsolutePath());
    }

	@Override
	protected void onStart() {
		super.onStart();

		EpLog.i( "" );
	}

    @Override
    protected void onResume()	{
        super.onResume();

        EpLog.i( "" );

        // Android6.0以上では動的パーミッションが必要
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API level M and above, missing write permission starts the request screen with
			// code 32769 and returns. The folder move and InitialWork then wait until onResume
			// runs again after onActivityResult.
			if(!ActivityRequestPermission.checkPermission(this ,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
				String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
				String[] titles = new String[]{ActivityRequestPermission.getTitle(this)};
				String[] messages = new String[]{ActivityRequestPermission.getMessage(this)};
				String[] messagePromptSettings = new String[]{ActivityRequestPermission.getMessagePromptSetting(this)};
				startActivityForResult(ActivityRequestPermission.requestPermission(this,permissions,titles,messages,messagePromptSettings),32769);
				return;
			}
		}

		// 旧ディレクトリに残っていたものを新ディレクトリに移動する
		String DATA_FOLDER_PATH = EpApp.getAppContext().getExternalFilesDir(null) + "/data";		// モデルフォルダ
		// Runs on every resume; copyFolder deletes the old folder only after a successful copy.
		final String PHOTOBOOK_FOLDER_PATH = DATA_FOLDER_PATH +"/" + "EpsonPhotoBook";			// デフォルトフォルダ
		moveFolder(PhotoBookCommonDefine.PHOTOBOOK_PROJECT_FOLDER, PHOTOBOOK_FOLDER_PATH);

		// Called on every resume, so the adapter, listeners, check flags and project list are
		// rebuilt each time the activity comes back to the front.
		InitialWork();

    }



	/**
	 * 初期化作業.
	 */
	private void InitialWork() {
		final Intent intent = this.getIntent();

		if ( intent != null ) {
			// Defaults: 5 for the launch source and select mode when the extras are absent.
			startActivityFrom = intent.getIntExtra( "StartActivityFrom", 5 );
			viewMode = intent.getIntExtra( PROJECT_VIEW_MODE, PROJECT_VIEW_SELECT_MODE );

			// ListView.
			imageAdapter = new SelectProjectAdapter( this, null );

			lv_image = (ListView)findViewById( R.id.project_list );
			// Grid Loading.
			if ( lv_image != null )	{
				lv_image.setAdapter( imageAdapter );
				lv_image.setOnItemClickListener( this );
			}

			editButton =(Button)findViewById( R.id.btn_edit );
	        allCheckButton = (Button)findViewById( R.id.btn_all_check );
	        allUnCheckButton = (Button)findViewById( R.id.btn_all_uncheck );
	        newButton = (Button)findViewById( R.id.btn_new );

			// Fills mProjects synchronously so the emptiness check below sees the folder's current
			// contents.
			LoadProjectList();

			// プロジェクトが一つも存在しない場合は追加画面実行
			if (mProjects.size() <= 0) {
				// With no projects, behaves as a tap on New and returns before sizing, mode setup
				// and loading.
				onClick(newButton);
				return;
			}

			// 画面サイズに応じてimageviewのサイズを変更する
			final Display display = this.getWindowManager().getDefaultDisplay();
			Point dp = new Point();
			display.getSize( dp );
			EpLog.i( "dp.w = " + dp.x + " / dp.h = " + dp.y );
			// Screens with at least 614,400 pixels get 256-pixel thumbnails, e.g. 720×1280 =
			// 921,600 gives 256, while 480×800 = 384,000 gives 92.
			if( dp.x * dp.y >= 640 * 960 ){
				imageAdapter.setImageSize(256, 256);
			}
			else {
				imageAdapter.setImageSize( 92, 92 );
			}

			// ボタン設定
			updateViewMode();

			// Clears every flag and resets checkCount to 0 on the rows still held from the
			// previous load.
			setAllItemCheckFlag( listImage, false );

			// 読み込み.
			LoadingHandler.sendEmptyMessage( UPDATE );
			// Queued after the load message, so buttons reflect current counts now and again when
			// the load finishes.
			LoadingHandler.sendEmptyMessage( 4 );
		} // intent != null.
	}

	/**
	 * オプションメニュー選択
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected( final MenuItem item )	{
		// The Delete item exists only in edit mode, because onPrepareOptionsMenu inflates it there
		// alone.
		if( item.getItemId() == R.id.menuDelete){
			showDeleteDialog();
		}

		return super.onOptionsItemSelected( item);
	}

	/**
	 * 選択項目の削除ダイアログ
	 */
	private void showDeleteDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );

		builder.setCancelable( false );
		builder.setMessage( getString( R.string.d_str_delete_project ));
		builder.setNegativeButton( R.string.str_no, null );
		builder.setPositiveButton( R.string.str_yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick( final DialogInterface dialog, final int which )	{
				// True when no deletion failed; the edit instance then closes through
				// onBackPressed, returning code 251 handling to the select instance.
				boolean allDelete = deleteSelectItem( listImage );
				imageAdapter.notifyDataSetChanged();
				LoadingHandler.sendEmptyMessage( 4 );
				if(allDelete) {
					// 削除が成功した場合は戻る
					onBackPressed();
				}
			}
		});

		builder.show();
	}

	@Override
	public boolean onPrepareOptionsMenu( final Menu menu ) {
		super.onPrepareOptionsMenu( menu );

		// The menu is rebuilt from scratch on each call; in edit mode Delete stays disabled while
		// nothing is checked.
		menu.clear();

		final MenuInflater menuInflater = getMenuInflater();

		if ( viewMode == PROJECT_VIEW_EDIT_MODE )	{
			menuInflater.inflate(R.menu.menu_delete, menu);
			if(checkCount <= 0){
				menu.findItem(R.id.menuDelete).setEnabled(false);
			}
		}

		return true;
	}

	@Override
	public void onBackPressed()	{

		super.onBackPressed();

		// cancel(true) also interrupts the background thread if the load is still running.
		if ( loadTask != null ) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		releaseResources();

		super.onDestroy();
	}

	/**
	 * ビットマップの開放
	 */
	protected void releaseResources() {
		// Recycles each row's thumbnail; a recycled Bitmap can no longer be drawn, so the list
		// must not be shown after this.
		if(listImage != null){
			for(int i = 0; i < listImage.size();i++){
				ProjectInfo item = listImage.get(i);
				if(item != null){
					Bitmap bitmap = item.thumbnailImage;
					if(bitmap != null && ! bitmap.isRecycled() ){
						bitmap.recycle();
					}
				}
			}
		}
		System.gc();
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		switch( requestCode ){
		// Return from the image select screen, opened either for a new project or for a tapped
		// one.
		case 247: // 戻り先からの復帰
			// サムネイル用のキャッシュディレクトリのチェック・削除(削除が必要なタイミングは複数)
			EpFile.deleteTempFoler(getExternalCacheDir().getAbsolutePath());
			// Result 32769 from that screen closes this activity as well.
			if(resultCode == 32769){
				// 全体終了
				EpLog.e("onActivityResult" );
				finish();
				return;
			}
			else{
				// プロジェクト情報の再読み込み
				LoadProjectList();
				// If no project files remain, the screen is left instead of showing an empty list.
				if(mProjects.size() <= 0){
					onBackPressed();
					return;
				}
				else{
					updateViewMode();
				}
			}
			break;

		// Return from the edit instance; checks are cleared before the reload below.
		case 251: // 編集モードからの復帰
			setAllItemCheckFlag( listImage, false ); // 選択解除
			break;

		case 32769: // パーミッション要求からの復帰
			// A denied request closes the activity, and code 32771 also reports result 9 to the
			// caller.
			if (resultCode != RESULT_OK) {
				if(resultCode == 32771){
					setResult( 9 );
					finish();
					return;
				}
				getFragmentManager().popBackStack();
				finish();
				return;
			}
			break;
		}

		// Every path that does not return ends here with a reload and an enablement refresh.
		LoadingHandler.sendEmptyMessage( 1 );
		LoadingHandler.sendEmptyMessage( 4 );
	}

	//--------------------------------------------------------------------------
	// View's Onclick.
	//--------------------------------------------------------------------------
	@Override
	public void onClick( final View v ) {
		switch ( v.getId() ) {
		case R.id.btn_all_check:
			setAllItemCheckFlag( listImage, true );
			imageAdapter.notifyDataSetChanged();
			LoadingHandler.sendEmptyMessage( 4 );
			break;

		case R.id.btn_all_uncheck:
			setAllItemCheckFlag( listImage, false );
			imageAdapter.notifyDataSetChanged();
			LoadingHandler.sendEmptyMessage( 4 );
			break;

		case R.id.btn_edit:
			// Edit opens another instance of this same activity in edit mode with request code
			// 251.
			Intent intent = new Intent( getBaseContext(), ActivitySelectProject.class );

			intent.putExtra( PROJECT_VIEW_MODE, PROJECT_VIEW_EDIT_MODE );
			startActivityForResult( intent, 251 );
			break;

	    case R.id.btn_new:
			startActivityForResult(new Intent(mContext, ActivityViewImageSelect.class), 247);
			break;
		}
	}


    //--------------------------------------------------------------------------
    // Override Method's.
    //--------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try	{
			// Edit mode toggles the row's flag and moves checkCount by one in the same direction,
			// keeping the count equal to the number of checked rows.
			if ( viewMode == PROJECT_VIEW_EDIT_MODE )	{
				final ProjectInfo item = listImage.get( position );
				item.isChecked = !item.isChecked;
				imageAdapter.notifyDataSetChanged();
				if(item.isChecked){
					checkCount++;
				}else{
					checkCount--;
				}
				LoadingHandler.sendEmptyMessage( 4 );
			}
			else	 {
				// Select mode passes the file name at the same position, which matches the row
				// because onPostExecute rebuilds mProjects in list order.
				if ( position < mProjects.size()) {
					// Viewerへ遷移する
					final Intent intent = new Intent( this, ActivityViewImageSelect.class );
					intent.putExtra( "Project", mProjects.get( position ));
					startActivityForResult( intent, 247 );
				}
			}
		}
		catch ( final NullPointerException e ) {
			e.printStackTrace();
		}
		catch ( final IndexOutOfBoundsException e ) {
			e.printStackTrace();
		}
    }


	//--------------------------------------------------------------------------
	// Project Function's.
	//--------------------------------------------------------------------------
	/**
	 * 読み込みクラス.
	 */
	public class LoadProjectTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Snapshot of mProjects taken on the UI thread in onPreExecute, so the background loop
		 * never reads the shared list.
		 */
		private ArrayList<String> projects = null;
		/**
		 * Built only in the background and handed to listImage in onPostExecute on the UI thread.
		 */
		private ArrayList<ProjectInfo> items = new ArrayList<ProjectInfo>();

		public LoadProjectTask( Context context ) {
		}

		protected void onPreExecute() {
			LoadProjectList();
			projects = new ArrayList<String>( mProjects );
		}

		protected Void doInBackground(Void... param) {
			LogMemory( "LoadProjectTask-1" );

			// The file list was re-read in onPreExecute; only its copy is read here.
			items.clear();

			// プロジェクトリストの読み込み
			if(projects != null && projects.size() > 0){
				for(int i = 0; i < projects.size(); i++){
					// Loads one book into dataManager; the Get calls that follow read that book,
					// so this order must be kept in each iteration.
					dataManager.LoadBookData( projects.get( i ), 1 );

					LogMemory( "LoadProjectTask-2" );

					ProjectInfo item = new ProjectInfo();
					item.projectFileName = new String (projects.get( i ));
					item.thumbnailImage = dataManager.GetBookThumbnail();
					item.title  = dataManager.GetBookTitle();
					// Appends the page count, formatted through the title resource string.
					item.title += String.format( getString( R.string.str_photobook_layout_item_title ), dataManager.GetBookTotalPage());
					item.time = dataManager.GetBookTime();

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis( item.time );
					item.year = calendar.get( Calendar.YEAR );
					// Calendar months start at 0, so March comes back as 2 and is stored as 3.
					item.month = calendar.get( Calendar.MONTH ) + 1;
					item.day = calendar.get( Calendar.DAY_OF_MONTH );
					item.hour = calendar.get( Calendar.HOUR_OF_DAY );
					item.minute = calendar.get( Calendar.MINUTE );
					item.second = calendar.get( Calendar.SECOND );

					items.add( item );
				}
				// Sorted newest first; onPostExecute rebuilds mProjects in the same order, so list
				// position indexes both lists alike.
				Collections.sort( items, new BookComparator());
			}

			LogMemory( "LoadProjectTask-3" );

			return null;
		}


		protected void onProgressUpdate( Void... param ) {
		}

		protected void onPostExecute( Void param ) {
			// The displayed list is replaced in place, so the adapter and other holders of
			// listImage see the new rows.
			listImage.clear();
			listImage.addAll( items );
			// mProjects is rebuilt from the sorted rows so each position names the same project in
			// both lists.
			if ( projects != null && projects.size() > 0 ) {
				// ファイル名のソート
				mProjects.clear();
				for(ProjectInfo item:listImage){
					mProjects.add(item.projectFileName);
				}
			}
			imageAdapter.setList(listImage);
			imageAdapter.notifyDataSetChanged();
			LoadingHandler.sendEmptyMessage( 4 );

		}
	}

	/**
	 * 全アイテムのチェックフラグを設定する.
	 * @param	SelectList 対象のリスト.
	 * @param	isCheck チェックフラグ.
	 * @return	リストが null でなければ true.
	 */
	public boolean setAllItemCheckFlag( ArrayList<ProjectInfo> SelectList, boolean isCheck ) {
		// Besides setting every flag, it sets checkCount to the list size or to 0, so counts from
		// single taps are overwritten.
		boolean Result = false;

		// A null list changes nothing, checkCount included, and returns false.
		if ( SelectList == null )	{
		}
		else	{
			for ( int index = 0 ; index < SelectList.size() ; ++index )	{
				ProjectInfo select = SelectList.get( index );
				select.isChecked = isCheck;
			}

			if ( isCheck == true )	{
				checkCount = SelectList.size();
			}
			else	{
				checkCount = 0;
			}

			Result = true;
		}

		return Result;
	}




	/**
	 * チェックされた項目のファイルを削除する.
	 * @return 削除実行が成功したか
	 */
	public boolean deleteSelectItem(ArrayList<ProjectInfo> SelectList ) {
		if ( SelectList == null )	{
			return false;
		}

		// 削除に失敗した場合はエラーを表示して false を返す.
		for ( int index = 0 ; index < SelectList.size() ; ++index )	{
			ProjectInfo select = SelectList.get( index );
			if ( select.isChecked == true )	{
				boolean resultDelete = dataManager.deleteBookData( mProjects.get(index) );
				// The entries leave both lists even when deleting the file fails.
				mProjects.remove( index );
				SelectList.remove( index );
				checkCount--;
				--index;

				if ( resultDelete == false )	{
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );

					alertDialogBuilder.setMessage(String.format(getString(R.string.d_error_project_not_found)));
					alertDialogBuilder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener()	{
						@Override
						public void onClick(DialogInterface dialog,int which){
						}
					});

					alertDialogBuilder.show();

					// Stops at the first failure, so checked rows after it are neither deleted nor
					// removed.
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * ボタンが有効か無効かを設定する.
	 */
	public void setEnableButton( Button button, boolean enable ) {
		// A null button is ignored, for views the layout may lack.
		if ( button == null ) return;

		if ( enable == true )
			button.setEnabled(true);
		else
			button.setEnabled(false);
	}

	/**
	 * 表示モードに応じてタイトルとボタンを切り替える
	 */
	public void updateViewMode()	{
		// Click listeners are attached only to the buttons made visible in the current mode.
		if ( viewMode == PROJECT_VIEW_EDIT_MODE )	{
			// 編集モード
			setTitle( R.string.str_edit  );

			if ( editButton != null )	{
				editButton.setVisibility( View.GONE );
			}

			if ( allCheckButton != null )	{
				allCheckButton.setOnClickListener( this );
				allCheckButton.setVisibility( View.VISIBLE );
			}

			if ( allUnCheckButton != null )	{
				allUnCheckButton.setOnClickListener( this );
				allUnCheckButton.setVisibility( View.VISIBLE );
			}

			if ( newButton != null )	{
				newButton.setVisibility( View.GONE );
			}
		}
		else	{
			// 選択モード
			setTitle( R.string.d_title_select_layout  );

			if ( editButton != null )	{
				editButton.setOnClickListener( this );
				editButton.setVisibility( View.VISIBLE );
			}

			if ( allCheckButton != null )	{
				allCheckButton.setVisibility( View.GONE );
			}

			if ( allUnCheckButton != null )	{
				allUnCheckButton.setVisibility( View.GONE );
			}

			if ( newButton != null )	{
				newButton.setOnClickListener( this );
				newButton.setVisibility( View.VISIBLE );
			}
		}
	}

	//-------------------------------------------
	//変数
	//-------------------------------------------

	// 作成途中のファイル群を取得
	protected ArrayList<String> mProjects = new ArrayList<String>();
	/**
	 * Created in onCreate; every load and delete goes through this one instance.
	 */
	protected CBDataManager dataManager;

	/**
	 * Projectファイル一覧をmProjectsに読み込む
	 */
	protected void LoadProjectList() {
		// 保存場所
		final String DATA_FOLDER_PATH = EpApp.getAppContext().getExternalFilesDir(null) + "/data";	// デフォルトフォルダ
		final String PHOTOBOOK_FOLDER_PATH = DATA_FOLDER_PATH +"/" + "EpsonPhotoBook";						// モデルファルダ

		// ProjectName検索
		File samplePath = new File( PHOTOBOOK_FOLDER_PATH );
		// File.list returns null when the folder is missing or unreadable, and in that case
		// mProjects keeps its old contents. The order of names is not defined, so display order
		// comes from the load task's sort.
		String names[] = samplePath.list();
		if ( names != null )	{
			mProjects.clear();
			for ( int i = 0 ; i < names.length ; ++i ) {
				// Stores full paths, which LoadBookData, deleteBookData and the Project extra
				// receive.
				mProjects.add( PHOTOBOOK_FOLDER_PATH + "/" + names[ i ] );
			}
		}
	}

	/**
	 * メモリ使用量をログに出力する
	 * @return 使用中のメモリ量
	 */
	private float LogMemory( String tag ) {
		// Runtime figures are in bytes and are divided by 1048576 to print megabytes, e.g.
		// 268435456 bytes prints 256.00MB. The return value is used bytes.
		Runtime runtime = Runtime.getRuntime();
		float max = runtime.maxMemory();
		float total = runtime.totalMemory();
		float free = runtime.freeMemory();
		float used = total - free;
		EpLog.d( "LogMemory",
				String.format( "max:%.2fMB total:%.2fMB free:%.2fMB used:%.2fMB %s",
						max / 1048576f, total / 1048576f, free / 1048576f, used / 1048576f, tag ));
		return used;
	}

	/**
	 * フォルダを移動する
	 */
	private boolean moveFolder( String srcPath, String dstPath ) {
		return copyFolder( srcPath, dstPath, true );
	}

	/**
	 * フォルダをコピーする
	 * @param deleteSrc コピー成功後にコピー元を削除するか
	 */
	private boolean copyFolder( String srcPath, String dstPath, boolean deleteSrc ) {
		// The destination's parent directories are created first; a destination with no parent
		// returns false at once.
		File parent = new File( dstPath ).getParentFile();
		boolean result = false;
		if ( parent == null ) {
			return false;
		}
		parent.mkdirs();
		File dst = new File( dstPath );
		File src = new File( srcPath );
		try {
			result = EpFile.dirCopy( src, dst );
			// The source is deleted only when the copy reports success; an IOException leaves the
			// source and returns false.
			if ( result && deleteSrc ) {
				EpFile.deleteFoler( srcPath );
			}
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * プロジェクト情報コンパレータ(新しい順)
	 */
	public class BookComparator implements Comparator<ProjectInfo>  {
		@Override
		public int compare( ProjectInfo first, ProjectInfo second) {
			// Returns -1 when the first project is newer, so larger times sort first, e.g. times
			// 200 and 100 come out as 200, 100.
			if ( first.time > second.time )	{
				return -1;
			}

			return 1;
		}
	}
}
