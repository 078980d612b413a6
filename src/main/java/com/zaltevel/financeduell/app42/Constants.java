/*
 * Holds the app-wide fixed values: push notification settings, App42 storage and event names, quiz
 * category labels, integer codes for turns, game states and opponent modes, intent extra keys,
 * font paths and the keys of game fields. Nothing here is computed. Other code depends on these
 * exact values, so changing a stored key or a numeric code means existing data saved under the old
 * value no longer matches.
 */
package com.zaltevel.financeduell.app42;

public class Constants {

    /**
     * Package-private, so only classes in the app42 package can read it.
     */
    static final String FromNotification="yes";

    public final static String ProjectNo = "YOUR_GCM_PROJECT_NUMBER";
    public final static String DisplayMessageAction = "com.zaltevel.financeduell.DISPLAY_PUSH_MESSAGE";
    public static final String NotificationMessage = "message";

    /**
     * Names of the App42 storage collection, the document and the lists used for games, random
     * opponents and friends.
     */
    public final static String COLLECTION_NAME = "PWWCollection";
    public final static String DOC_NAME = "PWWDOC";
    public final static String RANDOM_STACK = "RandomStack";
    public final static String FRIEND_LIST = "PWWFriendList";
    // Random stack entry keys
    public final static String RandomStackUidKey ="uid";
    public final static String RandomStackUserDisplayNameKey="name";

    /* Facebook */
    public static final String FbAppId = "YOUR_FACEBOOK_APP_ID";
    public static final String FbAppNamespace = "financeduell";

    // Static Info
    public static final int SplashDisplayTime = 2000; /* splash screen will be shown for 2 seconds */
    public static final String GAME_NAME="FinanceDuell";

    /**
     * Package-private keys for the player and friend names and picture URLs.
     */
    static final String GameMyPicUrl="my_Pic";
    static final String GameFriendPicUrl="friend_Pic";
    static final String GameFbFriendName="friend";
    static final String GameFbName="me";

    /**
     * Index 0 holds a filler entry, so the ten real categories sit at indices 1 to 10 and the
     * array has eleven entries.
     */
    public static final String[] Categories = {"Platzhalter", // please ignore
            "Financial Regulations",
            "Accounting",
            "Tax",
            "Compliance",
            "Corporate Finance",
            "Capital Markets",
            "Banking",
            "Economic History",
            "Economic Basics",
            "Funny Finance Facts"};

    /**
     * Holds the same eleven strings as Categories, in the same order, so index i names the same
     * category in both arrays.
     */
    public static final String[] ShortCategories ={"Platzhalter", // please ignore
            "Financial Regulations",
            "Accounting",
            "Tax",
            "Compliance",
            "Corporate Finance",
            "Capital Markets",
            "Banking",
            "Economic History",
            "Economic Basics",
            "Funny Finance Facts"};

    // Player Turns
    public static final int TurnNone = 0;
    /**
     * Turn codes: 0 means no one's turn, 1 player one's and 2 player two's.
     */
    public static final int PlayerOneTurn = 1;
    public static final int PlayerTwoTurn = 2;

    /**
     * Zero means no answer has been selected.
     */
    public static final int InvalidSelection = 0;

    // Waiting Times & Delays
    public static final int TIMER_COUNTDOWN = 20;

    /**
     * Game state codes run from 0 to 3 and must stay distinct.
     */
    public final static int GameStateIdle = 0;
    public final static int GameStateRunning = 1;
    public final static int GameStateOver = 2;
    public final static int GameStateDeleted = 3;

    // Opponent Mode
    public final static int OpponentRegular=0;
    public final static int OpponentRandom=1;

    // Intent extras
    public static final String IntentUserName = "intentUserName";
    public static final String IntentDisplayName = "intentDisplayName";
    public static final String IntentGameObject = "intentGameobj";
    public static final String IntentRandomOpponent = "intentRandomOpponent";


    //App42 API Configuration
    static final String App42ApiKey = "YOUR_APP42_API_KEY";

    static final String App42ApiSecret = "YOUR_APP42_API_SECRET";

    //App42 Events Configuration
    public static final String catChooseCategory = "ChooseCategory";
    public static final String catSplash = "SplashScreen";
    public static final String catNewGame = "NewGame";
    public static final String actNewGameAppUser = "AppUser";
    public static final String actNewGameRandom = "RandomOpponent";
    public static final String actNewGameFB = "FacebookFriend";

    public static final String catQuestions = "Questions";

    public static final String actRegisterAppUser = "RegisterAppUser";
    public static final String actLoginWithFB = "LoginWithFB";


    //Event entries for exact category tracking
    public static final String[] EVENT_CATEGORIES={
            "cat0",
            "cat1",
            "cat2",
            "cat3",
            "cat4",
            "cat5",
            "cat6",
            "cat7",
            "cat8",
            "cat9",
            "cat10"};

    // Fonts
    public static final String SourceSansProLight = "fonts/SourceSansPro-Light.ttf";
    public static final String SourceSansProBold = "fonts/SourceSansPro-Bold.ttf";
    public static final String SourceSansProRegular = "fonts/SourceSansPro-Regular.ttf";
    public static final String SourceSansProSemiboldItalic = "fonts/SourceSansPro-SemiboldItalic.ttf";
    public static final String SourceSansProExtraLight = "fonts/SourceSansPro-ExtraLight.ttf";

    /**
     * Field keys of a stored game; renaming one hides that field in games already saved.
     */
    public static final String GameTurnKey = "turn";
    public static final String GameStateKey = "gameState";
    public static final String GameTypeKey = "gameType";
    public static final String GameGameDataDictKey = "gameData";
    public static final String GameSessionDictKey = "session";
    public static final String GamePlayer1Key = "player1";
    public static final String GamePlayer2Key = "player2";
    public static final String GamePlayerKey = "playerName";

    public static final String GameTimeLeftKey = "timeLeft";
    public static final String GameRoundAnswersKey = "roundAnswers";
    public static final String GameRoundScoresKey = "roundScores";
    public static final String GameMyScoreKey = "myScore";
    public static final String GameWinnerKey = "winnerId";
    public static final String IsRandomOpponentKey = "isRandom";
    public static final String GameModeKey = "gameMode";
    public static final String GameSessionTokenKey = "sessionToken";
    public static final String GameDocIdKey = "docId";
}
