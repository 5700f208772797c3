package net.alromex.engine;

/**
 * Replies of an {@link EngineInterface} session.
 */
public interface EngineSessionListener {

    public void engineMove(EngineMoveResponseInfo info);

    public void engineScore(EngineResultInfo info);

    /**
     * @param color the colour that resigned
     */
    public void engineResign(int color);

    public void engineOther(EngineExtraResponseInfo extra);

    /**
     * @param code 0 if normal
     */
    public void engineClosed(int code);
}
