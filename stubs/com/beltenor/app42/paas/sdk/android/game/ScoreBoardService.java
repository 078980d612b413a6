// Stand-in for the App42 client SDK's scoreboard service: scores per game and user, kept on this
// device in App42LocalStore (table scores).
package com.beltenor.app42.paas.sdk.android.game;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltenor.app42.paas.sdk.android.App42LocalStore;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ScoreBoardService {

	public void saveUserScore(String gameName, String userName, BigDecimal value) {
		App42LocalStore.requireNotBlank(gameName, "gameName");
		App42LocalStore.requireNotBlank(userName, "userName");
		App42LocalStore.require(value != null, "value must not be null");
		ContentValues values = new ContentValues();
		values.put("game", gameName);
		values.put("user", userName);
		values.put("value", value.doubleValue());
		App42LocalStore.db().insertOrThrow("scores", null, values);
	}

	/** Each user's best score, best first (ties by name), ranked 1 to at most max. */
	public Game getTopNRankers(String gameName, int max) {
		ArrayList<Game.Score> scores = new ArrayList<Game.Score>();
		Cursor c = App42LocalStore.db().rawQuery("SELECT user, MAX(value) AS best FROM scores WHERE game = ?"
				+ " GROUP BY user ORDER BY best DESC, user ASC LIMIT ?", new String[] { gameName, String.valueOf(max) });
		try {
			while (c.moveToNext()) {
				BigDecimal value = new BigDecimal(BigDecimal.valueOf(c.getDouble(1)).stripTrailingZeros().toPlainString());
				scores.add(new Game.Score(c.getString(0), String.valueOf(scores.size() + 1), value));
			}
		} finally {
			c.close();
		}
		return new Game(scores);
	}
}
