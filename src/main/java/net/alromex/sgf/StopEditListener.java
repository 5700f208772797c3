package net.alromex.sgf;

import java.util.EventListener;

public interface StopEditListener extends EventListener {

    void editingStopped(StopEditEvent evt);
}
