/*
 * Reads quiz questions from the bundled SQLite database and prepares them for display. The id
 * constructor loads one ZQUESTION row, keeps the four options and the correct-answer letter, and
 * builds a copy of the text in which the correct option line is styled. The static helpers count
 * questions, overall or per category, and pick a random question id from a category. The
 * constructor and each static helper open their own database helper and close the database and
 * helper before returning.
 */
package com.zaltevel.financeduell;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import com.zaltevel.financeduell.db.DatabaseAssetHelper;

import java.util.Locale;
import java.util.Random;

public class Question {

	private String question_text;
    private SpannableString question_text_highlighted;
    private String answer_a;
    private String answer_b;
    private String answer_c;
    private String answer_d;
    private String correct_answer;
    private int category_id;
    private int author_id;
    private static final String TAG = "Question";


    public Question(){}

    /**
     * Loads the row whose ZQID equals id; if no row matches, the text and options stay empty
     * strings.
     */
    public Question(Context context, int id){
        DatabaseAssetHelper myDbHelper;
        myDbHelper = new DatabaseAssetHelper(context);

        int questionId = id;

        SQLiteDatabase db = myDbHelper.getWritableDatabase();

        String sql = "SELECT COUNT(*) FROM ZQUESTION WHERE ZQID == " + questionId;
        SQLiteStatement statement = db.compileStatement(sql);
        statement.simpleQueryForLong();

        String question_text = "";
        String answer_option_w = "";
        String answer_option_x = "";
        String answer_option_y = "";
        String answer_option_z = "";

        Cursor c = db.rawQuery("SELECT * FROM ZQUESTION WHERE ZQID == " + questionId, null);

        if (c != null) {
            if (c.moveToFirst()) {
                // Columns are read by fixed index constants from DatabaseAssetHelper, so those
                // constants must match the column order that SELECT * returns.
                question_text = c.getString(DatabaseAssetHelper.COLUMN_QUESTION_TEXT);
                answer_option_w = c.getString(DatabaseAssetHelper.COLUMN_ANSWER_W);
                answer_option_x = c.getString(DatabaseAssetHelper.COLUMN_ANSWER_X);
                answer_option_y = c.getString(DatabaseAssetHelper.COLUMN_ANSWER_Y);
                answer_option_z = c.getString(DatabaseAssetHelper.COLUMN_ANSWER_Z);

                correct_answer = c.getString(DatabaseAssetHelper.COLUMN_RIGHT_ANSWER);

                category_id = c.getInt(DatabaseAssetHelper.COLUMN_CATEGORY_ID);
                author_id = c.getInt(DatabaseAssetHelper.COLUMN_AUTHOR_ID);

                Log.e(TAG, "question_text: " + c.toString() + "");
            }
        }

        c.close();
        db.close();
        myDbHelper.close();

        // This plain version is used only for logging; unlike the highlighted text, it has no
        // newline after option D.
        String question_text_with_answers = question_text + "\n\n" +
                "A) " + answer_option_w + "\n" +
                "B) " + answer_option_x + "\n" +
                "C) " + answer_option_y + "\n" +
                "D) " + answer_option_z;

        Log.i(TAG, "question_text_with_answers: " + question_text_with_answers);

        int len_w = 0, len_x = 0, len_y = 0, len_z = 0;
        int start_w = 0, start_x = 0, start_y = 0, start_z = 0;

        TextAppearanceSpan highlightTextSpan = new TextAppearanceSpan(context, R.style.correctAnswerTextHighlight);

        // Each option's start is the sum of the lengths before it, and its length includes the
        // trailing newline. For question "Q?" and option A "yes", the prefix "Q?\n\n" gives
        // start_w 4 and "A) yes\n" gives len_w 7, so option B starts at 11.
        String question_text_highlighted = question_text + "\n\n";
        int len_question = question_text_highlighted.length();

        question_text_highlighted += "A) " + answer_option_w + "\n";
        start_w = len_question;
        len_w = question_text_highlighted.length() - len_question;
        question_text_highlighted += "B) " + answer_option_x + "\n";
        start_x = len_question + len_w;
        len_x = question_text_highlighted.length() - len_w - len_question;
        question_text_highlighted += "C) " + answer_option_y + "\n";
        start_y = len_question + len_w + len_x;
        len_y = question_text_highlighted.length() - len_x - len_w - len_question;
        question_text_highlighted += "D) " + answer_option_z + "\n";
        start_z = len_question + len_w + len_x + len_y;
        len_z = question_text_highlighted.length() - len_y - len_x - len_w - len_question;

        SpannableString question_text_spannable = new SpannableString(question_text_highlighted);

        // The stored letters w, x, y and z map to options A to D; only the matching line gets the
        // span, and any other letter leaves the text unstyled.
        if ( correct_answer.equals("w") ) question_text_spannable.setSpan(highlightTextSpan, start_w, start_w + len_w, 0);
        if ( correct_answer.equals("x") ) question_text_spannable.setSpan(highlightTextSpan, start_x, start_x + len_x, 0);
        if ( correct_answer.equals("y") ) question_text_spannable.setSpan(highlightTextSpan, start_y, start_y + len_y, 0);
        if ( correct_answer.equals("z") ) question_text_spannable.setSpan(highlightTextSpan, start_z, start_z + len_z, 0);

        this.question_text = question_text;
        this.question_text_highlighted = question_text_spannable;
        this.answer_a = answer_option_w;
        this.answer_b = answer_option_x;
        this.answer_c = answer_option_y;
        this.answer_d = answer_option_z;
    }

	/**
	 * Builds a question from given values without touching the database; author_id stays 0.
	 */
	public Question(String questionText, SpannableString questionTextHighlighted, String answerA, String answerB, String answerC, String answerD, String correctAnswer, int categoryId) {
		this.question_text = questionText;
        this.question_text_highlighted = questionTextHighlighted;
		this.answer_a = answerA;
		this.answer_b = answerB;
		this.answer_c = answerC;
		this.answer_d = answerD;
		this.correct_answer = correctAnswer;
		this.category_id = categoryId;
	}

    public SpannableString getQuestionTextHighlighted(){
        return this.question_text_highlighted;
    }
	
	public String getAnswerA() {
		return answer_a;
	}
	
	public String getAnswerB() {
		return answer_b;
	}
	
	public String getAnswerC() {
		return answer_c;
	}
	
	public String getAnswerD() {
		return answer_d;
	}
	
	public String getQuestionText() {
		return question_text;
	}
	
	public void setQuestionText(String text) {
		this.question_text = text;
	}
	
	public String getCorrectAnswer() {
		return correct_answer;
	}

	public int getCategoryId() {
		return category_id;
	}

    /**
     * Lowercases both sides with the US locale so the result does not depend on the device
     * language; a provided "W" matches a stored "w".
     */
    public boolean checkIsCorrectAnswer(String answerProvided){
        return answerProvided.toLowerCase(Locale.US).equals(correct_answer.toLowerCase(Locale.US));
    }

    public int getAuthorId() {
        return author_id;
    }

    public static int getTotalNumberOfQuestions(Context context){
        DatabaseAssetHelper myDbHelper;
        myDbHelper = new DatabaseAssetHelper(context);

        SQLiteDatabase db = myDbHelper.getWritableDatabase();

        String sql = "SELECT COUNT(*) FROM ZQUESTION";
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();

        // The long count is narrowed to int for callers.
        int count_int = (int)count;

        db.close();
        myDbHelper.close();

        return count_int;
    }

    public static int getTotalNumberOfQuestions(Context context, int categoryId){
        DatabaseAssetHelper myDbHelper;
        myDbHelper = new DatabaseAssetHelper(context);

        SQLiteDatabase db = myDbHelper.getWritableDatabase();

        // Same count as above, limited to one category id.
        String sql = "SELECT COUNT(*) FROM ZQUESTION WHERE ZCATEGORYID == " + categoryId;
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();

        int count_int = (int)count;

        db.close();
        myDbHelper.close();

        return count_int;
    }



    /**
     * Picks a row offset uniformly from 0 to count minus one and returns that row's ZQID; with 5
     * questions, nextInt(5) may give 3, and the fourth row of the category supplies the id. The
     * category must hold at least one question, since nextInt requires a positive bound.
     */
    public static int getRandomQuestionId(Context context, int categoryId){
        DatabaseAssetHelper myDbHelper;
        myDbHelper = new DatabaseAssetHelper(context);

        SQLiteDatabase db = myDbHelper.getWritableDatabase();

        //first, find out how many questions exist for the specific category
        String sql = "SELECT COUNT(*) FROM ZQUESTION WHERE ZCATEGORYID == " + categoryId;
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();

        int count_int = (int)count;

        //now we have to determine a number between 0 and count_int;
        Random rand = new Random();

        int rand_no = rand.nextInt(count_int);

        // The offset applies to this query's row order, so it needs the same WHERE clause as the
        // count above; -1 is returned if the cursor cannot reach that row.
        Cursor cursor = db.rawQuery("SELECT * FROM ZQUESTION WHERE ZCATEGORYID == " + categoryId, null);

        //now we could go to the random position in the database
        int qId = -1;

        if (cursor != null && cursor.moveToPosition(rand_no)) {
            qId = cursor.getInt(DatabaseAssetHelper.COLUMN_QID);
            cursor.getInt(DatabaseAssetHelper.COLUMN_CATEGORY_ID);

        }

        cursor.close();
        db.close();
        myDbHelper.close();


        return qId;
    }

}
