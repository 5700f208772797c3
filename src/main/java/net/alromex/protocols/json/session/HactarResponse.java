/*
 * Base response carrying an HTTP status, 200 unless set, and an optional error; subclasses append
 * its toString text to their own. posList turns a string of two-letter SGF coordinates into a set
 * of board positions.
 */
package net.alromex.protocols.json.session;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.alromex.protocols.json.ErrorMsg;
import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

@EqualsAndHashCode
public class HactarResponse implements NoObfuscation {

    @Getter @Setter
    private int http = 200;

    private ErrorMsg error;

    public HactarResponse() {
    }

    public HactarResponse(int http) {
        this.http = http;
    }

    public HactarResponse(ErrorMsg error) {
        this.error = error;
    }

    /**
     * Alias of the Lombok getHttp; both accessor pairs share the http field.
     */
    public int getHttpRes() {
        return http;
    }

    @SuppressWarnings("unused")
    public void setHttpRes(int pHttpRes) {
        http = pHttpRes;
    }

    public ErrorMsg getError() {
        return error;
    }

    @SuppressWarnings("unused")
    public void setError(ErrorMsg pError) {
        error = pError;
    }

    @Override
    public String toString() {
        return "Hactar[http=" + http + (error != null ? error : "") + "]";
    }

    /**
     * Reads two characters at a time on a 19-line board, so "aabb" gives two positions and
     * repeated pairs collapse in the set; an odd trailing character is skipped and null gives
     * null.
     */
    public static Set<BoardPosition> posList(String txt) {
        if (txt == null) {
            return null;
        }
        HashSet<BoardPosition> pos = new HashSet<>();
        for (int ct = 0; ct < txt.length() - 1; ct += 2) {
            pos.add(BoardPosition.getSGFPosition(txt.substring(ct, ct + 2), 19));
        }
        return pos;
    }

}
