/*
 * Shows the usage guide screen by inflating the activity_main layout; it holds no state and no
 * other logic.
 */
package jp.rendalio.mephotowidget2;

import android.app.Activity;
import android.os.Bundle;

/*
 * 概要
 * 使い方ガイド（ランチャーから起動）
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
