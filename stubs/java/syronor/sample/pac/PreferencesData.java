package syronor.sample.pac;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * スタンドイン：Syronor マーケットのデータ<br>
 * アプリＩＤの名前の SharedPreferences に、最後に更新した時刻を記録する。
 */
public class PreferencesData {

	private final SharedPreferences pref;

	public PreferencesData(Context context, String appId) {
		pref = context.getSharedPreferences(appId, Context.MODE_PRIVATE);
	}

	public void Updating_data() {
		pref.edit().putLong("last_update", System.currentTimeMillis()).commit();
	}
}
