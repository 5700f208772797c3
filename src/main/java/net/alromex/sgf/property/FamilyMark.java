/*
 * Maps a node's markup properties (labels, symbol marks, dimmed points, and move and node
 * evaluation data) to and from one ValueMark, and lets editors add, remove and list those markers
 * as board objects. On reading, parseSGF2Node sorts each property by its SGF id into label, markup
 * and dimming arrays and JSON-decoded evaluations. postReadProcess may then drop a circle lying on
 * the node's own move. On writing, parseNode2SGF emits one property per mark kind and packs the
 * evaluation map as compressed, Base64-wrapped JSON. One shared instance, returned by
 * getFamilyMark, holds the property table.
 */
package net.alromex.sgf.property;

import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.StringValue;
import net.alromex.util.Base64;
import net.alromex.util.Base64FormatError;
import net.alromex.util.GsonHelpers;
import net.alromex.util.StreamUtil;

public class FamilyMark extends FamilyDef implements BoardObjectSource {
	
	/**
	 * The property table below is filled once, when this shared instance is built at class load.
	 */
	static FamilyMark mark = new FamilyMark();
	
	@Override
	public Class<ValueMark> getDataClass() {
		return ValueMark.class;
	}

	protected FamilyMark() {
	
		addProp(new PropDef("LB+", this, 1, 2, TYPE_POINT, TYPE_SIMPLETEXT));		
		addProp(new PropDef("AR+", this, 2, 2, TYPE_POINT));
		addProp(new PropDef("LN+", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("DD+", this, 1, 2, TYPE_POINT));	
		addProp(new PropDef("CR+", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("MA+", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("SQ+", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("TR+", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("SL+", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("M +", this, 1, 2, TYPE_POINT));
		addProp(new PropDef("L +", this, 1, 1, TYPE_POINT));
		
		// The per-point move evaluation takes a point and a text value; the node and full
		// evaluations take one text value each, and the full one carries the packed map written by
		// parseNode2SGF.
		addProp(new PropDef(SGF_MOVE_EVALUATION + "+", this, 2, 2, TYPE_POINT, TYPE_SIMPLETEXT));
		addProp(new PropDef(SGF_NODE_EVALUATION, this, 1, 1, TYPE_SIMPLETEXT));
		addProp(new PropDef(SGF_FULL_EVALUATION, this, 1, 1, TYPE_SIMPLETEXT));
	}
	
	public static FamilyMark getFamilyMark() {
		return mark;
	}
	
	public static final String SGF_MOVE_EVALUATION = "GWRIMEV";
	public static final String SGF_NODE_EVALUATION = "GWRINEV";
	public static final String SGF_FULL_EVALUATION = "GWRIEVA";

	
	/**
	 * Builds a Gson stream writer that prints Float values from 0 to 1 with fixed precision, so
	 * 0.5f is written as 0.5000. Values at or below 0.001 but not below 1e-8 use one-digit
	 * exponent form, so 0.0005f becomes 5.0e-04. Locale.ENGLISH keeps a dot as the decimal mark
	 * under any default locale, which keeps the JSON parseable. Other numbers, and floats outside
	 * 0 to 1, pass through unchanged.
	 */
	private JsonWriter newJsonWriter(Writer writer){
		JsonWriter jsonWriter = new JsonWriter(writer) {
			@Override
			public JsonWriter value(Number value) throws IOException {
				if(value instanceof Float) {
					float f = value.floatValue();
					if(f >= 0 && f <= 1){
						// very small probabilities are written in exponent form
						boolean fixedForm = f > 0.001 || f < 0.00000001;
						return super.value(fixedForm ? 
								new LazilyParsedNumber(String.format(Locale.ENGLISH, "%.4f", f))
								: new LazilyParsedNumber(String.format(Locale.ENGLISH, "%.1e", f))
						);
						
					}
				}
				return super.value(value);
			}
		};
		// Null fields of the evaluation objects are left out of the JSON instead of being written
		// as null.
		jsonWriter.setSerializeNulls(false);

		return jsonWriter;
	}
	
	@Override
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {

		ValueMark valueMark = node.getValueMark();

		// A node with no mark data writes nothing for this family.
		if(valueMark==null) return;
		
		List<BoardLabel> label= valueMark.getLabel();
		// The L list is written first. Labels are then written one by one as LB, with point and
		// text, but only those whose includeThis check accepts LB.
		data.addProperty(getProperty("L"), generateList(label,"L"));		
		if(label!=null)
			for(int i=0;i<label.size();i++){
				BoardLabel b=label.get(i);
				if(!b.includeThis("LB")) continue;
				PropertyValue val= PropertyValue.getPropertyValue(new BoardValue(b.getPosition()), new StringValue(b.getLabel()));
				data.addProperty(getProperty("LB"), val);
			}

		List<BoardMarkup> mark= valueMark.getMarkup();
		// Each symbol kind gets its own property, all taken from the one markup list; dimmed
		// points go through generateEList instead.
		data.addProperty(getProperty("M"), generateList(mark,"M"));				
		data.addProperty(getProperty("CR"), generateList(mark,"CR"));		
		data.addProperty(getProperty("MA"), generateList(mark,"MA"));		
		data.addProperty(getProperty("SQ"), generateList(mark,"SQ"));		
		data.addProperty(getProperty("TR"), generateList(mark,"TR"));		
		data.addProperty(getProperty("SL"), generateList(mark,"SL"));				
		List<BoardDimming> dimm=valueMark.getDimming();
		data.addProperty(getProperty("DD"), generateEList(dimm,"DD"));
		
		LinkedHashMap<BoardPosition, MoveEvaluation> evaluation = valueMark.getEvaluation();
		if(evaluation != null){
			try {
				StringWriter writer = new StringWriter();
				// The whole evaluation map is serialized with the float-rounding writer, encoded
				// as UTF-8, compressed and Base64 encoded, then stored as one GWRIEVA text value.
				GsonHelpers.getGson().toJson(evaluation, evaluation.getClass(), newJsonWriter(writer));
				String json = writer.toString();
				// The checked encoding exception cannot arise here, because every Java platform
				// must support UTF-8.
				String val = Base64.encode(StreamUtil.compress(json.getBytes("utf-8")));
				// The capacity covers the text plus one newline per line, with some slack. For 400
				// characters it reserves 5 + 152*400/150 = 410, enough for three lines of 150, 150
				// and 100 characters plus three newlines, which is 403.
				StringBuilder sb = new StringBuilder(5 + 152*val.length()/150);
				// The Base64 text is cut into lines of at most 150 characters, each ending in a
				// newline. The reader strips all whitespace before decoding, so these breaks do
				// not change the data.
				for (int i = 0; i < val.length(); i+=150) {
					sb.append(val.substring(i, Math.min(i + 150, val.length()))).append("\n");
				}
				
				data.addProperty(getProperty(SGF_FULL_EVALUATION), PropertyValue.getPropertyValue(new StringValue(sb.toString())));
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		
		// The node evaluation is stored as plain JSON text, without compression.
		if(valueMark.getNodeEval() != null){
			String json = GsonHelpers.toJson(valueMark.getNodeEval());
			data.addProperty(getProperty(SGF_NODE_EVALUATION), PropertyValue.getPropertyValue(new StringValue(json)));
		}
	}


	@Override
	public FamilyValue parseSGF2Node(Game game, Node node, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {

		// All three arrays start empty and are always stored on the result, so a parsed value
		// never has null markup, label or dimming lists. evals stays null unless some evaluation
		// property is read.
		ValueMark valueMark=new ValueMark();

		BoardObjectArray<BoardMarkup> markupArray= new BoardObjectArray<BoardMarkup>();
		BoardObjectArray<BoardLabel> labelArray= new BoardObjectArray<BoardLabel>();
		BoardObjectArray<BoardDimming> dimmingArray= new BoardObjectArray<BoardDimming>();
		LinkedHashMap<BoardPosition, MoveEvaluation> evals = null;
		
		for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> entry : props.entrySet()) {
			GenericProperty property = entry.getKey(); 
			ArrayList<PropertyValue> values=entry.getValue();
			String id = property.getSGFId();

			
			switch (id) {
			
				// Both label ids fill the same array. A value is dropped when its point is not on
				// this game's board. Text is taken from a second value only when one exists, so an
				// L entry yields a label with no text.
				case "LB":
				case "L":
					int x,y;
					for(PropertyValue pv :values)
					{
						ElementaryValue val=pv.getValue1();
						if(!val.isBoard(game)) continue;
						x=val.getLocationX();y=val.getLocationY();
						BoardPosition pos=BoardPosition.getPosition(x, y);
						if( !pos.isBoard(game)) continue;
						BoardLabel boardLabel= new BoardLabel(pos);
						if(pv.getValueCount()>1)
							boardLabel.setLabel(pv.getValue2().getString());
						labelArray.add(boardLabel);
					}
					break;
				case "CR":
				case "MA":
				case "SQ":
				case "TR":
				case "SL":
				case "M":
	
					// Symbol codes are MA 1, CR 2, TR 3, SQ 4, SL 5 and M 6. postReadProcess
					// relies on 2 meaning a circle.
					int symbol=0;
					if(id.equals("MA"))
						symbol=1;
					else if(id.equals("CR"))
						symbol=2;
					else if(id.equals("TR"))
						symbol=3;
					else if(id.equals("SQ"))
						symbol=4;
					else if(id.equals("SL"))
						symbol=5;
					else if(id.equals("M"))
						symbol=6;
	
	
					// parseEList turns the values into single positions, and off-board ones are
					// skipped.
					ArrayList<BoardPosition> positions=parseEList(values);
					for(int i=0;i<positions.size();i++)
					{
						BoardPosition p=positions.get(i);
						if( ! p.isBoard(game)) continue;
						BoardMarkup markup= new BoardMarkup();
						markup.setPosition(p);
						markup.setSymbol(symbol);
						markupArray.add(markup);
					}
					break;
				case "DD":
					// positions is declared in the markup case. All cases share the switch block's
					// scope, so this line assigns it again; putting braces around the cases or
					// reordering them would need a declaration here.
					positions=parseEList(values);
					for(int i=0;i<positions.size();i++)
					{
						BoardPosition p=positions.get(i);
						if( ! p.isBoard(game)) continue;
						BoardDimming dimming= new BoardDimming();
						dimming.setPosition(p);
						dimmingArray.add(dimming);
					}
					break;
				case "GWRIMEV":
					// Each value pairs a point with one move's evaluation in JSON. Values without
					// a second part, off-board points and JSON that Gson rejects are skipped
					// silently. The map is created on first use and keeps insertion order.
					for(PropertyValue pv :values){
						ElementaryValue val=pv.getValue1();
						if(val.isBoard(game) && pv.getValueCount() > 1){
							BoardPosition pos=val.getPosition();
							if( !pos.isBoard(game)) continue;
							String json = pv.getValue2().getString();
							try{
								MoveEvaluation moveEval = GsonHelpers.fromJson(json, MoveEvaluation.class);
								if(evals == null)
									evals = new LinkedHashMap<BoardPosition, MoveEvaluation>();
								evals.put(pos, moveEval);
							}catch(JsonSyntaxException ex){}
						}
					}
					break;
				case "GWRIEVA":
					
					// Only the first value is read. Whitespace, including the line breaks added on
					// writing, is stripped before Base64 decoding. The bytes are then decompressed
					// and parsed as UTF-8 JSON into an ordered position-to-evaluation map. This
					// map replaces evals, so per-point entries read earlier in the HashMap's
					// iteration order are dropped, while later ones are added to it. On a caught
					// error the message goes to standard error and evals keeps its previous value.
					PropertyValue first = values.get(0);
					byte[] val;
					try {
						val = Base64.decode(first.getValue1().getString().replaceAll("\\s", ""));
						String json = new String(StreamUtil.decompress(val, 0, val.length), "utf-8");
						evals = GsonHelpers.getGson().fromJson(json, new TypeToken<LinkedHashMap<BoardPosition,MoveEvaluation>>(){}.getType());
					} catch (JsonSyntaxException | UnsupportedEncodingException | Base64FormatError e) {
						System.err.println("read " + e);
					}

					break;

					
				case "GWRINEV":
					// Only the first value is read; JSON that Gson rejects leaves the node
					// evaluation unset.
					PropertyValue pv2 = values.get(0);
					try{
						String json2 = pv2.getValue1().getString();
						NodeEvaluation eval = GsonHelpers.fromJson(json2, NodeEvaluation.class);
						valueMark.setNodeEval(eval);
					}catch(JsonSyntaxException e) {
					}
					break;
					
			}
		}
		
		valueMark.setMarkup(markupArray);
		valueMark.setLabel(labelArray);
		valueMark.setDimming(dimmingArray);
		valueMark.setEvaluation(evals);
		
		return valueMark;
	}

	/**
	 * Does nothing unless the read config enables this step. The circle is removed only when the
	 * node has a move on the board and its markup holds a circle (symbol 2) at that same point.
	 * Only the first such circle is removed, through the list's iterator; other marks stay. A move
	 * whose position fails isBoard, or a node without a move or markup, is left alone.
	 */
	@Override
	public void postReadProcess(Game g, FamilyValue val) {
		if (!g.getReadConfig().getIgnoreCGobanCircleNow()) {
			return;
		}
		ValueMark valueMark = (ValueMark) val;
		Node n=val.getNode();
		ValueMove vm= (ValueMove) n.getFamilyValue(FamilyMove.getFamilyMove());
		if(vm==null)
			return;
		// Do we have a move here
		List<BoardMarkup>markup=valueMark.getMarkup();
		if(markup==null || markup.isEmpty())
			return;
		BoardMove move=vm.getMove();
		if(move==null)
			return;
		BoardPosition pos=move.getPosition();
		if(!pos.isBoard()) return;
		// There is a CR at that pos?
		Iterator<BoardMarkup>iter=markup.iterator();
		while(iter.hasNext()){
			BoardMarkup m=iter.next();
			if(m.getSymbol()!=2) continue;
			BoardPosition mpos= m.getPosition();
			if(mpos.equals(pos)){
				iter.remove();				
				break;
			}
		}
	}

	/**
	 * Removes every object in target from the node's markup, label and dimming lists. It returns a
	 * clone taken before the change, or null when the node had no mark value. When all three lists
	 * end up empty or missing, null is handed to the editor as the node's value for this family.
	 * That test ignores any evaluation data.
	 */
	@Override
	public FamilyValue deleteBoardObject(GameEditor editor, Node node, Collection<? extends BoardObject> target) {
		ValueMark objectMark=(ValueMark) node.getFamilyValue(this);
		ValueMark old = null;
		if(objectMark!=null){			
			old = objectMark.clone();
		}
		
		List<BoardMarkup>markup=null;
		List<BoardLabel> label=null;
		List<BoardDimming> dimming=null;

		if(objectMark!=null){
			markup= objectMark.getMarkup();
			label= objectMark.getLabel();
			dimming=objectMark.getDimming();
		}
		if(markup!=null) markup.removeAll(target);
		if(label!=null) label.removeAll(target);
		if(dimming!=null) dimming.removeAll(target);

		if((markup == null || markup.isEmpty()) && (label == null || label.isEmpty()) && (dimming == null || dimming.isEmpty())){
			editor.editProperty(node, this,  null);
		}
		return old;
	}
	/**
	 * Adds each markup, label or dimming object in target to its matching list, creating the
	 * ValueMark and any missing list when first needed; other object kinds are ignored. The editor
	 * is always called with the resulting value. That value stays null if the node had none and
	 * target held no accepted object, and it is returned instead of the previous value.
	 */
	@Override
	public FamilyValue addBoardObject(GameEditor editor, Node node, Collection<? extends BoardObject> target) {
		ValueMark markObject=node.getValueMark();
		BoardObjectArray<BoardMarkup>markupArray=null;
		BoardObjectArray<BoardLabel> labelArray=null;
		BoardObjectArray<BoardDimming> dimmingArray=null;

		if(markObject!=null){
			markupArray= markObject.getMarkup();
			labelArray= markObject.getLabel();
			dimmingArray=markObject.getDimming();
		}
		for(BoardObject t:target){
			if(t instanceof BoardMarkup){
				if(markupArray == null){
					if(markObject == null){
						markObject = new ValueMark();
					}
					markupArray = new BoardObjectArray<BoardMarkup>();
					markObject.setMarkup(markupArray );
				}
				markupArray.add((BoardMarkup) t);
			} else if(t instanceof BoardLabel){
				if(labelArray == null){
					if(markObject == null){
						markObject = new ValueMark();						
					}
					labelArray = new BoardObjectArray<BoardLabel>();
					markObject.setLabel(labelArray);
				}
				labelArray.add((BoardLabel) t);
			} else if(t instanceof BoardDimming){
				if(dimmingArray == null){
					if(markObject == null){
						markObject = new ValueMark();						
					}
					dimmingArray = new BoardObjectArray<BoardDimming>();
					markObject.setDimming(dimmingArray);
				}
				dimmingArray.add((BoardDimming) t);
			}
		}
		editor.editProperty(node, this, markObject);
		return markObject;
	}
	/**
	 * Puts the node's markup, labels and dimmed points into target when target is not null;
	 * nothing goes into invisible.
	 */
	@Override
	public void getBoardObjects(Game game, Node node, Collection<BoardObject> target, Collection<BoardObject> invisible) {
		ValueMark markData=(ValueMark) node.getFamilyValue(this);
		if(markData==null) return;
		List<BoardMarkup>markup=null;
		List<BoardLabel> label=null;
		List<BoardDimming> dimming=null;
		if(target!=null){
			if((markup=markData.getMarkup())!= null)
				target.addAll(markup);
			if((label=markData.getLabel())!= null)
				target.addAll(label);
			if((dimming=markData.getDimming())!= null)
				target.addAll(dimming);
		}
	}

}
