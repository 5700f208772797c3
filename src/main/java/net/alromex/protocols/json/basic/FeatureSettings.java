/*
 * Holds one feature's on/off flag; Lombok generates the accessors, equals/hashCode and both
 * constructors.
 */
package net.alromex.protocols.json.basic;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FeatureSettings implements NoObfuscation {

    private boolean enabled;

}
