package net.alromex.sgf.view;

import net.alromex.sgf.BoardArea;

/**
 * Something that provides a diagram with a selected area.
 */
public interface DiagramSource {
	BoardArea getSelected();
}
