/*
 * Downloads a photo over HTTP GET into the app's download folder and returns the local file path.
 * DownloadPphoto first asks DownloadPhotoPath for the target name. That name is the last URL
 * segment, cut at its first '.'.
 */
package com.epson.mobilephone.creative.variety.facebookprint.common;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.sd.common.util.EpLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookPrintUtils {

	/*******************************************************************************
	 * 【概要】
	 *  Facebookから画像をダウンロードする時にファイル名を指定するためのパス作成
	 * 【引数】
	 * 
	 * 【戻り値】
	 *  DownloadPath : ダウンロードフォルダへのパス
	 *******************************************************************************/
	public static String DownloadPhotoPath( String urlPath ) {
		String FacebookUrl = urlPath; 
		// URLの最後から先頭に向かって '/' を探す。
		int iFirst = FacebookUrl.lastIndexOf('/');
		String DownloadPath = FacebookUrl.substring( iFirst );

		// 先頭から '.' を探す。
		iFirst = DownloadPath.indexOf('.');
		DownloadPath = DownloadPath.substring( 0, iFirst );


		// The slash stays and the extension is dropped.
		DownloadPath = CommonDefine.DOWNLOAD_FOLDER + DownloadPath;

		return DownloadPath;
	}

	
	/*******************************************************************************
	 * 【概要】
	 *  Facebookから画像をダウンロードする
	 * 【引数】
	 * 
	 * 【戻り値】
	 *  Path : ダウンロードした画像のファイルパス
	 *******************************************************************************/
	public static String DownloadPhoto( String urlPath ) throws IllegalStateException, IOException {
		HttpURLConnection connection = null;
		// The name is derived before connecting, so a bad URL shape fails before any network use.
		String DownloadPath = FacebookPrintUtils.DownloadPhotoPath(urlPath);
		try {
			URL url = null;
			try {
				url = new URL(urlPath);
				connection = (HttpURLConnection)url.openConnection();
				// Both timeouts are in milliseconds: 10 s for reads, 20 s to connect.
				connection.setReadTimeout(10 * 1000);
				connection.setConnectTimeout(20 * 1000);
				connection.setRequestMethod("GET");
				// A redirect is not followed, so a 3xx reply falls into the non-200 branch.
				connection.setInstanceFollowRedirects(false);
				connection.connect();
			
				// Only a 200 reply writes a file; any other code throws an IOException that
				// carries the code.
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					EpLog.d(url.getPath().toString());
					InputStream is = connection.getInputStream();
					DataInputStream dis = new DataInputStream(is);
					FileOutputStream fos = new FileOutputStream(DownloadPath);
					
					DataOutputStream dos = new DataOutputStream(fos);
					
					byte[] buf = new byte[1024*4];
					int num = 0;
					while(true) {
						num = dis.read(buf);
						if(num == -1) {
							break;
						}
						dos.write(buf, 0, num);
					}
					
					dis.close();
					fos.close();
					dis.close();
					is.close();
				} else {
					throw new IOException("HTTP response code: " + connection.getResponseCode());
				}
			} catch (Exception e) {
				// Every exception is logged, then rethrown; finally still disconnects.
				EpLog.e(e.getMessage());
				throw e;
			}

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return DownloadPath;
	}

}
