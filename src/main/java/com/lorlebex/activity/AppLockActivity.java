/*
 * Shows a four-digit PIN pad in front of the app named by the "lockedpackage" intent extra, along
 * with that app's icon and name. Each digit press appends to inputPassword, and checkPasswords
 * redraws the four dots and compares the input with the stored "unlockPassword" once four digits
 * are in. A match sets the shared "unlockByUser" flag to true and finishes the screen; onCreate
 * sets that flag to false first. Back goes to the home screen, and the screen finishes itself when
 * the app goes to the background.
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

public class AppLockActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onResume from the launching intent and used only to look up the icon and name shown.
	 */
	private String lockedpackage;
	private SharedPreferences sharedPrefs;
	
	// Layout Elements
	private Button forgetPasswordBtn;
	private Button resetPasswordBtn;
	private Button deletePasswordBtn;
	private ImageView[] passwordImgs;
	private Button[] numberBtns; 
	private PlayMedia play_media;
	
	// Password Handling
	private String pinPassword;
	/**
	 * Digits typed so far, one character per press. It is cleared after a wrong four-digit entry.
	 */
	private String inputPassword;
	
	/**
	 * Handler and runnable together grey all four dots shortly after a wrong PIN has cleared the
	 * input.
	 */
	private Handler show_password_handler;
	private Runnable show_password_runnable;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        
        inputPassword = "";
        play_media = new PlayMedia(this);
        
        // A button's index in numberBtns is the digit it types, and onClick relies on that.
        numberBtns = new Button[10];
        passwordImgs = new ImageView[4];
        
        forgetPasswordBtn = (Button) findViewById(R.id.forgetPasswordBtn);
        deletePasswordBtn = (Button) findViewById(R.id.deletePasswordBtn);
        resetPasswordBtn = (Button) findViewById(R.id.resetPasswordBtn);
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
        
        // Every button shares this activity as its listener, so onClick tells them apart by
        // comparing the clicked view.
        for (Button numberbtn: numberBtns) {
			numberbtn.setOnClickListener(this);
		}
        forgetPasswordBtn.setOnClickListener(this);
        deletePasswordBtn.setOnClickListener(this);
        resetPasswordBtn.setOnClickListener(this);
        
        show_password_handler = new Handler();
		show_password_runnable = new Runnable() {
			@Override
			public void run() {
				// reset all password to gray
				for (int i = 0; i < passwordImgs.length; i++) {
					passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
				}
			}
		};

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Reset on every creation, so the flag reads true only after a correct PIN on this screen.
		sharedPrefs.edit().putBoolean("unlockByUser", false).commit();
        
        RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.bglayout);
		Utility.overrideFonts(this, backgroundLayout);
		
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	Intent thisIntent = getIntent();
		Bundle bundle = thisIntent.getExtras();
		// Read on every resume, so the launching intent must carry extras with this key.
		lockedpackage = bundle.getString("lockedpackage");
		
		ImageView appiconImage = (ImageView) findViewById(R.id.appiconImage);
		appiconImage.setImageDrawable(Utility.queryAppIcon(this, lockedpackage)); 
		TextView appnameText = (TextView) findViewById(R.id.appnameText);
		appnameText.setText(Utility.queryAppName(this, lockedpackage));
		
		// Falls back to "1234" when no PIN has been stored.
		pinPassword = sharedPrefs.getString("unlockPassword", "1234");
		String resetpassword = sharedPrefs.getString("resetPassword", "");
		
		// if no password has been set yet, show the default one
		if (resetpassword.equals("")) {
			// An empty "resetPassword" is taken to mean the PIN was never changed, so the PIN in
			// use is shown on screen.
			TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
			descriptionText.setText("Default Password "+pinPassword);		
		}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Volume keys leave ret as true, which consumes them after they adjust the media stream
		// with the volume UI shown.
		boolean ret = true;
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back opens the home screen, then still hands the key to the default handling.
			Intent showHome = new Intent(); 
		    showHome.setAction("android.intent.action.MAIN"); 
		    showHome.addCategory("android.intent.category.HOME"); 
		    startActivity(showHome);
		    
			ret = super.onKeyDown(keyCode, event);
		} else if ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) )      {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}else if ( (keyCode == KeyEvent.KEYCODE_VOLUME_UP) )      {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
    
    // Button Events      
	@Override
	public void onClick(View v) {
		// Every button plays the click sound; the wrong-PIN and unlock sounds come after it.
		play_media.Play(R.raw.click);
		
		for (int i=0; i<numberBtns.length; i++) {
			if (v.equals(numberBtns[i])) {
				// The int index is appended as text, so pressing 1, 2, 3, 4 builds "1234".
				inputPassword += i;
				
				// do if password correct
				if (checkPasswords() == true) {
					// The flag is committed before finish so it is stored by the time the screen
					// goes away.
					sharedPrefs.edit().putBoolean("unlockByUser", true).commit();
					finish();
					overridePendingTransition(0, R.anim.slide_up);
					play_media.Play(R.raw.unlock_app);
				}
			}
		}
		
		if (v.equals(deletePasswordBtn)) {
			if (inputPassword.length() > 0) {
				// Drops the last digit and redraws the dots. The input is now shorter than four,
				// so no comparison or wrong-PIN handling happens.
				inputPassword = inputPassword.substring(0, inputPassword.length()-1);
				checkPasswords();
			}
		}
		
		
		if (v.equals(forgetPasswordBtn)) {
			Intent intent = new Intent(getApplicationContext(), QuestionAnswerFetchActivity.class);
			startActivity(intent);			
		}
		
		if (v.equals(resetPasswordBtn)) {
			Intent intent = new Intent(getApplicationContext(), PasswordConfirmActivity.class);
			startActivity(intent);				
		}
	}
	
	/**
	 * Each dot is first set grey, then filled when its index is below the input length, so "12"
	 * fills dots 0 and 1. Only at exactly four digits is the input compared. It returns true only
	 * on a match; a mismatch also clears the input.
	 */
	boolean checkPasswords() {
		boolean isCorrect = false;
		
		for (int i=0; i<passwordImgs.length; i++) {
			
			passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
			
			if (inputPassword.length() > i) {
				passwordImgs[i].setImageResource(R.drawable.password_circle);
			}
		}
		
		if (inputPassword.length() == 4) {
			if (inputPassword.equals(pinPassword)) {
				isCorrect = true;
			} else {
				play_media.Play(R.raw.wrong);
				Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();
				
				inputPassword = "";
				
				// All four dots were just filled, so the 100 ms delay shows them briefly before
				// the runnable turns them grey.
				show_password_handler.postDelayed(show_password_runnable, 100);
				
				isCorrect = false;
			}
		}
		
		return isCorrect;
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		
		// if in background, finish the activity
		if (Utility.isApplicationSentToBackground(this) == true) { 
			finish();
		}
	}
}
