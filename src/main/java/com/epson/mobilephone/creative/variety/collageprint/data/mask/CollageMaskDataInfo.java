/*
 * Keeps static lookup tables for ten mask images, built once on first use. Every public accessor
 * calls getInstance before reading, so the tables exist. Position i in the resource list and
 * position i in the id list name the same mask: index 0 pairs id "1" with mask_1.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.mask;

import com.epson.mobilephone.creative.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollageMaskDataInfo
{

	/**
	 * Stays null until the first accessor runs, after which getInstance reuses it.
	 */
	static CollageMaskDataInfo mCollageMaskDataInfo = null;
	static private ArrayList<Integer> mMaskList = null;
	static private HashMap<String, Integer> mMaskIdTable = null;
	static private ArrayList<String> mMaskIdList = null;

	/**
	 * Fills all three static tables. The order of mMaskList must match mMaskIdList, or index
	 * lookups pair an id with the wrong image.
	 */
	public CollageMaskDataInfo()
	{
		mMaskList = new ArrayList<Integer>();
		mMaskList.add(R.drawable.mask_1);
		mMaskList.add(R.drawable.mask_2);
		mMaskList.add(R.drawable.mask_3);
		mMaskList.add(R.drawable.mask_4);
		mMaskList.add(R.drawable.mask_5);
		mMaskList.add(R.drawable.mask_6);
		mMaskList.add(R.drawable.mask_7);
		mMaskList.add(R.drawable.mask_8);
		mMaskList.add(R.drawable.mask_9);
		mMaskList.add(R.drawable.mask_10);
		
		mMaskIdTable = new HashMap<String, Integer>();
		mMaskIdTable.put(	"1", R.drawable.mask_1);
		mMaskIdTable.put(	"2", R.drawable.mask_2);
		mMaskIdTable.put(	"3", R.drawable.mask_3);
		mMaskIdTable.put(	"4", R.drawable.mask_4);
		mMaskIdTable.put(	"5", R.drawable.mask_5);
		mMaskIdTable.put(	"6", R.drawable.mask_6);
		mMaskIdTable.put(	"7", R.drawable.mask_7);
		mMaskIdTable.put(	"8", R.drawable.mask_8);
		mMaskIdTable.put(	"9", R.drawable.mask_9);
		mMaskIdTable.put("10", R.drawable.mask_10);

		mMaskIdList = new ArrayList<String>();
		mMaskIdList.add(	0, 	"1");
		mMaskIdList.add(	1, 	"2");
		mMaskIdList.add(	2, 	"3");
		mMaskIdList.add(	3, 	"4");
		mMaskIdList.add(	4, 	"5");
		mMaskIdList.add(	5, 	"6");
		mMaskIdList.add(	6, 	"7");
		mMaskIdList.add(	7, 	"8");
		mMaskIdList.add(	8, 	"9");
		mMaskIdList.add(	9, 	"10");
	}

	private static CollageMaskDataInfo getInstance()
	{
		if (mCollageMaskDataInfo == null)
		{
			mCollageMaskDataInfo = new CollageMaskDataInfo();
		}
		return mCollageMaskDataInfo;
	}
	
	/**
	 * マスク画像の位置を取得。
	 * @param maseNo マスクID
	 * @return 位置。0スタート　見つからなかった場合はマイナス。
	 */
	public static int getMaskListIndex(String maseNo)
	{
		getInstance();
		// The lookup is exact string equality, so "3" gives 2, while "03" or "" gives -1.
		return mMaskIdList.indexOf(maseNo);
	}

	/**
	 * マスク画像のリソースIDを取得。
	 * @param maseNo マスクID
	 * @return リソースID。
	 */
	public static int getMaskResourceid(String maseNo)
	{
		getInstance();
		// The id must be a key from "1" to "10". Otherwise get returns null, and unboxing that
		// null into int throws NullPointerException.
		return mMaskIdTable.get(maseNo);
	}
	
	
	public static ArrayList<Integer> getMaskList()
	{
		getInstance();
		// Returns the shared static list itself, so any change a caller makes to it is seen by
		// every later caller.
		return mMaskList;
	}

	public static String getMaskId(int index)
	{
		getInstance();
		// Valid indexes are 0 to 9; getMaskId(9) returns "10", and anything outside that range
		// throws IndexOutOfBoundsException.
		return mMaskIdList.get(index);
	}

	public static int getMaskListSize()
	{
		getInstance();
		return mMaskList.size();
	}
}
