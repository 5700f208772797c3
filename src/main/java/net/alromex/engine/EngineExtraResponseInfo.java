package net.alromex.engine;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/** Extra information returned by an engine along with its responses.
 * 
 */
@Data
public class EngineExtraResponseInfo {
    // log in ext.map
    public static final String ENGINE_LOG = "log";
    
    private boolean async;
    private Map<String,String> ext;
    
    /** 
     * Merge other with this; action depends fields.
     * Fields:
     * - async; logical and of this and other
     * - ext;  this and other values should be unique except of "log" key,
     *         that values are logged in order of merge
     * @param info info to merge to this
     */
    public void merge(EngineExtraResponseInfo info) {
        // async stays true only if both this and info are async.
        async &= info.async;
        if (info.getExt() != null) {
            // On duplicate keys the entries of this win. The "log" values are joined with this one
            // first: "a" and "b" give "ab". A null info ext leaves this ext unchanged.
            HashMap<String,String> merged = new HashMap<>(info.getExt());
            if (this.ext != null) {
                final String log ;
                if (merged.containsKey(ENGINE_LOG) && ext.containsKey(ENGINE_LOG)) {
                    log = this.ext.get(ENGINE_LOG) + merged.get(ENGINE_LOG);
                } else {
                    log = null;
                }
                merged.putAll(this.ext);
                if (log!=null) {
                    merged.put(ENGINE_LOG,log);
                }
            }
            this.ext = merged;
        }
    }

    public EngineExtraResponseInfo(boolean async, Map<String, String> ext) {
        this.async = async;
        this.ext = ext;
    }
}
