/*
 * Shows the saved recovery question and, once the user types the matching answer, reveals the
 * stored unlock password and turns the button into a close control. The question and answer are
 * read from default SharedPreferences under forgetQuestion and forgetAnswer, the keys
 * QuestionAnswerSetupActivity writes. The answer check runs both from the Enter key in the answer
 * field and from the button. A successful check changes the button label to "Close", and onClick
 * reads that label to choose between checking again and finishing, so the label is the only state
 * carried between taps.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

public class QuestionAnswerFetchActivity extends Activity implements View.OnClickListener {

	private TextView answertv, questiontv, id_passwordTxt;
	private Button nextBtn;
	private TextView id_questionText;
	private EditText id_answerTxt;
	private int lock_style;
	private TextView[] patternText;
	private String[] passwords_pattern;
	private Handler show_password_handler;
	private Runnable show_password_runnable;
	private int patter_index = 0;
	private PlayMedia sounds_effect;

	private SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionanswer_fetch);
		RelativeLayout bglayout = (RelativeLayout) findViewById(R.id.bglayout);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sounds_effect = new PlayMedia(this);

		Typeface fonttype = Typeface.createFromAsset(getAssets(),
				Utility.fontFiles[1]);

		// Fixed at 0 and never changed in this class, so the number-style branches below always
		// run.
		lock_style = 0;

		// Nine cells, indexed 0 to 8, filled in the same order as the patternText0 to patternText8
		// views.
		patternText = new TextView[9];
		patternText[0] = (TextView) findViewById(R.id.patternText0);
		patternText[1] = (TextView) findViewById(R.id.patternText1);
		patternText[2] = (TextView) findViewById(R.id.patternText2);
		patternText[3] = (TextView) findViewById(R.id.patternText3);
		patternText[4] = (TextView) findViewById(R.id.patternText4);
		patternText[5] = (TextView) findViewById(R.id.patternText5);
		patternText[6] = (TextView) findViewById(R.id.patternText6);
		patternText[7] = (TextView) findViewById(R.id.patternText7);
		patternText[8] = (TextView) findViewById(R.id.patternText8);

		answertv = (TextView) findViewById(R.id.answertv);
		questiontv = (TextView) findViewById(R.id.questiontv);
		nextBtn = (Button) findViewById(R.id.nextBtn);

		id_questionText = (TextView) findViewById(R.id.id_questionText);
		id_passwordTxt = (TextView) findViewById(R.id.id_passwordTxt);
		id_answerTxt = (EditText) findViewById(R.id.id_answerTxt);

		answertv.setTypeface(fonttype);
		questiontv.setTypeface(fonttype);
		nextBtn.setTypeface(fonttype);

		nextBtn.setOnClickListener(this);

		// The text shown is exactly what the setup screen stored under forgetQuestion.
		String question_str = sharedPrefs.getString("forgetQuestion", "");
		id_questionText.setText(question_str);

		id_answerTxt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only an Enter press, reported as IME_NULL, runs the check; other editor
						// actions fall straight through to the return.
						if (actionId == EditorInfo.IME_NULL) {
							String answer_str = sharedPrefs.getString(
									"forgetAnswer", "");

							// The setup screen stores the answer trimmed, and this check ignores
							// case but does not trim the typed text, so "Blue " fails here where
							// onClick would accept it.
							if (id_answerTxt.getText().toString()
									.equalsIgnoreCase(answer_str)) {

								TextView id_passwordDesc = (TextView) findViewById(R.id.id_passwordDesc);
								id_passwordDesc.setVisibility(View.VISIBLE);
								if (lock_style == 0) // number style
									id_passwordTxt.setText(sharedPrefs
											.getString("unlockPassword", "1234"));

								// Dismisses the soft keyboard once the answer has been accepted.
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(id_answerTxt.getWindowToken(), 0); 

								// onClick compares against this exact string, so both must change
								// together or the button will keep checking instead of closing.
								nextBtn.setText("Close");
								
							} else {
								Toast.makeText(getApplicationContext(),
										"Wrong Answer!", Toast.LENGTH_SHORT)
										.show();
							}
						}

						// Returning false leaves the event unconsumed, so the EditText's default
						// Enter handling still runs.
						return false;
					}
				});

		show_password_handler = new Handler();
		// Highlights the stored pattern cells one after another
		show_password_runnable = new Runnable() {
			public void run() {

				if (patter_index < passwords_pattern.length )
				{
					patternText[Integer.parseInt(
							passwords_pattern[patter_index])].setBackgroundResource(R.drawable.locus_round_click);
					patter_index++;
					
					show_password_handler.postDelayed(this, 300);
				}
			}
		};

		Utility.overrideFonts(this, bglayout);	 
	}

	@Override
	public void onClick(View v) {
		// The sound plays before any check, so it is heard on every tap, including the one that
		// closes the screen.
		sounds_effect.Play(R.raw.number);

		if (v.equals(nextBtn)) {
			// A matching answer set the label to "Close" earlier, so a second tap lands here and
			// finishes the activity.
			if (nextBtn.getText().toString().equals("Close"))
				finish();
			else {
				String answer_str = sharedPrefs.getString("forgetAnswer", "");

				// Trimming and a case-insensitive match mean "blue " and "BLUE" both match a
				// stored "Blue".
				if (id_answerTxt.getText().toString().trim()
						.equalsIgnoreCase(answer_str)) {

					TextView id_passwordDesc = (TextView) findViewById(R.id.id_passwordDesc);
					id_passwordDesc.setVisibility(View.VISIBLE);
					if (lock_style == 0) // number style
					{
						id_passwordTxt.setText(sharedPrefs.getString(
								"unlockPassword", "1234"));
					}

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(id_answerTxt.getWindowToken(), 0); 
					
					
					nextBtn.setText("Close");
				} else {
					Toast.makeText(getApplicationContext(), "Wrong Answer!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the volume keys, which consumes them; back and every other key take
		// whatever the superclass returns.
		boolean bKey = true;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bKey = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// FLAG_SHOW_UI makes the system volume panel appear while the music stream is
			// adjusted.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else {
			bKey = super.onKeyDown(keyCode, event);
		}
		return bKey;
	}

}
