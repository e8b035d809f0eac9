/*
 * Takes the first entry of a new four-digit PIN during a reset. It reuses the lock layout with the
 * forget and reset buttons hidden, collects digit taps into inputPassword, and has checkPasswords
 * redraw the four dots. Once four digits are in, any value is accepted. It is written to the
 * "resetPassword" preference, and PasswordResetConfirmActivity is opened to check it against a
 * second entry.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

public class PasswordResetActivity extends Activity implements View.OnClickListener {

	private Button forgetPasswordBtn;
	private Button resetPasswordBtn;
	private Button deletePasswordBtn;
	private Button[] numberBtns;
	private ImageView[] passwordImgs;
	private String inputPassword;
	private String pinPassword;
	private Handler show_password_handler;
	private Runnable show_password_runnable;
	private PlayMedia play_media;
	private SharedPreferences sharedPrefs;
	private String lockedpackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		
		//initialization 
		inputPassword = "";
		play_media = new PlayMedia(this);
		

		numberBtns = new Button[10];
		passwordImgs = new ImageView[4];

		forgetPasswordBtn = (Button) findViewById(R.id.forgetPasswordBtn);
		deletePasswordBtn = (Button) findViewById(R.id.deletePasswordBtn);
		resetPasswordBtn = (Button) findViewById(R.id.resetPasswordBtn);

		// INVISIBLE still takes up layout space while GONE does not, so the two hidden buttons
		// affect the layout differently.
		forgetPasswordBtn.setVisibility(View.INVISIBLE);
		resetPasswordBtn.setVisibility(View.GONE);

		passwordImgs[0] = (ImageView) findViewById(R.id.passwordImg1);
		passwordImgs[1] = (ImageView) findViewById(R.id.passwordImg2);
		passwordImgs[2] = (ImageView) findViewById(R.id.passwordImg3);
		passwordImgs[3] = (ImageView) findViewById(R.id.passwordImg4);

		numberBtns[0] = (Button) findViewById(R.id.number0Btn);
		numberBtns[1] = (Button) findViewById(R.id.number1Btn);
		numberBtns[2] = (Button) findViewById(R.id.number2Btn);
		numberBtns[3] = (Button) findViewById(R.id.number3Btn);
		numberBtns[4] = (Button) findViewById(R.id.number4Btn);
		numberBtns[5] = (Button) findViewById(R.id.number5Btn);
		numberBtns[6] = (Button) findViewById(R.id.number6Btn);
		numberBtns[7] = (Button) findViewById(R.id.number7Btn);
		numberBtns[8] = (Button) findViewById(R.id.number8Btn);
		numberBtns[9] = (Button) findViewById(R.id.number9Btn);

		// Every digit button shares this activity as its listener; onClick tells them apart by
		// comparing the view with each array entry.
		for (Button numberbtn : numberBtns) {
			numberbtn.setOnClickListener(this);
		}
		forgetPasswordBtn.setOnClickListener(this);
		deletePasswordBtn.setOnClickListener(this);

		show_password_handler = new Handler();

		show_password_runnable = new Runnable() {
			public void run() {
				for (int i = 0; i < passwordImgs.length; i++) {
					passwordImgs[i]
							.setImageResource(R.drawable.password_circle_gray);
				}
			}
		};

		

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		pinPassword = sharedPrefs.getString("unlockPassword", "1234");
		
		RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.bglayout);
		Utility.overrideFonts(this, backgroundLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ImageView appiconImage = (ImageView) findViewById(R.id.appiconImage);
		appiconImage.setVisibility(View.GONE);
		TextView appnameText = (TextView) findViewById(R.id.appnameText);
		appnameText.setVisibility(View.GONE);
		TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
		// Replaces the shared layout's prompt each time the screen resumes, after hiding the app
		// icon and name.
		descriptionText.setText("Input new password");
	}

	/**
	 * Volume keys adjust the music stream with the system volume bar shown and are consumed by
	 * returning true; back and every other key go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		play_media.Play(R.raw.click);

		for (int i = 0; i < numberBtns.length; i++) {
			// A button's position in numberBtns gives the digit appended: numberBtns[0] adds "0".
			if (v.equals(numberBtns[i])) {
				inputPassword += String.valueOf(i);
				if (checkPasswords()) {
					// finish() does not leave onClick, so the preference write and the next
					// activity still run. commit() writes synchronously, so the value is stored
					// before PasswordResetConfirmActivity reads it in its onCreate.
					finish();
					sharedPrefs.edit().putString("resetPassword", inputPassword).commit();
					Intent intent = new Intent(getApplicationContext(), PasswordResetConfirmActivity.class);
					startActivity(intent);

				}
			}
		}

		if (v.equals(deletePasswordBtn)) {
			// An empty entry is left alone; otherwise the last digit is dropped and checkPasswords
			// is called only to redraw the dots, with its result ignored.
			if (inputPassword.length() > 0) {
				inputPassword = inputPassword.substring(0,
						inputPassword.length() - 1);
				checkPasswords();
				
			}

		}
	}

	boolean checkPasswords() {
		boolean isCorrect = false;
		// Dots are greyed, then filled up to the entry's length: three digits fill dots 0 to 2 and
		// leave dot 3 grey.
		for (int i = 0; i < passwordImgs.length; i++) {
			passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
			if (inputPassword.length() > i) {
				passwordImgs[i].setImageResource(R.drawable.password_circle);
			}
		}

		// Length alone decides here: any four digits, such as "0000", return true, while three or
		// fewer return false, so no wrong-entry path exists on this screen.
		if (inputPassword.length() == 4) {
				isCorrect = true;
		}

		return isCorrect;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
}
