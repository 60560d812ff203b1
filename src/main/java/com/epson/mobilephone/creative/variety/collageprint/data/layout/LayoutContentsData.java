/*
 * Describes a content configuration as a list of categories, each with names, sub-ids and a list
 * of file entries, and answers path and id lookups over it. The inner classes are non-static and
 * need an enclosing instance, so callers build the tree through createCategory, createName and
 * createObject. Each outer lookup walks the categories in list order, delegates to the matching
 * per-category method and returns the first non-null answer, or null when nothing matches. Path
 * results join the category id and a file name with File.separator.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.io.File;
import java.util.ArrayList;

public class LayoutContentsData implements CollagePrint.CollagePrintDefine {
	//---------------------------------------------------------------
	// Inner class
	//---------------------------------------------------------------
	public class Category {
		public class Name {
			String lang;
			String name;
			public String getLang() {
				return lang;
			}
			public void setLang(String lang) {
				this.lang = lang;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
		}
		/**
		 * Inside Category this name hides java.lang.Object, so Object in the methods below means
		 * this entry type.
		 */
		public class Object {
			String fileName;
			/**
			 * Paper size ids that this entry accepts; isPaperSizeID compares against them ignoring
			 * case.
			 */
			ArrayList<String> paperSizeIds;
			String thumbnail;
			boolean newContents;
			/**
			 * Package-private, so code outside this package creates entries through
			 * Category.createObject.
			 */
			Object() {
				paperSizeIds = new ArrayList<String>();
			}
			
			public String getFileName(){
				return fileName;
			}
			public String getBgName(){
				// Returns the characters at indexes 4 through 8 of the file name, so a name
				// shorter than nine characters makes substring throw.
				return fileName.substring( 4, 9 );//xy_box_mul　みたいな感じ
			}
			public String getId() {
				return CollageImageLoader.getName(fileName);
			}
			public void setFileName(String fileName) {
				this.fileName = fileName;
			}
			public String getThumbnail() {
				return thumbnail;
			}
			public String getName() {
				return getId();
			}
			public void setThumbnail(String thumbnail) {
				this.thumbnail = thumbnail;
			}
			public void addPaperSizeID( String paperSizeId ) {
				paperSizeIds.add( paperSizeId );
			}
	        public boolean isPaperSizeID( String paperSizeId ) {
	            for( String paper : paperSizeIds ) {
	                if( paper.equalsIgnoreCase(paperSizeId) ) {
	                    return true;
	                }
	            }
	            return false;
	        }
			public boolean isNewContents() {
				return newContents;
			}
			public void setNewContents( boolean newContents ) {
				this.newContents = newContents;
			}
		}
		
		String id;
		String function;
		ArrayList<Name> names;
		String note;
		String thumbnail;
		int layout;
		boolean root;
		ArrayList<String> subids;
		ArrayList<Object> objects;
		boolean newContents;
		ContentItem.ITEM_TYPE type;
		
		/**
		 * Starts with empty lists so that add, get and size calls work before any data is loaded.
		 */
		Category() {
			names = new ArrayList<Name>();
			subids = new ArrayList<String>();
			objects = new ArrayList<Object>();
		}
		
		/**
		 * Compares each entry's id with the given name ignoring case. It returns the entry's own
		 * spelling of the id, or null when none matches.
		 */
		public String getMatchId( String fileName ) {
			for(Object obj : objects) {
				String id = obj.getId();
				if( id.equalsIgnoreCase(fileName) ) {
					return id;
				}
			}
			return null;
		}

		// レイアウトカテゴリID取得
		public String getCategoryId()
		{
			return id;
		}
		
		public ContentItem.ITEM_TYPE getItemType()
		{
			return type;
		}
		public void setItemType( ContentItem.ITEM_TYPE type )
		{
			this.type = type;
		}
		// フル・ファイル名からデータファイルのパスを返却する
		// ファイル名で検索し、カテゴリIDと合成して返却する
		// 該当するフル・ファイル名が無い場合は null を返却する
		public String getItemPathName( String fullName ) {
			for(Object obj : objects) {
				String name = obj.getFileName();
				if( name.equalsIgnoreCase( fullName ) ) {
					// For example, with category id "cat" and a stored name "Item.png", the
					// argument "item.png" yields "cat" + separator + "Item.png", keeping the
					// stored case.
					return id+File.separator+name;
				}
			}
			return null;
		}

		public String getItemPathNamePreName( String fullName ){
			for(Object obj : objects) {
				String check = obj.getFileName();
				// A stored name without '-' gives lastIndexOf -1, and substring throws. Example:
				// the stored name "abc-01.png" cuts to "abc"; the argument "ABC-02.png" cut at the
				// same index gives "ABC", which matches, so the path to "abc-01.png" is returned.
				String temp = check.substring(0, check.lastIndexOf("-") );
				// The cut point comes from the stored name; an entry whose prefix is longer than
				// fullName is skipped.
				if( fullName.length() >= temp.length() && temp.equalsIgnoreCase( fullName.substring( 0, check.lastIndexOf("-") ) ) ) {
					return id+File.separator+check;//コンテンツファイルが入っているファイルまでのpath
				}
			}
			return null;
		}

		public String getThumbnailPathName( String fullName ) {
			for( Object obj : objects ) {
				// The argument's name is the same on every pass; only the entry's thumbnail name
				// changes from one entry to the next.
				String name = CollageImageLoader.getName( fullName );
				String thumbnail = obj.getThumbnail();
				if( name.equalsIgnoreCase( CollageImageLoader.getName( thumbnail ) ) ) {
					// The returned path is built from the argument fullName under the "infofiles"
					// folder, not from the stored thumbnail name.
					return "infofiles"+File.separator+id+File.separator+fullName;
				}
			}
			return null;
		}
		
		public String getJsonPathName( String fullName ) {
			for( Object obj : objects ) {
				String id = obj.getId();
				if( id.equalsIgnoreCase(fullName) ) {
					// this.id is needed here because the local id holds the entry's id. The result
					// joins the category id with the argument.
					return this.id+File.separator+fullName;
				}
			}
			return null;
		}
		
		public Name createName() {
			return new Name();
		}
		public Object createObject() {
			return new Object();
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getFunction() {
			return function;
		}
		public void setFunction(String function) {
			this.function = function;
		}
		public void addName(Name name) {
			names.add(name);
		}
		public Name getName(int index) {
			return names.get(index);
		}
		public String getNote() {
			return note;
		}
		public void setNote(String note) {
			this.note = note;
		}
		public String getThumbnail() {
			return thumbnail;
		}
		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
		public int getLayout() {
			return layout;
		}
		public void setLayout(int layout) {
			this.layout = layout;
		}
		public boolean isRoot() {
			return root;
		}
		public void setRoot(boolean root) {
			this.root = root;
		}
		public void addSubid(String subid) {
			subids.add(subid);
		}
		public String getSubid(int index) {
			return subids.get(index);
		}
		public boolean isNewContents() {
            return newContents;
        }
        public void setNewContents( boolean newContents ) {
            this.newContents = newContents;
        }
        public void addObject(Object object) {
			objects.add(object);
		}
		public ArrayList<Object> getObject() {
			return objects;
		}
		public Object getObject(int index) {
			return objects.get(index);
		}
		public int getObjectSize() {
			return objects.size();
		}
	}
	
	// ファイル名からIDを返却する
	// ファイル名で検索し、カテゴリIDを返却する
	// 該当するフル・ファイル名が無い場合は null を返却する
	public String getLayoutCategoriesId( String fileName ) {
		// Returns the id of the first category that has a match, not the id of the matched entry.
		for( Category category : categories ) {
			String match = category.getMatchId( fileName );
			if( match != null ) {
				return category.getId();
			}
		}
		return null;
	}

	//---------------------------------------------------------------
	// a. Field
	//---------------------------------------------------------------
	String LOGTAG = "LayoutContentsData";

	private ArrayList<Category> categories;
	private int version;
	private String folder;

	//---------------------------------------------------------------
	// b. Constructor
	//---------------------------------------------------------------
	public LayoutContentsData() {
		categories = new ArrayList<Category>();
	}

	//---------------------------------------------------------------
	// c. Accessor
	//---------------------------------------------------------------
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	// フル・ファイル名からデータファイルのパスを返却する
	// ファイル名で検索し、カテゴリIDと合成して返却する
	// 該当するフル・ファイル名が無い場合は null を返却する
	public String getItemPathName( String fullName ) {
		for( Category category : categories ) {
			String name = category.getItemPathName( fullName );
			if(name != null) return name;
		}
		return null;
	}

	public String getJsonPathName( String fullName ) {
		for( Category category : categories ) {
			String name = category.getJsonPathName( fullName );
			// For example, a category "cat" with an entry whose id is "x" gives "cat/x/_info.json"
			// where the separator is '/'.
			if(name != null) return name+File.separator+"_info.json";
		}
		return null;
	}

	public String getItemFolder( String fullName ) {
		for( Category category : categories ) {
			String name = category.getJsonPathName( fullName );
			// Uses the same lookup as getJsonPathName, but returns the entry folder with a
			// trailing separator.
			if(name != null) return name+File.separator;
		}
		return null;
	}

	public String getThumbnailPathName( String fullName ) {
		for( Category category : categories ) {
			String name = category.getThumbnailPathName( fullName );
			if(name != null) return name;
		}
		return null;
	}

	public String getItemPathNamePreName( String fullName, String id ){// 同じカテゴリ内にあるcontents configから似たファイル名のpathを探して返す。
		for( Category category : categories ) {
			// Only a category whose id equals the given id exactly is searched. Within it, the
			// first entry that shares the prefix before the last '-' wins.
			if(category.getId().equals(id) ){
				String name = category.getItemPathNamePreName( fullName );
				if(name != null) return name;
			}
		}
		return null;
	}

	// コンフィグデータからコンテントのカテゴリを返す。
	public String getItemCategoryId( String category, String contentName ){

		for( Category config : categories ) {
			// The category function must equal the argument exactly. After that, any stored file
			// name that contains contentName counts, so "red" also matches "dark_red.png".
			if(config.getFunction().equals(category)){
				ArrayList<Category.Object> obj = config.getObject();
				if(obj != null && !obj.isEmpty()){
					for( Category.Object data : obj ) {
						if( data.getFileName().contains(contentName)){
							return config.getId();
						}
					}
				}
			}
		}
		return null;
	}

	public Category createCategory() {
		return new Category();
	}
	
	public void addCategory(Category category) {
		// Categories keep the order in which they are added, and that order decides which one wins
		// in every lookup above.
		categories.add(category);
	}
	
	public Category getCategory(int index) {
		return categories.get(index);
	}
	
	public ArrayList<Category> getCategory() {
		return categories;
	}
	
	public int getCategorySize() {
		return categories.size();
	}
	
	public void setVersion( int index ) {
		version = index;
	}
	public int getVersion() {
		return version;
	}

}
