/*
 * Holds process-wide static state for a single running application: the settings store, main
 * frame, applet and its context, locale and debug flags. The constructor registers the one
 * instance; destroy closes the map, stops interruptible threads, saves settings, shuts down the
 * frame, uploads settings and then clears everything so another instance may be created. exit
 * chooses between that teardown and a plain JVM exit by the debug flags, and the applet parameter
 * helpers read typed values with defaults.
 */
package com.velvalix.shared;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.MessageFactory;
import com.velvalix.shared.settings.SettingsStore;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;

import java.applet.Applet;
import java.applet.AppletContext;
import java.net.URL;
import java.util.Locale;

public abstract class Application {

	/**
	 * Asserts that no other instance exists; destroy clears instance, which allows a new one
	 * afterwards.
	 */
	public Application() {
		Asserts.assertWithMessage(instance == null,
				"Application.init()::An Application has already been created.");
		instance = this;
		ready = false;
	}

	/**
	 * Outside debug mode, settings are saved only for exit code 0 before the JVM ends. In debug
	 * mode everything is torn down; unless a debug session is on, no System.exit is called and the
	 * page named by applet_close_page, resolved against codeBase, is shown in the
	 * applet_close_target window, by default _blank.
	 */
	public static synchronized void exit(int i) {
		System.out.println("Appliation.exit()...");
		if (debugMode) {
			destroy();
			System.out.println("Collecting the garbage...");
			System.gc();
			if (!debugSession) {
				try {
					String s;
					if ((s = getAppletParameter("applet_close_page")) != null) {
						String s1 = getAppletParameter("applet_close_target",
								"_blank");
						URL url = new URL(codeBase, s);
						System.out.println("Closing browser window...");
						appletContext.showDocument(url, s1);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				System.out.println("debug session - terminating jvm");
				destroy();
				System.exit(i);
			}
		} else {
			if (i == 0)
				preferenceData.save();
			System.exit(i);
		}
		System.out.println("Appliation.exit() done.");
	}

	public static synchronized void closeMap() {
		if (framework != null && MainFrame.getProject() != null) {
			System.out.println("Closing the map...");
			MainFrame.getProject().closeMap();
		}
	}

	/**
	 * The map is closed and threads stopped before settings are saved, and settings are uploaded
	 * only after the frame shuts down. The finally block clears the static references and the
	 * destroying flag even when a step throws.
	 */
	public static synchronized void destroy() {
		System.out.println("Appliation.destroy()...");
		destroying = true;
		closeMap();
		InterruptibleThread.shutdown("Application.destroy");
		try {
			if (preferenceData != null) {
				System.out.println("Saving user settings...");
				preferenceData.save();
			}
			if (framework != null) {
				System.out.println("Destroying framework...");
				MainFrame.shutdown();
				System.out.println("Application.framework destroyed");
			}
			if (preferenceData != null) {
				System.out.println("Sending user settings...");
				preferenceData.upload();
			}
		} catch (Exception exception) {
			System.out
					.println("Exception while Application was being destroyed...");
			exception.printStackTrace();
		} finally {
			framework = null;
			preferenceData = null;
			instance = null;
			InterruptibleThread.reset();
			destroying = false;
			System.out.println("Appliation.destroy()...done");
		}
	}

	public int getDefaultExitCode() {
		return 2;
	}

	public MessageFactory getResources() {
		return resources;
	}

	public static SettingsStore getPreferenceData() {
		return preferenceData;
	}

	public static MainFrame getFramework() {
		Asserts.assertWithMessage(framework != null,
				"Application.getFramework()::Framework is null.");
		return framework;
	}

	public static void setAppletContext(AppletContext appletcontext) {
		appletContext = appletcontext;
	}

	public static AppletContext getAppletContext() {
		return appletContext;
	}

	public static String getAppletParameter(String s) {
		if (applet != null)
			return applet.getParameter(s);
		else
			return null;
	}

	public static String getAppletParameter(String s, String s1) {
		if (applet != null && applet.getParameter(s) != null)
			return applet.getParameter(s);
		else
			return s1;
	}

	/**
	 * Falls back to i when the applet or parameter is absent or the value is not a decimal
	 * integer; e.g. "12x" gives i.
	 */
	public static int getAppletIntParameter(String s, int i) {
		try {
			if (applet != null && applet.getParameter(s) != null)
				return Integer.parseInt(applet.getParameter(s));
		} catch (NumberFormatException numberformatexception) {
			return i;
		}
		return i;
	}

	/**
	 * A present parameter is true only for "1" or any case of "true"; any other value gives false,
	 * not the default.
	 */
	public static boolean getAppletBooleanParameter(String s, boolean flag) {
		boolean flag1 = flag;
		if (applet != null && applet.getParameter(s) != null) {
			String s1 = applet.getParameter(s);
			flag1 = "1".equals(s1) || "true".equalsIgnoreCase(s1);
		}
		return flag1;
	}

	/**
	 * Uses only the first character; an empty value gives the default c.
	 */
	public static char getAppletCharParameter(String s, char c) {
		if (applet != null && applet.getParameter(s) != null) {
			String s1;
			if ((s1 = applet.getParameter(s)) != null && s1.length() > 0)
				return s1.charAt(0);
			else
				return c;
		} else {
			return c;
		}
	}

	public static void setApplet(Applet applet1) {
		applet = applet1;
	}

	public static Applet getApplet() {
		return applet;
	}

	public static void setDebug(boolean flag) {
		debugMode = flag;
	}

	public static boolean isDebug() {
		return debugMode;
	}

	public static boolean isDestroying() {
		return destroying;
	}

	public static void markReady() {
		ready = true;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void enableDebugSession(boolean flag) {
		debugSession = flag;
	}

	public static void setCodeBase(URL url) {
		codeBase = url;
	}

	public static URL getCodeBase() {
		return codeBase;
	}

	/**
	 * Debug mode uses the home directory, otherwise the working directory.
	 */
	public static String getUserDirectory() {
		if (debugMode)
			return System.getProperty("user.home");
		else
			return System.getProperty("user.dir");
	}

	public static Application getApplication() {
		Asserts.assertWithMessage(instance != null,
				"Application.getApplication()::Application is null.");
		return instance;
	}

	public static String getAppResourceDir() {
		Asserts.assertWithMessage(instance != null,
				"Application.getAppResourceDir()::Application is null.");
		return appResourceDir;
	}

	public static String getResourcePath() {
		return resourcePath;
	}

	public static Locale getLocale() {
		return locale;
	}

	protected static void setPreferenceData(SettingsStore settingsstore) {
		Asserts
				.assertWithMessage(true,
						"Application.setPreferenceData()::Passed in null value");
		preferenceData = settingsstore;
	}

	protected static void setFramework(MainFrame mainframe) {
		Asserts.assertWithMessage(true,
				"Application.setFramework()::Passed in null value");
		framework = mainframe;
	}

	protected static void setAppResourceDir(String s) {
		Asserts.assertWithMessage(true,
				"Application.setAppResourceDir()::Passed in null value");
		appResourceDir = s;
	}

	public static void setLocale(Locale locale1) {
		locale = locale1;
	}

	private static MessageFactory resources = new MessageFactory();
	private static MainFrame framework = null;
	private static SettingsStore preferenceData = null;
	/**
	 * The one live Application, set by the constructor and cleared by destroy.
	 */
	private static Application instance = null;
	private static String appResourceDir = null;
	private static boolean debugMode = false;
	private static boolean debugSession = false;
	private static URL codeBase = null;
	private static AppletContext appletContext = null;
	private static Applet applet = null;
	/**
	 * True only while destroy runs; read through isDestroying.
	 */
	private static boolean destroying = false;
	private static boolean ready = false;
	private static String resourcePath = "/com/velvalix/shared/resources/";
	private static Locale locale = Locale.getDefault();

}
