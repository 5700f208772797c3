/*
 * Shows the evaluation graph for the moves along the game view's current path, with a label
 * describing one node and a button that toggles the graph height. It listens to the view for
 * cursor and path changes and to the game for edits: path changes and edits rebuild the entries
 * through updateContent, while cursor moves only shift the highlight through updatePosition.
 * updateContent fills lastPath, nodeMap and analysisNodes together, and updatePosition depends on
 * all three matching. Clicking or dragging on the graph maps the x position back to a node and
 * moves the view's cursor there. The panel hides itself when no move in the root variation has an
 * evaluation.
 */
package alromex.gui.editor;

import alromex.gui.GameView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.LayoutStyle.ComponentPlacement;

import lombok.Getter;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.view.GameCursorListener;

/**
 * AI evaluation panel.
 *
 * Listens to game cursor changes and game modifications.
 */
public class AnalysisPanel extends javax.swing.JPanel implements GameChangeListener {

    @Getter
    private GameView gameView;

    /**
     * Kept so its change listener can be removed when another game replaces it.
     */
    private Game game;

    /**
     * Path read at the last rebuild; positions are looked up here, not in the live path.
     */
    private List<Node> lastPath = List.of();
    /**
     * One entry per node of lastPath: the index in analysisNodes of the last move node at or
     * before it, clamped to 0 when none precedes it.
     */
    private List<Integer> nodeMap = new ArrayList<>();
    /**
     * This same instance is handed to the graph, so clearing and refilling it changes what the
     * graph draws.
     */
    private List<AnalysisGraph.EData> analysisNodes = new ArrayList<>();

    GameCursorListener listener = new GameCursorListener() {
        @Override
        public void gameChanged(Game g) {
            AnalysisPanel.this.setGame(g);
        }

        @Override
        public void currentNodeChanged(Node oldNode, Node newNode) {
            AnalysisPanel.this.updatePosition();
        }

        @Override
        public void currentPathChanged(List<Node> oldPath, List<Node> newPath) {
            AnalysisPanel.this.updateContent();
        }
    };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton changeSizeButton;
    private AnalysisGraph graph;
    private javax.swing.JLabel nodeInfoLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates new form AnalysisPanel.
     */
    public AnalysisPanel() {
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        graph = new alromex.gui.editor.AnalysisGraph();
        changeSizeButton = new javax.swing.JButton();
        nodeInfoLabel = new javax.swing.JLabel();

        // One listener serves the button and the graph, routing each event by its source.
        FormListener formListener = new FormListener();

        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));

        graph.addMouseMotionListener(formListener);
        graph.addMouseListener(formListener);

        GroupLayout graphLayout = new GroupLayout(graph);
        graph.setLayout(graphLayout);
        graphLayout.setHorizontalGroup(
            graphLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // The graph's own layout only gives it a default height of 50.
        graphLayout.setVerticalGroup(
            graphLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 50, Short.MAX_VALUE)
        );

        changeSizeButton.setText("+");
        changeSizeButton.setFocusable(false);
        changeSizeButton.addActionListener(formListener);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(graph, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(nodeInfoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(changeSizeButton)
                .addContainerGap()
            )
        );
        // The graph is held at its preferred height, so only the size button changes it.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(graph, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(nodeInfoLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(changeSizeButton)
                )
            )
        );
    }//GEN-END:initComponents

    private void graphMouseClicked(MouseEvent evt) {//GEN-FIRST:event_graphMouseClicked
        // Setting the view's location triggers currentNodeChanged, which moves the highlight and
        // refreshes the label.
        Node n = getNodeFromX(evt.getX());
        if (n != null) {
            gameView.setCurrentLocation(n);
        }
        evt.consume();
    }//GEN-LAST:event_graphMouseClicked

    private void changeSizeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeSizeButtonActionPerformed
        // The button text holds the state: "+" means the graph is small.
        if (changeSizeButton.getText().equals("+")) {
            graph.setPreferredSize(new Dimension(200, 200));
            changeSizeButton.setText("-");
        } else {
            graph.setPreferredSize(new Dimension(50, 50));
            changeSizeButton.setText("+");
        }
        // The graph's setter only stores the size, so revalidation is needed for the layout to use
        // the new height.
        revalidate();
    }//GEN-LAST:event_changeSizeButtonActionPerformed

    private void graphMouseExited(MouseEvent evt) {//GEN-FIRST:event_graphMouseExited
        // Leaving the graph restores the label to the current node.
        showLocation(gameView.getCurrentNode());
    }//GEN-LAST:event_graphMouseExited

    private void graphMouseDragged(MouseEvent evt) {//GEN-FIRST:event_graphMouseDragged
        // Only while the primary button is held, so dragging scrubs through the moves.
        if ((evt.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
            Node n = getNodeFromX(evt.getX());
            if (n != null) {
                gameView.setCurrentLocation(n);
            }
            evt.consume();
        }
    }//GEN-LAST:event_graphMouseDragged

    private Node getNodeFromX(int x) {
        // Integer scaling, e.g. 100 entries, width 400 and x = 210 give 21000 / 400 = 52. With no
        // entries the index is 0, which fails the range check.
        int inx = analysisNodes.size() * x / graph.getWidth();
        // dragging may leave the graph area
        if (inx < 0 || inx >= analysisNodes.size()) {
            return null;
        }
        return analysisNodes.get(inx).getNode();
    }

    void showLocation(Node n) {
        String msg = "";
        // A null argument means the view's current node.
        if (n == null) {
            n = gameView.getCurrentNode();
        }
        ValueMark vm = n.getValueMark();
        BoardMove move = n.getBoardMove();
        msg += move != null ? "move: " + Integer.toString(move.getCachedNumber()) + " " : "";
        if (vm != null && vm.getNodeEval() != null) {
            MoveEvaluation eval = vm.getNodeEval().getEvaluation();
            if (eval != null) {
                // Example: score 3.46 and win rate 0.529 give "score: 3.5, winrate: 52%"; the cast
                // truncates, and the decimal separator follows the default locale.
                msg += String.format("score: %.1f, winrate: %d%%", eval.getScore(),
                        (int) (100.0f * eval.getWinRate())) + " ";
            }
        }
        nodeInfoLabel.setText(msg);
    }

    /**
     * Add GameView.
     * @param view gameView
     * @see #getGameView
     */
    public void setGameView(GameView view) {
        // Detaching from the old view first means only one view drives this panel.
        if (gameView != null) {
            gameView.removeChangeListener(listener);
        }
        gameView = view;
        if (gameView != null) {
            gameView.addChangeListener(listener);
        }
        // A null view also clears the game.
        setGame(gameView != null ? gameView.getGame() : null);
    }

    /**
     * Set Game.
     * @param g Game
     */
    public void setGame(Game g) {
        // updateContent reads the view's game, so it runs only when a game is set.
        if (game != null) {
            game.removeGameChangeListener(this);
        }
        game = g;
        if (game != null) {
            game.addGameChangeListener(this);
            updateContent();
        }
    }

    @Override
    public void gameModified(GameChangeEvent evt) {
        updateContent();
    }

    boolean hasContent() {
        // Only nodes of the root variation are scanned, so evaluations found only in side
        // variations leave the panel hidden.
        Variation root = gameView.getGame().getRoot();
        for (int ct = 0; ct < root.getChildCount(); ct++) {
            Node n = root.getNodeAt(ct);
            if (n.getBoardMove() != null) {
                ValueMark vm = n.getValueMark();
                if (vm != null && vm.getNodeEval() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    void updateContent() {
        analysisNodes.clear();
        nodeMap.clear();
        lastPath = gameView.getCurrentPath();
        Variation root = gameView.getGame().getRoot();
        // The path ends inside a side variation when its last node's parent is not the root;
        // root-variation nodes are then drawn grayed.
        boolean inVariation = !lastPath.isEmpty() && root != lastPath.get(lastPath.size() - 1).getParent();
        for (int ct = 0; ct < lastPath.size(); ct++) {
            Node n = lastPath.get(ct);
            if (n.getBoardMove() != null) {
                var vm = n.getValueMark();
                analysisNodes.add(new AnalysisGraph.EData(n, vm != null ? vm.getNodeEval() : null,
                        // if in variation, hightlight variation moves
                        inVariation && n.getParent() == root));
            }
            // Example: path [setup, m1, m2, setup, m3] gives analysisNodes [m1, m2, m3] and
            // nodeMap [0, 0, 1, 1, 2].
            nodeMap.add(Math.max(0, analysisNodes.size() - 1));
        }

        graph.setAnalysis(analysisNodes);
        setVisible(hasContent());

        // Runs last because it reads the rebuilt lastPath and nodeMap.
        updatePosition();
    }

    void updatePosition() {
        Node n = gameView.getCurrentNode();
        // A node that is not on lastPath gives -1, which clears the highlight.
        int pos = lastPath.indexOf(n);
        if (pos >= 0 && pos < nodeMap.size()) {
            graph.setCurrentPos(nodeMap.get(pos));
        } else {
            graph.setCurrentPos(-1);
        }
        showLocation(null);
    }

    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    // Event Handling
    //////////////////////////////////////////////////////////////////////////////

    // Code for dispatching events from components to event handlers.
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.MouseListener, java.awt.event.MouseMotionListener {
        FormListener() {}
        public void actionPerformed(ActionEvent evt) {
            // Events are matched by source because the same listener is registered on several
            // components.
            if (evt.getSource() == changeSizeButton) {
                AnalysisPanel.this.changeSizeButtonActionPerformed(evt);
            }
        }

        public void mouseClicked(MouseEvent evt) {
            if (evt.getSource() == graph) {
                AnalysisPanel.this.graphMouseClicked(evt);
            }
        }

        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }

        public void mouseExited(java.awt.event.MouseEvent evt) {
            if (evt.getSource() == graph) {
                AnalysisPanel.this.graphMouseExited(evt);
            }
        }

        public void mousePressed(java.awt.event.MouseEvent evt) {
        }

        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }

        public void mouseDragged(MouseEvent evt) {
            if (evt.getSource() == graph) {
                AnalysisPanel.this.graphMouseDragged(evt);
            }
        }

        public void mouseMoved(java.awt.event.MouseEvent evt) {
        }
    }
}
