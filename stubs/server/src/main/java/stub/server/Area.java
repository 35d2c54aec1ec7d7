// Stand-in backend: one area of endpoints (users, framework, goods...), found by StubServer at start.
package stub.server;

/**
 * An area registers its paths on the server in {@link #register}. Every non-abstract class of
 * package stub.server that implements Area and has a public no-argument constructor is found and
 * registered when the server starts, so a new area is one new file in this folder.
 */
public interface Area {

    void register(StubServer server);
}
