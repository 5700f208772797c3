/*
 * Adds session and login messages to the base response, each with a plain getter and setter.
 */
package net.alromex.protocols.json.session;

@SuppressWarnings("unused")
public class EngineHandshakeResponse extends HactarResponse {

    private SessionMsg session;
    private LoginMsg login;

    public EngineHandshakeResponse() {
    }

    public SessionMsg getSession() {
        return session;
    }

    public void setSession(SessionMsg pSession) {
        session = pSession;
    }

    public LoginMsg getLogin() {
        return login;
    }

    public void setLogin(LoginMsg pLogin) {
        login = pLogin;
    }

    @Override
    public String toString() {
        // Login comes first, then session, joined by a comma; either prints empty when null, and
        // the base text follows.
        return "Handshake[" + (login != null ? login : "") +  "," + (session != null ? session : "") + super.toString() + "]";
    }
}
