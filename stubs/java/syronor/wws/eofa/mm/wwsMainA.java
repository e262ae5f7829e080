package syronor.wws.eofa.mm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * スタンドイン：ゲーム本体のビュー<br>
 * ゲームエンジンはこのプロジェクトにないため、単色を表示するだけの View。
 */
public class wwsMainA extends View {

	/** セットトップボックス版か（スマートフォン版なので false） */
	public static boolean KDDI_STB = false;

	public int DPI;
	public int KDDI;
	public int pause_flg;
	public int[] KAKIN_POINT_YEN = new int[4];
	public int[] KAKIN_POINT_BUY = new int[4];

	/** サウンド再生中か（音源はない） */
	boolean sound_flg = false;

	public wwsMainA(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1a, 0x3c, 0x6e));
	}

	public void resumeSound() {
		sound_flg = true;
	}

	public void stopSound() {
		sound_flg = false;
	}

	public void onDestroy() {
		stopSound();
	}

	/** auスマートパス版か */
	public int getSP() {
		return 1;
	}
}
