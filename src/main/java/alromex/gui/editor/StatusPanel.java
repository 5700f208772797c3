/*
 * Shows the status of the game being edited: player names, clocks and stone icons for black and
 * white, captured-stone counts, a grid of game-info name/value rows and per-node fields, plus a
 * button that opens the game-info property editor. setGameView connects the panel to a GameView by
 * registering an inner ViewListener on the view and the panel itself on the view's Game. Cursor,
 * color, game, board-option and game-modification events all lead into updateStatus, which reads
 * the current Diagram and refreshes the labels. Board-setting changes arrive through a lazily
 * obtained CachedBoardMetrics and rebuild the stone icons. updateStatus and the edit button read
 * gameView without a null check, so they expect a view to have been set first.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GameViewChangeListener;
import alromex.gui.GuiUtil;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.CachedBoardMetrics;
import alromex.gui.view.FormattedProperty;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueTime;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursorListener;

/**
 * Status panel for game editor.
 * 
 */
public class StatusPanel extends javax.swing.JPanel implements GameChangeListener, SettingChangeListener {
	/**
	 * The view whose current diagram, node and next color feed every refresh; it is replaced only
	 * through setGameView, so the listeners move with it.
	 */
	private GameView gameView; // view
	/**
	 * The game this panel listens to for modifications; setGame keeps it in step with
	 * gameView.getGame() and moves the listener registration with it.
	 */
	private Game game; // game
        
	// edit window factory
        private EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();
        
	/**
	 * Any edit to the game refreshes the labels but keeps the cached stone icons, unless a label
	 * still has none.
	 */
	public void gameModified(GameChangeEvent evt) {
		updateStatus(false);
	}
	
	/**
	 * Board setting changes pass true so that updateStatus rebuilds the stone icons from the new
	 * metrics.
	 */
	public void settingChanged(SettingChangeEvent e) {
		updateStatus(true);
	}
	
	
	
	/** Creates new form StatusPanel */
	public StatusPanel() {
		// Must run first, because it creates every component that the following lines colour and
		// hide.
		initComponents();
		
		Color bg = Utilities.getEditBackgroundColor();
		blackInfo.setBackground(bg);
		whiteInfo.setBackground(bg);
		gameinfoPanel.setBackground(bg);
		
		// The flag is read only here, so the three extra node rows keep the visibility chosen at
		// construction even if the setting changes later.
		showHactar = UserSettings.getSettings().getEditingSettings().isShowHactarExtensions();
		hactarNodeIdLabel.setVisible(showHactar); hactarNodeIdPanel.setVisible(showHactar);
		hactarLocalizationLabel.setVisible(showHactar); hactarLocalizationIdPanel.setVisible(showHactar);
		hactarTsumegoLabel.setVisible(showHactar); hactarTsumegoPanel.setVisible(showHactar);
	}
	
	
	/**
	 * Whether the three extra node-field rows are shown; it is assigned only in the constructor.
	 */
	private boolean showHactar;
	
	
	
	/** Initializes the form components. */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
        private void initComponents() {
                // A fresh constraints object is built before each add, so no settings carry over
                // from one child to the next.
                java.awt.GridBagConstraints gridBagConstraints;

                headerPanel = new javax.swing.JPanel();
                infoLabel = new javax.swing.JLabel();
                infoEditButton = new javax.swing.JButton();
                whiteInfo = new alromex.gui.editor.PlayerInfo();
                blackInfo = new alromex.gui.editor.PlayerInfo();
                gameinfoPanel = new javax.swing.JPanel();
                nodePanel = new javax.swing.JPanel();
                jLabel3 = new javax.swing.JLabel();
                nodeNamePanel = new alromex.gui.editor.NodeNamePanel();
                hactarNodeIdLabel = new javax.swing.JLabel();
                hactarNodeIdPanel = new alromex.gui.editor.CustomCommentTextPanel();
                hactarLocalizationLabel = new javax.swing.JLabel();
                hactarLocalizationIdPanel = new alromex.gui.editor.CustomCommentTextPanel();
                hactarTsumegoPanel = new alromex.gui.editor.CustomCommentTextPanel();
                hactarTsumegoLabel = new javax.swing.JLabel();
                jLabel1 = new javax.swing.JLabel();
                capturedWhite = new javax.swing.JLabel();
                capturedBlack = new javax.swing.JLabel();
                modePanel = new alromex.gui.editMode.EditModePanel();

                FormListener formListener = new FormListener();

                // Children are stacked in one GridBag column by gridy: header 0, white player 1,
                // black player 2, game info 3, node fields 4, edit mode 5.
                setLayout(new java.awt.GridBagLayout());

                infoLabel.setText(Utilities.getString("alromex/text/EditText", "GAMEINFO_LABEL"));

                infoEditButton.setText(Utilities.getString("alromex/text/EditText", "EDIT_PROPERTIES"));
                infoEditButton.setRequestFocusEnabled(false);
                // The shared FormListener routes the click to infoEditButtonActionPerformed.
                infoEditButton.addActionListener(formListener);

                javax.swing.GroupLayout headerPanelLayout = new javax.swing.GroupLayout(headerPanel);
                headerPanel.setLayout(headerPanelLayout);
                headerPanelLayout.setHorizontalGroup(
                        headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(headerPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(infoLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 363, Short.MAX_VALUE)
                                .addComponent(infoEditButton)
                                .addContainerGap())
                );
                headerPanelLayout.setVerticalGroup(
                        headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(headerPanelLayout.createSequentialGroup()
                                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(infoEditButton, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(infoLabel))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridy = 0;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints.weightx = 1.0;
                add(headerPanel, gridBagConstraints);

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridy = 1;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                add(whiteInfo, gridBagConstraints);

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridy = 2;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                add(blackInfo, gridBagConstraints);

                // gameinfoPanel starts empty; updateGameinfo fills it with label pairs, and
                // addLabel copies this font onto each new label.
                gameinfoPanel.setFont(infoLabel.getFont());
                gameinfoPanel.setLayout(new java.awt.GridBagLayout());

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridy = 3;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                add(gameinfoPanel, gridBagConstraints);

                // A one-pixel top rule separates the node section from the game-info rows above
                // it.
                nodePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));

                // Masking out the BOLD bit keeps the rest of the font style while making the label
                // plain.
                jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() & ~java.awt.Font.BOLD));
                jLabel3.setText(Utilities.getString("alromex/text/EditText", "STATUS_NODE"));

                hactarNodeIdLabel.setText(Utilities.getString("alromex/text/EditText", "STATUS_NODE_ID"));

                // Each of the three custom comment panels gets its own property name here; they
                // receive the game view later, in setGameView.
                hactarNodeIdPanel.setPropertyName("GWRINID");

                hactarLocalizationLabel.setFont(hactarLocalizationLabel.getFont().deriveFont(hactarLocalizationLabel.getFont().getStyle() & ~java.awt.Font.BOLD));
                hactarLocalizationLabel.setText("L8n:");

                hactarLocalizationIdPanel.setPropertyName("GWRILID");

                hactarTsumegoPanel.setPropertyName("GWRITSU");

                hactarTsumegoLabel.setFont(hactarTsumegoLabel.getFont().deriveFont(hactarTsumegoLabel.getFont().getStyle() & ~java.awt.Font.BOLD));
                hactarTsumegoLabel.setText("Tsumego");

                jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() & ~java.awt.Font.BOLD));
                jLabel1.setText(EditUtil.getString("STATUS_CAPTURED"));
                jLabel1.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTURED_TT"));

                // The counts start at 0 and are overwritten by updateStatus, which also adds the
                // stone icons once board metrics exist.
                capturedWhite.setText("0");
                capturedWhite.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTUREDWHITE_TT"));
                capturedWhite.setIconTextGap(1);

                capturedBlack.setText("0");
                capturedBlack.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTUREDBLACK_TT"));
                capturedBlack.setIconTextGap(1);

                javax.swing.GroupLayout nodePanelLayout = new javax.swing.GroupLayout(nodePanel);
                nodePanel.setLayout(nodePanelLayout);
                // Horizontally, a label column is followed by a 14-pixel gap and a stretchable
                // field column; in the captures row, black's count comes before white's and a
                // trailing gap absorbs spare width.
                nodePanelLayout.setHorizontalGroup(
                        nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(nodePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(nodePanelLayout.createSequentialGroup()
                                                .addComponent(hactarTsumegoLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(hactarTsumegoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(nodePanelLayout.createSequentialGroup()
                                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel3)
                                                        .addComponent(hactarLocalizationLabel)
                                                        .addComponent(hactarNodeIdLabel))
                                                .addGap(14, 14, 14)
                                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(hactarNodeIdPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(hactarLocalizationIdPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
                                                        .addComponent(nodeNamePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(nodePanelLayout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(capturedBlack)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(capturedWhite)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
                );
                // Vertically the rows run node name, node id, localization, tsumego, then
                // captures; the stretchable gap above the localization row takes extra height.
                nodePanelLayout.setVerticalGroup(
                        nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(nodePanelLayout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel3, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(nodeNamePanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(hactarNodeIdLabel)
                                        .addComponent(hactarNodeIdPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(hactarLocalizationIdPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(hactarLocalizationLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(hactarTsumegoLabel)
                                        .addComponent(hactarTsumegoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(nodePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(capturedBlack)
                                        .addComponent(capturedWhite)))
                );

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridy = 4;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                add(nodePanel, gridBagConstraints);

                modePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridy = 5;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                add(modePanel, gridBagConstraints);

        }// </editor-fold>//GEN-END:initComponents

	/**
	 * The single action listener for the form; only infoEditButton is checked, so any other source
	 * is ignored.
	 */
	private class FormListener implements ActionListener {
		FormListener() {}
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == infoEditButton) {
				infoEditButtonActionPerformed(evt);
			}
		}
	}
	
	/**
	 * Chooses the node to edit in order: the current diagram's game-info node; else the root if
	 * the game has no diagram nodes; else the current node, but only when game.canInsertGameinfo
	 * allows it there.
	 */
	private void infoEditButtonActionPerformed(java.awt.event.ActionEvent evt) {
		Diagram d = gameView.getCurrentDiagram();
		
		// edit current gameinfo or insert new node
		Node node = d.getGameInfoNode();
		if (node == null) {
			// if there are no diagrams, add gameinfo in the root
			if (game.getDiagramNodes().size() == 0) node = game.getRootNode();
                        else { // diagram exists, and we can add a node
                            if (game.canInsertGameinfo(gameView.getCurrentNode())) {
                                node = gameView.getCurrentNode();
                            }
                        }
                }
                
		// Reached when diagrams exist but the current node may not take game info; the click then
		// does nothing.
		if (node == null) return; // just in case
		
                // Opens the factory's editor for the info family on the chosen node, starting from
                // that node's current info value.
                editorFactory.editProperty(gameView, node, FamilyInfo.getFamilyInfo(), 
                        node.getValueInfo());
	}
	
	
	
	/** Returns game view */
	public GameView getGameView() {
		return(gameView);
	}
	
	/** Sets game view */
	public void setGameView(GameView gv) {
		// The old view is kept so its listeners can be removed; passing the same view again
		// removes and then re-adds them, so they are never registered twice.
		GameView oldGameView = gameView;
		gameView = gv;
		
		if (oldGameView != null) {
			oldGameView.removeGameViewChangeListener(gameViewListener);
			oldGameView.removeChangeListener(gameViewListener);
		}
		if (gameView == null && boardGraphic != null) {
			// Detached, the panel stops following the board settings; updateStatus subscribes again.
			boardGraphic.removeSettingChangeListener(this);
			boardGraphic = null;
		}
		if (gameView != null) {
			// The edit icon is fetched only while infoLabel has none, so it comes from the first
			// non-null view and is kept for later views.
			if (infoLabel.getIcon() == null) {
				infoLabel.setIcon(editorFactory.
                                            getEditIcon(gameView,FamilyInfo.getFamilyInfo(),null));
			}
			// One ViewListener instance serves both registrations, since it is both a
			// GameCursorListener and a GameViewChangeListener.
			gameView.addGameViewChangeListener(gameViewListener);
			gameView.addChangeListener(gameViewListener);
		}
		
		// Child panels get the view even when it is null, so they detach together with this panel.
		nodeNamePanel.setGameView(gameView);
		hactarNodeIdPanel.setGameView(gameView);
		hactarLocalizationIdPanel.setGameView(gameView);
		hactarTsumegoPanel.setGameView(gameView);
		
		// grab current game
		setGame(gameView != null ? gameView.getGame() : null);
                
                // gv is the same reference as gameView at this point.
                modePanel.setGameView(gv);
	}
	
	/**
	 * Unregisters from the previous game before switching; a null argument only detaches, and
	 * passing the current game re-registers it exactly once.
	 */
	private void setGame(Game g) {
		if (game != null) {
			game.removeGameChangeListener(this);
		}
		game = g;
		if (game != null) {
			game.addGameChangeListener(this);
		}
	}
	
	
	/** Formats time in seconds into h:mm:ss string */
	String formatTime(double t) {
		// Worked example: t = 3725.9 truncates to 3725, giving h = 1, m = 62 - 60 = 2 and s = 3725
		// - 3600 - 120 = 5; m and s go through getFixedLengthValue with length 2.
		int it = (int)t;
		int h = it/60/60;
		int m = it/60-h*60;
		int s = it-h*60*60-m*60;
		
		return(h+":"+Utilities.getFixedLengthValue(m,2)+":"+Utilities.getFixedLengthValue(s,2));
	}
	
	/** Returns String containing time information. Returns empty string
	 * if there is no time information
	 * @param left time left as double, null if no time
	 * @param period period as integer, null if no period
	 */
	private String getTimeText(Double left, Integer period) {
		// no time, don't print anything
		if (left==null && period==null) return("");
		// no period -> print only main time
		if (period==null) return( formatTime(left.doubleValue()));
		// Only a period is known, so a fixed placeholder stands in for the time, e.g. period 3
		// gives "X:XX:XX - 3".
		if (left ==null) return("X:XX:XX - "+period.toString());
		
		// Both values are known; e.g. left 65.0 with period 2 formats h = 0, m = 1, s = 5, then
		// appends " - 2".
		return(formatTime(left.doubleValue())+" - "+period.toString());
	}
	
	/** Sets time label */
	private void setTime(javax.swing.JLabel lbl,int color, ValueTime lv,ValueTime pv) {
		// Both values stay null unless color is 1 (black) or 2 (white), so any other color ends
		// with a blank label.
		Double l=null;  // time left
		Integer p=null; // time period

		// get time values: if last move had time values, use them, otherwise use
		// values from previous move.
		if (lv!=null) {
			if (color==1) {
				l = lv.getBlackLeft();
				p = lv.getBlackPeriod();
			} else if (color==2) {
				l = lv.getWhiteLeft();
				p = lv.getWhitePeriod();
			}
		}
		// The previous move's clock is used only when the last move gave neither value for this
		// color; a last move with only a period keeps its null time left.
		if (l==null && p==null && pv!=null) {
			if (color==1) {
				l = pv.getBlackLeft();
				p = pv.getBlackPeriod();
			} else if (color==2) {
				l = pv.getWhiteLeft();
				p = pv.getWhitePeriod();
			}
		}
		// With no time, the label gets a single space rather than empty text; otherwise the text
		// is HTML-encoded.
		if (l==null && p==null) lbl.setText(" ");
		else lbl.setText(GuiUtil.encodeHTMLString(getTimeText(l,p)));
	}
	
	/** Adds label to gameinfo panel at given position */
	private void addLabel(int x, int y) {
		// x selects the column (0 for the name, 1 for the value) and y the row.
		java.awt.GridBagConstraints con;
		con = new java.awt.GridBagConstraints();
		con.gridy = y;
		con.gridx = x;
		JLabel lbl = new JLabel();
		lbl.setFont(gameinfoPanel.getFont());
		
		// The name column aligns top-right with a 2-pixel gap on its right; the value column fills
		// and takes all spare width.
		if (x==0) {
			con.anchor = GridBagConstraints.NORTHEAST;
			con.insets = new Insets(0,0,0,2);
		} else {
			con.anchor = GridBagConstraints.NORTHWEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.weightx = 1.0;
		}
		// Labels are appended, so index order follows call order; updateGameinfo relies on column
		// 0 then column 1 being added for each row.
		gameinfoPanel.add(lbl,con);
	}
	
	
	/** Updates gameinfo panel */
	private void updateGameinfo(Map<String,String> txtVal, Map<String,String> longVal) {
		// hide panel if no game info node
		if (txtVal==null) {
			// The panel tooltip is cleared as well.
			gameinfoPanel.setVisible(false);
			setToolTipText("");
			return;
		}
		gameinfoPanel.setVisible(true);
		
		// Each entry of fp is a String array whose [0] becomes the name label, with a colon added,
		// and whose [1] becomes the value label.
		FormattedProperty fp = new FormattedProperty(FormattedProperty.STATUS_ID,txtVal);
		// add/set existing properties
		for (int ct=0; ct<fp.size(); ct++) {
			// add labels if needed
			if (gameinfoPanel.getComponentCount()<2*ct+2) {
				addLabel(0,ct);
				addLabel(1,ct);
			}
			// get label
			String val[] = fp.get(ct);
			JLabel c1 = (JLabel)gameinfoPanel.getComponent(2*ct);
			JLabel c2 = (JLabel)gameinfoPanel.getComponent(2*ct+1);
			c1.setFont(this.getFont());
			c2.setFont(this.getFont());
			c1.setText(val[0]+":");
			// The value is encoded and prefixed with an html tag, so Swing renders it as HTML.
			c2.setText("<html>"+GuiUtil.encodeHTMLString(val[1],true,true));
			c1.setVisible(true);
			c2.setVisible(true);
		}
		// hide unused labels
		for (int ct=2*fp.size(); ct<gameinfoPanel.getComponentCount(); ct++) {
			gameinfoPanel.getComponent(ct).setVisible(false);
		}
		// collect long values
		fp = new FormattedProperty(FormattedProperty.LIST_LONG_ID,txtVal);
		fp.addExcluding(FormattedProperty.listLongInfo,txtVal);
		fp.addProperty("GC",longVal);
	}
	
	
	
	
	/**
	 * Receives cursor and view events for the current gameView; every event except an edit-mode
	 * change triggers updateStatus.
	 */
	class ViewListener extends GameCursorListener implements GameViewChangeListener {
		// next color has changed
		public void nextColorChanged(int newColor) {
			updateStatus(false);
		}
		// current node has changed
		public void currentNodeChanged(Node oldNode, Node newNode) {
			updateStatus(false);
		}
		// Current game has changed
		public void gameChanged(Game game) {
			// clear handlers in old game, set handlers to new game, and update status
			setGame(gameView.getGame());
			// setGame above reads the game from gameView rather than from the argument, then the
			// labels are redrawn for it.
			updateStatus(false);
		}
		/**
		 * Edit-mode changes do not alter any status label.
		 */
		public void boardEditModeChanged(int newBoardEditMode) { }
		
		public void boardOptionsChanged() {
			updateStatus(true); // updates board icons, will check if icons need to be set
		}
	}
	
	/**
	 * A single instance, so setGameView removes exactly the listener it added.
	 */
	private ViewListener gameViewListener = new ViewListener();
	
	
	
	
	/** Rendering board used for icons */
	private CachedBoardMetrics boardGraphic;
	
	/**
	 * Prisoner counts; whether capturedBlack has an icon also decides if the stone icons still
	 * need building.
	 */
	private JLabel capturedBlack;
	private JLabel capturedWhite;
	
	private NodeNamePanel nodeNamePanel;
        private JPanel nodePanel;
        
	private JLabel infoLabel;
	private JButton infoEditButton;
        private JPanel gameinfoPanel;
        private JPanel headerPanel;
        private alromex.gui.editMode.EditModePanel modePanel;
        private javax.swing.JLabel hactarLocalizationLabel;
        private alromex.gui.editor.CustomCommentTextPanel hactarLocalizationIdPanel;
        private javax.swing.JLabel hactarNodeIdLabel;
        private alromex.gui.editor.CustomCommentTextPanel hactarNodeIdPanel;
        private javax.swing.JLabel hactarTsumegoLabel;
        private alromex.gui.editor.CustomCommentTextPanel hactarTsumegoPanel;
        private alromex.gui.editor.PlayerInfo blackInfo;
        private alromex.gui.editor.PlayerInfo whiteInfo;
        private javax.swing.JLabel jLabel1;
        private javax.swing.JLabel jLabel3;
    
	
	/** updates status info panel */
	void updateStatus(boolean settingChange) {
		// Refreshes every label from the current diagram; settingChange forces the stone icons to
		// be rebuilt.
		ValueInfo val;
		
		// The current diagram is the single source: its game-info node supplies names and the info
		// map, and its moves supply clocks and prisoners.
		Diagram d = gameView.getCurrentDiagram();
		Node node = d.getGameInfoNode();
		
                val = null;
		// get names
		String bn=" ";
		String wn=" ";
		if (node!=null) {
			val = (ValueInfo)node.getFamilyValue(FamilyInfo.getFamilyInfo());
			if (val != null) {
				bn = GuiUtil.encodeHTMLString(
					SgfTextUtil.getPropertyValue("PB",val.getTextValues()));
				wn = GuiUtil.encodeHTMLString(
					SgfTextUtil.getPropertyValue("PW",val.getTextValues()));
				// Empty names become one space, the same as when there is no info node.
				if (bn.length()==0) bn=" ";
				if (wn.length()==0) wn=" ";
			}
		}
		blackInfo.getNameLabel().setText(bn);
		whiteInfo.getNameLabel().setText(wn);
		
		// get next color (1 = black, 2 = white, 0 = none)
		int color = gameView.getNextMoveColor();
		// When no color is to move, black (1) is assumed.
		if (color == 0) {
			color = 1;
		}
		
		// next move number
		int nro = d.getNextMoveNumberForColor(color);
		if (nro<1) nro=1;

		// prisoners
		capturedBlack.setText(String.valueOf(d.getBlackPrisoners()));
		capturedWhite.setText(String.valueOf(d.getWhitePrisoners()));
		
		// last move and its previous move: find those moves, get time defs
		Node ln = d.getLastMove();
		Node pn = d.getPreviousMove();
		ValueTime lv = null;
		ValueTime pv = null;
		// Clock values come from the diagram's last two moves; either move may be missing, leaving
		// its value null.
		if (ln != null) lv = (ValueTime)ln.getFamilyValue(FamilyTime.getFamilyTime());
		if (pn != null) pv = (ValueTime)pn.getFamilyValue(FamilyTime.getFamilyTime());

		// set times
		setTime(blackInfo.getTimeLabel(),1,lv,pv);
		setTime(whiteInfo.getTimeLabel(),2,lv,pv);
		// The metrics are fetched lazily; if none are returned, the next update tries again and
		// the icons stay unset. Subscribing here is what makes settingChanged arrive later.
		if (boardGraphic==null) {
			boardGraphic = CachedBoardMetrics.getIconRenderMetrics(this);
			if (boardGraphic!=null) boardGraphic.addSettingChangeListener(this);
		}
		// Icons are rebuilt only on a setting change or while capturedBlack lacks one; a single
		// BoardMove is drawn black first and then recoloured white, and each label gets its own
		// getObjectIcon result.
		if (boardGraphic != null && (settingChange || capturedBlack.getIcon()==null)) {
			BoardMove bm = new BoardMove();
			bm.setColor(1);
			capturedBlack.setIcon(boardGraphic.getObjectIcon(bm,0));
			blackInfo.getIconLabel().setIcon(boardGraphic.getObjectIcon(bm,0));
			bm.setColor(2);
			capturedWhite.setIcon(boardGraphic.getObjectIcon(bm,0));
			whiteInfo.getIconLabel().setIcon(boardGraphic.getObjectIcon(bm,0));
		}
		// With no info value, null maps are passed, which hides the game-info panel.
		updateGameinfo(val!=null ? val.getTextValues() : null,val!=null ? val.getLongValues() : null);
		if (showHactar) {
		}
	}
	
	
	
	
}
