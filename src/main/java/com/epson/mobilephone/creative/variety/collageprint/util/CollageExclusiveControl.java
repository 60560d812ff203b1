package com.epson.mobilephone.creative.variety.collageprint.util;

/**
 * A one-shot gate: request() lets one caller through and then closes until permit() is called.
 */
public class CollageExclusiveControl {

	String LOGTAG = "CollageExclusiveControl";

	/** アクセスの承認ステータス */
	private boolean mAccept = true;

	/** アクセスグループ識別 */
	private int mPosition = -1;

	/**
	 * アクセスを許可する
	 */
	public void permit(){
		mAccept = true;
		return;
	}

	/**
	 * アクセスを禁止する
	 */
	public void forbid(){
		mAccept = false;
		return;
	}

	/**
	 * 現在のステータスでアクセスが許可されるか
	 *
	 * @return true:許可/false:禁止(例えばそのまま処理を終了する
	 */
	public boolean request(){
		if(mAccept == true){
			//許可
			forbid();	// いったん次の参照を禁止
			return true;
		}
		//禁止
		return false;
	}

	/**
	 * アクセスグループ分け/グループが違う場合禁止にする
	 *
	 * @param position グループ
	 * @return true:許可/false:禁止
	 */
	public boolean category(int position){
		// A new group must pass the gate; the same group always reopens it and passes.
		if(mPosition != position){
			// mPosition is not updated here; only position() changes the group.
			return request();
		}
		permit();
		return true;
	}

	/**
	 * アクセスグループの設定
	 *
	 * @param nPosition アクセスグループ
	 */
	public void position(int nPosition){
		mPosition = nPosition;
	}
}
