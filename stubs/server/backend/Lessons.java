/*
 * The lessons endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Lessons {

    static void register(final Backend b) {
    }
}
