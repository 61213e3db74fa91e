/*
 * Static helpers that store and read PushMessage rows through xUtils DbUtils, creating a DbUtils
 * from the context on each call. Database errors are printed and logged, not thrown. save does
 * nothing for a null context or message. get returns null for a null context or on error;
 * otherwise it returns the rows whose uid column equals the given id.
 */
package com.melvatia.jds.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.melvatia.jds.bean.PushMessage;
import com.melvatia.jds.util.Logger;

import java.util.List;

public class PushMessageDbUtils {
	public static final String TAG = PushMessageDbUtils.class.getSimpleName();
	
	public static void save(Context context, PushMessage pushMessage){
		if(context!=null && pushMessage!=null){
			DbUtils dbUtils = DbUtils.create(context);
			try {
				// saveOrUpdate writes the row as a new record or over the existing one.
				dbUtils.saveOrUpdate(pushMessage);
			} catch (DbException e) {
				e.printStackTrace();
				Logger.d(TAG, "===== 数据库异常 save() =====");
			}
		}
	}
	
	public static List<PushMessage> get(Context context, String uid){
		List<PushMessage> messageList = null;
		
		if(context==null){
			return messageList;
		}else{
			DbUtils dbUtils = DbUtils.create(context);
			try {
				messageList = dbUtils.findAll(Selector.from(
						PushMessage.class).where("uid", "=", uid));
			} catch (DbException e) {
				e.printStackTrace();
				Logger.e(TAG, "===== 数据库异常 get() =====");
			}
		}
		
		return messageList;
	}
}
