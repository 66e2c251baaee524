/*
 * Reports the platform this build targets, always the fixed string fabric.
 */
package architectury_inject_better_client_common_5505536c16f0431c83f63df8898024c3_b40775afaff58001ef70d138f458f156c3ac1dd88ffea53e0c43c8704f68a2fabetter_client1110rawjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
