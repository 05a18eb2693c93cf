/*
 * The pay endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Pay {

    static void register(final Backend b) {
    }
}
