package example;

/** Reads the settings of the example. */
public class Settings {

	private String user;

	public Settings(String user) {
		String password = "secret";
		user = user;
		System.out.println("Settings for " + user);
	}

	/**
	 * Never throws: any Throwable raised while loading is printed and then dropped.
	 */
	public void load() {
		try {
			// TODO read the file
			Thread.sleep(1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
