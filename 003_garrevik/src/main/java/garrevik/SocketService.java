package garrevik;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Locks and unlocks the arbiter of the local service over a loopback socket.
 */
class SocketService {
    private static final int PORT_ADDRESS = 4005;
    private static final int REQUEST_ARBITER = 0x10;
    private static final int ARBITER_LOCK = 0x01;
    private static final int ARBITER_UNLOCK = 0x00;

    /**
     * Frames are fixed size; only bytes 0 and 1 are ever written, so the rest of the request stays
     * zero.
     */
    private static final int REQUEST_LEN = 512;
    private static final int RESPONSE_LEN = 1030;

    private byte[] request = new byte[REQUEST_LEN];
    private byte[] response = new byte[RESPONSE_LEN];

    InetAddress address;
    Socket socket;

    public SocketService() {

    }

    /**
     * Opens the socket and leaves it open for unlockArbiter. Returns 0 only for a full 1030-byte
     * reply whose first byte is 0.
     */
    public int lockArbiter() {
        try {
            // Get address loop back
            address = Inet4Address.getLoopbackAddress();
            // Establish socket with service
            socket = new Socket(address, PORT_ADDRESS);

            // set the request type and arbiter action
            request[0] = REQUEST_ARBITER;
            request[1] = ARBITER_LOCK;

            // send the lock request
            socket.getOutputStream().write(request);

            // read return and write to buff
            int len = socket.getInputStream().read(response);

            // check for valid reply
            if (len != RESPONSE_LEN) {
                socket.close();
                return -1;
            }
            // print out message
            System.out.println("lock success: " + response[0]);

            if (response[0] == ((byte) 0x00)) {
                return 0;
            }
            // anything but 0 is bad
            return -1;

        } catch (IOException ufe) {
            System.out.println("Exception");
        }
        return -1;
    }

    /**
     * Needs the socket from an earlier lockArbiter; with none, socket is null and the
     * NullPointerException is not caught here. Closes the socket after any reply.
     */
    public int unlockArbiter() {
        try {

            // set the request type and arbiter action
            request[0] = REQUEST_ARBITER;
            request[1] = ARBITER_UNLOCK;

            // send the unlock request
            socket.getOutputStream().write(request);

            // read return and write to buff
            int len = socket.getInputStream().read(response);

            // check for valid reply
            if (len != RESPONSE_LEN) {
                socket.close();
                return -1;
            } else {
                socket.close();
            }
            // print out message
            System.out.println("lock success: " + response[0]);

            if (response[0] == ((byte) 0x00)) {
                return 0;
            }
            // anything but 0 is bad
            return -1;

        } catch (IOException ufe) {
            System.out.println("Exception");
        }
        return -1;
    }

    public String getHostName() {
        // Get host name
        String hostName = "";
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception uh) {
            // Nope! no host name :(
            System.out.println("HostName can not be resolved");
        }
        // return the host name, empty if it could not be resolved
        return hostName;
    }
}
