/*
 * Lets the user pick a recovery question from Utility.questionList and type an answer, then saves
 * both to default SharedPreferences under forgetQuestion and forgetAnswer, the keys the fetch
 * screen reads back. The spinner listener keeps the chosen question text in SelectedQuestion. The
 * Enter key in the answer field and the button both run the same check and save, then finish the
 * activity. Nothing is saved until a question has been chosen and the trimmed answer is non-empty.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

public class QuestionAnswerSetupActivity extends Activity implements
		View.OnClickListener {

	private TextView answertv, questiontv;
	private Button nextBtn;
	private Spinner question_combobox;
	private EditText id_answerTxt;
	private PlayMedia sounds_effect;
	/**
	 * Holds the question text, not its position; it stays empty until the spinner reports a
	 * selection, and while empty both save paths refuse to store.
	 */
	private String SelectedQuestion = "";

	private SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionanswer_setup);
		RelativeLayout bglayout = (RelativeLayout) findViewById(R.id.bglayout);
		sounds_effect = new PlayMedia(this);

		Typeface fonttype = Typeface.createFromAsset(getAssets(),
				Utility.fontFiles[1]);

		answertv = (TextView) findViewById(R.id.answertv);
		questiontv = (TextView) findViewById(R.id.questiontv);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		question_combobox = (Spinner) findViewById(R.id.id_questionText);
		id_answerTxt = (EditText) findViewById(R.id.id_answerTxt);

		answertv.setTypeface(fonttype);
		questiontv.setTypeface(fonttype);
		nextBtn.setTypeface(fonttype);

		// The adapter is built from the same array that onItemSelected indexes, so a position
		// always maps to the row shown.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Utility.questionList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question_combobox.setAdapter(adapter);

		question_combobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selectindex, long id) {
				// The row view comes from simple_spinner_item, which is a TextView, so the cast
				// holds; its text is darkened to a near-black colour.
				TextView older_tv = (TextView) view;
				older_tv.setTextColor(Color.rgb(11, 11, 11));
				SelectedQuestion = Utility.questionList[selectindex];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		nextBtn.setOnClickListener(this);

		id_answerTxt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// As on the fetch screen, only an Enter press reported as IME_NULL
						// triggers the save.
						if (actionId == EditorInfo.IME_NULL) {
							if (id_answerTxt.getText().toString().trim()
									.equals("")
									|| SelectedQuestion.equals("")) {
								Toast.makeText(
										getApplicationContext(),
										"Please type in both question and answer.",
										Toast.LENGTH_SHORT).show();
							} else {
								// Two separate edits, each committed synchronously, store the
								// question first and then the answer.
								sharedPrefs.edit()
										.putString("forgetQuestion",
												SelectedQuestion).commit();
								// The answer is stored trimmed; the fetch screen later matches it
								// ignoring case.
								sharedPrefs
										.edit()
										.putString("forgetAnswer",
												id_answerTxt.getText()
														.toString().trim())
										.commit();

								finish();
							}
						}
						return false;
					}
				});

		Utility.overrideFonts(this, bglayout);
		// Assigned after the listeners are set, which works because they only read sharedPrefs on
		// user events after onCreate returns; any read placed earlier in onCreate would find it
		// null.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onClick(View v) {
		// The sound plays on every tap, before validation.
		sounds_effect.Play(R.raw.number);

		if (v.equals(nextBtn)) {
			if (id_answerTxt.getText().toString().trim().equals("")
					|| SelectedQuestion.equals("")) {
				Toast.makeText(getApplicationContext(),
						"Please type in both question and answer.",
						Toast.LENGTH_SHORT).show();
			} else {
				sharedPrefs.edit()
						.putString("forgetQuestion", SelectedQuestion).commit();
				sharedPrefs
						.edit()
						.putString("forgetAnswer",
								id_answerTxt.getText().toString().trim())
						.commit();

				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys leave this true and are consumed; back and other keys defer to the
		// superclass result.
		boolean bKey = true;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bKey = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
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
