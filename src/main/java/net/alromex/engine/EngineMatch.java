/*
 * Sets up and runs series of games between two lists of engines. The createMatch methods expand
 * game settings and engine index pairs into MatchSpec entries, and playGames runs them in order
 * through playGame. For each game, playGame gets the game and both engine interfaces from an
 * InterfaceFactory, plays them with EngineAutoGame and records the outcome in mstat. The engine
 * lists, gameSettings and mstat must be set before any game is played.
 */
package net.alromex.engine;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.java.Log;

import net.alromex.engine.EngineAutoGame.AutoGameResult;
import net.alromex.engine.EngineAutoGame.Scorer;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.util.ImmutableIntList;

/**
 * 
 * Engine match setup and run.
 * 
 *
 */
@Log
public class EngineMatch {

	/**
	 * Collects wins and failures per engine pair and settings index; playGame calls it with no
	 * null check, so it must be set first.
	 */
	@Getter
	@Setter
	private MatchStatus mstat;
	
	@Getter
	@Setter
	private List<EngineInfo> enginesA;
	@Getter
	@Setter
	private List<EngineInfo> enginesB;
	/**
	 * playGame uses this only to find the settings index it records in mstat, found by equals, so
	 * settings missing from this list are recorded with index -1.
	 */
	@Getter
	@Setter
	private List<GameSettings> gameSettings;
	
	/**
	 * When null, playGame falls back to scoreArea.
	 */
	@Getter
	@Setter
	Scorer scorer;
	
	/**
	 * Passed to every EngineAutoGame and checked before each game in playGames, so setting it from
	 * another thread ends the running game and the rest of the series.
	 */
	@Getter
	@Setter
	AtomicBoolean stop = new AtomicBoolean(false);
	
	public EngineMatch() {
	}
	
	public void dispose() {
	}
	
	public static interface InterfaceFactory {
		public Game createGame(GameSettings settings) throws IOException;
		public EngineInterface createInterface(EngineInfo info, GameSettings settings, 
				Game g, int color) throws IOException;
	}
	
	public static interface SaveMatchGames {
		public void saveResult(AutoGameResult g) throws IOException;
	}
	
	protected static Gson gson = new Gson();
	
	
	/**
	 * Writes Chinese rules, komi and handicap into the root node through the background editor;
	 * commit sits in finally so the edit is closed even when a property edit throws.
	 */
	public Game createGame(int size, int hc, double komi) {
		SGFFile file = new SGFFile(new Game(size, size));
		Game g = file.getGame(0);
		
		GameEditor editor = g.getBackgroundEditor();
		
		try {
			ValueInfo info = new ValueInfo();
			info.setRules(new GameRule("Chinese"));
			info.setKomi(komi);
			info.setHandicap(hc);
			
			editor.editProperty(g.getRootNode(), info);
			
			if (hc != 0) {
				editor.editAddBoardObject(g.getRootNode(), 
						g.handicapStones(13, hc));		
			}			
		}
		finally {
			editor.commit();
		}
		return g;
	}
	
	/**
	 * The scorer used when none is set: area score of the final board, every stone counted alive,
	 * e.g. "B+3.5", "W+0.5" or "0".
	 */
	public static EngineResultInfo scoreArea(GroupBoard board) {
		// Halving the simple score keeps half points, so 7 becomes 3.5.
		int s2 = board.scoreSimple();
		return new EngineResultInfo(s2 > 0 ? "B+" + s2 / 2.0 : s2 < 0 ? "W+" + -s2 / 2.0 : "0");
	}
	
	public Game createGame(GameSettings s) throws IOException {
		return createGame(s.getBoardSize(), s.getHc(), s.getKomi());
	}
	
	@Data
	@NoArgsConstructor(force = true)
	@AllArgsConstructor
	public static class EngineInfo {
		@Getter
		private final String id;
		@Getter
		private final String name;
		@Getter
		private final Map<String, String> settings;			
	}
	
	@Data
	@NoArgsConstructor(force = true)
	@AllArgsConstructor
	public static class MatchSpec {
		private final GameSettings settings;
		
		private int nroA;
		private int nroB;		
	}
	
	@Data
	@NoArgsConstructor(force = true)
	@AllArgsConstructor
	public static class GameSettings {
		@Getter
		private final boolean aPlaysBlack;
		@Getter
		private final int boardSize;
		@Getter
		private final int hc;
		@Getter
		private final double komi;		
		@Getter(AccessLevel.PUBLIC)
		private final HashMap<String, Object> settings = new HashMap<>();
		
		// handicap games get komi 0.5, even games 7 on 9x9 and 7.5 otherwise
		public GameSettings(boolean blackA, int bs, int h) {
			this.aPlaysBlack = blackA;
			this.boardSize = bs;
			this.hc = h;
			if (hc != 0) {
				this.komi = 0.5;
			}
			else {
				if (boardSize == 9) {
					komi = 7;
				}
				else {
					komi = 7.5;
				}
			}
		}
	}
	
	/**
	 * Pairs every settings entry with the same engine pair, with no self-play check.
	 */
	public List<MatchSpec> createMatch(List<GameSettings> settings, int aNro, int bNro) {
		List<MatchSpec> result = new ArrayList<EngineMatch.MatchSpec>();
		
		for (int ct = 0; ct < settings.size(); ct++) {
			result.add(new MatchSpec(settings.get(ct), aNro, bNro));
		}
		
		return result;
	}
	
	/**
	 * Settings form the outer loop, then A indexes, then B indexes; with settings s0 and s1, A
	 * indexes [0,1] and B index [0], the order is (s0,0,0), (s0,1,0), (s1,0,0), (s1,1,0), less any
	 * pair whose EngineInfo values are equal.
	 */
	public List<MatchSpec> createMatch(List<GameSettings> settings, 
			List<Integer> aNros, List<Integer> bNros) {
		List<MatchSpec> result = new ArrayList<EngineMatch.MatchSpec>();
		
		for (int ct = 0; ct < settings.size(); ct++) {
			for (int aa : aNros) {
				for (int bb : bNros) {
					if (!enginesA.get(aa).equals(enginesB.get(bb))) {
						//not play with itself
						result.add(new MatchSpec(settings.get(ct), aa, bb));
					}								
				}
			}
		}
		
		return result;
	}
	
	public List<MatchSpec> createFullSeries(List<GameSettings> settings) {		
		return createMatch(settings, new ImmutableIntList(enginesA.size()), 
				new ImmutableIntList(enginesB.size()));		
	}
	
	public AutoGameResult playGame(GameSettings settings, InterfaceFactory inf, 
			int anro, int bnro) throws IOException {
		log.log(Level.INFO, "EngineMatch play game {0} {1} {2}", 
				new Object[] {anro, bnro, settings});
		
		Game g = inf.createGame(settings);
		
		// aPlaysBlack decides which list supplies the black engine; the other list plays white.
		EngineInfo sessionb = settings.isAPlaysBlack() ?  
				enginesA.get(anro) : enginesB.get(bnro); 
				EngineInfo sessionw = settings.isAPlaysBlack() ? 
						enginesB.get(bnro) : enginesA.get(anro); 
						
						
						
						EngineInterface eb = null;
						EngineInterface ew = null;
						
						AutoGameResult result;
						
						// Both interfaces are created inside try, so the finally stops whichever
						// ones exist even if the second creation or the game fails.
						try {				
							// color 1 = black, 2 = white
							eb = inf.createInterface(sessionb, settings, g, 1);		
							ew = inf.createInterface(sessionw, settings, g, 2);
							
							EngineAutoGame gg = new EngineAutoGame(eb, ew, g, 
									0, scorer != null ? scorer : EngineMatch::scoreArea);
							
							gg.setStop(stop);
							
							try {
								result = gg.play();
							}
							catch (IOException e) {
								log.log(Level.INFO, "EngineMatch play ", e);
								
								throw e;
							}
						}
						finally {
							if (eb != null) {
								eb.sessionStop();
							}
							if (ew != null) {
								ew.sessionStop();
							}
						}
						
						int snro = gameSettings.indexOf(settings);
						
						// A missing result counts as failed only when the series was not stopped;
						// either way null is returned and no SGF game is built.
						if (result == null || result.getFirstResult() == null) {
							if (!stop.get()) {
								log.log(Level.WARNING, "No result {0}", result);
								getMstat().addFailed(anro, bnro, snro);
							}
							return null;
						}
						
						result.setSgfGame(result.createGameResult(g, 
								sessionb.getName(), sessionw.getName(), ""));
						
						log.log(Level.INFO, "EngineMatch result {0}", 
								new Object[] {result.getFirstResult()});
						
						// Winner 1 is black; A wins when its colour matches the winner, e.g. A as
						// white with white winning gives false == false, a win for A.
						boolean blackWon = result.getFirstResult().getWinner() == 1;
						
						getMstat().addResult(anro, bnro, snro, settings.isAPlaysBlack() == blackWon);
						
						return result;
	}
	
	/**
	 * Null results from playGame are also passed to save and added to the list.
	 */
	public List<AutoGameResult> playGames(List<MatchSpec> games,
			InterfaceFactory inf, SaveMatchGames save) throws IOException {
		
		List<AutoGameResult> result = new ArrayList<EngineAutoGame.AutoGameResult>();
		
		for (MatchSpec ms : games) {			
			if (stop.get()) {
				break;
			}
			
			GameSettings settings = ms.getSettings();
			
			AutoGameResult r = playGame(settings, inf, ms.getNroA(), ms.getNroB());
			
			save.saveResult(r);
			result.add(r);
			
			try {
				// Pauses half a second between games; an interrupt is only logged and the loop
				// goes on.
				Thread.sleep(500);
			}
			catch (InterruptedException ex) {
				log.warning("Interrupted sleep");
			}
		}
		
		return result;
	}	
	
}
