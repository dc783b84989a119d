/*
 * User profiles are read through three tiers: an in-memory map, the SQLite users table and the
 * server. getUserInfo returns the map entry if there is one. Otherwise it returns the database
 * copy at once, or defaults when there is no row, and starts a fetch that fills the map, upserts
 * the row and then calls the callback on the main thread. Only a successful fetch fills the map,
 * so until one completes, every call re-reads the database and starts another request.
 */
package com.android.airayi.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.PersonInfoBean;
import com.android.airayi.database.MessageDatabaseHelper;
import com.android.airayi.model.HttpClient;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.system.AppState;
import com.android.airayi.util.JsonParser;

import java.util.concurrent.ConcurrentHashMap;

public class UserInfoRepository extends ApiBase {

	protected UserInfoRepository() {
		super(null);
	}
	
    /**
     * Keyed by user id and written only on fetchUserInfo's success path, never by database reads.
     */
    private final static ConcurrentHashMap<Long, CachedUserInfo> userCache = new ConcurrentHashMap<Long, CachedUserInfo>(); 
    
	// 获取用户信息，先从数据库中读取，再在线更新
	public static CachedUserInfo getUserInfo(long userId, ResultCallback<CachedUserInfo> callback) {
		// A cache hit returns without a network call and without calling the callback, so callers
		// must use the return value.
		if (userCache.get(userId) != null) {
			return userCache.get(userId);
		}
		CachedUserInfo cachedUserInfo = loadUserFromDb(userId);
		// The fetch starts even when the database had a row, so a fresher instance may arrive
		// later through the callback.
		fetchUserInfo(userId, callback);
		
		return cachedUserInfo;
	}
	
    public static class CachedUserInfo extends PersonInfoBean {
    	public long userId;
    	public String userIdString;

    	/**
    	 * These defaults stand when no row exists, e.g. id 42 gives NickName "", AvatarUrl "",
    	 * Gender 1 and userIdString "42".
    	 */
    	public CachedUserInfo(long userId)
    	{
    		this.userId = userId;
    		this.NickName = "";
    		this.AvatarUrl = "";
    		this.Gender = 1;
    		userIdString = String.format("%d", userId); 
    	}
    	
    	public CachedUserInfo() {
		}
    }
    
	/**
	 * Upserts one row, with a lookup by id choosing between update and insert. Because the method
	 * is synchronized on the class, two concurrent saves of the same new id cannot both find no
	 * row and both insert.
	 */
	public static synchronized void saveUserToDb(CachedUserInfo userInfo) {
		ContentValues cv = new ContentValues();
		cv.put("id", userInfo.userId);
		cv.put("name", userInfo.NickName);
		cv.put("avatarurl", userInfo.AvatarUrl);
		cv.put("phone", userInfo.Phone);
		cv.put("role", userInfo.Role);
		cv.put("is_power_phone", userInfo.IsPowerPhone);
		cv.put("isvip", userInfo.IsVip);
		cv.put("age", userInfo.Age);
		cv.put("workage", userInfo.WorkAge);
		cv.put("sign", userInfo.Sign);
		cv.put("area", userInfo.Area);
		cv.put("introduction", userInfo.Introduction);
		cv.put("gender", userInfo.Gender);
		cv.put("organization", userInfo.Organization);
		cv.put("fdcount", userInfo.FdCount);
		cv.put("transaction_count", userInfo.TransactionCount);
		cv.put("score", userInfo.Score);
		cv.put("recive_order_count", userInfo.ReciveOrderCount);
		cv.put("service_order_count", userInfo.ServiceOrderCount);
		cv.put("study_course_id", userInfo.StudyCourseId);
		cv.put("study_course_title", userInfo.StudyCourseTitle);
		cv.put("study_course_cove", userInfo.StudyCourseCove);
		cv.put("isauth", userInfo.IsAuth);
		cv.put("isboss", userInfo.IsBoss);

		SQLiteDatabase db = MessageDatabaseHelper.getInstance().getWritableDatabase();
		boolean needUpdate = false;
		Cursor cursor = db.rawQuery("select id from users where id=?", new String[] {("" + userInfo.userId)});
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				needUpdate = true;
			}
			cursor.close();
		}
		if (needUpdate)
		{
			db.update("users", cv, "id=?", new String[] {("" + userInfo.userId)});
		}
		else
		{
			db.insert("users", null, cv);
		}
	}

	/**
	 * Starts from the CachedUserInfo(userId) defaults and overwrites them only if a row exists, so
	 * a missing user never yields null.
	 */
	public static CachedUserInfo loadUserFromDb(long userId) {
		CachedUserInfo cachedUserInfo = new CachedUserInfo(userId);

		SQLiteDatabase db = MessageDatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from users where id=?", new String[] {("" + userId)});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cachedUserInfo.NickName = cursor.getString(cursor.getColumnIndex("name"));
				cachedUserInfo.AvatarUrl = cursor.getString(cursor.getColumnIndex("avatarurl"));
				cachedUserInfo.Phone = cursor.getString(cursor.getColumnIndex("phone"));
				cachedUserInfo.Role = cursor.getInt(cursor.getColumnIndex("role"));
				// Booleans read back as true only when the stored integer is exactly 1.
				cachedUserInfo.IsPowerPhone = cursor.getInt(cursor.getColumnIndex("is_power_phone")) == 1;
				cachedUserInfo.IsVip = cursor.getInt(cursor.getColumnIndex("isvip")) == 1;
				cachedUserInfo.Age = cursor.getInt(cursor.getColumnIndex("age"));
				cachedUserInfo.WorkAge = cursor.getInt(cursor.getColumnIndex("workage"));
				cachedUserInfo.Sign = cursor.getString(cursor.getColumnIndex("sign"));
				cachedUserInfo.Area = cursor.getString(cursor.getColumnIndex("area"));
				cachedUserInfo.Introduction = cursor.getString(cursor.getColumnIndex("introduction"));
				cachedUserInfo.Gender = cursor.getInt(cursor.getColumnIndex("gender"));
				cachedUserInfo.Organization = cursor.getString(cursor.getColumnIndex("organization"));
				cachedUserInfo.FdCount = cursor.getInt(cursor.getColumnIndex("fdcount"));
				cachedUserInfo.TransactionCount = cursor.getInt(cursor.getColumnIndex("transaction_count"));
				cachedUserInfo.Score = cursor.getFloat(cursor.getColumnIndex("score"));
				cachedUserInfo.ReciveOrderCount = cursor.getInt(cursor.getColumnIndex("recive_order_count"));
				cachedUserInfo.ServiceOrderCount = cursor.getInt(cursor.getColumnIndex("service_order_count"));
				cachedUserInfo.StudyCourseId = cursor.getInt(cursor.getColumnIndex("study_course_id"));
				cachedUserInfo.StudyCourseTitle = cursor.getString(cursor.getColumnIndex("study_course_title"));
				cachedUserInfo.StudyCourseCove = cursor.getString(cursor.getColumnIndex("study_course_cove"));
				cachedUserInfo.IsAuth = cursor.getInt(cursor.getColumnIndex("isauth")) == 1;
				cachedUserInfo.IsBoss = cursor.getInt(cursor.getColumnIndex("isboss")) == 1;
			}

			cursor.close();
		}

		return cachedUserInfo;
	}

	/**
	 * Parsing, the cache put and the database write run inside HttpClient's callback, and only the
	 * user callback is posted to AppState.mainHandler. A failure is ignored and the callback is
	 * not called.
	 */
	public static void fetchUserInfo(final long userId, final ResultCallback<CachedUserInfo> callback) {
		UserSession session = UserSession.getInstance();
		String url = "https://mdev.raltenex.com/2.0/user/userdetail/" + session.getUserId() + "/"
				+ session.getToken() + "/" + userId;
		HttpClient.get(url, new HttpClient.StringCallback() {
			@Override
			public void onFailure(String s) {

			}

			@Override
			public void onSuccess(String responseString) {
				BaseBean beanResponse = JsonParser.parseBean(responseString, CachedUserInfo.class);
				// A null parse, a failed result or empty data all return here without touching the
				// cache, the database or the callback.
				if (beanResponse == null || !beanResponse.isResultSuccess() || !beanResponse.hasData()) {
					return;
				}

				final CachedUserInfo cachedUserInfo = (CachedUserInfo) beanResponse.Message.Data.get(0);
				// Both id fields are set from the argument, so the cache key, the stored id and
				// the object agree.
				cachedUserInfo.userId = userId;
				cachedUserInfo.userIdString = "" + userId;

				userCache.put(userId, cachedUserInfo);
				saveUserToDb(cachedUserInfo);
				
				AppState.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// callback may be null, in which case the fetch only refreshes the cache
						// and the database.
						if (callback != null) {
							callback.success(cachedUserInfo);
						}
					}
				});
			}
		});
	}
}
