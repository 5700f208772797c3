/*
 * Builds one shared Gson set up for this program's types, and wraps its parsing and writing in
 * helpers that accept null input. configGson registers byte-array, BitSet, GroupBoard and Multiset
 * handling, plus lenient parsing and output without HTML escaping. configSgfGson adds string forms
 * for board positions, setup stones and moves. configFull applies both to the same builder, and
 * the static gson is created from it once at class load. The fromJson overloads return null for
 * null input; on a Gson parse failure, the String forms return null while the Reader and File
 * forms throw IOException.
 */
package net.alromex.util;

import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Multiset;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.BitSet;

import lombok.extern.java.Log;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.ColoredBoardItem;
import net.alromex.sgf.property.GameRule;

@Log
public class GsonHelpers {
    
    /**
     * Changes and returns the same builder so calls can be chained; the hierarchy registrations
     * also match subclasses of GroupBoard and BitSet.
     */
    public static GsonBuilder configGson( GsonBuilder b) {
        // Disabling HTML escaping keeps characters such as '<' and '=' literal;
        // serializeSpecialFloatingPointValues lets NaN and infinities be written instead of
        // throwing; setLenient relaxes JSON syntax checks.
        b
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .registerTypeHierarchyAdapter(GroupBoard.class, new GroupBoardTypeAdapter())
                .registerTypeAdapterFactory(new MultisetTypeAdapterFactory())
                .registerTypeHierarchyAdapter(BitSet.class,new BitSetToStringTypeAdapter())
                .disableHtmlEscaping()
                .serializeSpecialFloatingPointValues()
                .setLenient();

        return b;
    }
    
    /**
     * registerTypeAdapter binds exact classes only, so subclasses of BoardPosition, BoardSetup or
     * BoardMove do not pick up these adapters.
     */
    public static GsonBuilder configSgfGson( GsonBuilder b) {
        // With complex map keys enabled, each map key is written through its type adapter, so a
        // BoardPosition key becomes its SGF or "pass" string rather than its toString() text.
        b.enableComplexMapKeySerialization();
        b.registerTypeAdapter(BoardPosition.class, new TypeAdapter<BoardPosition>() {
            @Override
            public void write(JsonWriter out, BoardPosition value) throws IOException {
                writePos(out,value);
            }

            @Override
            public BoardPosition read(JsonReader in) throws IOException {
                return readPos(in);
            }
        });
        b.registerTypeAdapter(BoardSetup.class,new SetupAdapter());
        b.registerTypeAdapter(BoardMove.class,new MoveAdapter());
        return b;
    }
    
    /**
     * Applies the general settings and then the SGF ones to the one builder, and returns it.
     */
    public static GsonBuilder configFull( GsonBuilder b) {
        return configSgfGson(configGson( b));
    }
    
    
    
    public static GsonBuilder createGsonBuilder() {
        return configFull(new GsonBuilder());
        
    }

    /**
     * Built once at class load and shared by every helper below.
     */
    private static final Gson gson = createGsonBuilder().create();
    
    public static Gson getGson() {
        return gson;
    }

    /**
     * Returns null both for a null string and for text Gson rejects with JsonParseException or
     * IllegalStateException, so callers cannot tell malformed input from absent input.
     */
    public static <T extends NoObfuscation> T fromJson(String s, Class<T> c) {
        if (s == null) {
            return null;
        }
        try {
            return gson.fromJson(s, c);
        }
        catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * Unlike the String overload, parse failures come out as an IOException that wraps the Gson
     * exception; the reader is not closed here.
     */
    public static <T extends NoObfuscation> T fromJson(Reader rdr, Class<T> c) throws IOException {
        if (rdr == null) {
            return null;
        }
        try {
            return gson.fromJson(rdr, c);
        }
        catch (JsonParseException | IllegalStateException e) {
            throw new IOException(e);
        }
    }

    /**
     * The Type is not checked against T, so a mismatch shows up as a ClassCastException where the
     * result is assigned.
     */
    public static <T extends NoObfuscation> T fromJson(String s, Type typeOfT) {
        if (s == null) {
            return null;
        }
        try {
            return gson.fromJson(s, typeOfT);
        }
        catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static <T extends NoObfuscation> T fromJson(Reader rdr, Type typeOfT) throws IOException {
        if (rdr == null) {
            return null;
        }
        try {
            return gson.fromJson(rdr, typeOfT);
        }
        catch (JsonParseException | IllegalStateException e) {
            throw new IOException(e);
        }
    }

    /**
     * FileReader decodes with the platform default charset, and try-with-resources closes it on
     * every path.
     */
    public static <T extends NoObfuscation> T fromJson(File f, Type typeOfT) throws IOException {
        try ( Reader rdr = new FileReader(f)) {
            return gson.fromJson(rdr, typeOfT);
        }
        catch (JsonParseException | IllegalStateException e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Null input gives Java null, not the JSON text "null".
     */
    public static String toJson(final NoObfuscation v) {
        if (v == null) {
            return null;
        }
        return gson.toJson(v);
    }


    /**
     * Any decoding failure, including a non-string element, is rethrown as JsonParseException,
     * which the fromJson helpers turn into null or IOException.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            try {
                return Base64.decode(json.getAsString());
            } catch (Exception ex) {
                throw new JsonParseException(ex);
            }
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc,
                JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encode(src));
        }

    }
    
    private static class BitSetToStringTypeAdapter implements JsonSerializer<BitSet>, JsonDeserializer<BitSet> {

        @Override
        public BitSet deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            try { 
                String value = json.getAsString();
                // Character i equal to '1' sets bit i and any other character leaves it clear, so
                // "0101" yields bits 1 and 3.
                BitSet set = new BitSet(value.length());
                for (int ct = 0; ct < value.length(); ct++) {
                    if (value.charAt(ct) == '1') {
                        set.set(ct);
                    }
                }
                return set;
            } catch (Exception ex) {
                throw new JsonParseException(ex);
            }
        }

        @Override
        public JsonElement serialize(BitSet src, Type typeOfSrc,
                JsonSerializationContext context) {
            // Writes one character per bit of size(), the set's allocated capacity, so clear bits
            // past the highest set bit appear as trailing '0's; reading the string back restores
            // the same set bits.
            StringBuilder sb = new StringBuilder(src.size());
            for (int ct = 0; ct < src.size(); ct++) {
                sb.append(src.get(ct) ? "1" : "0");
            }
            return new JsonPrimitive(sb.toString());
        }
         
    }
    
    /**
     * Stores a board as its dimensions, rule name, komi, setup entries, move list and side to
     * move, and rebuilds it by replaying those entries in order.
     */
    private static class GroupBoardTypeAdapter implements JsonSerializer<GroupBoard>, JsonDeserializer<GroupBoard> {
        
        /**
         * Gives the SGF color letter followed by the SGF position of history entry inx.
         */
        private String move2String(GroupBoard gb, int inx) {
            return ""+SGFUtil.getColor2SGF(GroupBoard.getHistoryColor(inx))+gb.getHistoryPosition(inx).toSGFPos();
        }
        
        /**
         * txt is one entry from move2String: its first character is parsed as the color and the
         * rest as an SGF position. When that color differs from the board's next player,
         * makePassSetup runs before makeMove.
         */
        private void addMove(GroupBoard gb, String txt) {
            int color = SGFUtil.getSGF2Color(txt);
            BoardPosition pos = BoardPosition.getSGFPositionNew(txt.substring(1));
            if (color != gb.getNextToPlay()) {
                gb.makePassSetup();
            }
            gb.makeMove(pos, color);
        }
            
        @Override
        public JsonElement serialize(GroupBoard gb, Type t, JsonSerializationContext ctx) {
            JsonObject jsonBoard = new JsonObject();
            jsonBoard.addProperty("x", gb.getXSize());
            jsonBoard.addProperty("y", gb.getYSize());
            jsonBoard.addProperty("rules", gb.getRules().getSgfRule());
            // Komi is held doubled as an integer: a komi2 of 13 is written as 6.5, and deserialize
            // restores 13 through round(2 * 6.5).
            jsonBoard.addProperty("komi", 0.5f*gb.getKomi2());
            JsonArray setup = new JsonArray();
            // Only setup entries whose position is on the board are written, so off-board setup
            // entries are dropped.
            for (int ct=0; ct < gb.getSetupMoves(); ct++) {
                if (gb.getBoardPosition(gb.getHistory(ct)).isBoard()) {
                    setup.add( move2String(gb, ct));
                }
            }
            jsonBoard.add("setup", setup);
            JsonArray moves = new JsonArray();
            // Every history entry after the setup count is written, in order.
            for (int ct=gb.getSetupMoves(); ct < gb.getMoves(); ct++) {
                moves.add( move2String(gb, ct));
            }
            jsonBoard.add("moves", moves);
            jsonBoard.addProperty("next", SGFUtil.getColor2SGF(gb.getNextToPlay()));
            return jsonBoard;
        }

        @Override
        public GroupBoard deserialize(JsonElement e, Type t, JsonDeserializationContext ctx) throws JsonParseException {
            // Every key (x, y, rules, komi, setup, moves and next) must be present, because
            // obj.get returns null for a missing key and the result is dereferenced at once.
            JsonObject obj = e.getAsJsonObject();
            String rules = obj.get("rules").getAsString();
            GroupBoard gb = new GroupBoard(RuleSet.getRuleSet(new GameRule(rules)), obj.get("x").getAsInt(), obj.get("y").getAsInt());
            gb.setKomi2( Math.round(2.0f*obj.get("komi").getAsFloat()));
            JsonArray setup = obj.get("setup").getAsJsonArray();
            for (JsonElement m : setup) {
                addMove(gb, m.getAsString());
            }
            // The setup entries must be replayed and the setup count fixed before any move is
            // replayed, so the count equals what getMoves reports right after the setup replay.
            gb.setSetupMoves(gb.getMoves());
            JsonArray moves = obj.get("moves").getAsJsonArray();
            for (JsonElement m : moves) {
                addMove(gb, m.getAsString());
            }
            int next = SGFUtil.getSGF2Color( obj.get("next").getAsString() );
            // A next color of 0 or less leaves the side to move as the replay left it; a different
            // positive color triggers makePassSetup.
            if (next > 0 && next != gb.nextToPlay) {
                gb.makePassSetup();
            }
            return gb;
        }
        
    }
     
    /**
     * A type 'factory' that knows how to create type adapters for
     * Multisets. A Multiset is written as a flat array holding, for each
     * distinct element, its number of occurrences followed by the element.
     */
    public static class MultisetTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // "Extract" the element type E of this Multiset<E>
            Type type = typeToken.getType();
            // Returning null tells Gson that this factory does not handle the type. Only a
            // parameterized type whose raw class is exactly Multiset matches, not its
            // implementation classes.
            if (typeToken.getRawType() != Multiset.class
                    || !(type instanceof ParameterizedType)) return null;
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            // The element adapter comes from the same Gson, so elements use every adapter
            // registered above.
            TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));
            TypeAdapter<?> multisetAdapter = newMultisetAdapter(elementAdapter);
            return (TypeAdapter) multisetAdapter;
        }

 
       
        
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private <E> TypeAdapter<Multiset<E>> newMultisetAdapter(
                final TypeAdapter<E> elementAdapter) {
            return new TypeAdapter<Multiset<E>>() {
                @Override
                public void write(JsonWriter out, Multiset<E> value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // A multiset holding "a" twice and "b" once is written as [2,"a",1,"b"].
                    out.beginArray();
                    for (Multiset.Entry<E> entry : value.entrySet()) {
                        out.value(entry.getCount());
                        elementAdapter.write(out, entry.getElement());
                    }
                    out.endArray();
                }

                @Override
                public Multiset<E> read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // LinkedHashMultiset keeps distinct elements in the order they are read.
                    // Guava's add sums counts when an element appears in several pairs; a count of
                    // 0 adds nothing and a negative count throws IllegalArgumentException.
                    Multiset<E> result = LinkedHashMultiset.<E>create();
                    in.beginArray();
                    while (in.hasNext()) {
                        int count = in.nextInt();
                        E element = elementAdapter.read(in);
                        result.add(element, count);
                    }
                    in.endArray();
                    return result;
                }
            };
        }
    }

    
    
    /**
     * Converts a colored board item to and from a string made of its color
     * letter followed by its SGF position.
     *
     * @param <T>
     */
    abstract static class ColoredBoardObjectAdapter<T extends ColoredBoardItem> extends TypeAdapter<T> {

        abstract T create(int color, BoardPosition pos);
        
        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // Colors 1 and 2 map to "B" and "W", and any other color maps to "E"; a null value is
            // written as "E" alone, with no position.
            String color = "E";
            if (value != null)  {
                switch (value.getColor()) {
                    case 1: color = "B"; break;
                    case 2: color = "W"; break;
                    default: break;
                }
                
                out.value(color+pos2Str(value.getPosition()));
            }
            else {
                out.value(color);
            }
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // The string must be non-empty. Its first letter is matched ignoring case, and
            // anything other than B or W gives color 0. For example, "Wdd" gives color 2 and the
            // position for "dd", while "E" gives color 0 and, through str2Pos of "", the pass
            // position.
            String str = in.nextString();
            String colorStr = str.substring(0, 1);
            int color = 0;
            if (colorStr.equalsIgnoreCase("B")) {
                color = 1;
            }
            else if (colorStr.equalsIgnoreCase("W")) {
                color = 2;
            }
            BoardPosition pos = str2Pos(str.substring(1));
            return create(color, pos);
        }

       

    }
    
    /**
     * Null and off-board positions both become "pass", which str2Pos maps back to the pass
     * position, so passes survive a round trip.
     */
    static String pos2Str(BoardPosition value) {
        if (value == null || !value.isBoard()) {
            return "pass";
        }
        return value.toSGFPos();
    }
    
    static BoardPosition str2Pos(String str) throws IOException {
        // A null, empty or "pass" string gives the pass position; anything else is parsed as SGF
        // coordinates.
        if (str == null || str.length()==0 || str.equals("pass")) {
            return BoardPosition.getPassPosition();
        } else {
            return BoardPosition.getSGFPositionNew(str);
        }
    }
    
    /**
     * Used, together with readPos, by the BoardPosition adapter registered in configSgfGson.
     */
    static void writePos(JsonWriter out, BoardPosition value) throws IOException {
        out.value(pos2Str(value));
    }

    static BoardPosition readPos(JsonReader in) throws IOException {
        return str2Pos(in.nextString());
    }

    /**
     * Supplies the concrete object for reading; writing and parsing come from the base adapter.
     */
    static class SetupAdapter extends ColoredBoardObjectAdapter<BoardSetup> {
        @Override
        BoardSetup create(int color, BoardPosition pos) {
            return new BoardSetup(color, pos);
        }
        
    }
    
    static class MoveAdapter extends ColoredBoardObjectAdapter<BoardMove> {
        @Override
        BoardMove create(int color, BoardPosition pos) {
            return new BoardMove(color, pos);
        }
        
    }
}
