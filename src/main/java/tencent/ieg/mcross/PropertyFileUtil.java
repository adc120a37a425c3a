package tencent.ieg.mcross;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's properties file from the app's assets. The file is read once and kept.
 */
public class PropertyFileUtil {

	public static final String PROPERTY_FILE_NAME = "adsdkconfig.properties";

	private static Properties sProperties;

	/**
	 * The value under key, or null when the key or the file is missing.
	 */
	public static synchronized String readProperties(Context context, String key) {
		if (sProperties == null) {
			Properties properties = new Properties();
			try {
				InputStream in = context.getAssets().open(PROPERTY_FILE_NAME);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Logger.e("PropertyFileUtil can not read " + PROPERTY_FILE_NAME + ": " + e);
			}
			sProperties = properties;
		}
		return sProperties.getProperty(key);
	}
}
