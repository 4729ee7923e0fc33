package sk.zalmezo.framework.basics.properties;

public class PropertyInt extends Property<Integer> {
	private static final long serialVersionUID = 1L;

	public PropertyInt(String name, int value) {
		super(name, value);
	}
}
