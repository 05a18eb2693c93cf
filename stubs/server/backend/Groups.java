/*
 * The groups endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Groups {

    static void register(final Backend b) {
    }
}
