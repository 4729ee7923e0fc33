package sk.zalmezo.framework.basics.properties;

public class PropertyText extends Property<String> {
	private static final long serialVersionUID = 1L;

	public PropertyText(String name, String value) {
		super(name, value);
	}
}
