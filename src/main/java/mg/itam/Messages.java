/*
 * Looks up a text by key in the mg.itam.messages resource bundle.
 */
package mg.itam;

import java.util.ResourceBundle;

/**
 * Texts of the command.
 */
public class Messages {

	public static String getString(String key) {
		return ResourceBundle.getBundle("mg.itam.messages").getString(key);
	}

}
