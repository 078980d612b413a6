// Stand-in for the App42 client SDK's game result of the scoreboard service: a game's list of
// scores.
package com.beltenor.app42.paas.sdk.android.game;

import com.beltenor.app42.paas.sdk.android.App42Response;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Game extends App42Response {

	private final ArrayList<Score> scoreList;

	public Game(ArrayList<Score> scoreList) {
		this.scoreList = scoreList;
	}

	public ArrayList<Score> getScoreList() {
		return scoreList;
	}

	/** One user's score with its rank (1 is the best) in the list it came in. */
	public static class Score {
		private final String userName;
		private final String rank;
		private final BigDecimal value;

		public Score(String userName, String rank, BigDecimal value) {
			this.userName = userName;
			this.rank = rank;
			this.value = value;
		}

		public String getUserName() {
			return userName;
		}

		public String getRank() {
			return rank;
		}

		public BigDecimal getValue() {
			return value;
		}
	}
}
