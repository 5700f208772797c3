/*
 * Private message text plus a map of attachments looked up by key; instances can also be made with
 * the Lombok builder.
 */
package net.alromex.protocols.json.messaging;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PrivateMessage implements NoObfuscation {
    public static final String ATTACHMENT_INFO = "_info";
    public static final String ATTACHMENT_EMAIL = "email";
    public static final String ATTACHMENT_SGF = "sgf";

    private String message;

    private Map<String, Attachment> attachments;

    /**
     * Returns null both when the message has no attachment map and when the key is absent from it.
     */
    public Attachment getAttachment(String mime) {
        if ( attachments == null ) {
            return null;
        }
        return attachments.get(mime);
    }
}
