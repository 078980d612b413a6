package com.zaltevel.financeduell;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.freshdesk.mobihelp.Mobihelp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Lets the user propose a question with its right and three wrong answers. The proposal goes to
 * the support desk as custom data, the same way the contact-us entry sends the user id.
 */
public class SubmitQuestionActivity extends ActionBarActivity
{
	private EditText etQuestion;
	private EditText etAnswerA;
	private EditText etAnswerB;
	private EditText etAnswerC;
	private EditText etAnswerD;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up button simply closes this activity
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_question);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.statusbar_tint));
		}

		SpannableString s = new SpannableString(getString(R.string.submit_question_ab_title));
		s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(s);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

		etQuestion = (EditText) findViewById(R.id.etQuestion);
		etAnswerA = (EditText) findViewById(R.id.etAnswerA);
		etAnswerB = (EditText) findViewById(R.id.etAnswerB);
		etAnswerC = (EditText) findViewById(R.id.etAnswerC);
		etAnswerD = (EditText) findViewById(R.id.etAnswerD);

		Button btnSubmitQuestion = (Button) findViewById(R.id.btnSubmitQuestion);
		btnSubmitQuestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitQuestion();
			}
		});

		// Google Analytics reporting
		Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(FinanceDuellApplication.TrackerName.APP_TRACKER);
		t.setScreenName("SubmitQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	private void submitQuestion() {
		String question = etQuestion.getText().toString().trim();
		if (question.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.submit_question_error_empty), Toast.LENGTH_LONG).show();
			return;
		}

		Mobihelp.addCustomData("UserId", UserContext.myUserName);
		Mobihelp.addCustomData("Question", question);
		Mobihelp.addCustomData("Answer A (right)", etAnswerA.getText().toString().trim());
		Mobihelp.addCustomData("Answer B", etAnswerB.getText().toString().trim());
		Mobihelp.addCustomData("Answer C", etAnswerC.getText().toString().trim());
		Mobihelp.addCustomData("Answer D", etAnswerD.getText().toString().trim());
		Mobihelp.showSupport(this);
	}
}
