/*
 * The courses endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Courses {

    static void register(final Backend b) {
    }
}
