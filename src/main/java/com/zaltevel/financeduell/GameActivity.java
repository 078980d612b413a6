/*
 * Runs one turn of a two-player quiz duel. It loads a shared game JSON object, either from a
 * notification or from the launching intent, and then either asks the local player to pick a
 * category or replays the opponent's three stored questions. Each question is timed by a 20-second
 * countdown. Each answer updates the round score and the answer codes, and after a two-second
 * pause the next question appears. After the third answer, submitAnswers writes the round data
 * into the player dicts and gameData, flips the turn markers, and stores or updates the game
 * through asyncService. The callbacks onCreateGame and onUpdateGame then re-run initialize or hand
 * off to RoundOverviewActivity, sometimes after an interstitial ad, so initialize must fill the
 * shared fields before any round starts.
 */
package com.zaltevel.financeduell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltevel.financeduell.app42.AsyncApp42ServiceApi;
import com.zaltevel.financeduell.app42.Constants;
import com.zaltevel.financeduell.app42.UserContext;
import com.zaltevel.financeduell.ui.MultiButtonDialog;
import com.zaltevel.financeduell.ui.OnMultiButtonClickListener;
import com.zaltevel.financeduell.util.TypefaceSpan;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.game.Game;
import com.beltenor.app42.paas.sdk.android.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives App42 server results through the listener callbacks below; only onCreateGame and
 * onUpdateGame act on them, and the other callbacks have empty bodies.
 */
public class GameActivity extends AppCompatActivity implements AsyncApp42ServiceApi.App42ServiceListener{

    private static final String TAG = "GameActivity";

    /**
     * Maps a round id ("0", "1", ...) to that round's "q0,q1,q2,categoryId" string. It stays null
     * until the game JSON supplies it or addRoundQuestionsIds creates it.
     */
    private JSONObject gameDataDict = null;

    private String localUserName;
    private String remoteUserName;

    /**
     * The whole shared game record. It is read in initialize, mutated in submitAnswers and
     * endGame, and replaced by the server's copy in onCreateGame and onUpdateGame.
     */
    private JSONObject gameObject;

    private int gameState;

    private AsyncApp42ServiceApi asyncService;

    /**
     * Counts completed half-rounds of the game. Even values mean the local player picks a
     * category, and odd values mean they answer the questions the opponent picked. The round id is
     * sessionToken / 2, so tokens 0 and 1 give round 0, and tokens 2 and 3 give round 1.
     */
    int sessionToken = 0;

    private final int RQ_CATEGORY_SELECTION_DIALOG = 1;
    /**
     * Category of the current round. It is set from the selection dialog, or parsed from the
     * fourth field of the gameData string when replaying the opponent's round.
     */
    int categoryId;
    int isRandomOpponent = Constants.OpponentRegular;

    String docId = null;
    private String localDisplayName;
    private String remoteDisplayName;



    /**
     * Question ids for the three questions of the current round, indexed by questionNumber.
     */
    int[] roundQuestionIds = {0, 0, 0};
    int questionNumber = 0;     // 0: first question, 1: second question etc.

    int[] roundAnswerIds = {0, 0, 0};
    //"w" answer id 1
    //"x" answer id 2
    // etc

    int timerCountdown = Constants.TIMER_COUNTDOWN;

    /**
     * Running totals over the whole game, read from each player's "myScore" entry in initialize.
     * Only myScore grows in this activity.
     */
    int myScore;
    int opponentScore;
    int score = 0;      //0 to 3
    /**
     * Per-round score and answer maps of the local player, keyed by round id, and of the opponent.
     * They stay null until the game JSON has them or the add helpers create them.
     */
    JSONObject player1RoundScores;
    JSONObject player1RoundAnswers;
    JSONObject player2RoundAnswers;

    private Question mCurrentQuestion;

    private ImageView buttonAnswerA;
    private ImageView buttonAnswerB;
    private ImageView buttonAnswerC;
    private ImageView buttonAnswerD;
    private Button buttonAnswerWrong; //button clicked on timeout to register a wrong answer

    private Context mContext = this;
    private InterstitialAd interstitial;

    /**
     * Shared by the four answer buttons and the hidden timeout button. The clicked view's tag is
     * the answer letter. Any tag other than "w" to "z" scores as answer id 0.
     */
    View.OnClickListener answerButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The timer is stopped first so that its onFinish cannot fire a second answer for the
            // same question.
            pauseTimer();

            String answerProvided;
            answerProvided = (String) v.getTag();

            if (mCurrentQuestion.checkIsCorrectAnswer(answerProvided)) {
                score++;
            }

            // The answer is recorded at the current index before questionNumber advances, so after
            // three answers the indexes 0, 1 and 2 are filled and questionNumber is 3.
            roundAnswerIds[questionNumber] = getAnswerId(answerProvided);
            questionNumber++;

            //highlight the clicked button as "wrong answer"
            v.setBackgroundResource(R.drawable.btn_answer_wrong);

            //highlight the correct answer
            String correctAnswer = mCurrentQuestion.getCorrectAnswer();
            // This runs after the clicked button is painted wrong, so when the player picked the
            // correct answer that same button is repainted as correct.
            if (correctAnswer.equals("w")){
                buttonAnswerA.setBackgroundResource(R.drawable.btn_answer_correct);
            } else if (correctAnswer.equals("x")){
                buttonAnswerB.setBackgroundResource(R.drawable.btn_answer_correct);
            } else if (correctAnswer.equals("y")){
                buttonAnswerC.setBackgroundResource(R.drawable.btn_answer_correct);
            } else if (correctAnswer.equals("z")){
                buttonAnswerD.setBackgroundResource(R.drawable.btn_answer_correct);
            }

            // Disabling blocks further taps during the two-second reveal. The hidden timeout
            // button is not disabled here.
            buttonAnswerA.setEnabled(false);
            buttonAnswerB.setEnabled(false);
            buttonAnswerC.setEnabled(false);
            buttonAnswerD.setEnabled(false);

            Handler mHandler = new Handler();
            // After 2000 ms advanceToNextQuestion either loads question questionNumber or ends the
            // round once three are answered.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    advanceToNextQuestion();
                }
            }, 2000);


        }
    };
    private JSONObject playerOneDict;
    private JSONObject playerTwoDict;
    private ProgressDialog progressDialog;


    int turnIndicator = Constants.TurnNone;

    /**
     * Builds the game from one of two sources and then calls initialize before the views are
     * looked up. Initialize may already start a round or open the category picker at that point.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);

        //Set Google Fonts via SpanableString
        SpannableString s = new SpannableString(getString(R.string.app_name));
        s.setSpan(new TypefaceSpan(this, "fonts/SourceSansPro-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(s);  //set app title and font in here
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setIcon(R.drawable.ab_splash_banner);

        asyncService = AsyncApp42ServiceApi.instance(mContext);

        Intent intent = getIntent(); // gets the previously created intent

        try {
            // The static flag set by GCMIntentService selects the notification path. There the
            // local identity comes from Preferences and the game JSON from the stored notification
            // message. Both the redirect in initialize and showRoundOverview clear the flag again.
            if (GCMIntentService.isFromNotification) {
                this.localUserName = getUserName();
                this.localDisplayName = getDisplayName();
                gameObject = new JSONObject(GCMIntentService.notificationMessage);
                isRandomOpponent = Constants.OpponentRegular;
            } else {
                this.localUserName = intent.getStringExtra("intentUserName");
                this.localDisplayName = intent.getStringExtra("intentDisplayName");
                gameObject = new JSONObject(intent.getStringExtra("intentGameobj"));
                isRandomOpponent = intent.getIntExtra("intentRandomOpponent", Constants.OpponentRegular);
                try {
                    // Only the intent path reads docId, and a game object without it is accepted.
                    docId = gameObject.getString("docId");
                } catch (Exception e) {
                    Log.i(TAG, "No docId provided");
                }
            }

            // Any JSONException from parsing or from initialize is only printed, so the activity
            // can stay open with gameObject or the player dicts unset.
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        buttonAnswerA = (ImageView) findViewById(R.id.btnAnswerA);
        buttonAnswerB = (ImageView) findViewById(R.id.btnAnswerB);
        buttonAnswerC = (ImageView) findViewById(R.id.btnAnswerC);
        buttonAnswerD = (ImageView) findViewById(R.id.btnAnswerD);

        buttonAnswerWrong = (Button) findViewById(R.id.btnAnswerWrong);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        TextView tvQuestionText = (TextView) findViewById(R.id.tvQuestionText);

        TextView tvAnswerALabel = (TextView) findViewById(R.id.tvAnswerALabel);
        TextView tvAnswerBLabel = (TextView) findViewById(R.id.tvAnswerBLabel);
        TextView tvAnswerCLabel = (TextView) findViewById(R.id.tvAnswerCLabel);
        TextView tvAnswerDLabel = (TextView) findViewById(R.id.tvAnswerDLabel);

        TextView tvAnswerAText = (TextView) findViewById(R.id.tvAnswerAText);
        TextView tvAnswerBText = (TextView) findViewById(R.id.tvAnswerBText);
        TextView tvAnswerCText = (TextView) findViewById(R.id.tvAnswerCText);
        TextView tvAnswerDText = (TextView) findViewById(R.id.tvAnswerDText);

        Typeface SourceSansProRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Regular.ttf");
        Typeface SourceSansProLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Light.ttf");
        Typeface SourceSansProBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-Bold.ttf");
        Typeface SourceSansProSemiboldItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceSansPro-SemiboldItalic.ttf");


        tvTitle.setTypeface(SourceSansProLight);

        tvQuestionText.setTypeface(SourceSansProSemiboldItalic);

        tvAnswerALabel.setTypeface(SourceSansProBold);
        tvAnswerBLabel.setTypeface(SourceSansProBold);
        tvAnswerCLabel.setTypeface(SourceSansProBold);
        tvAnswerDLabel.setTypeface(SourceSansProBold);

        tvAnswerAText.setTypeface(SourceSansProRegular);
        tvAnswerBText.setTypeface(SourceSansProRegular);
        tvAnswerCText.setTypeface(SourceSansProRegular);
        tvAnswerDText.setTypeface(SourceSansProRegular);

        buttonAnswerA.setOnClickListener(answerButtonOnClickListener);
        buttonAnswerB.setOnClickListener(answerButtonOnClickListener);
        buttonAnswerC.setOnClickListener(answerButtonOnClickListener);
        buttonAnswerD.setOnClickListener(answerButtonOnClickListener);
        buttonAnswerWrong.setOnClickListener(answerButtonOnClickListener);

        final ActionBar mActionBar = getSupportActionBar();

        // setDisplayOptions replaces all earlier flags, so the title, home and up options set
        // above give way to the custom countdown view that the timer writes into.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.game_ab_countdown);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // Closing the ad continues to the round overview; onUpdateGame shows the ad in place of
        // calling showRoundOverview directly.
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed(){
                Log.i(TAG, "onAdClosed");
               showRoundOverview();
            }

        });

        // Get tracker.
        Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(
                FinanceDuellApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Game");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Called after the reveal delay. It restores the default look and enables the answer buttons,
     * then loads the next question or submits the finished round.
     */
    private void advanceToNextQuestion() {

        //Color the button background back to default
        buttonAnswerA.setBackgroundResource(R.drawable.btn_answer);
        buttonAnswerB.setBackgroundResource(R.drawable.btn_answer);
        buttonAnswerC.setBackgroundResource(R.drawable.btn_answer);
        buttonAnswerD.setBackgroundResource(R.drawable.btn_answer);

        buttonAnswerA.setEnabled(true);
        buttonAnswerB.setEnabled(true);
        buttonAnswerC.setEnabled(true);
        buttonAnswerD.setEnabled(true);

        // questionNumber is already incremented here, so 3 means all three questions are answered.
        if (questionNumber < 3) {
            updateTextView();
            startTimer();
        } else {
            endRound();
        }
    }

    /**
     * Converts an answer letter to the numeric code stored on the server: "w" becomes 1, "x" 2,
     * "y" 3 and "z" 4. Any other string, such as the timeout button's tag, stays 0.
     */
    private int getAnswerId(String answerString) {

        int answerId = 0;

        if (answerString.equals("w")) {
            answerId = 1;
        }
        if (answerString.equals("x")) {
            answerId = 2;
        }
        if (answerString.equals("y")) {
            answerId = 3;
        }
        if (answerString.equals("z")) {
            answerId = 4;
        }

        return answerId;
    }

    private void endRound() {

        Log.i(TAG, "endRound");

        submitAnswers();
    }

        /**
         * Writes the finished round into gameObject and sends it. On an even token it stores the
         * chosen question ids with the category plus the score and answers. On an odd token it
         * stores only the score and answers. Afterwards it adds the round score to the total,
         * swaps the turn markers, and then ends the game or increments sessionToken and uploads.
         */
        private void submitAnswers() {

        try {
            gameObject.put("gameState", Constants.GameStateRunning);

            switch (sessionToken) {
                case 0:   //first round of the game (player 1 choose category)
                case 2:   //second turn of the game (player 2 choose category)
                case 4:   //third turn of the game (player 1 choose category)
                case 6:
                case 8:
                case 10:
                    // Store round questions ids, round score and round answers

                    String roundId = String.valueOf((sessionToken / 2)); // make int and cast as string to round off

                    // The category is appended as a fourth field, and resumeGameFromSession reads
                    // it back from that position. For example, ids 12, 45 and 7 in category 3 are
                    // stored as "12,45,7,3".
                    String questionIds = roundQuestionIds[0] + "," + roundQuestionIds[1] + "," + roundQuestionIds[2] + "," + categoryId;
                    addRoundQuestionsIds(questionIds, roundId);

                    String strScore = String.valueOf(score);
                    addRoundScore(strScore, roundId);

                    String answerIds = roundAnswerIds[0] + "," + roundAnswerIds[1] + "," + roundAnswerIds[2];
                    addRoundAnswerIds(answerIds, roundId);

                    break;

                case 1:   //first turn of the game (player 2 answer player 1's questions)
                case 3:
                case 5:
                case 7:
                case 9:
                case 11:
                    // Store round score and round question answers

                    String previousRoundId = String.valueOf((sessionToken / 2)); // make int and cast as string to round off

                    String previousStrScore = String.valueOf(score);
                    addRoundScore(previousStrScore, previousRoundId);

                    String previousAnswerIds = roundAnswerIds[0] + "," + roundAnswerIds[1] + "," + roundAnswerIds[2];
                    addRoundAnswerIds(previousAnswerIds, previousRoundId);

                    break;

                default:
                    break;

            }

            //add the score to the total score
            myScore = myScore + score;


            // The two dicts always get opposite markers. If the local marker flips to
            // PlayerTwoTurn, the remote dict gets PlayerOneTurn, and if it flips to PlayerOneTurn,
            // the remote dict gets PlayerTwoTurn.
            int turnIndicatorPlayerTwo = Constants.PlayerOneTurn;

            if (turnIndicator == Constants.PlayerOneTurn) {
                turnIndicator = Constants.PlayerTwoTurn;
            } else {
                turnIndicator = Constants.PlayerOneTurn;
            }
            playerOneDict.put("turn", turnIndicator);

            if (turnIndicator == Constants.PlayerOneTurn) {
                turnIndicatorPlayerTwo = Constants.PlayerTwoTurn;
            }
            playerTwoDict.put("turn", turnIndicatorPlayerTwo);


            //put new values:
            playerOneDict.put("myScore", myScore);
            playerOneDict.put("roundScores", player1RoundScores);
            playerOneDict.put("roundAnswers", player1RoundAnswers);

            /**
             * Put all the values together into message JSON object to be published.
             */
            gameObject.put(localUserName, playerOneDict);
            gameObject.put(remoteUserName, playerTwoDict);
            if (gameDataDict != null) {
                gameObject.put("gameData", gameDataDict);
            }

            // Token 5 is the last answering turn, so the game ends without incrementing. The token
            // stays 5, which onUpdateGame checks later.
            if (sessionToken >= 5) {
                Log.i(TAG, "Game over!");
                // The blocking progress dialog is dismissed only in onCreateGame or onUpdateGame.
                progressDialog = ProgressDialog.show(GameActivity.this, "", getString(R.string.wait), true, false);
                endGame();
            } else {
                //Store new answer
                gameObject.put("sessionToken", ++sessionToken);
                progressDialog = ProgressDialog.show(GameActivity.this, "", getString(R.string.wait), true, false);
                Log.i(TAG, "sessionToken: " + sessionToken);
                if (sessionToken >= 2) {
                    Log.i(TAG, "Updating existing game on server...");
                    asyncService.updateGame(gameObject, this);
                } else {
                    Log.i(TAG, "Storing new game on server....");
                    // Only a non-regular opponent type is written as "isRandom"; regular games
                    // omit the key.
                    if (isRandomOpponent != Constants.OpponentRegular) {
                        gameObject.put("isRandom", isRandomOpponent);
                    }
                    asyncService.storeNewGameOnServer(gameObject, this);
                }

                // The opponent is notified right after the upload call is issued, without waiting
                // for the server result.
                String pushMessage = String.format(getString(R.string.game_push_message_its_your_turn), UserContext.myDisplayName);
                asyncService.pushMessage(pushMessage, remoteUserName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the round's question string in gameDataDict, creating the map on first use. A
     * repeated round id overwrites the earlier entry.
     */
    private void addRoundQuestionsIds(String questionIds, String roundId) {

        try {
            if (gameDataDict != null) {
                gameDataDict.put(roundId, questionIds);
            } else {
                gameDataDict = new JSONObject();
                gameDataDict.put(roundId, questionIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the round score as a string in the local player's round score map, creating the map
     * on first use.
     */
    private void addRoundScore(String strScore, String roundId) {

        try {
            if (player1RoundScores != null) {
                player1RoundScores.put(roundId, strScore);
            } else {
                player1RoundScores = new JSONObject();
                player1RoundScores.put(roundId, strScore);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the round's comma-joined answer codes in the local player's answer map, creating the
     * map on first use.
     */
    private void addRoundAnswerIds(String strAnswerIds, String roundId) {

        try {
            if (player1RoundAnswers != null) {
                player1RoundAnswers.put(roundId, strAnswerIds);
            } else {
                player1RoundAnswers = new JSONObject();
                player1RoundAnswers.put(roundId, strAnswerIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Marks the game over with a winner, clears both turn markers and uploads the game. It then
     * pushes a result message to the opponent and submits both totals as high scores.
     */
    private void endGame() {

        try {
            gameObject.put("winnerId", getWinnerId());
            gameObject.put("gameState", Constants.GameStateOver);

            playerOneDict.put("turn", Constants.TurnNone);
            playerTwoDict.put("turn", Constants.TurnNone);
            gameObject.put(localUserName, playerOneDict);
            gameObject.put(remoteUserName, playerTwoDict);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncService.updateGame(gameObject, this);

        //get first names for push messages
        if (localDisplayName.contains(" ")){
            String[] tempNameArray = localDisplayName.split(" ");
            localDisplayName = tempNameArray[0];
        }
        if (remoteDisplayName.contains(" ")){
            String[] tempNameArray = remoteDisplayName.split(" ");
            remoteDisplayName = tempNameArray[0];
        }

        //Send push message to other player
        String pushMessage = "";
        // The message is phrased for the receiver, so a higher local score sends the "lost" text
        // to the opponent.
        if (myScore > opponentScore) {
            //Display result lost
            pushMessage = String.format(getString(R.string.push_result_lost), localDisplayName);
        } else if (myScore == opponentScore) {
            //Display result drawn
            pushMessage = String.format(getString(R.string.push_result_drawn), localDisplayName);
        } else if (myScore < opponentScore) {
            //Display result won
            pushMessage = String.format(getString(R.string.push_result_won), localDisplayName);
        }
        asyncService.pushMessage(pushMessage, remoteUserName);



        // Each high score entry is keyed by the first name, "zz", and the user name.
        asyncService.storeNewHighscore(localDisplayName + "zz" + localUserName, this.myScore);
        asyncService.storeNewHighscore(remoteDisplayName + "zz" + remoteUserName, this.opponentScore);

    }

    /**
     * Returns the local or remote user name for the higher total, or "" when the totals are equal.
     */
    private String getWinnerId() {
        String winnerId = "";
        if (myScore > opponentScore) {
            winnerId = localUserName;
        } else if (myScore == opponentScore) {
            winnerId = "";
        } else {
            winnerId = remoteUserName;
        }

        return winnerId;
    }

    /**
     * Reads state, token and the local player's dict from gameObject. If the stored marker says
     * PlayerTwoTurn in a running game, it goes straight to the overview and finishes. Otherwise it
     * finds the opponent, loads scores and the optional round maps, and starts a round: it resumes
     * from the token, or opens the category picker on token 0.
     */
    private void initialize() {

        try {
            gameState = gameObject.getInt("gameState");
            sessionToken = gameObject.getInt("sessionToken");
            // The local player's dict is found under localUserName, so that name must be a key of
            // the game object.
            playerOneDict = (JSONObject) gameObject.get(localUserName);
            turnIndicator = playerOneDict.getInt("turn");

            if (turnIndicator == Constants.PlayerTwoTurn && gameState == Constants.GameStateRunning) {

                //it's player 2's turn!

                Log.i(TAG, "It's playerTwo's turn!");

                GCMIntentService.isFromNotification = false;

                Intent myIntent = new Intent(GameActivity.this, RoundOverviewActivity.class);
                myIntent.putExtra("intentGameobj", gameObject.toString());
                myIntent.putExtra("intentUserName", UserContext.myUserName);
                startActivity(myIntent);
                finish();


            } else {
                //continue

                if (localUserName.equals(gameObject.getString("player1"))) {
                    remoteUserName = gameObject.getString("player2");
                } else {
                    remoteUserName = gameObject.getString("player1");
                }
                playerTwoDict = (JSONObject) gameObject.get(remoteUserName);

                // gameData, the remote "playerName" and the round maps can be absent early in a
                // game, so each is read in its own try and a missing key is only logged.
                try {
                    gameDataDict = (JSONObject) gameObject.get("gameData");
                } catch (JSONException e) {
                    Log.i(TAG, "No gameDataDict-value yet");
                }

                try {
                    remoteDisplayName = playerTwoDict.getString("playerName");
                } catch (JSONException e) {
                    Log.i(TAG, "No remote playerName-value");
                    remoteDisplayName = "";
                }

                // Both "myScore" entries are required; a missing one aborts the rest of initialize
                // through the outer catch.
                myScore = playerOneDict.getInt("myScore");
                opponentScore = playerTwoDict.getInt("myScore");

                try {
                    player1RoundScores = (JSONObject) playerOneDict.get("roundScores");
                } catch (JSONException e) {
                    Log.i(TAG, "No roundScores-value yet");
                }

                try {
                    player1RoundAnswers = (JSONObject) playerOneDict.get("roundAnswers");
                } catch (JSONException e) {
                    Log.i(TAG, "No p1 roundAnswer-value yet");
                }
                try {
                    player2RoundAnswers = (JSONObject) playerTwoDict.get("roundAnswers");
                } catch (JSONException e) {
                    Log.i(TAG, "No p2 roundAnswer-value yet");
                }

                if (sessionToken > 0) {
                    //already started game
                    Log.i(TAG, "Resume game from existing session");
                    resumeGameFromSession();
                } else if (sessionToken == 0) {
                    Log.i(TAG, "sessionToken == 0 - Local user is the first to play this game - Asking for category....");
                    showCategorySelectionDialog();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Continues a game in progress. An even token opens the category picker for a new round. An
     * odd token replays the opponent's questions for round (token - 1) / 2; for example, token 3
     * replays round 1.
     */
    private void resumeGameFromSession() {
        Log.i(TAG, "resumeGameFromSession");

        try {
            gameDataDict = (JSONObject) gameObject.get("gameData");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        switch (sessionToken) {
            case 0:  //Player one didn't start this game yet; should not get to resumeGameFromSession anymore
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                //start dialog "choose category" and init the next round of this game
                showCategorySelectionDialog();

                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
                int roundId = (sessionToken - 1) / 2;
                //reacting to existing questionIds
                Log.i(TAG, "Reacting to existing questionIds - roundId: " + roundId);
                String roundIdString = String.valueOf(roundId);
                String questionIds = "";
                try {
                    // If the entry is missing, questionIds stays "" and the splitting below does
                    // not yield four fields.
                    questionIds = gameDataDict.getString(roundIdString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "Round question IDs: " + questionIds);

                // The stored string has four fields: three question ids and then the category, as
                // written in submitAnswers.
                String[] arrQIDs = questionIds.split(",");
                roundQuestionIds[0] = Integer.parseInt(arrQIDs[0]);
                roundQuestionIds[1] = Integer.parseInt(arrQIDs[1]);
                roundQuestionIds[2] = Integer.parseInt(arrQIDs[2]);
                categoryId = Integer.parseInt(arrQIDs[3]);
                updateTextView();
                startTimer();

                break;
            default:
                break;

        }

    }

    /**
     * Draws three distinct categories, keeps them in randomCategories for the result handlers, and
     * opens the picker for a result with RQ_CATEGORY_SELECTION_DIALOG.
     */
    private void showCategorySelectionDialog() {
        Log.i(TAG, "showCategorySelectionDialog");

        randomCategories = getExclusiveCategory();

        Intent showCategorySelectionDialogIntent = new Intent(GameActivity.this, SelectCategoryDialog.class);
        showCategorySelectionDialogIntent.putExtra("cat1", randomCategories[0]);
        showCategorySelectionDialogIntent.putExtra("cat2", randomCategories[1]);
        showCategorySelectionDialogIntent.putExtra("cat3", randomCategories[2]);

        startActivityForResult(showCategorySelectionDialogIntent, RQ_CATEGORY_SELECTION_DIALOG);

    }

    /**
     * Holds the three categories last offered; mListener maps a button index into this array.
     */
    private int[] randomCategories = {0, 0, 0};


    /**
     * Shuffles the category indexes from 1 to length-1 and returns the first three, so they never
     * repeat. Constants.Categories needs at least four entries for subList(0, 3) to succeed.
     */
    private int[] getExclusiveCategory() {

        int maxNumOfCategories = Constants.Categories.length;
        List<Integer> list = new ArrayList<Integer>();

        //start with 1 because first entry is empty
        for (int i = 1; i < maxNumOfCategories; i++) {
            list.add(i);
        }

        Collections.shuffle(list);
        Integer[] randomArray = list.subList(0, 3).toArray(new Integer[3]);


        int[] ret = new int[3];
        for (int i = 0; i < randomArray.length; i++) {
            ret[i] = randomArray[i].intValue();
        }
        return ret;
    }


    /**
     * Full choose category dialog callBacks
     */
    OnMultiButtonClickListener mListener = new OnMultiButtonClickListener() {
        // whichButton must be 0, 1 or 2 to index randomCategories. The chosen id also indexes
        // Constants.EVENT_CATEGORIES for the analytics event.
        public void onButtonClick(MultiButtonDialog dialog, int whichButton) {
            //0 is the top button - 1 is middle button, 2 is bottom button

            //-------------------------------------------------------------------------------------------------------
            int ID;
            ID = randomCategories[whichButton];
            Log.i(TAG, "cat id: " + ID);
            Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(
                    FinanceDuellApplication.TrackerName.APP_TRACKER);

            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ChooseCategory")
                    .setAction(Constants.EVENT_CATEGORIES[ID])
                    .build());

            GameActivity.this.categoryId = ID;
            initRoundWithCategory(categoryId);
            //-------------------------------------------------------------------------------------------------------

        }
    };


    /**
     * Fills the three question slots from the chosen category, shows question questionNumber and
     * starts the countdown. It then logs each question id as an analytics event.
     */
    private void initRoundWithCategory(int category) {
        Log.i(TAG, "initRoundWithCategory: " + category);
        roundQuestionIds[0] = getRandomQuestionId(category);
        roundQuestionIds[1] = getRandomQuestionId(category);
        roundQuestionIds[2] = getRandomQuestionId(category);

        updateTextView();

        startTimer();

        // Get tracker.
        Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(
                FinanceDuellApplication.TrackerName.APP_TRACKER);

        // Send Questions.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Questions")
                .setAction(String.valueOf(roundQuestionIds[0]))
                .build());

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Questions")
                .setAction(String.valueOf(roundQuestionIds[1]))
                .build());

        t.send(new HitBuilders.EventBuilder()
                .setCategory("Questions")
                .setAction(String.valueOf(roundQuestionIds[2]))
                .build());
    }


    /**
     * Picks a uniform index below the total question count and keeps it when that question's
     * category matches. Otherwise it takes the result of getRandomQuestionId instead.
     */
    private int getRandomQuestionIdOLD(int category) {

        int questionCount = Question.getTotalNumberOfQuestions(mContext);
        Random rand = new Random();
        int r = rand.nextInt(questionCount);
        Question quest = new Question(mContext, r);
        int catId = quest.getCategoryId();
        if (catId == category) {
            Log.i(TAG, "random question id: " + r);
        } else {
            r = getRandomQuestionId(category);
        }

        return r;

    }


    /**
     * Delegates the choice within a category to Question.
     */
    private int getRandomQuestionId(int category) {

        return Question.getRandomQuestionId(mContext, category);

    }


    /**
     * Loads question roundQuestionIds[questionNumber] into mCurrentQuestion, which the click
     * listener later checks against, and fills the question text, the answer texts and the title.
     * The title shows questionNumber + 1, so index 0 reads as question 1.
     */
    private void updateTextView() {
        Log.i(TAG, "updateTextView");
        int questionId;
        questionId = roundQuestionIds[questionNumber];

        mCurrentQuestion = new Question(mContext, questionId);

        TextView tvQuestionText = (TextView) findViewById(R.id.tvQuestionText);
        tvQuestionText.setText(mCurrentQuestion.getQuestionText());
        TextView tvAnswerAText = (TextView) findViewById(R.id.tvAnswerAText);
        tvAnswerAText.setText(mCurrentQuestion.getAnswerA());
        TextView tvAnswerBText = (TextView) findViewById(R.id.tvAnswerBText);
        tvAnswerBText.setText(mCurrentQuestion.getAnswerB());
        TextView tvAnswerCText = (TextView) findViewById(R.id.tvAnswerCText);
        tvAnswerCText.setText(mCurrentQuestion.getAnswerC());
        TextView tvAnswerDText = (TextView) findViewById(R.id.tvAnswerDText);
        tvAnswerDText.setText(mCurrentQuestion.getAnswerD());

        String questionTitle = String.format(getString(R.string.game_title), String.valueOf(questionNumber + 1));
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(questionTitle);


        // Author 0 means no avatar. Otherwise the drawable is found by the name "ic_author_" plus
        // the id, and getIdentifier yields 0 when no such drawable exists.
        int authorId = mCurrentQuestion.getAuthorId();
        if (authorId != 0) {
            int resId = getResources().getIdentifier("ic_author_" + authorId, "drawable", getPackageName());

            ImageView ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
            ivAvatar.setImageResource(resId);
        } else {
            ImageView ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
            ivAvatar.setImageResource(android.R.color.transparent);
        }
    }


    /**
     * A single 20-second timer with one-second ticks, reused for every question: start restarts it
     * and cancel stops it.
     */
    CountDownTimer countdownTimer = new CountDownTimer(20000, 1000) {

        public void onTick(long millisUntilFinished) {

            // Rounding the remaining time gives whole seconds. For example, 19600 ms becomes 19.6
            // and then 20, shown as "0:20", and 4800 ms becomes "0:05" through the %02d padding.
            int seconds = (int) Math.round(millisUntilFinished / 1000.00);
            String strSeconds = String.format("%02d", seconds);

            TextView tvTimer = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvCountdown);

            tvTimer.setText("0:" + strSeconds);

        }

        public void onFinish() {

            TextView tvTimer = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvCountdown);
            tvTimer.setText("0:00");

            // All four buttons are painted wrong first. The click below then runs the shared
            // listener, which repaints the correct one.
            buttonAnswerA.setBackgroundResource(R.drawable.btn_answer_wrong);
            buttonAnswerB.setBackgroundResource(R.drawable.btn_answer_wrong);
            buttonAnswerC.setBackgroundResource(R.drawable.btn_answer_wrong);
            buttonAnswerD.setBackgroundResource(R.drawable.btn_answer_wrong);

            // A timeout is routed through the same listener as a real answer, so it records the
            // tag's answer id, moves to the next question and schedules the next step.
            buttonAnswerWrong.performClick();

        }
    };


    private void startTimer() {
        Log.i(TAG, "startTimer");
        countdownTimer.start();
    }

    /**
     * Cancels without keeping the remaining time; startTimer always runs a fresh 20 seconds.
     */
    private void pauseTimer() {
        countdownTimer.cancel();
    }


    /**
     * Only shows a cancellable progress dialog.
     */
    public void onRematchClicked(View view) {
        progressDialog = ProgressDialog.show(GameActivity.this, "", "creating game..");
        progressDialog.setCancelable(true);

    }


    /**
     * onActivityResult handling to process results from categoriy selection activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RQ_CATEGORY_SELECTION_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {

                //-------------------------------------------------------------------------------------------------------
                int ID;
                // The selector returns the category as a string, which is parsed to an int. A
                // cancelled picker, which returns a result other than RESULT_OK, starts no round.
                String categoryCode = data.getStringExtra(SelectCategoryDialog.RESULT_CATEGORYID);

                ID = Integer.parseInt(categoryCode);

                Log.i(TAG, "cat id: " + ID);

                Tracker t = ((FinanceDuellApplication) getApplication()).getTracker(
                        FinanceDuellApplication.TrackerName.APP_TRACKER);

                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("ChooseCategory")
                        .setAction(Constants.EVENT_CATEGORIES[ID])
                        .build());


                // Same steps as mListener: record the category, send it to analytics and start the
                // round.
                this.categoryId = ID;
                initRoundWithCategory(categoryId);
                //-------------------------------------------------------------------------------------------------------

            }
        }
    }


    @Override
    public void onUserCreated(User response) {

    }

    @Override
    public void onUserAuthenticated(App42Response response) {

    }

    @Override
    public void onGetUserGamesList(ArrayList<JSONObject> arrayList) {

    }

    @Override
    public void onCheckForRandomPlayerResult(boolean rematchRequestSent, String userName, String userDisplayName) {

    }


    /**
     * Called after storeNewGameOnServer. On success, the server's copy replaces gameObject and
     * initialize runs again. With the new token 1 that normally leads to the overview redirect. A
     * null result closes the activity.
     */
    @Override
    public void onCreateGame(JSONObject createdGameObject) {
        progressDialog.dismiss();
        if (createdGameObject != null) {

            gameObject = createdGameObject;
            initialize();

        } else {
            finish();
        }
    }


    private String getUserName() {
        return Preferences.getInstance(mContext).getUserName();
    }

    private String getDisplayName() {
        return Preferences.getInstance(mContext).getDisplayName();
    }

    /**
     * Cancelling here keeps onTick or onFinish from running against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        pauseTimer();
        super.onDestroy();
    }

    /**
     * Called after updateGame, both for normal turns and from endGame. Tokens 4 and 5 show the
     * interstitial when it is loaded, and its close handler then opens the overview. Every other
     * case opens the overview directly, and a null result closes the activity.
     */
    @Override
    public void onUpdateGame(JSONObject updatedGameObject) {
        progressDialog.dismiss();
        if (updatedGameObject != null) {

            this.gameObject = updatedGameObject;

            if (sessionToken == 4 || sessionToken == 5) {
                //show the interstitial ad at session 4 or 5
                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    showRoundOverview();
                }
            }else {
                //everything else is handled from here
                showRoundOverview();
            }

        } else {
            finish();
        }
    }

    /**
     * Hands the current game JSON to RoundOverviewActivity and finishes, so back navigation does
     * not return to the finished turn.
     */
    private void showRoundOverview() {
        GCMIntentService.isFromNotification = false;
        Intent myIntent = new Intent(GameActivity.this, RoundOverviewActivity.class);
        myIntent.putExtra("intentGameobj", gameObject.toString());
        myIntent.putExtra("intentUserName", UserContext.myUserName);
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onGetUserStats(double wonLostRate) {

    }

    /**
     * Back is always consumed and opens the surrender dialog; every other key goes to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Handle the Back Button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSurrenderMessage();

            res = true;
        }
        return res ? res : super.onKeyDown(keyCode, event);
    }

    private void showSurrenderMessage() {
        new MaterialDialog.Builder(mContext)
                .title(getString(R.string.game_diag_surrender_title))
                .content(getString(R.string.game_diag_surrender_message))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        surrenderRound();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();

    }

    /**
     * Finish Activity to surrender this round
     */
    private void surrenderRound() {
        pauseTimer();
        finish();
    }

    @Override
    public void onGetLeaderboardList(ArrayList<Game.Score> leaderboardList) {

    }

    @Override
    public void onGetLeaderboardFriendsList(ArrayList<Game.Score> leaderboardList) {

    }

}
