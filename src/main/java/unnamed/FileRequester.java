/*
 * Passes the request on with speaker set, so receiving_q is raised instead of receiving_response
 * while it waits.
 */
package unnamed;

/** Fetches the files of the client speaking on the channel (its picture 2.png and client.xml). */
public final class FileRequester {
    private FileRequester() {}

    public static void requestPq(String name, int id, int kind) throws InterruptedException {
        ResourceLoader.request(name, id, kind, true);
    }
}
