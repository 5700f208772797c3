/*
 * Adds an updated-user info message to the base response with a plain getter and setter; toString
 * prints it empty when null, then the base text.
 */
package net.alromex.protocols.json.session;

@SuppressWarnings("unused")
public class UpdateUserResponse extends HactarResponse {

    private UserInfoMsg updateuser;

    public UpdateUserResponse() {
    }

    public UserInfoMsg getUpdateuser() {
        return updateuser;
    }

    public void setUpdateuser(UserInfoMsg pUpdateuser) {
        updateuser = pUpdateuser;
    }

    @Override
    public String toString() {
        return "UpdateUser[" + (updateuser != null ? updateuser : "") + super.toString() + "]";
    }
}
