/*
 * Takes the second entry of a new PIN and, on a match, makes it the unlock PIN. onCreate loads the
 * first entry from the "resetPassword" preference into pinPassword. Digit taps build
 * inputPassword, and checkPasswords redraws the dots and compares once four digits are in. A match
 * writes the entry to "unlockPassword", closes the screen with a toast, and opens
 * QuestionAnswerSetupActivity when the "forgetQuestion" preference is empty or absent. A miss
 * plays a sound, shows a toast and clears the entry for another try.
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
import android.widget.Toast;

import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

public class PasswordResetConfirmActivity extends Activity implements View.OnClickListener {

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

		// Both extra buttons are removed from the layout, leaving the keypad, delete button and
		// dots for the second entry.
		resetPasswordBtn.setVisibility(View.GONE);
		forgetPasswordBtn.setVisibility(View.GONE);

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

		for (Button numberbtn : numberBtns) {
			numberbtn.setOnClickListener(this);
		}
		forgetPasswordBtn.setOnClickListener(this);
		deletePasswordBtn.setOnClickListener(this);

		show_password_handler = new Handler();

		// Greys all dots; posted with a 100 ms delay after a mismatch, so the four filled dots
		// show briefly before the entry visibly resets.
		show_password_runnable = new Runnable() {
			public void run() {
				for (int i = 0; i < passwordImgs.length; i++) {
					passwordImgs[i]
							.setImageResource(R.drawable.password_circle_gray);
				}
			}
		};

		

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Holds the first entry saved by PasswordResetActivity; "1234" is used only when nothing
		// is stored under "resetPassword".
		pinPassword = sharedPrefs.getString("resetPassword", "1234");
		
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
		// The shared lock layout is relabelled on each resume, with its app icon and name hidden.
		descriptionText.setText("Confirm new password");
	}

	/**
	 * Volume keys change the music stream volume, showing the system bar, and are consumed; back
	 * and all other keys fall through to the default handling.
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
			if (v.equals(numberBtns[i])) {
				// The tapped button's index in numberBtns is the digit appended, for example
				// numberBtns[4] adds "4".
				inputPassword += String.valueOf(i);
				if (checkPasswords()) {
					
					// On a match inputPassword equals pinPassword, so the confirmed four digits
					// become the PIN that PasswordConfirmActivity reads from "unlockPassword".
					// commit() stores it synchronously, before the screen is closed.
					sharedPrefs.edit().putString("unlockPassword", inputPassword).commit();
					
					finish();
					Toast.makeText(getApplicationContext(), "Password has been reseted!", Toast.LENGTH_LONG).show();
					//check forgot question
					if (sharedPrefs.getString("forgetQuestion", "").equals("")) {
						// Reached when "forgetQuestion" is absent (read as "") or empty; otherwise
						// the flow ends with this screen closing and the toast.
						Intent intent = new Intent(getApplicationContext(), QuestionAnswerSetupActivity.class);
						startActivity(intent);
					} 
				}
			}
		}

		if (v.equals(deletePasswordBtn)) {
			// Delete is ignored on an empty entry; otherwise it drops the last digit and calls
			// checkPasswords only to redraw the dots.
			if (inputPassword.length() > 0) {
				inputPassword = inputPassword.substring(0,
						inputPassword.length() - 1);
				checkPasswords();
				
			}

		}
	}

	boolean checkPasswords() {
		boolean isCorrect = false;
		// Each dot is greyed, then filled if a digit exists at its index: with "9" typed, only dot
		// 0 fills.
		for (int i = 0; i < passwordImgs.length; i++) {
			passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
			if (inputPassword.length() > i) {
				passwordImgs[i].setImageResource(R.drawable.password_circle);
			}
		}

		// Only a full four-digit entry is judged. A mismatch clears inputPassword at once, so the
		// next tap begins a fresh entry, while the grey-out is posted with a delay.
		if (inputPassword.length() == 4) {
			if (inputPassword.equals(pinPassword)) {
				isCorrect = true;

			} else {
				play_media.Play(R.raw.wrong);
				Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();

				inputPassword = "";
				show_password_handler.postDelayed(show_password_runnable, 100);
				isCorrect = false;
			}
		}

		return isCorrect;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
}
