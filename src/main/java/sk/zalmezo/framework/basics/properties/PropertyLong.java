package sk.zalmezo.framework.basics.properties;

public class PropertyLong extends Property<Long> {
	private static final long serialVersionUID = 1L;

	public PropertyLong(String name, long value) {
		super(name, value);
	}
}
