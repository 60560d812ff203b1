/*
 * Keeps a size-limited disk cache of JPEG files keyed by source files, with least-recently-used
 * eviction. Each source path maps to a file in the cache directory named by a name-based UUID of
 * the path. mCacheFileInfoMap records each source's length and modification time, so getFile drops
 * an entry once its source changes. mTotalCacheSize sums the cache file sizes and trimToSize
 * evicts entries until it fits the limit. initialize must come first: it sets the directory and
 * restores the map from the journal that saveJournal serializes.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapCache
{
    private static final String JOURNAL_FILE_NAME = "journal.bin";
    private static final int JPEG_QUALITY = 90;

    /**
     * Access-ordered (third argument true), so each get and put moves a key to the end and
     * iteration starts at the least recently used entry, which trimToSize removes first. Keys are
     * source files, not cache files.
     */
    private LinkedHashMap<File, FileAttribute> mCacheFileInfoMap = new LinkedHashMap<File, FileAttribute>(32, 0.75f, true);

    /**
     * Byte limit for the summed cache file sizes; 10,000,000 unless initialize is given another.
     */
    private long mCacheSizeLimit = 10*1000*1000;
    /**
     * Sum of cache file lengths on disk, not of the source sizes in FileAttribute; add, remove,
     * clear and rescan keep it in step.
     */
    private long mTotalCacheSize;
    private File mCacheDirectory;

    private final ExecutorService mExecutorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Callable<Void> mCleanupCallable = new Callable<Void>()
    {
        public Void call() throws Exception
        {
            trimToSize();
            return null;
        }
    };

    /**
     * Snapshot of a source file's length and modification time when it was added, serialized with
     * the map; a null file leaves both at zero.
     */
    private static class FileAttribute implements Serializable
    {
        public long mFileSize;
        public long mModifiedTime;

        public FileAttribute(File file)
        {
            if (null == file) return;

            mFileSize = file.length();
            mModifiedTime = file.lastModified();
        }

        public boolean isSameAttribute(long fileSize, long modifiedTime)
        {
            return (mFileSize == fileSize && mModifiedTime == modifiedTime);
        }

        public boolean isSameAttribute(File file)
        {
            if (null == file) return false;
            return isSameAttribute(file.length(), file.lastModified());
        }
    }

    public boolean initialize(File cacheDirectory, int cacheSizeLimit)
    {
        // Set before the journal is restored, so the trim during restore already uses the new
        // limit.
        mCacheSizeLimit = cacheSizeLimit;
        return initialize(cacheDirectory);
    }

    public boolean initialize(File cacheDirectory)
    {
        if (! setCacheDirectory(cacheDirectory)) return false;

        restoreJournal();
        return true;
    }

    public boolean setCacheDirectory(File directory)
    {
        // Cleared first so a failure leaves no directory set; an existing path must be a readable
        // directory, and a missing one is created with its parents.
        mCacheDirectory = null;

        if (directory.exists())
        {
            if (!directory.isDirectory() || !directory.canRead())
            {
                return false;
            }
        }
        else if (!directory.mkdirs())
        {
            return false;
        }

        mCacheDirectory = directory;

        return true;
    }

    /**
     * No journal clears the map and deletes every file in the directory; a readable journal
     * replaces the map and is reconciled with the disk; an unreadable one is deleted and
     * everything cleared.
     */
    private synchronized void restoreJournal()
    {
        File journalFile = getJournalFile();
        if (! journalFile.exists())
        {
            clearCacheFileInfoMap();
            return;
        }

        ObjectInputStream ois = null;
        try
        {
            ois = new ObjectInputStream(new FileInputStream(journalFile));
            mCacheFileInfoMap = (LinkedHashMap<File, FileAttribute>)ois.readObject();
            // The journal stores no total, so it is recomputed from the files on disk before
            // orphan files are removed.
            calcTotalSizeAndDeleteNotExistEntry();
            deleteNoEntryCacheFile();
            return;
        }
        catch(IOException e)
        {
            // do nothing
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (ois != null)
            {
                try
                {
                    ois.close();
                }
                catch(IOException e)
                {
                    // do nothing
                }
            }
        }

        // Reached only when reading failed, since success returns above.
        if (journalFile.exists())
        {
            journalFile.delete();
        }
        clearCacheFileInfoMap();
    }

    private synchronized void calcTotalSizeAndDeleteNotExistEntry()
    {
        mTotalCacheSize = 0;
        Set<File> fileSet = mCacheFileInfoMap.keySet();
        HashSet<File> notExistFileSet = new HashSet<File>();

        for(File givenPathFile: fileSet)
        {
            File cacheFile = getCacheFile(givenPathFile.toString());
            if (! cacheFile.exists())
            {
                notExistFileSet.add(givenPathFile);
            }
            else
            {
                mTotalCacheSize += cacheFile.length();
            }
        }

        // Missing entries are removed after the loop, because removing from the map while
        // iterating its key set throws ConcurrentModificationException.
        for(File givenPathFile: notExistFileSet)
        {
            mCacheFileInfoMap.remove(givenPathFile);
        }

        trimToSize();
    }

    private synchronized void deleteNoEntryCacheFile()
    {
        // Returns at once when no cache directory is set; otherwise files not listed in the map are
        // removed.
        if (null == mCacheDirectory) return;

        Set<File> fileSet = mCacheFileInfoMap.keySet();
        int givenPathFileCount = fileSet.size();
        HashSet<File> cacheFileSet = new HashSet<File>(givenPathFileCount);
        // The journal is kept so it is not deleted as an orphan; File equality compares paths, so
        // names built on the same directory match the listing.
        cacheFileSet.add(getJournalFile());

        for(File givenPathFile: fileSet)
        {
            cacheFileSet.add(getCacheFile(givenPathFile.toString()));
        }

        for(File existFile: mCacheDirectory.listFiles())
        {
            if (cacheFileSet.contains(existFile)) continue;

            existFile.delete();
        }
    }

    public synchronized void trimToSize()
    {
        // Example: limit 10,000,000 and total 10,200,000; evicting a 300,000-byte entry leaves
        // 9,900,000 and the loop stops. If the map empties while the total is still over, next()
        // throws and clearing resets the total to zero, ending the loop.
        while(mTotalCacheSize > mCacheSizeLimit)
        {
            try
            {
                File toRemove = mCacheFileInfoMap.keySet().iterator().next();
                removeCacheFile(toRemove);
            }
            catch(Exception e)
            {
                clearCacheFileInfoMap();
            }
        }
    }

    public synchronized void removeCacheFile(File givenPathFile)
    {
        File cacheFile = getCacheFile(givenPathFile.toString());

        long fileSize = 0;
        if (null != cacheFile)
        {
            // File.length returns 0 for a missing file, so a vanished cache file subtracts
            // nothing.
            fileSize = cacheFile.length();
            cacheFile.delete();
        }

        mTotalCacheSize -= fileSize;
        mCacheFileInfoMap.remove(givenPathFile);
    }

    private synchronized void clearCacheFileInfoMap()
    {
        // Every file in the directory is deleted, journal included, so the disk matches the empty
        // map.
        mCacheFileInfoMap.clear();
        mTotalCacheSize = 0;

        if (null == mCacheDirectory) return;

        File[] fileList = mCacheDirectory.listFiles();
        for(File childFile: fileList)
        {
            childFile.delete();
        }
    }

    public synchronized void saveJournal()
    {
        File journalFile = getJournalFile();

        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(new FileOutputStream(journalFile));
            oos.writeObject(mCacheFileInfoMap);
            // The finally block still closes the stream; the deletion below runs only after a
            // failed write, so the next restoreJournal finds no partial journal and clears the
            // cache.
            return;
        }
        catch(IOException e)
        {
            Log.v("BitmapCache", "in saveJournal() exception <" + e.toString() +  ">");
            // do nothing
        }
        finally
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                }
                catch(IOException e)
                {
                    // do nothing
                }
            }
        }

        if (journalFile.exists())
        {
            journalFile.delete();
        }
    }

    private File getJournalFile()
    {
        return new File(mCacheDirectory, JOURNAL_FILE_NAME);
    }

    /**
     * Returns null when the source is not cached, has changed or its cache file is gone.
     */
    public synchronized Bitmap getBitmap(File givenPathFile)
    {
        File cacheFile = getFile(givenPathFile);
        if (null == cacheFile) return null;
        return BitmapFactory.decodeFile(cacheFile.toString());
    }

    public synchronized File getFile(File givenPathFile)
    {
        // This get counts as an access and moves the entry to most recent; a changed source has
        // its entry and cache file removed.
        FileAttribute fileAttr = mCacheFileInfoMap.get(givenPathFile);
        if (null == fileAttr) return null;
        if (!fileAttr.isSameAttribute(givenPathFile))
        {
            removeCacheFile(givenPathFile);
            return null;
        }

        File cacheFile = getCacheFile(givenPathFile.toString());
        if (!cacheFile.exists())
        {
            // The full rescan drops this and any other entry whose cache file vanished and
            // corrects the total.
            calcTotalSizeAndDeleteNotExistEntry();
            return null;
        }

        return cacheFile;
    }

    /**
     * Writes cache content to the given file and reports success; false makes addFile delete the
     * file and drop the entry.
     */
    public interface DataWriter
    {
        boolean writeData(File file);
    }

    static class BitmapDataWrite implements DataWriter
    {
        private Bitmap mBitmap;

        public BitmapDataWrite(Bitmap bitmap)
        {
            mBitmap = bitmap;
        }

        @Override
        public boolean writeData(File file)
        {
            OutputStream out = null;
            boolean isSuccess = false;

            try{
                out = new BufferedOutputStream(new FileOutputStream(file));
                mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                out.close();
                isSuccess = true;
            }catch(IOException e){
                // do nothing.
            } finally {
                // The stream is closed here only when the success path did not reach its own
                // close.
                if(!isSuccess && out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        // do nothing.
                    }
                }
            }
            return isSuccess;
        }
    }

    public void addBitmap(File path, Bitmap bitmap)
    {
        addFile(path, new BitmapDataWrite(bitmap));
    }


    /**
     * origSize lets a replacement adjust the total by the difference; replacing a 40,000-byte file
     * with a 55,000-byte one adds 15,000. The attribute is taken from the source path, and put
     * makes the entry most recent.
     */
    public void addFile(File path, DataWriter dataWriter)
    {
        File cacheFile = getCacheFile(path.toString());
        if (null == cacheFile)
        {
            return;
        }

        long origSize = 0;
        if (cacheFile.exists())
        {
            origSize = cacheFile.length();
        }

        // On failure the old file goes too, so its size leaves the total along with the entry.
        if (!dataWriter.writeData(cacheFile))
        {
            if (cacheFile.exists())
            {
                cacheFile.delete();
            }
            mCacheFileInfoMap.remove(path);
            mTotalCacheSize -= origSize;
            return;
        }

        long newSize = cacheFile.length();

        FileAttribute newFileAttr = new FileAttribute(path);
        mCacheFileInfoMap.put(path, newFileAttr);
        mTotalCacheSize += newSize - origSize;

        trimToSize();
    }

    private File getCacheFile(String orignalFileName)
    {
        // nameUUIDFromBytes gives a type 3 UUID that depends only on the bytes, so a path maps to
        // the same file across runs; getBytes uses the platform default charset.
        String cacheFilenName = UUID.nameUUIDFromBytes(orignalFileName.getBytes()).toString();
        return new File(mCacheDirectory, cacheFilenName + ".jpg");
    }
}
