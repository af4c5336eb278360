/*
 * Holds a user name, a password and a remember flag, which starts off false.
 */
package unnamed;

public final class LoginInfo {

    public String user;
    public String password;
    public boolean remember = false;
}
