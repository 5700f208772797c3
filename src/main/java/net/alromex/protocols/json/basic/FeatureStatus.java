/*
 * Maps feature ids to their settings. getFeatures and addFeature create the map on first use,
 * while getFeature and removeFeature leave a null map alone and return null or do nothing.
 */
package net.alromex.protocols.json.basic;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import net.alromex.util.NoObfuscation;

@Data
public class FeatureStatus implements NoObfuscation {

    Map<String,FeatureSettings> features;

    public Map<String, FeatureSettings> getFeatures() {
        if ( features == null ) {
            features = new HashMap<String, FeatureSettings>();
        }
        return features;
    }

    public FeatureSettings getFeature(String id) {
        if ( features == null ) {
            return null;
        }
        return features.get(id);
    }

    /**
     * put replaces any earlier settings stored under the same id.
     */
    public void addFeature(String id, FeatureSettings state) {
        getFeatures().put(id, state);
    }

    public void removeFeature(String id) {
        if ( features == null ) {
            return;
        }
        features.remove(id);
    }
}
