/*
 * Adds a session message and a boxed time value to the base response, with plain getters and
 * setters.
 */
package net.alromex.protocols.json.session;

@SuppressWarnings("unused")
public class HelloResponse extends HactarResponse {

    private SessionMsg session;
    private Long time;

    public HelloResponse() {
    }

    public SessionMsg getSession() {
        return session;
    }

    public void setSession(SessionMsg pSession) {
        session = pSession;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Time prints as "null" when unset, unlike the session, which prints empty.
        return "Hello[time=" + time + "," + (session != null ? session : "") + super.toString() + "]";
    }

}
