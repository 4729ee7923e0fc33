package sk.zalmezo.framework.basics.containers;

import java.io.Serializable;
import java.util.HashMap;

import sk.zalmezo.framework.basics.properties.Property;

/**
 * A message for an activity's handler: its id says what happened, named properties carry the
 * details.
 */
public class HandlerMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int id;
	private final HashMap<String, Property<?>> properties = new HashMap<>();

	public HandlerMessage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public HandlerMessage addProperty(Property<?> property) {
		properties.put(property.getName(), property);
		return this;
	}

	public Property<?> getProperty(String name) {
		return properties.get(name);
	}
}
