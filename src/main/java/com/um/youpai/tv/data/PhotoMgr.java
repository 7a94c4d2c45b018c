/*
 * Process-wide index of found photos, grouped two ways: by day string in dateMap and by folder
 * path in dirMap. getDefault lazily creates the single instance. addPhoto puts each photo into
 * both maps and clears both when the storage path changes; delPhoto removes a photo from both.
 * dateMap orders days newest first through DateComparator, and dirMap orders folder paths with a
 * Chinese-locale Collator. Public methods other than the tempBitmap ones are synchronized, and
 * readers get new arrays or copied lists.
 */
package com.um.youpai.tv.data;

import android.graphics.Bitmap;

import com.um.youpai.tv.utils.TimeUtil;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/*
 * 照片管理者
 */
public class PhotoMgr {

    private static PhotoMgr mgr;
    private TreeMap<String, ArrayList<Photo>> dateMap;
    private TreeMap<String, ArrayList<Photo>>  dirMap;
    private Bitmap tempBitmap = null;
    /**
     * Storage root of the photos held, set by the first addPhoto call.
     */
    private String storagePath;
 
    private PhotoMgr() {
        dateMap = new TreeMap<String, ArrayList<Photo>>(new DateComparator());
        dirMap = new TreeMap<String, ArrayList<Photo>>(Collator.getInstance(Locale.CHINA));
    }
    
    public synchronized static PhotoMgr getDefault() {
        // Synchronized on the class, so concurrent first calls still create only one instance.
        return mgr == null ? mgr = new PhotoMgr() : mgr;
    }
    
    public synchronized boolean isPhotoEmpty() {
        return dateMap.keySet().isEmpty();
    }
    
    public void setTempBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            // Stores a mutable ARGB_8888 copy, so the caller may recycle its own bitmap
            // afterwards. A null or recycled argument leaves the held copy unchanged.
            tempBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        }
    }
    
    public Bitmap getTempBitmap() {
        return tempBitmap;
    }
    
    public void recycle() {
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
    }    
    
    /*
     * 添加照片
     * 
     * @param storagePath 存储路径
     * @param p 照片对象
     * @return true = 添加成功
     */
    public synchronized boolean addPhoto(String storagePath, Photo p) {
        if (this.storagePath == null) {
            this.storagePath = storagePath;
        }
        // A different storage path starts a fresh index; for example, photos from "/a" are dropped
        // when the first "/b" photo arrives.
        if (!this.storagePath.equals(storagePath)) {
            clearPhotos();
            this.storagePath = storagePath;
        }
        // The non-short-circuit | makes sure the photo is added to both maps even if the first add
        // reports false.
        return addDatePhoto(p) | addDirPhoto(p);
    }
    
    /**
     * date must be a key currently in dateMap, and the photo's folder must be in dirMap. Emptied
     * lists have their keys removed, so getAllDate and getAllDir list only non-empty groups.
     */
    public synchronized boolean delPhoto(String date, Photo p) {
        ArrayList<Photo> list = dateMap.get(date);
        boolean b = list.remove(p);
        if (list.size() == 0) dateMap.remove(date);
        list = dirMap.get(p.getDirPath());
        // The result is true only if the photo was removed from both groups.
        b &= list.remove(p);
        if (list.size() == 0) dirMap.remove(p.getDirPath());
        return b;
    }
    /*
     * 添加至目录组
     */
    private boolean addDirPhoto(Photo p) {
        String path = p.getDirPath();
        if (dirMap.containsKey(path)) {
            ArrayList<Photo> list = dirMap.get(path);
            return list.add(p);
        } else {
            ArrayList<Photo> list = new ArrayList<Photo>();
            boolean isAdded = list.add(p);
            dirMap.put(path, list);
            return isAdded;
        }
    }
    
    /*
     * 添加至时间组
     */
    private boolean addDatePhoto(Photo p) {
        long time = p.getModifiedTime();
        // DateComparator parses keys as yyyy-MM-dd, so the string from TimeUtil.s2ymd needs that
        // form to be ordered correctly.
        String date = TimeUtil.s2ymd(time);
        if (dateMap.containsKey(date)) {
            ArrayList<Photo> list = dateMap.get(date);
            return list.add(p);
        } else {
            ArrayList<Photo> list = new ArrayList<Photo>();
            boolean isAdded = list.add(p);
            dateMap.put(date, list);
            return isAdded;
        }
    }
    
    public synchronized String[] getAllDate() {
        return dateMap.keySet().toArray(new String[] {});
    }
    
    public synchronized String[] getAllDir() {
        return dirMap.keySet().toArray(new String[] {});
    }
    
    public synchronized String  getPrevDate(String curDate) {
        // Because keys run newest first, lowerKey yields the adjacent newer day, or null at the
        // newest one.
        return curDate == null ? null : dateMap.lowerKey(curDate);
    }
    
    public synchronized String  getNextDate(String curDate) {
        // higherKey yields the adjacent older day, or null at the oldest one.
        return curDate == null ? null : dateMap.higherKey(curDate);
    }
    
    public synchronized Photo[] getPhotosByDate(String date) {
        if (dateMap.containsKey(date)) {
            ArrayList<Photo> list = dateMap.get(date);
            // Returns a new array, or null for an unknown day.
            return list != null ? list.toArray(new Photo[] {}) : null;
        }
        return null;
    }
    
    /**
     * Returns a copy of the day's list, so a search still adding to that day does not change it.
     */
    public synchronized ArrayList<Photo> getPhotosListByDate(String date) {
        ArrayList<Photo> list = dateMap.get(date);
        return list != null ? new ArrayList<Photo>(list) : null;
    }
    
    public synchronized Photo[] getPhotosByDir(String dir) {
        if (dirMap.containsKey(dir)) {
            ArrayList<Photo> list = dirMap.get(dir);
            return list != null ? list.toArray(new Photo[] {}) : null;
        }
        return null;
    }
    
    
    public synchronized void clearPhotos() {
        dateMap.clear();
        dirMap.clear();
    }
    
    /**
     * Orders day strings newest first by parsing them as yyyy-MM-dd and comparing in reverse;
     * nulls sort after every date.
     */
    class DateComparator implements Comparator<String> {

        @Override 
        public int compare(String lhs, String rhs) {
            if (rhs == null && lhs == null) return 0;
            if (lhs == null) return 1;
            if (rhs == null) return -1;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");   
            try {
                Date l = sdf.parse(lhs);
                Date r = sdf.parse(rhs);
                return r.compareTo(l);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
