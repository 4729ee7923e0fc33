package sk.zalmezo.framework.basics.properties;

public class PropertyBoolean extends Property<Boolean> {
	private static final long serialVersionUID = 1L;

	public PropertyBoolean(String name, boolean value) {
		super(name, value);
	}
}
