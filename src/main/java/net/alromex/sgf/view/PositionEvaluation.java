/*
 * Holds an engine's evaluation of one move and turns it into display values from the mover's side.
 * Scores and win rates for color 2 are flipped, so higher means better for that player.
 */
package net.alromex.sgf.view;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.PolicyEvaluation;

@Data
@NoArgsConstructor @AllArgsConstructor
public class PositionEvaluation {
	private int forColor;
	private Float score;
	private Float visitFraction;
	private MoveEvaluation moveEval;
	private PolicyEvaluation policyEval;
	
	/**
	 * The point loss is zero or negative against the best score, so the root is real. A loss of -4
	 * gives 1 - 2 = -1, and a loss of 0 gives 1.
	 */
	public float getSummary(float bestScore) {
		return (float) (1.0 - Math.sqrt(-getPointLoss(bestScore)));
	}

	public Float getScoreForColor() {
		if (score == null)
			return null;
		// Color 2 scores are negated to the player's point of view
		return (forColor == 2 ? -1 : 1) * score;
	}

	public float getPointLoss(float bestScoreForColor) {
		return getScoreForColor() - bestScoreForColor;
	}
		
	public float getPlayerWinRate() {
		if (getForColor() == 2) {
			return 1.0f - moveEval.getWinRate();
		} else {
			return moveEval.getWinRate();
		}
	}

	/**
	 * Returns the win-rate percent, the point loss, and the visit count, or null when there are no
	 * visits. Losses below 9.94 in size keep one decimal, so -9.93 shows "-9.9" while -12.6 shows
	 * "-13".
	 */
	public String[] getText(float bestScoreForColor) {
		int wr = (int) (100 * getPlayerWinRate());
		float pointLoss = getPointLoss(bestScoreForColor);
		return new String[] {
				String.format(Locale.ENGLISH, "%d%%", wr),
				Math.abs(pointLoss) < 9.94 ?
						String.format(Locale.ENGLISH, "%.1f", pointLoss) :
						String.format("%d", Math.round(pointLoss)),
				getMoveEval().getVisits() > 0 ? 
								String.format(Locale.ENGLISH, "%d", getMoveEval().getVisits()) : 
								null};
	}

}
