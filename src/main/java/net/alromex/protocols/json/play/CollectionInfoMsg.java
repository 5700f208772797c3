/*
 * Immutable description of a collection: its id, visib and levels values, description, icon,
 * params flag and parameter limits. Lombok generates getters, equality, toString, a builder and an
 * all-fields constructor, and no setters because every field is final.
 */
package net.alromex.protocols.json.play;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@Builder
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class CollectionInfoMsg implements NoObfuscation
{
	private final String id;
	private final int visib;
	private final int levels;
	private final String desc;
	private final String icon;
	private final boolean params;
	private final ParameterLimits limits;
}
