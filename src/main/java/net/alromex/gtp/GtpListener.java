package net.alromex.gtp;

/**
 * Receives the events of a {@link GtpChannel} on its reader thread.
 */
public interface GtpListener {

    /** A reply matched to its command ({@link GtpChannel.Response#getCommand()}). */
    public void gtpComputerResponse(GtpChannel.Response res);

    /** No command is waiting for a reply any more. */
    public void gtpChannelEmpty();

    /**
     * @param code GtpChannel.EXIT_NORMAL, EXIT_EOF or EXIT_FAILURE
     */
    public void gtpChannelClosed(int code);
}
