package sk.zalmezo.framework.basics.properties;

import java.io.Serializable;

/**
 * A named value; the name is the key it is stored and looked up under.
 */
public class Property<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private T value;

	public Property(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
