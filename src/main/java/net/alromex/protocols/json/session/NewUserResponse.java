/*
 * Adds a new-user info message to the base response; its accessors are named getNewUser and
 * setNewUser while the field is newuser.
 */
package net.alromex.protocols.json.session;

@SuppressWarnings("unused")
public class NewUserResponse extends HactarResponse {

    private UserInfoMsg newuser;

    public NewUserResponse() {
    }

    @Override
    public String toString() {
        return "NewUser[" + (newuser != null ? newuser : "") + super.toString() + "]";
    }

    public UserInfoMsg getNewUser() {
        return newuser;
    }

    @SuppressWarnings("unused")
    public void setNewUser(UserInfoMsg pNewuser) {
        newuser = pNewuser;
    }
}
