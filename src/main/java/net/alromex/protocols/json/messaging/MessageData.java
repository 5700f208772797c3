/*
 * Response carrying one private message with its sender, message and thread ids, creation time and
 * read flag; equals and hashCode also include the HactarResponse fields.
 */
package net.alromex.protocols.json.messaging;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import net.alromex.protocols.json.session.HactarResponse;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MessageData extends HactarResponse {

    private String sender;

    private String messageId;

    private String threadId;

    private long created;

    private boolean read;

    private PrivateMessage message;
}
