/*
 * Message-of-the-day payload: the text, a maximum show time and an action name, with optional
 * string extras for that action.
 */
package net.alromex.protocols.json.messaging;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageOfDayMsg implements NoObfuscation {
    /**
     * Each constant is a known value for the action field; matching compares the string itself.
     */
    public static final String ACTION_PURCHASES = "purchases";
    public static final String ACTION_TSUMEGOS = "tsumegos";
    public static final String ACTION_TSUMEGO_DOWNLOAD = "tsumego_download";
    public static final String ACTION_HACTAR_UPDATE = "hactar_update";
    public static final String ACTION_OPEN_URL = "open_url";
    public static final String ACTION_FEEDBACK_RESPONSE = "feedback_response";

    private String msg;

    private long showTimeMax;

    private String action;

    private Map<String, String> actionExtra;

    /**
     * Leaves actionExtra null; to supply extras, use the all-args constructor or setActionExtra.
     */
    public MessageOfDayMsg(String action, String msg, long showTimeMax) {
        this.action = action;
        this.msg = msg;
        this.showTimeMax = showTimeMax;
    }
}
