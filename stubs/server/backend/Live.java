/*
 * The live endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Live {

    static void register(final Backend b) {
    }
}
