package sk.zalmezo.mdshared.requester;

/**
 * Logs the driver into the first vehicle the server allows him; answers like ConnectorVehicles.
 */
public class ConnectorAccessibleVehicles extends ConnectorVehicles {

    public ConnectorAccessibleVehicles() {
        super("accessibleVehicles", true);
    }
}
