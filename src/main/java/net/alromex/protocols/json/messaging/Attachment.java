/*
 * Holds one attachment of a MIME type as either raw bytes or text, with text taking priority: once
 * textContent is set, getContent returns null and binaryContent returns the text's bytes.
 */
package net.alromex.protocols.json.messaging;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor
public class Attachment implements NoObfuscation {

    private String mimetype;

    private byte [] content;

    private String textContent;

    public Attachment(String mimetype, byte [] content) {
        this.mimetype = mimetype;
        this.content = content;
    }

    public Attachment(String mimetype, String textContent) {
        this.mimetype = mimetype;
        this.textContent = textContent;
    }

    public byte [] getContent() {
        if ( textContent != null ) {
            return null;
        }

        return content;
    }

    public byte [] binaryContent() {
        if ( getTextContent() != null ) {
            // getBytes() uses the platform default charset, so the resulting bytes depend on where
            // this runs.
            return getTextContent().getBytes();
        }

        return getContent();
    }
}
