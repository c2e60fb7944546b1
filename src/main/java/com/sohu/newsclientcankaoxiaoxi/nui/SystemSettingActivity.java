/*
 * One check box bound to PersonalPreference's animation flag. It starts from isAnimationOpen,
 * which is true when nothing is stored, and each change is committed at once, so the tab host
 * reads the new value on its next onResume.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.sohu.newsclientcankaoxiaoxi.R;
import com.sohu.newsclientcankaoxiaoxi.util.PersonalPreference;

/**
 * 设置: the switching animation that NewsTabActivity.onResume follows.
 */
public class SystemSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		CheckBox animation = (CheckBox) findViewById(R.id.setting_animation);
		animation.setChecked(PersonalPreference.getInstance(this).isAnimationOpen());
		animation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes before it returns, so the value is already stored when the tab
				// host resumes.
				PersonalPreference.getInstance(SystemSettingActivity.this).setAnimationOpen(isChecked);
			}
		});
	}
}
