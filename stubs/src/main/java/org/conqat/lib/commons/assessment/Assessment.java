package org.conqat.lib.commons.assessment;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/** Stand-in for the commons library's assessment: a frequency per traffic light color. */
public class Assessment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The frequency of each color that was added. */
	private final EnumMap<ETrafficLightColor, Integer> frequencies = new EnumMap<>(ETrafficLightColor.class);

	/** Adds the frequency to the color. */
	public void add(ETrafficLightColor color, int frequency) {
		frequencies.merge(color, frequency, Integer::sum);
	}

	/** Returns the colors with their frequencies, e.g. {@code [RED: 3]}. */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[");
		for (Map.Entry<ETrafficLightColor, Integer> entry : frequencies.entrySet()) {
			builder.append(builder.length() > 1 ? ", " : "").append(entry.getKey()).append(": ")
					.append(entry.getValue());
		}
		return builder.append(']').toString();
	}
}
