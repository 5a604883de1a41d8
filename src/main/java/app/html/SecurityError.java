/*
 * Security exception whose message is the system property "security." plus key, or that property
 * name itself when it is unset, with an optional detail appended. Each constructor also prints the
 * key to standard output, followed by the stack trace.
 */
package app.html;

final class SecurityError extends SecurityException {

    public SecurityError(String key) {
        super(System.getProperty("security." + key, "security." + key));
        System.out.println("*** Security Exception: " + key + " ***");
        this.printStackTrace();
    }

    public SecurityError(String key, String detail) {
        super(System.getProperty("security." + key, "security." + key) + ": " + detail);
        System.out.println("*** Security Exception: " + key + ":" + detail + " ***");
        this.printStackTrace();
    }
}
