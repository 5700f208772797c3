/*
 * Defines the figure family: the SGF properties that describe a figure start and how a ValueFigure
 * maps to and from them. Writing emits VW, then for a figure start FG with a bit mask of the
 * disabled print options and the title, then PM, an optional MN, and private options named by the
 * string constants. Reading fills a fresh ValueFigure from the property map, also taking picture
 * ranges from WX entries, and returns null when no property set generateValue. getAllBoardObjects
 * also reports the viewed points, and new values come from the default figure in SGFSettings.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.IntValue;
import net.alromex.sgf.parser.type.StringValue;

/** A FamilyDef for figure information.
 */

public class FamilyFigure extends FamilyDef {
    /**
     * The one shared instance, returned by getFamilyFigure.
     */
    static FamilyFigure figure = new FamilyFigure();
    /**
     * Id of the private property. Its first value is one of the four option names below, and the
     * second value, where used, holds that option's argument.
     */
    static final String FG_PRIVAT = "GOWRITEFG";
    static final String FG_PASTDIAGRAM = "includePastDiagram";
    static final String FG_PASTCOUNT = "includePastCount";
    static final String FG_MERGERANGE = "mergeTitleRange";
    static final String FG_EXPORTFILE = "exportFile";

    @Override
    public Class<ValueFigure> getDataClass() { return ValueFigure.class; }

    protected FamilyFigure() {
        super();

        addProp(new PropDef("FG",this,0,2,TYPE_NUMBER,TYPE_SIMPLETEXT));
        addProp(new PropDef("PM",this,1,1,TYPE_NUMBER));
        addProp(new PropDef("VW+",this,0,2,TYPE_POINT));

        addProp(new PropDef("MN",this,1,1,TYPE_NUMBER));

        addProp(new PropDef(FG_PRIVAT+"+",this,1,2,TYPE_TEXT,TYPE_TEXT));
        // only the picture definitions of this property are used
        addProp(new PropDef("WX+",this,0,1,TYPE_SIMPLETEXT));
    }

    @Override
    public int getGroup() {
        return 32;
    }

    /** Get an instance of this FamilyDef for the current Class.
     * @return the current instance of this FamilyDef.
     */
    public static FamilyFigure getFamilyFigure() {
        return figure;
    }

    // VW - if present and empty the whole board is shown
    //   - if present and not empty show only the area given in multiple
    //     coordinates

    @Override
    public void parseNode2SGF( Game game, Node node, NodeDataContainer data ) {
        // A node without figure data adds nothing.
        ValueFigure vc = ( ValueFigure )node.getFamilyValue( this );
        if (vc == null) return;
        List<BoardView> view = vc.getView();
        boolean showFull = vc.getShowWholeBoard();
        // A view with as many entries as the board area is treated as the whole board. For
        // example, if getBoardAreaSize returns 361 and the view holds 361 entries, an empty VW is
        // written. Without a game this check is skipped.
        if (!showFull && view != null && game != null) {
            showFull = view.size() == game.getBoardAreaSize();
        }

        if (showFull) {
            // An empty VW value stands for the whole board.
            data.addProperty(getProperty("VW"), PropertyValue.getPropertyValue());
        } else {
            // Otherwise the positions in the view are written as a point list.
            data.addProperty(getProperty("VW"), generateEList(view, null));
        }

        // FG is written only for a figure start. Each option that is turned off sets one bit:
        // coordinates 1, title 2, exceptions 4, captured removal 0x100, isPrintHCPoints 0x200.
        // Example: no title and no coordinates gives 3. parseSGF2Node decodes the same bits, so
        // both places must change together.
        if ( vc.isStartFigure()) {
            int figProp = 0;
            if (! vc.isPrintCoordinates()) {
                figProp |= 1;
            }
            if (! vc.isPrintTitle()) {
                figProp|=2;
            }
            if (! vc.isPrintExceptions()) {
                figProp |= 4;
            }
            if (!vc.isRemoveCaptured()) {
                figProp |= 0x100;
            }
            if (!vc.isPrintHCPoints()) {
                figProp |= 0x200;
            }

            data.addProperty(getProperty("FG"), PropertyValue.getPropertyValue(
                    new IntValue(figProp),
                    new StringValue(vc.getDiagramTitle())
            ));
        }
        // PM is written for every node that has figure data, figure start or not.
        data.addProperty(getProperty("PM"),
                PropertyValue.getPropertyValue(new IntValue(vc.getPrintNumbersSGF())));
        Integer num = vc.getNewNumber();
        if (num != null) {
            PropertyValue val = PropertyValue.getPropertyValue(
                new IntValue(num.intValue()));
            data.addProperty(getProperty("MN"),val);
        }
        // The past-diagram flag wins over the past-move count, so at most one of them is written.
        // Each private option goes through its own addProperty call.
        if ( vc.isIncludePastToDiagram()) {
            data.addProperty(getProperty(FG_PRIVAT),
                    new StringValue(FG_PASTDIAGRAM));
        } else {
            if ( vc.getIncludePastMoves() != null) {
                data.addProperty(getProperty(FG_PRIVAT),
                        new StringValue(FG_PASTCOUNT),
                        new IntValue(vc.getIncludePastMoves().intValue()));
            }
        }
        if ( vc.isAddMoveRange()) {
            data.addProperty(getProperty(FG_PRIVAT),
                    new StringValue(FG_MERGERANGE));
        }
        String expId = vc.getExportName();
        // An empty or null export name writes nothing.
        if ( expId != null && expId.length() > 0 ) {
            data.addProperty(getProperty(FG_PRIVAT),
                    new StringValue(FG_EXPORTFILE),
                    new StringValue(expId));
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node,
                                     HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        // A fresh ValueFigure is filled here, not the default copy that getNewValue returns, so
        // fields no property sets keep ValueFigure's initial values.
        ValueFigure vc = new ValueFigure();
        // Set by FG, VW, PM and MN, and by WX only for DefPic= or Picture= entries. The private
        // property does not set it. If it stays false the method returns null.
        boolean generateValue = false;

        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent :props.entrySet()) {
            GenericProperty p = ent.getKey();
            ArrayList<PropertyValue> pval = ent.getValue();
            String id = p.getSGFId();

            // FG, VW, PM and MN use only this first value; WX and the private property loop over
            // all their values.
            PropertyValue pv = pval.get(0);

            switch(id) {
                case "FG":
                    generateValue = true;
                    vc.setStartFigure(true);

                    // The title is the second value. The mask is decoded the reverse way from
                    // parseNode2SGF: a set bit turns the option off. Example: 0x101 turns off
                    // coordinates and captured removal and leaves the other three on.
                    if (pv.getValueCount() > 1) {
                        vc.setDiagramTitle(pv.getValue2().getString());
                    }
                    if (pv.getValueCount() > 0) {
                        int figProp = pv.getValue1().getInt();

                        vc.setPrintCoordinates((figProp & 1) == 0);
                        vc.setPrintTitle((figProp & 2) == 0);
                        vc.setPrintExceptions((figProp & 4) == 0);

                        vc.setRemoveCaptured((figProp & 0x100) == 0);
                        vc.setPrintHCPoints((figProp & 0x200) == 0);
                    }
                    break;

                case "VW":
                    generateValue = true;
                    vc.setStartFigure(true);
                    // An empty VW means the whole board. A point list as large as the board area
                    // also counts as the whole board; any other list is stored as the viewed
                    // points.
                    if (pv.isValueEmpty()) {
                        vc.setShowWholeBoard(true);
                    } else {
                        ArrayList<BoardPosition> vp = parseEList(pval);
                        if (vp.size() == game.getBoardAreaSize()) {
                            vc.setShowWholeBoard(true);
                        } else {
                            vc.setShowWholeBoard(false);
                            vc.setViewedPoints(vp);
                        }
                    }
                    break;
                case "PM": {
                    generateValue = true;
                    // A PM with no value falls back to mode 1.
                    int mode = 1;
                    if (pv.getValueCount() > 0) {
                        mode = pv.getValue1().getInt();
                    }
                    vc.setPrintNumbersSGF(mode);
                    break;
                }

                    // Picture definitions written as WX properties
                case "WX":
                    // Only entries starting with DefPic= or Picture= are used. Other entries are
                    // skipped and do not set generateValue. DefPic= only marks a figure start.
                    for ( PropertyValue pval1:pval) {
                        String arg = pval1.getValue1().getString();
                        if ( arg.length() >= 7 && arg.substring(0,7).equals("DefPic=")) {
                            generateValue = true;
                            vc.setStartFigure(true);
                        } else if ( arg.length() >= 8 && arg.substring(0,8).equals("Picture=")) {
                            generateValue = true;
                            vc.setStartFigure(true);
                            // Picture=aaccnnn
                            // where aa = upper left coord, cc = lower right coord.
                            // Letter a corresponds to position 0.
                            // nnn is the start number for move numbering (3 digits)
                            String area = arg.substring(8);
                            // Four letters are needed for the corners. A shorter area leaves the
                            // view unchanged, but the figure start is still set. Example:
                            // "Picture=adcf012" gives xlo 0, ylo 3, xhi 2, yhi 5, which is a 3 by
                            // 3 view of 9 points, and move number 12.
                            if ( area.length() >= 4 ) {
                                int xlo = area.charAt(0) - 'a';
                                int ylo = area.charAt(1) - 'a';
                                int xhi = area.charAt(2) - 'a';
                                int yhi = area.charAt(3) - 'a';
                                
                                // The range is the whole board only when it runs from 0,0 to the
                                // last column and row of the game.
                                if ( xlo == 0 && ylo == 0 && 
                                    xhi == game.getXSize()-1 &&
                                    yhi == game.getYSize()-1) {
                                    vc.setShowWholeBoard(true);
                                } else {
                                    vc.setShowWholeBoard(false);
                                    BoardObjectArray<BoardView> al =
                                        new BoardObjectArray<>();
                                    // Both bounds are inclusive, with columns in the outer loop,
                                    // so the order is (0,3), (0,4), (0,5), (1,3) and so on. If a
                                    // low corner lies past its high corner, the view is empty.
                                    for ( int cx = xlo; cx < xhi+1; cx++ ) {
                                        for ( int cy = ylo; cy < yhi+1; cy++ ) {
                                            BoardView bv = new BoardView();
                                            bv.setPosition(BoardPosition.getPosition(cx,cy));
                                            al.add(bv);
                                        }
                                    }
                                    vc.setView(al);
                                }
                                
                                String nro = area.substring(4);
                                if ( nro.length() >= 3 ) {
                                    // Only the first three characters are read. A zero, negative
                                    // or non-numeric result such as "-12" or "xyz" is ignored.
                                    try {
                                        int mnro = Integer.parseInt(nro.substring(0,3));
                                        if ( mnro > 0 && mnro < 1000 ) {
                                            vc.setNewNumber(mnro);
                                        }
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "MN":
                    generateValue = true;
                    // MN sets the new move number from its first value directly.
                    vc.setNewNumber(pv.getValue1().getInt());
                    break;

                // This marks a figure start but does not set generateValue, so a node that has
                // only this property gives null.
                case FG_PRIVAT:
                    vc.setStartFigure(true);
                    for (PropertyValue value:pval) {
                        String par = value.getValue1().getString();
                        switch (par) {
                            // Past-diagram clears the count and a valid count clears the flag, so
                            // whichever value comes later in the list decides.
                            case FG_PASTDIAGRAM:
                                vc.setIncludePastToDiagram(true);
                                vc.setIncludePastMoves(null);
                                break;
                            case FG_PASTCOUNT:
                                if (value.getValue2() != null) {
                                    try {
                                        int past = Integer
                                                .parseInt(value.getValue2().getString());
                                        // The count must parse to a positive number. "0", "-3" or
                                        // non-numeric text leave both fields unchanged.
                                        if (past > 0) {
                                            vc.setIncludePastMoves(past);
                                            vc.setIncludePastToDiagram(false);
                                        }
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                break;
                            case FG_MERGERANGE:
                                vc.setAddMoveRange(true);
                                break;
                            case FG_EXPORTFILE:
                                // Without a second value the export name is left as it was.
                                if (value.getValue2() != null) {
                                    vc.setExportName(value.getValue2().getString());
                                }
                                break;
                        }
                    }
                    break;
            }
        }

        if (!generateValue) return null;
        return vc;
    }

    /** Add all BoardObjects of this FamilyDef in the node to the target,
     * including the viewed points of the figure.
     *
     * @param game the game of the node.
     * @param node the node whose objects are collected.
     * @param target the collection to which the found objects are added.
     */
    @Override
    public void getAllBoardObjects(Game game, Node node, Collection<BoardObject> target) {
        // The base class objects are added first, then each BoardView of the figure's view.
        super.getAllBoardObjects(game,node,target);
        ValueFigure vf = (ValueFigure) node.getFamilyValue(this);
        if (vf != null ) {
            if ( vf.getView() != null ) target.addAll(vf.getView());
        }
    }

    /**
     * A copy of the default figure (a figure start).
     */
    @Override
    public FamilyValue getNewValue() {
        // Unlike parseSGF2Node, this starts from the default figure held by SGFSettings rather
        // than from an empty ValueFigure.
        return SGFSettings.getSGFSettings().getDefaultFigureCopy();
    }
}
