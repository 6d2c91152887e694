/*
 * A stand-in for the app-store billing helper's result (see g): a store response code, 0 for success.
 */
package b.a.a;

public class h {
    private final int response;
    private final String message;

    public h(int response, String message) {
        // The message is kept as given, whereas the billing helper's result appends the response
        // description to it.
        this.response = response;
        this.message = message;
    }

    /** The operation failed. */
    public boolean b() {
        return response != 0;
    }

    /** The operation succeeded. */
    public boolean c() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
