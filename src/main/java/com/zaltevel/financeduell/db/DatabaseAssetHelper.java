/*
 * Opens the question database shipped with the app through SQLiteAssetHelper, and names the
 * ZQUESTION table's columns both by cursor index and by column name.
 */
package com.zaltevel.financeduell.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseAssetHelper extends  SQLiteAssetHelper {

    private static final String DATABASE_NAME = "FinanceDuell4.sqlite";
    private static final int DATABASE_VERSION = 4;

    public DatabaseAssetHelper(Context context) {
        super(context, DATABASE_NAME, null , DATABASE_VERSION);
        // Makes SQLiteAssetHelper replace the on-device database with the asset copy when
        // DATABASE_VERSION rises, instead of requiring upgrade scripts.
        setForcedUpgrade();
    }

    /**
     * Zero-based cursor positions 0 to 13. They hold only for a query that returns the columns in
     * exactly this order.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_ENT = 1;
    public static final int COLUMN_OPT = 2;
    public static final int COLUMN_AUTHOR_ID = 3;
    public static final int COLUMN_CATEGORY_ID = 4;
    public static final int COLUMN_QID = 5;
    public static final int COLUMN_QUIZ_ID = 6;
    public static final int COLUMN_FOK_QUIZ = 7;

    // TABLE COLUMNS
    public static final int COLUMN_RIGHT_ANSWER = 8;
    public static final int COLUMN_QUESTION_TEXT = 9;
    public static final int COLUMN_ANSWER_W = 10;
    public static final int COLUMN_ANSWER_X = 11;
    public static final int COLUMN_ANSWER_Y = 12;
    public static final int COLUMN_ANSWER_Z = 13;



    /**
     * Column names in ZQUESTION; RIGHT_ANSWER stores the correct one of the answers W, X, Y and Z.
     */
    public static final String TABLE_QUESTIONS = "ZQUESTION";

    public static final String AUTHORID = "ZAUTHORID";
    public static final String CATEGORYID = "ZCATEGORYID";
    public static final String QID = "ZQID";
    public static final String QUIZ = "ZQUIZ";
    public static final String RIGHT_ANSWER = "ZANSWER";
    public static final String QUESTION_TEXT = "ZTEXT";
    public static final String ANSWER_W = "ZW";
    public static final String ANSWER_X = "ZX";
    public static final String ANSWER_Y = "ZY";
    public static final String ANSWER_Z = "ZZ";
}
