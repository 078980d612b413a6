/*
 * References to the five text fields are taken in onCreate and read when the submit button is
 * pressed. An empty question stops with a toast. Otherwise the user name, the question and the
 * four trimmed answers are attached as custom data and the support screen is opened. Answer A is
 * always labelled as the right one.
 */
package com.zaltevel.financeduell;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.freshdesk.mobihelp.Mobihelp;
import com.zaltevel.financeduell.app42.UserContext;

/**
 * Lets the user propose a question with its right and three wrong answers. The proposal goes to
 * the support desk as custom data, the same way the contact-us entry sends the user id.
 */
public class SubmitQuestionActivity extends PageActivity
{
	private EditText etQuestion;
	private EditText etAnswerA;
	private EditText etAnswerB;
	private EditText etAnswerC;
	private EditText etAnswerD;

	public SubmitQuestionActivity() {
		super(R.layout.submit_question, R.string.submit_question_ab_title, "SubmitQuestion");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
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
	}

	private void submitQuestion() {
		String question = etQuestion.getText().toString().trim();
		// Only the question is checked; the answer fields may be empty and are then sent as empty
		// strings.
		if (question.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.submit_question_error_empty), Toast.LENGTH_LONG).show();
			return;
		}

		// All custom data is added before showSupport so the support screen carries it.
		Mobihelp.addCustomData("UserId", UserContext.myUserName);
		Mobihelp.addCustomData("Question", question);
		Mobihelp.addCustomData("Answer A (right)", etAnswerA.getText().toString().trim());
		Mobihelp.addCustomData("Answer B", etAnswerB.getText().toString().trim());
		Mobihelp.addCustomData("Answer C", etAnswerC.getText().toString().trim());
		Mobihelp.addCustomData("Answer D", etAnswerD.getText().toString().trim());
		Mobihelp.showSupport(this);
	}
}
