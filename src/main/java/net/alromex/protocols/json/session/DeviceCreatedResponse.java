/*
 * Extends the hello response with a new-device message, kept in newdevice with a plain getter and
 * setter.
 */
package net.alromex.protocols.json.session;

@SuppressWarnings("unused")
public class DeviceCreatedResponse extends HelloResponse {

    private DeviceCreatedMsg newdevice;

    public DeviceCreatedResponse() {
    }

    public DeviceCreatedMsg getNewdevice() {
        return newdevice;
    }

    @SuppressWarnings("unused")
    public void setNewdevice(DeviceCreatedMsg pNewdevice) {
        newdevice = pNewdevice;
    }

    @Override
    public String toString() {
        // An unset device prints as nothing, and the parent's text follows inside the same
        // brackets.
        return "Hello[" + (newdevice != null ? newdevice : "") + super.toString() + "]";
    }
}
