/*
 * Summary of one message thread: its id, start time and the text of its first message.
 */
package net.alromex.protocols.json.messaging;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ThreadData implements NoObfuscation {

    private String threadId;

    private long started;

    private String firstMessage;

}
