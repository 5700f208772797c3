package net.alromex.tsumego;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

public class TraditionalTsumego extends AbstractTsumego {
	
	private int type = TYPE_STD_SGF;
	private static final int TYPE_COUNT = 3;
	private static final int TYPE_STD_SGF = 0;
	private static final int TYPE_GOPROBLEMS = 1;
	private static final int TYPE_GOGURU = 2;
	
	@Getter
	private Game game;
	@Getter
	private Node startNode = null;
	@Getter
	private BoardArea visibleArea;
	@Getter(AccessLevel.PACKAGE)
	private int humanColor = 1;
	// Status of each node of the problem tree
	private HashMap<Node, NodeStatus> nodeStatus = new HashMap<>();
	
	private static boolean showSolutionPlayBoth = true;
	
	public static enum NodeStatus {
		USERADDED, // Is the new node added as a free browse of the solution
		CORRECT, // is the node part of the correct continuation (but not necessarily part of the shown )
		SOLVED, // the correct continuation that we give as a solution
		INCORRECT, // incorrect node, not refuted by the solution
		REFUTED, // the incorrect node after which the correct solution demonstrates that this answer was wrong
		ALTERNATE,
		FORCED, // The correct answer must be used, even if the solution wouldn't use it
		FORBIDDEN, // The alternate solution must not be used, even if correct
	}
	
	public static final String wrongId = "WV";
	
	// Pattern to find correct answer statements of goguru problems
	private final Pattern goguruCorrect = Pattern.compile("^\\s*(Correct)|(Also\\s+correct)");
	
	public TraditionalTsumego(Game g) {
		game = g;
	}
	
	private void initArea() {
		// A visible area given by the start node's figure takes precedence over the computed one.
		ValueFigure valueFigure = startNode.getValueFigure();
		if (valueFigure != null) {
			visibleArea = valueFigure.getVisibleArea();
		}
		if (visibleArea == null) {
			visibleArea = determineVisibleArea(game, startNode.getParentVariation());
		}
	}
	
	@Override
	protected void initProblem(Node setupNode) {
		type = TYPE_STD_SGF;
		startNode = setupNode;
		GameEditor editor = game.getBackgroundEditor();
		try {
			// A single given setup node is always read as standard SGF, starting as correct from
			// its variation.
			collectSgfStd(editor, setupNode.getParentVariation(), true);
			humanColor = determineHumanColor(editor, setupNode);
		} finally {
			editor.commit();
		}
		initArea();
	}
	
	@Override
	protected void initProblem() {
		GameEditor editor = game.getBackgroundEditor();
		try {
			findProblemType(game, editor);
			Variation root = game.getRoot();
			for (int i = 0; i < root.getChildCount(); ++i) {
				Node node = root.getNodeAt(i);
				if (node.getValueSetup() != null) {
					startNode = node;
					humanColor = determineHumanColor(editor, node);
					// Stops at the first setup node whose color can be determined. Otherwise
					// startNode stays at the last setup node seen, and the color falls back to
					// black below.
					if (humanColor != 0)
						break;
				}
			}
			if (humanColor == 0)
				humanColor = 1;
		} finally {
			editor.commit();
		}
		// With no setup node in the root variation, the problem starts at the root node.
		if (startNode == null) {
			startNode = game.getRootNode();
		}
		initArea();
	}
	
	@Override
	protected void updatePhase(TsumegoState state, Node n) {
		if (state.isFreeBrowse())
			return;
		if (isSolutionNode(n)) {
			if (state.isShowedCorrect()) {
				setPhase(state, TsumegoPhase.SHOWN);
			} else {
				setPhase(state, TsumegoPhase.SOLVED);
			}
		} else if (isRefutedNode(n)) {
			setPhase(state, TsumegoPhase.WRONG);
		} else if (!state.isShowCorrect()) { // Do not switch to 'ongoing' if showing all sequences
			setPhase(state, TsumegoPhase.ONGOING);
		}
	}
	
	// Tells if a particular button is visible
	@Override
	public boolean visibleButton(TsumegoLogic.Buttons b) {
		switch (b) {
			case FREE_BROWSE:
				return true;
			case SHOW_SOLUTION:
				return true;
			default:
				return false;
		}
	}

	@Override
	public Diagram createTaskDiagram() {
		Game g = getGame();
		GameCursor cursor = new GameCursor();
		cursor.setGame(g);
		cursor.setCurrentLocation(startNode);
		Diagram diagram = new Diagram();
		cursor.getSnapshotDiagramFor(diagram, startNode);
		return diagram;
	}

	@Override
	public int getStartColor() {
		return getHumanColor();
	}

	@Override
	public TsumegoState createState(GameCursor c) {
		TsumegoState state = new TsumegoState(c);
		state.gotoDown(startNode);
		return state;
	}

	@Override
	public TsumegoLogic.Task getTask(TsumegoState state) {
		if (getHumanColor() == 1) {
			return TsumegoLogic.Task.BLACK_TO_PLAY;
	} else {
		return TsumegoLogic.Task.WHITE_TO_PLAY;
	}
}

	@Override
	public boolean isHumanToPlay(TsumegoState state) {
		if (state.isFreeBrowse())
			return true;
		// While the solution is shown, the human may enter moves of both colors.
		if (showSolutionPlayBoth && state.isShowingCorrect())
			return true;
		GameCursor cursor = state.getCursor();
		if (!isHumanTurn(cursor))
			return false;
		Node node = cursor.getCurrentNode();
		return !isSolutionNode(node) && !isRefutedNode(node);
	}

	@Override
	public String convertMessage(String msg) {
		// A message key is "@" followed by lowercase letters and underscores; text after the key
		// is dropped when a resource is found. For "@wrong_o" with white as human, the key tried
		// first is "tsumego_msg_wrong_b", then "tsumego_msg_wrong".
		if (!msg.startsWith("@"))
			return msg;
		int lchar;
		for (lchar = 1; lchar < msg.length(); ++lchar) {
			char ch = msg.charAt(lchar);
			if (ch < 'a' || ch > 'z')
				if(ch != '_') break;
		}
		String rname = "tsumego_msg_" + msg.substring(1, lchar);
		String color;
		// "_h" selects the human's color suffix and "_o" the opponent's. A key without a suffix
		// uses the human's color.
		if (rname.endsWith("_h")) {
			rname = rname.substring(0, rname.length()-2);
			color = getHumanColor() == 2 ? "_w" : "_b";
		} else if(rname.endsWith("_o")) {
			rname = rname.substring(0, rname.length()-2);
			color = getHumanColor() == 2 ? "_b" : "_w";
		} else {
			color = getHumanColor() == 2 ? "_w" : "_b";
		}

		String txt = msgConverter.getMessage(rname + color);
		if (txt != null)
			return txt;
		txt = msgConverter.getMessage(rname);
		if (txt != null)
			return txt;
		return msg;
	}

	@Override
	public String commentText(TsumegoState state) {
		StringBuilder comment = new StringBuilder();
		Node n = state.currentNode();
		
		if (state.getPhase() != TsumegoPhase.FREE) {
			// Insert at the beginning the comments of the preceding nodes, back to the last opponent move or setup node.
			Node hist = n.getPreviousInPath();
			// Comments are prepended, so they appear oldest first. The walk skips back over human
			// moves and move-less nodes and stops at the first opponent move or setup node.
			while (hist != null) {
				BoardMove move = hist.getBoardMove();
				if ((move == null || move.getColor() == getHumanColor()) && hist.getValueSetup() == null) {
					if (hist.getComment() != null) {
						String histComment = convertMessage(hist.getComment());
						if (histComment.length() > 0)
							comment.insert(0, "(" + histComment + ")\n");
					}
					hist = hist.getPreviousInPath();
				} else {
					break;
				}
			}
		}
		if (n.getComment() != null) {
			comment.append(convertMessage(n.getComment()));
		}
		
		return comment.toString();
	}
	
	@Override
	public boolean canFreeBrowse(TsumegoState state) {
		return true;
	}

	@Override
	public boolean goBack(TsumegoState state) {
		if (!super.goBack(state))
			return false;
		BoardMove move = state.currentNode().getBoardMove();
		// Landing on the human's own move steps back once more, so the human is again to play
		// after the opponent's reply.
		if (state.getPhase() != TsumegoPhase.FREE && move != null && move.getColor() == getHumanColor()) {
			super.goBack(state);
		}
		return true;
	}

	@Override
	public boolean showSolution(TsumegoState state, boolean show) {
		if (!super.showSolution(state, show))
			return false;
		if (show) {
			// Rewinds until the cursor sits on a correct node or the start is reached.
			while (true) {
				if (isCorrectNode(state.currentNode())) {
					break;
				}
				if (!goBack(state)) {
					break;
				}
			}
		}
		return true;
	}

	@RequiredArgsConstructor
	@Data
	@EqualsAndHashCode(callSuper = true)
	class NewState extends TsumegoLogic.NewTsumegoState {
		private final Node newNode;
		
		NewState(Game g, Node oldN, Node newN) {
			super(g, oldN);
			newNode = newN;
		}

		@Override
		public boolean executeChange(TsumegoState state) {
			if (!stateOk(state))
				return false;
			updatePhase(state, newNode);
			state.gotoDown(newNode);
			return true;
		}

		@Override
		public BoardSetup getAnimatedMove(TsumegoState state) {
			return newNode.getBoardMove();
		}

		@Override
		public TsumegoLogic.NewTsumegoState nextState(TsumegoState state) {
			// No automatic reply in free browse or while the human plays both colors of the
			// solution.
			if (state.isFreeBrowse() || (showSolutionPlayBoth && state.isShowingCorrect()))
				return null;
			
			// Picks the opponent's reply at random, preferring correct replies over incorrect
			// ones.
			Node showSecond = findContinuation(state.getCursor(), newNode, state.nextMoveColor());
			if (showSecond != null) {
				// This follow-up state returns no further state, so at most one automatic reply
				// follows a human move.
				return new TsumegoLogic.NewTsumegoState(game, this.newNode) {
					
					@Override
					public boolean executeChange(TsumegoState state) {
						if (!stateOk(state))
							return false;
						updatePhase(state, showSecond);
						state.gotoDown(showSecond);
						return true;
					}

					@Override
					public BoardSetup getAnimatedMove(TsumegoState state) {
						return showSecond.getBoardMove();
					}
					
					@Override
					public TsumegoLogic.NewTsumegoState nextState(TsumegoState state) {
						return null;
					}
				};
			}
			return null;
		}
		
	}

	@Override
	public TsumegoLogic.NewTsumegoState createEnterContinuation(TsumegoState state, BoardPosition pos) {
		if (state.getPhase() == TsumegoPhase.OVER ||
				state.getPhase() == TsumegoPhase.STARTING ||
				state.getPhase() == TsumegoPhase.WRONG)
			return null;
		if (!isHumanToPlay(state))
			return null;
		
		Game g = state.getCursor().getGame();
		Node n = findCreateContinuation(state.getCursor(), state.currentNode(), pos);
		return new NewState(g, state.currentNode(), n);
	}

	@Override
	public Map<BoardPosition, Integer> findSymbols(TsumegoState state) {
		if (!state.isShowingCorrect())
			return null;
		GameCursor cursor = state.getCursor();
		int color = cursor.getNextMoveColor();
		Node n = state.currentNode();
		ArrayList<Node> cont = findContinuation(cursor, n, color, true);
		Map<BoardPosition, Integer> syms = new HashMap<>(3);
		for (Node nn : cont) {
			BoardMove move = nn.getBoardMove();
			// Non-board moves such as passes get no symbol.
			if (move.getPosition().isBoard()) {
				syms.put(move.getPosition(), 2);
			}
		}
		return syms;
	}

	int getEngineColor() {
		return SGFUtil.getAlternateColor(humanColor);
	}

	boolean isCorrectNode(Node n) {
		NodeStatus status = nodeStatus.get(n);
		return status == NodeStatus.CORRECT || status == NodeStatus.SOLVED;
	}
	
	boolean isSolutionNode(Node n) {
		NodeStatus status = nodeStatus.get(n);
		return status == NodeStatus.SOLVED;
	}
	
	boolean isIncorrectNode(Node n) {
		NodeStatus status = nodeStatus.get(n);
		return status == NodeStatus.INCORRECT || status == NodeStatus.REFUTED;
	}
	
	boolean isRefutedNode(Node n) {
		NodeStatus status = nodeStatus.get(n);
		return status == NodeStatus.REFUTED;
	}

	boolean isHumanTurn(GameCursor cursor) {
		return cursor.getNextMoveColor() == humanColor;
	}

	void addNode(Node n, NodeStatus status) {
		nodeStatus.put(n, status);
	}
	
	/**
	 * Collect the list of possible continuations from Node n. Return only the continuations
	 * that are considered correct or incorrect, according to the boolean parameter.
	 * @param n node from which we search possible continuations. 
	 * @param good search for correct or incorrect continuations
	 * @return the list of possibly correct or incorrect nodes
	 */
	protected ArrayList<Node> findContinuation(GameCursor cursor, Node n, int color, boolean good) {
		LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, n);
		ArrayList<Node> candidate = new ArrayList<>();
		for (Node nn : cont.keySet()) {
			BoardMove move = nn.getBoardMove();
			// Nodes whose status is neither correct nor incorrect, such as USERADDED, are never
			// returned.
			if (move.getColor() != color)
				continue;
			if (good) {
				if (isCorrectNode(nn))
					candidate.add(nn);
			} else {
				if (isIncorrectNode(nn))
					candidate.add(nn);
			}
		}
		return candidate;
	}
	
	/**
	 * Find a single continuation move. Preference is given to alternates of the correct solution
	 * but if none are available, just give an incorrect continuation.
	 * 
	 * @param n node below which the continuation is searched
	 * @param color color to play at the continuation
	 * @return the found next node
	 */
	protected Node findContinuation(GameCursor cursor, Node n, int color) {
		ArrayList<Node> candidate = findContinuation(cursor, n, color, true);
		if (!candidate.isEmpty()) {
			return candidate.get(rnd.nextInt(candidate.size()));
		}
		candidate = findContinuation(cursor, n, color, false);
		if (!candidate.isEmpty()) {
			return candidate.get(rnd.nextInt(candidate.size()));
		}
		return null;
	}

	/**
	 * Find an existing continuation for the move at the given position.
	 * If not, create one.
	 * @param cursor state we are at 
	 * @param node node after which the search/create is operated
	 * @param pos position to search from cursor state
	 * @return node found or created for the given move
	 */
	protected Node findCreateContinuation(GameCursor cursor, Node node, BoardPosition pos) {
		Node selected = findSelectedContinuation(cursor, node, cursor.getNextMoveColor(), pos);
		if (selected == null) {
			// An unknown human move becomes a refuted attempt. An unknown opponent move can only
			// come from playing both colors and is kept as free browse.
			if (isHumanTurn(cursor)) {
				selected = addBadHumanAttempt(cursor, node, new BoardMove(cursor.getNextMoveColor(), pos));
			} else {
				selected = addNonhumanFreeBrowse(cursor, node, new BoardMove(cursor.getNextMoveColor(), pos));
			}
		}
		
		return selected;
	}

	protected Node addNonhumanFreeBrowse(GameCursor cursor, Node n, BoardMove move) {
		Node nxt;
		GameEditor editor = game.getBackgroundEditor();
		try {
			nxt = editor.editAddVariation(n, null, false);
			ValueMove valueMove = new ValueMove(move);
			// Annotation 5 is what isSgfUserAdded reads, so a reloaded tree sees this node as
			// USERADDED.
			valueMove.setAnnotation(ValueMove.ANNOTATION_DOUBTFUL);
			editor.editProperty(nxt, valueMove);
			addNode(nxt, NodeStatus.USERADDED);
		} finally {
			editor.commit();
		}
		return nxt;
	}
	
	private Node addBadMove(GameCursor cursor, GameEditor editor, Node n, BoardMove move) {
		Node nxt = editor.editAddVariation(n, null, false);
		ValueMove valueMove = new ValueMove(move);
		// Annotation 1 is the bad-move annotation that isSgfBad detects.
		valueMove.setAnnotation(ValueMove.ANNOTATION_BAD);
		editor.editProperty(nxt, valueMove);
		addNode(nxt, NodeStatus.REFUTED);
		return nxt;
	}

	private Node addBadHumanAttempt(GameCursor cursor, Node n, BoardMove move) {
		Node nxt;
		GameEditor editor = game.getBackgroundEditor();
		try {
			nxt = addBadMove(cursor, editor, n, move);
			LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<>();
			n.addContinuationMoves(cont);
			if (!cont.isEmpty()) {
				// Copy the annotated opponent moves of the existing continuations as refutations after the new move
				Diagram diagram = cursor.getCurrentDiagramFor(nxt);
				for (Node nn : cont.keySet()) {
					ValueMove valueMove = nn.getValueMove();
					BoardMove move2 = nn.getBoardMove();
					if (move2.getColor() != getHumanColor()) {
						// Only opponent replies carrying this annotation are copied, and only if
						// the point is still legal for the engine after the new move.
						if (valueMove.getAnnotation() == ValueMove.ANNOTATION_GOOD_VERY) {
							BoardPosition pos = move2.getPosition();
							if (diagram.isValid(getEngineColor(), pos.getX(), pos.getY())) {
								Node second = editor.editAddMove(nxt, new ValueMove(move2.clone()));
								editor.editPropertyChange(second, new ValueComment(nn.getComment()));
								if (nn.getValueMark() != null) {
									editor.editPropertyChange(second, nn.getValueMark().clone());
								}
								if (nn.getValueTerritory() != null) {
									editor.editPropertyChange(second, nn.getValueTerritory().clone());
								}
								addNode(second, NodeStatus.REFUTED);
								// Once a refutation follows the new move, the refutation carries
								// REFUTED and the human move is lowered to INCORRECT. If no
								// sibling reply fits, the move keeps the REFUTED status set by
								// addBadMove.
								addNode(nxt, NodeStatus.INCORRECT);
							}
						}
					}
				}
			}
		} finally {
			editor.commit();
		}
		return nxt;
	}
	
	/**
	 * Determine the human color playing at this node. If we have a next move after this node then return
	 * color of the next move. If the next color is different from the next to play according to the setup
	 * node, then adjust the SGF to indicate that the player needs to play. If another setup node
	 * follows before any move then return undefined.
	 * @param editor editor object
	 * @param n setup node
	 * @return color of the human player, or 0 if undefined
	 */
	protected int determineHumanColor(GameEditor editor, Node n) {
		ValueSetup setup = n.getValueSetup();
		// A non-zero next-to-play in the setup always wins over the moves that follow.
		if (setup.getNextToPlay() != 0)
			return setup.getNextToPlay();
		Variation variation = n.getParentVariation();
		int pos = variation.getIndex(n);
		for (++pos; pos < variation.getChildCount(); ++pos) {
			Node nn = variation.getNodeAt(pos);
			BoardSetup move = nn.getBoardMove();
			if (move != null) {
				int color = move.getColor();
				if (color != setup.getNextToPlay()) {
					// Writing the found color into the setup makes later calls return it from the
					// check above.
					setup.setNextColor(color);
					editor.editPropertyChange(n, setup);
				}
				return color;
			} else if (nn.getValueSetup() != null) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Mark the move of this node as a bad move.
	 * @param editor editor object
	 * @param n node to mark
	 */
	private void markSgfBad(GameEditor editor, Node n) {
		ValueMove valueMove = n.getValueMove();
		if (valueMove != null) {
			editor.editPropertyEditStart(n);
			valueMove.setAnnotation(ValueMove.ANNOTATION_BAD);
		}
	}

	private boolean isUnknown(Node n, String id) {
		ValueUnknown unknown = n.getValueUnknown();
		if (unknown != null) {
			SortedMap<String, String> values = unknown.getTextValues();
			if(values != null) {
				return values.containsKey(id);
			}
		}
		return false;
	}

	private boolean checkTxt(GameEditor editor, Node n, String txt) {
		String text = n.getComment();
		if (text == null)
			return false;
		int index = text.indexOf(txt);
		if (index < 0)
			return false;
		// Removes every occurrence of the marker. "RIGHT: ko" becomes ": ko".
		int len = txt.length();
		do {
			if (index == 0) {
				text = text.substring(len);
			} else if (index + len == text.length()) {
				text = text.substring(0, index);
			} else {
				text = text.substring(0, index) + text.substring(index + len);
			}
			index = text.indexOf(txt);
		} while (index >= 0);
		editor.editPropertyEditStart(n);
		ValueComment valueComment = n.getValueComment();
		if (valueComment == null) {
			valueComment = new ValueComment();
		}
		valueComment.setComment(text);
		return true;
	}

	private boolean collectGoProb(GameEditor editor, Variation var, boolean allCorrect) {
		int lastCorrect = -1;

		for (int i = 0; i < var.getChildCount(); ++i) {
			Node n = var.getNodeAt(i);
			boolean correct = false;
			if (type == TYPE_GOPROBLEMS) {
				correct = checkTxt(editor, n, "RIGHT") || checkTxt(editor, n, "CORRECT");
				checkTxt(editor, n, "CHOICE");
				if (checkTxt(editor, n, "NOTTHIS"))
					nodeStatus.put(n, NodeStatus.FORBIDDEN);
				if (checkTxt(editor, n, "FORCE"))
					nodeStatus.put(n, NodeStatus.FORCED);
			} else if (type == TYPE_GOGURU) {
				String comment = n.getComment();
				if (comment != null) {
					correct = goguruCorrect.matcher(comment).find();
				}
			}
			if (correct) {
				allCorrect = true;
				// A correct marker makes every node of this variation correct, including nodes
				// after the marker.
				lastCorrect = var.getChildCount() - 1;
			}
			for (int j = 0; j < n.getChildCount(); ++j) {
				boolean corr = collectGoProb(editor, n.getVariationAt(j), allCorrect);
				// A correct sub-variation makes the nodes up to and including its branch point
				// correct. With 5 nodes and a correct branch under node 2, nodes 0–2 are CORRECT
				// and 3–4 INCORRECT.
				if (corr && lastCorrect < i) {
					lastCorrect = i;
				}
			}
		}
		Node lastMove = null;
		boolean lastMoveCorrect = true;
		for (int i = 0; i < var.getChildCount(); ++i) {
			Node n = var.getNodeAt(i);
			boolean corr = i <= lastCorrect;
			if (n.getBoardMove() != null) {
				// Correct nodes always form a prefix, so only the first move after lastCorrect
				// differs from its predecessor and gets the bad-move annotation.
				if (lastMoveCorrect != corr) {
					markSgfBad(editor, n);
				}
				lastMove = n;
				lastMoveCorrect = corr;
			}
			nodeStatus.put(n, corr ? NodeStatus.CORRECT : NodeStatus.INCORRECT);
		}
		// The last node with valid board move is SOLVED or REFUTED depending whether in this line we
		// arrived at the correct solution.
		if (lastMove != null) {
			// The last move decides the line: SOLVED if it is within the correct prefix, otherwise
			// REFUTED.
			nodeStatus.put(lastMove, lastMoveCorrect ? NodeStatus.SOLVED : NodeStatus.REFUTED);
		}
		return lastCorrect >= 0;
	}
	
	private boolean isPrivateRef(Node n) {
		ValueComment valueComment = n.getValueComment();
		if (valueComment != null) {
			return (valueComment.getPositionFlags() & 1) != 0;
		}
		return false;
	}
	
	private boolean isSgfUserAdded(Node n) {
		ValueMove valueMove = n.getValueMove();
		return valueMove != null && valueMove.getAnnotation() == ValueMove.ANNOTATION_DOUBTFUL;
	}
	
	/**
	 * Check if we have BadMove() in the node. We check if we have an unknown property 'WV' as well, and if we have
	 * a bad-move mark at the same point as the move.
	 * If we find either, we will consider the node as BadMove, and an unannotated move gets the BadMove
	 * annotation.
	 * @param editor editor to remove the found marks. Can specify null, meaning no marks are removed
	 * @param n node to check
	 * @return if there is BadMove identified in the node
	 */
	private boolean isSgfBad(GameEditor editor, Node n) {
		boolean found = false;
		ValueMove valueMove = n.getValueMove();
		// Three sources mark a bad move: the bad-move annotation, the unknown "WV" property, or a
		// symbol-3 mark on the move's own point.
		found |= valueMove != null && valueMove.getAnnotation() == ValueMove.ANNOTATION_BAD;
		found |= isUnknown(n, wrongId);
		BoardMove move = n.getBoardMove();
		ValueMark mark = n.getValueMark();
		ArrayList<BoardMarkup> del = new ArrayList<>();
		if (move != null && mark != null && mark.getMarkup() != null) {
			BoardObjectArray<BoardMarkup> markup = mark.getMarkup();
			for (BoardMarkup m : markup) {
				if (m.getSymbol() == 3
						&& move.getPosition().equals(m.getPosition())) {
					del.add(m);
					found = true;
				}
			}
		}
		if (editor != null) {
			// Remove the bad-move marks found at the move's point
			if (!del.isEmpty()) {
				editor.editDeleteBoardObject(del);
			}
		}
		// This happens even when editor is null, so searchType also gives unannotated bad moves
		// annotation 1.
		if (found) {
			if (valueMove != null && valueMove.getAnnotation() == ValueMove.ANNOTATION_NONE) {
				valueMove.setAnnotation(ValueMove.ANNOTATION_BAD);
			}
		}
		return found;
	}
	
	private void collectSgfStd(GameEditor editor, Variation var, boolean correct) {
		Node lastMove = null;
		for (int i = 0; i < var.getChildCount(); ++i) {
			Node n = var.getNodeAt(i);
			if (isSgfUserAdded(n)) {
				// A user-added node makes it and the rest of the line incorrect.
				correct = false;
				nodeStatus.put(n, NodeStatus.USERADDED);
			} else {
				// Correctness only ever drops within a line. After the first bad node, it and
				// every later node in this variation and its sub-variations are INCORRECT.
				correct &= !isSgfBad(editor, n);
				nodeStatus.put(n, correct ? NodeStatus.CORRECT : NodeStatus.INCORRECT);
				if (n.getBoardMove() != null)
					lastMove = n;
			}
			for (int j = 0; j < n.getChildCount(); ++j) {
				collectSgfStd(editor, n.getVariationAt(j), correct);
			}
		}
		// The final value of correct is the status of the end of this line, so the last move is
		// SOLVED or REFUTED from it. Private references are left as plain CORRECT/INCORRECT.
		if (lastMove != null && !isPrivateRef(lastMove) && !isSgfUserAdded(lastMove)) {
			nodeStatus.put(lastMove, correct ? NodeStatus.SOLVED : NodeStatus.REFUTED);
		}
	}

	private void searchType(Variation var, int[] types) {
		for (int i = 0; i < var.getChildCount(); ++i) {
			Node n = var.getNodeAt(i);
			if (isSgfBad(null, n)) {
				++types[TYPE_STD_SGF];
			}
			String text = n.getComment();
			if (text != null) {
				// These checks are case-sensitive, so a goguru "Correct" is not counted as a
				// goproblems marker.
				if (text.contains("RIGHT")) {
					++types[TYPE_GOPROBLEMS];
				} else if (text.contains("CORRECT")) {
					++types[TYPE_GOPROBLEMS];
				} else if(goguruCorrect.matcher(text).find()) {
					++types[TYPE_GOGURU];
				}
			}
			for (int j = 0; j < n.getChildCount(); ++j) {
				searchType(n.getVariationAt(j), types);
			}
		}
	}
	
	private void findProblemType(Game g, GameEditor editor) {
		int[] types = new int[TYPE_COUNT];
		searchType(g.getRoot(), types);
		type = TYPE_STD_SGF;
		// Any standard bad-move marker selects standard SGF, whatever the text markers say.
		// Otherwise the larger text count wins, a tie goes to the goguru style, and all-zero
		// counts stay standard.
		if (types[TYPE_STD_SGF] == 0) {
			if (types[TYPE_GOPROBLEMS] > types[TYPE_GOGURU]) {
				if (types[TYPE_GOPROBLEMS] > 0) {
					type = TYPE_GOPROBLEMS;
				}
			} else {
				if (types[TYPE_GOGURU] > 0) {
					type = TYPE_GOGURU;
				}
			}
		}
		switch (type) {
			case TYPE_GOPROBLEMS: {
					collectGoProb(editor, g.getRoot(), false);
					break;
				}
			case TYPE_GOGURU: {
					collectGoProb(editor, g.getRoot(), false);
					break;
				}
			default: {
					collectSgfStd(editor, g.getRoot(), true);
				}
		}
	}
}
