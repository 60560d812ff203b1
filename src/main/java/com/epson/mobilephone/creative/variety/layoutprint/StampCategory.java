/*
 * Holds one stamp category: its number, name and thumbnail path, plus a list of stamp numbers that
 * grows one entry at a time through addStampDataNo.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * スタンプカテゴリ情報を保持するクラス
 */
class StampCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mStampCategoryNo;
    
    private String mStampCategoryName;
    
    private String mStampCategoryThumbnail;
    
    /**
     * Created empty in the constructor, so it is never null; getStampDataList hands out this same
     * list, so any change a caller makes to it is seen here.
     */
    private ArrayList<String> mSstampData;
    
    /**
     * コンストラクタ
     * @param index スタンプカテゴリ番号
     * @param name スタンプカテゴリ名称
     * @param thumbnail サムネイル
     */
    StampCategory(int index, String name, String thumbnail){
    		this.mStampCategoryNo       = index;
    		this.mStampCategoryName     = name;
    		this.mStampCategoryThumbnail = thumbnail;
    		
    		this.mSstampData = new ArrayList<String>();
    }
    
    /**
     * スタンプ情報追加
     * @param stampno スタンプ番号
     */
    public void  addStampDataNo(String stampno){
    	// Appends in call order with no check, so duplicates and null are kept and counted by
    	// getStampDataCount.
    	mSstampData.add(stampno);
    }

    /**
     * スタンプ情報数を取得する。
     * @return スタンプ情報数
     */
    public int    getStampDataCount(){
    	return mSstampData.size();
    }
    
    /**
     * スタンプ情報リストを取得する。
     * @return スタンプ情報リスト
     */
    public ArrayList<String>    getStampDataList(){
    	return mSstampData;
    }
    
    /**
     * サムネイルを取得する
     * @return サムネイル
     */
    public String    getStampCategoryThumbnail(){
    	return mStampCategoryThumbnail;
    }
}
