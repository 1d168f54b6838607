/*
 * Writes and lists feedback rows through the content provider, using one shared instance built on
 * the first getInstance call. saveFeedback stores the caller's time as the added time, the modify
 * time and the sort key, and uses max(_id) plus one as the logic id it returns. getAllFeedback
 * orders rows by that sort key, so feedback comes back oldest first.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.taldalin.passwordbook.dao.PasswordBookProvider;

/**
 * 反馈表操作类
 */
public class UMFeedbackBiz {

	private static UMFeedbackBiz biz;
	private Context ctx;
	private ContentResolver resolver;

	private UMFeedbackBiz(Context ctx) {
		this.ctx = ctx;
		this.resolver = ctx.getContentResolver();
	}

	public static synchronized UMFeedbackBiz getInstance(Context ctx) {
		if (biz == null) {
			biz = new UMFeedbackBiz(ctx);
		}
		return biz;
	}

	// 获取所有的反馈
	public Cursor getAllFeedback() {
		// The caller must close the returned cursor.
		return resolver.query(PasswordBookProvider.FEEDBACK_CONTENT_URI,
				null, null, null, "COL_SORT_KEY");
	}

	// 添加反馈
	public long saveFeedback(long addTime, String content,
			String type) {
		// With existing _id values 1 to 4, the new row gets logic id 5, which is also the return
		// value.
		long logicId = getLogicId();
		ContentValues values = new ContentValues();
		values.put("COL_ADDED_TIME", addTime);
		values.put("COL_CONTENT", content);
		values.put("COL_IS_DEL", 0);
		values.put("COL_LOGIC_ID", logicId);
		values.put("COL_MODIFY_TIME", addTime);
		values.put("COL_SERVER_ID", 0);
		// The sort key is the add time, which gives getAllFeedback its time order.
		values.put("COL_SORT_KEY", addTime);
		values.put("COL_TYPE", type);
		this.resolver.insert(PasswordBookProvider.FEEDBACK_CONTENT_URI, values);
		return logicId;
	}

	// 获取下一条数据的逻辑编号
	protected long getLogicId() {
		// An empty table yields a NULL MAX, read as 0, so the first id is 1.
		Cursor c = resolver.query(PasswordBookProvider.FEEDBACK_CONTENT_URI,
				new String[] { " max(_id)" }, null,
				null, null);
		long logicId = 0;
		if (c != null) {
			c.moveToFirst();
			logicId = c.getLong(0);
			c.close();
		}
		return logicId + 1;
	}
}
