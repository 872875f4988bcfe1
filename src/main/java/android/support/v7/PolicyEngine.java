package android.support.v7;

import com.renmeno.clientAPI.ProximityListener;
import com.renmeno.clientAPI.XmlTextReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the blacklist's PolicyData (a proximity element inside the applications
 * element) and decides, through the location monitor, whether the device is inside its area.
 */
public class PolicyEngine {
	/** The device's location source; SoftwarePolicy registers for its proximity events. */
	public interface LocationMonitor {
		void setListener(ProximityListener listener);

		void addProximityAlert(double latitude, double longitude, float radius, String id);

		/** Last known position as {latitude, longitude}, or null. */
		double[] getLastLocation();
	}

	private final LocationMonitor locationMonitor;

	/** locationMonitor may be null: then no area is ever entered. */
	public PolicyEngine(LocationMonitor locationMonitor) {
		this.locationMonitor = locationMonitor;
	}

	public LocationMonitor getLocationMonitor() {
		return locationMonitor;
	}

	/** Fills data from the first proximity element; leaves it empty when there is none. */
	public void readPolicyData(Document doc, XmlTextReader xml, PolicyData data) throws AppException {
		NodeList list = doc.getElementsByTagName("proximity");
		if (list.getLength() == 0) {
			return;
		}
		Element element = (Element) list.item(0);
		PolicyData.Proximity proximity = new PolicyData.Proximity();
		try {
			proximity.latitude = Double.parseDouble(xml.getText(element.getElementsByTagName("latitude").item(0)));
			proximity.longitude = Double.parseDouble(xml.getText(element.getElementsByTagName("longitude").item(0)));
			proximity.radius = Float.parseFloat(xml.getText(element.getElementsByTagName("radius").item(0)));
		} catch (RuntimeException e) {
			throw new AppException("bad proximity " + e);
		}
		data.proximity = proximity;
	}

	public void writePolicyData(HttpState xml, PolicyData data) {
		if (data.hasProximityAlert()) {
			xml.startTag("proximity");
			xml.startTag("latitude").text(String.valueOf(data.proximity.latitude)).endTag("latitude");
			xml.startTag("longitude").text(String.valueOf(data.proximity.longitude)).endTag("longitude");
			xml.startTag("radius").text(String.valueOf(data.proximity.radius)).endTag("radius");
			xml.endTag("proximity");
		}
	}

	/** true when the last known position lies inside the area. */
	public boolean checkProximity(PolicyData data) {
		double[] position = locationMonitor != null ? locationMonitor.getLastLocation() : null;
		if (position == null || !data.hasProximityAlert()) {
			return false;
		}
		float[] distance = new float[1];
		android.location.Location.distanceBetween(position[0], position[1], data.proximity.latitude, data.proximity.longitude, distance);
		return distance[0] <= data.proximity.radius;
	}
}
