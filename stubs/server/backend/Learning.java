/*
 * The learning endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Learning {

    static void register(final Backend b) {
    }
}
