/*
 * The messages endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Messages {

    static void register(final Backend b) {
    }
}
