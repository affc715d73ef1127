// Stand-in (part of StandInServer): the groups' mesh server, which hands an agent a supporter's request.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server (see StandInServer): the mesh server of the second app's groups,
 * which commands other machines and is not rebuilt. An agent (com.zenreren.tra.agent.MainActivity)
 * links with the UTF-8 line "agent GROUPKEY" and keeps the link open; the newest link of a group
 * is its agent. The console's "remote GROUPKEY" sends that agent the line
 * "remote HOST PORT SERVERNUM", naming the stand-in relay and its server number.
 */
class Mesh {

    private final StandInServer mServer;
    private final ServerSocket mSocket;
    private final Map<String, Socket> mAgents = new ConcurrentHashMap<>();

    Mesh(StandInServer server, InetAddress host, int port) throws IOException {
        mServer = server;
        mSocket = new ServerSocket(port, 50, host);
        StandInServer.daemon(() -> {
            while (!mSocket.isClosed()) {
                try {
                    Socket agent = mSocket.accept();
                    StandInServer.daemon(() -> serve(agent));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    int port() {
        return mSocket.getLocalPort();
    }

    /** Console "remote GROUPKEY": the request goes to that group's agent, if one is linked. */
    void remote(String group, String relayHost, int relayPort, int serverNum) throws IOException {
        Socket agent = mAgents.get(group);
        if (agent == null) {
            mServer.print("mesh: no agent linked for group " + group);
            return;
        }
        agent.getOutputStream().write(("remote " + relayHost + " " + relayPort + " " + serverNum + "\n")
                .getBytes(StandardCharsets.UTF_8));
        mServer.print("console: sent remote " + group);
    }

    void close() throws IOException {
        mSocket.close();
        for (Socket agent : mAgents.values()) {
            agent.close();
        }
    }

    private void serve(Socket agent) {
        String group = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(agent.getInputStream(), StandardCharsets.UTF_8))) {
            String hello = in.readLine();
            if (hello == null || !hello.startsWith("agent ")) {
                return;
            }
            group = hello.substring("agent ".length()).trim();
            mAgents.put(group, agent);
            mServer.print("mesh: agent linked for group " + group);
            while (in.readLine() != null) {
                // the agent sends nothing more; the link ends when it closes
            }
        } catch (IOException e) {
            // the link ended
        } finally {
            if (group != null && mAgents.remove(group, agent)) {
                mServer.print("mesh: agent for group " + group + " unlinked");
            }
            try {
                agent.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
