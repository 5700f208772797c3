/*
 * Round-trips three messages through GsonHelpers toJson and fromJson, which must give back equal
 * objects. Checks that board positions are written as SGF point letters and byte arrays as Base64
 * text. For malformed input, fromJson on a string returns null, while fromJson on a Reader throws
 * IOException.
 */
package net.alromex.protocols.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.protocols.json.messaging.Attachment;
import net.alromex.protocols.json.messaging.PrivateMessage;
import net.alromex.sgf.BoardPosition;
import net.alromex.util.GsonHelpers;
import net.alromex.util.NoObfuscation;

class MessageJsonTest {

    @Test
    void messagesSurviveTheJsonRoundTripAndMalformedJsonIsRejected() throws IOException {
        BoardObjectMsg stone = new BoardObjectMsg(BoardPosition.getPosition(3, 15), 2, 42);
        ScoreAreas areas = new ScoreAreas(Set.of(BoardPosition.getPosition(0, 0), BoardPosition.getPosition(18, 1)),
                Set.of(BoardPosition.getPosition(5, 5)));
        PrivateMessage message = PrivateMessage.builder().message("see the game")
                .attachments(Map.of(PrivateMessage.ATTACHMENT_SGF,
                        new Attachment("application/x-go-sgf", new byte[] {0, 1, -2, 127})))
                .build();
        for (NoObfuscation msg : List.of(stone, areas, message)) {
            // Each message is read back as its own runtime class.
            assertEquals(msg, GsonHelpers.fromJson(GsonHelpers.toJson(msg), msg.getClass()));
        }
        // positions as SGF points, bytes as Base64
        assertTrue(GsonHelpers.toJson(areas).contains("\"sb\""));
        assertTrue(GsonHelpers.toJson(message).contains("\"AAH+fw==\""));

        // The first ten characters of a valid message form an unfinished JSON object.
        String cut = GsonHelpers.toJson(stone).substring(0, 10);
        assertNull(GsonHelpers.fromJson(cut, BoardObjectMsg.class));
        // A content value that is not valid Base64 makes the string overload return null too.
        assertNull(GsonHelpers.fromJson("{\"content\":\"not base64!\"}", Attachment.class));
        assertThrows(IOException.class, () -> GsonHelpers.fromJson(new StringReader(cut), BoardObjectMsg.class));
    }
}
