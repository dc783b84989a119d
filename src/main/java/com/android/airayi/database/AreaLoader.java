/*
 * Loads province and city lists from a bundled SQLite file, which is copied from assets into the
 * app's database directory on first use. preloadAreas runs the copy, the province query and the
 * city queries on a background thread so that later calls are served from the static caches.
 * getProvinces fills the provinces cache from hat_province. getAllCities builds one city list per
 * province, in the same order, by calling getCities with each province id, so provinces must be
 * loaded before getAllCities runs. Each query opens its own database handle and closes it
 * afterwards.
 */
package com.android.airayi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.airayi.bean.json.AreaBean;
import com.android.airayi.util.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Description: 地区地址信息加载工具(从数据库读出地区地址信息）
 */
public class AreaLoader {

    /**
     * Static cache shared by all callers and reloaded only while it is null or empty.
     */
    private static ArrayList<AreaBean> provinces;
    /**
     * cities.get(i) holds the cities of provinces.get(i).
     */
    private static ArrayList<ArrayList<AreaBean>> cities;

    public static final String TAG = "b";

    /**
     * 预加载地址信息（省、市）
     */
    public static void preloadAreas(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Order matters here: getAllCities iterates the provinces cache, so getProvinces
                // must fill it first.
                copyAreaDbFromAssets(context);
                getProvinces(context);
                getAllCities(context);
            }
        }).start();
    }

    /**
     * 读取所有省份 每个AreaBean保存id、name信息
     * @return 返回 ArrayList<AreaBean>
     */
    public static synchronized ArrayList<AreaBean> getProvinces(Context context) {
        // An empty cache counts as not loaded, so a database with no provinces is queried again on
        // every call.
        if (provinces == null || provinces.size() == 0) {
            provinces = new ArrayList<>();
            SQLiteDatabase db = openAreaDatabase(context);
            if (db != null) {
                Cursor cursor = db.rawQuery("select * from hat_province", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("province_id"));
                        String name = cursor.getString(cursor.getColumnIndex("province"));
                        // Provinces have no parent, so father is 0.
                        AreaBean area = new AreaBean(id, name, 0);
                        provinces.add(area);
                    }
                    cursor.close();
                }
                db.close();
            }
        }
        return provinces;
    }

    /**
     * 读取所有省份下的市  每一级列表的多个AreaBean保存id、name信息 和该市的父级省份id，即 father 信息
     * @return 返回 ArrayList<ArrayList<AreaBean>>，顺序与省份列表一致
     */
    public static synchronized ArrayList<ArrayList<AreaBean>> getAllCities(Context context) {
        //市列表为空的时候才需要加载
        if (cities == null || cities.size() == 0) {
            // Example: provinces [A(id 1), B(id 2)] produce [cities where father=1, cities where
            // father=2].
            cities = new ArrayList<>();
            //二维循环，外层的省份对应的子级市
            for (AreaBean province : provinces) {
                ArrayList<AreaBean> provinceCities = getCities(context, province.getId());
                cities.add(provinceCities);
            }
        }
        return cities;
    }

    /**
     * 根据省份id读取对应市信息
     * @param provinceId 省份id
     */
    public static ArrayList<AreaBean> getCities(Context context, int provinceId) {
        // This result is not cached and the method is not synchronized. Each call runs a fresh
        // query and returns a new list, which is empty if the database cannot be opened.
        ArrayList<AreaBean> cities = new ArrayList<>();
        SQLiteDatabase db = openAreaDatabase(context);
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hat_city where father=?", new String[]{"" + provinceId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("city_id"));
                    String name = cursor.getString(cursor.getColumnIndex("city"));
                    cities.add(new AreaBean(id, name, provinceId));
                }
                cursor.close();
            }
            db.close();
        }
        return cities;
    }

    /**
     * 打开数据库
     */
    public static SQLiteDatabase openAreaDatabase(Context context) {
        String areaDbName = getAreaDbPath(context);
        // The asset is copied only when the file is missing; an existing file is reused as it is.
        if (!new File(areaDbName).exists()) {
            copyAreaDbFromAssets(context);
        }

        SQLiteDatabase db = null;
        try {
            // db stays null on failure, so callers skip their query and keep an empty list.
            db = SQLiteDatabase.openOrCreateDatabase(areaDbName, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Logger.error(TAG, "getAreaDatabaseError ", e);
        }
        return db;
    }

    public static String getAreaDbPath(Context context) {
        return context.getDatabasePath("area.db").getAbsolutePath();
    }

    /**
     * 数据库文件不存在时从 assets 复制
     */
    private static void copyAreaDbFromAssets(Context context) {
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            String areaDbName = getAreaDbPath(context);
            // The copy is skipped when the file exists, so repeated calls from preloadAreas and
            // openAreaDatabase do nothing extra.
            if (new File(areaDbName).exists()) {
                return;
            }

            is = context.getAssets().open("area.db");
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(areaDbName);
            bos = new BufferedOutputStream(fos);
            int length = -1;
            byte[] buffer = new byte[2048];
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            bis.close();
            bos.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            Logger.error(TAG, "copyAreaDbSyncError ", e);
            // Deletes a partly written file so the existence check does not take it for a complete
            // copy next time.
            new File(getAreaDbPath(context)).delete();
        } finally {
            // Closing a buffered wrapper also closes the stream it wraps, so the raw stream is
            // closed directly only when its wrapper was never created.
            closeQuietly(bis != null ? bis : is);
            closeQuietly(bos != null ? bos : fos);
        }
    }

    /**
     * Ignores null and logs a failing close without rethrowing, so cleanup in finally cannot
     * replace the original error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
