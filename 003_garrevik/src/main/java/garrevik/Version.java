/*
 * Fixed build string and release number kept as package constants.
 */
package garrevik;

final class Version {
    static final String version = "16945";
    static final int release = 1;
}
