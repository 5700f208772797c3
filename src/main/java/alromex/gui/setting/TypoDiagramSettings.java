package alromex.gui.setting;

import java.util.List;

import lombok.Getter;

/**
 * Typography of the whole diagram.
 */
@Getter
public class TypoDiagramSettings {

    /**
     * Space around the diagram, used when the graphic style asks for margins.
     */
    private final Margins margins = new Margins(0.5, 0.5, 0.5, 0.5);

    /**
     * Top-down order of the parts: 0 board with coordinates, 1 title, 2 exceptions.
     */
    private final List<Integer> layoutOrder = List.of(1, 0, 2);
}
