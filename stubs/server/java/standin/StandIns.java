/*
 * Starts the two stand-in servers: the court's REST back end (default 127.0.0.1:7001) and its Janus
 * gateway (127.0.0.1:8188, the port the app names). Settings: -Dstandin.host, -Dcourt.port,
 * -Djanus.port, -Dcourt.data (the data file, default stubs/court-data.json).
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

public final class StandIns {

    public final CourtServer court;
    public JanusGateway gateway;

    private StandIns(CourtServer court, JanusGateway gateway) {
        this.court = court;
        this.gateway = gateway;
    }

    public static StandIns start() throws IOException, InterruptedException {
        String host = System.getProperty("standin.host", "127.0.0.1");
        JanusGateway gateway = new JanusGateway(new InetSocketAddress(host, Integer.getInteger("janus.port", 8188)));
        gateway.startAndWait();
        String data;
        try (InputStream in = new FileInputStream(System.getProperty("court.data", "stubs/court-data.json"))) {
            data = CourtServer.read(in);
        }
        CourtServer court = new CourtServer(new InetSocketAddress(host, Integer.getInteger("court.port", 7001)), host, data);
        court.start();
        return new StandIns(court, gateway);
    }

    /** Stops the gateway and starts a new one on the same address, as after an outage. */
    public void restartGateway() throws InterruptedException {
        InetSocketAddress address = gateway.getAddress();
        gateway.stop(1000);
        gateway = new JanusGateway(address);
        gateway.startAndWait();
    }

    public void stop() throws InterruptedException {
        court.stop();
        gateway.stop(1000);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
