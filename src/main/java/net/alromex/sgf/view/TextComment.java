package net.alromex.sgf.view;

import lombok.Getter;

import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueTextBase;

/**
 * A comment or game information of a node, collected into a diagram for print.
 */
@Getter
public class TextComment {
	private final Diagram diagram;
	private final Node node;
	private final ValueTextBase value;

	public TextComment(Diagram diagram, Node node, ValueTextBase value) {
		this.diagram = diagram;
		this.node = node;
		this.value = value;
	}
}
