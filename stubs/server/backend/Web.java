/*
 * The web endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Web {

    static void register(final Backend b) {
    }
}
