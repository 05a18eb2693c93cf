/*
 * The exams endpoints of the backend stand-in (see Backend).
 */
package backend;

public class Exams {

    static void register(final Backend b) {
    }
}
