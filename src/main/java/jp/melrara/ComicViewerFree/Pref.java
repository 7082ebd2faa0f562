/*
 * Settings screen whose whole content is inflated from the preference XML resource; the framework
 * stores the values in the default shared preferences.
 */
package jp.melrara.ComicViewerFree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定画面
 */
public class Pref extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}
}
