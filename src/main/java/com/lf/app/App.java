/*
 * Keeps a single static Context for the process, set by whichever of the Application onCreate or
 * the static onCreate runs first, and later calls never replace it. The static helpers turn a
 * resource name into an id through MyR and, for values, read it through that context's resources,
 * so mContext must be set before any of them is called or they throw NullPointerException.
 * getCurProcessName finds the current process by matching its pid.
 */
package com.lf.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.lf.tools.log.MyLogManager;
import com.fentalix.tool.MyR;

public class App extends Application {
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mContext == null) {
			mContext = this;
		}
		// Runs after the context check, so logging is initialised with whichever context was
		// stored first, which may not be this instance.
		MyLogManager.getInstance().initMobileMessage(mContext);
	}

	/**
	 * Lets code that runs before or without this Application seed the shared context; it never
	 * overwrites an existing one.
	 */
	public static void onCreate(Context context) {
		if (mContext == null) {
			mContext = context;
		}
	}

	public static boolean bool(String boolName) {
		return mContext.getResources().getBoolean(MyR.bool(mContext, boolName));
	}

	public static int integer(String integerName) {
		return mContext.getResources().getInteger(MyR.integer(mContext, integerName));
	}

	public static float dimen(String dimenName) {
		return mContext.getResources().getDimension(MyR.dimen(mContext, dimenName));
	}

	public static XmlResourceParser anim(String animName) {
		return mContext.getResources().getAnimation(MyR.anim(mContext, animName));
	}

	public static int id(String idName) {
		return MyR.id(mContext, idName);
	}

	public static Drawable drawable(String drawableName) {
		return mContext.getResources().getDrawable(MyR.drawable(mContext, drawableName));
	}

	public static int layout(String layoutName) {
		return MyR.layout(mContext, layoutName);
	}

	public static int style(String styleName) {
		return MyR.style(mContext, styleName);
	}

	public static String string(String stringName) {
		return mContext.getResources().getString(MyR.string(mContext, stringName));
	}

	public static int array(String arrayName) {
		return MyR.array(mContext, arrayName);
	}

	public static int raw(String rawName) {
		return MyR.raw(mContext, rawName);
	}

	public static int color(String colorString) {
		return mContext.getResources().getColor(MyR.color(mContext, colorString));
	}

	public static XmlResourceParser xml(String xmlName) {
		return mContext.getResources().getXml(MyR.xml(mContext, xmlName));
	}

	public static int menu(String menuName) {
		return MyR.menu(mContext, menuName);
	}

	//获得当前进程的名字
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Returns the name of the first running process whose pid matches, or null if none does.
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}
		return null;
	}
}
